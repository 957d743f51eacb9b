package plug.utils.ui.graph;

import static org.junit.Assert.*;

import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import org.junit.Test;

public class GraphViewTest {

	static {
		Platform.startup(() -> Platform.setImplicitExit(false));
	}

	GraphView<Integer> view;

	void inSMain(Runnable test) throws Exception {
		CompletableFuture.runAsync(() -> {
			Stage stage = new Stage();
			new SMain().start(stage);
			view = (GraphView<Integer>) stage.getScene().lookup(".scroll-pane");
			click(view.roots.get(0), 0);
			test.run();
		}, Platform::runLater).get();
	}

	void click(Vertex<Integer> v, int count) {
		v.pane.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, count, false, false,
				false, false, true, false, false, true, false, false, null));
		view.getScene().getRoot().applyCss();
		view.getScene().getRoot().layout();
	}

	static Bounds box(Vertex<Integer> v) {
		return v.pane.localToParent(v.pane.getLayoutBounds());
	}

	@Test
	public void laysOutTheWholeTreeApartEitherWay() throws Exception {
		inSMain(() -> {
			for (boolean vertical : new boolean[] { false, true }) {
				for (var v : view.vertices.values()) {
					assertTrue(v.pane.isVisible());
					for (var other : view.vertices.values())
						assertTrue(v == other || !box(v).intersects(box(other)));
					for (var child : v.children)
						assertTrue(vertical ? box(child).getMinY() > box(v).getMaxY() : box(child).getMinX() > box(v).getMaxX());
				}
				((Button) ((BorderPane) view.getParent()).getBottom()).fire();
			}
		});
	}

	@Test
	public void clickHangsANewVertexUnderIt() throws Exception {
		inSMain(() -> {
			var leaf = view.vertices.get(view.vertices.size() - 1);
			click(leaf, 1);
			var added = view.vertices.get(500);
			assertTrue(leaf.children.contains(added) && added.pane.isVisible());
			assertTrue(view.drawing.getChildren().stream()
					.anyMatch(n -> n instanceof Edge e && e.getSource() == leaf && e.getTarget() == added));
		});
	}

	@Test
	public void zoomsAndCentres() throws Exception {
		inSMain(() -> {
			view.centerOnSelected();
			view.zoomToFit();
			Bounds port = view.getViewportBounds(), drawing = view.drawing.getBoundsInParent();
			assertEquals(1, Math.max(drawing.getWidth() / port.getWidth(), drawing.getHeight() / port.getHeight()), 1e-9);
			view.actualSize();
			assertEquals(1, view.drawing.getScaleY(), 0);
			view.setMaxSize(300, 200);
			var v = view.vertices.get(view.vertices.size() / 2);
			click(v, 1);
			view.centerOnSelected();
			click(v, 0);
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
			var parent = view.roots.get(0).children.stream().filter(v -> !v.children.isEmpty()).findFirst().get();
			var child = parent.children.get(0);
			var before = box(child);
			click(parent, 2);
			assertFalse(child.pane.isVisible());
			click(parent, 2);
			assertEquals(before, box(child));
			view.setNodeFolding(false);
			click(parent, 2);
			assertTrue(child.pane.isVisible());
		});
	}
}
