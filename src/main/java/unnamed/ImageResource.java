/*
 * Wraps a MIDP Image with its size and draws it clipped to a rectangle, saving the Graphics clip
 * before each draw and restoring it after, because clipRect only narrows the current clip. create
 * acts as a factory on a prototype: it may first overwrite a PNG palette chunk with a payload and
 * recompute that chunk's CRC, then decodes the bytes into a new instance. extractPalette pulls one
 * palette out of a packed list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageResource extends CachedResource {

    public Image image;
    public int width;
    public int height;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private static int[] crcTable;

    protected ImageResource()
    {
    }

    /**
     * A failed load is swallowed, leaving image null and width and height at 0.
     */
    public ImageResource(String path)
    {
        try {
            image = Image.createImage(path);
            width = image.getWidth();
            height = image.getHeight();
        } catch (Exception e) {
        }
    }

    public final void dispose()
    {
        image = null;
    }

    protected final CachedResource create(byte[] data, String path, byte[] payload)
    {
        ImageResource res = new ImageResource();
        // The payload overwrites the chunk data inside data itself; the chunk's length field is
        // left as it was.
        if (payload != null) {
            // copy payload...
            byte[] bytePayload = payload;
            byte[] blob = data;
            int offset = 0;

            int i;

            // locate the PLTE chunk; its length field sits 4 bytes before the tag
            for (i = 0; i < blob.length - 4; ++i) {
                if (blob[i] == (byte) 'P' && blob[i + 1] == (byte) 'L' && blob[i + 2] == (byte) 'T' && blob[i + 3] == (byte) 'E') {
                    offset = i - 4;
                    break;
                }
            }
            // Big-endian chunk length; start then points past the length and tag at the data, and
            // i at the CRC slot after it.
            int length = (int) (((blob[offset] & 255) << 24) + ((blob[offset + 1] & 255) << 16) + ((blob[offset + 2] & 255) << 8) + (blob[offset + 3] & 255));
            int start = offset + 8;
            i = start + length;
            for (int n = 0; n < bytePayload.length; ++n) {
                blob[n + start] = bytePayload[n];
            }
            // The CRC covers the 4-byte tag plus the data, so the span is widened by 4 and moved
            // back to the tag.
            length += 4;
            start = (start - 4);

            // fix crc...

            byte[] gzipData = blob;
            int gzipOffset = start;

            final int gzipLength = length;

            int result = -1;

            // Builds the 256-entry reflected CRC-32 table once and keeps it in a static field for
            // later calls.
            if (crcTable == null) {
                crcTable = new int[256];

                for (int n = 0; n < 256; ++n) {
                    int c = n;
                    for (int k = 8; k > 0; --k) {
                        if ((c & 1) == 1) {
                            c = 0xedb88320 ^ (c >>> 1);
                        } else {
                            c = c >>> 1;
                        }

                    }

                    crcTable[n] = c;

                }
            }

            // Starts from all ones and inverts at the end, as CRC-32 requires, then stores the
            // result big-endian in the chunk's CRC slot.
            for (int n = gzipLength; n-- != 0;) {
                result = crcTable[(result ^ gzipData[gzipOffset++]) & 0xff] ^ (result >>> 8);
            }

            result = ~result;

            blob[i++] = (byte) (result >> 24);
            blob[i++] = (byte) (result >> 16);
            blob[i++] = (byte) (result >> 8);
            blob[i] = (byte) result;

        }
        res.image = Image.createImage(data, 0, data.length);
        res.width = res.image.getWidth();
        res.height = res.image.getHeight();
        return res;
    }

    private void saveClip(Graphics g)
    {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
    }

    private void restoreClip(Graphics g)
    {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Shifts the image so that its point (regionX, regionY) lands at (x, y), with the clip
     * limiting output to the window; anchor 20 is TOP | LEFT.
     */
    public final void drawRegion(Graphics g, int x, int y, int width, int height, int regionX, int regionY)
    {
        saveClip(g);
        g.clipRect(x, y, width, height);
        g.drawImage(image, x - regionX, y - regionY, 20);
        restoreClip(g);
    }

    public final void drawAt(Graphics g, int x, int y)
    {
        saveClip(g);
        g.clipRect(x, y, width, height);
        g.drawImage(image, x, y, 20);
        restoreClip(g);
    }

    /**
     * The clip needs the image's top-left, so the anchor becomes an offset: a 40 by 20 image with
     * HCENTER | VCENTER at (100, 50) clips to (80, 40, 40, 20). With conflicting flags, LEFT and
     * BOTTOM win because they are tested last.
     */
    public final void drawAligned(Graphics g, int x, int y, int anchor)
    {
        saveClip(g);
        int width = 0;
        int height = 0;
        if ((anchor & Graphics.HCENTER) != 0) {
            width = this.width >> 1;
        }
        if ((anchor & Graphics.RIGHT) != 0) {
            width = this.width;
        }
        if ((anchor & Graphics.LEFT) != 0) {
            width = 0;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            height = this.height >> 1;
        }
        if ((anchor & Graphics.TOP) != 0) {
            height = 0;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            height = this.height;
        }
        g.clipRect(x - width, y - height, this.width, this.height);
        g.drawImage(image, x, y, anchor);
        restoreClip(g);
    }

    /**
     * Palettes lie back to back, each a count byte (0 meaning 256) and then that many RGB triples;
     * a first count of 2 puts index 1 at byte 7. A bad index or short data returns null.
     */
    public static byte[] extractPalette(byte[] data, int index)
    {
        try {
            int j = 0;
            int k = 0;
            while (j < index) {
                k += (data[k] == (byte) 0 ? 256 : data[k] & 255) * 3 + 1;
                j++;
            }
            final short length = (short) (data[k] == (byte) 0 ? 256 : data[k] & 255);
            k++;
            byte[] palette = new byte[length * 3];
            for (j = 0; j < length * 3; j++) {
                palette[j] = data[k++];
            }
            return palette;
        } catch (Exception e) {
            return null;
        }
    }
}
