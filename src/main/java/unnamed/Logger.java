/*
 * Writes debug messages to standard output; the private constructor keeps the class static-only.
 */
package unnamed;

/**
 * Debug output.
 */
public final class Logger {

	private Logger() {
	}

	public static void log(String message) {
		System.out.println(message);
	}
}
