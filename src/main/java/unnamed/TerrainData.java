package unnamed;

/**
 * One part of a course model read from the .chd file by ModelData.load: its type, origin, the
 * per-index tables of types 0 and 4, the slope of types 1 and 2, and its bounds.
 */
public final class TerrainData {
    public byte terrain;
    public short originX;
    public short originY;
    public short scale;
    public byte layer;
    public byte slope;
    public byte count;
    public byte[] indexData;
    public byte[] pixelData;
    public short[][] heightMap;
    public short[][] colorMap;
    public short[][] collisionMap;
    public short[][] tileMap;
    /**
     * Each bound has exactly three entries. final fixes the arrays, not their contents.
     */
    public final short[] minBounds = new short[3];
    public final short[] maxBounds = new short[3];
}
