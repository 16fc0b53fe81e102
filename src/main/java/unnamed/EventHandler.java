/*
 * Callback for numeric event codes; the boolean return reports whether the event was handled.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public interface EventHandler {

	public abstract boolean handleEvent(MIDlet gameInstance, int event,
			int param, Object obj);

}
