package unnamed;

/**
 * The game as its canvas and MIDlet drive it: started, paused, resumed and stopped, ticked and
 * painted, and handed key and pointer events.
 */
public interface CommandSink {

    void start();

    void stop();

    void pause();

    void tick(long time);

    void paint(GraphicsContext ctx);

    void resume();

    void keyPressed(int keys, long time);

    void keyReleased(int keys, long time);

    void pointerPressed(int x, int y, long time);

    void pointerReleased(int x, int y, long time);

    void pointerDragged(int x, int y, long time);

}
