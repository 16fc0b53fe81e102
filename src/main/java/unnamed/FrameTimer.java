/*
 * Extends the event handler contract with a per-frame tick taking milliseconds.
 */
package unnamed;

public interface FrameTimer extends EventHandler {
	int tick (long timeMs);
}
