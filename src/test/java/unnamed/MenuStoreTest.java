package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * With the MG_* properties the main menu offers the store, and a confirmed entry hands the
 * product's URI to the host. With EnableStatBoost the ball box of a round leads to the stat-boost
 * prompt, whose OK opens the game modes.
 */
public class MenuStoreTest {

	@Test
	public void storeAndStatBoostFollowTheJad() throws Exception {
		// A resizable 180 by 320 device is used, with the jad's properties and the built classes
		// on the app path.
		Headless.main(new String[] {"--resizableDevice", "180", "320",
				"--propertiesjad", new File("src/test/resources/store.jad").getAbsolutePath(),
				"--appclasspath", new File("target/classes").getAbsolutePath(), "FendaRio.EASports.Mobile"});
		// Waits up to 200 * 50 ms, 10 seconds, for the MIDlet to be up.
		for (int i = 0; i < 200 && MIDletBridge.getMIDletAccess() == null; i++) {
			Thread.sleep(50);
		}
		MIDlet midlet = MIDletBridge.getMIDletAccess().midlet;
		// Records the host's requests in MenuTest.host, so the purchase can be checked below.
		MenuTest.recordHost();
		Object menu = MenuTest.toMainMenu(midlet);
		// With the store offered, the main menu has 7 rows.
		assertEquals(7, ((Integer) MidletHost.get(menu, "rowCount")).intValue());

		MidletHost.key(MenuTest.DOWN);
		MidletHost.key(MenuTest.DOWN);
		MidletHost.key(MenuTest.DOWN);
		MidletHost.key(MenuTest.OK);
		MidletHost.key(MenuTest.RIGHT);
		MidletHost.key(MenuTest.OK);
		MidletHost.key(MenuTest.OK);
		assertTrue(MidletHost.waitFor(3000, new MidletHost.Condition() {
			public boolean holds() {
				// The confirmed entry leaves a request for the product's URI in the host's record.
				return MenuTest.host.toString().indexOf("request http://buy.example/28182") >= 0;
			}
		}));

		// the ball box (state 9) as a round opens it
		Object box = MidletHost.get(midlet, "sceneManager");
		box.getClass().getMethod("showMessage", new Class[] {int.class, int.class, int.class, int.class})
				.invoke(box, new Object[] {new Integer(5), new Integer(1), new Integer(19), new Integer(9)});
		Object canvas = MidletHost.get(midlet, "gameCanvas");
		Class handler = canvas.getClass().getClassLoader().loadClass("unnamed.EventHandler");
		canvas.getClass().getMethod("pushScreen", new Class[] {handler, int.class}).invoke(canvas, new Object[] {box, new Integer(30)});
		MidletHost.key(MenuTest.OK);
		// The first OK leads to state 18 on item 373.
		assertEquals(18, ((Integer) MidletHost.get(box, "state")).intValue());
		assertEquals(373, ((Integer) MidletHost.get(box, "itemIndex")).intValue());
		MidletHost.key(MenuTest.OK);
		// The second OK leaves the box for MainController, on row 15.
		assertEquals("unnamed.MainController", ScorecardTest.top(midlet));
		assertEquals(15, ((Integer) MidletHost.get(MidletHost.get(menu, "menu"), "selected")).intValue());
	}
}
