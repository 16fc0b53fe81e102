/*
 * Holds two Vector3 values, an index and a dirty flag.
 */
package unnamed;

public final class Snapshot {

    public final Vector3 front = new Vector3();
    public final Vector3 back = new Vector3();
    public int index;
    public boolean dirty;
}
