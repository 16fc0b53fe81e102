package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts a round in the golf MIDlet, drops the ball on the green of the bundled first hole and
 * putts it with the right soft key as a player does: the ball drops and the stroke is counted.
 */
public class GolfPuttTest {

	private static Object call(Object target, String name, Object... args) throws Exception {
		for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					return m.invoke(target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static void set(Object target, String name, Object value) throws Exception {
		target.getClass().getField(name).set(target, value);
	}

	private static int screen(Object session) throws Exception {
		return ((Number) MidletHost.get(session, "screenMode")).intValue();
	}

	/** Holds the right soft key for the given time, as the swing meter needs. */
	private static void hold(int millis) throws InterruptedException {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(-7);
		Thread.sleep(millis);
		display.keyReleased(-7);
	}

	@Test
	public void puttFromTheGreenDropsAndCountsTheStroke() throws Exception {
		final MIDlet midlet = MidletHost.start("FendaRio.EASports.Mobile");
		assertTrue(MidletHost.waitFor(10000, () -> MidletHost.get(midlet, "profileStore") != null));
		// what the main menu's loading gives a round (MainController.tick), if it has not run yet
		ClassLoader loader = midlet.getClass().getClassLoader();
		if (MidletHost.get(midlet, "resourceCache") == null) {
			set(midlet, "resourceCache", loader.loadClass("unnamed.HoleRenderer")
					.getConstructor(int.class, int.class, int.class, int.class).newInstance(0, 0, 180, 320));
			set(midlet, "clock", loader.loadClass("unnamed.GameState").newInstance());
			set(midlet, "soundManager", loader.loadClass("unnamed.ModelData").newInstance());
		}
		final Object handler = MidletHost.get(midlet, "profileStore");
		// what the menu's play entry does: a stroke-play round on the first course
		call(MidletHost.get(midlet, "gameCanvas"), "pushScreen", handler, 10, new Integer(1));
		assertTrue(MidletHost.waitFor(30000, () -> MidletHost.get(handler, "session") != null
				&& ((Number) MidletHost.get(MidletHost.get(handler, "session"), "flagIndex")).intValue() >= 100));
		MidletHost.key(-6);
		final Object session = MidletHost.get(handler, "session");
		assertTrue(MidletHost.waitFor(20000, () -> screen(session) == 5));

		// the cup of peb01 is at (2400, 30); the ball goes 20 units short of it on the green
		Object ball = MidletHost.get(session, "ballPosition");
		Object spot = loader.loadClass("unnamed.Vector3").newInstance();
		spot.getClass().getField("x").setInt(spot, 2380);
		spot.getClass().getField("z").setInt(spot, 30);
		call(ball, "placeAt", spot);
		call(session, "setPendingScreen", (byte) 4);
		assertTrue(MidletHost.waitFor(10000, () -> screen(session) == 9));
		assertEquals(400, ((Number) MidletHost.get(session, "lieIndex")).intValue());
		Object settings = MidletHost.get(midlet, "settings");
		int strokes = ((Number) MidletHost.get(settings, "scoreToPar")).intValue();

		// the soft key takes the putter's meter, holding it fills the meter to about 80
		MidletHost.key(-7);
		assertTrue(MidletHost.waitFor(5000, () -> screen(session) == 8));
		hold(780);
		assertTrue(MidletHost.waitFor(20000, () -> (Boolean) MidletHost.get(MidletHost.get(session, "ballPosition"), "holed")));
		assertTrue(MidletHost.waitFor(20000, () -> screen(session) == 19));
		assertEquals(strokes + 1, ((Number) MidletHost.get(settings, "scoreToPar")).intValue());
	}
}
