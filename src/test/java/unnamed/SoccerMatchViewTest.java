package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Plays into a match, moves the ball and draws a frame of the pitch view: the ball's sprite stands where Camera.project puts it. */
public class SoccerMatchViewTest {

	/**
	 * Returns the first declared method with this name, made callable though private, so overloads
	 * are not told apart; an unknown name throws with the name as message.
	 */
	private static Method method(Class c, String name) {
		for (Method m : c.getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m;
			}
		}
		throw new IllegalArgumentException(name);
	}

	@Test
	public void ballIsDrawnWhereTheCameraProjectsIt() throws Exception {
		MIDlet midlet = SoccerControlsTest.startMatch();
		// hold the game loop still while the frame is drawn here
		midlet.getClass().getMethod("pause").invoke(midlet);
		Thread.sleep(300);

		ClassLoader loader = midlet.getClass().getClassLoader();
		Class camera = loader.loadClass("unnamed.Camera");
		int[] ball = (int[]) MidletHost.get("unnamed.Ball", "localEntity");
		ball[0] = 14000;
		ball[1] = 18000;
		ball[2] = 0;
		// project is static and takes the ball's three coordinates, leaving its result in
		// Camera.screenPos.
		method(camera, "project").invoke(null, 14000, 18000, 0);
		int[] pos = (int[]) MidletHost.get("unnamed.Camera", "screenPos");
		// Taking off the camera offset gives the point's pixel inside the 180x320 frame.
		int x = pos[0] - ((Integer) MidletHost.get("unnamed.Camera", "cameraX")).intValue();
		int y = pos[1] - ((Integer) MidletHost.get("unnamed.Camera", "cameraY")).intValue();
		// Keeps the 5x5 block read at x-2..x+2, y-2..y+2 inside the frame.
		assertTrue(x > 2 && x < 178 && y > 18 && y < 265);

		Image frame = Image.createImage(180, 320);
		Constructor c = loader.loadClass("unnamed.GraphicsContext").getDeclaredConstructor();
		c.setAccessible(true);
		Object g = c.newInstance();
		method(g.getClass(), "setGraphics").invoke(g, frame.getGraphics());
		method(camera, "draw").invoke(null, g);

		// the 5x5 white ball centred on the projected point, on the green grass
		int[] px = new int[25];
		// Scan length 5 packs the 5x5 block row by row into px.
		frame.getRGB(px, 0, 5, x - 2, y - 2, 5, 5);
		for (int i = 0; i < 25; i++) {
			// Only the RGB bits are compared; alpha is masked off.
			assertEquals(0xFFFFFF, px[i] & 0xFFFFFF);
		}
		// A pixel 8 right and 8 down must not be white, so the frame is not simply white
		// everywhere.
		frame.getRGB(px, 0, 1, x + 8, y + 8, 1, 1);
		assertNotEquals(0xFFFFFF, px[0] & 0xFFFFFF);
	}
}
