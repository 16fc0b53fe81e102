package unnamed;

/**
 * A screen rectangle with inclusive right and bottom edges, the pixel row stride of the buffer it
 * clips (tag), its centre, which is the projection centre of the cameras that target it, and the
 * orthographic scale, which is its height.
 */
public final class Bounds {

    protected int left;
    protected int top;
    protected int right;
    protected int bottom;
    protected int width;
    protected int height;
    protected int tag;
    protected int centerX;
    protected int centerY;
    protected int scale;

    public final void setBounds(int x, int y, int w, int h, int stride) {
        left = x;
        top = y;
        // Edges are inclusive: x 0 with width 240 gives right 239.
        right = x + w - 1;
        bottom = y + h - 1;
        width = w;
        height = h;
        tag = stride;
        // Centres round down for odd sizes: x 0 with width 175 gives 87.
        centerX = x + w / 2;
        centerY = y + h / 2;
        scale = h;
    }

    public final void copyFrom(Bounds other) {
        left = other.left;
        top = other.top;
        right = other.right;
        bottom = other.bottom;
        width = other.width;
        height = other.height;
        tag = other.tag;
        centerX = other.centerX;
        centerY = other.centerY;
        scale = other.scale;
    }
}
