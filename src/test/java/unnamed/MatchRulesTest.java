package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The soccer match rules, run headless through Game and the Ball engine.
 */
public class MatchRulesTest {

    /** The angle tables as GameScreen3.start builds them from /sintab.bin and /atan.bin, when the soccer MIDlet starts. */
    static void tables() throws Exception {
        // The tables are static, so the soccer MIDlet is started only once per test run.
        if (MathUtil.sinTable == null) {
            MidletHost.start("com.ea.sdk.SDKMIDlet");
            assertTrue(MidletHost.waitFor(20000, () -> ((Integer) MidletHost.get("unnamed.GameScreen3", "state")).intValue() == 1));
            // The tables are copied from the MIDlet loader's MathUtil into this test's MathUtil,
            // which is a separate class.
            MathUtil.sinTable = (int[]) MidletHost.get("unnamed.MathUtil", "sinTable");
            MathUtil.rangeTable = (byte[]) MidletHost.get("unnamed.MathUtil", "rangeTable");
        }
        // These scratch arrays are renewed for every test.
        MathUtil.polygon = new int[4][2];
        MathUtil.intersection = new int[9];
    }

    @Before
    public void startMatch() throws Exception {
        tables();
        Game.init();
        GameData.init();
        GameData.load();
        Ball.loadTables();
        Trajectory.states = new int[2][13];
        // Neither team is the player's; thePlayersDribblerCarriesTheBall sets 0.
        Game.userTeam = -1;
        Game.reset();
        for (int step = 0; step < 3; step++) {
            Game.runStep(step);
        }
        // tables() waited for GameScreen3 state 1. The tests start from 0.
        GameScreen3.state = 0;
    }

    private static void openPlayWithBallAt(int x, int y, int z) {
        Game.setState(2, -1, -1, -1);
        int[] b = Ball.localEntity;
        b[0] = x;
        b[1] = y;
        b[2] = z;
        // The ball starts at rest.
        b[3] = b[4] = b[5] = 0;
        // Clears bit 2, the flag BallPassTest reads once a ball has been launched.
        b[6] &= ~2;
    }

    @Test
    public void matchRunsToFullTimeAndTheScoreIsTheGoalsScored() {
        int guard = 0;
        // The guard bounds the loop if the match never finishes.
        while (!Game.finished && guard++ < 20000) {
            Game.update();
            Game.finish();
        }
        assertTrue(Game.finished);
        // Full time falls exactly at two halves of ticks.
        assertEquals(2 * Game.halfTicks, Game.ticks);
        assertEquals(4, Game.matchState);
        // GameScreen3 leaves play on isFlying and shows full time through isTurnOver
        assertTrue(Game.entities[0].isFlying && Game.entities[1].isFlying);
        assertTrue(Game.isTurnOver());
        for (int t = 0; t < 2; t++) {
            assertEquals(MatchStats.counters[t][0], Game.score[t]);
        }
    }

    @Test
    public void aGoalCountsForTheAttackingTeamAndTheOtherKicksOff() {
        // team 0 defends y = 0 and attacks the goal on y = 32015
        openPlayWithBallAt(12311 + 500, 32015 + 200, 100);
        Game.update();
        assertEquals(1, Game.score[0]);
        assertEquals(0, Game.score[1]);
        assertEquals(17, Game.matchState);
        // Team 1 now takes the kick-off.
        assertEquals(1, Game.restartTaker[12]);

        openPlayWithBallAt(12311 - 500, -200, 0);
        Game.update();
        assertEquals(1, Game.score[1]);
        assertEquals(0, Game.restartTaker[12]);
    }

    @Test
    public void aBallWideOfThePostsIsNoGoal() {
        openPlayWithBallAt(12311 + 3000, 32015 + 200, 0);
        // Index 10 packs the last toucher as unit << 1 | team: 9 << 1 | 0 = 18 is unit 9 of team
        // 0.
        Ball.localEntity[10] = 9 << 1 | 0;
        Game.update();
        assertEquals(0, Game.score[0]);
        // last touched by the attackers: a goal kick for the defending team 1, taken as a free kick
        assertEquals(17, Game.matchState);
        assertEquals(1, Game.attackingTeam);
        // The goal kick spot is 32015 - 1500 = 30515, 1500 in from the goal line.
        assertEquals(30515, Ball.localEntity[1]);
    }

    @Test
    public void aThrowInGoesToTheTeamThatDidNotTouchItLast() {
        openPlayWithBallAt(-100, 12000, 0);
        // The last toucher is unit 4 of team 1, so the throw goes to team 0.
        Ball.localEntity[10] = 4 << 1 | 1;
        Game.update();
        assertEquals(5, Game.matchState);
        assertEquals(0, Game.attackingTeam);
        assertEquals(0, Game.restartTaker[12]);
    }

    /** The kick-off is a pass along the ground to the forward beside the taker; then play is open. */
    @Test
    public void theKickOffIsPassedOnTheGroundAndPlayOpens() {
        int top = 0;
        for (int i = 0; i < 40 && Ball.pendingPass == null; i++) {
            Game.update();
            Game.finish();
            top = Math.max(top, Ball.localEntity[2]);
        }
        assertTrue(top < 486);
        assertEquals(2, Game.matchState);
        // The kick-off pass goes to unit 9 of team 0.
        assertTrue(Ball.pendingPass == Ball.units[0][9]);
    }

    /** A tackle that reaches a dribbler's ball is a foul: a free kick at the spot, each time. */
    @Test
    public void aFoulInATackleGivesAFreeKick() {
        for (int k = 1; k <= 2; k++) {
            int[] d = Ball.units[1][9];
            d[0] = 12000;
            d[1] = 12000;
            Ball.setTarget(d, 1);
            Ball.setOrder(d, 0, 0, 9);
            openPlayWithBallAt(12000, 11800, 0);
            // The last toucher is the dribbler d, unit 9 of team 1.
            Ball.localEntity[10] = 9 << 1 | 1;
            int[] t = Ball.units[0][5];
            t[0] = 12000;
            t[1] = 11500;
            Ball.setOrder(t, 0, 0, 59);
            // Puts the tackle one frame past its impact frame, so this update reaches the ball.
            t[30] = CharMetrics.impactFrame(t[63]) + 1;
            Ball.updateUnit(t, 0);
            // Each tackle adds one to team 0's counter 4: 1, then 2.
            assertEquals(k, MatchStats.counters[0][4]);
            assertEquals(17, Game.matchState);
            assertEquals(1, Game.attackingTeam);
            // The 12 updates play the free kick out before the next pass.
            for (int i = 0; i < 12; i++) {
                Game.update();
            }
        }
    }

    /** Held down, the player's dribbler runs on with the ball at its feet. */
    @Test
    public void thePlayersDribblerCarriesTheBall() {
        Game.userTeam = 0;
        Ball.hitCounts[0][0] |= 2;
        GameScreen3.state = 6;
        openPlayWithBallAt(12311, 20200, 0);
        int[] u = Ball.units[0][10];
        u[0] = 12311;
        u[1] = 20000;
        Ball.setTarget(u, 0);
        for (int i = 0; i < 24; i++) {
            // Set on every tick so the key stays held.
            GameScreen3.keyState = 2;
            Game.update();
            Game.finish();
        }
        GameScreen3.keyState = 0;
        assertTrue(Ball.pendingPass == u);
        // The dribbler has run over 2000 units toward y 0.
        assertTrue(u[1] < 20000 - 2000);
        // The ball stays within 400 units of the dribbler.
        assertTrue(MathUtil.squaredDistance(u, Ball.localEntity) < 400 * 400);
    }

    /** The player's side: letting go of fire passes the dribbler's ball, letting go of 0 shoots. */
    @Test
    public void thePlayersDribblerPassesOnFireAndShootsOn0() {
        Ball.hitCounts[0][0] |= 2;
        int[] actions = new int[2];
        for (int k = 0; k < 2; k++) {
            openPlayWithBallAt(12311, 20200, 0);
            for (int i = 0; i < 11; i++) {
                // Team 1 is lined up at y 1000, 500 apart in x, far from the dribbler.
                Ball.units[1][i][0] = 1000 + i * 500;
                Ball.units[1][i][1] = 1000;
            }
            int[] u = Ball.units[0][10];
            u[0] = 12311;
            u[1] = 20000;
            Ball.setTarget(u, 0);
            Ball.setPrimaryTarget(u, Ball.units[0][9]);
            Game.update();
            Game.finish();
            // 16 is fire and 128 is the 0 key. The next tick with 0 is the release.
            GameScreen3.keyState = k == 0 ? 16 : 128;
            Game.update();
            Game.finish();
            GameScreen3.keyState = 0;
            // The loop waits up to 3 ticks for u[28] to leave 9 and records the new action.
            for (int t = 0; t < 3 && actions[k] == 0; t++) {
                Game.update();
                Game.finish();
                if (u[28] != 9) {
                    actions[k] = u[28];
                }
            }
        }
        // A pass shows as 190 or 191, and the shot as 67.
        assertTrue(actions[0] == 190 || actions[0] == 191);
        assertEquals(67, actions[1]);
    }
}
