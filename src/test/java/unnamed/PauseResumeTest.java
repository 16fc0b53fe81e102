package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * Hiding the canvas in a round (a call, another application) and showing it again returns to the
 * shot in play: the round stays on top and the ball stays where it was. Pausing through the
 * round's menu and resuming does the same.
 */
public class PauseResumeTest {

	/** Starts a round from the main menu and waits for its first shot. */
	private static MIDlet round() throws Exception {
		final MIDlet midlet = MidletHost.start("FendaRio.EASports.Mobile");
		MenuTest.toMainMenu(midlet);
		MidletHost.key(MenuTest.OK);
		MidletHost.key(MenuTest.OK);
		MidletHost.key(MenuTest.OK); // the course
		final Object handler = MidletHost.get(midlet, "profileStore");
		assertTrue(MidletHost.waitFor(30000, new MidletHost.Condition() {
			public boolean holds() throws Exception {
				if (ScorecardTest.top(midlet).equals("unnamed.GameInputHandler")) {
					return true;
				}
				Object session = MidletHost.get(handler, "session");
				if (session != null && ((Integer) MidletHost.get(session, "flagIndex")).intValue() == 100) {
					MidletHost.key(MenuTest.OK);
				}
				return false;
			}
		}));
		Thread.sleep(1000);
		return midlet;
	}

	private static String point(Object session, String field) throws Exception {
		Object p = MidletHost.get(session, field);
		return MidletHost.get(p, "x") + " " + MidletHost.get(p, "y") + " " + MidletHost.get(p, "z");
	}

	@Test
	public void ballStaysWhereItWasAfterHideAndShow() throws Exception {
		final MIDlet midlet = round();
		Object handler = MidletHost.get(midlet, "profileStore");
		Object ball = MidletHost.get(MidletHost.get(MidletHost.get(handler, "session"), "ballPosition"), "position");
		String before = MidletHost.get(ball, "x") + " " + MidletHost.get(ball, "y") + " " + MidletHost.get(ball, "z");

		Object canvas = MidletHost.get(midlet, "gameCanvas");
		canvas.getClass().getMethod("hideNotify", new Class[0]).invoke(canvas, new Object[0]);
		assertTrue(((Boolean) MidletHost.get(canvas, "suspended")).booleanValue());
		Thread.sleep(500);
		canvas.getClass().getMethod("showNotify", new Class[0]).invoke(canvas, new Object[0]);
		Thread.sleep(1000);

		assertEquals("unnamed.GameInputHandler", ScorecardTest.top(midlet));
		ball = MidletHost.get(MidletHost.get(MidletHost.get(handler, "session"), "ballPosition"), "position");
		assertEquals(before, MidletHost.get(ball, "x") + " " + MidletHost.get(ball, "y") + " " + MidletHost.get(ball, "z"));
	}

	/**
	 * The round's pause button leaves the round for the round's menu (menu 8) with the round in
	 * mode 34; its first row takes the round back to the mode it left, with the view where it was.
	 */
	@Test
	public void pauseMenuResumesTheShotInPlay() throws Exception {
		MIDlet midlet = round();
		Object session = MidletHost.get(MidletHost.get(midlet, "profileStore"), "session");
		Object mode = MidletHost.get(session, "screenMode");
		String view = point(session, "aimPoint2");

		MenuTest.tap(157, 300);
		Thread.sleep(500);
		assertEquals("unnamed.MainController", ScorecardTest.top(midlet));
		assertEquals(34, ((Byte) MidletHost.get(session, "screenMode")).intValue());
		Object menu = MidletHost.get(MidletHost.get(MidletHost.get(midlet, "menuManager"), "menu"), "menu");
		assertEquals(8, ((Integer) MidletHost.get(menu, "selected")).intValue());

		MidletHost.key(MenuTest.OK);
		Thread.sleep(1000);
		assertEquals("unnamed.GameInputHandler", ScorecardTest.top(midlet));
		assertEquals(mode, MidletHost.get(session, "screenMode"));
		assertEquals(view, point(session, "aimPoint2"));
	}
}
