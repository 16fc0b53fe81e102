package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * In a match: fire runs the pass meter while it is held; the on-screen soft key opens the match menu,
 * where a tap selects at once; the host's pause opens the match menu and resuming counts the paused
 * time; sound freed by stopAllSounds comes back when played, and a second stopAllSounds is harmless;
 * Quit goes back to the main menu, from which a new match waits for the player's kick-off, and Exit
 * ends the MIDlet.
 */
public class SoccerControlsTest {

	/**
	 * Static, read through the running MIDlet's loader: 4 is the main menu, 6 a match, 7 the match
	 * menu, as the waits here use them.
	 */
	private static int state() throws Exception {
		return ((Integer) MidletHost.get("unnamed.GameScreen3", "state")).intValue();
	}

	/**
	 * Takes the first static method of that name and argument count; same-count overloads aren't
	 * told apart. Reflection unboxes the boxed arguments.
	 */
	private static Object call(ClassLoader loader, String cls, String name, Object... args) throws Exception {
		for (Method m : loader.loadClass(cls).getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Starts the soccer MIDlet and plays from its main menu: the match's first tick has run. */
	static MIDlet startMatch() throws Exception {
		// -5 is fire: from state 1 to the main menu (4), then Play to a match (6).
		MIDlet midlet = MidletHost.start("com.ea.sdk.SDKMIDlet");
		assertTrue(MidletHost.waitFor(20000, () -> state() == 1));
		MidletHost.key(-5);
		assertTrue(MidletHost.waitFor(20000, () -> state() == 4));
		MidletHost.key(-5);
		assertTrue(MidletHost.waitFor(20000, () -> state() == 6));
		return midlet;
	}

	@Test
	public void meterPauseSoundAndExit() throws Exception {
		final MIDlet midlet = startMatch();
		ClassLoader loader = midlet.getClass().getClassLoader();

		Object side = ((Object[]) MidletHost.get("unnamed.Game", "entities"))[0];
		Object meter = MidletHost.get(side, "stateData");
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		Thread.sleep(500);
		// keyPressed alone keeps fire down while the meter's state is read.
		display.keyPressed(-5);
		assertTrue(MidletHost.waitFor(2000, () -> ((Integer) MidletHost.get(meter, "state")).intValue() == 1));
		// The game's own array, read live in the waits; 28 holds 12 until the kick-off is taken.
		final int[] taker = ((int[][][]) MidletHost.get("unnamed.Ball", "units"))[0][10];
		assertEquals(12, taker[28]);
		display.keyReleased(-5);
		assertTrue(MidletHost.waitFor(2000, () -> ((Integer) MidletHost.get(meter, "state")).intValue() != 1));
		// letting go of fire takes the kick-off
		assertTrue(MidletHost.waitFor(2000, () -> taker[28] != 12));
		// as a pass to the forward alongside: the side has the ball
		assertTrue(MidletHost.waitFor(2000, () -> MidletHost.get("unnamed.Ball", "pendingPass") != null && ((int[]) MidletHost.get("unnamed.Ball", "pendingPass"))[12] == 0));

		// the on-screen left soft key opens the match menu, where its release comes; the first tap
		// on Continue resumes
		display.pointerPressed(20, 300);
		assertTrue(MidletHost.waitFor(2000, () -> state() == 7));
		// The press alone opened the menu, so the release lands there and the tap at (90, 130) is
		// on Continue.
		display.pointerReleased(20, 300);
		display.pointerPressed(90, 130);
		Thread.sleep(150);
		display.pointerReleased(90, 130);
		assertTrue(MidletHost.waitFor(1000, () -> state() == 6));

		// fire is held as the match is left
		display.keyPressed(-5);
		Thread.sleep(300);
		// 600 ms apart; at least 500 counted leaves room for timer steps.
		midlet.getClass().getMethod("pause").invoke(midlet);
		Thread.sleep(600);
		midlet.getClass().getMethod("resume").invoke(midlet);
		display.keyReleased(-5);
		assertTrue(((Long) MidletHost.get(midlet, "totalPausedMillis")).longValue() >= 500);
		assertTrue(MidletHost.waitFor(2000, () -> state() == 7));

		// Twice in a row, the second on sound already freed.
		call(loader, "unnamed.GameScreen3", "stopAllSounds");
		call(loader, "unnamed.GameScreen3", "stopAllSounds");
		assertFalse(((Boolean) call(loader, "unnamed.GameScreen3", "isSoundLoaded", 1)).booleanValue());
		call(loader, "unnamed.GameScreen3", "playSound", 1, 0);
		assertTrue(((Boolean) call(loader, "unnamed.GameScreen3", "isSoundLoaded", 1)).booleanValue());

		// Continue, Sound, Quit; the first key after resuming is swallowed
		MidletHost.key(-2);
		MidletHost.key(-2);
		MidletHost.key(-2);
		// After the swallowed press two -2 reach Quit, and -5 takes it.
		MidletHost.key(-5);
		assertTrue(MidletHost.waitFor(2000, () -> state() == 4));
		// a match after Quit: its kick-off waits for the player
		MidletHost.key(-5);
		assertTrue(MidletHost.waitFor(20000, () -> state() == 6));
		Thread.sleep(1000);
		assertEquals(12, taker[28]);
		// -1 wraps from Continue to Quit, and -5 goes back to the main menu.
		MidletHost.key(-6);
		MidletHost.key(-1);
		MidletHost.key(-5);
		assertTrue(MidletHost.waitFor(2000, () -> state() == 4));
		// Play, Sound, Name, Help, Exit
		MidletHost.key(-1);
		// -1 from Play wraps to Exit; taking it clears the MIDlet's running flag.
		MidletHost.key(-5);
		assertTrue(MidletHost.waitFor(3000, () -> !((Boolean) MidletHost.get(midlet, "running")).booleanValue()));
	}
}
