/*
 * Builds a random tree as a map from consecutive integer ids to child id lists, rooted at 0 and
 * grown one level at a time.
 */
package plug.utils.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RandomTree {

	public static Map<Integer, List<Integer>> tree(int depth, int maxPerLevel) {
		Map<Integer, List<Integer>> tree = new HashMap<>(Map.of(0, new ArrayList<>()));
		// Ids from..to-1 are the previous level; each level adds n+1 nodes, with n random below
		// maxPerLevel, each under a random parent there.
		for (int d = 1, from = 0, to = 1; d < depth; d++, from = to, to = tree.size())
			for (int n = (int) (Math.random() * maxPerLevel); n >= 0; n--) {
				tree.get(from + (int) (Math.random() * (to - from))).add(tree.size());
				tree.put(tree.size(), new ArrayList<>());
			}
		return tree;
	}
}
