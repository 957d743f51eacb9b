/*
 * Demo JavaFX application that builds a random tree with RandomTree.tree(10, 10) and shows it in a
 * GraphView rooted at 0, giving each vertex a random size fixed on first request. Selecting a
 * vertex adds an edge from it to a new integer. The buttons toggle orientation and re-run the
 * layout, reset the zoom, zoom to fit, or centre on the selection.
 */
package plug.utils.ui.graph;

import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import plug.utils.graph.RandomTree;

public class SMain extends Application {

	/**
	 * Keyed by reference, not equals, so two distinct boxed Integers with the same value get
	 * separate entries.
	 */
	Map<Object, Double> widths = new IdentityHashMap<>();	
	Map<Object, Double> heights = new IdentityHashMap<>();
	Random rnd = new Random();
	int newVertex = 500;
	boolean vertical = false;

	/**
	 * Draws a size only on first lookup and caches it, so repeated layouts see a stable width;
	 * nextInt(50) gives 0..49, so widths lie in 30..79 (heights below in 5..54).
	 */
	Double randomWidthGetter(Object v) {
		Double width = widths.get(v);
		if (width == null)
			widths.put(v, width = rnd.nextInt(50) + 30.0);
		return width;
	}

	Double randomHeightGetter(Object v) {
		Double height = heights.get(v);
		if (height == null)
			heights.put(v, height = rnd.nextInt(50) + 5.0);
		return height;
	}

//@formatter:off
		Map<Integer, List<Integer>> fanout = new IdentityHashMap<Integer, List<Integer>>() {
		{put(0, Arrays.asList(1,2));}
	 };
	//@formatter:on

	@Override
	public void start(Stage primaryStage) {
		BorderPane root = new BorderPane();
		
		Map<Integer, List<Integer>> randomTree = RandomTree.tree(10, 10);
		
		GraphView<Integer> currentGraph = new GraphView<>();
		currentGraph.vertexWidthGetter = this::randomWidthGetter;
		currentGraph.vertexHeightGetter = this::randomHeightGetter;
		// Children come straight from the random tree map, whose get returns null for a key it
		// lacks.
		currentGraph.setGraph(Collections.singleton(0), v -> randomTree.get(v));
		currentGraph.setNodeFolding(true);

		currentGraph.beHorizontal();

		// Each selection links the selected vertex's data to the next counter value and
		// post-increments it: the first click adds 500, the next 501.
		currentGraph.addEventHandler(VertexSelectedEvent.ANY,
				e -> currentGraph.addEdge(((GraphView<Integer>) e.getSource()).selectedNode.getData(), newVertex++));
		root.setCenter(currentGraph);

		Button btn = new Button("change verticality");
		btn.setOnAction(e -> {
			// vertical starts false to match the beHorizontal call above, and is flipped only
			// after the new orientation is applied and laid out.
			if (vertical)
				currentGraph.beHorizontal();
			else
				currentGraph.beVertical();
			currentGraph.ploegTreeLayout();
			vertical = !vertical;
		});
		root.setBottom(btn);

		Button actualSizeButton = new Button("Actual size");
		actualSizeButton.setOnAction(e -> {
			currentGraph.actualSize();
		});
		Button zoomToFitButton = new Button("Zoom to fit");
		zoomToFitButton.setOnAction(e -> {
			currentGraph.zoomToFit();
		});

		Button centerOnSelectedButton = new Button("Center on selected");
		centerOnSelectedButton.setOnAction(e -> {
			currentGraph.centerOnSelected();
		});
		ToolBar toolBar = new ToolBar();
		toolBar.getItems().addAll(actualSizeButton, zoomToFitButton, centerOnSelectedButton);

		root.setTop(toolBar);

		Scene scene = new Scene(root, 1024.0, 768.0);
		primaryStage.setScene(scene);
		primaryStage.show();
	}

	public static void main(String[] args) {
		launch(args);
	}
}
