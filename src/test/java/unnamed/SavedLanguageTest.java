package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/**
 * The intro of a first start shows the language list; the language chosen there is kept in tw.dat,
 * so when the host starts the MIDlet again the intro skips the list and the choice stands.
 */
public class SavedLanguageTest {

	/** Waits for the intro on top of the MIDlet's screens and answers its state: 0 the language list, 1 the sound prompt. */
	private static int intro(final MIDlet midlet) throws Exception {
		// The condition is a lambda, so the found screen leaves it through this array.
		final Object[] intro = new Object[1];
		assertTrue(MidletHost.waitFor(20000, () -> {
			java.util.Stack stack = (java.util.Stack) MidletHost.get(MidletHost.get(midlet, "gameCanvas"), "screenStack");
			intro[0] = stack.empty() ? null : stack.peek();
			return intro[0] != null && intro[0].getClass().getName().equals("unnamed.IntroScreen");
		}));
		return ((Byte) MidletHost.get(intro[0], "state")).intValue();
	}

	private static int language(MIDlet midlet) throws Exception {
		return ((Byte) MidletHost.get(MidletHost.get(midlet, "settings"), "language")).intValue();
	}

	@Test
	public void languageChosenOnTheFirstStartIsKeptAndTheNextStartSkipsTheList() throws Exception {
		MIDlet first = MidletHost.start("FendaRio.EASports.Mobile");
		assertEquals(0, intro(first));
		// RIGHT moves one entry and OK takes it, giving language 2.
		MidletHost.key(MenuTest.RIGHT);
		MidletHost.key(MenuTest.OK);
		assertEquals(2, language(first));
		assertEquals(1, intro(first));

		// the host starts the MIDlet again in a new class loader, with the same record stores
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		assertTrue(MidletHost.waitFor(10000, () -> MIDletBridge.getCurrentMIDlet() != first));
		MIDlet next = MIDletBridge.getCurrentMIDlet();
		// State 1, the sound prompt: the list is skipped.
		assertEquals(1, intro(next));
		assertEquals(2, language(next));
	}
}
