/*
 * Builds a table of strings from resource bytes. The first three bytes must match the header
 * savePackage checks, byte 3 must be the palette type code and byte 4 must be 1. A big-endian
 * string count sits at offset 5 and the start offset of the string data at offset 7. Each string
 * is a big-endian character count followed by two bytes per character.
 */
package unnamed;

public final class StringTable extends CachedResource {

    public StringBuffer[] strings;

    protected StringTable() {
    }

    public final void dispose() {
    }


    protected final CachedResource create(byte[] data, String name, byte[] value) {

        boolean validFontTable = false;

        if (data[0] == 73 && data[1] == 71 && data[2] == 76) {
            if (data[3] == ResourceManager.TYPE_PALETTE.intValue()
                    && data[4] == 1) {
                validFontTable = true;
            }
        }

        if (!validFontTable) {
            return null;
        }

        StringTable table = new StringTable();

        int stringCount = ResourceStore.readShort(data, 5);
        table.strings = new StringBuffer[stringCount];

        int offset = ResourceStore.readInt(data, 7);

        for (int i = 0; i < stringCount; i++) {
            // The count is in characters, so it is doubled to get bytes: a count of 3 covers 6
            // bytes.
            int len = ResourceStore.readShort(data, offset) << 1;
            offset += 2;
            table.strings[i] = new StringBuffer();

            for (int j = offset; j < offset + len; j += 2) {
                int c;

                // UTF-16LE characters; the byte order mark is skipped
                if ((c = ((data[j + 1] & 0xff) << 8) | (0xff & data[j])) != 65279) {
                    table.strings[i].append((char) c);
                }
            }

            offset += len;
        }

        return table;
    }
}
