/*
 * Loads and saves byte resources by name. A name is looked up first as a bundled classpath
 * resource and then as an MIDP record store. Each store keeps its data in record 1 and a one-byte
 * flag in record 2; a nonzero flag marks data kept compressed behind a four-byte length. A ".pak"
 * package is unpacked into one store per entry, named with the reserved prefix, the package base
 * name and the entry name, plus an index store under the package's own name that lists the entries
 * so deletePackage can find them. The helpers at the end read and write the big-endian numbers the
 * package format uses.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class ResourceStore {

    /**
     * Shared by readRecordStore and writeRecordStore for the record 2 flag, so each call
     * overwrites what the last one left in it.
     */
    private final static byte[] flagBuffer = new byte[1];

    /**
     * Builds the store name and returns its bytes, or null when nothing is found or the read
     * fails. With no package name, the record name is used as it is. Otherwise the name is the
     * prefix, then the package name up to its last dot, then the record name. For example, package
     * "levels.pak" with record "a1" gives the prefix followed by "levelsa1", which is the name
     * savePackage writes.
     */
    public static final byte[] loadBytes(String packageName, String record) {

        String prefix = "z9q";
        String storeName;
        if (null == packageName || packageName.length() == 0) {
            storeName = record;
        } else if (packageName.lastIndexOf('.') == -1) {
            storeName = prefix + packageName + record;
        } else {
            storeName = prefix + packageName.substring(0, packageName.lastIndexOf('.')) + record;
        }

        // A probe result of 1 means a bundled file and 2 means a filled record store. A missing or
        // empty store (0) and a probe error (-1) both give null.
        int storeType = probeStoreType(storeName);
        switch (storeType) {
            case 1:
                return readResourceFile(storeName);
            case 2:
                return readRecordStore(storeName);
            default:
                return null;
        }
    }

    /**
     * Opens an existing store without creating one. Stores without the prefix return record 1 raw.
     * Prefixed entry stores also read the flag in record 2 and inflate record 1 when the flag is
     * nonzero. Any exception, including a missing store, leaves the result null, and the store is
     * closed whether or not the read succeeds.
     */
    private static final byte[] readRecordStore(String recordStoreName) {
        RecordStore store = null;
        byte[] result = null;

        try {
            store = RecordStore.openRecordStore(recordStoreName, false);

            if (!recordStoreName.startsWith("z9q")) {
                result = store.getRecord(1);
            } else {
                byte[] record = store.getRecord(1);
                store.getRecord(2, flagBuffer, 0);
                if (0 == flagBuffer[0]) {
                    result = record;
                } else {
                    // Compressed entries start with their uncompressed length
                    int length = readInt(record, 0);
                    // The length is read big-endian from the first four bytes, and the compressed
                    // data starts right after them at offset 4.
                    result = GzipDecompressor.inflate(record, 4, length);
                }

            }
        } catch (Exception e) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }

        }

        return result;
    }

    /**
     * Reads a bundled resource in two passes. measureResource first counts its bytes so the buffer
     * can be sized exactly, then a second stream fills that buffer. Returns null when the resource
     * is absent or empty, or when a read throws.
     */
    private static final byte[] readResourceFile(String resourceFileName) {
        int read = 0;
        int position = 0;
        byte[] buffer = null;
        int remaining;
        if ((remaining = measureResource(resourceFileName)) <= 0) {
            return null;
        } else {
            buffer = new byte[remaining];

            InputStream stream = null;
            try {
                stream = resourceFileName.getClass().getResourceAsStream("/" + resourceFileName);

                // One read may return fewer bytes than asked for, so the loop goes on until the
                // remaining count reaches zero.
                for (; remaining > 0; remaining -= read) {
                    read = stream.read(buffer, position, remaining);
                    position += read;
                }

                return buffer;
            } catch (Exception e) {
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Exception e) {
                }

            }

            return null;
        }
    }

    /**
     * Counts the bytes by reading the stream through to its end in 32-byte chunks. An absent
     * resource or a read exception gives 0, so callers treat an unreadable resource the same as a
     * missing one.
     */
    private static int measureResource(String resourceFileName) {

        InputStream stream = null;
        byte[] buffer = new byte[32];
        int total = 0;

        int read = 0;
        stream = resourceFileName.getClass().getResourceAsStream("/" + resourceFileName);
        if (stream == null) {
            return 0;
        } else {
            try {
                while ((read = stream.read(buffer)) != -1) {
                    total += read;
                }
            } catch (Exception e) {
                return 0;
            } finally {
                try {
                    stream.close();
                } catch (Exception e) {
                }

            }

            return total;
        }
    }

    /**
     * Splits "package/entry" at the first slash. For example, "levels/a1" gives package
     * "levels.pak" and entry "a1", with the entry trimmed, and both are passed to loadBytes. With
     * no slash, or a slash only at position 0, the package stays null and the text after that
     * slash, or the whole string, is read directly as the store name.
     */
    public static final byte[] loadPackageEntry(String pak) {

        String pakName = null;
        if (pak != null) {
            int slash = pak.indexOf('/');
            if (slash > 0) {
                pakName = pak.substring(0, slash) + ".pak";
            }
        }

        String entryName = pak.substring(pak.indexOf('/') + 1).trim();
        return loadBytes(pakName, entryName);
    }

    /**
     * Returns false for null data, data shorter than length, names with the reserved prefix, names
     * outside 1 to 16 characters, names that match a bundled resource, and names whose probe
     * fails. A plain name is written as one unflagged store. A .pak name first has any existing
     * package removed with deletePackage and is then unpacked by savePackage. Write exceptions are
     * rethrown as RuntimeException.
     */
    public static final boolean saveResource(String name, byte[] data, int length, boolean flag) {

        if (data == null || data.length < length) {

            return false;
        }

        if (name.startsWith("z9q")) {

            return false;
        } else if (name.length() < 1 || name.length() > 16) {

            return false;
        }

        int storeType;
        if ((storeType = probeStoreType(name)) == 1) {

            return false;
        } else if (storeType == -1) {

            return false;
        }

        try {
            // The last four characters are compared case-insensitively. For names shorter than
            // four, the start offset is negative, so regionMatches returns false and the name
            // takes the plain path.
            if (!name.regionMatches(true, name.length() - 4, ".pak", 0, 4)) {
                if (!writeRecordStore(name, data, length, false)) {
                    return false;
                }

                return true;
            } else {
                if (storeType == 2) {
                    if (!deletePackage(name)) {
                        return false;
                    }
                }

                if (!savePackage(name, data, false)) {
                    return false;
                }

                return true;
            }
        } catch (Exception e) {
            throw new RuntimeException(e.getClass().toString() + e.getMessage());
        }
    }

    /**
     * Parses the package bytes and stores each entry separately. The header is 'I', 'G', 'L', the
     * default type code and a byte equal to 1, then one ignored byte and a big-endian entry count.
     * Next comes one length-prefixed name per entry, each followed by four ignored bytes. After
     * that, each entry has a stored size, a raw size and its data. The index is written last. On
     * any exception, the index and every entry store already counted are deleted and false is
     * returned.
     */
    private static final boolean savePackage(String packageName, byte[] rawData, boolean flush) {
        ByteArrayInputStream input = new ByteArrayInputStream(rawData);
        int savedCount = 0;
        String[] entryNames = null;
        String entryPrefix = null;

        try {
            if ((char) input.read() != 'I'
                    || (char) input.read() != 'G'
                    || (char) input.read() != 'L'
                    || input.read() != ResourceManager.TYPE_DEFAULT.intValue()
                    || input.read() != 1) {
                return false;
            }

            // This header byte is read only to move past it; its value is not checked.
            input.read();
            byte[] countBytes = new byte[2];
            input.read(countBytes);
            short entryCount = readShort(countBytes, 0);
            entryNames = new String[entryCount];

            for (int i = 0; i < entryCount; i++) {

                byte[] nameBytes = new byte[(byte) input.read()];
                input.read(nameBytes);

                entryNames[i] = new String(nameBytes);
                entryNames[i] = entryNames[i].trim();
                // The four bytes after each name are skipped; only the names are kept from this
                // table.
                input.read();
                input.read();
                input.read();
                input.read();

                Thread.currentThread().yield();
            }
            // The prefix is made from the package name up to its last dot, the same way loadBytes
            // builds it, so loadBytes(package, entry) finds the stores written below.
            entryPrefix = "z9q" + packageName.substring(0, packageName.lastIndexOf('.'));
            byte[] sizeBytes = new byte[4];

            int storedSize = 0;
            for (int i = 0; i < entryCount; i++) {
                input.read(sizeBytes);

                storedSize = readInt(sizeBytes, 0);

                input.read(sizeBytes);
                int rawSize = readInt(sizeBytes, 0);

                byte[] entryData;

                // Different sizes mean the entry is compressed. With flush set, the data is
                // inflated and stored plain. Otherwise it stays compressed behind its raw length,
                // which readRecordStore reads back. For example, stored 300 and raw 1000 without
                // flush gives a 304-byte record starting 00 00 03 E8, with the flag set.
                if (storedSize != rawSize) {
                    if (flush) {

                        byte[] compressed = new byte[storedSize];
                        input.read(compressed, 0, storedSize);
                        entryData = GzipDecompressor.inflate(compressed, 0, rawSize);
                        // Making the sizes equal here clears the compressed flag in the write
                        // below, because the data is now plain.
                        storedSize = rawSize;
                    } else {

                        // Keep compressed, prefixed with the uncompressed length
                        entryData = new byte[4 + storedSize];
                        input.read(entryData, 4, storedSize);
                        writeInt(rawSize, entryData, 0);
                    }

                } else {

                    entryData = new byte[rawSize];
                    input.read(entryData, 0, rawSize);
                }

                try {
                    // The count goes up before the write, so the rollback also deletes a store
                    // that failed partway through.
                    ++savedCount;
                    writeRecordStore(entryPrefix + entryNames[i], entryData, entryData.length, storedSize != rawSize);
                } catch (Exception e) {
                    throw new RuntimeException(e.getMessage());
                }

                Thread.currentThread().yield();
            }

            // Index record: entry count followed by length-prefixed entry names
            int indexSize = 2;
            for (int i = 0; i < savedCount; i++) {
                indexSize += 1 + entryNames[i].getBytes().length;
            }

            byte[] index = new byte[indexSize];
            int position = 0;
            writeShort(entryCount, index, position);
            position = 2;

            for (int i = 0; i < savedCount; i++) {
                index[position] = (byte) entryNames[i].getBytes().length;
                ++position;
                // The length byte just written is read back with & 255, so names of 128 to 255
                // bytes do not come out as negative lengths.
                System.arraycopy(entryNames[i].getBytes(), 0, index, position, index[position - 1] & 255);
                position += index[position - 1] & 255;
                Thread.currentThread().yield();
            }

            writeRecordStore(packageName, index, index.length, false);
        } catch (Exception e) {
            // Rollback: the index store is removed first, then each entry store written so far.
            deleteStore(packageName);

            for (int i = 0; i < savedCount; i++) {
                try {
                    deleteStore(entryPrefix + entryNames[i]);
                } catch (Exception e1) {
                }

                Thread.currentThread().yield();
            }

            return false;
        } finally {
            try {
                if (null != input) {
                    input.close();
                }
            } catch (Exception e) {
            }

        }

        return true;
    }

    /**
     * Opens the store, creating it if needed. A new store first gets two empty records so that ids
     * 1 and 2 exist for setRecord. Returns false when the data is shorter than length or when the
     * new records do not get ids 1 and 2. Any MIDP storage failure is rethrown as a plain
     * Exception, and the store is always closed.
     */
    private static final boolean writeRecordStore(String store, byte[] data, int length, boolean flag) throws Exception {

        RecordStore recordStore = null;

        if (data.length < length) {

            return false;
        }

        try {

            recordStore = RecordStore.openRecordStore(store, true);
            // Check if the record store is newly created
            if (recordStore.getNumRecords() == 0) {

                // Create slots for a ResourceFile record and a flag record
                if (1 != recordStore.addRecord(null, 0, 0)
                        || 2 != recordStore.addRecord(null, 0, 0)) {
                    return false;
                }
            }

            // Save ResourceFile record in slot 1
            recordStore.setRecord(1, data, 0, length);

            // 0 = plain, 1 = compressed
            flagBuffer[0] = 0;
            if (flag) {
                flagBuffer[0] = 1;
            }

            // Save the flag record in slot 2
            recordStore.setRecord(2, flagBuffer, 0, 1);

        } catch (Exception e) {
            throw new Exception("Failed save!");
        } finally {

            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }

        return true;
    }

    /**
     * Empties records 1 and 2 and then deletes the whole store. If the store cannot be opened or
     * emptied, it returns without deleting, and errors from the delete itself are ignored.
     */
    private static final void deleteStore(String store) {

        RecordStore recordStore = null;
        try {

            recordStore = RecordStore.openRecordStore(store, false);
            // Zero-out the record
            recordStore.setRecord(1, null, 0, 0);
            // Zero-out the flag
            recordStore.setRecord(2, null, 0, 0);

        } catch (Exception e) {
            return;
        } finally {

            try {
                if (null != recordStore) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }

        try {

            RecordStore.deleteRecordStore(store);
        } catch (Exception e) {
        }
    }

    /**
     * Works only on names without the prefix whose probe finds a filled record store. A name not
     * ending in ".pak" loses its single store. For a .pak name, the index written by savePackage
     * is read as a count followed by length-prefixed names, each prefixed entry store is deleted,
     * and then the index store is deleted. Any exception gives false.
     */
    public static final boolean deletePackage(String pakFile) {

        if (pakFile.startsWith("z9q")) {

            return false;
        } else if (probeStoreType(pakFile) != 2) {

            return false;
        }

        try {
            if (!pakFile.endsWith(".pak")) {
                deleteStore(pakFile);

                return true;
            } else {
                byte[] index = readRecordStore(pakFile);
                String entryPrefix = "z9q" + pakFile.substring(0, pakFile.lastIndexOf('.'));
                int position = 0;

                int entryCount = 0;
                entryCount = readShort(index, position);
                position += 2;

                for (int i = 0; i < entryCount; i++) {
                    byte[] nameBytes = new byte[index[position] & 255];
                    ++position;
                    System.arraycopy(index, position, nameBytes, 0, nameBytes.length);
                    position += nameBytes.length;
                    String entryName = new String(nameBytes);
                    deleteStore(entryPrefix + entryName);
                }

                deleteStore(pakFile);

                System.gc();
                return true;
            }
        } catch (Exception e) {
            System.gc();
        }

        return false;
    }

    // 1 = bundled resource, 2 = record store with data, 0 = missing or empty, -1 = error
    private static final int probeStoreType(String recordStoreName) {
        InputStream stream = recordStoreName.getClass().getResourceAsStream("/" + recordStoreName);
        if (null != stream) {
            try {
                stream.close();
            } catch (Exception e) {
            }

            return 1;
        } else {
            RecordStore store = null;

            try {
                int size = 0;
                store = RecordStore.openRecordStore(recordStoreName, false);
                size = store.getRecordSize(1);
                if (0 == size) {
                    return 0;
                }

                return 2;
            } catch (RecordStoreNotFoundException e) {
                return 0;
            } catch (InvalidRecordIDException e) {
                return 0;
            } catch (Exception e) {
            } finally {
                try {
                    if (store != null) {
                        store.closeRecordStore();
                    }
                } catch (Exception e) {
                }

            }

            return -1;
        }
    }

    /**
     * True for a bundled resource or a filled store. False for a missing or empty store and for a
     * probe error.
     */
    public static final boolean exists(String resource) {
        if (probeStoreType(resource) > 0) {
            return true;
        }

        return false;
    }

    /**
     * Returns length when the copy succeeds, or -1 when arraycopy throws, for example on bad
     * bounds or a null array.
     */
    public static final int copyBytes(byte[] destination, int destinationOffset, byte[] source, int sourceOffset, int length) {
        try {
            System.arraycopy(source, sourceOffset, destination, destinationOffset, length);
        } catch (Exception e) {
            return -1;
        }

        return length;
    }

    public static final byte readByte(byte[] source, int offset) {
        byte value = source[offset];
        return value;
    }

    /**
     * Reads two bytes high byte first. For example, 01 2C gives 300. The result is cast to short,
     * so FF FF gives -1 and any value above 32767 comes back negative.
     */
    public static final short readShort(byte[] source, int offset) {

        int high = 0;
        int sum = 0;

        high = (source[offset] & 255) << 8;
        ++offset;
        sum = high + (source[offset] & 255);
        return (short) sum;
    }

    /**
     * Reads four bytes big-endian. For example, 00 00 03 E8 gives 1000. The & 255 masks stop sign
     * extension of each byte.
     */
    public static final int readInt(byte[] source, int offset) {

        return ((source[offset] & 255) << 24) + ((source[++offset] & 255) << 16) + ((source[++offset] & 255) << 8) + (source[++offset] & 255);
    }

    /**
     * Returns the number of bytes written, like writeShort and writeInt, so a caller can add it to
     * its offset.
     */
    public static final int writeByte(byte value, byte[] destination, int offset) {
        destination[offset] = value;
        return 1;
    }

    /**
     * Writes the high byte first, the order readShort expects, and returns 2.
     */
    public static final int writeShort(short value, byte[] destination, int offset) {

        destination[offset++] = (byte) (value >> 8);
        destination[offset] = (byte) value;
        return 2;
    }

    /**
     * Writes the highest byte first, the order readInt expects, and returns 4.
     */
    public static final int writeInt(int value, byte[] destination, int offset) {

        destination[offset++] = (byte) (value >>> 24);
        destination[offset++] = (byte) (value >> 16);
        destination[offset++] = (byte) (value >> 8);
        destination[offset] = (byte) value;
        return 4;
    }
}
