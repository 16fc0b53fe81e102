package unnamed;

/**
 * A side's controller: the AI flags that GameEntity holds, plus the sprint countdown, the
 * timing meter and the side's passing accuracy.
 */
public abstract class TeamController extends CommandSender
{
    /** Sprint countdown of the controlled unit (hides GameEntity's plain counter). */
    public Countdown timer = new Countdown();
    /** The timing meter of passes and shots; the same object as stateData. */
    public AnimationState animation;
    public AnimationState unit;
    public TeamController stats;
    public TeamController motion;
    /** Passing accuracy of the side, in percent. */
    public int accuracy;
    /** Bits 0x10, 0x80 and 0x100 mark a pass or shot meter that is running for the side. */
    public int flags;

    public TeamController(int slot)
    {
        super(slot);
        // animation and unit alias stateData, and stats and motion alias this. Replacing stateData
        // later leaves them on the old object.
        animation = stateData;
        unit = stateData;
        stats = this;
        motion = this;
    }

    /** True while the player steers the controlled unit. */
    public boolean isMoving()
    {
        // Team.update sets -1 on any tick when no direction is held.
        return moveDirection >= 0;
    }
}
