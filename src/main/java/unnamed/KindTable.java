package unnamed;

/**
 * Kind codes of the squad's players. A non-zero check marks a kind that can take a set piece.
 */
public final class KindTable {

    /**
     * @param kind player kind (unit[55])
     * @return the kind's set-piece class, 0 for none
     */
    public static int check(int kind) {
        // Kinds 3 (midfield) and 4 (attack) take set pieces; 1 and 2 (keeper, defence) do not.
        return kind >= 3 ? kind - 2 : 0;
    }
}
