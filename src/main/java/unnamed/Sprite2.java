package unnamed;

/**
 * The controller of one side. Each frame it holds the side's key bits (setFlags, in the layout of
 * GameScreen3.keysHeld), the aim and the last action asked for, and it runs the pass and shot
 * meter of its stateData: fire pressed starts the meter, fire released stops it.
 */
class Sprite2 extends GameEntity {
    public int flags;
    public int aimAngle;
    public int turnFlag;
    public int action = -1;
    public int actionArg;

    Sprite2(int slot) {
        super(slot);
    }

    void applyMode(int mode) {
        level = mode;
    }

    void updateAnimation() {
        updateState();
    }

    void applyFlag(boolean flag) {
        isLocked = flag;
    }

    boolean isReadyToAct() {
        return target != null && !stateData.isActive();
    }

    final void setFlags(int bits) {
        flags = bits;
    }

    final void setAimAngle(int angle, int turn) {
        aimAngle = angle;
        turnFlag = turn;
    }

    final void setAction(int action, int arg) {
        this.action = action;
        actionArg = arg;
    }

    /**
     * cooldown holds the previous frame's flags, so a bit set in flags and not in cooldown was
     * pressed this frame.
     */
    public void update() {
        int pressed = flags & ~cooldown;
        int released = cooldown & ~flags;
        if ((pressed & 0x10) != 0 && isReadyToAct()) {
            // Category 1 rises from 0 while fire is held; the meter gives up after 3 seconds.
            stateData.start(target, 3, 3000, 1, slot);
        } else if ((released & 0x10) != 0 && stateData.isActive()) {
            stateData.state = 0;
        }
        updateAnimation();
    }
}
