package plug.utils.ui.graph;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.junit.Test;

public class GraphViewTest {

	static {
		Platform.startup(() -> Platform.setImplicitExit(false));
	}

	Stage stage;
	GraphView<Integer> view;
	boolean vertical;

	void inSMain(Runnable test) throws Exception {
		FutureTask<?> task = new FutureTask<>(() -> {
			new SMain().start(stage = new Stage());
			view = (GraphView<Integer>) stage.getScene().lookup(".scroll-pane");
			test.run();
			stage.close();
		}, null);
		Platform.runLater(task);
		task.get();
	}

	void fire(String button) {
		for (Node n : stage.getScene().getRoot().lookupAll(".button"))
			if (((Button) n).getText().equals(button))
				((Button) n).fire();
	}

	void click(Vertex<Integer> v, int count) {
		v.pane.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, count, false, false,
				false, false, true, false, false, true, false, false, null));
	}

	Map<Vertex<Integer>, Bounds> check() {
		stage.getScene().getRoot().applyCss();
		stage.getScene().getRoot().layout();
		Map<Vertex<Integer>, Bounds> boxes = new HashMap<>();
		for (Vertex<Integer> v : view.vertices.values())
			if (v.pane.isVisible()) {
				Bounds box = v.pane.localToParent(v.pane.getLayoutBounds());
				boxes.values().forEach(other -> assertFalse(box.intersects(other)));
				boxes.put(v, box);
			}
		for (Node n : view.pane.getChildren())
			if (n instanceof Edge e) {
				Bounds from = boxes.get(e.getSource()), to = boxes.get(e.getTarget());
				assertEquals(to != null, e.isVisible());
				assertTrue(to == null || (vertical ? to.getMinY() > from.getMaxY() : to.getMinX() > from.getMaxX()));
			}
		return boxes;
	}

	@Test
	public void laysOutTheWholeTreeEitherWay() throws Exception {
		inSMain(() -> {
			assertEquals(view.vertices.size(), check().size());
			fire("change verticality");
			vertical = true;
			check();
		});
	}

	@Test
	public void clickHangsANewVertexUnderIt() throws Exception {
		inSMain(() -> {
			Vertex<Integer> leaf = view.vertices.get(view.vertices.size() - 1);
			click(leaf, 1);
			assertTrue(check().containsKey(view.vertices.get(500)));
			assertTrue(view.pane.getChildren().stream()
					.anyMatch(n -> n instanceof Edge e && e.getSource() == leaf && e.getTarget() == view.vertices.get(500)));
		});
	}

	@Test
	public void toolbarZoomsAndCentres() throws Exception {
		inSMain(() -> {
			view.setVvalue(0.5);
			fire("Center on selected");
			assertEquals(0.5, view.getVvalue(), 0);
			fire("Zoom to fit");
			Bounds port = view.getViewportBounds(), drawing = view.pane.getBoundsInParent();
			assertEquals(1, Math.max(drawing.getWidth() / port.getWidth(), drawing.getHeight() / port.getHeight()), 1e-9);
			fire("Actual size");
			assertEquals(1, view.pane.getScaleY(), 0);
			view.setMaxSize(300, 200);
			Vertex<Integer> v = view.vertices.get(view.vertices.size() / 2);
			click(v, 1);
			check();
			fire("Center on selected");
			check();
			Node viewport = view.lookup(".viewport");
			Bounds box = v.pane.localToScene(v.pane.getLayoutBounds()),
					middle = viewport.localToScene(viewport.getLayoutBounds());
			assertTrue(Math.abs(box.getCenterX() - middle.getCenterX()) < 1 || view.getHvalue() % 1 == 0);
			assertTrue(Math.abs(box.getCenterY() - middle.getCenterY()) < 1 || view.getVvalue() % 1 == 0);
		});
	}

	@Test
	public void doubleClickFoldsAndUnfolds() throws Exception {
		inSMain(() -> {
			List<Vertex<Integer>> top = view.children.get(view.roots.get(0));
			Vertex<Integer> folded = top.stream().filter(v -> !view.children.get(v).isEmpty()).findFirst().get();
			Map<Vertex<Integer>, Bounds> before = check();
			click(folded, 2);
			Map<Vertex<Integer>, Bounds> after = check();
			assertFalse(after.containsKey(view.children.get(folded).get(0)));
			for (Node n : view.pane.getChildren())
				if (n instanceof Edge e && after.containsKey(e.getSource()) && !e.isVisible())
					assertSame(folded, e.getSource());
			for (Vertex<Integer> v : top.subList(top.indexOf(folded), top.size()))
				assertTrue(after.get(v).getMinY() - after.get(folded).getMinY() <= before.get(v).getMinY()
						- before.get(folded).getMinY());
			click(folded, 2);
			assertEquals(before, check());
			view.setNodeFolding(false);
			click(folded, 2);
			assertEquals(before, check());
		});
	}
}
