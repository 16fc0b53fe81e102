package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The main menu's play entry starts a round: the loader with tips runs the session's loading to
 * 100, the hole is loaded, and the hole's par and distance come from the bundled course file. Each
 * of the six game modes starts its round, from the course's .chd where the mode reads it.
 */
public class RoundStartTest {

	/**
	 * "" while the stack is empty, so polled conditions don't throw during screen changes.
	 */
	private static Object top(Object mobile) throws Exception {
		java.util.Stack stack = (java.util.Stack) MidletHost.get(MidletHost.get(mobile, "gameCanvas"), "screenStack");
		return stack.empty() ? "" : stack.peek().getClass().getName();
	}

	/** Goes through the intro and the main menu's play entry to the first hole of a round. */
	static Object playFromMenu() throws Exception {
		final Object mobile = MidletHost.start("FendaRio.EASports.Mobile");
		// Intro: language list, then the sound prompt; the menu follows the logos and its loader.
		for (int i = 0; i < 40 && top(mobile).equals("unnamed.IntroScreen"); i++) {
			// Alternates -5 and -6, at most 40 presses, until the intro leaves the top.
			MidletHost.key(i % 2 == 0 ? -5 : -6);
		}
		MidletHost.Condition menuShown = new MidletHost.Condition() {
			public boolean holds() throws Exception {
				return top(mobile).equals("unnamed.MainController");
			}
		};
		assertTrue(MidletHost.waitFor(20000, menuShown));
		// The menu's own loader may still come up on top of it; wait until the menu stays.
		Thread.sleep(2000);
		assertTrue(MidletHost.waitFor(20000, menuShown));
		Thread.sleep(1000);
		// The first root entry opens the game modes; their first entry asks for the course, which plays a round.
		MidletHost.key(-5);
		MidletHost.key(-5);
		MidletHost.key(-5);
		final Object handler = MidletHost.get(mobile, "profileStore");
		// The session exists and its flagIndex reaches 100 while the loader (GameScreen2) is on
		// top; up to 30 seconds.
		assertTrue(MidletHost.waitFor(30000, new MidletHost.Condition() {
			public boolean holds() throws Exception {
				Object session = MidletHost.get(handler, "session");
				return session != null && ((Integer) MidletHost.get(session, "flagIndex")).intValue() == 100
						&& top(mobile).equals("unnamed.GameScreen2");
			}
		}));
		assertEquals(100, ((Integer) MidletHost.get(MidletHost.get(mobile, "resourceCache"), "state")).intValue());
		// The loader waits on its "ready" soft key, then the round's screen shows the hole.
		MidletHost.key(-6);
		assertTrue(MidletHost.waitFor(5000, new MidletHost.Condition() {
			public boolean holds() throws Exception {
				return top(mobile).equals("unnamed.GameInputHandler");
			}
		}));
		return mobile;
	}

	@Test
	public void playEntryLoadsTheFirstHoleOfTheCourse() throws Exception {
		Object mobile = playFromMenu();
		Object handler = MidletHost.get(mobile, "profileStore");
		DataInputStream crs = new DataInputStream(new FileInputStream(new File("src/main/resources/peb.crs")));
		// peb.crs begins with 3 bytes, then 18 whose first is compared with clubLoft[0], then a
		// little-endian short for terrainGrid[0][0]: 0x34, 0x12 at 21 and 22 make 0x1234.
		byte[] data = new byte[3 + 18 + 2];
		crs.readFully(data);
		crs.close();
		Object session = MidletHost.get(handler, "session");
		assertEquals(data[3], ((byte[]) MidletHost.get(session, "clubLoft"))[0]);
		// The short cast keeps the sign, so 0xFF, 0xFF reads as -1 on both sides.
		assertEquals((short) ((data[22] & 0xFF) << 8 | data[21] & 0xFF), ((short[][]) MidletHost.get(session, "terrainGrid"))[0][0]);
		Object settings = MidletHost.get(mobile, "settings");
		// the current hole (CourseConditions.getTally) is hole 1
		assertEquals(1, ((byte[]) MidletHost.get(settings, "levelTallies"))[((Byte) MidletHost.get(settings, "gridWidth")).intValue()]);
	}

	/** In each game mode the menu starts a round whose first shot is played; the round's menu then leaves it. */
	@Test
	public void everyGameModeStartsItsRoundAndItsFirstShot() throws Exception {
		final MIDlet mobile = MidletHost.start("FendaRio.EASports.Mobile");
		MenuTest.toMainMenu(mobile);
		final Object handler = MidletHost.get(mobile, "profileStore");
		final Object settings = MidletHost.get(mobile, "settings");
		final Object menus = MidletHost.get(MidletHost.get(MidletHost.get(mobile, "menuManager"), "menu"), "menu");
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		// Modes 0 to 5 are the game-mode rows in order; each pass starts on the main menu's first
		// row, where the last pass left it.
		for (int mode = 0; mode < 6; mode++) {
			MidletHost.key(MenuTest.OK); // play: the game modes
			for (int i = 0; i < mode; i++) {
				MidletHost.key(MenuTest.DOWN);
			}
			MidletHost.key(MenuTest.OK); // the course
			MidletHost.key(MenuTest.OK);
			assertEquals(mode, ((Byte) MidletHost.get(settings, "mode")).intValue());
			// the loader's ready key and the round's messages pass; on the tee the swing key brings the meter
			assertTrue("mode " + mode, MidletHost.waitFor(30000, () -> {
				Object session = MidletHost.get(handler, "session");
				if (!top(mobile).equals("unnamed.GameInputHandler")) {
					MidletHost.key(MenuTest.OK);
				} else if (((Number) MidletHost.get(session, "screenMode")).intValue() == 5) {
					MidletHost.key(MenuTest.BACK);
				}
				return top(mobile).equals("unnamed.GameInputHandler") && ((Number) MidletHost.get(session, "menuIndex")).intValue() == 2;
			}));
			final Object meter = MidletHost.get(MidletHost.get(handler, "session"), "cameraModel");
			final Object ball = MidletHost.get(MidletHost.get(MidletHost.get(handler, "session"), "ballPosition"), "position");
			final int tee = ((Integer) MidletHost.get(ball, "x")).intValue();
			// Held through the display, not MidletHost.key, so the meter runs until power reaches
			// 78 before release.
			display.keyPressed(MenuTest.BACK);
			assertTrue(MidletHost.waitFor(5000, () -> ((Number) MidletHost.get(meter, "power")).intValue() >= 78));
			display.keyReleased(MenuTest.BACK);
			// the ball leaves the tee
			assertTrue("mode " + mode, MidletHost.waitFor(10000, () -> ((Integer) MidletHost.get(ball, "x")).intValue() != tee));
			// pause: the round's menu, whose second row leaves the round after an OK box
			assertTrue(MidletHost.waitFor(30000, () -> {
				if (top(mobile).equals("unnamed.GameInputHandler")) {
					MenuTest.tap(157, 300);
				} else if (!top(mobile).equals("unnamed.MainController")) {
					MidletHost.key(MenuTest.OK);
				} else if (((Integer) MidletHost.get(menus, "selected")).intValue() == 8) {
					MidletHost.key(MenuTest.DOWN);
					MidletHost.key(MenuTest.OK);
				}
				return top(mobile).equals("unnamed.MainController") && ((Integer) MidletHost.get(menus, "selected")).intValue() == 0;
			}));
		}
	}
}
