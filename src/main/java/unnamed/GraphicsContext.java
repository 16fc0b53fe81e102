/*
 * Forwards drawing calls to an LCDUI Graphics that setGraphics supplies. graphics starts null, so
 * setGraphics must be called before any draw method. The image draws take an ImageBuffer and pass
 * on its image field. drawRGB casts its Object argument to an int array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GraphicsContext
{
	public Graphics graphics;

	//constructors
	GraphicsContext() {}

	//wrapper functions
	public final void setGraphics(Object obj) {
		// Throws ClassCastException if obj is not a Graphics.
		graphics = (Graphics)obj;
	}

	public final void drawArc(int param1, int param2, int param3,
			int param4, int param5, int param6) {
		graphics.drawArc(param1, param2, param3, param4, param5, param6);
	}

	public final void drawLine(int param1, int param2, int param3,
			int param4) {
		graphics.drawLine(param1, param2, param3, param4);
	}

	public final void drawRect(int param1, int param2, int param3,
			int param4) {
		graphics.drawRect(param1, param2, param3, param4);
	}

	public final void drawRegion(
			ImageBuffer buffer, int param2, int param3, int param4,
			int param5, int param6, int param7, int param8, int param9
			) {
		// buffer must be non-null and hold an image; the remaining arguments follow the MIDP
		// drawRegion order: source region, transform, destination point and anchor.
		graphics.drawRegion(buffer.image, param2, param3, param4,
		param5, param6, param7, param8, param9);
	}

	public final void drawRoundRect(int param1, int param2, int param3,
			int param4, int param5, int param6) {
		graphics.drawRoundRect(param1, param2, param3, param4, param5, param6);
	}

	public final void fillRect(int param1, int param2, int param3,
			int param4) {
		graphics.fillRect(param1, param2, param3, param4);
	}

	public final void setClip(int param1, int param2, int param3,
			int param4) {
		graphics.setClip(param1, param2, param3, param4);
	}

	public final void setColor(int param1) {
		graphics.setColor(param1);
	}

	public final void drawRGB(Object obj, int param2, int param3,
			int param4, int param5, int param6, int param7,
			boolean param8) {
		int[] rgb = (int[]) obj;
		// The pixels are read starting at index 0 of the array; scan length, position, size and
		// alpha flag come from the later arguments.
		graphics.drawRGB(rgb, 0, param3, param4, param5, param6, param7, param8);
	}

	public final void drawImage(
			ImageBuffer buffer,
			int param2, int param3, int param4 ) {
		graphics.drawImage(buffer.image, param2, param3, param4);
	}

}
