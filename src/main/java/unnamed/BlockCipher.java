/*
 * Derives a 16-round Feistel block cipher over 8-byte blocks from a string key and uses it to
 * encrypt strings in chained mode. The constructor seeds a 48-bit linear congruential generator
 * with a fixed value. fillTables draws the 18 subkeys and four 256-entry tables from that
 * generator. initKey then XORs the key bytes into the subkeys and rewrites every subkey and table
 * entry by encrypting a scratch block again and again. encrypt pads the string's bytes with zeros
 * to a multiple of 8 and XORs each block with the previous ciphertext block before enciphering it.
 */
package unnamed;

public final class BlockCipher {
    // round subkeys
    private int[] _iv = new int[18];
    // substitution tables
    private int[] _iterator_0 = new int[0x100];
    /**
     * The round function indexes _iterator_0 with the top byte of a 32-bit half, buffer with the
     * second byte, window with the third and mode with the low byte.
     */
    private int[] buffer = new int[0x100];
    private int[] window = new int[0x100];
    private int[] mode = new int[0x100];
    // scratch block used while deriving the key schedule
    private byte[] block = new byte[8];
    /**
     * Generator state, which nextRandom keeps to 48 bits; the fixed seed set in the constructor
     * makes fillTables produce identical tables in every instance.
     */
    private long iter;
    /**
     * Left and right words of the last ciphertext block, which encrypt XORs into the next
     * plaintext block and stores back when it returns.
     */
    private int shiftB;
    private int shiftA;

    public BlockCipher(final String arg) {
        // String.getBytes uses the platform's default charset, so for non-ASCII keys the key
        // bytes, and with them all tables, can differ between platforms.
        final byte[] bkey = arg.getBytes();
        final int keylen = arg.getBytes().length;
        final int key_i = 0;
        this.iter = 25215062877L;
        // fillTables must run first, because initKey XORs into the tables it fills and encrypts
        // with them.
        this.fillTables();
        this.initKey(bkey, 0, keylen);
    }

    /**
     * With an empty key this returns before any change, so the generator-filled tables stand as
     * the whole key schedule.
     */
    private void initKey(final byte[] bkey, int key_i_in, final int keylen) {
        if (keylen == 0) {
            return;
        }
        
        int val = 0;
        final int index = key_i_in;
        final int end = key_i_in + keylen;
        for (int i = 0; i < 18; i++) {
            for (int j = 0; j < 4; j++) {
                // Each subkey is XORed with the next four key bytes, read big-endian and wrapping
                // back to the start of the key. For the 3-byte key "abc" the first word takes a,
                // b, c, a and the second b, c, a, b. The four 8-bit shifts push older bytes out of
                // the int, so val holds exactly the latest four. The mask keeps a negative byte
                // from setting high bits.
                val = (val << 8) | (bkey[key_i_in] & 0x00FF);
                key_i_in++;
                if (key_i_in == end) {
                    key_i_in = index;
                }
            }

            _iv[i] ^= val;
        }
        
        for (int i = 0; i < 8; i++) {
            this.block[i] = (byte) 0x00;
        }
        
        int iy = 0;

        // Each pass encrypts the block in place and stores its two words in consecutive entries.
        // That makes 9 encryptions for the subkeys and 128 per table, 521 in all. Every entry
        // already replaced feeds into all later encryptions, so the order of these loops fixes the
        // result.
        for (int i = 0; i + 1 < 18; ) {
            encryptBlocks(this.block, 0, this.block, 0, 8);
            iy = readInt(this.block, 0);
            _iv[i++] = iy;
            iy = readInt(this.block, 4);
            _iv[i++] = iy;
        }
        
        for (int i = 0; i + 1 < 256; ) {
            encryptBlocks(this.block, 0, this.block, 0, 8);
            iy = readInt(this.block, 0);
            _iterator_0[i++] = iy;
            iy = readInt(this.block, 4);
            _iterator_0[i++] = iy;
        }

        for (int i = 0; i + 1 < 256; ) {
            encryptBlocks(this.block, 0, this.block, 0, 8);
            iy = readInt(this.block, 0);
            this.buffer[i++] = iy;
            iy = readInt(this.block, 4);
            this.buffer[i++] = iy;
        }

        for (int i = 0; i + 1 < 256; ) {
            encryptBlocks(this.block, 0, this.block, 0, 8);
            iy = readInt(this.block, 0);
            this.window[i++] = iy;
            iy = readInt(this.block, 4);
            this.window[i++] = iy;
        }

        for (int i = 0; i + 1 < 256; ) {
            encryptBlocks(this.block, 0, this.block, 0, 8);
            iy = readInt(this.block, 0);
            this.mode[i++] = iy;
            iy = readInt(this.block, 4);
            this.mode[i++] = iy;
        }
    }
    
    /**
     * Enciphers end >> 3 whole blocks from src at pos into dst at i, ignoring any partial block,
     * and returns 8. All eight bytes of a block are read before any byte is written, which lets
     * initKey pass the same array and offset as source and destination.
     */
    private int encryptBlocks(final byte[] src, int pos, final byte[] dst, int i, final int end) {
        int xL;
        int xR;
        final int endroot = end >> 3;
        int top0, top1, top2, top3, bottom0, bottom1, bottom2, bottom3;
        final int k0 = this._iv[0];
        final int k1 = this._iv[1];
        final int k2 = this._iv[2];
        final int k3 = this._iv[3];
        final int k4 = this._iv[4];
        final int k5 = this._iv[5];
        final int k6 = this._iv[6];
        final int k7 = this._iv[7];
        final int k8 = this._iv[8];
        final int k9 = this._iv[9];
        final int k10 = this._iv[10];
        final int k11 = this._iv[11];
        final int k12 = this._iv[12];
        final int k13 = this._iv[13];
        final int k14 = this._iv[14];
        final int k15 = this._iv[15];
        final int k16 = this._iv[16];
        final int k17 = this._iv[17];
        final int[] s0 = this._iterator_0;
        final int[] s1 = this.buffer;
        final int[] s2 = this.window;
        final int[] s3 = this.mode;
        for (int j = 0; j < endroot; j++) {
            // Bytes are sign-extended before shifting. The top byte needs no mask because a shift
            // by 24 pushes the extended bits out, but the others do: byte 0x80 shifted by 16 gives
            // 0xFF800000, and the mask leaves 0x00800000.
            top0 = src[pos++] << 24;
            top1 = (src[pos++] << 16) & 0x00FF0000;
            top2 = (src[pos++] << 8) & 0x0000FF00;
            top3 = src[pos++] & 0x00FF;
            bottom0 = src[pos++] << 24;
            bottom1 = (src[pos++] << 16) & 0x00FF0000;
            bottom2 = (src[pos++] << 8) & 0x0000FF00;
            bottom3 = src[pos++] & 0x00FF;
            xL = top0 | top1 | top2 | top3;
            xR = bottom0 | bottom1 | bottom2 | bottom3;
            
            // Each round XORs one half with F of the other and the next subkey. F(x) is ((s0 + s1)
            // ^ s2) + s3, since + binds tighter than ^, and the additions wrap modulo 2^32.
            xL ^= k0;
            xR = xR ^ (s0[xL >>> 24] + s1[(xL >>> 16) & 0x00FF] ^ s2[(xL >>> 8) & 0x00FF]) + s3[xL & 0x00FF] ^ k1;
            int x24 = xL ^ (s0[xR >>> 24] + s1[(xR >>> 16) & 0x00FF] ^ s2[(xR >>> 8) & 0x00FF]) + s3[xR & 0x00FF] ^ k2;
            int x16 = xR ^ (s0[x24 >>> 24] + s1[(x24 >>> 16) & 0x00FF] ^ s2[(x24 >>> 8) & 0x00FF]) + s3[x24 & 0x00FF] ^ k3;
            xL = x24 ^ (s0[(x16 >>> 24)] + s1[((x16 >>> 16) & 0x00FF)] ^ s2[((x16 >>> 8) & 0x00FF)]) + s3[(x16 & 0x00FF)] ^ k4;
            xR = x16 ^ (s0[xL >>> 24] + s1[(xL >>> 16) & 0x00FF] ^ s2[(xL >>> 8) & 0x00FF]) + s3[xL & 0x00FF] ^ k5;
            x24 = xL ^ (s0[xR >>> 24] + s1[(xR >>> 16) & 0x00FF] ^ s2[(xR >>> 8) & 0x00FF]) + s3[xR & 0x00FF] ^ k6;
            x16 = xR ^ (s0[x24 >>> 24] + s1[(x24 >>> 16) & 0x00FF] ^ s2[(x24 >>> 8) & 0x00FF]) + s3[x24 & 0x00FF] ^ k7;
            xL = x24 ^ (s0[(x16 >>> 24)] + s1[((x16 >>> 16) & 0x00FF)] ^ s2[((x16 >>> 8) & 0x00FF)]) + s3[(x16 & 0x00FF)] ^ k8;
            xR = x16 ^ (s0[xL >>> 24] + s1[(xL >>> 16) & 0x00FF] ^ s2[(xL >>> 8) & 0x00FF]) + s3[xL & 0x00FF] ^ k9;
            x24 = xL ^ (s0[xR >>> 24] + s1[(xR >>> 16) & 0x00FF] ^ s2[(xR >>> 8) & 0x00FF]) + s3[xR & 0x00FF] ^ k10;
            x16 = xR ^ (s0[x24 >>> 24] + s1[(x24 >>> 16) & 0x00FF] ^ s2[(x24 >>> 8) & 0x00FF]) + s3[x24 & 0x00FF] ^ k11;
            xL = x24 ^ (s0[(x16 >>> 24)] + s1[((x16 >>> 16) & 0x00FF)] ^ s2[((x16 >>> 8) & 0x00FF)]) + s3[(x16 & 0x00FF)] ^ k12;
            xR = x16 ^ (s0[xL >>> 24] + s1[(xL >>> 16) & 0x00FF] ^ s2[(xL >>> 8) & 0x00FF]) + s3[xL & 0x00FF] ^ k13;
            x24 = xL ^ (s0[xR >>> 24] + s1[(xR >>> 16) & 0x00FF] ^ s2[(xR >>> 8) & 0x00FF]) + s3[xR & 0x00FF] ^ k14;
            x16 = xR ^ (s0[x24 >>> 24] + s1[(x24 >>> 16) & 0x00FF] ^ s2[(x24 >>> 8) & 0x00FF]) + s3[x24 & 0x00FF] ^ k15;
            xL = x24 ^ (s0[(x16 >>> 24)] + s1[((x16 >>> 16) & 0x00FF)] ^ s2[((x16 >>> 8) & 0x00FF)]) + s3[(x16 & 0x00FF)] ^ k16;
            // The last subkey goes on one half, and the halves are written out swapped, xR first.
            // Using >> or >>> before the byte cast gives the same byte.
            xR = x16 ^ k17;
            dst[i++] = (byte) (xR >> 24);
            dst[i++] = (byte) (xR >>> 16);
            dst[i++] = (byte) (xR >>> 8);
            dst[i++] = (byte) xR;
            dst[i++] = (byte) (xL >> 24);
            dst[i++] = (byte) (xL >>> 16);
            dst[i++] = (byte) (xL >>> 8);
            dst[i++] = (byte) xL;
        }
        
        return 8;
    }
    
    /**
     * Big-endian read of four bytes; only the first byte is left unmasked, for the same
     * sign-extension reason as in encryptBlocks.
     */
    private static final int readInt(final byte[] arr, int pos) {
        return (arr[pos] << 24) | ((arr[pos + 1] & 0x000000FF) << 16)
               | ((arr[pos + 2] & 0x000000FF) << 8) | (arr[pos + 3] & 0x000000FF);
    }

    /**
     * The long product wraps modulo 2^64, and the 48-bit mask keeps the result exact because 2^48
     * divides 2^64. Bits 47..16 of the state become the returned int.
     */
    private synchronized int nextRandom() {
        this.iter = ((this.iter * 0x5DEECE66DL) + 0xBL) & 0xFFFFFFFFFFFFL;
        return (int) (this.iter >>> 16);
    }
    
    /**
     * Draws the subkeys first, then, for each index, one value per table in turn. Changing this
     * order changes every table and thus every ciphertext.
     */
    private void fillTables() {
        for (int i = 0; i < this._iv.length; ++i) {
            this._iv[i] = nextRandom();
        }

        for (int i = 0; i < this._iterator_0.length; ++i) {
            this._iterator_0[i] = nextRandom();
            this.buffer[i] = nextRandom();
            this.window[i] = nextRandom();
            this.mode[i] = nextRandom();
        }
    }

    /**
     * Rounds a non-negative length up to a multiple of 8: 13 gives 13 - 5 + 8 = 16, and 16 or 0
     * come back unchanged.
     */
    private static int roundUp8(final int arg) {
        int retval = arg % 8;
        if (retval == 0) {
            return arg;
        } else {
            return arg - retval + 8;
        }

    }

    /**
     * Writes two lowercase hex digits per byte. The mask turns -1 into ff rather than a
     * sign-extended value, and the padding zero turns 10 into 0a.
     */
    public static String toHex(final byte[] data) {
        final int count = data.length;
        final StringBuffer sb = new StringBuffer(count);
        for (int i = 0; i < count; i++) {
            int temp = data[i] & 0xFF;
            if (temp < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(temp));
        }
        return sb.toString();
    }

    /**
     * Returns a new array of roundUp8(byte count) bytes. An empty string gives an empty array, and
     * a byte count that is already a multiple of 8 gets no padding.
     */
    public final byte[] encrypt(final String arg) {
        // Resetting here keeps calls from chaining into each other, so the first block of each
        // call is XORed with zero.
        this.shiftB = 0;
        this.shiftA = 0;
        int xL;
        int xR;
        final byte[] src = new byte[roundUp8(arg.getBytes().length)];
        final byte[] eSos = arg.getBytes();
        final byte[] retx = new byte[roundUp8(eSos.length)];

        // A 5-byte string fills src[0..4] and leaves src[5..7] as zero.
        for (int i = 0; i < src.length; ++i) {
            if (i < eSos.length) {
                src[i] = eSos[i];
            } else {
                src[i] = (byte) 0;
            }
        }
        xL = src.length;
        int pos = 0;
        final byte[] dst = retx;
        final int end = 0;
        int i = end;
        final byte[] bbuffer = src;
        // src is already a multiple of 8, so slen equals src.length.
        final int slen = xL - (xL % 8) + end;
        int top0, top1, top2, top3, bottom0, bottom1, bottom2, bottom3;
        final int k0 = this._iv[0];
        final int k1 = this._iv[1];
        final int k2 = this._iv[2];
        final int k3 = this._iv[3];
        final int k4 = this._iv[4];
        final int k5 = this._iv[5];
        final int k6 = this._iv[6];
        final int k7 = this._iv[7];
        final int k8 = this._iv[8];
        final int k9 = this._iv[9];
        final int k10 = this._iv[10];
        final int k11 = this._iv[11];
        final int k12 = this._iv[12];
        final int k13 = this._iv[13];
        final int k14 = this._iv[14];
        final int k15 = this._iv[15];
        final int k16 = this._iv[16];
        final int k17 = this._iv[17];
        final int[] s0 = this._iterator_0;
        final int[] s1 = this.buffer;
        final int[] s2 = this.window;
        final int[] s3 = this.mode;
        int shiftB = this.shiftB;
        int shiftA = this.shiftA;
        while (i < slen) {
            top0 = bbuffer[i++] << 24;
            top1 = (bbuffer[i++] << 16) & 0x00FF0000;
            top2 = (bbuffer[i++] << 8) & 0x0000FF00;
            top3 = bbuffer[i++] & 0x00FF;
            bottom0 = bbuffer[i++] << 24;
            bottom1 = (bbuffer[i++] << 16) & 0x00FF0000;
            bottom2 = (bbuffer[i++] << 8) & 0x0000FF00;
            bottom3 = bbuffer[i++] & 0x00FF;
            xL = top0 | top1 | top2 | top3;
            xR = bottom0 | bottom1 | bottom2 | bottom3;
            // chain with the previous ciphertext block
            xL ^= shiftB;
            xR ^= shiftA;
            
            int x24 = xL ^ k0;
            int x16 = xR ^ (s0[x24 >>> 24] + s1[(x24 >>> 16) & 0x00FF] ^ s2[(x24 >>> 8) & 0x00FF]) + s3[x24 & 0x00FF] ^ k1;
            xL = x24 ^ (s0[x16 >>> 24] + s1[(x16 >>> 16) & 0x00FF] ^ s2[(x16 >>> 8) & 0x00FF]) + s3[x16 & 0x00FF] ^ k2;
            xR = x16 ^ (s0[xL >>> 24] + s1[(xL >>> 16) & 0x00FF] ^ s2[(xL >>> 8) & 0x00FF]) + s3[xL & 0x00FF] ^ k3;
            x24 = xL ^ (s0[xR >>> 24] + s1[(xR >>> 16) & 0x00FF] ^ s2[(xR >>> 8) & 0x00FF]) + s3[xR & 0x00FF] ^ k4;
            x16 = xR ^ (s0[x24 >>> 24] + s1[(x24 >>> 16) & 0x00FF] ^ s2[(x24 >>> 8) & 0x00FF]) + s3[x24 & 0x00FF] ^ k5;
            xL = x24 ^ (s0[(x16 >>> 24)] + s1[((x16 >>> 16) & 0x00FF)] ^ s2[((x16 >>> 8) & 0x00FF)]) + s3[(x16 & 0x00FF)] ^ k6;
            xR = x16 ^ (s0[xL >>> 24] + s1[(xL >>> 16) & 0x00FF] ^ s2[(xL >>> 8) & 0x00FF]) + s3[xL & 0x00FF] ^ k7;
            x24 = xL ^ (s0[xR >>> 24] + s1[(xR >>> 16) & 0x00FF] ^ s2[(xR >>> 8) & 0x00FF]) + s3[xR & 0x00FF] ^ k8;
            x16 = xR ^ (s0[x24 >>> 24] + s1[(x24 >>> 16) & 0x00FF] ^ s2[(x24 >>> 8) & 0x00FF]) + s3[x24 & 0x00FF] ^ k9;
            xL = x24 ^ (s0[(x16 >>> 24)] + s1[((x16 >>> 16) & 0x00FF)] ^ s2[((x16 >>> 8) & 0x00FF)]) + s3[(x16 & 0x00FF)] ^ k10;
            xR = x16 ^ (s0[xL >>> 24] + s1[(xL >>> 16) & 0x00FF] ^ s2[(xL >>> 8) & 0x00FF]) + s3[xL & 0x00FF] ^ k11;
            x24 = xL ^ (s0[xR >>> 24] + s1[(xR >>> 16) & 0x00FF] ^ s2[(xR >>> 8) & 0x00FF]) + s3[xR & 0x00FF] ^ k12;
            x16 = xR ^ (s0[x24 >>> 24] + s1[(x24 >>> 16) & 0x00FF] ^ s2[(x24 >>> 8) & 0x00FF]) + s3[x24 & 0x00FF] ^ k13;
            xL = x24 ^ (s0[(x16 >>> 24)] + s1[((x16 >>> 16) & 0x00FF)] ^ s2[((x16 >>> 8) & 0x00FF)]) + s3[(x16 & 0x00FF)] ^ k14;
            xR = x16 ^ (s0[xL >>> 24] + s1[(xL >>> 16) & 0x00FF] ^ s2[(xL >>> 8) & 0x00FF]) + s3[xL & 0x00FF] ^ k15;
            x24 = xL ^ (s0[xR >>> 24] + s1[(xR >>> 16) & 0x00FF] ^ s2[(xR >>> 8) & 0x00FF]) + s3[xR & 0x00FF] ^ k16;
            x16 = xR ^ k17;
            xR = x24;
            xL = x16;

            dst[pos++] = (byte) (xL >> 24);
            dst[pos++] = (byte) (xL >>> 16);
            dst[pos++] = (byte) (xL >>> 8);
            dst[pos++] = (byte) xL;
            dst[pos++] = (byte) (xR >> 24);
            dst[pos++] = (byte) (xR >>> 16);
            dst[pos++] = (byte) (xR >>> 8);
            dst[pos++] = (byte) xR;
            // These ciphertext words become the XOR mask for the next plaintext block.
            shiftB = xL;
            shiftA = xR;
        }
        
        this.shiftB = shiftB;
        this.shiftA = shiftA;
        return retx;
    }

}
