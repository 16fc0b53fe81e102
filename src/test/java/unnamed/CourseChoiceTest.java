package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * After the game mode the menu asks for the course: only the courses at hand are offered (the
 * bundled one and a downloaded one), a saved course that is gone gives way to the first one at
 * hand, and the round starts on the course chosen.
 */
public class CourseChoiceTest {

	private static byte lastSlot(Object settings) throws Exception {
		// Read through reflection, because the settings object comes from the MIDlet's class
		// loader.
		return ((Byte) MidletHost.get(settings, "lastSlot")).byteValue();
	}

	@Test
	public void roundStartsOnTheChosenCourseAmongThoseAtHand() throws Exception {
		final MIDlet midlet = MidletHost.start("FendaRio.EASports.Mobile");
		Object menu = MenuTest.toMainMenu(midlet);
		Object settings = MidletHost.get(midlet, "settings");
		// course 3 was saved but is not at hand; course 1 has been downloaded (its picture is stored)
		settings.getClass().getField("lastSlot").setByte(settings, (byte) 3);
		// A record under the course picture's name is what marks course 1 as downloaded.
		RecordStore store = RecordStore.openRecordStore("z9qturtur.png", true);
		store.addRecord(new byte[] {1}, 0, 1);
		store.closeRecordStore();

		MidletHost.key(MenuTest.OK); // play: the game modes
		MidletHost.key(MenuTest.OK); // the first mode: the course
		assertEquals(3, MidletHost.get(MidletHost.get(menu, "menu"), "selected"));
		// The saved course 3 is not at hand, so the choice falls back to course 0, the bundled
		// one.
		assertEquals(0, lastSlot(settings));
		MidletHost.key(MenuTest.RIGHT);
		// RIGHT steps only through the courses at hand: 0, then 1, then back to 0, never to 2 or
		// 3.
		assertEquals(1, lastSlot(settings));
		MidletHost.key(MenuTest.RIGHT);
		assertEquals(0, lastSlot(settings));

		MidletHost.key(MenuTest.OK);
		final Object handler = MidletHost.get(midlet, "profileStore");
		assertTrue(MidletHost.waitFor(30000, new MidletHost.Condition() {
			public boolean holds() throws Exception {
				Object session = MidletHost.get(handler, "session");
				// The loop polls until the session exists and its flagIndex has reached 100.
				return session != null && ((Integer) MidletHost.get(session, "flagIndex")).intValue() == 100;
			}
		}));
		// The round starts on course 0, the last one chosen after the wrap.
		assertEquals(0, ((Byte) MidletHost.get(settings, "currentSlot")).byteValue());
	}
}
