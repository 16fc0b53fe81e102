/*
 * Mutable integer coordinate pair with copy and equality helpers.
 */
package unnamed;

public final class Point
{
	public int x;
	public int y;

	public final void copyFrom(Point p) {
		this.x = p.x;
		this.y = p.y;
	}

	public final boolean sameAs(Point p) {
		return this.x == p.x && this.y == p.y;
	}
}
