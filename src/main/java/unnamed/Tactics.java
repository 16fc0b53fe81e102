package unnamed;

/**
 * Team shape: every unit keeps a home spot (unit[25], unit[26]) and the shape slides with the
 * ball. A side defends the goal at y = 0 (side 0) or y = 32015 (side 1).
 */
public final class Tactics {

    /** How far the shape follows the ball: x by 1/shiftX, y by 1/shiftY of its offset. */
    private static int shiftX = 3;
    private static int shiftY = 2;

    /**
     * Re-reads the ball's place so the next alignPlayer calls follow it more closely when the ball
     * is near a goal.
     */
    public static void refresh() {
        int y = Ball.localEntity[1];
        // Within 8000 of either goal line (y = 0 or 32015), the shape follows the ball's y one for
        // one.
        shiftY = (y < 8000 || y > 24015) ? 1 : 2;
    }

    /**
     * Points the unit's target (unit[15], unit[16]) at its home spot moved with the ball.
     */
    public static void alignPlayer(int team, int[] unit) {
        // 12311, 16007 is the pitch centre, so a centred ball leaves the unit at home. A ball 3000
        // right of centre moves x by 1000.
        int x = unit[25] + (Ball.localEntity[0] - 12311) / shiftX;
        int y = unit[26] + (Ball.localEntity[1] - 16007) / shiftY;
        // The limits keep targets 256 inside the pitch, which runs 0..24622 by 0..32015.
        unit[15] = MathUtil.clamp(x, 256, 24366);
        unit[16] = MathUtil.clamp(y, 256, 31759);
    }

    /**
     * Keeps a defender (role 1) from leaving the defensive line: the target may not pass the line
     * that runs 4096 on the own side of the ball.
     */
    public static void holdLine(int team, int[] unit) {
        if (roleOf(unit[55]) != 1) {
            return;
        }
        if (Ball.getFirstFlag(team) == 0) {
            // Side 0 defends y = 0. With the ball at 10000 the target may not pass 5904; with the
            // ball near its own goal the line stops at 2048.
            unit[16] = MathUtil.min(unit[16], MathUtil.max(Ball.localEntity[1] - 4096, 2048));
        } else {
            // This is the mirror for side 1: the line is at ball y + 4096, never above 29967 (2048
            // from its goal).
            unit[16] = MathUtil.max(unit[16], MathUtil.min(Ball.localEntity[1] + 4096, 29967));
        }
    }

    /**
     * True when the unit stands within 1536 of the spot that alignPlayer gives it.
     */
    public static boolean isInPosition(int[] unit) {
        // This repeats alignPlayer's formula, so a change there must be made here too.
        int x = MathUtil.clamp(unit[25] + (Ball.localEntity[0] - 12311) / shiftX, 256, 24366);
        int y = MathUtil.clamp(unit[26] + (Ball.localEntity[1] - 16007) / shiftY, 256, 31759);
        // Comparing squares avoids a root; 1536 * 1536 = 2359296 fits in an int.
        return MathUtil.squaredDistanceTo(unit, x, y) < 1536 * 1536;
    }

    /**
     * Role of a player kind: 0 keeper, 1 defender, 2 midfielder, 3 forward.
     */
    public static int roleOf(int kind) {
        // Kinds below 1 count as keeper and kinds above 4 as forward.
        return MathUtil.clamp(kind - 1, 0, 3);
    }
}
