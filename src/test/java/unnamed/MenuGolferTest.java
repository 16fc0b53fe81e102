package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * The golfer chosen and coloured in the menu's golfer screen, by keys or a tap on a colour swatch,
 * is kept in tw.dat and is the one drawn in the round: the custom golfer's sprites take the chosen
 * skin's colours from /pal.bin.
 */
public class MenuGolferTest {

	@Test
	public void customGolferWearsTheChosenSkin() throws Exception {
		final MIDlet midlet = MidletHost.start("FendaRio.EASports.Mobile");
		MenuTest.toMainMenu(midlet);
		MidletHost.key(MenuTest.DOWN);
		MidletHost.key(MenuTest.DOWN);
		MidletHost.key(MenuTest.OK);
		MidletHost.key(MenuTest.LEFT); // golfer: the custom one (5)
		MidletHost.key(MenuTest.DOWN);
		MidletHost.key(MenuTest.DOWN);
		MidletHost.key(MenuTest.DOWN);
		MidletHost.key(MenuTest.RIGHT);
		MidletHost.key(MenuTest.RIGHT); // skin 2
		Object settings = MidletHost.get(midlet, "settings");
		// lastLevel holds the golfer number, 5 for the custom one.
		assertEquals(5, ((Byte) MidletHost.get(settings, "lastLevel")).intValue());
		assertEquals(2, ((Byte) MidletHost.get(settings, "skin")).intValue());
		// the swatches below the rows: a tap on the fifth shirt colour (line two) is in tw.dat for the next start
		MenuTest.tap(108, 262);
		assertEquals(4, ((Byte) MidletHost.get(settings, "shirt")).intValue());
		Class type = midlet.getClass().getClassLoader().loadClass("unnamed.CourseConditions");
		// A fresh CourseConditions from the MIDlet's loader reads tw.dat again, which shows the
		// tap was saved.
		Object next = type.newInstance();
		assertTrue(((Boolean) type.getMethod("load", new Class[0]).invoke(next, new Object[0])).booleanValue());
		assertEquals(4, ((Byte) MidletHost.get(next, "shirt")).intValue());
		assertEquals(2, ((Byte) MidletHost.get(next, "skin")).intValue());

		MidletHost.key(MenuTest.BACK);
		MidletHost.key(-1);
		MidletHost.key(-1);
		MidletHost.key(MenuTest.OK);
		MidletHost.key(MenuTest.OK);
		final Object handler = MidletHost.get(midlet, "profileStore");
		assertTrue(MidletHost.waitFor(30000, new MidletHost.Condition() {
			public boolean holds() throws Exception {
				// OK is pressed on every poll to pass the screens before the round until the
				// sprites exist.
				MidletHost.key(MenuTest.OK);
				Object session = MidletHost.get(handler, "session");
				Object shot = session == null ? null : MidletHost.get(session, "cameraModel");
				return shot != null && MidletHost.get(shot, "sprites") != null;
			}
		}));
		Object sprites = MidletHost.get(MidletHost.get(MidletHost.get(handler, "session"), "cameraModel"), "sprites");
		Image sheet = (Image) MidletHost.get(MidletHost.get(MidletHost.get(sprites, "sprite"), "sheet"), "image");
		int[] pixel = new int[1];
		// Reads the sheet's top-left pixel.
		sheet.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		// skin 2 of /pal.bin entry 3
		assertEquals(0xC68642, pixel[0] & 0xFFFFFF);
	}
}
