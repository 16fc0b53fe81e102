package unnamed;

/**
 * Forwards every call to a single GameScreen3 created for the given canvas.
 */
public final class SoundManager implements CommandSink {
	public SoundManager (GameCanvas2 view) {
		this.engine = new GameScreen3 (view);
	}

	public final void start() {
		this.engine.start();
	}

	public final void setTime (long time) {
		this.engine.setTime (time);
	}

	public final void handle (GraphicsContext gfx) {
		this.engine.handle (gfx);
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

    public final void setValue (int channel, long value) {
        this.engine.setValue (channel, value);
    }

	public final void setParam (int channel, long value) {
		this.engine.setParam (channel, value);
	}

	public final void setPair (int x, int y, long xy) {
		this.engine.setPair (x, y, xy);
	}

	public final void addPair (int x, int y, long xy) {
		this.engine.addPair (x, y, xy);
	}

	public final void removePair (int x, int y, long xy) {
		this.engine.removePair (x, y, xy);
	}

	private GameScreen3 engine;
	private static volatile int activeCount = 0;
	private static volatile int lastId = 0;
}
