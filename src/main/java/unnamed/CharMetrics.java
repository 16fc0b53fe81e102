package unnamed;

/**
 * Timing of the player animations, by animation id (unit[63]): placeholders. Every animation has
 * FRAMES frames shown DELAY ticks each; the ball is struck IMPACT ticks before the animation ends,
 * early enough that a dribbler's fall (72, which counts down at twice the pace) set at a tackle's
 * first contact outlasts the tackle's strike (59). unit[30] counts an animation down from its
 * total length, so a hit happens when unit[30] equals impactFrame(id).
 */
public final class CharMetrics {

    /**
     * Every animation shares these values, whatever its id: each method below ignores id.
     */
    private static final int FRAMES = 6;
    private static final int DELAY = 2;
    private static final int IMPACT = 10;

    /** Counts the ticks of a held shot, capped at 25 by its caller. */
    public static int flashCounter;
    /** A state the renderer applies when the running animation ends; -1 for none. */
    public static int queuedState = -1;

    public static int frameCount(int id) {
        return FRAMES;
    }

    public static int getFrameCount(int id) {
        return FRAMES;
    }

    public static int frameDelay(int id) {
        return DELAY;
    }

    public static int totalFrames(int id) {
        return FRAMES * DELAY;
    }

    public static int animLength(int id) {
        return FRAMES * DELAY;
    }

    /** Ticks left in the animation when the ball is struck. */
    public static int impactFrame(int id) {
        return IMPACT;
    }

    /** Ticks from the start of the animation to the strike. */
    public static int leadFrames(int id) {
        // With 6 frames of 2 ticks and an impact of 10, the strike comes 12 - 10 = 2 ticks after
        // the start.
        return FRAMES * DELAY - IMPACT;
    }

    /** Countdown the animation starts from. */
    public static int getSpeed(int id) {
        return FRAMES * DELAY;
    }

    /** Countdown value at the strike. */
    public static int getOffset(int id) {
        return IMPACT;
    }

    /** Ticks a looping animation runs before it repeats. */
    public static int getRange(int id) {
        return FRAMES * DELAY;
    }

    /** Ticks of one step of a running animation. */
    public static int getStep(int id) {
        return DELAY;
    }

    /** Starts the unit's animation from its first tick. */
    public static void applyMetrics(int[] unit) {
        // unit[30] counts down from 12 here, so the strike falls when it reaches impactFrame, two
        // ticks later.
        unit[30] = getSpeed(unit[63]);
        unit[62] = 0;
    }
}
