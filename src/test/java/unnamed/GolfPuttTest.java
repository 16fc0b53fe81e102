package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts a round from the main menu, drops the ball on the green of the bundled first hole and
 * putts it with the right soft key as a player does: the ball drops, the stroke is counted on the
 * hole's card and the next hole follows.
 */
public class GolfPuttTest {

	static Object call(Object target, String name, Object... args) throws Exception {
		// The walk covers superclasses and declared methods, so private and inherited methods are
		// found too.
		for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				// Only the name and the argument count are matched, and the first hit wins.
				// Overloads of equal arity cannot be told apart.
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					return m.invoke(target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	static int screen(Object session) throws Exception {
		// Read as a Number so that a byte or an int field both work.
		return ((Number) MidletHost.get(session, "screenMode")).intValue();
	}

	@Test
	public void puttFromTheGreenDropsCountsTheStrokeAndTheNextHoleLoads() throws Exception {
		Object mobile = RoundStartTest.playFromMenu();
		final Object session = MidletHost.get(MidletHost.get(mobile, "profileStore"), "session");
		assertTrue(MidletHost.waitFor(20000, () -> screen(session) == 5));

		// the cup of peb01 is at (2400, 30); the ball goes 20 units short of it on the green
		Object ball = MidletHost.get(session, "ballPosition");
		// Vector3 comes from the ball's class loader. The test's own Vector3 is a different class
		// and would not fit placeAt.
		Object spot = ball.getClass().getClassLoader().loadClass("unnamed.Vector3").newInstance();
		spot.getClass().getField("x").setInt(spot, 2380);
		spot.getClass().getField("z").setInt(spot, 30);
		call(ball, "placeAt", spot);
		call(session, "setPendingScreen", (byte) 4);
		assertTrue(MidletHost.waitFor(10000, () -> screen(session) == 9));
		assertEquals(400, ((Number) MidletHost.get(session, "lieIndex")).intValue());

		// the soft key takes the putter's meter; holding it fills the meter, released near 80
		MidletHost.key(-7);
		assertTrue(MidletHost.waitFor(5000, () -> screen(session) == 8));
		final Object meter = MidletHost.get(session, "cameraModel");
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(-7);
		// The key is let go once the polled meter reads 78, so the release lands near 80.
		assertTrue(MidletHost.waitFor(5000, () -> ((Number) MidletHost.get(meter, "power")).intValue() >= 78));
		display.keyReleased(-7);
		assertTrue(MidletHost.waitFor(20000, () -> (Boolean) MidletHost.get(ball, "holed")));
		Object settings = MidletHost.get(mobile, "settings");
		// One stroke is now on hole 1's card.
		assertTrue(MidletHost.waitFor(5000, () -> ((Number) call(settings, "getCell", (byte) 1)).intValue() == 1));

		// the hole's messages and the scorecard go with the select and soft keys; hole 2 follows
		assertTrue(MidletHost.waitFor(60000, () -> {
			// The loop ends once the tally reads 2 and screen 5 is back.
			if (((Number) call(settings, "getTally")).intValue() == 2 && screen(session) == 5) {
				return true;
			}
			// Screen 30 takes the left soft key (-6); every other screen takes the select key
			// (-5).
			MidletHost.key(screen(session) == 30 ? -6 : -5);
			return false;
		}));
	}
}
