package plug.utils.ui.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.Pane;

public class GraphView<T> extends ScrollPane {

	static final double LEVEL_GAP = 20, SIBLING_GAP = 5;

	public Function<T, Double> vertexWidthGetter = v -> 60.0;
	public Function<T, Double> vertexHeightGetter = v -> 30.0;

	Vertex<T> selectedNode;
	Map<T, Vertex<T>> vertices = new HashMap<>();
	Map<Vertex<T>, List<Vertex<T>>> children = new HashMap<>();
	List<Vertex<T>> roots = new ArrayList<>();
	Set<Vertex<T>> folded = new HashSet<>();
	Pane pane = new Pane();
	boolean vertical, nodeFolding;

	public GraphView() {
		setContent(new Group(pane));
		pane.scaleYProperty().bind(pane.scaleXProperty());
		getStylesheets().add(getClass().getResource("graph.css").toExternalForm());
	}

	public void setGraph(Collection<T> roots, Function<T, Collection<T>> fanout) {
		List<T> todo = new ArrayList<>(roots);
		for (T root : roots)
			this.roots.add(vertex(root));
		for (int i = 0; i < todo.size(); i++)
			for (T target : fanout.apply(todo.get(i)))
				if (link(todo.get(i), target))
					todo.add(target);
		ploegTreeLayout();
	}

	public void addEdge(T source, T target) {
		if (!vertices.containsKey(source))
			roots.add(vertex(source));
		link(source, target);
		ploegTreeLayout();
	}

	boolean link(T source, T target) {
		Vertex<T> from = vertices.get(source), to = vertices.get(target);
		boolean isNew = to == null;
		if (isNew)
			children.get(from).add(to = vertex(target));
		Edge edge = new Edge(from, to);
		edge.visibleProperty().bind(from.pane.visibleProperty().and(to.pane.visibleProperty()));
		pane.getChildren().add(edge);
		return isNew;
	}

	Vertex<T> vertex(T data) {
		Vertex<T> v = new Vertex<>(data, new Label(data.toString()));
		double width = vertexWidthGetter.apply(data), height = vertexHeightGetter.apply(data);
		v.pane.setMinSize(width, height);
		v.pane.setPrefSize(width, height);
		v.pane.resize(width, height);
		v.pane.setOnMouseClicked(e -> {
			if (e.getButton() != MouseButton.PRIMARY)
				return;
			if (e.getClickCount() == 1) {
				selectedNode = v;
				fireEvent(new VertexSelectedEvent(VertexSelectedEvent.ANY));
			} else if (e.getClickCount() == 2 && nodeFolding) {
				if (!folded.remove(v))
					folded.add(v);
				ploegTreeLayout();
			}
		});
		vertices.put(data, v);
		children.put(v, new ArrayList<>());
		pane.getChildren().add(v.pane);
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
		pane.setScaleX(1);
	}

	public void zoomToFit() {
		Bounds port = getViewportBounds();
		pane.setScaleX(Math.min(port.getWidth() / pane.getWidth(), port.getHeight() / pane.getHeight()));
	}

	public void centerOnSelected() {
		if (selectedNode == null)
			return;
		Bounds content = getContent().getLayoutBounds(), port = getViewportBounds(),
				box = pane.localToParent(selectedNode.pane.getBoundsInParent());
		setHvalue(scroll(box.getCenterX() - content.getMinX(), content.getWidth(), port.getWidth()));
		setVvalue(scroll(box.getCenterY() - content.getMinY(), content.getHeight(), port.getHeight()));
	}

	static double scroll(double centre, double content, double port) {
		double value = (centre - port / 2) / (content - port);
		return value > 1 ? 1 : value > 0 ? value : 0;
	}

	// A. van der Ploeg, "Drawing non-layered tidy trees in linear time", 2014: x is breadth, y depth
	public void ploegTreeLayout() {
		for (Vertex<T> v : vertices.values())
			v.pane.setVisible(false);
		List<Tree> placed = new ArrayList<>();
		Tree forest = new Tree();
		for (Vertex<T> root : roots)
			forest.c.add(tree(root, 0, placed));
		firstWalk(forest);
		secondWalk(forest, 0);
		double min = placed.stream().mapToDouble(t -> t.x).min().orElse(0);
		for (Tree t : placed)
			if (vertical)
				t.vertex.pane.relocate(t.x - min, t.y);
			else
				t.vertex.pane.relocate(t.y, t.x - min);
	}

	class Tree {
		Vertex<T> vertex;
		List<Tree> c = new ArrayList<>();
		double w, h, x, y, prelim, mod, shift, change, msel, mser;
		Tree tl, tr, el, er;

		double bottom() {
			return y + h;
		}
	}

	record Lowest(double y, int index, Lowest next) {
	}

	Tree tree(Vertex<T> v, double y, List<Tree> placed) {
		Tree t = new Tree();
		t.vertex = v;
		t.y = y;
		t.w = (vertical ? v.pane.getPrefWidth() : v.pane.getPrefHeight()) + SIBLING_GAP;
		t.h = (vertical ? v.pane.getPrefHeight() : v.pane.getPrefWidth()) + LEVEL_GAP;
		v.pane.setVisible(true);
		placed.add(t);
		if (!folded.contains(v))
			for (Vertex<T> child : children.get(v))
				t.c.add(tree(child, y + t.h, placed));
		return t;
	}

	void firstWalk(Tree t) {
		if (t.c.isEmpty()) {
			t.el = t.er = t;
			return;
		}
		Lowest ih = null;
		for (int i = 0; i < t.c.size(); i++) {
			firstWalk(t.c.get(i));
			double low = t.c.get(i).er.bottom();
			if (i > 0)
				separate(t, i, ih);
			while (ih != null && low >= ih.y)
				ih = ih.next;
			ih = new Lowest(low, i, ih);
		}
		Tree first = t.c.get(0), last = t.c.get(t.c.size() - 1);
		t.prelim = (first.prelim + first.mod + last.mod + last.prelim + last.w) / 2 - t.w / 2;
		t.el = first.el;
		t.msel = first.msel;
		t.er = last.er;
		t.mser = last.mser;
	}

	void separate(Tree t, int i, Lowest ih) {
		Tree left = t.c.get(i - 1), right = t.c.get(i), first = t.c.get(0), sr = left, cl = right;
		double mssr = sr.mod, mscl = cl.mod;
		while (sr != null && cl != null) {
			if (sr.bottom() > ih.y)
				ih = ih.next;
			double dist = mssr + sr.prelim + sr.w - mscl - cl.prelim;
			if (dist > 0) {
				mscl += dist;
				right.mod += dist;
				right.msel += dist;
				right.mser += dist;
				if (ih.index < i - 1) {
					double part = dist / (i - ih.index);
					t.c.get(ih.index + 1).shift += part;
					right.shift -= part;
					right.change -= dist - part;
				}
			}
			double sy = sr.bottom(), cy = cl.bottom();
			if (sy <= cy && (sr = sr.c.isEmpty() ? sr.tr : sr.c.get(sr.c.size() - 1)) != null)
				mssr += sr.mod;
			if (sy >= cy && (cl = cl.c.isEmpty() ? cl.tl : cl.c.get(0)) != null)
				mscl += cl.mod;
		}
		if (sr == null && cl != null) {
			first.el.tl = cl;
			double diff = mscl - cl.mod - first.msel;
			first.el.mod += diff;
			first.el.prelim -= diff;
			first.el = right.el;
			first.msel = right.msel;
		} else if (sr != null && cl == null) {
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
		t.x = t.prelim + modsum;
		double shift = 0, spacing = 0;
		for (Tree c : t.c) {
			shift += c.shift;
			spacing += shift + c.change;
			c.mod += spacing;
			secondWalk(c, modsum);
		}
	}
}
