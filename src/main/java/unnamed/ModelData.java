/*
 * Loads a course's terrain parts from a packaged .chd file and answers lookups into them. load
 * builds the file name, reads a part count, then parses one little-endian record per part, laid
 * out by terrain type and reusing any TerrainData already allocated. Types 0 and 4 carry groups of
 * four parallel short arrays, which the getters and counters index by part, group and entry.
 */
package unnamed;

import FendaRio.EASports.Mobile;

public final class ModelData {
    public ModelData () {
        // load indexes this by part number, so a file may list at most three parts.
        parts = new TerrainData[3];

        count = 0;
        version = 0;
    }

    public final void load (byte courseId) {
        StringBuffer buf = new StringBuffer (32);
        CourseConditions.appendName (courseId, buf, false);

        // The file sits in a folder of the same name
        if (!Mobile.getInstance ().settings.crsPresent[courseId])
            buf.append ("/" + buf);

        buf.append (".chd");

        byte[] data = ResourceStore.loadPackageEntry (buf.toString());
        // Bytes 0 to 2 are skipped.
        int i = 3;

        // Number of parts is the fourth byte
        int partCount = data[i++] & 0xFF;

        for (int t = 0; t < partCount; ++t) {
            // Reused parts drop their group arrays first.
            if (parts[t] == null)
                parts[t] = new TerrainData ();
            else {
                parts[t].indexData = null;
                parts[t].pixelData = null;
                parts[t].heightMap = null;
                parts[t].colorMap = null;
                parts[t].collisionMap = null;
                parts[t].tileMap = null;
            }

            // One byte is skipped before each part's type
            i++;
            parts[t].terrain = data[i++];

            parts[t].originX = readShort (data, i);
            i += 2;

            parts[t].originY = readShort (data, i);
            i += 2;

            // Type 4 adds a scale short before layer and count; types 1 and 2 read one slope byte,
            // type 3 nothing, and every type ends with six bound shorts.
            if (parts[t].terrain == 0 || parts[t].terrain == 4) {
                if (parts[t].terrain == 4) {
                    parts[t].scale = readShort (data, i);
                    i += 2;
                }

                parts[t].layer = data[i++];
                // count and each pixelData are signed bytes, so only 0 to 127 give usable array
                // sizes.
                parts[t].count = data[i++];

                parts[t].indexData = new byte[parts[t].count];
                parts[t].pixelData = new byte[parts[t].count];
                parts[t].heightMap = new short[parts[t].count][];
                parts[t].colorMap = new short[parts[t].count][];
                parts[t].collisionMap = new short[parts[t].count][];
                parts[t].tileMap = new short[parts[t].count][];

                for (int k = 0; k < parts[t].count; ++k) {
                    parts[t].indexData[k] = data[i++];
                    parts[t].pixelData[k] = data[i++];

                    parts[t].heightMap[k] = new short[parts[t].pixelData[k]];
                    parts[t].colorMap[k] = new short[parts[t].pixelData[k]];
                    parts[t].collisionMap[k] = new short[parts[t].pixelData[k]];
                    parts[t].tileMap[k] = new short[parts[t].pixelData[k]];

                    // Each entry holds four shorts, so a group of n entries takes 8n bytes.
                    for (int m = 0; m < parts[t].pixelData[k]; ++m) {
                        parts[t].heightMap[k][m] = readShort (data, i);
                        i += 2;

                        parts[t].colorMap[k][m] = readShort (data, i);
                        i += 2;

                        parts[t].collisionMap[k][m] = readShort (data, i);
                        i += 2;

                        parts[t].tileMap[k][m] = readShort (data, i);
                        i += 2;
                    }
                }
            } else if (parts[t].terrain == 3) {
            } else if (parts[t].terrain == 1)
                parts[t].slope = data[i++];
            else if (parts[t].terrain == 2)
                parts[t].slope = data[i++];

            parts[t].minBounds[0] = readShort (data, i);
            i += 2;

            parts[t].minBounds[1] = readShort (data, i);
            i += 2;

            parts[t].minBounds[2] = readShort (data, i);
            i += 2;

            parts[t].maxBounds[0] = readShort (data, i);
            i += 2;

            parts[t].maxBounds[1] = readShort (data, i);
            i += 2;

            parts[t].maxBounds[2] = readShort (data, i);
            i += 2;
        }
    }

    private static short readShort (byte[] buf, int off) {
        // Little-endian and signed: bytes 0x34, 0x12 give 0x1234, while 0xFF, 0xFF give -1.
        return (short)((buf[off + 1] & 255) << 8 | buf[off] & 255);
    }

    /**
     * idx picks the part, x the group and y the entry; this reads tileMap, and the next three read
     * heightMap, colorMap and collisionMap.
     */
    public final short getHeightValue (byte idx, byte x, byte y) {
        return parts[idx].tileMap[x][y];
    }

    public final short getCoordX (byte idx, byte x, byte y) {
        return parts[idx].heightMap[x][y];
    }

    public final short getCoordY (byte idx, byte x, byte y) {
        return parts[idx].colorMap[x][y];
    }

    public final short getNormal (byte idx, byte x, byte y) {
        return parts[idx].collisionMap[x][y];
    }

    public final int countPoints (int type) {
        int i = 0;

        for (int k = 0; k < parts[type].count; ++k)
            i += parts[type].pixelData[k];

        return i;
    }

    /**
     * Sums entry counts of groups before index in part subtype, then adds type + 1: group sizes 3
     * and 5 with index 1 and type 2 give 6.
     */
    public final int indexOf (int index, int type, int subtype) {
        int i = 0;

        for (int k = 0; k < index; ++k)
            i += parts[subtype].pixelData[k];

        i += type + 1;
        return i;
    }

    public TerrainData[] parts;
    public int count;
    public int version;
}
