package unnamed;

/**
 * One entry of a HoleList: a position and the string table row of its label (-1 for none).
 */
public final class Shot {

	public short x;
	public short y;
	public short labelIndex;

	/**
	 * The argument order is x, labelIndex, y, which differs from the field order.
	 */
	public Shot(short x, short labelIndex, short y) {
		this.x = x;
		this.labelIndex = labelIndex;
		this.y = y;
	}
}
