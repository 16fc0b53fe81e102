/*
 * Holds one MIDP Image, set through an unchecked cast, and lets callers draw into it through a new
 * GraphicsContext per call or copy its pixels into an int array they pass in.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Wrapper around a MIDP Image.
 */
public final class ImageBuffer {
    public Image image;

    public final void setImage(Object image) {
        this.image = (Image) image;
    }

    public final GraphicsContext getGraphics() {
        GraphicsContext context;
        (context = new GraphicsContext()).setGraphics(this.image.getGraphics());
        return context;
    }

    public final Object getRgb(Object out, int offset, int stride, int x, int y, int w, int h) {
        this.image.getRGB((int[]) out, offset, stride, x, y, w, h);
        return out;
    }
}
