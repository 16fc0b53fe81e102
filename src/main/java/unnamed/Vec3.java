/*
 * Mutable triple of short coordinates; set copies all three from another Vec3.
 */
package unnamed;

public final class Vec3 {

    public short x;
    public short y;
    public short z;

    public final void set(Vec3 other) {

        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }
}
