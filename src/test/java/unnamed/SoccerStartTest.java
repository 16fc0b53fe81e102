package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

import org.junit.Test;

/** Starts the soccer MIDlet without a window: sound prompt, logos, loading, then the main menu, moved through with the keys. */
public class SoccerStartTest {

	private static int state() throws Exception {
		return ((Integer) MidletHost.get("unnamed.GameScreen3", "state")).intValue();
	}

	/**
	 * start() has built MathUtil's tables from /sintab.bin and /atan.bin. The engine turns a unit
	 * to angleOf(dx, dy) and moves it x by sin, y by cos, so that step must go towards (dx, dy).
	 */
	private static void headingsFromTheShippedTablesMoveTowardsTheirPoint() throws Exception {
		Class math = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("unnamed.MathUtil");
		Method angleOf = math.getMethod("angleOf", int.class, int.class);
		Method sin = math.getMethod("sin", int.class);
		Method cos = math.getMethod("cos", int.class);
		int[][] points = {{1000, 0}, {0, 1000}, {-1000, 0}, {0, -1000}, {3000, 1000}, {-2000, 5000}, {-4000, -4000}, {7000, -3000}};
		for (int[] p : points) {
			int h = ((Integer) angleOf.invoke(null, p[0], p[1])).intValue();
			// Dot product of (dx, dy) with (sin h, cos h), widened to long so the sum of the two
			// products cannot overflow int.
			long step = (long) p[0] * ((Integer) sin.invoke(null, h)).intValue() + (long) p[1] * ((Integer) cos.invoke(null, h)).intValue();
			// The 65536 factor matches a 16.16 sin/cos; 0.99 allows about 8 degrees of error. For
			// (1000, 0), step must exceed 64,880,640.
			assertTrue("heading " + h + " for " + p[0] + "," + p[1], step > 0.99 * Math.hypot(p[0], p[1]) * 65536);
		}
	}

	@Test
	public void reachesTheMainMenuAndMovesThroughIt() throws Exception {
		MIDlet midlet = MidletHost.start("com.ea.sdk.SDKMIDlet");
		assertEquals("com.ea.sdk.SDKMIDlet", midlet.getClass().getName());
		// State 1 also means start() has run, so the tables are loaded before they are checked.
		assertTrue(MidletHost.waitFor(20000, () -> state() == 1));
		headingsFromTheShippedTablesMoveTowardsTheirPoint();
		MidletHost.key(-5);
		assertEquals(2, state());
		// three logos of 3 s each, then the loading screen
		assertTrue(MidletHost.waitFor(20000, () -> state() == 4));
		// Once loading is done, GameUi shows scene 31 with the cursor on row 0.
		assertEquals(31, ((Integer) MidletHost.get("unnamed.GameUi", "currentScene")).intValue());
		MidletHost.key(-2);
		MidletHost.key(-2);
		assertEquals(1, ((Integer) MidletHost.get("unnamed.GameUi", "cursorY")).intValue());
		MidletHost.key(-1);
		assertEquals(0, ((Integer) MidletHost.get("unnamed.GameUi", "cursorY")).intValue());
		// the menu is drawn: the screen is not one colour
		int[] screen = MidletHost.screen();
		boolean mixed = false;
		// Any pixel unlike the first proves something besides a flat fill was drawn.
		for (int i = 1; i < screen.length; i++) {
			mixed |= screen[i] != screen[0];
		}
		assertTrue(mixed);
	}
}
