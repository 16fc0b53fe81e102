package unnamed;

/**
 * One of the two sides. Each tick it turns the player's keys, or the computer's choices, into
 * the requests the match engine reads.
 */
public class Team extends TeamController
{
    /** Keys pressed since the last tick (GameCanvas2 bits). */
    public int keysDown;
    /** Ticks before the computer takes a restart. */
    public int requestDelay;
    /** Team-mate picked by the player to receive the next pass. */
    public int[] aimTarget;
    /** The keys held at the last tick. */
    int lastHeld;

    public Team(int slot)
    {
        super(slot);
    }

    void applyMode(int mode)
    {
        level = mode;
    }

    void updateAnimation()
    {
        stateData.update();
    }

    void applyFlag(boolean flag)
    {
        isActive = flag;
    }

    boolean isReadyToAct()
    {
        return !isPaused && focus != null;
    }

    /**
     * Reads this tick's input. The player's side follows the held keys: a direction steers, *
     * sprints; letting go of fire passes and of 0 shoots (0 with fire held lobs), so the kick reads
     * the meter where it stopped, and at the side's restart fire takes it (after eight seconds
     * the restart is taken for the player, as a throw-in is). The computer's side takes its
     * restarts after a short wait; its dribbler is steered by steer(). The unit nearest a loose
     * ball, or an opponent's dribbler, goes for it.
     */
    public void update()
    {
        int t = slot;
        if(Game.isControlledTeam(t))
        {
            int held = GameScreen3.keyState | keysDown;
            keysDown = 0;
            int dx = ((held & 8) != 0 ? 1 : 0) - ((held & 4) != 0 ? 1 : 0);
            int dy = ((held & 2) != 0 ? 1 : 0) - ((held & 1) != 0 ? 1 : 0);
            if(dx != 0 || dy != 0)
            {
                // screen up is towards the goal the side attacks
                if(Ball.getFirstFlag(t) == 1)
                {
                    dx = -dx;
                    dy = -dy;
                }
                moveDirection = MathUtil.angleOf(dx, -dy) & 0xff;
                Ball.localEntity[11] = moveDirection;
            }
            else
            {
                moveDirection = -1;
            }
            sprinting = (held & 0x20000) != 0;
            int released = lastHeld & ~held;
            lastHeld = held;
            // the dribbler's pass and shot are played by Ball.decideAction (isAggressive, isDead)
            boolean onBall = dribbles(t);
            if((released & 16) != 0)
            {
                passRequested = true;
                if(onBall)
                {
                    isAggressive = true;
                }
                if(takesRestart(t))
                {
                    shootRequested = true;
                }
            }
            if((released & 128) != 0)
            {
                shootRequested = true;
                lobRequested = (held & 16) != 0;
                if(onBall)
                {
                    isDead = true;
                }
            }
            if(takesRestart(t) && --requestDelay < -8 * GameScreen3.speed)
            {
                shootRequested = true;
                passRequested = true;
            }
        }
        else
        {
            // the computer steers only its dribbler, through steer() during this tick's play; a
            // heading left from earlier would keep Ball.step from starting its other units
            moveDirection = -1;
        }
        if(!Game.isControlledTeam(t) && takesRestart(t))
        {
            if(--requestDelay <= 0)
            {
                shootRequested = true;
                passRequested = true;
            }
        }
        if(!dribbles(t))
        {
            // the side has no dribbler: what it meant to do with the ball lapses
            isAggressive = false;
            isDead = false;
        }
        if(Game.matchState == 2 && (Ball.pendingPass == null || Ball.pendingPass[12] != t))
        {
            chaseBall();
        }
    }

    /** A unit of the side dribbles the ball (action 9). */
    static boolean dribbles(int t)
    {
        return Ball.pendingPass != null && Ball.pendingPass[12] == t && Ball.pendingPass[28] == 9;
    }

    /**
     * The side's restart taker waits for the kick (action 12), or walks up to the ball to play it
     * (action 15, which reads the request when it reaches the ball).
     */
    static boolean takesRestart(int t)
    {
        return Game.matchState != 2 && Game.restartTaker != null && Game.restartTaker[12] == t
            && (Game.restartTaker[28] == 12 || Game.restartTaker[28] == 15);
    }

    /**
     * A ball the other side holds, or a loose one that its last owner of this side has lost by
     * more than 1024: the side's outfield unit nearest to it goes for it (action 34) from
     * standing or walking.
     */
    void chaseBall()
    {
        int[] owner = Ball.getCurrentRoute();
        if(owner != null && owner[12] == slot && MathUtil.squaredDistance(owner, Ball.localEntity) < 1024 * 1024)
        {
            return;
        }
        int[] best = Game.findNearest(Ball.localEntity, slot, 0);
        if(best != null && (best[28] == 0 || best[28] == 71))
        {
            Ball.setOrder(best, 0, 0, 34);
        }
    }
}
