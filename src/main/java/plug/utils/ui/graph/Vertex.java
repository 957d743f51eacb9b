/*
 * Holds a data value and the node that displays it, placed inside a StackPane tagged "graph-cell";
 * Edge reads that pane's position and size.
 */
package plug.utils.ui.graph;

import javafx.scene.Node;
import javafx.scene.layout.StackPane;

public class Vertex<T> {

	T data;

	StackPane pane = new StackPane();
	Node node;
	
	 private static final String DEFAULT_STYLE_CLASS = "graph-cell";	

	public Vertex(T data, Node node) {
		this.data = data;
		pane.getChildren().add(node);
		pane.getStyleClass().add(DEFAULT_STYLE_CLASS);
		this.node = node;
	}
	
	Node getNode() {
		return node;
	}

	@Override
	public String toString() {
		// Calls data.toString() directly, so a null data value throws here.
		return String.format("V[%s]", data.toString());
	}

	public T getData() {
		return data;
	}

}
