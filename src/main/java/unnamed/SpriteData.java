/*
 * Decodes a binary sprite description into per-layer frame arrays indexed [layer][frame]; create
 * is called on one instance and returns a new one, and dispose has nothing to free.
 */
package unnamed;

public final class SpriteData extends CachedResource {

    int columns;
    int rows;
    int frameSize;
    private int layerCount;
    int[][] xs;
    int[][] ys;
    public int[][] flags;
    int[][] widths;
    int[][] heights;
    int[][] durations;

    /**
     * After four header bytes (columns, rows, frames per layer, layer count), each layer holds
     * frameSize records of 8 bytes: x and y as 16-bit values, then flags, width, height and
     * duration bytes, all masked to unsigned. Two layers of 3 frames therefore take 4 + 2 * 3 * 8
     * = 52 bytes.
     */
    protected final CachedResource create(byte[] data, String path, byte[] payload)
    {
        SpriteData sprite = new SpriteData();
        int pos = 0;
        sprite.columns = (0xFF & ResourceStore.readByte(data, pos++));
        sprite.rows = (0xFF & ResourceStore.readByte(data, pos++));
        sprite.frameSize = (0xFF & ResourceStore.readByte(data, pos++));
        sprite.layerCount = (0xFF & ResourceStore.readByte(data, pos++));
        sprite.xs = new int[sprite.layerCount][];
        sprite.ys = new int[sprite.layerCount][];
        sprite.flags = new int[sprite.layerCount][];
        sprite.widths = new int[sprite.layerCount][];
        sprite.heights = new int[sprite.layerCount][];
        sprite.durations = new int[sprite.layerCount][];
        for (int k = 0; k < sprite.layerCount; ++k) {
            sprite.xs[k] = new int[sprite.frameSize];
            sprite.ys[k] = new int[sprite.frameSize];
            sprite.flags[k] = new int[sprite.frameSize];
            sprite.widths[k] = new int[sprite.frameSize];
            sprite.heights[k] = new int[sprite.frameSize];
            sprite.durations[k] = new int[sprite.frameSize];
            for (int i = 0; i < sprite.frameSize; ++i) {
                sprite.xs[k][i] = (0xFFFF & ResourceStore.readShort(data, pos));
                pos += 2;
                sprite.ys[k][i] = (0xFFFF & ResourceStore.readShort(data, pos));
                pos += 2;
                sprite.flags[k][i] = (0xFF & ResourceStore.readByte(data, pos++));
                sprite.widths[k][i] = (0xFF & ResourceStore.readByte(data, pos++));
                sprite.heights[k][i] = (0xFF & ResourceStore.readByte(data, pos++));
                sprite.durations[k][i] = (0xFF & ResourceStore.readByte(data, pos++));
            }
        }
        return sprite;
    }

    public final void dispose()
    {
    }

}
