/*
 * Holds a fixed number of Vec3 cells, each created up front, so setCell writes into an existing
 * object rather than replacing it.
 */
package unnamed;

public final class CellArray {
    protected final Vec3[] cells;

    public CellArray(int size) {
        cells = new Vec3[size];
        for(int i = 0; i < size; i++) {
            cells[i] = new Vec3();
        }
    }

    public final int size() {
        return cells.length;
    }

    public final Vec3 cellAt(int i) {
        return cells[i];
    }

    public final void setCell(int i, short x, short y, short z) {
        cells[i].x = x;
        cells[i].y = y;
        cells[i].z = z;
    }
}
