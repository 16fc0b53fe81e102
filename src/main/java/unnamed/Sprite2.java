package unnamed;

/**
 * A side whose input comes as game key bits (the layout of GameScreen3.keysHeld) through
 * setFlags, with an aim angle and actions from the touch controller. Each frame it runs the side's
 * pass and shot meter (stateData): fire (0x10) starts a pass meter, 0x80 a shot meter, and letting
 * go stops it at the level reached. The keys then go to the side as GameCanvas2 bits.
 */
class Sprite2 extends Team {
    /** Game key bit i stands for GameCanvas2 bit RAW_KEYS[i]. */
    private static final int[] RAW_KEYS = {4, 8, 1, 2, 0x10, 0x40, 0x20, 0x80, 0x20000};
    public int inputFlags;
    public int aimAngle = -1;
    public int turnFlag;

    Sprite2(int slot) {
        super(slot);
    }

    final void setFlags(int bits) {
        inputFlags = bits;
    }

    /**
     * The angle is the touch controller's, angleOf(dy, dx) on the screen; the side steers by the
     * pitch's heading, a quarter turn on, or half a turn more when the view is turned round.
     */
    final void setAimAngle(int angle, int turn) {
        // + binds before &, so the sum wraps to 0..255. Angle 200 gives 264 & 0xff = 8, or 136
        // when flipped.
        aimAngle = angle + 64 + (Camera.flipped() ? 128 : 0) & 0xff;
        turnFlag = turn;
    }

    /**
     * Action 8 asks the side to play the ball: argument 0 passes, 2 shoots.
     */
    final void setAction(int action, int arg) {
        if (action == 8 && arg == 0) {
            passRequested = true;
        } else if (action == 8 && arg == 2) {
            shootRequested = true;
        }
    }

    /**
     * cooldown holds the previous frame's flags, so a bit set in inputFlags and not in cooldown
     * was pressed this frame.
     */
    public void update() {
        // Bits held last frame drop out, so holding fire starts only one meter.
        int pressed = inputFlags & ~cooldown;
        // 0x90 is fire (0x10) or 0x80. A meter that is already running is not restarted.
        if ((pressed & 0x90) != 0 && target != null && !stateData.isActive()) {
            flags |= pressed & 0x190;
            // A pass meter rises from 0; a shot meter starts at a random level. Either gives up
            // after three seconds.
            stateData.start(target, 3, 3000, (pressed & 0x10) != 0 ? 1 : 0, slot);
        } else if ((cooldown & ~inputFlags & 0x90) != 0) {
            // Fire or 0x80, held last frame and now released, stops the meter.
            stateData.reset();
        }
        // the on-screen soft keys open the match menu, as the keys do (Game.onKeyDown)
        if ((pressed & 0x60) != 0) {
            isFlying = true;
        }
        for (int i = 0; i < RAW_KEYS.length; i++) {
            // Bits are only ORed in here; Team.update clears keysDown on the controlled side after
            // reading it.
            if ((inputFlags & 1 << i) != 0) {
                keysDown |= RAW_KEYS[i];
            }
        }
        // This must come after keysDown is filled so Team.update sees this frame's keys.
        super.update();
        // an aim held past its first three frames steers the controlled unit
        if (aimAngle >= 0 && turnFlag == 2) {
            moveDirection = aimAngle;
            Ball.localEntity[11] = aimAngle;
        }
        // Cleared so an aim steers for one frame only; setAimAngle must be called again every
        // frame.
        aimAngle = -1;
        updateState();
        // the touch controller and the meter work on the unit the side controls
        setTarget(focus);
    }
}
