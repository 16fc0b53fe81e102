package unnamed;

import FendaRio.EASports.Mobile;

import javax.microedition.lcdui.Graphics;

/**
 * Per-shot state machine for the golf round. applyAction performs the one-time entry work for each
 * screen mode, and drawPanel draws the power strip on the HUD.
 */
public final class ShotController2 implements Tickable, Listener {
  private static int clubOffset = FixedPointMath.shiftUp2(-10);
  public static final int ACTION_HALF_SPEED = FixedPointMath.toFixed4(-4);
  public static final int ACTION_THREE_QUARTERS = FixedPointMath.toFixed4(1) / 4 * 3;
  private static int minSpeed = FixedPointMath.shiftUp2(25);
  public static final int ACTION_ONE = FixedPointMath.shiftUp2(1);
  private static int passLimit = FixedPointMath.shiftUp2(18);
  private static int horizonLimit = FixedPointMath.shiftUp2(20);
  private static int columnWidth = 100;
  public static int maxPower = 100;
  byte swingPhase;
  private int ballSize;
  private boolean active = true;
  private boolean paused;
  byte aimDirection2;
  boolean ballInAir;
  boolean finishedLap;
  boolean hazardHit;
  private boolean dirty;
  private boolean lockInput;
  private static long lastTickTime = 0L;
  private boolean aimLocked;
  private Point aimPoint;
  private Entity aimVector2;
  private int bestLapTime;
  private int clubBarWidth;
  private int clubBarOffset;
  private StringBuffer statusText;
  private short[] ballPath;
  private boolean loaded;
  private StringBuffer hudText;
  public Mobile golfer;
  public ShotController cameraModel;
  public Ball2 ballPosition;
  private Vector3 aimPoint2;
  public final Point aimVector;
  private Vector3 aimTarget;
  int flagIndex;
  public final Vector3 targetPoint;
  private Vector3 ballSpot;
  public int powerPercent;
  private int aimAngle;
  public int clubIndex2;
  private int clubIndex;
  private boolean hasLie;
  private byte lastAction;
  private byte defaultAction;
  public IntBox course;
  public byte[] clubLoft;
  public short[][] terrainGrid;
  private TextRenderer smallFont;
  private TextRenderer ballSpriteAlt;
  private TextRenderer ballSpriteAlt2;
  private TileSet aimSprite;
  private TileSet downArrowSprite;
  private SpriteAnimator upBob;
  private SpriteAnimator flightTimer;
  private ImageResource ballBigImage;
  private StringBuffer headerBuffer;
  private int flagBits;
  private final Vector3 landingPoint;
  private int lastDelta;
  private byte cameraMode;
  public ComponentStack currentShot;
  public int chipCount;
  public int eventCount;
  private int bonusIndex;
  private int maxDepth;
  private int aimHeading;
  private int angle;
  public byte screenMode;
  private byte cursorMode;
  public byte aimDirection3;
  private byte autoFollowMode;
  protected final Vector3 aimDirection;
  private byte actionStage;
  private int pendingFlag;
  private int cameraTilt;
  private int idleTicks;
  private String playerName;
  private byte frameDelay;
  private boolean hasPending;
  int gameState;
  private int frameTimer;
  private int sweepX;
  private int pitchAngle;
  private int aimBias;
  private int aimLength;
  private final Vector3 focusPoint;
  private boolean aimLocked2;
  private short availableClubs;
  private int clubChoice;
  private int bonusCount;
  private final Vector3 probe;
  private final Vector3 dropPoint;
  private final Vec3 ballRenderer;
  private final Point pathVector;
  private final Point offsetVector;
  short shotSpin;
  private int scoreA;
  private int scoreStep;
  private int scoreBase;
  private int cellWidth;
  private int actionDelay;
  private int bounceCount;

  /**
   * Draws one maxPower-wide frame of ballBigImage, chosen by the club level of the current ball,
   * centred under a column.
   */
  private void drawPanel(Mobile mobile, Graphics graphics) {
    int levelValue = this.golfer.settings.getClubLevel(mobile.settings.ballIndex);
    // With the defaults, 178 - (100 >> 1) - (100 >> 1) = 78, so the strip and the flight timer
    // share the left edge x = 78.
    int x = 178 - (columnWidth >> 1) - (maxPower >> 1);
    ImageResource image;
    // The source x offset is maxPower * levelValue, so level 0 takes the first frame and level 2
    // starts at x = 200. The image must be at least (levelValue + 1) * maxPower pixels wide.
    this.ballBigImage.drawRegion(graphics, 178 - (columnWidth >> 1) - (maxPower >> 1), 295, maxPower,
        (image = this.ballBigImage).height, maxPower * levelValue, 0);
    // The flight timer is drawn only while the ball has a flag index set.
    if (this.ballPosition.flagIndex != 0) {
      flightTimer.draw(graphics, x, 295);
    }
  }

  /**
   * Switches to the requested cursorMode and runs the entry actions for the new screenMode. It
   * does nothing when no mode is requested, that is, when cursorMode is 0.
   */
  private void applyAction(Mobile mobile) {
    if (cursorMode == 0) {
      return;
    }
    // Per-screen counters restart on every transition, so timers never carry over from the
    // previous mode.
    gameState = 0;
    frameTimer = 0;
    cameraTilt = 0;
    actionStage = 1;
    // The old mode is saved before screenMode is overwritten. Later cases branch on lastAction to
    // know where they came from.
    lastAction = screenMode;
    screenMode = cursorMode;
    // Clearing the request makes the next call a no-op until a new cursorMode is set.
    cursorMode = 0;
    // Mode 33 shows defaultAction instead of itself. Every other mode shows its own screen.
    this.showScreen(screenMode == 33 ? (int) defaultAction : (int) screenMode);
    autoFollowMode = 0;
    cameraTilt = 0;
    // Exit cleanup for the mode just left. Leaving 3 resets the zoom and both counters, and
    // leaving 11 or 12 resets eventCount.
    switch (lastAction) {
      case 3:
        this.golfer.resourceCache.view.setZoom(FixedPointMath.toFixed4(1));
        eventCount = 0;
        chipCount = 0;
        break;
      case 11:
      case 12:
        eventCount = 0;
        break;
      default:
        break;
    }
    switch (screenMode) {
      case 2: {
        switch (aimDirection3) {
          case 0:
          case 2:
          case 3:
          case 4:
          case 6:
          case 7:
            this.ballPosition.placeAt(mobile.resourceCache.startPosition);
            this.ballPosition.reset();
            this.cameraModel.resetToIdle();
            this.setPendingScreen((byte) 4);
            break;
          case 1:
          case 5:
            mobile.settings.cursorX = 0;
            mobile.settings.cursorY = 0;
            this.setPendingScreen((byte) 4);
            break;
          default:
            break;
        }
        // swingDelta restarts at minus the loft of the current club. getClubIndex() must be at
        // least 1, or the array index is -1.
        this.golfer.settings.swingDelta = (byte) -clubLoft[mobile.settings.getClubIndex() - 1];
        this.idleTicks = 0;
        this.golfer.resourceCache.ballTrack.setMode(11);
        this.probe.x = FixedPointMath.fromFixed4(this.ballPosition.position.x);
        this.probe.y = FixedPointMath.fromFixed4(this.ballPosition.position.y);
        this.probe.z = FixedPointMath.fromFixed4(this.ballPosition.position.z);
        int index = 0;
        this.aimVector2.position.set(this.probe);
        this.currentShot = this.golfer.resourceCache.sampleTerrain(this.aimVector2);
        this.ballRenderer.set(this.aimVector2.normal);
        this.probe.set(this.aimVector2.position);
        byte surface;
        // A surface of 1 arms pendingKick. Case 16 later consumes it and clears it.
        if ((surface = this.aimVector2.surface) == 1) {
          this.ballPosition.pendingKick = true;
        }
        // Must run after sampleTerrain, which fills aimVector2.surface.
        this.ballPosition.surface = surface;
        return;
      }
      case 3:
        this.applyAnimation(mobile);
        return;
      case 4: {
        actionDelay = 4;
        mobile.resourceCache.view.setZoom(FixedPointMath.toFixed4(1));
        this.cameraModel.power = 0;
        shotSpin = 0;
        idleTicks = 0;
        playerName = "s0";
        frameDelay = 16;
        flightTimer.selectSequence(playerName);
        ShotController shot;
        if ((shot = this.cameraModel).animator != null) {
          shot.animator.selectSequence("0");
        }
        switch (aimDirection3) {
          case 0:
          case 2:
          case 3:
          case 4:
          case 6:
          case 7:
            // When the club power is 12 or more, a scene plays and screen 26 is queued. The early
            // return skips all the lie and aim setup below.
            if (mobile.settings.getClubPower(mobile.settings.getClubIndex()) >= 12) {
              this.updateShotButtons(true);
              mobile.sceneManager.setup(5, 81, 19, 0);
              mobile.sceneManager.start();
              mobile.gameCanvas.show(mobile.sceneManager, 2);
              this.setPendingScreen((byte) 26);
              return;
            }
            break;
          case 1:
            this.appendEvent((byte) 63);
            this.reset();
            if (mobile.settings.aimMode == 0) {
              // aimMode 0 drops at the saved marker. Other modes look up coordinates from the
              // cursor cell of slot clubSlot % 5.
              dropPoint.set(this.ballPosition.marker);
            } else {
              dropPoint.x = mobile.soundManager.getCoordX((byte) (mobile.settings.clubSlot % 5),
                  mobile.settings.cursorX, mobile.settings.cursorY);
              dropPoint.z = mobile.soundManager.getCoordY((byte) (mobile.settings.clubSlot % 5),
                  mobile.settings.cursorX, mobile.settings.cursorY);
              dropPoint.y = 0;
              // A coordinate of (0, 0) is treated as "no position here", and the ball falls back
              // to the hole start.
              if (dropPoint.x == 0 && dropPoint.z == 0) {
                dropPoint.set(mobile.resourceCache.startPosition);
              }
            }
            this.ballPosition.placeAt(dropPoint);
            this.cameraModel.resetToIdle();
            // aimMode is consumed once, so the next drop uses the marker again.
            mobile.settings.aimMode = 0;
            break;
          case 5:
            // This variant indexes by clubSlot without the % 5 that case 1 applies.
            if (mobile.settings.aimMode == 1) {
              this.appendEvent((byte) 63);
              this.reset();
              dropPoint.x = mobile.soundManager.getCoordX(mobile.settings.clubSlot,
                  mobile.settings.cursorX, mobile.settings.cursorY);
              dropPoint.z = mobile.soundManager.getCoordY(mobile.settings.clubSlot,
                  mobile.settings.cursorX, mobile.settings.cursorY);
              dropPoint.y = 0;
              if (dropPoint.x == 0 && dropPoint.z == 0) {
                dropPoint.set(mobile.resourceCache.startPosition);
              }
              this.ballPosition.placeAt(dropPoint);
              this.cameraModel.resetToIdle();
              mobile.settings.aimMode = 0;
            }
            break;
          default:
            break;
        }
        // The marker is re-sampled against the terrain so that it sits on the surface. The ball's
        // surface, distance scale and normal are taken from that sample.
        this.aimVector2.position.set(this.ballPosition.marker);
        this.currentShot = this.golfer.resourceCache.sampleTerrain(this.aimVector2);
        this.ballRenderer.set(this.aimVector2.normal);
        this.ballPosition.marker.set(this.aimVector2.position);
        this.ballPosition.surface = this.aimVector2.surface;
        this.cameraModel.setSurface(this.ballPosition.surface);
        this.ballPosition.shotPower = (byte) this.ballPosition.getDistanceScale(this.ballPosition.surface);
        this.ballPosition.reset();
        // Surface 3 goes straight to screen 7 and keeps the previous angle and aimHeading, so no
        // random jitter is applied.
        if (this.ballPosition.surface == 3) {
          this.setPendingScreen((byte) 7);
        } else {
          // -1 is the sentinel for "no preset value". It is replaced only for aimDirection3 values
          // 1, 3, 4 and 5.
          int value1 = -1;
          int value2 = -1;
          switch (aimDirection3) {
            case 1:
            case 3:
            case 4:
            case 5: {
              ModelData modelData = mobile.soundManager;
              byte clubSlot = (byte) (mobile.settings.clubSlot % 5);
              byte ballIndex = mobile.settings.ballIndex;
              byte slotCopy = clubSlot;
              ModelData model = modelData;
              // Presets come from the bounds tables of the slot part, indexed by ball. They are
              // stashed in count and version and read back just below.
              modelData.count = model.parts[slotCopy].maxBounds[ballIndex];
              model.version = model.parts[slotCopy].minBounds[ballIndex];
              value1 = mobile.soundManager.count;
              value2 = mobile.soundManager.version;
              break;
            }
            default:
              break;
          }
          if (value1 == -1) {
            // Random jitter is added to angle, spread over a window 2 * horizonLimit wide centred
            // on zero. The result is then wrapped modulo 360 in the same fixed-point scale.
            this.angle += FixedPointMath.nextState(this.course) % (horizonLimit << 1) - horizonLimit;
            this.angle %= FixedPointMath.shiftUp2(360);
            this.setPendingScreen((byte) 5);
          } else {
            this.angle = value1;
          }
          if (value2 == -1) {
            byte ballIndex = mobile.settings.ballIndex;
            int base = this.aimHeading;
            byte slotCopy = ballIndex;
            // A random heading offset of -458 to +457 in the shiftUp4 scale is added, then clamped
            // to a band chosen by ball index.
            int heading = base + FixedPointMath.fromFixed4(FixedPointMath.nextState(this.course) % 916 - 458);
            switch (slotCopy) {
              case 0:
                // Example for ball 0: a heading that scales up to 700 is pulled back to 593, and
                // one that scales to 100 is raised to 140.
                if (FixedPointMath.shiftUp4(heading) > 593) {
                  heading = FixedPointMath.fromFixed4(593);
                } else if (FixedPointMath.shiftUp4(heading) < 140) {
                  heading = FixedPointMath.fromFixed4(140);
                }
                break;
              case 1:
                if (FixedPointMath.shiftUp4(heading) > 822) {
                  heading = FixedPointMath.fromFixed4(822);
                } else if (FixedPointMath.shiftUp4(heading) < 593) {
                  heading = FixedPointMath.fromFixed4(593);
                }
                break;
              case 2:
                if (FixedPointMath.shiftUp4(heading) > 1738) {
                  heading = FixedPointMath.fromFixed4(1738);
                } else if (FixedPointMath.shiftUp4(heading) < 1160) {
                  heading = FixedPointMath.fromFixed4(1160);
                }
                break;
              // Ball indices above 2 keep the jittered heading without clamping.
              default:
                break;
            }
            this.aimHeading = heading;
          } else {
            this.aimHeading = value2;
          }
          // Screen 5 is queued in both branches. The earlier call inside the value1 check is
          // therefore repeated here.
          this.setPendingScreen((byte) 5);
        }
        this.landingPoint.set(this.ballPosition.marker);
        int dx = this.aimDirection.x - this.ballPosition.marker.x;
        int dz = this.aimDirection.z - this.ballPosition.marker.z;
        // The aim heading points from the ball marker toward aimDirection.
        this.aimVector.x = FixedPointMath.atan2Angle(dx, dz);
        this.aimAtDirection(ShotController2.ACTION_HALF_SPEED, this.aimVector.x, ACTION_ONE, ACTION_THREE_QUARTERS, 1);
        this.probe.x = FixedPointMath.shiftUp4(this.aimDirection.x);
        this.probe.y = FixedPointMath.shiftUp4(this.aimDirection.y);
        this.probe.z = FixedPointMath.shiftUp4(this.aimDirection.z);
        this.alignToCell(mobile, this.probe);
        this.cameraModel.setHeading(this.aimVector.x, false);
        this.updateAimHeading(mobile);
        ShotController shot2 = this.cameraModel;
        int heading2 = this.clubIndex2;
        byte surface = this.ballPosition.surface;
        int value3 = heading2;
        ShotController target = shot2;
        int percent = 0;
        int startIndex = 12;
        int percentOut;
        // Picks the longest club whose range still covers the shot. percent = distance * 100 /
        // range. For example, a distance of 150 against a range of 200 gives 75, which selects
        // that club.
        switch (surface) {
          case 3:
            // Surface 3 always gets club 13 with 0 percent.
            target.selectClub(13);
            percentOut = 0;
            break;
          case 5:
          case 6:
          case 10:
            // Surfaces 5, 6 and 10 start the search at index 2 instead of 12, so longer clubs are
            // never offered there.
            startIndex -= 10;
            // fall through
          default: {
            int idx = startIndex;

            while (true) {
              if (idx >= 0) {
                // Any club that would need 100 percent or more is skipped, and the search steps
                // down one index.
                if ((percent = FixedPointMath.fromFixed4(FixedPointMath.sqrtFixed8(value3)) * 100 / target.clubs[target.clubOrder[idx]].getRange(value3)) >= 100) {
                  --idx;
                  continue;
                }

                target.selectClub(idx);
              } else if (percent >= 100) {
                target.selectClub(0);
                percent = 100;
              }

              percentOut = percent;
              break;
            }
          }
        }
        this.powerPercent = percentOut;
        this.cameraModel.updateAim(false);
        this.setKind((byte) 1);
        // The animation does not start once the lap is finished.
        if (!this.finishedLap) {
          this.applyAnimation(this.golfer);
        }
        return;
      }
      case 5: {
        this.ballPosition.reset();
        this.golfer.resourceCache.setFollowMode((byte) 1);
        ShotController shot;
        this.aimVector.x = (shot = this.cameraModel).heading;
        this.aimAtDirection(ShotController2.ACTION_HALF_SPEED, this.aimVector.x, ACTION_ONE, ACTION_THREE_QUARTERS, 1);
        // Coming back from mode 6 keeps the targetPoint already set there. Other entries reset it
        // to the ball's last position.
        if (this.lastAction != 6) {
          this.cameraModel.updateAim(false);
          this.targetPoint.set(this.ballPosition.lastPosition);
        }
        // alignToCell both snaps the target and returns the heading, so aimAtDirection is re-run
        // with the snapped heading.
        this.cameraModel.heading = alignToCell(mobile, this.targetPoint);
        this.aimAtDirection(ShotController2.ACTION_HALF_SPEED, this.aimVector.x, ACTION_ONE, ACTION_THREE_QUARTERS, 1);
        this.updateBallLie(mobile);
        this.ballPosition.updateShadow(mobile);
        this.ballPosition.updateSprite((byte) 1, this.aimPoint2, this.ballPosition.position);
        this.cameraModel.setTarget(this.ballPosition.aimPoint);
        this.aimTarget.x = 0;
        return;
      }
      case 6:
        this.sweepX = 0;
        this.pitchAngle = 0;
        this.focusPoint.set(this.targetPoint);
        this.ballPosition.reset();
        this.moveCamera(mobile, 0, 0);
        this.computeLanding(this.cameraMode);
        // ballSpot is held 4 bits finer than restPosition, so it is shifted down to match before
        // subtracting.
        this.offsetVector.x = (this.ballSpot.x >> 4) - FixedPointMath.identity(this.ballPosition.restPosition.x);
        this.offsetVector.y = (this.ballSpot.z >> 4) - FixedPointMath.identity(this.ballPosition.restPosition.z);
        // flagBits stores the horizontal distance to the ball spot as a negative value.
        this.flagBits = -FixedPointMath.sqrtFixed8(this.offsetVector.x * this.offsetVector.x + this.offsetVector.y * this.offsetVector.y);
        this.setPosition(this.aimVector.x, minSpeed);
        this.pendingFlag = 1;
        return;
      case 7: {
        this.active = true;
        this.targetPoint.x = FixedPointMath.shiftUp4(this.aimDirection.x);
        this.targetPoint.y = FixedPointMath.shiftUp4(this.aimDirection.y);
        this.targetPoint.z = FixedPointMath.shiftUp4(this.aimDirection.z);
        this.sweepX = 0;
        this.pitchAngle = 0;
        this.probe.x = this.aimDirection.x - FixedPointMath.fromFixed4(this.ballPosition.position.x);
        this.probe.z = this.aimDirection.z - FixedPointMath.fromFixed4(this.ballPosition.position.z);
        this.cameraModel.setHeading(FixedPointMath.atan2Angle(this.probe.x, this.probe.z), true);
        ShotController shot;
        this.scaleMove((shot = this.cameraModel).heading);
        this.aimBias = FixedPointMath.shiftUp2(90);
        this.aimLength = FixedPointMath.sqrtFixed8(scaledDistanceSquared(this.ballPosition.position, this.targetPoint));
        this.rotateCamera(this.golfer, 0, 0);
        // Screen 10 is used only when hints are on, the mode is not 1, clubIndex2 is under 256,
        // and the lap has not ended with no hazard hit. Otherwise screen 9 follows.
        if (this.aimDirection3 != 1 && this.clubIndex2 < 256 && mobile.settings.hintMode == 1 && !this.finishedLap && !this.hazardHit) {
          this.lockInput = true;
          this.setPendingScreen((byte) 10);
          // hazardHit is already false on this path, because it is part of the entry condition.
          this.hazardHit = false;
          return;
        }
        this.setPendingScreen((byte) 9);
        this.cameraModel.updateAim(true);
        return;
      }
      case 9:
        // Mode 9 also sets pendingFlag, then shares the mode 8 handling.
        pendingFlag = 1;
        // fall through
      case 8:
        // Coming from mode 7, the ball sprite, shadow and track marker are rebuilt around the aim
        // direction.
        if (this.lastAction == 7) {
          ShotController shot;
          this.scaleMove((shot = this.cameraModel).heading);
          this.ballPosition.reset();
          this.ballPosition.updateSprite((byte) 0, this.aimPoint2, this.ballPosition.position);
          this.ballPosition.updateShadow(mobile);
          this.cameraModel.setTarget(this.ballPosition.aimPoint);
          this.golfer.resourceCache.ballTrack.place(this.aimDirection, this.golfer.resourceCache, -aimVector.x);
        }
        if (this.lastAction == 33 || this.lastAction == 7) {
          this.aimTarget.x = 0;
        }
        // A finished lap and a hazard hit both switch to screen 39. If both are set, the hazard
        // camera mode 6 wins, because it runs second.
        if (this.finishedLap) {
          this.cameraModel.setMode((byte) 5);
          this.screenMode = 39;
          this.showScreen(this.screenMode);
        }
        if (this.hazardHit) {
          this.screenMode = 39;
          this.cameraModel.setMode((byte) 6);
          this.showScreen(this.screenMode);
          return;
        }
        break;
      case 10: {
        this.ballPosition.reset();
        this.golfer.resourceCache.setFollowMode((byte) 0);
        // dirty is raised when the club power is more than one below par, under the same hint
        // conditions as mode 7.
        if (this.golfer.settings.getClubPower(this.golfer.settings.getClubIndex()) + 1 < this.golfer.profileStore.getPar(this.golfer.settings.getClubIndex() - 1) && this.aimDirection3 != 1 && this.clubIndex2 < 256 && this.golfer.settings.hintMode == 1) {
          this.dirty = true;
        }
        ShotController shot;
        (shot = this.cameraModel).setMode((byte) 4);
        shot.state = 1;
        if (shot.animator != null) {
          shot.animator.selectSequence("tap");
        }
        ShotController shot2;
        this.scaleMove((shot2 = this.cameraModel).heading);
        mobile.resourceCache.projectToScreen(this.ballPosition.position, this.pathVector);
        this.cameraModel.setTarget(this.pathVector);
        mobile.resourceCache.setActiveComponent(this.currentShot);
        mobile.resourceCache.view2.refresh();
        break;
      }
      case 11:
        // The score step is the camera power divided by 8, never below 4. For example, power 16
        // still gives a step of 4.
        this.scoreStep = this.scoreBase = Math.max(this.cameraModel.power >> 3, 4);
        this.scoreA = 0;
        return;
      case 12:
        // The zoom target is the magnitude of ACTION_HALF_SPEED, because that constant is
        // negative.
        this.golfer.resourceCache.view.zoomTo(Math.abs(ShotController2.ACTION_HALF_SPEED));
        return;
      case 14:
        this.scaleMove(this.aimVector.x);
        return;
      case 16:
        switch (aimDirection3) {
          case 0:
          case 2:
          case 3:
          case 4:
          case 6:
          case 7: {
            applyEffect(1, 0, 1, 0);
            applyEffect(0, 0, 1, 0);
            int distance = getEffectValue(ballPosition.marker, landingPoint);
            applyEffect(46, mobile.settings.ballIndex, 0, distance);
            // The kick effects fire once per armed kick, then pendingKick is cleared.
            if (this.ballPosition.pendingKick) {
              applyEffect(25, mobile.settings.ballIndex, this.ballPosition.surface, 0);
              // value is the square root of the distance, scaled down by 16. The same derivation
              // is used in case 19.
              int value = FixedPointMath.sqrtFixed8(distance) >> 4;
              applyEffect(19, mobile.settings.ballIndex, value, distance);
              this.ballPosition.pendingKick = false;
            }
            applyEffect(28, mobile.settings.ballIndex, mobile.settings.swingDelta, this.ballPosition.surface);
            break;
          }
          case 5:
            applyEffect(1, 0, 1, 0);
            return;
          default:
            break;
        }
        return;
      case 17:
      case 18:
        switch (aimDirection3) {
          case 0:
          case 2:
          case 3:
          case 4:
          case 6:
          case 7:
            applyEffectSimple(29, mobile.settings.ballIndex);
            applyEffectSimple(13, mobile.settings.ballIndex);
            applyEffect(1, 0, 1, 0);
            applyEffect(0, 0, 1, 0);
            applyEffectSimple(60, mobile.settings.ballIndex);
            ballPosition.pendingKick = false;
            break;
          case 5:
            applyEffect(1, 0, 1, 0);
            return;
          default:
            break;
        }
        return;
      case 19:
        if ((mobile.settings.stateFlags & 2) != 0) {
          this.hasPending = true;
        }
        this.idleTicks = 0;
        switch (aimDirection3) {
          case 0:
          case 2:
          case 3:
          case 4:
          case 6:
          case 7:
            byte ballIndex = mobile.settings.ballIndex;
            if (ballPosition.isInHole()) {
              eventCount = 2;
              int value2;
              int value1 = value2 = 0;
              int distance;
              int landing = distance = getEffectValue(this.aimDirection, landingPoint);
              int value = FixedPointMath.sqrtFixed8(distance) >> 4;
              // This holds when swingDelta is exactly one above its reset value, -loft. That is
              // the top bonus tier, bonusIndex 9.
              if (mobile.settings.swingDelta - 1 == -clubLoft[mobile.settings.getClubIndex() - 1]) {
                if (this.aimDirection3 == 0) {
                  // strokeBonus accrues only when aimDirection3 is 0.
                  mobile.settings.strokeBonus += mobile.settings.swingDelta - 1;
                }
                applyEffect(24, ballIndex, 0, 0);
                applyEffect(35, ballIndex, 0, 0);
                bonusIndex = 9;
              } else {
                // Maps swingDelta to a title index. -3, -2 and -1 map to 3, 2 and 1; 0 maps to 0;
                // 1, 2 and 3 map to 4, 5 and 6; and 4 through 12 all map to 7. Any other value
                // leaves bonusIndex unchanged.
                switch (mobile.settings.swingDelta) {
                  case -3:
                    if (this.aimDirection3 == 0) {
                      mobile.settings.strokeBonus += 3;
                    }
                    this.bonusIndex = 3;
                    applyEffect(23, ballIndex, mobile.settings.swingDelta, 0);
                    applyEffect(34, ballIndex, 0, 0);
                    break;
                  case -2:
                    if (this.aimDirection3 == 0) {
                      mobile.settings.strokeBonus += 2;
                    }
                    this.bonusIndex = 2;
                    applyEffect(22, ballIndex, mobile.settings.swingDelta, 0);
                    applyEffect(33, ballIndex, 0, 0);
                    break;
                  case -1:
                    if (this.aimDirection3 == 0) {
                      ++mobile.settings.strokeBonus;
                    }
                    this.bonusIndex = 1;
                    applyEffect(21, ballIndex, mobile.settings.swingDelta, 0);
                    applyEffect(32, ballIndex, 0, 0);
                    break;
                  case 0:
                    this.bonusIndex = 0;
                    break;
                  case 1:
                    this.bonusIndex = 4;
                    break;
                  case 2:
                    this.bonusIndex = 5;
                    break;
                  case 3:
                    this.bonusIndex = 6;
                    break;
                  case 4:
                  case 5:
                  case 6:
                  case 7:
                  case 8:
                  case 9:
                  case 10:
                  case 11:
                  case 12:
                    this.bonusIndex = 7;
                    break;
                  default:
                    break;
                }
              }
              // The landing effects depend on the prior mode. 17 and 18 fire two effects, 16 fires
              // one, and anything else fires none.
              if (this.lastAction != 17 && this.lastAction != 18) {
                if (this.lastAction == 16) {
                  applyEffect(48, ballIndex, 0, landing);
                }
              } else {
                applyEffect(20, ballIndex, value, landing);
                applyEffect(45, ballIndex, 0, landing);
              }
              applyEffect(28, mobile.settings.ballIndex, mobile.settings.swingDelta, this.ballPosition.surface);
              int statValue = golfer.computeStat(value, 1, golfer.settings.statLevel);
              headerBuffer.setLength(0);
              headerBuffer.append(statValue).append((Object) Mobile.scratchBuffer);
              StringBuffer buffer1 = mobile.getTitleText(bonusIndex);
              // maxDepth ends up as the wider of the two text lines plus 16, then plus a further
              // 20 of margin.
              maxDepth = this.smallFont.getWidth(headerBuffer);
              maxDepth += 16;
              int value5 = this.smallFont.getWidth(buffer1) + 16;
              if (bonusIndex == 7) {
                // For tier 7 the width is taken from the over-par count prefixed to the title. No
                // 16 is added here, unlike the plain title.
                StringBuffer buffer2 = new StringBuffer(64);
                byte club = golfer.settings.currentClub;
                int holeIndex = golfer.settings.getLevel(club) - 1;
                int overPar = golfer.settings.levelTable[club][holeIndex] - clubLoft[holeIndex];
                buffer2.setLength(0);
                buffer2.append(overPar).append((Object) buffer1);
                value5 = this.smallFont.getWidth(buffer2);
              }
              if (value5 > maxDepth) {
                maxDepth = value5;
              }
              maxDepth += 20;
            } else {
              applyEffectAt(3, 0, this.ballPosition.surface);
              if (clubLoft[mobile.settings.getClubIndex() - 1] == 4) {
                applyEffect(47, mobile.settings.ballIndex, this.ballPosition.surface, mobile.settings.getClubPower(mobile.settings.getClubIndex()));
              }
            }
            this.applyEffectSimple(60, mobile.settings.ballIndex);
            // reset() runs here and again after the switch. Modes other than the listed ones get
            // only the second call.
            this.reset();
            break;
          default:
            break;
        }
        this.reset();
        return;
      case 20:
        return;
      case 21:
        return;
      case 22: {
        mobile.clock.advance(mobile);
        return;
      }
      case 23:
        this.golfer.resourceCache.view.setPosition(FixedPointMath.scaleUp4(this.aimDirection.x), FixedPointMath.scaleUp4(this.aimDirection.y + FixedPointMath.toFixed4(3)), FixedPointMath.scaleUp4(this.aimDirection.z));
        this.golfer.resourceCache.view.setRotation(this.golfer.resourceCache.view.getRotation().x, FixedPointMath.shiftUp2(90));
        this.golfer.resourceCache.view.zoomTo(FixedPointMath.fromFixed4(256));
        return;
      case 25:
        this.ballPosition.reset();
        this.scaleMove(aimVector.x);
        this.golfer.resourceCache.ballTrack.place(this.aimDirection, this.golfer.resourceCache, -aimVector.x);
        this.setPendingScreen((byte) 17);
        return;
      case 26:
        if (aimDirection3 != 5 && aimDirection3 != 1) {
          applyEffectAt(4, 0, mobile.settings.swingDelta);
          applyEffectAt(5, 0, mobile.settings.swingDelta);
          applyEffectSimple(57, mobile.settings.ballIndex);
          applyEffectSimple(55, mobile.settings.ballIndex);
        }
        // The finished swing delta is banked into totalSwings before the delta is reset for the
        // next hole.
        mobile.settings.totalSwings += mobile.settings.swingDelta;
        mobile.settings.swingDelta = (byte) -clubLoft[mobile.settings.getClubIndex() - 1];
        ballPosition.state = 0;
        if (aimDirection3 != 5 && aimDirection3 != 1) {
          applyEffect(12, mobile.settings.ballIndex, 1, 0);
        }
        switch (aimDirection3) {
          case 2:
            // Scores are simulated for every other unlocked club whose level is below 18.
            for (int i = 0; i < 7; ++i) {
              if (i != mobile.settings.currentClub && (mobile.settings.clubMask & 1 << i) != 0 && mobile.settings.clubLevels[i] < 18) {
                simulateScore(mobile, (byte) i, (byte) (mobile.settings.getLevel(i) - 1));
              }
            }
            break;
          case 3:
          case 4: {
            byte slope = mobile.soundManager.parts[mobile.settings.clubSlot].slope;
            simulateScore(mobile, (byte) slope, (byte) (mobile.settings.getLevel(slope) - 1));
            break;
          }
          default:
            break;
        }
        this.reset();
        mobile.settings.stateFlags = 0;
        return;
      case 27:
      case 37: {
        this.reset();
        ballPosition.state = 0;
        byte nextIndex;
        // nextClubIndex returns 0 when no club is left, which leads to screen 28 instead of 30.
        if ((nextIndex = nextClubIndex(mobile, mobile.settings.getClubIndex())) == 0) {
          this.setPendingScreen((byte) 28);
          return;
        }
        mobile.settings.setClubIndex((byte) nextIndex);
        this.setPendingScreen((byte) 30);
        return;
      }
      case 28: {
        switch (aimDirection3) {
          case 0:
          case 2:
          case 3:
          case 4:
          case 6:
          case 7:
            if (!aimLocked2) {
              this.loaded = true;
            }
            break;
          default:
            break;
        }
        int usedClubs = mobile.settings.usedClubs;
        switch (aimDirection3) {
          case 2:
          case 3:
          case 4:
          case 7: {
            this.availableClubs = mobile.clock.getAvailableMask(mobile);
            GameState gameState1 = mobile.clock;
            byte value = 1;
            Mobile mobile1 = mobile;
            GameState state = gameState1;
            gameState1.refresh(mobile1);
            if (1 > state.clubCount) {
              value = state.clubCount;
            }
            if (state.clubIds[value - 1] == mobile.settings.currentClub) {
              // The XOR clears the current club's bit, so this is true only if some other club is
              // still available.
              if ((this.availableClubs ^ 1 << mobile.settings.currentClub) > 0) {
                aimLocked2 = true;
                clubChoice = mobile.settings.meter;
                bonusCount = FixedPointMath.nextState(this.course) % 18;
                appendEvent((byte) 11);
                break;
              }
              if (aimDirection3 != 2 && aimDirection3 != 7) {
                applyEffectSimple(62, mobile.settings.ballIndex);
                applyEffectSimple(64, mobile.settings.ballIndex);
                appendEvent((byte) 62);
                break;
              }
              applyEffectSimple(8, mobile.settings.ballIndex);
              applyEffectSimple(9, mobile.settings.ballIndex);
              appendEvent((byte) 9);
              break;
            }
            if (aimDirection3 != 2 && aimDirection3 != 7) {
              appendEvent((byte) 61);
              break;
            }
            applyEffectSimple(8, mobile.settings.ballIndex);
            appendEvent((byte) 10);
            break;
          }
          case 5:
            if (hasLie) {
              appendEvent((byte) 61);
            } else {
              applyEffectSimple(62, mobile.settings.ballIndex);
              applyEffectSimple(64, mobile.settings.ballIndex);
              if (mobile.settings.pendingSlot == 2) {
                appendEvent((byte) 64);
              }
              appendEvent((byte) 62);
            }
            applyAnimation(mobile);
            break;
          default:
            break;
        }
        if (aimDirection3 != 1 && aimDirection3 != 5) {
          applyEffect(14, mobile.settings.ballIndex, 1, usedClubs);
          applyEffect(17, mobile.settings.ballIndex, 1, usedClubs);
          applyEffect(26, mobile.settings.ballIndex, 0, usedClubs);
          applyEffect(27, mobile.settings.ballIndex, 0, usedClubs);
          applyEffect(15, mobile.settings.ballIndex, 0, usedClubs);
          applyEffect(18, mobile.settings.ballIndex, 0, usedClubs);
          applyEffect(49, mobile.settings.ballIndex, 0, usedClubs);
          applyEffect(50, mobile.settings.ballIndex, 0, usedClubs);
          applyEffect(51, mobile.settings.ballIndex, 0, usedClubs);
          applyEffect(52, mobile.settings.ballIndex, 0, usedClubs);
          applyEffect(59, mobile.settings.ballIndex, 0, usedClubs);
          applyEffect(53, mobile.settings.ballIndex, 0, usedClubs);
          applyEffect(58, mobile.settings.ballIndex, 0, usedClubs);
          applyEffectSimple(60, mobile.settings.ballIndex);
        }
        this.reset();
        return;
      }
      case 29: {
        this.currentShot = null;
        int value1 = 0;
        int value2 = 0;
        resetState(mobile);
        mobile.settings.lastClub = mobile.settings.currentClub;
        mobile.settings.aimStyle = this.aimDirection3;
        // The current club is marked in clubMask before the per-mode setup.
        mobile.settings.clubMask |= 1 << mobile.settings.currentClub;
        mobile.settings.clubSlot = mobile.settings.pendingSlot;
        loadHole(mobile.settings.clubSlotIndex);
        int value3 = 19;
        modeSwitch:
        switch (aimDirection3) {
          case 0:
            switch (mobile.settings.rollMode) {
              case 0:
                // 262143 sets all 18 bits, 511 sets the low 9 bits, and 261632 sets the high 9
                // bits.
                mobile.settings.usedClubs = 262143;
                break modeSwitch;
              case 1:
                mobile.settings.usedClubs = 511;
                break modeSwitch;
              case 2:
                mobile.settings.usedClubs = 261632;
                break modeSwitch;
              case 3:
                value2 = 3;
                mobile.settings.usedClubs = 0;
                break;
              case 4:
                // Mode 4 leaves the inner switch without breaking modeSwitch, so it reaches the
                // random pick below. Mode 3 does the same.
                break;
              default:
                mobile.settings.usedClubs = 262143;
                break modeSwitch;
            }
            if (mobile.settings.rollMode == 4) {
              value2 = 9;
              mobile.settings.usedClubs = 0;
            }
            // pick value2 distinct random bits out of 18
            for (int count = 0; count < value2; ++count) {
              int bit;
              // This retries until it finds a clear bit. It terminates because usedClubs was
              // zeroed and at most 9 of the 18 bits get set.
              do {
                bit = 1 << FixedPointMath.nextState(this.course) % 18;
              } while ((mobile.settings.usedClubs & bit) != 0);
              mobile.settings.usedClubs |= bit;
            }
            break;
          case 1:
            mobile.settings.usedClubs |= 1 << mobile.soundManager.parts[(byte) (mobile.settings.clubSlot % 5)].indexData[mobile.settings.ballIndex] - 1;
            mobile.settings.cursorX = -1;
            mobile.settings.cursorY = 0;
            value3 = 20;
            break;
          case 2:
            mobile.settings.usedClubs = 262143;
            // 63 makes clubs 0 through 5 available.
            mobile.settings.clubMask = 63;
            for (int i = 0; i < 7; ++i) {
              if (i != mobile.settings.currentClub && (mobile.settings.clubMask & 1 << i) != 0) {
                FixedPointMath.nextState(this.course);
                // levels is always 1, so each club gets exactly one simulated hole.
                int levels = 0 + 1;
                mobile.settings.clubLevels[i] = (byte) levels;
                mobile.settings.setSwingLevel((byte) i, (byte) (mobile.settings.clubLevels[i] + 1));
                for (int j = 0; j < levels; ++j) {
                  this.simulateScore(mobile, (byte) i, (byte) j);
                }
              }
            }
            break;
          case 3: {
            byte slope = mobile.soundManager.parts[mobile.settings.clubSlot].slope;
            mobile.settings.usedClubs = 511;
            mobile.settings.setSwingLevel(slope, (byte) 1);
            // fall through to case 4
          }
          case 4: {
            byte slope = mobile.soundManager.parts[mobile.settings.clubSlot].slope;
            if (aimDirection3 == 4) {
              slope = mobile.soundManager.parts[2].slope;
              mobile.settings.usedClubs = 261632;
              mobile.settings.setSwingLevel(slope, (byte) 10);
            }
            // If the current club is the slope club, it moves to slot 6 (bit 64) so that the two
            // do not collide.
            if (mobile.settings.currentClub == slope) {
              mobile.settings.clubMask |= 64;
              mobile.settings.currentClub = 6;
            } else {
              mobile.settings.clubMask |= 1 << slope;
            }
            break;
          }
          case 5:
            if (mobile.settings.clubAvailable[mobile.settings.clubSlotIndex]) {
              mobile.soundManager.countPoints(mobile.settings.clubSlotIndex);
            }
            mobile.settings.cursorX = -1;
            mobile.settings.cursorY = 0;
            value3 = 18;
            break;
          case 6:
            switch (mobile.settings.swingMode) {
              case 0:
                mobile.settings.usedClubs = 262143;
                break;
              case 1:
                mobile.settings.usedClubs = 511;
                break;
              case 2:
                mobile.settings.usedClubs = 261632;
                break;
              case 3:
                value2 = 3;
                mobile.settings.usedClubs = 0;
                break;
              case 4:
                break;
              case 5:
                mobile.settings.usedClubs = mobile.settings.maxClubMask;
                break;
              default:
                break;
            }
            // Only modes 3 and 4 pick random bits. For the other modes value2 stays 0 and the loop
            // below does nothing.
            if (mobile.settings.swingMode == 4) {
              value2 = 9;
              mobile.settings.usedClubs = 0;
            }
            for (int count = 0; count < value2; ++count) {
              int bit;
              do {
                bit = 1 << FixedPointMath.nextState(this.course) % 18;
              } while ((mobile.settings.usedClubs & bit) != 0);
              mobile.settings.usedClubs |= bit;
            }
            break;
          case 7: {
            value3 = 18;
            mobile.settings.meter = this.clubChoice;
            mobile.settings.usedClubs = 1 << this.bonusCount;
            mobile.settings.clubMask = this.availableClubs;
            byte value = this.nextClubIndex(mobile, (byte) 0);
            for (int i = 0; i < 7; ++i) {
              if (i != mobile.settings.currentClub && (mobile.settings.clubMask & 1 << i) != 0) {
                mobile.settings.clubLevels[i] = value;
                mobile.settings.setSwingLevel((byte) i, (byte) (mobile.settings.clubLevels[i] + 1));
                // Each other club's score for this hole is par plus a bonus drawn from a 0 to 99
                // roll.
                mobile.settings.levelTable[i][value - 1] = mobile.profileStore.getPar(value - 1);
                int roll = FixedPointMath.nextState(this.course) % 100;
                int value6 = this.computeShotBonus(mobile.settings.ballIndex, roll);
                mobile.settings.levelTable[i][value - 1] += value6;
              }
            }
            break;
          }
          default:
            break;
        }
        byte value;
        if ((value = nextClubIndex(mobile, (byte) 0)) == 0) {
          this.setPendingScreen((byte) 28);
          return;
        }
        mobile.settings.setClubIndex((byte) value);
        this.applyAnimation(mobile);
        mobile.inputHandler.setScreen(mobile.profileStore, value3);
        return;
      }
      case 30:
        actionDelay = 4;
        Audio.getInstance().stopAll();
        this.updateShotButtons(false);
        eventCount = 0;
        chipCount = 0;
        this.currentShot = null;
        mobile.settings.cursorY = 0;
        // Any entry other than from 32 opens screen 18 and returns here.
        if (lastAction != 32) {
          mobile.inputHandler.setScreen(mobile.profileStore, 18);
          this.dirty = false;
          return;
        }
        break;
      case 31:
        return;
      case 32: {
        actionDelay = 4;
        // Club index 0 means the round is over, and the game canvas shows screen 1.
        if (mobile.settings.getClubIndex() == 0) {
          mobile.gameCanvas.show(1, Constants.emptyArg);
          return;
        }
        if (mobile.settings.clubAvailable[mobile.settings.clubSlotIndex]) {
          mobile.soundManager.countPoints(mobile.settings.clubSlotIndex);
          this.loadHole(mobile.settings.clubSlotIndex);
          mobile.inputHandler.setScreen(mobile.profileStore, 18);
          return;
        }
        mobile.gameCanvas.show(1, Constants.emptyArg);
        return;
      }
      case 33:
        actionDelay = 4;
        this.golfer.resourceCache.view.setRotation(aimVector.x, aimVector.y);
        this.golfer.resourceCache.view.setPosition(FixedPointMath.identityAlt(this.aimPoint2.x), FixedPointMath.identityAlt(this.aimPoint2.y), FixedPointMath.identityAlt(this.aimPoint2.z));
        switch (this.screenMode) {
          case 5:
          case 8:
            this.cameraModel.restart();
            break;
          default:
            break;
        }
        // The camera is deactivated only when the ball is at rest and the camera is not in mode 5
        // or 6, the finish and hazard modes.
        if (this.ballPosition.state == 0 && this.cameraModel.mode != 5 && this.cameraModel.mode != 6) {
          this.cameraModel.setActive(false);
          return;
        }
        break;
      case 38:
        mobile.inputHandler.setScreen(mobile.profileStore, 20);
        return;
      default:
        break;
    }
  }
}
