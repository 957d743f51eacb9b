package plug.utils.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RandomTree {

	public static Map<Integer, List<Integer>> tree(int depth, int maxPerLevel) {
		Random rnd = new Random();
		Map<Integer, List<Integer>> tree = new HashMap<>();
		tree.put(0, new ArrayList<>());
		List<Integer> level = List.of(0);
		for (int d = 1; d < depth; d++) {
			List<Integer> next = new ArrayList<>();
			for (int n = rnd.nextInt(maxPerLevel) + 1; n > 0; n--) {
				Integer node = tree.size();
				tree.put(node, new ArrayList<>());
				tree.get(level.get(rnd.nextInt(level.size()))).add(node);
				next.add(node);
			}
			level = next;
		}
		return tree;
	}
}
