/*
 * Fills placeholders in a reusable buffer. setText copies the template, then each replace call
 * fills the first %d or %s still present, so chained calls fill them in order. A template without
 * the marker is returned unchanged.
 */
package unnamed;

public final class TextFormatter {
	
	public StringBuffer buffer = new StringBuffer(100);
	
	public TextFormatter(int maxLength) {
	}
	
	public final TextFormatter setText(StringBuffer src) {
		buffer.setLength(0);
		buffer.append((Object) src);
		return this;
	}

	public final TextFormatter replaceInt(int value) {
		
		final int bufLen = buffer.length();
		int i = 0;
		do {
			if (i >= bufLen) break;
			if (buffer.charAt(i) == '%' && buffer.charAt(i + 1) == 'd') {
				buffer.deleteCharAt(i);
				buffer.deleteCharAt(i);
				// Inserts the decimal text at the marker's place: "Lap %d" with 3 becomes "Lap 3".
				buffer.insert(i, value);
				break;
			}
			i++;
		} while (true);
		
		return this;
	}
	
	public final TextFormatter replaceString(StringBuffer str) {

		int i = 0;
		final int bufLen = buffer.length();
		do {
			if (i >= bufLen) break;
			if (buffer.charAt(i) == '%' && buffer.charAt(i + 1) == 's') {
				buffer.deleteCharAt(i);
				buffer.deleteCharAt(i);
				buffer.insert(i, (Object) str);
				break;
			}
			i++;
		} while (true);
		
		return this;
	}
}
