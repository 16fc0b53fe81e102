/*
 * Fixed-length wrapper over a short array whose size is set at construction; put and get throw on
 * out-of-range indexes just as the array does.
 */
package unnamed;

public final class ShortArray {

    protected final short[] data;

    public ShortArray(int length) {

        this.data = new short[length];
    }

    public final int size() {

        return this.data.length;
    }

    public final void put(int index, short value) {

        this.data[index] = value;
    }

    public final short get(int index) {

        return this.data[index];
    }
}
