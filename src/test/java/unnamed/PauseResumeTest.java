package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A round paused, by hiding the canvas (a call, another application) or by its pause button,
 * leaves for the round's menu (menu 8) with the round in mode 34; the menu's first row takes the
 * round back to the mode it left, with the view and the ball where they were.
 */
public class PauseResumeTest {

	private interface Pause {
		void pause(Object midlet) throws Exception;
	}

	/**
	 * x y z as one string, so a position before and after compares with one assertEquals.
	 */
	private static String point(Object p) throws Exception {
		return MidletHost.get(p, "x") + " " + MidletHost.get(p, "y") + " " + MidletHost.get(p, "z");
	}

	private static void pauseAndResume(Pause pause) throws Exception {
		Object midlet = RoundStartTest.playFromMenu();
		Thread.sleep(1000);
		// Read before the pause; screenMode stays the boxed Byte and is later compared by equals.
		Object session = MidletHost.get(MidletHost.get(midlet, "profileStore"), "session");
		Object mode = MidletHost.get(session, "screenMode");
		String view = point(MidletHost.get(session, "aimPoint2"));
		String ball = point(MidletHost.get(MidletHost.get(session, "ballPosition"), "position"));

		pause.pause(midlet);
		Thread.sleep(500);
		assertEquals("unnamed.MainController", ScorecardTest.top(midlet));
		assertEquals(34, ((Byte) MidletHost.get(session, "screenMode")).intValue());
		// The round's menu is menu 8; its first row, taken by OK, resumes.
		Object menu = MidletHost.get(MidletHost.get(MidletHost.get(midlet, "menuManager"), "menu"), "menu");
		assertEquals(8, ((Integer) MidletHost.get(menu, "selected")).intValue());

		MidletHost.key(MenuTest.OK);
		Thread.sleep(1000);
		assertEquals("unnamed.GameInputHandler", ScorecardTest.top(midlet));
		assertEquals(mode, MidletHost.get(session, "screenMode"));
		assertEquals(view, point(MidletHost.get(session, "aimPoint2")));
		assertEquals(ball, point(MidletHost.get(MidletHost.get(session, "ballPosition"), "position")));
	}

	@Test
	public void hiddenAndShownRoundWaitsInItsMenu() throws Exception {
		// hideNotify must mark the canvas suspended at once; the round's menu is checked only
		// after showNotify.
		pauseAndResume(midlet -> {
			Object canvas = MidletHost.get(midlet, "gameCanvas");
			canvas.getClass().getMethod("hideNotify").invoke(canvas);
			assertTrue(((Boolean) MidletHost.get(canvas, "suspended")).booleanValue());
			Thread.sleep(500);
			canvas.getClass().getMethod("showNotify").invoke(canvas);
		});
	}

	@Test
	public void pauseButtonOpensTheRoundsMenu() throws Exception {
		// (157, 300) is the pause button near the bottom right of the 180x320 screen.
		pauseAndResume(midlet -> MenuTest.tap(157, 300));
	}
}
