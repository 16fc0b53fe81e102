package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * A pass through the Ball engine: initEntity queues it, setOrder starts the passing action,
 * updateUnit plays it and sendBall launches the ball's trajectory at the receiver.
 */
public class BallPassTest {

    @Before
    public void startMatch() throws Exception {
        // Runs the whole match setup, so the unit tables and angle tables the pass needs exist.
        new MatchRulesTest().startMatch();
        // The same state openPlayWithBallAt sets before it places the ball.
        Game.setState(2, -1, -1, -1);
    }

    @Test
    public void aQueuedPassFliesToTheReceiver() {
        int[] passer = Ball.units[0][5];
        int[] receiver = Ball.units[0][6];
        int rx = receiver[0];
        int ry = receiver[1];
        Ball.localEntity[0] = passer[0];
        // The ball starts on the ground, 200 units past the passer along y.
        Ball.localEntity[1] = passer[1] + 200;
        Ball.localEntity[2] = 0;
        Ball.setTarget(passer, 0);
        Ball.initEntity(passer, receiver, 0, -1);
        boolean launched = false;
        int closest = Integer.MAX_VALUE;
        for (int i = 0; i < 60; i++) {
            Game.update();
            // The pass counts as launched only once bit 2 of the ball's flags is set and
            // pendingPass has left the passer.
            launched |= (Ball.localEntity[6] & 2) != 0 && Ball.pendingPass != passer;
            closest = Math.min(closest, MathUtil.distanceTo(Ball.localEntity, rx, ry));
        }
        assertTrue(launched);
        assertTrue("ball passed " + closest + " from the receiver", closest < 256);
    }
}
