package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Squads and progress. /teams.bin holds the squads: a byte with the number of teams, then for
 * each team a byte with its number of players and, for each player, 11 bytes: the kind (1 keeper,
 * 2 defender, 3 midfielder, 4 forward) and ten skills of 0..100.
 */
public final class GameData {

    /** [team][slot]: the squad index of the player in each of the 18 slots. */
    public static int[][] lineups;
    /** Skills shown for the selected player, slots 10..15. */
    public static int[] statDisplay;
    /** Per squad player: [id] status bits (6..8 weeks out), [id + 20] counters. */
    public static int[] tables;
    public static boolean[] flags;
    public static boolean flag;
    public static int difficulty;
    public static int ownerIndex;
    public static int pendingValue;
    public static int phase;
    public static int nextPhase;
    public static int phaseTick;
    public static int count;
    public static int timer;
    /** [team][player][kind, skills...] read from /teams.bin. */
    static byte[][][] squads;
    /** Squads playing as team 0 and team 1. */
    static int[] teamIds = {0, 1};

    public static void init() {
        lineups = new int[2][18];
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < 18; i++) {
                // Each team starts with squad players 0..17 in order, so player() needs squads of
                // at least 18 until the lineup changes.
                lineups[t][i] = i;
            }
        }
        statDisplay = new int[16];
        tables = new int[40];
        flags = new boolean[16];
        // Inventory is handed the same array, so a change made through either name is seen by
        // both.
        Inventory.lineups = lineups;
        phase = 0;
        count = 0;
        timer = 0;
    }

    /** Reads the squads. */
    public static void load() {
        // getResourceAsStream gives null when the file is absent; squads then keeps whatever it
        // held before, which is null if nothing was ever loaded.
        InputStream in = GameData.class.getResourceAsStream("/teams.bin");
        if (in == null) {
            return;
        }
        try {
            DataInputStream data = new DataInputStream(in);
            int teams = data.readUnsignedByte();
            squads = new byte[teams][][];
            for (int t = 0; t < teams; t++) {
                int n = data.readUnsignedByte();
                // Each record is 11 bytes: the kind, then ten skills. A player count of 0 gives
                // that team an empty squad.
                squads[t] = new byte[n][11];
                for (int p = 0; p < n; p++) {
                    // readFully throws at the end of a short file. The catch then sets squads to
                    // null, so a partly read file is never kept.
                    data.readFully(squads[t][p]);
                }
            }
            data.close();
        } catch (Exception e) {
            squads = null;
        }
    }

    /** Kind and skills of squad player id of team t. */
    static byte[] player(int t, int id) {
        // This needs a successful load(), and a squad id in teamIds that lies inside squads.
        return squads[teamIds[t]][id];
    }

    /** Average skill of the starting eleven of team t. */
    static int teamRating(int t) {
        int sum = 0;
        for (int i = 0; i < 11; i++) {
            byte[] p = player(t, lineups[t][i]);
            for (int k = 1; k < 11; k++) {
                sum += p[k];
            }
        }
        // Eleven players with ten skills each make 110 values, and the result is truncated. For
        // example, a sum of 7265 gives 66. Skills of 0..100 fit in a signed byte.
        return sum / 110;
    }

    public static boolean hasFlag(int n) {
        return flags[n];
    }

    public static void markFlag(int n) {
        flags[n] = true;
    }

    /** The next step of a lesson. */
    public static void advance() {
        count--;
        phaseTick++;
    }
}
