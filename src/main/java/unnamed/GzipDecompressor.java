/*
 * Inflates a raw DEFLATE stream into an output array whose length the caller must know in advance.
 * inflate keeps input, bit position, output and the length and distance tables in static fields,
 * reads each block header, and hands fixed and dynamic blocks to readFixedBlock and
 * readDynamicBlock, which build Huffman trees with buildHuffmanTable and pass them to decodeCodes.
 * Every bit is read through readBits or decodeSymbol, which share bitBuffer and bitCount. Because
 * all state is static, calls must not overlap, and the tables are rebuilt on each call.
 */
package unnamed;

public final class GzipDecompressor
{
    private static byte[] input;
    private static int inputPos;
    private static int bitBuffer;
    private static int bitCount;
    private static byte[] output;
    private static int outPos;
    private static byte[] lengthExtraBits;
    private static short[] lengthBase;
    private static byte[] distExtraBits;
    private static short[] distBase;
    private static byte[] codeLengthOrder;

    public static byte[] inflate(byte[] src, int offset, int outputLength) {
        // Input at least as long as the expected output is rejected: 100 bytes left after offset
        // with outputLength 80 throws.
        if (src.length - offset >= outputLength) {
            throw new IllegalArgumentException("Data is not compressed");
        }
        try {
            input = src;
            inputPos = offset;
            output = new byte[outputLength];
            // Entry i holds the extra bits and base for length symbol 257 + i; symbol 266 has base
            // 13 and one extra bit, covering lengths 13 to 14.
            lengthExtraBits = new byte[]{ 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0, 99, 99 };
            lengthBase = new short[]{ 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258, 0, 0 };
            // Entry i holds the base and extra bits for distance code i; code 4 has base 5 and one
            // extra bit, covering distances 5 to 6.
            distExtraBits = new byte[]{ 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13 };
            distBase = new short[]{ 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
            // Order in which a dynamic block lists the 3-bit lengths of the 19 code-length
            // symbols.
            codeLengthOrder = new byte[]{ 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };
            int isFinal;
            do {
                isFinal = readBits(1);
                int blockType;
                if ((blockType = readBits(2)) == 0) {
                    // stored block: skip to the next byte boundary, then copy raw bytes
                    bitCount = 0;
                    int length = readBits(16);
                    // Discards the second 16-bit field, which DEFLATE defines as the ones'
                    // complement of the length.
                    readBits(16);
                    System.arraycopy(input, inputPos, output, outPos, length);
                    inputPos += length;
                    outPos += length;
                }
                else if (blockType == 1) {
                    readFixedBlock();
                }
                else {
                    if (blockType != 2) {
                        throw new IllegalArgumentException("Invalid GZIP block");
                    }
                    readDynamicBlock();
                }
            } while (isFinal == 0);
            return output;
        }
        finally {
            // Clears the static state even when decoding throws, so a later call starts at bit 0
            // and output position 0.
            outPos = 0;
            bitCount = 0;
            bitBuffer = 0;
            inputPos = 0;
            codeLengthOrder = null;
            distExtraBits = null;
            lengthExtraBits = null;
            output = null;
            input = null;
            distBase = null;
            lengthBase = null;
        }
    }
    
    private static void readFixedBlock() {
        // Fixed literal/length code lengths as DEFLATE defines them: 8, 9, 7 and 8 bits over four
        // symbol ranges.
        byte[] literalLengths = new byte[288];
        for (int i = 0; i < 144; ++i) {
            literalLengths[i] = 8;
        }
        for (int i = 144; i < 256; ++i) {
            literalLengths[i] = 9;
        }
        for (int i = 256; i < 280; ++i) {
            literalLengths[i] = 7;
        }
        for (int i = 280; i < 288; ++i) {
            literalLengths[i] = 8;
        }
        int[] literalTable = buildHuffmanTable(literalLengths, 287);
        byte[] distLengths = new byte[32];
        for (int i = 0; i < distLengths.length; ++i) {
            distLengths[i] = 5;
        }
        decodeCodes(literalTable, buildHuffmanTable(distLengths, 31));
    }
    
    private static void readDynamicBlock() {
        // Header counts are stored minus their minimums, so a 5-bit value of 29 means 286
        // literal/length codes.
        int literalCount = readBits(5) + 257;
        int distCount = readBits(5) + 1;
        int codeLengthCount = readBits(4) + 4;
        byte[] codeLengths = new byte[19];
        for (int i = 0; i < codeLengthCount; ++i) {
            // Lengths that are not sent stay 0, so those code-length symbols get no code.
            codeLengths[codeLengthOrder[i]] = (byte)readBits(3);
        }
        int[] codeLengthTable = buildHuffmanTable(codeLengths, 18);
        // Literal and distance lengths are one sequence, so a repeat code may run from one set
        // into the other.
        byte[] allLengths = readCodeLengths(codeLengthTable, literalCount + distCount);
        byte[] literalLengths = new byte[literalCount];
        System.arraycopy(allLengths, 0, literalLengths, 0, literalCount);
        int[] literalTable = buildHuffmanTable(literalLengths, literalCount - 1);
        byte[] distLengths = new byte[distCount];
        System.arraycopy(allLengths, literalCount, distLengths, 0, distCount);
        decodeCodes(literalTable, buildHuffmanTable(distLengths, distCount - 1));
    }
    
    private static void decodeCodes(final int[] literalTable, final int[] distTable) {
        int symbol;
        // Symbol 256 ends the block; below 256 is a literal byte, above it a length whose distance
        // comes next from the distance tree.
        while ((symbol = decodeSymbol(literalTable)) != 256) {
            if (symbol > 256) {
                // length/distance pair: copy from earlier output
                int index = symbol - 257;
                int length = lengthBase[index];
                byte extraBits;
                if ((extraBits = lengthExtraBits[index]) > 0) {
                    length += readBits(extraBits);
                }
                int distCode = decodeSymbol(distTable);
                int distance = distBase[distCode];
                if ((extraBits = distExtraBits[distCode]) > 0) {
                    distance += readBits(extraBits);
                }
                // Copying one byte at a time lets the source overlap the bytes being written:
                // distance 1 with length 4 repeats the last byte four times.
                int from = outPos - distance;
                for (int i = 0; i < length; ++i) {
                    output[outPos++] = output[from + i];
                }
            }
            else {
                output[outPos++] = (byte)symbol;
            }
        }
    }
    
    private static int readBits(final int count) {
        // bitCount is the position of the next unread bit in bitBuffer's byte, and at 0 a fresh
        // byte is loaded. With bitCount 5 and count 6, three bits come from the current byte, the
        // next byte is loaded and shifted up by 3, bitCount ends at 3 and the result is masked to
        // 6 bits.
        int value = bitCount == 0 ? (bitBuffer = input[inputPos++] & 0xFF) : bitBuffer >> bitCount;
        for (int shift = 8 - bitCount; shift < count; shift += 8) {
            bitBuffer = input[inputPos++] & 0xFF;
            value |= bitBuffer << shift;
        }
        bitCount = bitCount + count & 0x7;
        return value & (1 << count) - 1;
    }
    
    // Walks the tree one bit at a time; leaves are marked by the sign bit.
    private static int decodeSymbol(final int[] table) {
        // Starts from the root's packed children in table[0]; the leaf's low 16 bits hold the
        // symbol.
        int node = table[0];
        while (node >= 0) {
            if (bitCount == 0) {
                bitBuffer = input[inputPos++] & 0xFF;
            }
            // Bits are taken from the least significant end of each byte upward, the same order
            // readBits uses.
            node = (bitBuffer & 1 << bitCount) == 0 ? table[node >> 16] : table[node & 0xFFFF];
            bitCount = bitCount + 1 & 0x7;
        }
        return node & 0xFFFF;
    }
    
    // Builds a tree where each node holds the 0-branch in the upper 16 bits and the 1-branch in the lower 16 bits.
    private static int[] buildHuffmanTable(final byte[] lengths, final int maxSymbol) {
        // Counts codes per length; counts[0] is then cleared so unused symbols do not shift the
        // first codes.
        final int[] counts = new int[17];
        for (int i = 0; i < lengths.length; ++i) {
            counts[lengths[i]]++;
        }
        int code = 0;
        counts[0] = 0;
        final int[] nextCode = new int[17];
        for (int bits = 1; bits <= 16; ++bits) {
            // Canonical first code per length is (previous first code + count of the previous
            // length) << 1; for the fixed literal lengths this gives 0 for 7 bits, 48 for 8 bits
            // and 400 for 9 bits.
            nextCode[bits] = code = code + counts[bits - 1] << 1;
        }
        // Index 0 is the root, so a child index of 0 marks a branch not yet created.
        final int[] tree = new int[(maxSymbol << 1) + 16];
        int nextNode = 1;
        for (int symbol = 0; symbol <= maxSymbol; ++symbol) {
            byte length;
            if ((length = lengths[symbol]) != 0) {
                int symbolCode = nextCode[length]++;
                int node = 0;
                // Walks the code from its most significant bit, creating each missing child at
                // nextNode, then overwrites the last node with the leaf marker.
                for (int bit = length - 1; bit >= 0; --bit) {
                    if ((symbolCode & 1 << bit) == 0) {
                        int child;
                        if ((child = tree[node] >> 16) == 0) {
                            tree[node] |= nextNode << 16;
                            node = nextNode++;
                        }
                        else {
                            node = child;
                        }
                    }
                    else {
                        int child;
                        if ((child = tree[node] & 0xFFFF) == 0) {
                            tree[node] |= nextNode;
                            node = nextNode++;
                        }
                        else {
                            node = child;
                        }
                    }
                }
                tree[node] = symbol | 0x80000000;
            }
        }
        return tree;
    }
    
    private static byte[] readCodeLengths(final int[] table, final int count) {
        final byte[] lengths = new byte[count];
        int pos = 0;
        int previous = 0;
        // Symbols 0 to 15 are lengths, 16 repeats the previous length 3 to 6 times, 17 writes 3 to
        // 10 zeros and 18 writes 11 to 138 zeros.
        while (pos < count) {
            int symbol;
            if ((symbol = decodeSymbol(table)) >= 16) {
                int repeat;
                if (symbol == 16) {
                    repeat = 3 + readBits(2);
                    symbol = previous;
                }
                else {
                    repeat = (symbol == 17) ? (3 + readBits(3)) : (11 + readBits(7));
                    symbol = 0;
                }
                while (repeat-- > 0) {
                    lengths[pos++] = (byte)symbol;
                }
            }
            else if (symbol != 0) {
                lengths[pos++] = (byte)symbol;
            }
            else {
                // A zero length needs no store because the array starts zero-filled.
                ++pos;
            }
            // After 17 or 18 previous becomes 0, so a following 16 repeats zeros.
            previous = symbol;
        }
        return lengths;
    }
}
