package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * Hiding the canvas in a round (a call, another application) and showing it again returns to the
 * shot in play: the round stays on top and the ball stays where it was.
 */
public class PauseResumeTest {

	@Test
	public void ballStaysWhereItWasAfterHideAndShow() throws Exception {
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
}
