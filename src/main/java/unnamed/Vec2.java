package unnamed;

public final class Vec2 {

    public short x;
    public short y;

    public Vec2() {
    }

    /**
     * Both coordinates always start at 50; the arguments are not stored.
     */
    public Vec2(short x, short y) {

        this.x = 50;
        this.y = 50;
    }

    public final void set(Vec2 other) {

        this.x = other.x;
        this.y = other.y;
    }
}
