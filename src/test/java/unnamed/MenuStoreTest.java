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
 * product's URI to the host.
 */
public class MenuStoreTest {

	@Test
	public void storeEntryHandsTheProductUriToTheHost() throws Exception {
		Headless.main(new String[] {"--resizableDevice", "180", "320",
				"--propertiesjad", new File("src/test/resources/store.jad").getAbsolutePath(),
				"--appclasspath", new File("target/classes").getAbsolutePath(), "FendaRio.EASports.Mobile"});
		for (int i = 0; i < 200 && MIDletBridge.getMIDletAccess() == null; i++) {
			Thread.sleep(50);
		}
		MIDlet midlet = MIDletBridge.getMIDletAccess().midlet;
		MenuTest.recordHost();
		Object menu = MenuTest.toMainMenu(midlet);
		assertEquals(6, ((Integer) MidletHost.get(menu, "rowCount")).intValue());

		MidletHost.key(MenuTest.DOWN);
		MidletHost.key(MenuTest.DOWN);
		MidletHost.key(MenuTest.DOWN);
		MidletHost.key(MenuTest.OK);
		MidletHost.key(MenuTest.RIGHT);
		MidletHost.key(MenuTest.OK);
		MidletHost.key(MenuTest.OK);
		assertTrue(MidletHost.waitFor(3000, new MidletHost.Condition() {
			public boolean holds() {
				return MenuTest.host.toString().indexOf("request http://buy.example/28182") >= 0;
			}
		}));
	}
}
