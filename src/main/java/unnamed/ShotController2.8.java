package unnamed;

import FendaRio.EASports.Mobile;

/**
 * Per-tick shot controller. It drives the power meter, ramps held input into ball kicks and camera
 * moves, and runs a screen state machine keyed by screenMode. Screen changes are requested through
 * setPendingScreen rather than made directly.
 */
public final class ShotController2 implements Tickable, Renderable {
    private static int minHeadingOffset = FixedPointMath.toAngle(-10);
    private static int maxHeadingOffset = FixedPointMath.toAngle(10);
    public static final int ACTION_HALF_SPEED = FixedPointMath.toFixed4(-4);
    private static int HEIGHT_OFFSET = FixedPointMath.toFixed4(-4);
    public static final int ACTION_THREE_QUARTERS = FixedPointMath.toFixed4(1) / 4 * 3;
    public static final int ACTION_FULL_SPEED = FixedPointMath.toAngle(1);
    private static int passLimit = FixedPointMath.toAngle(18);
    private static int labelOffset = FixedPointMath.toAngle(25);
    public static int maxPower = 100;
    byte overlayStage;
    private int holdTicks;
    private boolean active = true;
    private boolean loaded;
    byte pendingAction;
    boolean ballInAir;
    boolean finishedLap;
    boolean hazardHit;
    private boolean dirty;
    private boolean lockInput;
    private static long sessionStart = 0L;
    private ScreenPoint screenOffset;
    private TextRenderer smallFont;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private StringBuffer hudText;
    private short[] pathBuffer;
    private boolean pathVisible;
    private StringBuffer statusText;
    public Mobile golfer;
    public ShotController cameraModel;
    public Ball2 ballPosition;
    private Vector3 aimPoint2;
    public final ScreenPoint aimVector;
    private Vector3 shotOrigin;
    private Vector3 aimTarget;
    int flagIndex;
    public final Vector3 targetPoint;
    private Vector3 aimEnd;
    public int shotDistance;
    private int distanceTimer;
    public int clubIndex2;
    private boolean hasLie;
    private byte lastAction2;
    private byte defaultAction;
    public HoleLayout holeLayout;
    public byte[] clubLoft;
    public short[][] terrainGrid;
    private TileMap tileMap;
    private TileSet imageSet2;
    private TileSet aimSprite2;
    private TileSet aimSprite3;
    private SpriteAnimator flagAnimator;
    private SpriteAnimator windAnimator;
    private SpriteAnimator powerAnimator;
    private SpriteAnimator aimAnimator;
    private SpriteAnimator hudAnimator;
    private SpriteAnimator flagAnimator2;
    private StringBuffer labelText;
    private int flagBits;
    private final Vector3 landingPoint;
    public byte pauseFlag;
    public int chipCount;
    public int eventCount;
    private int gameMode;
    private int maxDepth;
    private int menuOffset;
    public byte screenMode;
    private byte autoAim;
    public byte aimDirection3;
    private byte autoFollowMode;
    protected final Vector3 aimDirection;
    private int elapsedTicks;
    private byte cycleIndex;
    private byte actionStage;
    private int impulseScale;
    private int cameraTilt;
    private int idleTicks;
    private String playerName;
    private byte frameDelay;
    private static boolean editorMode;
    private boolean hasPending;
    int gameState;
    private int frameTimer;
    private byte[] actionQueue;
    private int bufferLength;
    private int labelWidth;
    private boolean aimLocked2;
    private final ScreenPoint offsetVector;
    private byte buttonMask2;
    private int scrollOffset;
    private byte currentAction;
    private int menuIndex;
    private long lastInputTime;

    /**
     * Runs one frame, scaled by GameConfig.frameDelta. Order matters: the power meter is updated
     * first, then the ball ticks, then the input ramp, the screen-mode switch, the timers, the
     * queued messages and finally the label slide. Several early returns skip everything after
     * them.
     */
    public final void update(Mobile mobile) {
        if (screenMode == 1) {
            return;
        }
        // The controller only ticks once flagIndex is exactly 100. Any other value freezes the
        // meter, the ball and all timers.
        if (flagIndex != 100) {
            return;
        }
        // editorMode is static, so this cleanup runs once for every instance and is then cleared.
        if (editorMode) {
            TouchControls.getInstance().clearScreen();
            mobile.gameCanvas.back();
            editorMode = false;
        }
        ShotController meter = this.cameraModel;
        Mobile player = mobile;
        ShotController powerMeter = meter;
        // The meter is only filled or drained in states 3 and 4. In other states its animator
        // still advances and shotCount is still cleared below.
        if (meter.state == 3 || powerMeter.state == 4) {
            Mobile meterOwner = player;
            ShotController meterCopy = powerMeter;
            Mobile owner = meterOwner;
            ShotController current = powerMeter;
            // Fill time in milliseconds for a full meter. Substate 3 always uses 1000. Otherwise
            // it depends on difficulty 0, 1 or 2, and any other difficulty keeps 500.
            int fillTime = 500;
            if (current.substate == 3) {
                fillTime = 1000;
            } else if (owner.settings.difficulty == 0) {
                fillTime = 1700;
            } else if (owner.settings.difficulty == 1) {
                fillTime = 1790;
            } else if (owner.settings.difficulty == 2) {
                fillTime = 1850;
            }
            // In power mode stateTime rises until aimed is set and then falls back. Without power
            // mode it only drains toward zero and is clamped there.
            if (current.powerMode) {
                if (current.aimed) {
                    current.stateTime -= (long) (GameConfig.frameDelta * 10 / 10);
                } else {
                    current.stateTime += (long) (GameConfig.frameDelta * 10 / 10);
                }
                // stateTime is capped at 2000 ms. Reaching the cap sets aimed, which turns the
                // meter round on the next tick.
                if (current.stateTime > 2000L) {
                    current.stateTime = 2000L;
                    current.aimed = true;
                }
            } else {
                current.stateTime -= (long) GameConfig.frameDelta;
                if (current.stateTime < 0L) {
                    current.stateTime = 0L;
                }
            }
            // scale the elapsed time to a percentage of the fill time, in 8-bit fixed point
            current.power = (int) (current.stateTime << 8);
            current.power = mulDiv(current.power, fillTime << 8, 8) * 100;
            current.power >>= 8;
            // Reaching 100 percent also sets aimed, so a full meter starts draining even before
            // stateTime hits its 2000 ms cap.
            if (current.power > 100) {
                current.power = 100;
                current.aimed = true;
            }
            meterUpdate: {
                // An empty meter resets only after aimed has been set. This lets the meter start
                // from zero without resetting, while a drained swing resets it and skips the
                // sprite choice.
                if (current.power <= 0) {
                    current.power = 0;
                    if (current.aimed) {
                        current.reset();
                        break meterUpdate;
                    }
                }
                current.waiting = false;
                if (current.animator != null) {
                    // Substates 1 and 2 pick sprites in 20-point bands named "0" to "100".
                    // Substate 3 uses 25-point bands. These sequence names must exist in the
                    // animator.
                    switch (current.substate) {
                        case 1:
                        case 2:
                            {
                                if (current.aimed) {
                                    current.animator.selectSequence("100");
                                    break;
                                }
                                if (current.power < 10) {
                                    current.animator.selectSequence("0");
                                    break;
                                }
                                if (current.power < 30) {
                                    current.animator.selectSequence("20");
                                    break;
                                }
                                if (current.power < 50) {
                                    current.animator.selectSequence("40");
                                    break;
                                }
                                if (current.power < 70) {
                                    current.animator.selectSequence("60");
                                    break;
                                }
                                if (current.power < 90) {
                                    current.animator.selectSequence("80");
                                    break;
                                }
                                current.animator.selectSequence("100");
                                break;
                            }
                        case 3:
                            {
                                if (current.aimed) {
                                    current.animator.selectSequence("100");
                                    break;
                                }
                                if (current.power < 25) {
                                    current.animator.selectSequence("0");
                                    break;
                                }
                                if (current.power < 50) {
                                    current.animator.selectSequence("25");
                                    break;
                                }
                                if (current.power < 75) {
                                    current.animator.selectSequence("50");
                                    break;
                                }
                                if (current.power < 100) {
                                    current.animator.selectSequence("75");
                                    break;
                                }
                                current.animator.selectSequence("100");
                                break;
                            }
                        default:
                            break;
                    }
                }
            }
            // Power is checked again after the block because reset() may have changed it. Zero
            // power returns the meter to animation state 0.
            if (powerMeter.power == 0) {
                powerMeter.setAnimState((byte) 0);
            }
        }
        if (powerMeter.animator != null) {
            powerMeter.animator.advance(0 + GameConfig.frameDelta);
        }
        // shotCount is cleared every tick, so it only holds a value set since the last update.
        powerMeter.shotCount = 0;
        ballPosition.tick(mobile);
        // While autoAim is set, the ball still ticks but the timers, input ramp, screen modes and
        // messages are all skipped.
        if (autoAim != 0) {
            return;
        }
        gameState += GameConfig.frameDelta;
        frameTimer += GameConfig.frameDelta;
        // cameraTilt only accumulates while a follow direction or button is held, so the ramp
        // below only advances under input.
        if (autoFollowMode != 0 || buttonMask2 != 0) {
            cameraTilt += GameConfig.frameDelta;
        }
        // Every 100 ms of held input, actionStage rises by one up to 20, and impulseScale grows
        // until it reaches 1024. Screen mode 9 uses fine steps of 1, 3, then 5 so rotation stays
        // precise; other modes add 16. The last step can overshoot, for example 1020 + 16 = 1036.
        if (cameraTilt > 100 && actionStage < 20) {
            actionStage++;
            if (impulseScale < 1024) {
                int step = 1;
                if (screenMode == 9) {
                    if (impulseScale > 15) {
                        step = 5;
                    } else if (impulseScale > 5) {
                        step = 3;
                    }
                } else {
                    step = 16;
                }
                impulseScale += step;
            }
            cameraTilt = 0;
        }
        // Button bits 1, 2, 4 and 8 kick the ball at -90, +90, 0 and 180 degrees from aimVector.x.
        // Several bits can be set together and each adds its own kick.
        if ((buttonMask2 & 1) != 0) {
            ballPosition.applyKick(aimVector.x - FixedPointMath.toAngle(90), impulseScale);
        }
        if ((buttonMask2 & 2) != 0) {
            ballPosition.applyKick(aimVector.x + FixedPointMath.toAngle(90), impulseScale);
        }
        if ((buttonMask2 & 4) != 0) {
            ballPosition.applyKick(aimVector.x, impulseScale);
        }
        if ((buttonMask2 & 8) != 0) {
            ballPosition.applyKick(aimVector.x + FixedPointMath.toAngle(180), impulseScale);
        }
        flagAnimator.advance(GameConfig.frameDelta);
        windAnimator.advance(GameConfig.frameDelta);
        powerAnimator.advance(GameConfig.frameDelta);
        aimAnimator.advance(GameConfig.frameDelta);
        hudAnimator.advance(GameConfig.frameDelta);
        // This animator runs at spinTimer/4 times frame speed, so a spinTimer of 0 freezes it. The
        // multiplication happens before the shift.
        flagAnimator2.advance(GameConfig.frameDelta * ballPosition.spinTimer >> 2);
        switch (screenMode) {
            case 3:
                setPendingScreen((byte) 4);
                break;
            case 5:
                {
                    int step = 0;
                    if ((autoFollowMode & 1) != 0) {
                        // The heading turns by actionStage per tick. Once it leaves the window
                        // from minHeadingOffset to maxHeadingOffset around aimVector.x, the
                        // position is moved by the same amount and the aim is recomputed, so the
                        // view drags along with it.
                        this.cameraModel.adjustHeading(-actionStage, false);
                        ShotController camera;
                        if ((camera = this.cameraModel).heading - aimVector.x < minHeadingOffset) {
                            movePosition(-actionStage, 0);
                            aimAtDirection(ShotController2.ACTION_HALF_SPEED, aimVector.x, ACTION_FULL_SPEED, ACTION_THREE_QUARTERS, 1);
                        }
                        targetPoint.set(ballPosition.aimOffset);
                        syncCamera(mobile);
                    } else if ((autoFollowMode & 2) != 0) {
                        this.cameraModel.adjustHeading(actionStage, false);
                        ShotController camera;
                        if ((camera = this.cameraModel).heading - aimVector.x > maxHeadingOffset) {
                            movePosition(actionStage, 0);
                            aimAtDirection(ShotController2.ACTION_HALF_SPEED, aimVector.x, ACTION_FULL_SPEED, ACTION_THREE_QUARTERS, 1);
                        }
                        targetPoint.set(ballPosition.aimOffset);
                        syncCamera(mobile);
                    } else {
                        // With no turn input the heading eases back onto aimVector.x. A gap of 1
                        // is not halved, because 1 >> 1 is 0, so the last step closes it fully.
                        // For example, a gap of 8 becomes 4, 2, 1 and then 0 over later ticks.
                        ShotController camera;
                        int headingDelta;
                        if ((headingDelta = (camera = this.cameraModel).heading - aimVector.x) != 0) {
                            // close half of the remaining gap each tick
                            if (headingDelta >> 1 != 0) {
                                headingDelta >>= 1;
                            }
                            movePosition(headingDelta, 0);
                            aimAtDirection(ShotController2.ACTION_HALF_SPEED, aimVector.x, ACTION_FULL_SPEED, ACTION_THREE_QUARTERS, 1);
                        }
                    }
                    this.cameraModel.setAimPoint(ballPosition.aimPoint);
                    break;
                }
            case 6:
                {
                    if ((autoFollowMode & 8) != 0) {
                        moveCamera(mobile, -impulseScale, 0);
                    }
                    if ((autoFollowMode & 4) != 0) {
                        moveCamera(mobile, impulseScale, 0);
                    }
                    if ((autoFollowMode & 1) != 0) {
                        moveCamera(mobile, 0, -impulseScale);
                    }
                    if ((autoFollowMode & 2) != 0) {
                        moveCamera(mobile, 0, impulseScale);
                    }
                    ShotController2 self = this;
                    // flagBits decays by 14/15 each tick. Integer division drives small values
                    // down to 0; for example, 1 * 14 / 15 is 0.
                    flagBits = self.flagBits * 14 / 15;
                    int angleStep = FixedPointMath.fromFixed4(self.flagBits) + FixedPointMath.toFixed4(-20);
                    // The aim end point is raised by a fixed 528 units before the angle step is
                    // computed.
                    int targetY = self.aimEnd.y + 528;
                    self.aimTarget.set(self.ballPosition.aimPosition(self.aimVector.x, FixedPointMath.toAngle(10)));
                    self.aimPoint2.x = self.aimEnd.x;
                    self.aimPoint2.z = self.aimEnd.z;
                    self.aimPoint2.y = targetY;
                    self.aimAngleStep(self.aimTarget, angleStep, 0, 33, 1);
                    ballPosition.update(mobile);
                    break;
                }
            case 9:
                if ((autoFollowMode & 8) != 0) {
                    rotateCamera(mobile, -impulseScale, 0);
                }
                if ((autoFollowMode & 4) != 0) {
                    rotateCamera(mobile, impulseScale, 0);
                }
                if ((autoFollowMode & 1) != 0) {
                    rotateCamera(mobile, 0, -impulseScale);
                }
                if ((autoFollowMode & 2) != 0) {
                    rotateCamera(mobile, 0, impulseScale);
                }
                break;
            case 10:
                ballPosition.setState((byte) 0, aimPoint2, ballPosition.position);
                ballPosition.update(mobile);
                if (ballPosition.isInHole()) {
                    setPendingScreen((byte) 18);
                }
                break;
            case 11:
                {
                    // While the camera model is in state 1, this undoes the gameState advance from
                    // earlier in the tick, so the 400 ms wait before screen 12 pauses.
                    if (this.cameraModel.state == 1) {
                        gameState -= GameConfig.frameDelta;
                    }
                    // Screen 12 is chosen only after 400 ms and a roll longer than 1500. The step
                    // counter and look target are reset so the next mode starts fresh.
                    if (gameState > 400 && ballPosition.rollLength > 1500) {
                        setPendingScreen((byte) 12);
                        ballPosition.stepCounter = 0;
                        ballPosition.lookTarget.set(ballPosition.targetVector);
                    }
                    // Idle time only counts once the ball has settled and the label slide has
                    // finished (eventCount 3). After 1000 ms it moves to screen 16, skipping the
                    // ball update for that tick.
                    if (ballPosition.isSettled() && eventCount == 3) {
                        idleTicks += GameConfig.frameDelta;
                    }
                    if (idleTicks > 1000) {
                        setPendingScreen((byte) 16);
                        break;
                    }
                    // Any bounce restarts the label slide-out.
                    if (ballPosition.bounceCount > 0) {
                        eventCount = 1;
                    }
                    ballPosition.update(mobile);
                    ballPosition.setState((byte) 1, aimPoint2, ballPosition.position);
                    offsetVector.x = 0;
                    offsetVector.y = 0;
                    mobile.resourceCache.resolve(landingPoint, offsetVector);
                    this.cameraModel.setAimPoint(offsetVector);
                    break;
                }
            case 12:
            case 35:
                {
                    if (ballPosition.isSettled() && eventCount == 3) {
                        idleTicks += GameConfig.frameDelta;
                    }
                    if (idleTicks > 1000) {
                        setPendingScreen((byte) 16);
                        break;
                    }
                    if (ballPosition.bounceCount > 0) {
                        eventCount = 1;
                    }
                    // With no follow input, this cancels the gameState advance, so ball steering
                    // only happens while input is held.
                    if (autoFollowMode == 0) {
                        gameState -= GameConfig.frameDelta;
                    }
                    // Steering input is applied once per 100 ms of gameState and only before the
                    // first bounce. Subtracting 100 keeps any leftover time instead of dropping
                    // it.
                    if (gameState > 100 && ballPosition.bounceCount == 0) {
                        gameState -= 100;
                        ballPosition.applyInput(aimVector.x, autoFollowMode);
                        // The sprite sequence changes only when the direction differs from last
                        // time; frameDelay holds the previous direction. Directions not listed,
                        // including 16, use "s0".
                        if (ballPosition.direction != frameDelay) {
                            switch (ballPosition.direction) {
                                case 1:
                                    playerName = "s4";
                                    break;
                                case 2:
                                    playerName = "s6";
                                    break;
                                case 4:
                                    playerName = "s2";
                                    break;
                                case 5:
                                    playerName = "s1";
                                    break;
                                case 6:
                                    playerName = "s3";
                                    break;
                                case 8:
                                    playerName = "s8";
                                    break;
                                case 9:
                                    playerName = "s7";
                                    break;
                                case 10:
                                    playerName = "s9";
                                    break;
                                case 16:
                                    playerName = "s0";
                                    break;
                                default:
                                    playerName = "s0";
                                    break;
                            }
                            flagAnimator2.selectSequence(playerName);
                        }
                        frameDelay = ballPosition.direction;
                    }
                    // The camera tilts by 8 on surface 3 and by the size of ACTION_HALF_SPEED
                    // elsewhere.
                    if (ballPosition.surface == 3) {
                        mobile.resourceCache.camera.tilt(8);
                    } else {
                        mobile.resourceCache.camera.tilt(Math.abs(ShotController2.ACTION_HALF_SPEED));
                    }
                    // Screen 35 shares this logic but keeps the current aim instead of re-aiming
                    // along the camera heading.
                    if (screenMode != 35) {
                        ShotController camera;
                        aimAtDirection(HEIGHT_OFFSET, (camera = this.cameraModel).heading, passLimit, 10, 1);
                    }
                    ballPosition.update(mobile);
                    ballPosition.setState((byte) 1, aimPoint2, ballPosition.position);
                    offsetVector.x = 0;
                    offsetVector.y = 0;
                    mobile.resourceCache.resolve(landingPoint, offsetVector);
                    this.cameraModel.setAimPoint(offsetVector);
                    break;
                }
            case 14:
                if (ballPosition.isSettled()) {
                    setPendingScreen((byte) 17);
                }
                orbitToAngle(aimVector.x);
                ballPosition.update(mobile);
                ballPosition.setState((byte) 0, aimPoint2, ballPosition.position);
                break;
            // Screen 16 holds for 2500 ms when settings flag 2 is set. Otherwise it falls through
            // to 17 and 18 and moves straight on to 19.
            case 16:
                if (gameState < 2500 && (golfer.settings.flags & 2) != 0) {
                    break;
                }
            case 17:
            case 18:
                setPendingScreen((byte) 19);
                break;
            case 19:
                // Results wait while paused. If the ball is in the hole they also wait at least
                // 1500 ms of gameState.
                if (pauseFlag == 0 && (!ballPosition.isInHole() || gameState >= 1500)) {
                    switch (aimDirection3) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                        case 7:
                            if (ballPosition.isInHole()) {
                                if (gameMode > 0 && gameMode <= 3 || gameMode == 9) {
                                    finishedLap = true;
                                }
                                setPendingScreen((byte) 26);
                                break;
                            }
                            // After actions 17 or 18, a club index under 256 on the ground marks a
                            // hazard. A ball still in the air instead ends the hole and clears
                            // ballInAir.
                            if (lastAction2 == 17 || lastAction2 == 18) {
                                updateShotDistance(mobile);
                                if (clubIndex2 < 256 && !this.ballInAir) {
                                    hazardHit = true;
                                } else if (this.ballInAir) {
                                    setPendingScreen((byte) 26);
                                    this.ballInAir = false;
                                    break;
                                }
                            }
                            setPendingScreen((byte) 4);
                            break;
                        case 5:
                            {
                                int showMessage = 0;
                                int targetReached = 0;
                                int holeBonus = 0;
                                short holeRadius;
                                // The height value picks the success test. -16 means landing on
                                // surface 3, 0 means holing out, and any other value is a radius
                                // that the ball's distance to aimDirection must fall within.
                                if ((holeRadius = mobile.soundManager.getHeightAt(mobile.settings.courseIndex, mobile.settings.holeIndex, mobile.settings.shotIndex)) == -16) {
                                    if (ballPosition.surface == 3) {
                                        targetReached = 1;
                                    }
                                } else if (holeRadius == 0) {
                                    if (ballPosition.isInHole()) {
                                        targetReached = 1;
                                    }
                                } else {
                                    int distSquared;
                                    int distance;
                                    if ((distance = FixedPointMath.sqrtFixed8(distSquared = distanceSquared(ballPosition.lookAt, aimDirection)) >> 4) <= holeRadius) {
                                        targetReached = 1;
                                    }
                                }
                                // A ball still marked in the air always counts as reaching the
                                // target, and the flag is consumed.
                                if (this.ballInAir) {
                                    targetReached = 1;
                                    this.ballInAir = false;
                                }
                                int nextScreen;
                                if (targetReached != 0) {
                                    mobile.settings.strokeFlag = 1;
                                    showMessage = 1;
                                    // Success moves to the next shot. Past the hole's last shot
                                    // the game goes to screen 26, and the message is suppressed
                                    // when that was also the course's last hole.
                                    mobile.settings.shotIndex++;
                                    // after the hole's last shot move on to the results screen
                                    if (mobile.settings.shotIndex >= mobile.soundManager.holes[mobile.settings.courseIndex].strokeCounts[mobile.settings.holeIndex]) {
                                        if (mobile.settings.holeIndex + 1 >= mobile.soundManager.holes[mobile.settings.courseIndex].holeCount) {
                                            showMessage = 0;
                                        }
                                        nextScreen = 26;
                                    } else {
                                        nextScreen = 4;
                                    }
                                } else {
                                    nextScreen = 4;
                                }
                                // If the rows still to play exceed the strokes left, the game goes
                                // to screen 28 and sets hasLie. That branch shows no message even
                                // on success.
                                int strokesLeft = mobile.soundManager.holes[mobile.settings.courseIndex].parLength - mobile.settings.getStrokeOffset();
                                if (mobile.soundManager.getRowCount((int) mobile.settings.courseIndex) - (mobile.soundManager.heightAt((int) mobile.settings.holeIndex,
                                        (int) mobile.settings.shotIndex, (int) mobile.settings.courseIndex) - 1) > strokesLeft) {
                                    nextScreen = 28;
                                    this.hasLie = true;
                                } else if (showMessage == 1) {
                                    updateShotButtons(true);
                                    mobile.sceneManager.addText(5, 266, 19, 0);
                                    mobile.sceneManager.flush();
                                    mobile.gameCanvas.pushScreen(mobile.sceneManager, 2);
                                } else {
                                    updateShotButtons(false);
                                }
                                setPendingScreen((byte) nextScreen);
                                break;
                            }
                        default:
                            break;
                    }
                }
                break;
            case 24:
                if (ballPosition.isSettled()) {
                    setPendingScreen((byte) 17);
                }
                ballPosition.update(mobile);
                break;
            case 26:
                if (pauseFlag == 0 && gameState > 100) {
                    byte flag = nextFlag(mobile, mobile.settings.getCurrentSlot());
                    switch (aimDirection3) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                            // Covers the first seven clubs. Every club except the selected one
                            // that has an upgrade bit gains one level, capped at 18.
                            for (int club = 0; club < 7; club++) {
                                mobile.settings.clubLevels[club] = mobile.settings.getClubLevel(club);
                                if (club != mobile.settings.selectedClub && (mobile.settings.upgradeMask & 1 << club) != 0) {
                                    int level;
                                    if ((level = mobile.settings.clubLevels[club] + 1) > 18) {
                                        level = 18;
                                    }
                                    mobile.settings.setClubLevel((byte) club, (byte) level);
                                }
                            }
                            break;
                        case 7:
                            mobile.settings.clubLevels[mobile.settings.selectedClub] = mobile.settings.getClubLevel(mobile.settings.selectedClub);
                            break;
                        default:
                            break;
                    }
                    // The break inside the flag == 0 branches leaves case 26, so applyClubLevel
                    // and saveProgress are reached only when flag is non-zero.
                    if (finishedLap) {
                        // The screen 39 detour is taken only once per dirty state and never while
                        // lockInput is set. The else branch clears lockInput for next time.
                        if (aimDirection3 != 1 && dirty && !lockInput) {
                            dirty = false;
                            setPendingScreen((byte) 39);
                            showScreen(screenMode);
                            this.cameraModel.setLoad((byte) 5);
                        } else {
                            lockInput = false;
                            setPendingScreen((byte) 4);
                        }
                        if (flag == 0) {
                            switch (aimDirection3) {
                                case 0:
                                case 2:
                                case 6:
                                case 7:
                                    TouchControls.getInstance().clearScreen();
                                    pendingAction = 22;
                                    break;
                                default:
                                    TouchControls.getInstance().clearScreen();
                                    pendingAction = 28;
                                    break;
                            }
                            break;
                        }
                        pendingAction = 30;
                    } else {
                        if (flag == 0) {
                            switch (aimDirection3) {
                                case 0:
                                case 2:
                                case 6:
                                case 7:
                                    TouchControls.getInstance().clearScreen();
                                    setPendingScreen((byte) 22);
                                    break;
                                default:
                                    TouchControls.getInstance().clearScreen();
                                    setPendingScreen((byte) 28);
                                    break;
                            }
                            break;
                        }
                        setPendingScreen((byte) 30);
                    }
                    if (flag != 0) {
                        mobile.settings.applyClubLevel((byte) flag);
                    }
                    saveProgress(mobile);
                }
                break;
            case 28:
                if (pauseFlag != 1) {
                    switch (aimDirection3) {
                        case 1:
                        case 5:
                            {
                                // hasLie is read before applyAnimation and saveProgress run, so
                                // the value at entry decides the branch.
                                boolean lieSet = this.hasLie;
                                applyAnimation(mobile);
                                saveProgress(mobile);
                                if (lieSet) {
                                    setPendingScreen((byte) 31);
                                    break;
                                }
                                mobile.settings.holeStage++;
                                // holeStage never passes 2. Reaching 3 pins it at 2 and ends on
                                // screen 31.
                                if (mobile.settings.holeStage >= 3) {
                                    mobile.settings.holeStage = 2;
                                    setPendingScreen((byte) 31);
                                    break;
                                }
                                // Maps the next hole's layout type to a mode value. Unknown types
                                // leave aimDirection3 unchanged.
                                switch (mobile.soundManager.holes[mobile.settings.holeStage].layoutType) {
                                    case 0:
                                        {
                                            int nextMode = 1;
                                            ShotController2 self = this;
                                            aimDirection3 = (byte) nextMode;
                                            break;
                                        }
                                    case 1:
                                        {
                                            int nextMode = 3;
                                            ShotController2 self = this;
                                            aimDirection3 = (byte) nextMode;
                                            break;
                                        }
                                    case 2:
                                        {
                                            int nextMode = 4;
                                            ShotController2 self = this;
                                            aimDirection3 = (byte) nextMode;
                                            break;
                                        }
                                    case 3:
                                        {
                                            int nextMode = 2;
                                            ShotController2 self = this;
                                            aimDirection3 = (byte) nextMode;
                                            break;
                                        }
                                    case 4:
                                        {
                                            int nextMode = 5;
                                            ShotController2 self = this;
                                            aimDirection3 = (byte) nextMode;
                                            break;
                                        }
                                    default:
                                        break;
                                }
                                setPendingScreen((byte) 29);
                                break;
                            }
                        case 2:
                        case 7:
                            if (aimLocked2) {
                                mobile.setPendingAction(-6);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 29:
                setPendingScreen((byte) 2);
                break;
            case 30:
                // getCurrentSlot() must be at least 1 here, because clubLoft is indexed by slot -
                // 1.
                golfer.settings.loftAdjust = (byte) -clubLoft[mobile.settings.getCurrentSlot() - 1];
                hasPending = false;
                ballPosition.resetRequested = true;
                idleTicks = 0;
                aimTarget.set(ballPosition.aimPosition(aimVector.x, aimVector.y));
                golfer.resourceCache.effects.play(11);
                ballPosition.surface = 1;
                ballPosition.shotPower = (byte) ballPosition.getDistanceScale(ballPosition.surface);
                switch (aimDirection3) {
                    case 0:
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                        setPendingScreen((byte) 3);
                        break;
                    case 1:
                    case 5:
                        setPendingScreen((byte) 4);
                        break;
                    default:
                        break;
                }
                break;
            case 31:
                {
                    // This returns right away, so the cycle timer, menu timeout, message queue and
                    // label slide do not run on this tick.
                    mobile.gameCanvas.popScreen(1, GameConfig.emptyArg);
                    return;
                }
            case 32:
                {
                    Mobile owner = mobile;
                    ShotController2 self = this;
                    // Saved state is restored only when both the ball and the camera model exist.
                    // The camera is positioned from aimPoint2 and aimVector in either case.
                    if (ballPosition != null && self.cameraModel != null) {
                        self.aimPoint2.set(owner.settings.savedPosition);
                        self.aimVector.set(owner.settings.savedAim);
                        self.defaultAction = owner.settings.savedAction;
                        self.aimDirection3 = owner.settings.savedDirection;
                        // With no lie left in the current slot, outside modes 1 and 5, the ball
                        // looks at the hole instead of the saved target. Looking exactly at the
                        // hole requests a ball reset.
                        if (owner.settings.getLieValue(owner.settings.getCurrentSlot()) <= 0 && self.aimDirection3 != 1 && self.aimDirection3 != 5) {
                            self.ballPosition.lookAt.set(owner.resourceCache.holePosition);
                        } else {
                            self.ballPosition.lookAt.set(owner.settings.savedTarget);
                        }
                        if (self.ballPosition.lookAt.x == owner.resourceCache.holePosition.x && self.ballPosition.lookAt.y == owner.resourceCache.holePosition.y
                                && self.ballPosition.lookAt.z == owner.resourceCache.holePosition.z) {
                            self.ballPosition.resetRequested = true;
                        }
                    }
                    golfer.resourceCache.camera.setOrientation(aimVector.x, aimVector.y);
                    golfer.resourceCache.camera.setPosition(FixedPointMath.identityAlt(aimPoint2.x), FixedPointMath.identityAlt(aimPoint2.y), FixedPointMath.identityAlt(aimPoint2.z));
                    // A saved action of 1 resumes on screen 2 instead. Any other value is used
                    // directly as the screen.
                    if (defaultAction == 1) {
                        setPendingScreen((byte) 2);
                        break;
                    }
                    setPendingScreen(defaultAction);
                    break;
                }
            default:
                break;
        }
        elapsedTicks += GameConfig.frameDelta;
        // cycleIndex alternates between 0 and 1 every 3000 ms.
        if (elapsedTicks > 3000) {
            cycleIndex++;
            if (cycleIndex >= 2) {
                cycleIndex = 0;
            }
            elapsedTicks = 0;
        }
        ShotController2 self = this;
        releaseKeyIfExpired();
        menuTimeout: {
            // -1 means no menu timer is running. Menu 1 always times out after 3000 ms, menu 2
            // only while the camera model is not aimed, and other menus never do.
            if (self.lastInputTime != -1L) {
                switch (self.menuIndex) {
                    case 1:
                        break;
                    case 2:
                        if (!self.cameraModel.aimed) {
                            break;
                        }
                        break menuTimeout;
                    default:
                        break menuTimeout;
                }
                if (System.currentTimeMillis() > self.lastInputTime + 3000L) {
                    self.changeMenuState(0);
                }
            }
        }
        switch (pauseFlag) {
            case 1:
                // Queued messages are shown one at a time, only after the label slide has finished
                // and no dialog is busy.
                if (eventCount == 3 && !DialogManager.getInstance().isBusy()) {
                    ShotController2 queueOwner = this;
                    // 30 marks an empty queue
                    byte action = bufferLength > 0 ? queueOwner.actionQueue[--queueOwner.bufferLength] : (byte) 30;
                    currentAction = action;
                    if (action == 30) {
                        updateShotButtons(false);
                        pauseFlag = 0;
                        showScreen(screenMode);
                        golfer.sceneManager.pendingText = null;
                        break;
                    }
                    int textFlags = 0;
                    int screenLayer = 2;
                    byte textAction = action;
                    ShotController2 owner = this;
                    short textId;
                    switch (textAction) {
                        case 9:
                            textId = 295;
                            break;
                        case 10:
                            textId = 296;
                            break;
                        case 11:
                            textId = 315;
                            break;
                        case 31:
                            textId = 134;
                            break;
                        case 32:
                            textId = 197;
                            break;
                        case 33:
                            textId = 198;
                            break;
                        case 34:
                            textId = 199;
                            break;
                        case 35:
                            textId = 200;
                            break;
                        case 36:
                            textId = 201;
                            break;
                        case 37:
                            textId = 202;
                            break;
                        case 38:
                            textId = 203;
                            break;
                        case 39:
                            textId = 204;
                            break;
                        case 40:
                            textId = 205;
                            break;
                        case 41:
                            textId = 206;
                            break;
                        case 43:
                            textId = 150;
                            break;
                        case 44:
                            textId = 151;
                            break;
                        case 45:
                            textId = 152;
                            break;
                        case 46:
                            textId = 153;
                            break;
                        case 47:
                            textId = 154;
                            break;
                        case 48:
                            textId = 155;
                            break;
                        case 49:
                            textId = 156;
                            break;
                        case 50:
                            textId = 157;
                            break;
                        case 51:
                            textId = 158;
                            break;
                        case 52:
                            textId = 159;
                            break;
                        case 53:
                            textId = 160;
                            break;
                        case 54:
                            textId = 161;
                            break;
                        case 55:
                            textId = 162;
                            break;
                        case 56:
                            textId = 163;
                            break;
                        case 57:
                            textId = 164;
                            break;
                        case 58:
                            textId = 165;
                            break;
                        case 59:
                            textId = 166;
                            break;
                        case 60:
                            textId = 167;
                            break;
                        case 61:
                            textId = 223;
                            break;
                        case 62:
                            textId = 222;
                            break;
                        case 63:
                            textId = owner.golfer.soundManager.getHintTextId((byte) (owner.golfer.settings.courseIndex % 5), owner.golfer.settings.holeIndex, owner.golfer.settings.shotIndex);
                            break;
                        case 64:
                            textId = 292;
                            break;
                        default:
                            textId = -1;
                            break;
                    }
                    short messageId = textId;
                    // Difficulty becomes bit 8, 16 or 32 and is ORed with 4 | 1. This matches the
                    // flags value 5 passed to addText elsewhere.
                    int difficultyFlag = 0;
                    if (mobile.settings.difficulty == 0) {
                        difficultyFlag = 8;
                    } else if (mobile.settings.difficulty == 1) {
                        difficultyFlag = 16;
                    } else if (mobile.settings.difficulty == 2) {
                        difficultyFlag = 32;
                    }
                    switch (action) {
                        case 38:
                            {
                                updateShotDistance(mobile);
                                // Actions 38 and 39 pass the effect value through computeStat with
                                // luck, using different second arguments (4 and 1).
                                int effect = getEffectValue((int) action, mobile.settings.difficulty);
                                int value = golfer.computeStat(effect, 4, golfer.settings.luck);
                                mobile.sceneManager.addText(5, messageId, 19, 3, value, Mobile.scratchBuffer);
                                mobile.sceneManager.flush();
                                break;
                            }
                        case 39:
                            {
                                int effect = getEffectValue((int) action, mobile.settings.difficulty);
                                int value = golfer.computeStat(effect, 1, golfer.settings.luck);
                                mobile.sceneManager.addText(5, messageId, 19, 3, value, Mobile.scratchBuffer);
                                mobile.sceneManager.flush();
                                break;
                            }
                        case 40:
                        case 41:
                            mobile.sceneManager.addText(5, messageId, 19, 2, getEffectValue((int) action, mobile.settings.difficulty));
                            mobile.sceneManager.flush();
                            break;
                        case 43:
                        case 44:
                        case 45:
                        case 46:
                        case 47:
                        case 48:
                        case 49:
                        case 50:
                        case 51:
                        case 52:
                        case 53:
                        case 54:
                        case 55:
                        case 56:
                        case 57:
                        case 58:
                        case 59:
                        case 60:
                            mobile.sceneManager.addText(difficultyFlag | 4 | 1, messageId, 19, 7);
                            mobile.sceneManager.flush();
                            break;
                        case 61:
                            mobile.sceneManager.addText(5, messageId, 7, 4);
                            mobile.sceneManager.flush();
                            // Action 61 pushes its text onto layer 28 instead of layer 2.
                            screenLayer = 28;
                            break;
                        case 62:
                            mobile.sceneManager.addText(difficultyFlag | 4 | 1, messageId, 19, 8);
                            mobile.sceneManager.flush();
                            break;
                        case 63:
                            {
                                // Unlike action 63's text lookup, this uses mobile instead of
                                // golfer.
                                int value = mobile.computeStat(mobile.soundManager.getHeightAt((byte) (mobile.settings.courseIndex % 5), mobile.settings.holeIndex, mobile.settings.shotIndex),
                                        4, mobile.settings.luck);
                                // labelText is rebuilt from the shared scratch buffer so the text
                                // keeps its own copy of the contents.
                                labelText.setLength(0);
                                labelText.append(Mobile.scratchBuffer.toString());
                                mobile.sceneManager.addText(5, messageId, 19, 3, value, labelText);
                                mobile.sceneManager.flush();
                                break;
                            }
                        case 64:
                            mobile.sceneManager.addText(difficultyFlag | 4 | 1, messageId, 19, 9);
                            mobile.sceneManager.flush();
                            break;
                        default:
                            mobile.sceneManager.addText(5, messageId, 19, 2, getEffectValue((int) action, mobile.settings.difficulty));
                            mobile.sceneManager.flush();
                            break;
                    }
                    // Actions without a text id (-1) push no screen; the shot buttons are restored
                    // instead.
                    if (messageId != -1) {
                        updateShotButtons(true);
                        mobile.gameCanvas.pushScreen(mobile.sceneManager, screenLayer);
                        break;
                    }
                    updateShotButtons(false);
                }
                break;
            default:
                break;
        }
        // Slides the label in or out 10 units per tick. 0 slides in to 0, 1 slides out to
        // -(labelWidth + 5), or 16 further outside screen 3, and 2 slides out to -(maxDepth + 5).
        // Reaching the end sets eventCount to 3, which later steps treat as idle.
        switch (eventCount) {
            case 0:
                chipCount += 10;
                if (chipCount > 0) {
                    chipCount = 0;
                    eventCount = 3;
                    return;
                }
                break;
            case 1:
                updateShotDistance(golfer);
                chipCount -= 10;
                if (screenMode == 3) {
                    if (chipCount < -(labelWidth + 5)) {
                        chipCount = -(labelWidth + 5);
                        eventCount = 3;
                        return;
                    }
                    break;
                }
                if (chipCount < -(labelWidth + 16 + 5)) {
                    chipCount = -(labelWidth + 16 + 5);
                    eventCount = 3;
                    return;
                }
                break;
            case 2:
                updateShotDistance(golfer);
                chipCount -= 10;
                if (chipCount < -(maxDepth + 5)) {
                    // The limit is cast to short here, so a maxDepth beyond the short range would
                    // wrap.
                    chipCount = (short) -(maxDepth + 5);
                    eventCount = 3;
                    return;
                }
                break;
            case 3:
                return;
            case 4:
                chipCount = 0;
                break;
            default:
                break;
        }
    }
}
