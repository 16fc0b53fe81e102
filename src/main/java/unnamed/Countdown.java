package unnamed;

/**
 * A wall-clock countdown. It runs for duration ms from startTime; state 0 is a plain run and
 * mode 2 hands the ball on when it is released.
 */
public final class Countdown {

    public int state;
    public int mode;
    public int duration;
    public long startTime;
    public long elapsed;
    public long pausedAt;

    public boolean isActive() {
        // A released or never-started countdown is inactive without reading the clock.
        if (duration <= 0) {
            return false;
        }
        // elapsed is refreshed on every call, so it is current only after isActive.
        elapsed = System.currentTimeMillis() - startTime;
        return elapsed < duration;
    }

    public void release() {
        duration = 0;
        state = 0;
        mode = 0;
    }
}
