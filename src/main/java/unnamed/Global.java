package unnamed;

/**
 * Build-wide switches.
 */
public final class Global {

    /** Debug tracing of the pass planner. */
    public static boolean debugEnabled = false;
}
