/*
 * Holds a width-by-height pixel array copied from a byte buffer, starting at offset 9.
 */
package unnamed;

public final class Bitmap
{
	protected final short width;
	protected final short height;
	protected final byte[] pixels;

	protected Bitmap(short s1, short s2, byte[] b, int i)
	{
		width = s1;
		height = s2;
		pixels = new byte[s1 * s2];
		System.arraycopy(b, 9, pixels, 0, s1 * s2);
	}
}
