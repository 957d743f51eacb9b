/*
 * Event that reports a vertex selection. Its ANY type is a subtype of Event.ANY, so handlers
 * registered for Event.ANY also receive it.
 */
package plug.utils.ui.graph;

import javafx.beans.NamedArg;
import javafx.event.Event;
import javafx.event.EventTarget;
import javafx.event.EventType;

public class VertexSelectedEvent extends Event{

	public static final EventType<VertexSelectedEvent> ANY =
            new EventType<VertexSelectedEvent>(Event.ANY, "ANY_VertexSelectedEvent");
	
    public VertexSelectedEvent(@NamedArg("eventType") EventType<? extends Event> eventType) {
        // Source and target are left null.
        super(null, null, eventType);
    }

    public VertexSelectedEvent(@NamedArg("source") Object source, 
    		               @NamedArg("target") EventTarget target, 
    		               @NamedArg("eventType") EventType<? extends Event> eventType) {
    	super(source,target,eventType);
    }	
    
    @Override
    public EventType<? extends VertexSelectedEvent> getEventType() {
        // The cast is unchecked because of erasure: it narrows only the static type, even though
        // the constructors accept any EventType.
        return (EventType<? extends VertexSelectedEvent>) super.getEventType();
    }
	

}
