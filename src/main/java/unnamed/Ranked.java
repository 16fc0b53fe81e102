/*
 * Base class that gives subclasses an integer rank and strict greater and less comparisons on it.
 */
package unnamed;

public class Ranked {

    protected int rank;

    public final boolean isGreaterThan(Ranked ranked) {

        return rank > ranked.rank ? true : false;
    }

    public final boolean isLessThan(Ranked ranked) {

        return rank < ranked.rank ? true : false;
    }
}
