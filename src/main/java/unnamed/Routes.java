package unnamed;

/**
 * The directions an animation can be played in: routeGrid[id][octant] holds the frame run of that
 * animation facing the octant (heading 0..255 in 8 steps of 32), or null when it has none.
 */
public final class Routes {

    public static int[][][] routeGrid;

    static {
        // Every octant of every id from 0 to 127 is filled when the class loads.
        routeGrid = new int[128][8][];
        for (int id = 0; id < 128; id++) {
            for (int o = 0; o < 8; o++) {
                // Each run is {first heading of the octant, frame count}; octant 3 starts at 3 <<
                // 5 = 96.
                routeGrid[id][o] = new int[] {o << 5, CharMetrics.frameCount(id)};
            }
        }
    }

    /**
     * Ticks from the start of the animation to its strike: the ball is looked for that many ticks
     * ahead.
     */
    public static int getRouteIndex(int id) {
        return CharMetrics.leadFrames(id);
    }
}
