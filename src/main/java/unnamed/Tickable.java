package unnamed;

/**
 * Marker for the objects that take part in the per-frame loop.
 */
public interface Tickable {
}
