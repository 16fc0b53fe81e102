package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * After a hole the loader shows the scorecard (GameState): the players of the round ranked by
 * their strokes over par, the holes in columns that scroll, and the card slides out on OK.
 */
public class ScorecardTest {

	/**
	 * Unlike RoundStartTest's top, an empty stack throws EmptyStackException here.
	 */
	static String top(Object midlet) throws Exception {
		java.util.Stack stack = (java.util.Stack) MidletHost.get(MidletHost.get(midlet, "gameCanvas"), "screenStack");
		return stack.peek().getClass().getName();
	}

	@Test
	public void cardRanksPlayersByStrokesAndScrolls() throws Exception {
		final Object midlet = RoundStartTest.playFromMenu();
		final Object handler = MidletHost.get(midlet, "profileStore");

		// hole 1 played by players 0, 1 and 2: 6, 3 and 7 strokes
		Object settings = MidletHost.get(midlet, "settings");
		byte[][] strokes = (byte[][]) MidletHost.get(settings, "cellValues");
		byte[] played = (byte[]) MidletHost.get(settings, "levelTallies");
		// Strokes on hole 1 (column 0): 3 < 6 < 7 ranks players 1, 0, 2.
		strokes[0][0] = 6;
		strokes[1][0] = 3;
		strokes[2][0] = 7;
		played[0] = 1;
		played[1] = 1;
		played[2] = 1;
		// clubMask 7 has three bits set, as categoryCount 3 expects; holeMask 0x3ffff has 18, as
		// holeCount 18 does.
		settings.getClass().getField("clubMask").setInt(settings, 7);
		settings.getClass().getField("holeMask").setInt(settings, 0x3ffff);
		Object loader = MidletHost.get(midlet, "inputHandler");
		Class timer = loader.getClass().getClassLoader().loadClass("unnamed.FrameTimer");
		// getMethod needs FrameTimer as the MIDlet's loader defines it, hence the lookup through
		// that loader.
		loader.getClass().getMethod("enter", new Class[] {timer, int.class}).invoke(loader, new Object[] {handler, new Integer(18)});

		final Object card = MidletHost.get(midlet, "clock");
		assertEquals(3, ((Byte) MidletHost.get(card, "categoryCount")).intValue());
		assertEquals(18, ((Byte) MidletHost.get(card, "holeCount")).intValue());
		int[] ranked = (int[]) MidletHost.get(card, "categoryOrder");
		assertEquals("fewest strokes over par first", "[1, 0, 2]", "[" + ranked[0] + ", " + ranked[1] + ", " + ranked[2] + "]");

		// keys count once the next hole is loaded; two players' rows are shown at a time, and the
		// others are reached by scrolling
		final Object screen = loader;
		assertTrue(MidletHost.waitFor(30000, new MidletHost.Condition() {
			public boolean holds() throws Exception {
				return ((Integer) MidletHost.get(screen, "alpha")).intValue() == 100;
			}
		}));
		assertEquals(2, ((Integer) MidletHost.get(card, "rowCount")).intValue());
		// it opens on the current player (0, ranked second), so the last two rows show
		assertEquals(1, ((Integer) MidletHost.get(card, "rowScroll")).intValue());
		// -1 scrolls up and stops at 0; DOWN goes back to 1, the last scroll with three rows and
		// two shown.
		MidletHost.key(-1);
		assertEquals(0, ((Integer) MidletHost.get(card, "rowScroll")).intValue());
		MidletHost.key(-1);
		assertEquals(0, ((Integer) MidletHost.get(card, "rowScroll")).intValue());
		MidletHost.key(MenuTest.DOWN);
		assertEquals(1, ((Integer) MidletHost.get(card, "rowScroll")).intValue());

		MidletHost.key(MenuTest.OK);
		// OK starts the slide out, seen as dirty turning true.
		assertTrue(MidletHost.waitFor(5000, new MidletHost.Condition() {
			public boolean holds() throws Exception {
				return ((Boolean) MidletHost.get(card, "dirty")).booleanValue();
			}
		}));
	}
}
