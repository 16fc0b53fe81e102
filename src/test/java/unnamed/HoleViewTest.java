package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Loads the bundled hole peb01.hgo through the game's HoleRenderer as the round does, and draws it. */
public class HoleViewTest {

	private static Object call(Object target, String name, Object... args) throws Exception {
		// getMethods sees only public methods, inherited ones included. The first one with the
		// right name and argument count wins.
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static int rgb(Image image, int x, int y) {
		int[] px = new int[1];
		image.getRGB(px, 0, 1, x, y, 1, 1);
		// The alpha byte is masked off so colours compare as plain RGB.
		return px[0] & 0xffffff;
	}

	@Test
	public void bundledHoleLoadsAnswersTheLieAndDraws() throws Exception {
		MIDlet midlet = MidletHost.start("FendaRio.EASports.Mobile");
		ClassLoader loader = midlet.getClass().getClassLoader();
		// a renderer as MainController makes it, fed the names the round passes
		Object hole = loader.loadClass("unnamed.HoleRenderer").getConstructor(int.class, int.class, int.class, int.class)
				.newInstance(0, 0, 180, 320);
		int state;
		int calls = 0;
		do {
			// Loading steps until it answers 100 (done) or -1 (failed), with at most 11 calls.
			state = (Integer) call(hole, "advanceState", "", "peb01.hgo", 0);
		} while (state != 100 && state != -1 && ++calls < 11);
		assertEquals(100, state);

		// the lie of the ground under a point: tee 1, fairway 2, green 3, rough 4, trees 7
		Object ball = loader.loadClass("unnamed.Entity").newInstance();
		Object position = MidletHost.get(ball, "transform");
		int[][] lies = { { 0, 0, 1 }, { 1000, 0, 2 }, { 2400, 30, 3 }, { 1000, 300, 4 }, { 1000, 700, 7 } };
		for (int[] lie : lies) {
			position.getClass().getField("x").setInt(position, lie[0]);
			position.getClass().getField("z").setInt(position, lie[1]);
			assertNotNull(call(hole, "findObjectAt", ball));
			assertEquals(lie[2], ((Byte) MidletHost.get(ball, "flags")).intValue());
		}
		// z is still 700 from the last lie. x 5000 lies beyond the hole's ground.
		position.getClass().getField("x").setInt(position, 5000);
		assertNull(call(hole, "findObjectAt", ball));

		// behind the tee, 80 units up, pitched 3 degrees down, looking at the cup as the loader aims
		Object camera = MidletHost.get(hole, "camera");
		int yaw = ((Integer) MidletHost.get(call(camera, "getViewport"), "x")).intValue();
		// Positions are given shifted up 4 bits: -300 << 4 is 300 units behind the tee.
		call(camera, "setPosition", -300 << 4, 80 << 4, 0);
		// 12 quarter degrees is the 3-degree pitch.
		call(camera, "setAngle", yaw, 12);
		call(hole, "drawScene", (Object) null);
		Object rasterizer = MidletHost.get(hole, "renderer");
		// The frame is flushed before paintTo copies it onto g.
		call(rasterizer, "drawFlushFrame");
		Image screen = Image.createImage(180, 320);
		Graphics g = screen.getGraphics();
		call(rasterizer, "paintTo", g);
		assertEquals(0xa8c8e0, rgb(screen, 90, 20)); // peb.png above the horizon
		assertEquals(0xa0a0a0, rgb(screen, 90, 180)); // fairway_a.raw
		assertEquals(0xc8c8c8, rgb(screen, 90, 230)); // tee.raw under the tee

		// the mini-map: outlined top view of the hole in the right-hand viewport
		loader.loadClass("unnamed.HoleRenderer").getMethod("drawBackgroundImage", Graphics.class).invoke(null, g);
		int x = ((Integer) MidletHost.get("unnamed.HoleRenderer", "overviewX")).intValue();
		int y = ((Integer) MidletHost.get("unnamed.HoleRenderer", "overviewY")).intValue();
		int height = ((Integer) MidletHost.get("unnamed.HoleRenderer", "overviewHeight")).intValue();
		assertTrue(x > 90);
		// The mini-map's left edge at half its height carries the outline colour.
		assertEquals(0xe8e8e8, rgb(screen, x, y + height / 2));

		// the green's slope overlay, seen from the front of the green
		call(camera, "setPosition", 1900 << 4, 100 << 4, 30 << 4);
		// 40 quarter degrees is 10 degrees down.
		call(camera, "setAngle", yaw, 40);
		Object green = loader.loadClass("unnamed.CourseRenderer").newInstance();
		call(green, "prepare", 11);
		call(green, "updateGrid", MidletHost.get(hole, "holePosition"), hole, 0);
		call(hole, "drawScene", (Object) null);
		call(rasterizer, "drawFlushFrame");
		call(green, "drawContours", MidletHost.get(rasterizer, "frameGraphics"), 0);
		call(rasterizer, "paintTo", g);
		int[] px = new int[180 * 320];
		screen.getRGB(px, 0, 180, 0, 0, 180, 320);
		int slopeColours = 0;
		for (int i = 0; i < px.length; i++) {
			int c = px[i] & 0xffffff;
			// These are the three slope overlay colours, written in decimal.
			if (c == 7446841 || c == 9288247 || c == 502647) {
				slopeColours++;
			}
		}
		assertTrue(slopeColours > 20);

		// looking straight up, the sky band reaches the bottom row of the frame
		call(camera, "setAngle", yaw, -360);
		call(hole, "drawScene", (Object) null);
		call(rasterizer, "drawFlushFrame");
		call(rasterizer, "paintTo", g);
		assertEquals(0x879eb2, rgb(screen, 90, 319));

		// a hole file that is not there fails the load
		calls = 0;
		do {
			state = (Integer) call(hole, "advanceState", "", "peb99.hgo", 0);
		} while (state != 100 && state != -1 && ++calls < 4);
		assertEquals(-1, state);
	}
}
