/*
 * Draws a connection between two vertex panes as a JavaFX Line in a Group, with the line's ends
 * bound to each pane's layout position so the edge follows the vertices as they are moved.
 */
package plug.utils.ui.graph;

import javafx.application.Platform;
import javafx.scene.Group;
import javafx.scene.shape.Line;

public class Edge extends Group {

	protected Vertex source, target;

	Line line;

	public Edge(Vertex source, Vertex target) {
		this.source = source;
		this.target = target;
		// the line follows the centres of both vertex panes
		line = new Line();
		// The half-width and half-height are read once here, so only later layoutX/layoutY changes
		// move the ends; a pane resized afterwards keeps the old centre offset.
		line.startXProperty().bind(source.pane.layoutXProperty().add(source.pane.getBoundsInParent().getWidth()/2));
		line.startYProperty().bind(source.pane.layoutYProperty().add(source.pane.getBoundsInParent().getHeight()/2));
		line.endXProperty().bind(target.pane.layoutXProperty().add(target.pane.getBoundsInParent().getWidth()/2));
		line.endYProperty().bind(target.pane.layoutYProperty().add(target.pane.getBoundsInParent().getHeight()/2));
		
		getChildren().add(line);
	
		// The z-order change is deferred to a later pulse, and toFront/toBack act only within each
		// node's current parent.
		Platform.runLater(() -> {
			source.pane.toFront();
			target.pane.toFront();
			line.toBack();
		});
	}

	public Vertex getSource() {
		return source;
	}

	public Vertex getTarget() {
		return target;
	}

}
