/*
 * A mutable int holder that lets several owners share and update one value.
 */
package unnamed;

public final class IntBox {

    public int value;
}
