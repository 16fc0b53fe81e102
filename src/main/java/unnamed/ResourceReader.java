package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Reads a numbered resource "/resN.bin": a big-endian int byte count, then the data.
 */
final class ResourceReader {
    private DataInputStream in;

    ResourceReader(int index) throws Exception {
        InputStream stream = ResourceReader.class.getResourceAsStream("/res" + index + ".bin");
        if (stream == null) {
            // Throwing lets the caller's catch treat a missing file like a read error.
            throw new Exception();
        }
        this.in = new DataInputStream(stream);
    }

    int readCount() throws Exception {
        return this.in.readInt();
    }

    int readValue() throws Exception {
        return this.in.readInt();
    }

    /**
     * Sound i is numbered resource i + 1; null when it is missing.
     */
    static byte[] readSoundData(int index) {
        try {
            // Sound 0 reads /res1.bin, and sound 4 reads /res5.bin.
            ResourceReader reader = new ResourceReader(index + 1);
            // A negative count or truncated data also ends in null.
            byte[] data = new byte[reader.readCount()];
            reader.in.readFully(data);
            reader.in.close();
            return data;
        } catch (Exception e) {
            return null;
        }
    }
}
