package unnamed;

/**
 * The player's squad options and the training lesson's touch triggers.
 */
public final class Inventory {

    /** 4 advances the timing meter by a fixed step each tick. */
    public static int timingMode;
    public static int toolId;
    public static boolean[] triggers = new boolean[8];
    public static int selectionMode;
    public static int competition;
    public static int round;
    public static int captainId = -1;
    /** 3 marks a side that may not change players. */
    public static int[] teamStatus = new int[2];
    /** The same table as GameData.lineups. */
    public static int[][] lineups;

    /** The left soft-key label at the bottom left of the 180x320 screen. */
    public static boolean hitsObstacle(int x, int y) {
        // Hit test in screen pixels: x below 60 is the left third of the 180-wide screen, and y
        // above 296 is the bottom 24 rows.
        return x < 60 && y > 296;
    }

    /** The right soft-key label at the bottom right. */
    public static boolean hitsWater(int x, int y) {
        // This mirrors hitsObstacle: x above 120 is the right third, on the same bottom 24 rows.
        return x > 120 && y > 296;
    }

    /** Re-reads the lineups after a change of players. */
    public static void refresh() {
        lineups = GameData.lineups;
    }

    /** True when a bench player's group fits the role, loosened by level. */
    public static boolean matchesRole(int role, int group, int level) {
        // Example: role 2 accepts groups 1 to 3 at level 1, while level 0 needs an exact match.
        return MathUtil.abs(role - group) <= level;
    }

    /** Swaps the players of slots a and b of a side. */
    public static void swapPlayers(int a, int b, int side) {
        int[] row = GameData.lineups[side];
        int id = row[a];
        row[a] = row[b];
        row[b] = id;
        int[] ua = Ball.units[side][a];
        int[] ub = Ball.units[side][b];
        // All 83 unit fields move with the player except field 9, which stays with the slot.
        for (int k = 0; k < 83; k++) {
            if (k != 9) {
                int v = ua[k];
                ua[k] = ub[k];
                ub[k] = v;
            }
        }
        // This keeps Inventory.lineups on the GameData table that was just changed.
        refresh();
    }
}
