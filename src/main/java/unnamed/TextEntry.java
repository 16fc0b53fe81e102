/*
 * Keypad text entry in static state: begin fills a char buffer, handleKey turns key bits into
 * multi-tap letters, and tick or finish commits the pending one. A pending letter sits at the
 * cursor without advancing it until another digit, a pause over a second, or finish moves past it.
 * A '-' marks the cursor in the buffer.
 */
package unnamed;

final class TextEntry {
	public static boolean isActive() {
		return state != -1;
	}

	public static void finish() {
		if (state != -1) {
			if (keyIndex >= 0) {
				// The pending letter is already in the buffer, so committing only advances the
				// cursor.
				TextEntry.cursor = MathUtil.min (cursor + 1, buffer.length - 1);
				keyIndex = -1;
				charIndex = 0;
				TextEntry.lastKey = -1;
			}

			state = -1;
		}
	}

	/**
	 * The extra cell past maxLength lets the '-' mark sit after a full string; insertChar never
	 * writes a letter there.
	 */
	public static void begin (int unused, int maxLength, byte[] currentStr, int currentLen) {
		state = 0;
		buffer = new char[maxLength + 1];

		if (currentStr == null)
			TextEntry.cursor = 0;
		else {
			for (int i = 0; i < currentLen && i < maxLength; ++i)
				buffer[i] = (char)currentStr[i];

			cursor = currentLen;
		}

		if (cursor <= maxLength)
			buffer[cursor] = '-';

		lastKey = -1;
		keyIndex = -1;
		charIndex = 0;
	}

	public static void tick() {
		if (isActive()) {
			int delta = (int)GameCanvas2.now() - lastKeyTime;

			if (keyIndex >= 0 && delta > 1000) {
				insertChar (keyMap[keyIndex].charAt (charIndex), true);
				buffer[cursor] = '-';
			}
		}
	}

	public static int getCursor() {
		return cursor;
	}

	/**
	 * dst needs maxLength + 1 bytes, since the whole buffer is copied; the cursor is returned.
	 */
	public static int copyTo (byte[] dst, int length) {
		for (int i = 0; i < buffer.length; ++i)
			dst[i + 0] = (byte)buffer[i];

		return cursor;
	}

	public static int handleKey (int input) {
		int key = 0;
		int action = 0;

		// If *
		if ((input & 0x20000) != 0)
			key = '*';

		// If 0
		if ((input & 0x80) != 0)
			key = '0';

		// If 1
		if ((input & 0x100) != 0)
			key = '1';

		// If 2
		if ((input & 0x200) != 0)
			key = '2';

		// If 3
		if ((input & 0x400) != 0)
			key = '3';

		// If 4
		if ((input & 0x800) != 0)
			key = '4';

		// If 5
		if ((input & 0x1000) != 0)
			key = '5';

		// If 6
		if ((input & 0x2000) != 0)
			key = '6';

		// If 7
		if ((input & 0x4000) != 0)
			key = '7';

		// If 8
		if ((input & 0x8000) != 0)
			key = '8';

		// If 9
		if ((input & 0x10000) != 0)
			key = '9';

		// Map the remaining input bits to action flags
		if ((input & 1) != 0)
			action = 4;

		// When several bits are set, the later test wins, so action holds just one flag.
		if ((input & 2) != 0)
			action = 8;

		if ((input & 4) != 0)
			action = 1;

		if ((input & 8) != 0)
			action = 2;

		if ((input & 0x10) != 0)
			action = 16;

		if ((input & 0x20) != 0)
			action = 64;

		if ((input & 0x800000) != 0)
			action = 1024;

		if ((input & 0x80000) != 0)
			action = 512;

		// Consumed input returns 0; some keys are remapped to 32 or 64, and the caller gets the
		// rest.
		if (state != -1) {
			(new StringBuffer()).append ("TEXT ENTRY: Key input. keycode=").append (key).append (", joystick=")
					.append (input).toString();

			// If numeric...
			if (key >= '0' && key <= '9') {
				TextEntry.lastKeyTime = (int)GameCanvas2.now();

				if (state == 1)
					insertChar( (char)key, true);
				else {
					// Example: 2 then 2 leaves charIndex 1 and shows 'B' uncommitted; pressing 3
					// then commits 'B' and shows 'D'.
					if (lastKey != key) {
						if (keyIndex >= 0)
							insertChar (keyMap[keyIndex].charAt (charIndex), true);

						keyIndex = key - '0';
						charIndex = 0;
					} else {
						++charIndex;

						// '$' ends each key's list, wrapping the cycle to its first letter.
						if (keyMap[keyIndex].charAt (charIndex) == '$')
							charIndex = 0;
					}

					insertChar (keyMap[keyIndex].charAt (charIndex), false);
					lastKey = key;
				}

				input = 0;
			} else {
				if (action == 16)
					input = 32;

				if (key == '*') {
					insertChar ('-', true);
					input = 0;
				}

				if ((action & 0x200) != 0)
					input = 64;

				// Backspace needs a nonzero cursor; at the start, input 1 only resets the cursor
				// mark and pending state.
				if ((action & 0x400) != 0 && cursor > 0) {
					backspace();
					input = 0;
				} else if (input == 1 && cursor == 0) {
					buffer[cursor] = '-';
					lastKey = -1;
					keyIndex = -1;
					charIndex = 0;
					input = 0;
				}
			}
		}

		return input;
	}

	public static void insertChar (char ch, boolean increment) {
		// Check to see we don't go past the buffer size.
		if (cursor >= buffer.length - 1)
			return;

		// Clearing bit 0x20 turns lower case into upper: 'b' (98) becomes 'B' (66).
		if (upperCase && ch >= 'a' && ch <= 'z')
			ch &= 223;

		buffer[cursor] = ch;

		if (increment) {
			cursor = MathUtil.min (cursor + 1, buffer.length - 1);
			keyIndex = -1;
			charIndex = 0;
			TextEntry.lastKey = -1;
		}
	}

	public static void backspace() {
		if (cursor > 0) {
			// Steps back when the cursor cell is empty or marked: "AB-" at cursor 2 becomes "A-"
			// and a zero at cursor 1.
			if (buffer[cursor] == 0)
				--cursor;
			else if (buffer[cursor] == '-')
				--cursor;

			buffer[cursor] = '-';
			buffer[cursor + 1] = 0;
			lastKey = -1;
			keyIndex = -1;
			charIndex = 0;
		}
	}

	private static int state = -1;
	private static boolean upperCase = true;
	private static char[] buffer;
	private static int cursor = 0;
	private static int lastKey = 0;
	private static int keyIndex = 0;
	private static int charIndex = 0;
	private static int lastKeyTime = 0;

	private static String[] keyMap;

	static {
		keyMap = new String[] {
				" 0$", ".-1$", "abc2$", "def3$", "ghi4$", "jkl5$", "mno6$", "pqrs7$", "tuv8$", "wxyz9$"
		};
	}
}
