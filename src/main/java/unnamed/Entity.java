/*
 * Groups an entity's Vector3 transform, Vec3 vector and a byte of flags.
 */
package unnamed;

public final class Entity {
    public final Vector3 transform = new Vector3();
    public final Vec3 vector = new Vec3();
    public byte flags = 0;
}
