/*
 * Covers two parts of reading the game's resources. The first test saves a package built here to
 * the record stores and reads each entry back by name. The second feeds the decompressor a
 * hand-built deflate stream whose run of zero code lengths goes past the literal/length table into
 * the distance table.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.zip.Deflater;

import org.junit.Test;

public class ResourcePackageTest {

	@Test
	public void savedPackageGivesBackEachEntry() throws Exception {
		MidletHost.memoryRecordStores();
		byte[] text = new byte[3000];
		for (int i = 0; i < text.length; i++) {
			text[i] = (byte) "tee fairway green ".charAt(i % 18);
		}
		byte[] plain = { 1, 2, 3 };
		// Level 9 with nowrap gives raw deflate without a zlib header; the 18-byte pattern
		// compresses far below 3000 bytes, so one deflate call returns the whole stream.
		Deflater deflater = new Deflater(9, true);
		deflater.setInput(text);
		deflater.finish();
		byte[] packed = new byte[text.length];
		int packedSize = deflater.deflate(packed);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("IGL");
		out.write(new byte[] { 1, 1, 0 });
		out.writeShort(2);
		// Each name is written as a length byte, its bytes and an int 0; after the names, the
		// entries follow in the same order as packed size, plain size and data, and the stored
		// entry gives the same number for both sizes.
		for (String name : new String[] { "hole1", "par" }) {
			out.write(name.length());
			out.writeBytes(name);
			out.writeInt(0);
		}
		out.writeInt(packedSize);
		out.writeInt(text.length);
		out.write(packed, 0, packedSize);
		out.writeInt(plain.length);
		out.writeInt(plain.length);
		out.write(plain);

		assertTrue(ResourceStore.saveResource("c1.pak", bytes.toByteArray(), bytes.size(), false));
		assertArrayEquals(text, ResourceStore.loadPackageEntry("c1/hole1"));
		assertArrayEquals(plain, ResourceStore.loadPackageEntry("c1/par"));
	}

	/**
	 * Holds the bits not yet written, lowest first; put writes each full byte, so a last partial
	 * byte stays here until padding fills it.
	 */
	private int bits;
	private int bitCount;
	private final ByteArrayOutputStream stream = new ByteArrayOutputStream();

	private void put(int value, int count) {
		bits |= value << bitCount;
		for (bitCount += count; bitCount >= 8; bitCount -= 8, bits >>>= 8) {
			stream.write(bits);
		}
	}

	private void code(int code, int length) {
		for (int bit = length - 1; bit >= 0; bit--) {
			put(code >> bit & 1, 1);
		}
	}

	@Test
	public void zeroRunMayCrossFromLiteralIntoDistanceLengths() {
		put(1, 1); // final block
		put(2, 2); // dynamic codes
		put(1, 5); // 258 literal/length codes
		put(3, 5); // 4 distance codes
		put(14, 4); // 18 code length codes, in the order 16 17 18 0 8 7 9 6 10 5 11 4 12 3 13 2 14 1
		int[] order = { 0, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 2 };
		for (int i = 0; i < order.length; i++) {
			put(order[i], 3);
		}
		// code length codes: 1 -> 00, 2 -> 01, 17 -> 10, 18 -> 11
		code(3, 2); put(65 - 11, 7); // zeros up to 'A'
		code(1, 2); // 'A' length 2
		code(1, 2); // 'B' length 2
		// Code 18 with 127 extra bits gives 138 zeros, the longest run, covering symbols 67 to
		// 204.
		code(3, 2); put(138 - 11, 7);
		code(3, 2); put(51 - 11, 7); // zeros up to 255
		code(0, 2); // end of block length 1
		code(2, 2); put(0, 3); // three zeros: literal 257 and distances 0 and 1
		code(0, 2); code(0, 2); // distances 2 and 3 length 1
		byte[] expected = new byte[200];
		for (int i = 0; i < expected.length; i++) {
			expected[i] = (byte) (i % 3 == 0 ? 'B' : 'A');
			code(expected[i] == 'A' ? 2 : 3, 2);
		}
		// End of block is literal 256, code 0 of length 1; the seven zero bits then fill the last
		// byte so put writes it.
		code(0, 1);
		put(0, 7);
		assertArrayEquals(expected, GzipDecompressor.inflate(stream.toByteArray(), 0, expected.length));
	}
}
