/*
 * Holds a grid of equal tiles cut from one sheet image plus named animation records, and draws a
 * tile by index through the sheet's clipped drawRegion. create parses a binary header, loads the
 * sheet through ResourceManager by a name relative to path, and reads the tile size, margins and
 * animations; dispose releases the sheet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TileSet extends CachedResource {

    ImageResource sheet;
    public short tileWidth;
    public short tileHeight;
    private short[] margins = new short[4];
    private short animationCount;
    private DataRecord[] animations;
    private short columns;
    int offsetX;
    int offsetY;

    /**
     * Tiles are indexed row by row: with 8 columns, 16-pixel tiles and margins 2, 2, index 10 is
     * column 2, row 1, read from (34, 18), and drawn offsetX, offsetY up and left of (x, y).
     */
    public final void drawTile(Graphics g, int x, int y, int index)
    {
        final int sx = (int) (((index % columns) * tileWidth) + margins[0]);
        final int sy = (int) (((index / columns) * tileHeight) + margins[1]);
        sheet.drawRegion(g, x - offsetX, y - offsetY, tileWidth, tileHeight, sx, sy);
    }

    public final SpriteAnimator newAnimator(String animation)
    {
        SpriteAnimator animator = new SpriteAnimator(this);
        if (!animator.load(animation)) {
            return null;
        }
        return animator;
    }

    /**
     * First exact name match, or null, including when no animations were read.
     */
    public final DataRecord findAnimation(String name)
    {
        for (int i = 0; i < animationCount; ++i) {
            if (animations[i].name.equals(name)) {
                return animations[i];
            }
        }
        return null;
    }

    protected final CachedResource create(byte[] data, String path, byte[] payload)
    {
        TileSet set = null;
        // Layout: the bytes IGL, a type byte, a version byte, a length-prefixed sheet name, six
        // 16-bit values, an animation count, the animation records and, from version 2 on, two
        // offset bytes. A wrong header or type returns null.
        String header = new String(data, 0, 3);

        if (!header.equals("IGL")) {
            return set;
        }
        int pos = 3;
        if (data[pos++] != ResourceManager.TYPE_FONT.intValue()) {
            return set;
        }
        //version
        pos++;
        set = new TileSet();
        int length = data[pos++];
        String url = path + "/" + new String(data, pos, length);
        pos += length;
        set.sheet = (ImageResource) ResourceManager.load(ResourceManager.TYPE_IMAGE, url, payload);
        if (set.sheet == null) {
            return null;
        }
        set.tileWidth = ResourceStore.readShort(data, pos);
        pos += 2;
        set.tileHeight = ResourceStore.readShort(data, pos);
        pos += 2;
        set.margins[0] = ResourceStore.readShort(data, pos);
        pos += 2;
        set.margins[1] = ResourceStore.readShort(data, pos);
        pos += 2;
        set.margins[2] = ResourceStore.readShort(data, pos);
        pos += 2;
        set.margins[3] = ResourceStore.readShort(data, pos);
        pos += 2;
        // margins[2] serves as the width of the tile area, so 128 over 16-pixel tiles gives 8
        // columns.
        set.columns = (short) (set.margins[2] / set.tileWidth);
        set.animationCount = (short) ResourceStore.readByte(data, pos++);
        if (set.animationCount > 0) {
            set.animations = new DataRecord[set.animationCount];
            for (short i = 0; i < set.animationCount; ++i) {
                set.animations[i] = new DataRecord(this);
                DataRecord record = set.animations[i];
                length = (short) ResourceStore.readByte(data, pos++);
                record.name = new String(data, pos, length);
                pos += length;
                record.count = ResourceStore.readShort(data, pos);
                pos += 2;
                // The flags byte gives the number of value bytes that follow.
                record.flags = (short) ResourceStore.readByte(data, pos++);
                record.values = new short[record.flags];
                for (int j = 0; j < record.flags; ++j) {
                    record.values[j] = (short) ResourceStore.readByte(data, pos++);
                }
            }
        }
        // data[4] is the version byte; each offset is a percentage of the tile size, so 50 with
        // 16-pixel tiles gives 8.
        if (data[4] > 1) {
            set.offsetX = set.tileWidth * (ResourceStore.readByte(data, pos) & 255) / 100;
            pos++;
            set.offsetY = set.tileHeight * (ResourceStore.readByte(data, pos) & 255) / 100;
        }
        return set;
    }

    protected TileSet()
    {
    }

    public final void dispose()
    {
        ResourceManager.release(sheet);
        animations = null;
    }

}
