package unnamed;

/**
 * The computer's side of a controller: it steers the unit with the ball and hands commands to
 * the side's controller.
 */
public abstract class CommandSender extends GameEntity
{
    public CommandSender(int slot)
    {
        super(slot);
    }

    /**
     * A computer unit is sent to win the ball back. It is sent only when the side has no unit on
     * that job yet.
     */
    public static boolean send(int[] unit)
    {
        GameEntity side = Game.entities[unit[12]];
        // Nobody is sent when the unit already is the side's focus or the side is paused.
        if(side.focus == unit || side.isPaused)
        {
            return false;
        }
        side.setFocus(unit);
        return true;
    }

    /** A computer unit has taken the ball: its side decides what to do with it. */
    public static void sendCommand(int[] unit, int command)
    {
        Game.entities[unit[12]].handleCommand(command, unit);
    }

    /**
     * Steers the computer's dribbler: towards the goal it attacks, away from the nearest
     * opponent, sprinting when no one is close; shoots in range and passes when pressed. A unit
     * on the ball (action 9) asks as Ball.decideAction reads it (isDead shoots, isAggressive
     * passes); one the ball is coming to asks with the requests of its first touch.
     */
    public void steer(int[] unit)
    {
        int t = unit[12];
        int goalY = Game.goalLineY[Ball.getFirstFlag(t) ^ 1];
        // Aims at the middle of the line of the goal it attacks; & 0xff keeps the angle in 0..255.
        int heading = MathUtil.angleOf(12311 - unit[0], goalY - unit[1]) & 0xff;
        int[] opponent = Game.findNearest(unit, t ^ 1, 1);
        // Distances are compared squared and shifted right by 8, as are the thresholds. With no
        // opponent, near is MAX_VALUE: the unit never turns or passes and always sprints.
        int near = opponent == null ? Integer.MAX_VALUE : MathUtil.squaredDistance(unit, opponent) >> 8;
        if(near < (1536 * 1536 >> 8))
        {
            // turn an eighth towards the side away from the opponent
            int away = MathUtil.angleOf(unit[0] - opponent[0], unit[1] - opponent[1]) & 0xff;
            heading = heading + (MathUtil.wrappedDelta(heading, away) > 0 ? 32 : -32) & 0xff;
        }
        Ball.localEntity[11] = heading;
        moveDirection = heading;
        sprinting = near > (3072 * 3072 >> 8);
        boolean onBall = unit[28] == 9;
        // A one-in-four roll each tick. A shot wins over a pass when both would apply.
        if(Game.isInShootingRange(unit, Ball.getFirstFlag(t) ^ 1) && MathUtil.nextRandom() % 4 == 0)
        {
            if(onBall)
            {
                isDead = true;
            }
            else
            {
                shootRequested = true;
            }
        }
        else if(near < (1024 * 1024 >> 8) && MathUtil.nextRandom() % 3 == 0)
        {
            if(onBall)
            {
                // decideAction passes to the unit's first or second pass target
                isAggressive = Ball.getPrimaryTarget(unit) != null || Ball.getSecondaryTarget(unit) != null;
            }
            else
            {
                passRequested = true;
            }
        }
    }
}
