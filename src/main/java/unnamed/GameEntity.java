/*
 * Abstract base for a controlled unit of a side in a ball game. It holds public state flags,
 * movement values and input requests, which its methods update from static state in Game, Ball,
 * MathUtil and Inventory. handleCommand turns a command array into flags and writes -1 into one of
 * its elements 32 and 33. setTarget swaps the target and resets flags, and updatePosition steps
 * toward Game.destination using a hold timer. updateState recomputes the threshold bands of
 * stateData for its category and advances its timer. Subclasses supply animation, mode and
 * readiness through the abstract methods.
 */
package unnamed;

public abstract class GameEntity
{
    public boolean isActive;
    public boolean isIdle;
    public boolean isHidden;
    public boolean isVisible;
    public boolean isDead;
    public boolean isRetreating;
    public boolean isMoving;
    public boolean isAttacking;
    public boolean isFlying;
    public boolean isStunned;
    public boolean isDisabled;
    public boolean isReady;
    public boolean isCasting;
    public boolean isBlocked;
    public boolean isSilenced;
    public boolean isRooted;
    public boolean isAggressive;
    public boolean isFleeing;
    public boolean isReturning;
    public boolean isPatrolling;
    public boolean isFollowing;
    public boolean isWaiting;
    public boolean isScanning;
    public boolean isCharging;
    public boolean isGuarding;
    public boolean isHealing;
    public boolean isInvulnerable;
    public boolean isTargeted;
    public boolean isRecovering;
    public boolean isSpawning;
    public boolean isDetached;
    public boolean isPaused;

    public int health;
    public boolean isLocked;
    public int speed;
    public int posX;
    public int posY;
    /**
     * Hold timer for updatePosition; speed only falls once it has counted down to zero.
     */
    private int ticks;

    public int[] path;
    public int[] waypoints;
    public int[] facing;

    /**
     * Holds the args array itself rather than a copy, so the -1 that handleCommand writes
     * afterwards shows up here too.
     */
    public int[] lastCommand;
    public int[] target;
    public int level;
    public int slot;
    public int timer;
    public int cooldown;
    public int score;
    public boolean isDirty;

    public AnimationState stateData;

    // Input of the side this entity controls: requests raised by keys or by the computer, read
    // and cleared by the match engine.
    public boolean shootRequested;
    public boolean passRequested;
    public boolean lobRequested;
    public boolean dodgeRequested;
    public boolean skillRequested;
    public boolean throwRequested;
    public boolean stopRequested;
    public boolean sprinting;
    public boolean chipShot;
    public boolean autoPlay;
    public boolean assisted;
    public boolean turnLocked;
    public boolean cameraPending;
    public boolean breakPending;
    public boolean nudgePending;
    public boolean released;
    public boolean locked;
    public boolean holding;
    public boolean moving;
    public boolean ready;
    public boolean visible;
    public boolean paused;
    public boolean isEngaged;
    public int cooldownState;
    /** Heading (0..255) the player steers in, -1 for none. */
    public int moveDirection = -1;
    public int angleLimit = -1;
    /** The unit this side controls. */
    public int[] focus;
    public int[] data;

    abstract void applyMode(int mode);

    public GameEntity(int slot)
    {
        this.slot = slot;
        this.stateData = new AnimationState();
    }

    // Hand control to another unit of the side
    public void setFocus(int[] unit)
    {
        // Both fields point at one array, so a write through either is seen through the other.
        focus = unit;
        data = unit;
    }

    // Drop every pending request
    public void clearInput()
    {
        // Only the request flags and chipShot are cleared. Sprinting, autoPlay, assisted,
        // turnLocked and the pending, holding and moving flags keep their values.
        shootRequested = false;
        passRequested = false;
        lobRequested = false;
        dodgeRequested = false;
        skillRequested = false;
        throwRequested = false;
        stopRequested = false;
        chipShot = false;
    }

    // The controlled unit has taken the ball: start dribbling with it
    public void handleState(int[] unit)
    {
        // clearInput runs last, so requests raised before taking the ball are dropped, while
        // holding and moving stay set because clearInput does not touch them.
        setFocus(unit);
        holding = true;
        moving = true;
        clearInput();
    }

    // Set timer
    public void setTimer(int n)
    {
        timer = n;
    }

    abstract void updateAnimation();

    abstract void applyFlag(boolean flag);

    abstract boolean isReadyToAct();

    // Reset the core state flags
    public final void clearFlagsA()
    {
        isIdle = false;
        isHidden = false;
        isDead = false;
        isRetreating = false;
        isMoving = false;
        isAttacking = false;
        isReady = false;
        isBlocked = false;
        isSilenced = false;
        isRooted = false;
        isAggressive = false;
        isPatrolling = false;
        isFollowing = false;
        isWaiting = false;
        isTargeted = false;
        isPaused = false;
        isRecovering = false;
        isSpawning = false;
        isCasting = false;
        isDisabled = false;
    }

    // Reset the secondary state flags
    public final void clearFlagsB()
    {
        // Unlike clearFlagsA, this keeps isDead, isAttacking and isCasting, and it also clears
        // isFleeing, isReturning and isInvulnerable.
        isIdle = false;
        isHidden = false;
        isRetreating = false;
        isMoving = false;
        isDisabled = false;
        isReady = false;
        isBlocked = false;
        isSilenced = false;
        isRooted = false;
        isAggressive = false;
        isFleeing = false;
        isReturning = false;
        isPatrolling = false;
        isFollowing = false;
        isWaiting = false;
        isInvulnerable = false;
        isTargeted = false;
        isSpawning = false;
        isPaused = false;
        isRecovering = false;
    }

    // Reset counters
    public final void resetCounters()
    {
        timer = 0;
        cooldown = 0;
    }

    // Clear paths
    public final void clearPaths()
    {
        path = null;
        waypoints = null;
    }

    // Update position toward the destination
    public final void updatePosition()
    {
        // Get current position and destination
        int[] sourcePos = Game.getPosition();
        int[] destPos = Game.destination;
        if(Game.positionSource == 0)
        {
            sourcePos = Game.fallbackPosition;
        }

        int distance = MathUtil.distance(sourcePos, destPos);
        int angle = MathUtil.angleBetween(sourcePos, destPos);

        // While isLocked, speed rises by one step per call and the timer is reloaded. Once
        // unlocked, the timer counts down first: with holdTicks 3, the first three unlocked calls
        // keep the speed and the fourth lowers it.
        if(isLocked)
        {
            // Accelerate and restart the hold timer
            speed += Game.acceleration;
            ticks = Game.holdTicks;
        }
        else
        {
            // Decelerate once the hold timer has run out
            if(ticks <= 0)
            {
                speed -= Game.acceleration;
            }
            else
            {
                ticks--;
            }
        }

        // Never overshoot the destination and never go negative
        speed = MathUtil.min(speed, distance);
        // Speed 12 with 5 left becomes 5, so a step never passes the destination, and a speed that
        // fell to -3 becomes 0. The clamped value carries into the next call.
        speed = MathUtil.max(speed, 0);

        // Fixed-point offsets (16 fractional bits)
        int dx = (MathUtil.sin(angle) * speed) >> 16;
        // A sine of 32768 (one half in this format) at speed 10 gives dx = 327680 >> 16 = 5.
        int dy = (MathUtil.cos(angle) * speed) >> 16;

        // The position is rebuilt from the source each call, never from the previous posX and
        // posY.
        posX = sourcePos[0] + dx;
        posY = sourcePos[1] + dy;
    }

    // Set target
    public final void setTarget(int[] target)
    {
        // Compares references, so passing the current array again changes no flags.
        if(this.target != target)
        {
            // This runs before the field is overwritten, because it reads and passes on the old
            // target array.
            if(target == null && this.target != null && this.target[28] == 13)
            {
                Ball.setOrder(this.target, 0, 0, 71);
            }

            isAttacking = false;

            // Clear AI state when switching targets (unless switching to the pass target)
            if(target != Ball.activeEntity)
            {
                clearFlagsA();
            }

            this.target = target;
        }
    }

    // Apply a command to the entity's state flags
    public final void handleCommand(int cmd, int[] args)
    {
        Game.currentCommand = args;

        // With both elements at -1, the switch is skipped, lastCommand keeps its old value, and
        // only isSpawning or isReady is set.
        if(args[32] == -1 && args[33] == -1)
        {
            if(MathUtil.angleDiff(args[14], args[22]) < 64 && Game.isControlledTeam(Ball.getFirstFlag(args[12])))
            {
                isSpawning = true;
            }
            else
            {
                isReady = true;
            }
        }
        else
        {
            // A cmd outside 0..3 sets no flag here but still reaches the element-32 check and
            // replaces lastCommand.
            switch(cmd)
            {
                case 0:
                    if(args[32] != -1 && path != null)
                    {
                        isInvulnerable = true;
                        isTargeted = true;
                        isReturning = false;
                    }
                    else
                    {
                        isAggressive = true;
                        isInvulnerable = true;
                        isReturning = false;
                    }
                    break;

                case 1:
                    isInvulnerable = true;
                    isFleeing = true;
                    isReturning = false;
                    break;

                case 2:
                    if(args[33] != -1)
                    {
                        isReturning = true;
                    }
                    break;

                case 3:
                    isAggressive = true;
                    isBlocked = true;
                    if(waypoints != null)
                    {
                        isTargeted = true;
                    }
                    break;
            }

            if(args[32] == -1)
            {
                isReturning = true;
            }

            lastCommand = args;
        }

        // isReturning persists between calls, and this method clears it only in cases 0 and 1, so
        // an earlier command can decide which element becomes -1 here.
        if(isReturning)
        {
            args[32] = -1;
        }
        else
        {
            args[33] = -1;
        }

        if(isAggressive && Game.isControlledTeam(Ball.getFirstFlag(Game.activeSlot)) && Game.phase == 2)
        {
            isRetreating = true;

            isAggressive = false;
        }
    }

    // Recompute the threshold bands for the current category and advance the timer
    public final void updateState()
    {
        // thresholds is written as consecutive triples covering 0 to 100. Each triple holds a
        // start, an end that the next triple starts from, and a small code.
        if(stateData.isActive())
        {
            AnimationState stateCopy = stateData;
            int[] thresholds = stateCopy.thresholds;
            if(stateData.category == 1)
            {
                if(Game.matchesSlot(slot, stateData.track) && Game.phase != 8)
                {
                    // Releasing does not end the call; the bands below are still recomputed.
                    stateData.release();
                }
                Game.selectTeam(Ball.getFirstFlag(slot) ^ 1);
                // A track 9600 away gives level 128 and baseWidth 128 * 100 >> 8 = 50. With
                // track[38] at 80 and skillLevel 100, width is max(20, 40 * 50 / 100) = 20, and
                // the checks below keep both values. The bands become 0..30 code 3, 30..70 code 2
                // and 70..100 code 0.
                int level = MathUtil.distanceTo(stateData.track, Game.targetX, Game.targetY) * 256 / 19200;
                int baseWidth = level * 100 >> 8;
                int width = MathUtil.max(20, (stateData.track[38] * 50 / 100) * (100 - baseWidth) / 100 * Game.skillLevel / 100);
                
                if(width + 30 > 100)
                    width = 70;
                if(baseWidth + width + 15 > 100)
                    baseWidth = 100 - (width + 15);
                if(baseWidth - (width + 15) < 0)
                    baseWidth = 100 - (width + 15);

                thresholds[0] = 0;
                thresholds[1] = baseWidth - width;
                thresholds[2] = 3;
                thresholds[3] = baseWidth - width;
                thresholds[4] = baseWidth + width;
                thresholds[5] = 2;
                thresholds[6] = baseWidth + width;
                thresholds[7] = 100;
                thresholds[8] = 0;
            }
            else if(stateData.category == 0)
            {
                if(target != null)
                {
                    // A target 512 away starts at 100 - 50 = 50, plus half of group. A pending
                    // pass then scales the value by (180 - angle) / 180 in 8-bit fixed point: 60
                    // at angle 90 gives 15360 / 180 = 85, times 90 is 7650, shifted right 8 gives
                    // 29.
                    int distance = 100 - (MathUtil.distance(target, Ball.localEntity) * 100 / 1024);
                    distance += stateData.group >> 1;
                    
                    if(Ball.pendingPass != null)
                    {
                        int angle = MathUtil.angleBetween(Ball.pendingPass, target);
                        angle = MathUtil.angleDiff(Ball.pendingPass[22], angle);
                        distance = (distance << 8) / 180 * (180 - angle) >> 8;
                    }

                    // Continuing the example, 29 * 74 / 100 = 21 at skillLevel 100, so the
                    // half-width is 10. The bands become 0..27 code 0, 27..40 code 2, 40..60 code
                    // 1, 60..73 code 2 and 73..100 code 0.
                    distance = distance * 74 / 100;
                    distance = MathUtil.max(distance * Game.skillLevel / 100, 1);
                    int width = MathUtil.min(distance, 75);
                    thresholds[0] = 0;
                    thresholds[1] = 50 - width / 2 - 13;
                    thresholds[2] = 0;
                    thresholds[3] = 50 - width / 2 - 13;
                    thresholds[4] = 50 - width / 2;
                    thresholds[5] = 2;
                    thresholds[6] = 50 - width / 2;
                    thresholds[7] = 50 + width / 2;
                    thresholds[8] = 1;
                    thresholds[9] = 50 + width / 2;
                    thresholds[10] = 50 + width / 2 + 13;
                    thresholds[11] = 2;
                    thresholds[12] = 50 + width / 2 + 13;
                    thresholds[13] = 100;
                    thresholds[14] = 0;
                }
            }
            else if(stateData.category == 2)
            {
                int[] trackData = target;
                int[] ballData = null;

                // The secondary target is tried only when the primary is null; if both are null,
                // thresholds keep their old values.
                if((ballData = Ball.getPrimaryTarget(trackData)) != null || (ballData = Ball.getSecondaryTarget(target)) != null)
                {
                    // intensity is used as a divisor below, so element 36 must be non-zero.
                    int intensity = (ballData[36] << 8) * 100 / 100;
                    // Element 36 of 40 gives intensity 10240 and baseWidth 20 + 8960 * 60 / 19200
                    // = 48. With target[45] at 50, curve is 10, because subtraction binds before
                    // the shift. adjusted is then 8704 * 95 / 10240 = 80, so width becomes 48 * 30
                    // / 50 = 28.
                    int baseWidth = 20 + ((intensity - 1280) * 60 / 19200);
                    baseWidth = MathUtil.min(baseWidth, 80);
                    baseWidth = MathUtil.max(baseWidth, 20);

                    int width = baseWidth;
                    int distFactor = intensity - 1536;
                    int curve = target[45] - 30 >> 1;
                    int adjusted = distFactor * (105 - curve) / intensity;

                    if(adjusted <= 100)
                    {
                        width = width * (adjusted - 50) / 50;
                    }

                    // Parsed as ((intensity - 5120) << 1) >> 8, which gives 40 here, so
                    // maxThreshold is 48 + 12636 / 526 = 72. At skillLevel 100, adjustedWidth is 0
                    // and the middle band runs from 28 to 72.
                    int threshold = intensity - 5120 << 1 >> 8;
                    int maxThreshold = baseWidth + ((100 - baseWidth) * 243 / (threshold + 486));
                    int adjustedWidth = width * (100 - Game.skillLevel) / 100;
                    int leftEdge = width + adjustedWidth;
                    int rightEdge = maxThreshold - adjustedWidth;

                    if((rightEdge - leftEdge) < 20)
                    {
                        rightEdge = leftEdge + 20;
                    }

                    leftEdge = MathUtil.max(leftEdge, 0);
                    rightEdge = MathUtil.min(rightEdge, 100);

                    thresholds[0] = 0;
                    thresholds[1] = leftEdge;
                    thresholds[2] = 3;
                    thresholds[3] = leftEdge;
                    thresholds[4] = rightEdge;
                    thresholds[5] = 2;
                    thresholds[6] = rightEdge;
                    thresholds[7] = 100;
                    thresholds[8] = 0;
                }
            }

            AnimationState soundState = stateData;

            // Returning here skips the clamping and the timer, so bands just written stay
            // unclamped.
            if(Game.phase == 4 || (Game.matchMode == 5 && !Game.matchFlag))
            {
                soundState.state = 0;
                return;
            }

            int currentTime;

            if(soundState.track != null)
            {
                StringBuffer msg = new StringBuffer();
                msg.append("player whom instantiated it:   team ");
                msg.append(soundState.track[12]);
                msg.append("  playerid :");
                msg.append(soundState.track[9]);
                msg.toString();
            }

            // Clamp range values to 0..100
            for(int i = 0; i < soundState.rangeCount * 2; i++)
            {
                soundState.thresholds[i] = MathUtil.max(soundState.thresholds[i], 0);
                soundState.thresholds[i] = MathUtil.min(soundState.thresholds[i], 100);
            }

            // Advance the running timer
            if(soundState.state == 1)
            {
                // Mode 4 adds a fixed 5 per call. Otherwise the real milliseconds since startTime
                // are added and startTime is reset, so no interval is counted twice.
                if(Inventory.timingMode == 4)
                {
                    soundState.pausedTime = 5L;
                    soundState.elapsed += soundState.pausedTime;
                }
                else
                {
                    soundState.pausedTime = System.currentTimeMillis() - soundState.startTime;
                    soundState.elapsed += soundState.pausedTime;
                    soundState.startTime = System.currentTimeMillis();
                }

                // Reaching the limit releases the state and returns before the state-4 check.
                if(soundState.elapsed >= soundState.limit)
                {
                    soundState.release();
                    return;
                }
                else
                {
                    soundState.update();
                }
            }

            // Resume once the ball is close enough to the track
            if(soundState.state == 4)
            {
                // Within 3840 of the track, the state goes back to 1 with a fresh startTime, so
                // the wait is not added to elapsed. The first timed step comes on the next call.
                if(soundState.track != null)
                {
                    currentTime = MathUtil.distance(Ball.localEntity, soundState.track);
                    if(currentTime <= 3840)
                    {
                        soundState.startTime = System.currentTimeMillis();
                        soundState.state = 1;
                    }
                }
            }
        }
    }

}
