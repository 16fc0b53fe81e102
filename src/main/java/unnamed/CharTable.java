package unnamed;

/**
 * The code page of CompactString's one-byte encoding: codes 0x80-0x9F hold the typographic
 * characters of Windows-1252, codes 0xA0-0xFF the Latin-1 characters of the same value.
 * A character the page lacks is stored as '?'.
 */
final class CharTable
{
	private static final char[] HIGH = {
		'\u20AC', '?', '\u201A', '\u0192', '\u201E', '\u2026', '\u2020', '\u2021',
		'\u02C6', '\u2030', '\u0160', '\u2039', '\u0152', '?', '\u017D', '?',
		'?', '\u2018', '\u2019', '\u201C', '\u201D', '\u2022', '\u2013', '\u2014',
		'\u02DC', '\u2122', '\u0161', '\u203A', '\u0153', '?', '\u017E', '\u0178'
	};

	static short toUnicode(short code) {
		// Only codes 0x80-0xFF are expected: 0x80-0x9F index HIGH from 0, the rest map to
		// themselves.
		return code < 0xA0 ? (short) HIGH[code - 0x80] : code;
	}

	static short toByteCode(short unicode) {
		if (unicode >= 0xA0 && unicode <= 0xFF) return unicode;
		for (int i = 0; i < HIGH.length; i++) {
			// The '?' entries mark unmapped codes, so '?' itself never matches one and falls
			// through to the final return.
			if (HIGH[i] == unicode && unicode != '?') return (short) (0x80 + i);
		}
		return '?';
	}
}
