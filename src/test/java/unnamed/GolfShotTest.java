package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Plays shots from the tee of the bundled first hole with the right soft key, in a round started
 * from the main menu as GolfPuttTest's putt is: the driver flies where the aim shows and farther
 * than a wedge, a cross wind pushes the ball sideways, the lie where the ball lands decides how far
 * it rolls on, and a ball that leaves the hole's ground is played again from where it was struck.
 */
public class GolfShotTest {

	private static int get(Object target, String name) throws Exception {
		// Number covers byte, short and int fields alike.
		return ((Number) MidletHost.get(target, name)).intValue();
	}

	/** Sets one of the round's own values where no key sets it, as the hole's start does. */
	private static void set(Object target, String name, int value) throws Exception {
		// getDeclaredField looks only at the object's own class, so an inherited field is not
		// found.
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(target, value);
	}

	/**
	 * Tees the ball up, takes the club at sorted position club in the club choice (-1 keeps the
	 * one offered), sets a wind of that speed across the hole (-1 keeps the hole's), turns the aim
	 * to heading (0 keeps the aim at the cup), strikes at 60 percent and answers where the ball
	 * landed and stopped, the lie it stopped on and where the aim showed it landing at that power.
	 */
	private static int[] teeShot(final Object session, int heading, int club, int wind) throws Exception {
		Object ball = MidletHost.get(session, "ballPosition");
		// A new Vector3 is the origin, the tee, which is also where a lost ball goes back to.
		Object tee = ball.getClass().getClassLoader().loadClass("unnamed.Vector3").newInstance();
		GolfPuttTest.call(ball, "placeAt", tee);
		GolfPuttTest.call(session, "setPendingScreen", (byte) 4);
		assertTrue(MidletHost.waitFor(10000, () -> GolfPuttTest.screen(session) == 5));
		final Object meter = MidletHost.get(session, "cameraModel");
		if (club >= 0) {
			// the left soft key opens the club choice and closes it; left and right step the clubs
			MidletHost.key(-6);
			// The steps are capped at 13, so a club index that is never reached cannot loop
			// forever.
			for (int i = 0; i < 13 && get(meter, "clubIndex") != club; i++) {
				MidletHost.key(get(meter, "clubIndex") < club ? -3 : -4);
			}
			MidletHost.key(-6);
			assertEquals(club, get(meter, "clubIndex"));
		}
		if (wind >= 0) {
			// the wind from heading 0 blows along -z
			set(session, "angle", 0);
			set(session, "aimHeading", wind);
		}
		// the right soft key takes the swing meter; holding it fills the meter, released near 60
		MidletHost.key(-7);
		if (heading != 0) {
			GolfPuttTest.call(meter, "setHeading", heading, true);
		}
		// The aim is read before the swing, at the power percent the meter shows now.
		Object aim = MidletHost.get(ball, "aimTarget");
		int aimX = FixedMath.fromFixed4(get(aim, "x"));
		int aimZ = FixedMath.fromFixed4(get(aim, "z"));
		int percent = get(session, "powerPercent");
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(-7);
		assertTrue(MidletHost.waitFor(5000, () -> get(meter, "power") >= 60));
		display.keyReleased(-7);
		// The wait lasts until screen 19, with the ball at rest.
		assertTrue(MidletHost.waitFor(30000, () -> GolfPuttTest.screen(session) == 19));
		Object landing = MidletHost.get(ball, "landingPoint");
		Object stop = MidletHost.get(ball, "marker");
		int power = get(meter, "power");
		// The layout is landing x and z, stop x and z, the lie, the aim scaled to the power
		// struck, and rollTarget. For example, an aim at x 2000 shown at 50 percent and struck at
		// 60 gives 2000 * 60 / 50 = 2400.
		int[] shot = {get(landing, "x"), get(landing, "z"), get(stop, "x"), get(stop, "z"), get(ball, "surface"),
				aimX * power / percent, aimZ * power / percent, get(ball, "rollTarget")};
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
	public void tenMetresShowAsThirtyTwoFeet() {
		// computeStat's imperial kind 1 shifts the converted 4-bit fixed point value down to feet
		assertEquals(32, FixedMath.shiftDown4(ShotController2.metersToFeet(FixedMath.toFixed4(10))));
	}

	@Test
	public void shotsFollowClubWindAndLieAndALostBallIsPlayedAgain() throws Exception {
		Object mobile = RoundStartTest.playFromMenu();
		final Object session = MidletHost.get(MidletHost.get(mobile, "profileStore"), "session");
		assertTrue(MidletHost.waitFor(20000, () -> GolfPuttTest.screen(session) == 5));

		// in calm air the driver lands where the aim showed and rolls on, well past a wedge struck
		// at the same meter; a wedge in a wind of 51 across the hole, the most the round's ball
		// gets, lands over 2 metres off the calm driver's line
		int[] driver = teeShot(session, 0, 0, 0);
		int[] wedge = teeShot(session, 0, 10, 51);
		// The calm driver lands within a twentieth of the aim's x distance of where the aim
		// showed.
		assertTrue(Math.hypot(driver[0] - driver[5], driver[1] - driver[6]) < driver[5] / 20);
		assertTrue(driver[2] > driver[0]);
		assertTrue(driver[2] + " against " + wedge[2], wedge[2] > 0 && driver[2] > wedge[2] + 1000);
		// The driver's line, scaled to the wedge's landing x, gives the calm z there. The drift is
		// how far the wedge's z is from it.
		int drift = driver[1] * wedge[0] / driver[0] - wedge[1];
		assertTrue(drift + " across", drift > 32);

		// peb01's fairway runs from the tee along x to the green, with rough on either side; the
		// heading is in quarter degrees, 360 along x
		int[] fairway = teeShot(session, 0, -1, -1);
		int[] rough = teeShot(session, 312, -1, -1);
		// These are the lie codes HoleViewTest reads: 2 is fairway and 4 is rough.
		assertEquals(2, fairway[4]);
		assertEquals(4, rough[4]);
		int carry = (int) Math.hypot(rough[0], rough[1]);
		// Both shots carry about the same distance, within a tenth. Only the roll differs.
		assertTrue(Math.abs(carry - fairway[0]) < fairway[0] / 10);
		double fairwayRoll = Math.hypot(fairway[2] - fairway[0], fairway[3] - fairway[1]);
		double roughRoll = Math.hypot(rough[2] - rough[0], rough[3] - rough[1]);
		assertTrue(fairwayRoll + " on the fairway, " + roughRoll + " in the rough", fairwayRoll > 1.5 * roughRoll);
		// the first landing on the fairway sets the speed for 60 percent of the club's roll; later
		// hops take some of it, but the ball rolls over half of that
		int plannedRoll = fairway[7] / 100 * 60 >> 12;
		assertTrue(fairwayRoll + " rolled of " + plannedRoll, fairwayRoll > plannedRoll / 2);

		// 40 degrees off the cup the ball flies past the edge of the hole's ground: the stroke
		// counts and the ball is back on the tee
		int[] lost = teeShot(session, 200, -1, -1);
		assertEquals(0, lost[2]);
		assertEquals(0, lost[3]);
		// Five strokes: the driver, the wedge, the fairway and rough shots, and the lost ball.
		assertEquals(5, ((Number) GolfPuttTest.call(MidletHost.get(mobile, "settings"), "getCell", (byte) 1)).intValue());
	}
}
