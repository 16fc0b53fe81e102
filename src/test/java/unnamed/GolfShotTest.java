package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Plays shots from the tee of the bundled first hole with the right soft key, in a round started
 * from the main menu as GolfPuttTest's putt is: the lie where the ball lands decides how far it
 * rolls on, and a ball that leaves the hole's ground is played again from where it was struck.
 */
public class GolfShotTest {

	private static int get(Object target, String name) throws Exception {
		return ((Number) MidletHost.get(target, name)).intValue();
	}

	/**
	 * Tees the ball up, turns the aim to heading (0 keeps the aim at the cup), strikes at 60
	 * percent and answers where the ball landed and stopped and the lie it stopped on.
	 */
	private static int[] teeShot(final Object session, int heading) throws Exception {
		Object ball = MidletHost.get(session, "ballPosition");
		Object tee = ball.getClass().getClassLoader().loadClass("unnamed.Vector3").newInstance();
		GolfPuttTest.call(ball, "placeAt", tee);
		GolfPuttTest.call(session, "setPendingScreen", (byte) 4);
		assertTrue(MidletHost.waitFor(10000, () -> GolfPuttTest.screen(session) == 5));
		// the soft key takes the swing meter; holding it fills the meter, released near 60
		MidletHost.key(-7);
		final Object meter = MidletHost.get(session, "cameraModel");
		if (heading != 0) {
			GolfPuttTest.call(meter, "setHeading", heading, true);
		}
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(-7);
		assertTrue(MidletHost.waitFor(5000, () -> get(meter, "power") >= 60));
		display.keyReleased(-7);
		assertTrue(MidletHost.waitFor(30000, () -> GolfPuttTest.screen(session) == 19));
		Object landing = MidletHost.get(ball, "landingPoint");
		Object stop = MidletHost.get(ball, "marker");
		int[] shot = {get(landing, "x"), get(landing, "z"), get(stop, "x"), get(stop, "z"), get(ball, "surface")};
		// the shot's messages go with the select key, back to the aim
		assertTrue(MidletHost.waitFor(20000, () -> {
			if (GolfPuttTest.screen(session) == 5) {
				return true;
			}
			MidletHost.key(-5);
			return false;
		}));
		return shot;
	}

	@Test
	public void rollAfterLandingFollowsTheLieAndALostBallIsPlayedAgain() throws Exception {
		Object mobile = RoundStartTest.playFromMenu();
		final Object session = MidletHost.get(MidletHost.get(mobile, "profileStore"), "session");
		assertTrue(MidletHost.waitFor(20000, () -> GolfPuttTest.screen(session) == 5));

		// peb01's fairway runs from the tee along x to the green, with rough on either side; the
		// heading is in quarter degrees, 360 along x
		int[] fairway = teeShot(session, 0);
		int[] rough = teeShot(session, 312);
		assertEquals(2, fairway[4]);
		assertEquals(4, rough[4]);
		int carry = (int) Math.hypot(rough[0], rough[1]);
		assertTrue(Math.abs(carry - fairway[0]) < fairway[0] / 10);
		double fairwayRoll = Math.hypot(fairway[2] - fairway[0], fairway[3] - fairway[1]);
		double roughRoll = Math.hypot(rough[2] - rough[0], rough[3] - rough[1]);
		assertTrue(fairwayRoll + " on the fairway, " + roughRoll + " in the rough", fairwayRoll > 1.5 * roughRoll);

		// 40 degrees off the cup the ball flies past the edge of the hole's ground: the stroke
		// counts and the ball is back on the tee
		int[] lost = teeShot(session, 200);
		assertEquals(0, lost[2]);
		assertEquals(0, lost[3]);
		assertEquals(3, ((Number) GolfPuttTest.call(MidletHost.get(mobile, "settings"), "getCell", (byte) 1)).intValue());
	}
}
