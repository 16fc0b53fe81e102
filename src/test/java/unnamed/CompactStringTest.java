/*
 * Checks CompactString offsets for slices and char ranges, and which characters survive one-byte
 * storage.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CompactStringTest {

	@Test
	public void sliceAndCharRangeStartWhereAsked() {
		// slice takes a start and a length: index 6 is 'W', and five characters give "World".
		assertEquals("World", new CompactString("Hello World").slice(6, 5).toString());
		CompactString wide = new CompactString("xxABCyy".toCharArray(), 2, 3);
		assertEquals("ABC", wide.toString());
		// Slice offsets count from the range start 2, so index 1 is 'B'.
		assertEquals("BC", wide.slice(1, 2).toString());
		assertEquals("ABC", wide.copy().toString());
	}

	@Test
	public void oneByteEncodingKeepsCharactersOfItsCodePage() {
		CompactString text = new CompactString(3, 1);
		text.setLength(3);
		text.setChar(0, '\u20AC');
		text.setChar(1, '\u00E9');
		text.setChar(2, '\u0416');
		assertEquals("\u20AC\u00E9?", text.toString());
		assertEquals("\u20AC\u00E9?", new CompactString("\u20AC\u00E9\u0416").toString());
		// widening to two bytes a character maps the one-byte codes through the table
		assertEquals("\u20AC\u00E9?!", new CompactString(4, 0).append(text).append("!").toString());
	}
}
