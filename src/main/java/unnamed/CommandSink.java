package unnamed;

/**
 * Receiver of playback and value commands; the shown code gives no call order.
 */
public interface CommandSink {

    void start();

    void stop();

    void pause();

    void setTime(long time);

    void handle(GraphicsContext ctx);

    void resume();

    void setValue(int key, long value);

    void setParam(int key, long value);

    void setPair(int id, int key, long value);

    void addPair(int id, int key, long value);

    void removePair(int id, int key, long value);

}
