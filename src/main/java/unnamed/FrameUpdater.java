package unnamed;

/**
 * Brackets the regrouping of a team: begin() holds the camera on the ball while the units walk to
 * their places, flush() lets it follow again at once, and a pass that regroups a team flushes the
 * pending hold before the frame ends.
 */
public final class FrameUpdater {

    private static boolean holding;
    private static boolean pending;

    public static void begin() {
        holding = true;
        pending = true;
    }

    public static void flush() {
        holding = false;
        pending = false;
    }

    public static void flushPending() {
        // Lifts only a hold that begin() set and nothing has cleared since. Otherwise it changes
        // nothing.
        if (pending) {
            pending = false;
            holding = false;
        }
    }

    public static void endFrame() {
        // While holding, the camera keeps its last place instead of following the ball.
        if (!holding) {
            Game.refreshView();
        }
    }
}
