/*
 * Wraps a GameScreen3 built from the given view and forwards each lifecycle call (start, tick,
 * paint, pause, stop, resume) and each key and pointer event to it with the same arguments. It
 * keeps no other instance state, so all behaviour lives in the engine.
 */
package unnamed;

public final class SoundManager implements CommandSink {
	public SoundManager (GameCanvas2 view) {
		// One engine per manager, created here and never replaced.
		this.engine = new GameScreen3 (view);
	}

	public final void start() {
		this.engine.start();
	}

	public final void tick (long time) {
		this.engine.tick (time);
	}

	public final void paint (GraphicsContext gfx) {
		this.engine.paint (gfx);
	}

	public final void pause() {
		this.engine.pause();
	}

	public final void stop() {
		this.engine.stop();
	}

	public final void resume() {
		this.engine.resume();
	}

    public final void keyPressed (int keys, long time) {
        this.engine.keyPressed (keys, time);
    }

	public final void keyReleased (int keys, long time) {
		this.engine.keyReleased (keys, time);
	}

	public final void pointerPressed (int x, int y, long time) {
		this.engine.pointerPressed (x, y, time);
	}

	public final void pointerReleased (int x, int y, long time) {
		this.engine.pointerReleased (x, y, time);
	}

	public final void pointerDragged (int x, int y, long time) {
		this.engine.pointerDragged (x, y, time);
	}

	private GameScreen3 engine;
	private static volatile int activeCount = 0;
	private static volatile int lastId = 0;
}
