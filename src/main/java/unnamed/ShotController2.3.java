package unnamed;

import FendaRio.EASports.Mobile;

import javax.microedition.lcdui.Graphics;

/**
 * Shot-screen controller. screenMode picks how keys are read and what is shown, and mode 34 stands
 * for a paused state whose underlying mode is held in defaultAction.
 */
public final class ShotController2 implements SoundPaths, Listener {

    public static final int ACTION_HALF_SPEED = FixedMath.toFixed(-4);
    private static int LOOK_PITCH = FixedMath.fromFixed(-1152);
    public static final int ACTION_THREE_QUARTERS;
    public static final int ACTION_ONE;
    public static int maxPower = 100;

    byte subState;

    private boolean active = true;
    private boolean paused;
    private boolean inPlayFrame;

    private Entity aimVector2;

    public ShotController cameraModel;

    public Ball2 ballPosition;

    private Vector3 aimPoint2;

    public final Point aimVector;

    private Vector3 aimTarget;

    public final Vector3 targetPoint;

    private int aimAngle;

    public int clubIndex2;

    private int clubIndex;

    private byte defaultAction;

    public short[][] terrainGrid;

    private int markerPhase;

    private TextRenderer smallFont;

    private final Vector3 landingPoint;

    private int lastDelta;

    private byte cameraMode;

    private int aimHeading;

    public byte screenMode;

    public byte aimDirection3;

    /** Bit set of pending directions: 1, 2, 4 and 8. */
    private byte autoFollowMode;

    protected final Vector3 aimDirection;

    private int ballHeightLevel;

    private final Vector3 dropPoint;

    private final Vec3 ballRenderer;

    /** Progress bits of the cheat key sequence; 63 means unlocked. */
    private byte cheatLevel;

    private byte buttonMask;

    short enteredNumber;

    private int cellWidth;

    private int menuIndex;

    private long lastInputTime;

    /**
     * Handles a key press. Returns true when the key was consumed.
     */
    public final boolean onKeyPressed(Mobile mobile, int key) {
        // Mode 1 takes no input at all, not even the cheat keys.
        if (this.screenMode == 1) {
            return false;
        }
        // While the cheat is unlocked, direction keys set button bits and digit keys build a number
        if (Mobile.cheatEnabled && this.cheatLevel == 63) {
            int handled = 0;
            switch(key) {
                case 1:
                    this.buttonMask |= 4;
                    handled = 1;
                    break;
                case 2:
                    this.buttonMask |= 1;
                    handled = 1;
                    break;
                case 5:
                    this.buttonMask |= 2;
                    handled = 1;
                    break;
                case 6:
                    this.buttonMask |= 8;
                    handled = 1;
                    break;
                case 35:
                    handled = 1;
                    break;
                case 48:
                    this.enteredNumber *= 10;
                    handled = 1;
                    break;
                case 49:
                    this.enteredNumber *= 10;
                    this.enteredNumber++;
                    handled = 1;
                    break;
                case 50:
                    this.enteredNumber *= 10;
                    this.enteredNumber += 2;
                    handled = 1;
                    break;
                case 51:
                    this.enteredNumber *= 10;
                    this.enteredNumber += 3;
                    handled = 1;
                    break;
                case 52:
                    this.enteredNumber *= 10;
                    this.enteredNumber += 4;
                    handled = 1;
                    break;
                case 53:
                    this.enteredNumber *= 10;
                    this.enteredNumber += 5;
                    handled = 1;
                    break;
                case 54:
                    this.enteredNumber *= 10;
                    this.enteredNumber += 6;
                    handled = 1;
                    break;
                case 55:
                    this.enteredNumber *= 10;
                    this.enteredNumber += 7;
                    handled = 1;
                    break;
                case 56:
                    this.enteredNumber *= 10;
                    this.enteredNumber += 8;
                    handled = 1;
                    break;
                case 57:
                    this.enteredNumber *= 10;
                    this.enteredNumber += 9;
                    handled = 1;
                    break;
                default:
                    break;
            }
            // This keeps enteredNumber in 0..200. The largest value before the check is 200*10+9 =
            // 2009, so the short cannot overflow.
            if (this.enteredNumber >= 201) {
                this.enteredNumber = 0;
            }
            if (handled > 0) {
                return true;
            }
        }
        // Keys that break out of this block (2 and a '4' that advances the sequence) fall to the
        // left/decrement handling at the end. Keys that break out of the inner switch only (5 and
        // '6') run the right/increment handling.
        rightKey: {
            switch(key) {
                case -8:
                    return true;
                case -7:
                    // An unlocked cheat takes precedence over the screen and menu actions. Using
                    // it also resets the sequence, so it has to be entered again.
                    if (Mobile.cheatEnabled && this.cheatLevel == 63) {
                        this.ballPosition.resetPosition();
                        this.cheatLevel = 0;
                        return true;
                    } else if (this.screenMode == 12) {
                        this.handleAction(9);
                        return true;
                    } else if (this.menuIndex == 2) {
                        this.handleAction(10);
                        return true;
                    } else {
                        return false;
                    }
                case -6:
                    if (Mobile.cheatEnabled && this.cheatLevel == 63) {
                        this.aimHeading = 0;
                        this.cheatLevel = 0;
                        return true;
                    }

                    return false;
                case 1:
                case 50:
                    if (Mobile.cheatEnabled && this.cheatLevel == 63) {
                        return true;
                    }

                    switch(this.screenMode) {
                        case 6:
                        case 9:
                        case 12:
                            this.autoFollowMode |= 4;
                            break;
                        case 22:
                            mobile.clock.stop();
                            break;
                        case 28:
                            this.smallFont.scroll((byte) 0);
                            break;
                        default:
                            break;
                    }

                    return true;
                case 2:
                    break rightKey;
                case 5:
                    break;
                case 6:
                case 56:
                    switch(this.screenMode) {
                        case 6:
                        case 9:
                        case 12:
                            this.autoFollowMode |= 8;
                            break;
                        case 22:
                            mobile.clock.scrollDown();
                            break;
                        case 28:
                            this.smallFont.scroll((byte) 1);
                            break;
                        default:
                            break;
                    }

                    return true;
                case 8:
                case 53:
                    if (Mobile.cheatEnabled && this.cheatLevel == 63) {
                        this.cheatLevel = 0;
                        return true;
                    }

                    switch(this.screenMode) {
                        case 6:
                            this.handleAction(0);
                            break;
                        default:
                            break;
                    }

                    return true;
                case 35:
                    if (Mobile.cheatEnabled && this.cheatLevel == 63) {
                        this.cheatLevel = 0;
                        this.setPendingScreen((byte) 10);
                        return true;
                    }

                    // '#' is the fourth step and needs bit 4, which comes from '3'.
                    if ((this.cheatLevel & 4) == 4) {
                        this.cheatLevel |= 8;
                    } else {
                        this.cheatLevel = 0;
                    }

                    return true;
                case 42:
                    if (Mobile.cheatEnabled && this.cheatLevel == 63) {
                        return true;
                    }

                    // '*' always starts the sequence, and any progress already made is kept. It
                    // still does its normal screen action.
                    this.cheatLevel |= 1;
                    switch(this.screenMode) {
                        case 8:
                        case 9:
                            this.active = !this.active;
                            break;
                        default:
                            break;
                    }

                    return true;
                case 48:
                    switch(this.screenMode) {
                        case 5:
                            // The result is the same either way: the key counts as consumed only
                            // while currentTimeMillis is at most 1200.
                            if (System.currentTimeMillis() <= 1200L) {
                                return true;
                            }
                            if (!this.inPlayFrame) {
                                return false;
                            }

                            return false;
                        case 12:
                            this.handleAction(0);
                            return false;
                        default:
                            return false;
                    }
                case 49:
                    if ((this.cheatLevel & 1) == 1) {
                        this.cheatLevel |= 2;
                    } else {
                        this.cheatLevel = 0;
                    }

                    return true;
                case 51:
                    if ((this.cheatLevel & 2) == 2) {
                        this.cheatLevel |= 4;
                    } else {
                        this.cheatLevel = 0;
                    }

                    return true;
                case 52:
                    // '4' keeps its normal left action even while it advances the sequence,
                    // because both paths break to the left handling.
                    if ((this.cheatLevel & 8) == 8) {
                        this.cheatLevel |= 16;
                        break rightKey;
                    }

                    this.cheatLevel = 0;
                    break rightKey;
                case 54:
                    // '6' does the same with the right handling.
                    if ((this.cheatLevel & 16) == 16) {
                        this.cheatLevel |= 32;
                        break;
                    }

                    this.cheatLevel = 0;
                    break;
                case 55:
                case 57:
                    return false;
                default:
                    return false;
            }

            switch(this.screenMode) {
                case 5:
                    if (this.menuIndex == 1) {
                        // In menu 1 of mode 5, right picks the previous club in sorted order. Aim,
                        // target and lie are then recomputed for the new club.
                        this.cameraModel.moveClub(-1);
                        this.cameraModel.updateAim(false);
                        this.targetPoint.set(this.ballPosition.aimTarget);
                        this.updateBallLie(mobile);
                        // The pause slows down auto-repeat, but is skipped at sorted index 13, the
                        // end of the range, where the club cannot change further. This blocks the
                        // input thread.
                        if (this.cameraModel.getSortedClubIndex() != 13) {
                            try {
                                Thread.sleep(250L);
                            } catch (Throwable ignored) {
                            }
                        }

                        // -1 marks the input time as unset after a change.
                        this.lastInputTime = -1L;
                    } else {
                        this.autoFollowMode |= 2;
                        this.lastInputTime = -1L;
                    }
                    break;
                case 6:
                case 12:
                    this.autoFollowMode |= 2;
                    break;
                case 8:
                case 9:
                    if (this.menuIndex == 1) {
                        this.autoFollowMode |= 4;
                        this.lastInputTime = -1L;
                    } else {
                        this.autoFollowMode |= 2;
                        this.lastInputTime = -1L;
                    }
                    break;
                case 22:
                    mobile.clock.scrollRight();
                    break;
                default:
                    break;
            }

            return true;
        }

        switch(this.screenMode) {
            case 5:
                if (this.menuIndex == 1) {
                    // This mirrors the right-key branch: next club, with no pause at sorted index
                    // 0.
                    this.cameraModel.moveClub(1);
                    this.cameraModel.updateAim(false);
                    this.targetPoint.set(this.ballPosition.aimTarget);
                    this.updateBallLie(mobile);
                    if (this.cameraModel.getSortedClubIndex() != 0) {
                        try {
                            Thread.sleep(250L);
                        } catch (Throwable ignored) {
                        }
                    }

                    this.lastInputTime = -1L;
                } else {
                    this.autoFollowMode |= 1;
                    this.lastInputTime = -1L;
                }
                break;
            case 6:
            case 12:
                this.autoFollowMode |= 1;
                break;
            case 8:
            case 9:
                if (this.menuIndex == 1) {
                    this.autoFollowMode |= 8;
                    this.lastInputTime = -1L;
                } else {
                    this.autoFollowMode |= 1;
                    this.lastInputTime = -1L;
                }
                break;
            case 22:
                mobile.clock.scrollLeft();
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Snaps the aim target to ground height. The target point is converted to world units and
     * looked up. If the lookup finds nothing, the previous ballHeightLevel is used.
     */
    private void updateBallLie(Mobile mobile) {
        this.dropPoint.x = FixedMath.fromFixed(this.targetPoint.x);
        this.dropPoint.z = FixedMath.fromFixed(this.targetPoint.z);
        this.dropPoint.y = this.ballHeightLevel;
        // The lookup works on aimVector2.transform in place, which is why the result is read back
        // from it.
        this.aimVector2.transform.set(this.dropPoint);
        if (null != mobile.resourceCache.lookup(this.aimVector2)) {
            this.ballHeightLevel = this.aimVector2.transform.y;
        }

        this.dropPoint.set(this.aimVector2.transform);
        this.ballRenderer.set(this.aimVector2.vector);
        this.cameraMode = this.aimVector2.flags;
        this.targetPoint.y = FixedMath.toFixedHeight(this.ballHeightLevel);
        // lastDelta is the target's height above the ball, in world units.
        this.lastDelta = FixedMath.fromFixed(this.targetPoint.y - this.ballPosition.position.y);
    }

    /**
     * aimAngle holds the distance from the ball to landingPoint. clubIndex holds the distance to
     * aimDirection, or a value from the grid when the ball sits on resourceCache.lastPoint.
     */
    private void updateShotDistance(Mobile mobile) {
        this.dropPoint.x = FixedMath.fromFixed(this.ballPosition.position.x);
        this.dropPoint.y = FixedMath.fromFixed(this.ballPosition.position.y);
        this.dropPoint.z = FixedMath.fromFixed(this.ballPosition.position.z);
        this.aimAngle = distanceSquared(this.dropPoint, this.landingPoint);
        this.aimAngle = FixedMath.fromFixed(FixedMath.sqrt(this.aimAngle));
        this.clubIndex2 = distanceSquared(this.dropPoint, this.aimDirection);
        boolean atLastPoint = mobile.resourceCache.lastPoint.x == this.dropPoint.x && mobile.resourceCache.lastPoint.y == this.dropPoint.y && mobile.resourceCache.lastPoint.z == this.dropPoint.z;
        if (!atLastPoint) {
            // The distance is shifted right by 8, converted back to fixed point, and half a unit
            // is added.
            this.clubIndex = FixedMath.toFixed(FixedMath.sqrt(this.clubIndex2) >> 8) + (FixedMath.toFixed(1) >> 1);
        } else {
            // Indexed by [aimDirection2][lastTickTime - 1]. A tick time of 0 would give index -1.
            this.clubIndex = this.terrainGrid[mobile.settings.aimDirection2][mobile.settings.getLastTickTime() - 1];
        }

    }

    /**
     * Copies the shot state into mobile.settings. Nothing is done until both ballPosition and
     * cameraModel exist. Mode 34 uses the saved mode, so a paused screen keeps the look of the
     * mode beneath it.
     */
    private void applyAnimation(Mobile mobile) {
        if (this.ballPosition != null && this.cameraModel != null) {
            byte mode;
            if (this.screenMode == 34) {
                mode = this.defaultAction;
            } else {
                mode = this.screenMode;
            }

            switch(mode) {
                case 0:
                case 1:
                case 32:
                    return;
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 14:
                case 15:
                case 23:
                case 24:
                case 25:
                case 35:
                    mobile.settings.distanceBarWidth = 4;
                    mobile.settings.bestLapTime = this.aimDirection3;
                    break;
                case 13:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 36:
                // Unlisted modes fall here, so distanceBarWidth is set to the mode number itself.
                default:
                    mobile.settings.distanceBarWidth = mode;
                    mobile.settings.bestLapTime = this.aimDirection3;
                    break;
                case 26:
                case 27:
                    mobile.settings.distanceBarWidth = 30;
                    mobile.settings.bestLapTime = this.aimDirection3;
                    break;
                case 28:
                    // Mode 28 leaves bestLapTime unchanged.
                    mobile.settings.distanceBarWidth = 1;
                    break;
                case 29:
                    mobile.settings.distanceBarWidth = 4;
                    mobile.settings.bestLapTime = this.aimDirection3;
                    break;
                case 30:
                case 31:
                case 33:
                case 34:
                case 38:
                    // These modes leave distanceBarWidth unchanged. Mode 34 reaches this case only
                    // if defaultAction is itself 34.
                    mobile.settings.bestLapTime = this.aimDirection3;
            }

            mobile.settings.ballPath.setTarget(this.aimPoint2);
            mobile.settings.golfer.setPosition(this.aimVector);
            mobile.settings.ballLabel.setText(this.ballPosition.ballLabel);
            mobile.settings.refresh();
        }

    }

    /**
     * Enters mode 34 and saves the mode to return to in defaultAction. Modes 29, 30, 32, 33 and 34
     * are left as they are, so calling this twice never overwrites the saved mode with 34. Mode 24
     * is saved as 23.
     */
    public final void pushGameState() {
        switch(this.screenMode) {
            case 24:
                this.defaultAction = 23;
                this.screenMode = 34;
                return;
            case 29:
            case 30:
            case 32:
            case 33:
            case 34:
                return;
            default:
                this.defaultAction = this.screenMode;
                this.screenMode = 34;
        }
    }

    public final void finishShot() {
        Mobile mobile = Mobile.getInstance();
        // Mode 28 keeps its touch controls.
        if (this.screenMode != 28) {
            TouchControls.getInstance().clearScreen();
        }

        // Modes 22 and 28 stay on their screen. All others leave the current menu screen and are
        // pushed into mode 34.
        if (this.screenMode != 22 && this.screenMode != 28) {
            mobile.menuManager.currentScreen.leave(mobile);
            this.pushGameState();
            mobile.gameCanvas.refresh();
        }
    }

    /**
     * Draws markers along the ball path until advanceAlongPath reports the end. The start offset
     * cycles with markerPhase through 0, 40 ... 360, so the markers appear to move.
     */
    private void drawAimMarkers(Mobile mobile, Graphics graphics) {
        int segmentCount;
        if ((segmentCount = this.ballPosition.segments.length) == 0) {
            return;
        }

        Point screenPoint = new Point();
        Vector3 markerPoint = new Vector3();
        Vector3 pathPoint = new Vector3();
        int step = 1;

        // Each step doubles the distance and adds 150*step. From a start of 120, this gives 120,
        // 390, 1080 and so on, spacing the markers wider further out. The path is sampled at
        // distance/4.
        for (int distance = this.markerPhase * 40 % 400; this.ballPosition.advanceAlongPath(mobile, distance >> 2, pathPoint, markerPoint, 0); distance += step * 150 + distance) {
            this.ballPosition.updateSprite((byte) 0, this.aimPoint2, markerPoint);
            mobile.resourceCache.project(markerPoint, screenPoint);
            int shadowX = screenPoint.x - (this.ballPosition.sprite.tileWidth >> 1);
            int shadowY = screenPoint.y - this.ballPosition.sprite.tileHeight + 4;
            this.ballPosition.shadowSprite.drawAt(graphics, shadowX, shadowY);
            int labelX = screenPoint.x - (this.ballPosition.sprite.tileWidth >> 1);
            int labelY = screenPoint.y - this.ballPosition.sprite.tileHeight;
            this.ballPosition.labelSprite.drawAt(graphics, labelX, labelY);
            step++;
        }

        // The marker loop moved the shared sprite, so it is put back at the ball.
        this.ballPosition.updateSprite((byte) 0, this.aimPoint2, this.ballPosition.position);
    }

    static {
        // Three quarters of one fixed unit. The division is done first, so any remainder of unit/4
        // is lost.
        ACTION_THREE_QUARTERS = FixedMath.toFixed(1) / 4 * 3;
        ACTION_ONE = FixedMath.toFixedUnit(1);
    }
}
