/*
 * Holds short text as a byte array in one of two encodings, and edits it in place only when it was
 * created with the appendable bit. Readers use unitAt for raw codes and charAt for Unicode
 * characters; one-byte codes above 0x7F are translated through CharTable in both directions.
 * Append, copy and substitute move bytes through copyRange, which converts between encodings as it
 * copies. slice shares the backing array with its source, so later writes through the source show
 * up in the slice. Results of copy, slice and substitute lack the appendable bit, so append,
 * setChar and setLength ignore them.
 */
package unnamed;

// Text stored as bytes: encoding 0 uses two bytes per character, encoding 1 one byte per character.
// The high bit of the encoding marks a string that can be appended to.
public final class CompactString {
    /**
     * Backing bytes, possibly shared with slices, so offset and length select this string's part.
     */
    byte[] data;
    /**
     * Byte index in data where the first character starts; slice doubles the character start for
     * the two-byte encoding.
     */
    int offset;
    /**
     * Character count, not byte count; kept as a short, so a count above 32767 wraps when cast.
     */
    short length;
    /**
     * The low seven bits select the encoding; bit 0x80 is the appendable flag tested by isMutable.
     */
    byte encoding;

    public CompactString() {}

    /**
     * Builds a one-byte string sized exactly to the text, without the appendable bit.
     */
    public CompactString(String text) {
        encoding = 1;
        offset = 0;
        length = (short) text.length();
        data = new byte[length];
        for (int i = 0; i < length; i++) {
            // Characters above 0x7F are stored as their CharTable code, as setChar does.
            char c = text.charAt(i);
            data[i] = (byte) (c > 0x7F ? CharTable.toByteCode((short) c) : c);
        }
    }

    /**
     * Stores each char as two bytes, high byte first, taking size chars starting at chars[start].
     */
    public CompactString(char[] chars, int start, int size) {
        encoding = 0;
        offset = 0;
        length = (short) size;
        data = new byte[size << 1];
        for (int i = 0; i < size; i++) {
            data[i << 1] = (byte) (chars[start + i] >> 8);
            data[(i << 1) + 1] = (byte) chars[start + i];
        }
    }

    // creates an empty, appendable string with room for capacity characters
    public CompactString(int capacity, int enc) {
        // OR-ing 0x80 makes isMutable true; the buffer is doubled for encoding 0 so capacity
        // counts characters in both encodings.
        encoding = (byte) (enc | 0x80);
        data = new byte[enc == 0 ? capacity << 1 : capacity];
        offset = 0;
        length = 0;
    }

    private boolean isMutable() {
        return (encoding & 0x80) != 0;
    }

    // appends another string's bytes if their encodings line up
    public final CompactString append(CompactString other) {
        // Returns this unchanged when not appendable. The check below lets the append through when
        // the encodings match, when other is one-byte, or when this is two-byte; a two-byte other
        // into a one-byte target is refused.
        if (!isMutable()) return this;
        int thisEnc = encoding & 0x7F;
        int otherEnc = other.encoding & 0x7F;
        if (otherEnc != thisEnc && otherEnc != 1 && thisEnc != 0) return this;
        // The write position is the byte just past the current text, with length doubled in the
        // two-byte encoding.
        int destPos = offset + (thisEnc == 0 ? length << 1 : length);
        copyRange(other.data, other.offset, data, destPos, other.length, otherEnc, thisEnc);
        length += other.length;
        return this;
    }

    // appends each character of text
    public final CompactString append(String text) {
        // length is raised before the loop, so each setChar lands at the old length plus i and
        // converts the character for this encoding.
        if (!isMutable()) return this;
        int start = length;
        length += text.length();
        int i = 0;
        while (i < text.length()) {
            int idx = start + i;
            char ch = text.charAt(i);
            setChar(idx, ch);
            i++;
        }
        return this;
    }

    // copies count characters between encodings and returns the number of bytes written
    private static int copyRange(byte[] src, int srcPos, byte[] dst, int dstPos, short count, int srcEncoding, int dstEncoding) {
        // The returned byte count is in the destination encoding: 5 characters give 10 bytes for
        // encoding 0 and 5 for encoding 1.
        int resultLength = dstEncoding == 0 ? (int) count << 1 : (int) count;
        // Matching encodings copy bytes straight. Otherwise each source byte is read as one unit,
        // codes above 0x7F go through CharTable.toUnicode, and the unit is written as two bytes,
        // high byte first.
        if (srcEncoding == dstEncoding || srcEncoding == 1 && dstEncoding != 0) {
            System.arraycopy(src, srcPos, dst, dstPos, resultLength);
        } else {
            for (int i = srcPos; i < srcPos + count; i++) {
                short unit = (short) (src[i] & 0xFF);
                if (unit > 0x7F) {
                    unit = CharTable.toUnicode(unit);
                }
                dst[dstPos++] = (byte) (unit >> 8);
                dst[dstPos++] = (byte) unit;
            }
        }
        return resultLength;
    }

    // appends a decimal integer, sign included, leading zeros stripped
    public final CompactString append(int value) {
        if (!isMutable()) return this;
        // The buffer is created once and reused; its 11 bytes fit the ten digits of the largest
        // magnitude plus a sign.
        if (digitBuffer == null) digitBuffer = new byte[11];
        int start = 10;
        // The magnitude is taken as a long so Integer.MIN_VALUE negates without overflow.
        long magnitude = value < 0 ? -(long) value : (long) value;
        // Digits fill positions 10 down to 0, and start tracks the leftmost non-zero digit. For
        // -405, positions 10, 9 and 8 get 5, 0 and 4, start ends at 8, the sign goes to 7 and
        // digitCount is 4. For 0, start stays 10, so a single 0 is emitted.
        for (int pos = 10; pos >= 0; pos--) {
            digitBuffer[pos] = (byte) (0x30 | (int) (magnitude % 10));
            magnitude /= 10;
            if (digitBuffer[pos] != 0x30) start = pos;
        }
        if (value < 0) digitBuffer[--start] = 0x2D;
        short digitCount = (short) (11 - start);
        byte enc = (byte) (encoding & 0x7F);
        int destPos = offset + (enc == 0 ? length << 1 : (int) length);
        // The digits are ASCII in the one-byte encoding, so copyRange widens them when this string
        // is two-byte.
        copyRange(digitBuffer, start, data, destPos, digitCount, 1, enc);
        length += digitCount;
        return this;
    }

    /**
     * Writes at index relative to offset without changing length; a string that is not appendable
     * ignores the call. In the one-byte encoding, characters above 0x7F are narrowed through
     * CharTable.toByteCode.
     */
    public final void setChar(int index, char ch) {
        if (!isMutable()) return;
        int enc = encoding & 0x7F;
        short unit = (short) ch;
        if (unit > 0x7F && enc != 0) unit = CharTable.toByteCode(unit);
        int pos = offset + (enc == 0 ? index << 1 : index);
        // the two-byte encoding stores the high byte first; the one-byte encoding stores only the low byte
        if (enc == 0) data[pos++] = (byte) (unit >> 8);
        data[pos] = (byte) unit;
    }

    /**
     * Returns the stored code without CharTable mapping: two bytes combined high byte first, or
     * one unsigned byte.
     */
    short unitAt(int index) {
        if ((encoding & 0x7F) == 0) {
            int p = offset + (index << 1);
            return (short) ((data[p] & 0xFF) << 8 | data[p + 1] & 0xFF);
        }
        return (short) (data[offset + index] & 0xFF);
    }

    public final char charAt(int index) {
        short unit = unitAt(index);
        // single-byte codes above 127 map through the character table
        if (unit > 0x7F && (encoding & 0x7F) != 0) unit = CharTable.toUnicode(unit);
        return (char) unit;
    }

    /**
     * Scratch space for append(int), kept between calls.
     */
    private byte[] digitBuffer;
    private static String cachedText = null;

    // substitution pass: each backslash followed by a character from '0' to 'Z' is replaced by
    // items[character - '0']; a doubled backslash keeps a single backslash.
    public final CompactString substitute(CompactString items[]) {
        int enc = encoding & 0x7F;
        CompactString result = new CompactString();
        result.encoding = (byte) enc;
        result.offset = 0;

        // The extra room is estimated by adding each non-null item's length minus the two marker
        // characters, once per item however often it is used; the grow steps below cover any
        // shortfall. Any item whose encoding is neither the source's nor one-byte forces a
        // two-byte result.
        int lengthDelta = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) continue;
            lengthDelta += items[i].length - 2;
            int itemEnc = items[i].encoding & 0x7F;
            if (itemEnc != result.encoding && itemEnc != 1) {
                result.encoding = 0;
            }
        }

        // shift turns character counts into result byte counts; sourceShift does the same for this
        // string.
        int shift = result.encoding == 0 ? 1 : 0;
        if (lengthDelta < 0) lengthDelta = 0;
        result.data = new byte[(length + lengthDelta) << shift];

        int writePos = 0;
        int segmentStart = 0;
        int sourceShift = enc == 0 ? 1 : 0;

        for (int i = 0; i < length; i++) {
            int p = offset + (i << sourceShift);
            short unit;
            if (enc == 0) unit = (short) ((data[p] & 0xFF) << 8 | data[p + 1] & 0xFF);
            else unit = (short) (data[p] & 0xFF);

            if (unit != 0x5C) continue;   // '\'

            // flush the chunk before the marker
            int chunkLength = i - segmentStart;
            // The buffer grows to exactly the needed size when the estimate falls short; the item
            // copy and the tail copy use the same pattern.
            if (writePos + (chunkLength << shift) > result.data.length) {
                byte[] grown = new byte[writePos + (chunkLength << shift)];
                System.arraycopy(result.data, 0, grown, 0, writePos);
                result.data = grown;
            }
            writePos += copyRange(data, offset + (segmentStart << sourceShift), result.data, writePos, (short) chunkLength, enc, result.encoding);

            // segmentStart moves to the backslash and i to the following character, so the
            // backslash stays in the next chunk unless a substitution replaces it.
            segmentStart = i++;

            if (i >= length) continue;  // marker at a tail — leave remaining untouched

            // peek at the next unit to pick what gets substituted in
            int np = p + (1 << sourceShift);
            short next;
            if (enc == 0) next = (short) ((data[np] & 0xFF) << 8 | data[np + 1] & 0xFF);
            else next = (short) (data[np] & 0xFF);

            // For a doubled backslash the chunk restarts at the second one, which is later copied
            // as a literal; the loop's i++ then steps over it, so it is not read as a new marker.
            if (next == 0x5C) {
                // escaped backslash: emit the literal through
                segmentStart = i;
                continue;
            }
            // A key outside '0' to 'Z' keeps the backslash and the key as ordinary text; the
            // loop's i++ steps over the key.
            if (next < 0x30 || next > 0x5A) continue;

            // The key selects items[key - '0'], so '0' picks index 0 and 'Z' picks index 42.
            // Example: the text a\1b with items[1] = XY flushes a, copies XY, resumes at b and
            // yields aXYb.
            int selected = next - 0x30;
            if (writePos + (items[selected].length << shift) > result.data.length) {
                byte[] grown = new byte[writePos + (items[selected].length << shift)];
                System.arraycopy(result.data, 0, grown, 0, writePos);
                result.data = grown;
            }
            writePos += copyRange(items[selected].data, items[selected].offset, result.data, writePos, items[selected].length, (byte) (items[selected].encoding & 0x7F), result.encoding);

            segmentStart = i + 1;   // drop the marker + key
        }

        // tail chunk (everything from the last segment start to end-of-string)
        int tailLength = length - segmentStart;
        if (writePos + (tailLength << shift) > result.data.length) {
            byte[] grown = new byte[writePos + (tailLength << shift)];
            System.arraycopy(result.data, 0, grown, 0, writePos);
            result.data = grown;
        }
        writePos += copyRange(data, offset + (segmentStart << sourceShift), result.data, writePos, (short) tailLength, enc, result.encoding);

        // Trims the buffer to the bytes actually written, so data.length matches the result.
        if (writePos < result.data.length) {
            byte[] trimmed = new byte[writePos];
            System.arraycopy(result.data, 0, trimmed, 0, writePos);
            result.data = trimmed;
        }
        result.length = (short) (writePos >> shift);
        return result;
    }

    /**
     * Builds the Java string through charAt, so one-byte codes above 0x7F come back as Unicode.
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer(length);
        for (int i = 0; i < length; i++) sb.append(charAt(i));
        return sb.toString();
    }

    /**
     * Concatenates with an empty one-byte string, giving a new array in this string's encoding
     * without the appendable bit.
     */
    public final CompactString copy() {
        return copy(new CompactString(""));
    }

    /**
     * The result is two-byte when the encodings differ and other is not one-byte; otherwise it
     * keeps this string's encoding. The second part is written starting at the byte count returned
     * for the first.
     */
    private CompactString copy(CompactString other) {
        int thisEnc = encoding & 0x7F;
        int otherEnc = other.encoding & 0x7F;
        CompactString result = new CompactString();
        result.length = (short) (length + other.length);
        result.offset = 0;
        if (thisEnc != otherEnc && otherEnc != 1) {
            result.encoding = 0;
        } else {
            result.encoding = (byte) thisEnc;
        }
        result.data = new byte[result.encoding == 0 ? result.length << 1 : result.length];
        int firstLen = copyRange(data, offset, result.data, 0, length, thisEnc, result.encoding);
        copyRange(other.data, other.offset, result.data, firstLen, other.length, otherEnc, result.encoding);
        return result;
    }

    public final int length() {
        return length;
    }

    public final int getEncoding() {
        return encoding & 0x7F;
    }

    /**
     * Shares data with this string rather than copying; only offset and length differ, and the
     * appendable bit is dropped. start and count are in characters.
     */
    public final CompactString slice(int start, int count) {
        CompactString s = new CompactString();
        s.encoding = (byte) (encoding & 0x7F);
        s.length = (short) count;
        s.offset = offset + (s.encoding == 0 ? start << 1 : start);
        s.data = data;
        return s;
    }

    /**
     * Shortens or lengthens the visible text of an appendable string without touching the bytes.
     */
    public final void setLength(int value) {
        if (!isMutable()) return;
        length = (short) value;
    }

    /**
     * Compares raw codes from unitAt, not mapped characters, up to the shorter length; when all of
     * them match, the shorter string sorts first.
     */
    public final int compareTo(CompactString other) {
        int limit = length < other.length ? length : other.length;
        for (int i = 0; i < limit; i++) {
            if (unitAt(i) != other.unitAt(i)) return unitAt(i) - other.unitAt(i);
        }
        return length != other.length ? length - other.length : 0;
    }
}
