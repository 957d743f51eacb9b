/*
 * A scrollable JavaFX view that draws a graph as a tree: each data value gets a labelled pane in
 * one shared Group, the link that first reaches a value makes it a tree child, and later links to
 * it only add edges. setGraph and addEdge grow the tree and then call ploegTreeLayout. That layout
 * runs two recursive passes: firstWalk sets depths and relative breadth positions, calling
 * separate to push sibling subtrees apart, and secondWalk sums the offsets and moves the panes.
 * The walks skip folded subtrees, so those panes stay hidden and their edges hide too. A single
 * click picks selectedNode, which double-click folding and centerOnSelected then use.
 */
package plug.utils.ui.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseButton;

public class GraphView<T> extends ScrollPane {

	/**
	 * vertex() reads these getters once, when it creates a pane, so set them before building the
	 * graph.
	 */
	public Function<T, Double> vertexWidthGetter = v -> 60.0;
	public Function<T, Double> vertexHeightGetter = v -> 30.0;

	Tree selectedNode;
	Map<T, Tree> vertices = new HashMap<>();
	/**
	 * An undrawn root whose children are the graph roots, so several roots are laid out as one
	 * tree; vertex() never adds its pane to the drawing.
	 */
	Tree forest = new Tree(null);
	Group drawing = new Group();
	boolean vertical, nodeFolding;

	GraphView() {
		setContent(new Group(drawing));
		// Zooming sets only scaleX, and this binding keeps the aspect ratio.
		drawing.scaleYProperty().bind(drawing.scaleXProperty());
		getStylesheets().add("graph.css");
		// A double click that reaches the scroll pane toggles the node chosen by the last single
		// click, then lays everything out again.
		setOnMouseClicked(e -> {
			if (e.getClickCount() == 2 && nodeFolding && selectedNode != null) {
				selectedNode.folded = !selectedNode.folded;
				ploegTreeLayout();
			}
		});
	}

	public void setGraph(Collection<T> roots, Function<T, Collection<T>> fanout) {
		List<T> todo = new ArrayList<>(roots);
		for (T root : roots)
			forest.children.add(vertex(root));
		for (int i = 0; i < todo.size(); i++)
			for (T target : fanout.apply(todo.get(i)))
				if (link(todo.get(i), target))
					todo.add(target);
		ploegTreeLayout();
	}

	public void addEdge(T source, T target) {
		// An unknown source becomes a new root; a new target becomes its child.
		if (!vertices.containsKey(source))
			forest.children.add(vertex(source));
		link(source, target);
		ploegTreeLayout();
	}

	/**
	 * Precondition: source already has a vertex. The result is true only when target had none and
	 * was just made a child of source.
	 */
	boolean link(T source, T target) {
		Tree from = vertices.get(source), to = vertices.get(target);
		if (to == null)
			from.children.add(vertex(target));
		Edge edge = new Edge(from, vertices.get(target));
		// The edge shows only while both of its ends are visible, that is, while neither lies
		// inside a folded subtree.
		edge.visibleProperty().bind(from.pane.visibleProperty().and(edge.getTarget().pane.visibleProperty()));
		drawing.getChildren().add(edge);
		return to == null;
	}

	Tree vertex(T data) {
		Tree v = new Tree(data);
		v.pane.setMinSize(vertexWidthGetter.apply(data), vertexHeightGetter.apply(data));
		// firstWalk sizes nodes from the pref size, so the pref size is copied from the min size.
		v.pane.setPrefSize(v.pane.getMinWidth(), v.pane.getMinHeight());
		v.pane.autosize();
		v.pane.setOnMouseClicked(e -> {
			if (e.getClickCount() == 1 && e.getButton() == MouseButton.PRIMARY) {
				// Select before firing, so listeners can read selectedNode.
				selectedNode = v;
				fireEvent(new VertexSelectedEvent(VertexSelectedEvent.ANY));
			}
		});
		vertices.put(data, v);
		drawing.getChildren().add(v.pane);
		return v;
	}

	public void setNodeFolding(boolean nodeFolding) {
		this.nodeFolding = nodeFolding;
	}

	public void beHorizontal() {
		vertical = false;
	}

	public void beVertical() {
		vertical = true;
	}

	public void actualSize() {
		drawing.setScaleX(1);
	}

	public void zoomToFit() {
		Bounds port = getViewportBounds(), size = drawing.getLayoutBounds();
		// The smaller ratio makes the whole drawing fit: with a 600x400 port and a 1200x400
		// drawing the scale is 0.5.
		drawing.setScaleX(Math.min(port.getWidth() / size.getWidth(), port.getHeight() / size.getHeight()));
	}

	public void centerOnSelected() {
		if (selectedNode == null)
			return;
		Bounds content = drawing.getBoundsInParent(), port = getViewportBounds(),
				box = drawing.localToParent(selectedNode.pane.getBoundsInParent());
		// This is the box centre's offset from the content edge, less half the viewport, over the
		// scrollable range. Example: content 1000 wide, port 400, centre 700 gives (700-200)/600 ≈
		// 0.83.
		setHvalue((box.getCenterX() - content.getMinX() - port.getWidth() / 2) / (content.getWidth() - port.getWidth()));
		setVvalue((box.getCenterY() - content.getMinY() - port.getHeight() / 2) / (content.getHeight() - port.getHeight()));
	}

	// A. van der Ploeg's non-layered tidy tree; x is breadth, y depth; gaps 5 and 20
	public void ploegTreeLayout() {
		// Hide every pane first; firstWalk makes visible only the nodes it reaches, so descendants
		// of folded nodes stay hidden.
		vertices.values().forEach(v -> v.pane.setVisible(false));
		firstWalk(forest, 0);
		secondWalk(forest, 0);
	}

	class Tree extends Vertex<T> {
		List<Tree> children = new ArrayList<>(), c;
		boolean folded;
		/**
		 * w and h are breadth and depth with the gaps added; prelim and mod are relative x
		 * offsets; shift and change spread a push across middle siblings; msel and mser are mod
		 * sums down to the extreme nodes el and er; tl and tr are contour threads.
		 */
		double w, h, y, prelim, mod, shift, change, msel, mser;
		Tree tl, tr, el, er;

		Tree(T data) {
			super(data, new Label("" + data));
		}
	}

	/**
	 * A stack, newest first, holding each earlier sibling's subtree bottom and index; lower
	 * entries belong to subtrees that reach deeper than every sibling to their right.
	 */
	record Lowest(double y, int index, Lowest next) {
	}

	void firstWalk(Tree t, double y) {
		t.y = y;
		// Breadth is pane width when vertical and pane height when horizontal.
		t.w = (vertical ? t.pane.getPrefWidth() : t.pane.getPrefHeight()) + 5;
		t.h = (vertical ? t.pane.getPrefHeight() : t.pane.getPrefWidth()) + 20;
		// Reset every field, since secondWalk adds into mod and a fresh layout must not build on
		// old values.
		t.prelim = t.mod = t.shift = t.change = t.msel = t.mser = 0;
		t.tl = t.tr = null;
		t.pane.setVisible(true);
		// A folded node is laid out as a leaf.
		t.c = t.folded ? List.of() : t.children;
		if (t.c.isEmpty()) {
			t.el = t.er = t;
			return;
		}
		Lowest ih = null;
		for (int i = 0; i < t.c.size(); i++) {
			Tree c = t.c.get(i);
			firstWalk(c, y + t.h);
			double low = c.er.y + c.er.h;
			if (i > 0)
				separate(t, i, ih);
			// Drop entries that this subtree reaches at least as deep as; they can no longer be
			// the nearest deeper neighbour.
			while (ih != null && low >= ih.y)
				ih = ih.next;
			ih = new Lowest(low, i, ih);
		}
		Tree first = t.c.get(0), last = t.c.get(t.c.size() - 1);
		// Centres the parent over the span from the first child's left edge to the last child's
		// right edge: first at 0, last at 100, width 65, gives 165/2 - 32.5 = 50.
		t.prelim = (first.prelim + first.mod + last.mod + last.prelim + last.w) / 2 - t.w / 2;
		t.el = first.el;
		t.msel = first.msel;
		t.er = last.er;
		t.mser = last.mser;
	}

	void separate(Tree t, int i, Lowest ih) {
		// sr walks the right contour of the siblings already placed and cl walks the left contour
		// of the new subtree; mssr and mscl hold their summed mods.
		Tree left = t.c.get(i - 1), right = t.c.get(i), first = t.c.get(0), sr = left, cl = right;
		double mssr = sr.mod, mscl = cl.mod;
		while (sr != null && cl != null) {
			// Step to the deeper sibling that owns this depth, since its subtree is the one sr is
			// now walking.
			if (sr.y + sr.h > ih.y)
				ih = ih.next;
			double dist = mssr + sr.prelim + sr.w - mscl - cl.prelim;
			if (dist > 0) {
				mscl += dist;
				right.mod += dist;
				right.msel += dist;
				right.mser += dist;
				// The push is spread over the siblings in between. With ih.index 0, i 3 and dist
				// 9, part is 3; secondWalk then moves siblings 1 and 2 by 3 and 6 and adds nothing
				// more to sibling 3.
				if (ih.index < i - 1) {
					double part = dist / (i - ih.index);
					t.c.get(ih.index + 1).shift += part;
					right.shift -= part;
					right.change -= dist - part;
				}
			}
			double sy = sr.y + sr.h, cy = cl.y + cl.h;
			// Advance the contour that ends higher, or both when they end level, following a
			// thread when a node has no children.
			if (sy <= cy && (sr = sr.c.isEmpty() ? sr.tr : sr.c.get(sr.c.size() - 1)) != null)
				mssr += sr.mod;
			if (sy >= cy && (cl = cl.c.isEmpty() ? cl.tl : cl.c.get(0)) != null)
				mscl += cl.mod;
		}
		// When the right subtree is deeper, the group's leftmost bottom node is threaded to cl and
		// its mod is corrected so the summed offsets still reach cl. The elif handles the mirror
		// case.
		if (cl != null) {
			first.el.tl = cl;
			double diff = mscl - cl.mod - first.msel;
			first.el.mod += diff;
			first.el.prelim -= diff;
			first.el = right.el;
			first.msel = right.msel;
		} else if (sr != null) {
			right.er.tr = sr;
			double diff = mssr - sr.mod - right.mser;
			right.er.mod += diff;
			right.er.prelim -= diff;
			right.er = left.er;
			right.mser = left.mser;
		}
	}

	void secondWalk(Tree t, double modsum) {
		modsum += t.mod;
		double x = t.prelim + modsum, shift = 0, spacing = 0;
		// Horizontal mode swaps the axes, so depth runs along x.
		t.pane.relocate(vertical ? x : t.y, vertical ? t.y : x);
		for (Tree c : t.c) {
			// Accumulated shifts and changes go into each child's mod before recursing, so the
			// whole subtree moves with it.
			shift += c.shift;
			spacing += shift + c.change;
			c.mod += spacing;
			secondWalk(c, modsum);
		}
	}
}
