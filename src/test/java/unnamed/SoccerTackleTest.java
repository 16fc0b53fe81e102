package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * In a match from the main menu the side without the ball defends: while the player stands still
 * the computer closes down the player's dribbler and tackles it (action 59); then, holding * to run
 * at the computer's dribbler and tapping fire, the player's defender tackles.
 */
public class SoccerTackleTest {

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
		// the kick-off is taken for the player, whose dribbler then stands
		assertTrue(MidletHost.waitFor(40000, () -> tackles(units, 1)));

		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(42);
		boolean tackled = false;
		// a match that ends first goes on to the next one: fire passes the result and starts it
		for (long end = System.currentTimeMillis() + 200000; !tackled && System.currentTimeMillis() < end;) {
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
