package unnamed;

/**
 * Per-vertex shade pairs, the two-component twin of CellArray.
 */
public final class Node {

    /**
     * One Vec2 is made per vertex up front, so setPair never allocates.
     */
    protected final Vec2[] colors;

    public Node(int size) {
        colors = new Vec2[size];
        for (int i = 0; i < size; i++) {
            colors[i] = new Vec2();
        }
    }

    public final void setPair(int i, short x, short y) {
        colors[i].x = x;
        colors[i].y = y;
    }
}
