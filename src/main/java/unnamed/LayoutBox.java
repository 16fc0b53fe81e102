package unnamed;

/**
 * A touch button: the drawn rectangle (x, y, width, height) and the hit rectangle (left, top,
 * right, bottom), which may be wider than what is drawn.
 */
public final class LayoutBox {
    public int id;
    public int x;
    public int y;
    public int width;
    public int height;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public byte layer;
    public boolean active;
    public boolean visible = true;
    public boolean selected;

    public LayoutBox(int id, int x, int y, int width, int height) {
        this.id = id;
        setRect(x, y, width, height);
    }

    /** Moves the drawn rectangle and the hit rectangle together. */
    public final void setRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // The hit rectangle starts equal to the drawn one; widen it afterwards with setEdges.
        setEdges(x, y, width, height);
    }

    /** Sets the hit rectangle only; the drawn rectangle stays. */
    public final void setEdges(int x, int y, int width, int height) {
        this.left = x;
        this.top = y;
        // These are edges, not sizes: x 10 with width 20 gives right 30.
        this.right = x + width;
        this.bottom = y + height;
    }

    /** Centres content of the given size in the button: the drawn rectangle shrinks, the hit rectangle stays. */
    public final void centerContent(int w, int h) {
        // Halving rounds toward zero, so a 50-wide button with 21-wide content moves x by 14.
        // Content wider than the button moves x left.
        this.x += (this.width - w) / 2;
        this.y += (this.height - h) / 2;
        this.width = w;
        this.height = h;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }
}
