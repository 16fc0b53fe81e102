package unnamed;

/**
 * Per-team match statistics: 13 counters for each side, cleared at every reset of the match
 * engine.
 */
public final class MatchStats {

    // [team][0] goals, [1] shots, [2] passes, [3] tackles, [4] fouls, [5] possession ticks,
    // [6] corners, [7] throw-ins, [8] goal kicks, [9] saves, [10] offsides, [11] cards,
    // [12] injuries
    public static int[][] counters = new int[2][13];
}
