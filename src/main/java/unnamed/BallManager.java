package unnamed;

/**
 * State of the ball's flight.
 */
public final class BallManager {

    /** Cleared when a trajectory ends. */
    public static boolean inFlight;
}
