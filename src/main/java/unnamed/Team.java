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
            // keysDown carries keys fed in since the last tick; it is cleared so each press is
            // used once.
            int held = GameScreen3.keyState | keysDown;
            keysDown = 0;
            // dx and dy are each -1, 0 or 1, and opposite keys held together cancel.
            int dx = ((held & 8) != 0 ? 1 : 0) - ((held & 4) != 0 ? 1 : 0);
            int dy = ((held & 2) != 0 ? 1 : 0) - ((held & 1) != 0 ? 1 : 0);
            if(dx != 0 || dy != 0)
            {
                // the player steers again: a defender handed over at a set piece (Ball's action
                // 93) no longer runs on by itself
                locked = false;
                // screen up is towards the goal the side attacks
                if(Ball.getFirstFlag(t) == 1)
                {
                    // Side 1 attacks the other way, so both axes flip.
                    dx = -dx;
                    dy = -dy;
                }
                moveDirection = MathUtil.angleOf(dx, -dy) & 0xff;
                Ball.localEntity[11] = moveDirection;
            }
            else
            {
                // -1 means no steering; isMoving and Sprite2 read it.
                moveDirection = -1;
            }
            // while the other side has the ball, the keys steer the side's defender (action 13,
            // which runs along unit[21] once it moves)
            if(focus != null && focus[28] == 13 && moveDirection >= 0)
            {
                focus[21] = moveDirection;
                focus[23] = MathUtil.max(focus[23], 180);
            }
            sprinting = (held & 0x20000) != 0;
            // Bits held last tick and free now. Actions fire on release, so the kick reads the
            // meter where it stopped.
            int released = lastHeld & ~held;
            lastHeld = held;
            // in a duel (action 139) letting go of fire shoulders the dribbler, of 0 breaks away
            boolean duel = focus != null && focus[28] == 139;
            // Only a release during a duel counts; keys held in a duel do nothing here.
            nudgePending = duel && (released & 16) != 0;
            breakPending = duel && (released & 128) != 0;
            // that hand-over is made once for each start or end of a set piece: again once action
            // 93 has seen the set piece as it now stands
            if(Ball.frameReady == (Game.restartTaker != null))
            {
                cooldownState = 0;
            }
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
                    // At the side's restart, fire sets both requests, as the timed take below
                    // does.
                    shootRequested = true;
                }
                // a defender closing down (action 93) tackles
                if(focus != null && focus[28] == 93)
                {
                    focus[60] = 2;
                }
            }
            if((released & 128) != 0)
            {
                shootRequested = true;
                // The shot is a lob only if fire is still held at the moment 0 is released.
                lobRequested = (held & 16) != 0;
                if(onBall)
                {
                    isDead = true;
                }
            }
            // requestDelay keeps falling while the player waits. Once it drops below -8 * speed,
            // both requests are set again on every tick until the restart is taken.
            if(takesRestart(t) && --requestDelay < -8 * GameScreen3.speed)
            {
                shootRequested = true;
                passRequested = true;
            }
        }
        else
        {
            // the computer steers only its dribbler, through steer() during this tick's play; a
            // heading left from earlier would keep Ball.step from starting its other units. Its
            // defender closes down at a run (action 13 reads sprinting).
            moveDirection = -1;
            sprinting = true;
        }
        // The computer's side sets both requests once requestDelay reaches 0, and keeps setting
        // them each tick while its taker waits.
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
        int[] holder = holder();
        // The chase runs only in open play (matchState 2) and only when the side does not hold the
        // ball.
        if(Game.matchState == 2 && (holder == null || holder[12] != t))
        {
            chaseBall(holder);
        }
    }

    /** The unit stands (0), keeps its place in the shape (26), walks back (71) or chases (34). */
    static boolean free(int[] u)
    {
        return u[28] == 0 || u[28] == 26 || u[28] == 71 || u[28] == 34;
    }

    /**
     * The unit on the ball: Ball.pendingPass while the ball is within 1024 of it. A ball that has
     * run further from it (a touch too long, or a kick whose strike never came) is loose.
     */
    static int[] holder()
    {
        int[] u = Ball.pendingPass;
        // 1024 * 1024 = 1048576; comparing squares avoids a root.
        return u != null && MathUtil.squaredDistance(u, Ball.localEntity) < 1024 * 1024 ? u : null;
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
     * A loose ball that its last owner of this side has lost by more than 1024: the side's
     * outfield unit nearest to it goes for it (action 34) from standing or walking. A ball the
     * other side holds (holder, as holder() found it) is defended by the side's focus unit
     * (action 13, which closes down with action 93 around the points set here); a focus that is
     * free or not yet closing down hands over to the free unit nearest the spot on the ball's way
     * to the goal.
     */
    void chaseBall(int[] holder)
    {
        int[] owner = Ball.getCurrentRoute();
        // If the side touched the ball last and is still within 1024 of it, nobody chases.
        if(owner != null && owner[12] == slot && MathUtil.squaredDistance(owner, Ball.localEntity) < 1024 * 1024)
        {
            return;
        }
        int[] b = Ball.localEntity;
        int[] best;
        if(holder != null)
        {
            // the goal the side defends, and the spot 512 from the ball on the way to it, whose
            // nearest unit defends and closes down there; a defender on the dribbler's side of
            // the ball goes round to the spot 1024 beyond it to tackle
            int[] spot = Game.destination;
            // The anchor is the centre of the goal line the side defends.
            Ball.anchorX = 12311;
            Ball.anchorY = Game.goalLineY[Ball.getFirstFlag(slot)];
            int a = MathUtil.angleOf(Ball.anchorX - b[0], Ball.anchorY - b[1]);
            // >> 16 takes off the fixed-point scale of sin and cos. The same x goes to every field
            // of the chain, and the next line does the same for y.
            spot[0] = Ball.defendX = Ball.defenderCount = Ball.highVelocityFlag = b[0] + (MathUtil.sin(a) * 512 >> 16);
            spot[1] = Ball.defendY = Ball.dpCount = Ball.gkPassTarget = b[1] + (MathUtil.cos(a) * 512 >> 16);
            a = MathUtil.angleBetween(holder, b);
            Ball.formationTarget = b[0] + (MathUtil.sin(a) * 1024 >> 16);
            Ball.formationSwap = b[1] + (MathUtil.cos(a) * 1024 >> 16);
            best = Game.findNearest(spot, slot, 0);
            // The hand-over happens only when the current focus is idle or closing down and the
            // new unit is free, so a unit in another action is never pulled off.
            if((focus == null || free(focus) || focus[28] == 13) && best != null && free(best))
            {
                setFocus(best);
                // Action 13 makes the new focus defend; it moves on to 93 to close down.
                Ball.setOrder(best, 0, 0, 13);
            }
        }
        else if((best = Game.findNearest(b, slot, 0)) != null && (best[28] == 0 || best[28] == 71))
        {
            Ball.setOrder(best, 0, 0, 34);
        }
    }
}
