/*
 * Mutable integer 3D vector: set copies components from a Vector3 or Vec3, isEqualTo compares all
 * three, and subtract changes this vector in place and returns it for chaining.
 */
package unnamed;

public final class Vector3 {
    public int x;
    public int y;
    public int z;

    public final void set(Vector3 other) {
        x = other.x;
        y = other.y;
        z = other.z;
    }

    public final void set(Vec3 other) {
        x = other.x;
        y = other.y;
        z = other.z;
    }

    public final boolean isEqualTo(Vector3 other) {
        return x == other.x && y == other.y && z == other.z;
    }

    public final Vector3 subtract(Vector3 other) {
        x -= other.x;
        y -= other.y;
        z -= other.z;
        return this;
    }
}
