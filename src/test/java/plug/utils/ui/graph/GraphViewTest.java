/*
 * JUnit tests that drive the GraphView built by SMain on the JavaFX thread. Each test body runs
 * through inSMain and then checks for no overlap and children beyond parents in both orientations,
 * zoom-to-fit and centring, and a fold that restores positions exactly.
 */
package plug.utils.ui.graph;

import static org.junit.Assert.*;

import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.junit.Test;

public class GraphViewTest {

	static {
		Platform.startup(() -> {
		});
	}

	GraphView<Integer> view;

	void inSMain(Runnable test) throws Exception {
		// Platform::runLater as the executor puts the body on the FX thread, and get() blocks and
		// rethrows any assertion failure in the test thread.
		CompletableFuture.runAsync(() -> {
			var stage = new Stage();
			new SMain().start(stage);
			view = (GraphView<Integer>) stage.getScene().lookup(".scroll-pane");
			// A snapshot forces CSS and layout, so the bounds are real before the asserts run.
			view.getScene().snapshot(null);
			test.run();
		}, Platform::runLater).get();
	}

	void click(Vertex<?> v, int count) {
		// Fired at the pane, so the vertex handler sees count 1 and a double click bubbles up to
		// the scroll pane's folding handler.
		v.pane.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, count, false, false,
				false, false, false, false, false, false, false, false, null));
		view.getScene().snapshot(null);
	}

	Bounds box(Vertex<?> v) {
		return v.pane.localToScene(v.pane.getLayoutBounds());
	}

	@Test
	public void laysOutTheWholeTreeApartEitherWay() throws Exception {
		inSMain(() -> {
			for (boolean vertical : new boolean[] { false, true }) {
				for (var v : view.vertices.values()) {
					for (var other : view.vertices.values())
						assertTrue(v == other || !box(v).intersects(box(other)));
					for (var child : v.children)
						assertTrue(vertical ? box(child).getMinY() > box(v).getMaxY() : box(child).getMinX() > box(v).getMaxX());
				}
				// The first pass checks the default horizontal layout, then the loop switches to
				// vertical.
				view.beVertical();
				view.ploegTreeLayout();
			}
		});
	}

	@Test
	public void clickAddsAChildAndToolbarZoomsAndCentres() throws Exception {
		inSMain(() -> {
			view.zoomToFit();
			var port = view.getViewportBounds();
			var drawing = view.drawing.getBoundsInParent();
			// After fitting, the tighter dimension fills the viewport exactly.
			assertEquals(1, Math.max(drawing.getWidth() / port.getWidth(), drawing.getHeight() / port.getHeight()), 1e-9);
			view.setMaxSize(300, 200);
			var v = view.vertices.get(9);
			click(v, 1);
			// The test expects the selection event to give vertex 9 a new child, vertex 500.
			assertTrue(v.children.contains(view.vertices.get(500)));
			view.centerOnSelected();
			var viewport = view.lookup(".viewport");
			var middle = viewport.localToScene(viewport.getLayoutBounds());
			// The view must be centred within a pixel unless a scroll value sits at an end, where
			// centring cannot be reached.
			assertTrue((Math.abs(box(v).getCenterX() - middle.getCenterX()) < 1 || view.getHvalue() % 1 == 0)
					&& (Math.abs(box(v).getCenterY() - middle.getCenterY()) < 1 || view.getVvalue() % 1 == 0));
		});
	}

	@Test
	public void doubleClickFoldsAndUnfolds() throws Exception {
		inSMain(() -> {
			var root = view.forest.children.get(0);
			var child = root.children.get(0);
			// Select first, because a double click folds selectedNode.
			click(root, 1);
			var before = box(child);
			click(root, 2);
			assertFalse(child.pane.isVisible());
			click(root, 2);
			// Unfolding restores the same layout, so the box matches exactly.
			assertEquals(before, box(child));
		});
	}
}
