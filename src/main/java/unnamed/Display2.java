/*
 * Holds the view settings kept for an owning Bitmap: a viewport position, a 2D offset that starts
 * at 50,50, a size that starts at 256 by 256 and a visibility switch, which configure sets all at
 * once. It also keeps a bit mask of flags and a mode value, and because it extends Ranked,
 * instances can be compared by rank.
 */
package unnamed;

public final class Display2 extends Ranked {

    protected final Bitmap owner;

    protected final Vector3 viewport = new Vector3();
    protected final Vec2 offset = new Vec2((short) 50, (short) 50);
    protected final Vector3 clip = new Vector3();

    protected int width = 256;
    protected int height = 256;

    protected boolean visible = true;

    private int flags = 0;
    private int mode = 0;

    public Display2(Bitmap owner) {

        this.owner = owner;
    }

    public final void configure(Vector3 pos, short ox, short oy,
            int width, int height, boolean visible) {

        this.viewport.set(pos);
        this.offset.x = ox;
        this.offset.y = oy;
        this.width = width;
        this.height = height;
        this.visible = visible;
    }

    /**
     * Bits are only ever ORed in here, so once a flag is set no method in this class clears it.
     */
    public final void addFlags(int flags, boolean value) {

        this.flags |= flags;
    }

    public final boolean hasFlag(int flag) {

        return (this.flags & flag) != 0 ? true : false;
    }

    public final void setMode(int mode) {

        this.mode = mode;
    }

    public final int getMode() {

        return this.mode;
    }
}
