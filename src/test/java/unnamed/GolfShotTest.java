package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import FendaRio.EASports.Mobile;

/**
 * Strikes the ball through ShotController's animation callbacks, as the golfer's "fore"
 * sequence does, over flat ground built in the hole renderer's own scene classes.
 */
public class GolfShotTest {

    private static Object allocate(Class c) throws Exception {
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object unsafe = f.get(null);
        return unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, c);
    }

    private static void setField(Object target, String name, int value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.setInt(target, value);
    }

    /** One square slot of ground per entry {half size, surface}; the first that holds a point wins. */
    private static StateHolder ground(int[][] squares) {
        CellGrid level = new CellGrid(4 * squares.length);
        SceneGraph scene;
        for (int i = 0; i < squares.length; i++) {
            short h = (short) squares[i][0];
            level.setCell(4 * i, (short) -h, (short) 0, (short) -h);
            level.setCell(4 * i + 1, h, (short) 0, (short) -h);
            level.setCell(4 * i + 2, h, (short) 0, h);
            level.setCell(4 * i + 3, (short) -h, (short) 0, h);
        }
        scene = new SceneGraph(level, squares.length);
        CellArray normals = new CellArray(1);
        normals.setCell(0, (short) 0, (short) 256, (short) 0);
        scene.setListener(normals);
        for (int i = 0; i < squares.length; i++) {
            ShortArray ids = new ShortArray(6);
            short[] corners = { 0, 2, 1, 0, 3, 2 };
            for (int k = 0; k < 6; k++) {
                ids.put(k, (short) (4 * i + corners[k]));
            }
            Binding lie = new Binding();
            lie.setFlags((byte) squares[i][1]);
            ComponentStack slot = new ComponentStack(level, ids, lie);
            slot.setCurrent(new ShortArray(2));
            scene.addSlot(slot);
        }
        StateHolder root = new StateHolder();
        root.setState(scene);
        return root;
    }

    private static ShotController golfer(int[][] squares) throws Exception {
        Mobile mobile = (Mobile) allocate(Mobile.class);
        mobile.resourceCache = (HoleRenderer) allocate(HoleRenderer.class);
        mobile.resourceCache.sceneRoot = ground(squares);
        ShotController2 game = new ShotController2();
        game.golfer = mobile;
        game.collisionSystem = new ByteWriter(new SoundPlayer());
        game.ballPosition = new Ball2(game);
        ShotController shot = new ShotController(game);
        game.cameraModel = shot;
        shot.clubs = new ClubData[14];
        for (short i = 0; i < 14; i++) {
            shot.clubs[i] = new ClubData();
            shot.clubOrder[i] = i;
        }
        shot.loadClubTable((byte) 1);
        game.ballPosition.placeAt(new Vector3());
        return shot;
    }

    /** Plays the swing's frame value with the club at sorted position club, then lets the ball stop. */
    private static Ball2 strike(ShotController shot, int club, int power, byte substate, short frame) {
        shot.clubIndex = club;
        shot.substate = substate;
        shot.state = 1;
        shot.power = power;
        shot.onValue(frame);
        Ball2 ball = shot.game.ballPosition;
        for (int i = 0; i < 3000 && !ball.isSettled(); i++) {
            ball.update(shot.game.golfer);
        }
        assertTrue(ball.isSettled());
        return ball;
    }

    @Test
    public void driverFliesWhereTheAimShowsAndFartherThanAWedge() throws Exception {
        ShotController shot = golfer(new int[][] { { 20000, 2 } });
        setField(shot.game, "aimHeading", 0);
        shot.game.powerPercent = 100;
        shot.clubIndex = 0;
        shot.updateAim(false);
        int aimed = FixedMath.fromFixed4(shot.game.ballPosition.aimTarget.x);
        Ball2 ball = strike(shot, 0, 100, (byte) 1, (short) 8);
        // the heading starts at 90 degrees, along +x
        assertTrue(Math.abs(ball.landingPoint.x - aimed) < aimed / 20);
        assertEquals(0, ball.marker.z);
        int driver = ball.marker.x;
        assertTrue(driver > ball.landingPoint.x);

        shot = golfer(new int[][] { { 20000, 2 } });
        setField(shot.game, "aimHeading", 0);
        int wedge = strike(shot, 10, 100, (byte) 2, (short) 8).marker.x;
        assertTrue(wedge > 0 && driver > wedge + 1000);
    }

    @Test
    public void tenMetresShowAsThirtyTwoFeet() {
        // computeStat's imperial kind 1 shifts the converted 4-bit fixed point value down to feet
        assertEquals(32, FixedMath.shiftDown4(ShotController2.metersToFeet(FixedMath.toFixed4(10))));
    }

    @Test
    public void crossWindPushesTheBallSideways() throws Exception {
        // the shot goes along +x and the wind blows along z
        ShotController shot = golfer(new int[][] { { 20000, 2 } });
        setField(shot.game, "angle", 0);
        setField(shot.game, "aimHeading", FixedMath.toFixed4(8));
        Ball2 ball = strike(shot, 0, 100, (byte) 1, (short) 8);
        assertTrue(ball.marker.z < -32);
    }

    @Test
    public void puttAtTheHoleDropsAndAShortOneStops() throws Exception {
        ShotController shot = golfer(new int[][] { { 20000, 3 } });
        shot.game.aimDirection.x = 160;
        shot.game.lieIndex = 160 * 160;
        // the putter's frame value 4 hits with the meter's power plus 20
        Ball2 ball = strike(shot, 13, 80, (byte) 3, (short) 4);
        assertTrue(ball.isInHole());
        assertEquals(160, ball.marker.x);

        shot = golfer(new int[][] { { 20000, 3 } });
        shot.game.aimDirection.x = 160;
        shot.game.lieIndex = 160 * 160;
        ball = strike(shot, 13, 20, (byte) 3, (short) 4);
        assertFalse(ball.isInHole());
        assertTrue(ball.marker.x > 0 && ball.marker.x < 160);
    }

    @Test
    public void ballInTheWaterIsPlayedAgainFromWhereItWasStruck() throws Exception {
        ShotController shot = golfer(new int[][] { { 100, 1 }, { 20000, 8 } });
        Ball2 ball = strike(shot, 5, 100, (byte) 2, (short) 8);
        assertEquals(0, ball.marker.x);
        assertEquals(8, ball.surface);
        assertTrue(ball.isInHazard());
    }
}
