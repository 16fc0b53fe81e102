package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Reads the engine's tables from the jar. A table file is a 4-byte big-endian count of entries
 * followed by the entries, big-endian, of the table's width.
 */
public final class ResourceLoader {

    private static DataInputStream open(String path) {
        InputStream in = ResourceLoader.class.getResourceAsStream(path);
        // A null here makes every load method return null without reading.
        return in == null ? null : new DataInputStream(in);
    }

    /**
     * @param signed marks a table of signed entries; entries are stored signed either way
     */
    public static int[] loadInts(String path, boolean signed) {
        DataInputStream in = open(path);
        if (in == null) {
            return null;
        }
        try {
            // The leading int counts entries, not bytes. A negative count throws and ends in null.
            int[] out = new int[in.readInt()];
            for (int i = 0; i < out.length; i++) {
                // The signed flag is never read; each entry comes back as a signed 32-bit value.
                out[i] = in.readInt();
            }
            in.close();
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @param signed marks a table of signed entries; entries are stored signed either way
     */
    public static short[] loadShorts(String path, boolean signed) {
        DataInputStream in = open(path);
        if (in == null) {
            return null;
        }
        try {
            short[] out = new short[in.readInt()];
            for (int i = 0; i < out.length; i++) {
                // A stored 0xFFFF reads back as -1, not 65535.
                out[i] = in.readShort();
            }
            in.close();
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] loadBytes(String path) {
        DataInputStream in = open(path);
        if (in == null) {
            return null;
        }
        try {
            byte[] out = new byte[in.readInt()];
            // Here the count is in bytes. readFully throws on a shorter file, so a truncated table
            // gives null, never a partial one.
            in.readFully(out);
            in.close();
            return out;
        } catch (Exception e) {
            return null;
        }
    }
}
