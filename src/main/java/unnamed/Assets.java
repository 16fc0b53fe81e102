package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Screen and image services of the soccer MIDlet, and its bitmap fonts. An ".rff" file lists the
 * glyphs of a one-row font sheet: byte 0 the first character code, byte 1 the glyph count, byte 2
 * the line height, then per glyph its x (16-bit little-endian) and width (one byte).
 */
public final class Assets {
    static MIDlet midlet;
    static Display display;
    private static Object source;
    private static ImageBuffer image;
    private static int transform;

    private byte[] metrics;
    private ImageBuffer sheet;
    private int sheetTransform;

    public static void init(MIDlet m) {
        midlet = m;
        display = Display.getDisplay(m);
    }

    /**
     * Every paint starts from an untranslated context clipped to the whole screen.
     */
    static void prepare(GraphicsContext g) {
        Graphics graphics = g.graphics;
        // Undoing the current translation puts the origin back at the screen corner, whatever an
        // earlier paint left.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, GameScreen3.platform.getWidth(), GameScreen3.platform.getHeight());
    }

    static GraphicsContext createScreen() {
        return new GraphicsContext();
    }

    static ImageBuffer createImage(byte[] data, int offset, int length) {
        ImageBuffer buffer = new ImageBuffer();
        buffer.setImage(Image.createImage(data, offset, length));
        return buffer;
    }

    /**
     * The font metrics are the file bytes themselves; build casts the source straight back to
     * byte[].
     */
    static Object loadRff(Object unused, byte[] data) {
        return data;
    }

    static void setSource(Object rff) {
        source = rff;
    }

    static void setImage(ImageBuffer buffer) {
        image = buffer;
    }

    static void setTransform(int t) {
        transform = t;
    }

    /**
     * The settings from setSource, setImage and setTransform stay in place, so each build reuses
     * any that are not set again.
     */
    static Object build() {
        Assets font = new Assets();
        font.metrics = (byte[]) source;
        font.sheet = image;
        font.sheetTransform = transform;
        return font;
    }

    int getHeight() {
        return metrics[2] & 0xFF;
    }

    int stringWidth(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            int n = glyph(s.charAt(i));
            if (n >= 0) {
                // Glyph n's width is byte 3 + 3n + 2, so glyph 2 reads byte 11.
                w += metrics[3 + n * 3 + 2] & 0xFF;
            }
        }
        return w;
    }

    /**
     * Anchor 1 centres the text on x, 8 right-aligns it; y is the top.
     */
    void drawString(GraphicsContext g, String s, int x, int y, int anchor) {
        if ((anchor & 1) != 0) {
            // The shift rounds half an odd width down, so 11 pixels move x by 5.
            x -= stringWidth(s) >> 1;
        } else if ((anchor & 8) != 0) {
            x -= stringWidth(s);
        }
        int h = getHeight();
        for (int i = 0; i < s.length(); i++) {
            int n = glyph(s.charAt(i));
            if (n < 0) {
                continue;
            }
            int p = 3 + n * 3;
            int w = metrics[p + 2] & 0xFF;
            // Glyph x is little-endian, so bytes 0x10, 0x01 give 272; 0x14 is Graphics.TOP |
            // Graphics.LEFT.
            g.drawRegion(sheet, metrics[p] & 0xFF | (metrics[p + 1] & 0xFF) << 8, 0, w, h, sheetTransform, x, y, 0x14);
            x += w;
        }
    }

    private int glyph(char c) {
        // Characters outside the font give -1 and are skipped, adding no width.
        int n = c - (metrics[0] & 0xFF);
        return n >= 0 && n < (metrics[1] & 0xFF) ? n : -1;
    }
}
