package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * The golf menu by keys and taps: options changed in the menu are in tw.dat for the next start, no
 * store entry is offered without the MG_* properties, the profile's entries are checked, the help
 * selector's answer comes back to the menu, and the exit box ends the MIDlet. Each menu's title is
 * the one menu.lst gives it.
 */
public class MenuTest {

	/**
	 * Key codes as the emulated display receives them; the tests press them through
	 * MidletHost.key.
	 */
	static final int DOWN = -2, LEFT = -3, RIGHT = -4, OK = -6, BACK = -7;

	/** Passes the intro and waits for the main menu. */
	static Object toMainMenu(final MIDlet midlet) throws Exception {
		// the language list (when no locale is known), then the sound prompt
		for (int i = 0; i < 4; i++) {
			// Four passes at most, and OK goes only while the intro is below state 2, so a start
			// that skips the language list gets one press fewer.
			Object top = ((java.util.Stack) MidletHost.get(MidletHost.get(midlet, "gameCanvas"), "screenStack")).peek();
			if (top.getClass().getName().endsWith("IntroScreen")
					&& ((Byte) MidletHost.get(top, "state")).byteValue() < 2) {
				MidletHost.key(OK);
			}
		}
		final Object controller = MidletHost.get(midlet, "menuManager");
		// The menu counts only once it has rows and the loader (GameScreen2) is off the screen
		// stack; up to 30 seconds.
		assertTrue(MidletHost.waitFor(30000, new MidletHost.Condition() {
			public boolean holds() throws Exception {
				Object menu = MidletHost.get(controller, "menu");
				return menu != null && ((Integer) MidletHost.get(menu, "rowCount")).intValue() > 0
						&& MidletHost.get(MidletHost.get(midlet, "gameCanvas"), "screenStack").toString().indexOf("GameScreen2") < 0;
			}
		}));
		return MidletHost.get(controller, "menu");
	}

	/** Records what the MIDlet hands to the host. */
	static final StringBuffer host = new StringBuffer();

	/**
	 * Platform requests are logged and answered false without reaching the host; notifyDestroyed
	 * is logged and then passed on. host is static and grows for the life of the JVM.
	 */
	static void recordHost() {
		final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MenuTest.class.getClassLoader(),
				new Class[] {MicroEmulator.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("platformRequest")) {
							host.append("request ").append(args[0]).append('\n');
							return Boolean.FALSE;
						}
						if (method.getName().equals("notifyDestroyed")) {
							host.append("destroyed\n");
						}
						return method.invoke(emulator, args);
					}
				}));
	}

	/**
	 * A touch on the 180x320 screen, held 200 ms, then 300 ms for the game to react.
	 */
	static void tap(int x, int y) throws InterruptedException {
		MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(x, y);
		Thread.sleep(200);
		MIDletBridge.getMIDletAccess().getDisplayAccess().pointerReleased(x, y);
		Thread.sleep(300);
	}

	@Test
	public void optionsAreKeptHelpAnswersAndExitEndsTheMidlet() throws Exception {
		MIDlet midlet = MidletHost.start("FendaRio.EASports.Mobile");
		recordHost();
		Object menu = toMainMenu(midlet);
		assertEquals("no store entry without MG_* properties", 6, ((Integer) MidletHost.get(menu, "rowCount")).intValue());
		// a menu's title is the entry that menu.lst files under key 1: row 110 here, 99 in the options
		Object menus = MidletHost.get(menu, "menu");
		Method title = menus.getClass().getMethod("shotIndexAt", int.class);
		assertEquals(110, title.invoke(menus, 1));

		Object settings = MidletHost.get(midlet, "settings");
		int sound = ((Byte) MidletHost.get(settings, "sound")).intValue();
		int language = ((Byte) MidletHost.get(settings, "language")).intValue();
		int units = ((Byte) MidletHost.get(settings, "unitSystem")).intValue();
		MidletHost.key(DOWN);
		MidletHost.key(OK);
		assertEquals(99, title.invoke(menus, 1));
		// RIGHT on each of the first three option rows changes that row once: sound and units flip
		// between 0 and 1, and the language steps on with 5 wrapping to 1 (2 becomes 3, 5 becomes
		// 1).
		MidletHost.key(RIGHT);
		MidletHost.key(DOWN);
		MidletHost.key(RIGHT);
		MidletHost.key(DOWN);
		MidletHost.key(RIGHT);
		assertEquals(language % 5 + 1, ((Byte) MidletHost.get(settings, "language")).intValue());

		// what the next start reads
		Class type = midlet.getClass().getClassLoader().loadClass("unnamed.CourseConditions");
		// A fresh CourseConditions reading tw.dat shows each option was stored as it changed, with
		// the options menu still open.
		Object next = type.newInstance();
		assertTrue(((Boolean) type.getMethod("load", new Class[0]).invoke(next, new Object[0])).booleanValue());
		assertEquals(sound ^ 1, ((Byte) MidletHost.get(next, "sound")).intValue());
		assertEquals(language % 5 + 1, ((Byte) MidletHost.get(next, "language")).intValue());
		assertEquals(units ^ 1, ((Byte) MidletHost.get(next, "unitSystem")).intValue());

		// the profile: a name typed on the touch keyboard passes validateProfile, an empty
		// address fails validateEmail
		MidletHost.key(BACK);
		// After BACK, two rows down from the main menu's first row opens the profile.
		MidletHost.key(DOWN);
		MidletHost.key(DOWN);
		MidletHost.key(OK);
		tap(22, 180);
		tap(56, 180);
		MidletHost.key(OK);
		MidletHost.key(OK);
		Object box = MidletHost.get(midlet, "sceneManager");
		assertEquals(212, ((Integer) MidletHost.get(box, "itemIndex")).intValue());
		MidletHost.key(OK);
		MidletHost.key(DOWN);
		MidletHost.key(OK);
		MidletHost.key(OK);
		assertEquals(213, ((Integer) MidletHost.get(box, "itemIndex")).intValue());
		MidletHost.key(OK);

		// the help selector hands the chosen mode back to the menu, which shows its help text
		MidletHost.key(BACK);
		MidletHost.key(DOWN);
		MidletHost.key(OK);
		MidletHost.key(LEFT);
		MidletHost.key(OK);
		assertEquals(0, ((Integer) MidletHost.get(box, "state")).intValue());
		assertEquals(109, ((Integer) MidletHost.get(box, "itemIndex")).intValue());
		MidletHost.key(OK);

		// BACK to the main menu brings the exit box; OK on it must end in notifyDestroyed, seen
		// through recordHost.
		MidletHost.key(BACK);
		MidletHost.key(OK);
		assertTrue(MidletHost.waitFor(3000, new MidletHost.Condition() {
			public boolean holds() {
				return host.toString().indexOf("destroyed") >= 0;
			}
		}));
	}
}
