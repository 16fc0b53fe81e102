/*
 * Mutable pair of short coordinates; set copies both values from another Vec2.
 */
package unnamed;

public final class Vec2 {

    public short x;
    public short y;

    public Vec2() {
    }

    public Vec2(short x, short y) {

        this.x = x;
        this.y = y;
    }

    public final void set(Vec2 other) {

        this.x = other.x;
        this.y = other.y;
    }
}
