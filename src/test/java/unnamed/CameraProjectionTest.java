/*
 * Checks that Camera2 puts a point straight ahead and level with the camera on the centre of its
 * clip, a ground point below that centre, and refuses a point behind; it also checks that moving
 * the same Bounds re-centres the projection without touching the camera.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CameraProjectionTest {

	@Test
	public void pointAheadLandsOnTheCentreOfTheLiveClip() {
		Bounds clip = new Bounds();
		clip.setBounds(0, 0, 180, 320, 180);
		Camera2 camera = new Camera2();
		camera.setTarget(clip, 480, 320);
		camera.setPosition(0, FixedMath.scaleUp4(32), 0);
		camera.setAngle(FixedMath.shiftUp2(90), 0);
		Vector3 view = new Vector3();
		Point screen = new Point();

		Vector3 ahead = new Vector3();
		ahead.x = 1000;
		// Height 32 matches the camera's own, so this point sits on the view axis.
		ahead.y = 32;
		camera.projectPoint(ahead, view);
		assertTrue(camera.toScreen(view, screen));
		assertEquals(90, screen.x);
		assertEquals(160, screen.y);

		Vector3 ground = new Vector3();
		ground.x = 1000;
		camera.projectPoint(ground, view);
		assertTrue(camera.toScreen(view, screen));
		assertTrue(screen.y > 160);

		Vector3 behind = new Vector3();
		behind.x = -1000;
		camera.projectPoint(behind, view);
		assertFalse(camera.toScreen(view, screen));

		// the mini-map is drawn by moving the same clip onto its viewport
		clip.setBounds(131, 25, 48, 240, 180);
		camera.projectPoint(ahead, view);
		assertTrue(camera.toScreen(view, screen));
		// Centre of the moved clip: x is 131 + 48 / 2 and y is 25 + 240 / 2.
		assertEquals(131 + 24, screen.x);
		assertEquals(25 + 120, screen.y);
	}
}
