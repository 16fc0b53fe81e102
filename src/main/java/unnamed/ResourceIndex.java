/*
 * Reads jar resources as raw bytes or as images wrapped in an ImageBuffer, and reports a
 * resource's byte length. getResourceLength first looks up a cached length by the path's hashCode
 * and reads the whole file only on a miss. Failures come back as null, or as 0 for a length.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads the jar's data files by path. Resource #0 lists (name hash, byte length) pairs, which
 * getResourceLength consults before it reads the file.
 */
final class ResourceIndex {
    static int entryCount;
    /**
     * Holds entryCount pairs: the hash at even index 2i, the length at 2i+1.
     */
    static int[] hashTable;

    static byte[] loadResourceBytes(String path) {
        InputStream in = ResourceIndex.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Stops at end of stream, where read returns -1.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    static ImageBuffer loadResource(String path) {
        try {
            ImageBuffer buffer = new ImageBuffer();
            buffer.setImage(Image.createImage(path));
            return buffer;
        } catch (Exception e) {
            return null;
        }
    }

    static int getResourceLength(String path) {
        int hash = path.hashCode();
        for (int i = 0; i < entryCount; i++) {
            // For example, entry i = 2 compares slot 4 and returns slot 5.
            if (hashTable[i << 1] == hash) {
                return hashTable[(i << 1) + 1];
            }
        }
        // On a miss the file is read in full just to count it, so a missing file gives 0.
        byte[] data = loadResourceBytes(path);
        return data == null ? 0 : data.length;
    }
}
