package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * In a match from the main menu the side without the ball defends: while the player stands still
 * the computer closes down the player's dribbler and takes the ball off it, tackling (action 59);
 * then, holding * to run at the computer's dribbler and tapping fire, the player's defender tackles.
 */
public class SoccerTackleTest {

	/**
	 * Looks at the 11 units of one side; slot 28 holds the action, and 59 is a tackle.
	 */
	private static boolean tackles(int[][][] units, int team) {
		for (int i = 0; i < 11; i++) {
			if (units[team][i][28] == 59) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void eachSideTackles() throws Exception {
		SoccerControlsTest.startMatch();
		final int[][][] units = (int[][][]) MidletHost.get("unnamed.Ball", "units");
		final int[] ball = (int[]) MidletHost.get("unnamed.Ball", "localEntity");
		// the kick-off is taken for the player, whose dribbler then stands: for a minute the
		// computer takes the ball off it well inside 150 ticks each time, and tackles
		boolean computerTackled = false;
		int held = 0;
		long end = System.currentTimeMillis() + 90000;
		// Stops when the dribbler keeps the ball for 150 ticks, when frameStamp passes 720, or
		// after 90 s of wall time.
		for (int tick, last = -1; held < 150 && last < 720 && System.currentTimeMillis() < end; last = tick) {
			tick = ((Integer) MidletHost.get("unnamed.Game", "frameStamp")).intValue();
			int[] owner = (int[]) MidletHost.get("unnamed.Ball", "pendingPass");
			// Counts once per new frameStamp, so polling every 5 ms does not add extra ticks.
			if (tick != last) {
				// Counts consecutive ticks only; any tick that does not match sets held back to 0.
				held = owner != null && owner[12] == 0 && owner[28] == 9 && (ball[10] & 1) == 0 ? held + 1 : 0;
			}
			computerTackled |= tackles(units, 1);
			Thread.sleep(5);
		}
		assertTrue(held < 150);
		assertTrue(computerTackled);

		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		// 42 is the * key, held down for the whole loop and released after it.
		display.keyPressed(42);
		boolean tackled = false;
		// a match that ends first goes on to the next one: fire passes the result and starts it
		for (end = System.currentTimeMillis() + 200000; !tackled && System.currentTimeMillis() < end;) {
			// Each press is released, with pauses between, so every tap reaches the game as a
			// separate fire.
			display.keyPressed(-5);
			Thread.sleep(120);
			display.keyReleased(-5);
			Thread.sleep(120);
			tackled = tackles(units, 0);
		}
		display.keyReleased(42);
		assertTrue(tackled);
	}
}
