package unnamed;

import FendaRio.EASports.Mobile;

import javax.microedition.lcdui.Graphics;

public final class ShotController2
implements SoundPaths, Listener { 

    private static int clubOffset = FixedPointMath.shiftUp2(-10);
    public static final int ACTION_HALF_SPEED = FixedPointMath.toFixed4(-4);
    private static int HEIGHT_OFFSET = FixedPointMath.toFixed4(-4);
    public static final int ACTION_THREE_QUARTERS = FixedPointMath.toFixed4(1) / 4 * 3;
    public static final int ACTION_ONE = FixedPointMath.shiftUp2(1);
    private static int labelOffset = FixedPointMath.shiftUp2(25);
    private static int columnWidth = 100;
    public static int maxPower = 100;
    byte swingPhase;
    private int ballSize;
    private boolean active = true;
    private boolean paused;
    byte aimDirection2;
    boolean hazardHit;
    boolean finishedLap;
    boolean ballInAir;
    private boolean loaded;
    private boolean inPlayFrame;
    private static long lastTickTime = 0L;
    private boolean aimLocked;
    private Point markerPoint;
    private StringBuffer statusText;
    private short[] ballPath;
    private boolean dirty;
    public Mobile golfer;
    public ShotController cameraModel;
    public Ball2 ballPosition;
    private Vector3 aimPoint2;
    public final Point aimVector;
    private Vector3 aimTarget;
    private Vector3 aimEnd;
    public final Vector3 targetPoint;
    public int powerPercent;
    private int aimAngle;
    public int clubIndex2;
    private int clubIndex;
    private byte lastAction;
    private byte defaultAction;
    public byte[] clubLoft;
    public short[][] shotTable;
    private int frameCounter;
    private TextRenderer smallFont;
    private TextRenderer ballSpriteAlt;
    private TileSet aimSprite;
    private TileSet flagSprite;
    private TileSet downArrowSprite;
    private SpriteAnimator aimBob;
    private SpriteAnimator aimBobState;
    private SpriteAnimator flagBob;
    private SpriteAnimator upBob;
    private SpriteAnimator downBob;
    private ImageResource ballBigImage;
    private ImageResource distanceIconImage;
    private ImageResource ballIcon;
    private ImageResource arrowImage;
    private ImageResource barIcon;
    private ImageResource barIconAlt;
    private StringBuffer headerBuffer;
    private StringBuffer distanceBuffer;
    private final Point ballArea;
    private final Point ballScreenPoint;
    private int flagBits;
    private int lastDelta;
    private byte cameraMode;
    public ComponentStack currentShot;
    public byte pauseFlag;
    public int chipCount;
    private int bonusIndex;
    public byte screenMode;
    private byte cursorMode;
    public byte aimDirection3;
    protected final Vector3 aimDirection;
    private byte shotStep;
    private byte currentLevel;
    private String playerName;
    private boolean hasPending;
    private Vec2[] sceneryObjects;
    private boolean aimLocked2;
    private final Vector3 probe;
    private final Vector3 dropPoint;
    private final Point pathVector;
    private final Point tempPoint2;
    private byte cheatLevel;
    short enteredNumber;
    private int clipTop;
    private int cellWidth;
    private LayoutBox[] aimButtons;
    private LayoutBox[] clubButtons;
    private int menuIndex;
    private int actionDelay;
    private boolean needsRedraw;

    /**
     * Draws one frame for the current screenMode and then runs applyAction, so every frame both
     * paints and advances screen state. A null Graphics returns before any counter or cached state
     * changes, so that frame neither ticks actionDelay nor calls applyAction.
     */
    public final void paint(Mobile golfer, Graphics g) {
        if (g == null) {
            return;
        }
        // The colour is saved here and put back at the very end, because the screen cases below
        // set their own colours and leave them changed.
        int originalColour = g.getColor();
        // actionDelay counts down by one per painted frame and is floored at zero, so it never
        // goes negative however many frames pass.
        --this.actionDelay;
        if (this.actionDelay < 0) {
            this.actionDelay = 0;
        }
        ++this.frameCounter;
        // Screens that leave with a plain break also get the softkey bar; the rest skip it.
        hud: {
            screens: switch (this.screenMode) {
                case 4: {
                    this.drawHud(g, false);
                    break hud;
                }
                case 5: {
                    this.inPlayFrame = true;
                    // The scene is rebuilt only when the camera point or view vector moved since
                    // the last frame, or when needsRedraw was set. Otherwise the cached render is
                    // redrawn as it is. The comparison values are refreshed at the end of paint,
                    // so this test always looks one frame back.
                    if (!this.aimTarget.isEqualTo(this.aimPoint2) || !this.ballArea.sameAs(this.aimVector) || this.needsRedraw) {
                        golfer.resourceCache.loadScene(this.currentShot);
                        golfer.resourceCache.renderer.rebuild();
                        this.aimLocked = false;
                        this.needsRedraw = false;
                    }

                    golfer.resourceCache.renderer.draw(g);

                    if (this.currentLevel == 1) {
                        HoleRenderer.drawBackgroundImage(g);
                    }

                    // probe is a scratch vector. It is copied from aimDirection and raised by 4
                    // units in fixed point, so the flag marker is projected above the aim point
                    // rather than at ground level.
                    this.probe.set(this.aimDirection);
                    this.probe.y += FixedPointMath.toFixed4(4);

                    if (golfer.resourceCache.projectIfVisible(this.probe, this.pathVector)) {
                        // Only the screen x of the projected point is kept. The flag is pinned to
                        // row 35, so it stays in a fixed band near the top whatever the projected
                        // height.
                        this.pathVector.y = 35;
                        this.flagBob.draw(g, this.pathVector.x - (this.flagSprite.tileWidth >> 1), this.pathVector.y);
                        int intDistance = this.golfer.computeStat(this.clubIndex, 0, this.golfer.settings.distanceUnits);
                        this.distanceBuffer.setLength(0);
                        this.distanceBuffer.append(intDistance).append((Object) Mobile.scratchBuffer);
                        this.smallFont.draw(g, this.distanceBuffer, this.pathVector.x, this.pathVector.y + (this.ballIcon.height >> 1), 17);
                    }
                    // targetPoint.y is never allowed to sit more than 768 fixed units below the
                    // ball. For example, with the ball at y = 2000, a target at y = 1000 is raised
                    // to 1232.
                    if (this.ballPosition.position.y - 768 > this.targetPoint.y) {
                        this.targetPoint.y = this.ballPosition.position.y - 768;
                    }
                    golfer.resourceCache.projectClamped(this.targetPoint, this.ballScreenPoint);
                    // isBlocking picks between the two aim animations. aimBob is drawn when the
                    // camera mode blocks, and aimBobState otherwise.
                    if (!ShotController2.isBlocking(this.cameraMode)) {
                        this.aimBobState.draw(g, this.ballScreenPoint.x, this.ballScreenPoint.y);
                    } else {
                        this.aimBob.draw(g, this.ballScreenPoint.x, this.ballScreenPoint.y);
                    }
                    int arrowX = this.ballScreenPoint.x + this.aimSprite.tileWidth;
                    int arrowY = this.ballScreenPoint.y - (this.smallFont.maxBaseline << 1);
                    int value = this.golfer.computeStat(this.lastDelta, 0, this.golfer.settings.distanceUnits);
                    this.headerBuffer.setLength(0);
                    // lastDelta carries the sign. The text shows only its magnitude, and the
                    // direction is shown by choosing the up or the down arrow just below.
                    this.headerBuffer.append(Math.abs(value)).append((Object) Mobile.scratchBuffer);
                    if (this.lastDelta >= 0) {
                        this.upBob.draw(g, arrowX, arrowY + (this.smallFont.maxBaseline >> 1));
                    } else {
                        this.downBob.draw(g, arrowX, arrowY + (this.smallFont.maxBaseline >> 1));
                    }
                    this.smallFont.draw(g, this.headerBuffer, arrowX + this.downArrowSprite.tileWidth, arrowY, 17);
                    arrowY += this.smallFont.maxBaseline;
                    this.headerBuffer.setLength(0);
                    this.headerBuffer.append(this.powerPercent).append('%');
                    this.smallFont.draw(g, this.headerBuffer, arrowX, arrowY, 17);

                    this.ballPosition.render(golfer, g, this.cursorMode == 0 && golfer.settings.showGuide == 1);
                    this.drawHud(g, false);
                    if (this.golfer.settings.powerMeterMode == 1 && this.menuIndex == 2) {
                        this.drawPowerMeter(g);
                    }
                    this.cameraModel.render(g);

                    // The power bar segments are laid out from sceneryObjects offsets, relative to
                    // a point 10 pixels left of the ball's aim point.
                    int meterX = this.ballPosition.aimPoint.x - 10;
                    int meterY = this.ballPosition.aimPoint.y;
                    int power = this.cameraModel.power;
                    // barStyle is fixed at 0, so the bars block below always takes its early exit.
                    int barStyle = 0;
                    // Power bar segments, drawn only for bar styles 1 and 2.
                    bars: {
                        ImageResource bar;
                        if (barStyle == 1) {
                            bar = this.barIcon;
                        } else {
                            if (barStyle != 2) {
                                break bars;
                            }
                            bar = this.barIconAlt;
                        }
                        // The number of segments drawn is power scaled to tenths. For example,
                        // power 75 gives 750 / 100 = 7 segments, read from sceneryObjects[0..6].
                        // The array needs at least power * 10 / 100 entries.
                        for (int i = 0; i < power * 10 / 100; i++) {
                            bar.drawAt(g, this.sceneryObjects[i].x + meterX, this.sceneryObjects[i].y + meterY);
                        }
                    }

                    // Level 1 draws debug-style markers: a white cross at the ball, a blue cross
                    // at the target, a green line from the landing point to the target's ground
                    // point, and the ball icon at aimDirection.
                    if (this.currentLevel == 1) {
                        // Ball and target positions are converted out of fixed point before
                        // projection, while aimDirection further down is projected without
                        // conversion. The two project calls therefore take points in different
                        // scales.
                        this.probe.x = FixedPointMath.fromFixed4(this.ballPosition.position.x);
                        this.probe.y = FixedPointMath.fromFixed4(this.ballPosition.position.y);
                        this.probe.z = FixedPointMath.fromFixed4(this.ballPosition.position.z);

                        golfer.resourceCache.project(this.probe, this.pathVector);
                        g.setColor(0xFFFFFF);
                        g.drawLine(this.pathVector.x - 1, this.pathVector.y, this.pathVector.x + 1, this.pathVector.y);
                        g.setColor(0xFFFFFF);
                        g.drawLine(this.pathVector.x, this.pathVector.y - 1, this.pathVector.x, this.pathVector.y + 1);
                        this.dropPoint.x = FixedPointMath.fromFixed4(this.targetPoint.x);
                        this.dropPoint.y = FixedPointMath.fromFixed4(this.targetPoint.y);
                        this.dropPoint.z = FixedPointMath.fromFixed4(this.targetPoint.z);
                        golfer.resourceCache.project(this.dropPoint, this.pathVector);
                        g.setColor(200);
                        // The target cross and the ground line are clipped to the resource cache's
                        // viewport. The clip is saved first and restored after, so later HUD
                        // drawing keeps the full-screen clip.
                        MainCanvas.saveClip(g);
                        g.setClip(this.golfer.resourceCache.clipX, this.golfer.resourceCache.clipY, this.golfer.resourceCache.clipWidth, this.golfer.resourceCache.clipHeight);
                        g.drawLine(this.pathVector.x - 1, this.pathVector.y, this.pathVector.x + 1, this.pathVector.y);
                        g.setColor(200);
                        g.drawLine(this.pathVector.x, this.pathVector.y - 1, this.pathVector.x, this.pathVector.y + 1);
                        MainCanvas.restoreClip(g);

                        int savedColour = g.getColor();
                        this.probe.x = FixedPointMath.fromFixed4(this.targetPoint.x);
                        this.probe.z = FixedPointMath.fromFixed4(this.targetPoint.z);
                        // Putting y at zero projects the target straight down to the ground plane.
                        // The green line then runs from the ball's landing point to that foot
                        // point.
                        this.probe.y = 0;
                        golfer.resourceCache.project(this.probe, this.pathVector);
                        golfer.resourceCache.project(this.ballPosition.landingPoint, this.tempPoint2);
                        g.setColor(51200);
                        MainCanvas.saveClip(g);
                        g.setClip(golfer.resourceCache.clipX, this.golfer.resourceCache.clipY, this.golfer.resourceCache.clipWidth, this.golfer.resourceCache.clipHeight);
                        g.drawLine(this.tempPoint2.x, this.tempPoint2.y, this.pathVector.x, this.pathVector.y);
                        MainCanvas.restoreClip(g);
                        g.setColor(savedColour);

                        golfer.resourceCache.project(this.aimDirection, this.pathVector);
                        this.ballIcon.drawAt(g, this.pathVector.x, this.pathVector.y - this.ballIcon.height);
                    }
                    // inPlayFrame is true only while case 5 is drawing, so code called from within
                    // this case can tell it is inside the in-play frame.
                    this.inPlayFrame = false;
                    break hud;
                }
                case 6: {
                    // Unlike case 5, needsRedraw is not checked here, and the scene is loaded with
                    // no shot stack.
                    if (!this.aimTarget.isEqualTo(this.aimPoint2) || !this.ballArea.sameAs(this.aimVector)) {
                        golfer.resourceCache.loadScene((ComponentStack) null);
                        golfer.resourceCache.renderer.rebuild();
                    }
                    golfer.resourceCache.renderer.draw(g);
                    golfer.resourceCache.projectClamped(this.targetPoint, this.ballScreenPoint);
                    int arrowX = this.ballScreenPoint.x + this.aimSprite.tileWidth;
                    int arrowY = this.ballScreenPoint.y - (this.smallFont.maxBaseline << 1);
                    int value = this.golfer.computeStat(this.lastDelta, 0, this.golfer.settings.distanceUnits);
                    this.headerBuffer.setLength(0);
                    this.headerBuffer.append(Math.abs(value)).append((Object) Mobile.scratchBuffer);
                    if (this.lastDelta >= 0) {
                        this.upBob.draw(g, arrowX, arrowY + (this.smallFont.maxBaseline >> 1));
                    } else {
                        this.downBob.draw(g, arrowX, arrowY + (this.smallFont.maxBaseline >> 1));
                    }
                    this.smallFont.draw(g, this.headerBuffer, arrowX + this.downArrowSprite.tileWidth, arrowY, 17);
                    arrowY += this.smallFont.maxBaseline;
                    this.headerBuffer.setLength(0);
                    this.headerBuffer.append(this.powerPercent).append('%');
                    this.smallFont.draw(g, this.headerBuffer, arrowX, arrowY, 17);
                    if (!ShotController2.isBlocking(this.cameraMode)) {
                        this.aimBobState.draw(g, this.ballScreenPoint.x, this.ballScreenPoint.y);
                    } else {
                        this.aimBob.draw(g, this.ballScreenPoint.x, this.ballScreenPoint.y);
                    }
                    this.ballPosition.render(golfer, g, false);
                    this.drawHud(g, false);
                    break hud;
                }
                case 7: {
                    // clubIndex2 is compared against 12800 to pick the resource cache mode: below
                    // it gives mode 0, and at or above it gives mode 1.
                    if (this.clubIndex2 < 12800) {
                        this.golfer.resourceCache.setMode((byte) 0);
                    } else {
                        this.golfer.resourceCache.setMode((byte) 1);
                    }
                    this.drawHud(g, true);
                    break hud;
                }
                case 8: {
                    if (!this.aimTarget.isEqualTo(this.aimPoint2) || !this.ballArea.sameAs(this.aimVector) || this.needsRedraw) {
                        golfer.resourceCache.loadScene(this.currentShot);
                        golfer.resourceCache.renderer.rebuild();
                        // The overlay is rebuilt only alongside a scene rebuild, and only when
                        // shotStep is 1. When nothing moved, the previous overlay is drawn again.
                        if (this.shotStep == 1) {
                            golfer.resourceCache.overlay.build(golfer.resourceCache.renderer.frameData, golfer.resourceCache.viewport);
                        }
                        this.paused = false;
                        this.needsRedraw = false;
                    }

                    golfer.resourceCache.renderer.draw(g);

                    if (this.shotStep == 1) {
                        golfer.resourceCache.overlay.draw(g);
                    }
                    if (golfer.settings.aimMarkersMode == 1) {
                        this.drawAimMarkers(golfer, g);
                    }

                    golfer.resourceCache.projectClamped(this.targetPoint, this.markerPoint);
                    this.ballIcon.drawAt(g, this.markerPoint.x, this.markerPoint.y - this.ballIcon.height);
                    // powerPercent is forced to 80 on every frame of this screen, so any earlier
                    // value is overwritten before the HUD reads it.
                    this.powerPercent = 80;
                    this.drawHud(g, true);
                    if (golfer.settings.powerMeterMode == 1) {
                        this.drawPowerMeter(g);
                    }
                    this.ballPosition.render(golfer, g, false);
                    if (this.active) {
                        this.cameraModel.render(g);
                    }
                    break hud;
                }
                case 9: {
                    if (!this.aimTarget.isEqualTo(this.aimPoint2) || !this.ballArea.sameAs(this.aimVector) || this.needsRedraw) {
                        golfer.resourceCache.loadScene(this.currentShot);
                        golfer.resourceCache.renderer.rebuild();
                        if (this.shotStep == 1) {
                            golfer.resourceCache.overlay.build(golfer.resourceCache.renderer.frameData, golfer.resourceCache.viewport);
                        }
                        this.paused = false;
                        this.needsRedraw = false;
                    }

                    golfer.resourceCache.renderer.draw(g);

                    if (this.shotStep == 1) {
                        golfer.resourceCache.overlay.draw(g);
                    }
                    if (this.golfer.settings.aimMarkersMode == 1) {
                        this.drawAimMarkers(golfer, g);
                    }

                    golfer.resourceCache.projectClamped(this.targetPoint, this.ballScreenPoint);
                    this.aimBob.draw(g, this.ballScreenPoint.x, this.ballScreenPoint.y);
                    this.ballPosition.render(golfer, g, false);
                    if (this.active) {
                        this.cameraModel.render(g);
                    }
                    this.drawHud(g, true);
                    break hud;
                }
                case 10: {
                    golfer.resourceCache.renderer.draw(g);
                    this.ballPosition.render(golfer, g, false);
                    this.cameraModel.render(g);
                    break hud;
                }
                case 11: {
                    golfer.resourceCache.renderer.draw(g);
                    this.ballPosition.render(golfer, g, false);
                    if (this.ballPosition.bounceCount == 0 && this.ballPosition.state == 1) {
                        int barLevel = this.golfer.settings.levelOf(golfer.settings.selectedIndex);
                        // The bar is drawn as a horizontal slice of ballBigImage. It is maxPower
                        // pixels wide, and the source x is maxPower * barLevel, so each level uses
                        // the next maxPower-wide frame of the strip. With the defaults, the left
                        // edge is 178 - 50 - 50 = 78.
                        this.ballBigImage.drawRegion(g, 178 - (ShotController2.columnWidth >> 1) - (ShotController2.maxPower >> 1), 295, ShotController2.maxPower, this.ballBigImage.height, ShotController2.maxPower * barLevel, 0);
                    }
                    this.cameraModel.render(g);
                    this.drawPercent(g);
                    // The third argument is the square root of clubIndex2 taken in fixed point and
                    // converted back to an integer.
                    this.drawScoreComparison(g, this.chipCount, this.aimAngle, FixedPointMath.fromFixed4(FixedPointMath.sqrtFixed8(this.clubIndex2)));
                    this.drawHud(g, true);
                    break hud;
                }
                case 12:
                case 35: {
                    if (!this.aimTarget.isEqualTo(this.aimPoint2) || !this.ballArea.sameAs(this.aimVector)) {
                        golfer.resourceCache.loadScene(this.currentShot);
                        golfer.resourceCache.renderer.rebuild();
                    }

                    golfer.resourceCache.renderer.draw(g);
                    this.ballPosition.render(golfer, g, false);
                    this.drawHud(g, true);

                    // The panel and percentage show only before the first bounce with the ball in
                    // state 1. Once that ends, the extra club button and aim buttons 4 to 7 are
                    // hidden once, and the visible flag keeps this from repeating.
                    if (this.ballPosition.bounceCount == 0 && this.ballPosition.state == 1) {
                        this.drawPanel(golfer, g);
                        this.drawPercent(g);
                    } else {
                        LayoutBox lb = this.clubButtons[5];
                        if (lb.visible) {
                            this.clubButtons[5].setVisible(false);
                            for (int i = 0; i < 4; i++){
                                this.aimButtons[i+4].setVisible(false);
                            }
                        }
                    }

                    this.cameraModel.render(g);

                    this.drawScoreComparison(g, this.chipCount, this.aimAngle, FixedPointMath.fromFixed4(FixedPointMath
                            .sqrtFixed8(this.clubIndex2)));

                    // This is one of the few cases that leaves with break screens, so it also gets
                    // the softkey bar.
                    break screens;
                }
                case 14: {
                    if (!this.aimTarget.isEqualTo(this.aimPoint2) || !this.ballArea.sameAs(this.aimVector)) {
                        golfer.resourceCache.loadScene(this.currentShot);
                        golfer.resourceCache.renderer.rebuild();
                    }
                    golfer.resourceCache.renderer.draw(g);
                    this.ballPosition.render(golfer, g, false);
                    this.drawScoreComparison(g, this.chipCount, this.aimAngle, FixedPointMath.fromFixed4(FixedPointMath
                            .sqrtFixed8(this.clubIndex2)));
                    this.drawHud(g, true);
                    ShotController2.setClipRegion(g);
                    break screens;
                }
                case 16: {
                    golfer.resourceCache.renderer.draw(g);

                    this.ballPosition.render(golfer, g, false);
                    this.cameraModel.render(g);

                    if ((golfer.settings.hintFlags & 2) != 0 && !this.hasPending) {
                        StringBuffer tip = this.golfer.textTable.strings[294];
                        int keyWidth = this.smallFont.measureWidth(tip);
                        int keyHeight = this.smallFont.maxBaseline;
                        // The tip is right-aligned to x 180 and bottom-aligned to y 220, with a 2
                        // pixel margin on each edge.
                        int keyX = 180 - keyWidth - 2;
                        int keyY = 220 - keyHeight - 2;

                        this.smallFont.draw(g, tip, keyX, keyY, 0);
                    }

                    this.drawScoreComparison(g, this.chipCount, this.aimAngle, FixedPointMath.fromFixed4(FixedPointMath
                            .sqrtFixed8(this.clubIndex2)));
                    this.drawHud(g, false);
                    break hud;
                }
                case 17: {
                    this.drawHud(g, true);
                    break hud;
                }
                case 19: {
                    golfer.resourceCache.renderer.draw(g);
                    // The camera model is drawn only when the previous action was 16 or 18.
                    if (this.lastAction == 18 || this.lastAction == 16) {
                        this.cameraModel.render(g);
                    }
                    if (this.ballPosition.isInHole()) {
                        if (this.aimDirection3 != 1 && this.aimDirection3 != 5) {
                            StringBuffer buffer = new StringBuffer(20);
                            int x = this.chipCount + 180;
                            int iconOffset = 32;
                            if (this.cameraModel.getMode() == 13) {
                                iconOffset = 0;
                            }
                            // For bonus 7 the label is prefixed with this hole's strokes minus
                            // clubLoft for the hole. The hole index is holeCount - 1, so it
                            // assumes at least one hole has been counted for the current player.
                            if (this.bonusIndex == 7) {
                                byte player = this.golfer.settings.currentPlayer;
                                int hole = this.golfer.settings.holeCount(player) - 1;
                                buffer.append(this.golfer.settings.strokes[player][hole] - this.clubLoft[hole])
                                        .append(" " + this.golfer.getLabel(this.bonusIndex));
                            } else {
                                buffer.append((Object) this.golfer.getLabel(this.bonusIndex));
                            }
                            this.distanceIconImage.drawRegion(g, x - 16, 220, 16, this.distanceIconImage.height, iconOffset, 0);
                            // This draws headerBuffer as left over from earlier text; the buffer
                            // built just above is drawn below the arrow.
                            this.smallFont.draw(g, this.headerBuffer, x, 220, 0);
                            int y = 220 + (this.smallFont.maxBaseline + 2);
                            this.arrowImage.drawAt(g, x, y);
                            y += 4;
                            this.smallFont.draw(g, buffer, x, y, 0);
                            y += this.smallFont.maxBaseline + 2;
                            this.arrowImage.drawAt(g, x, y);
                        }
                    } else if (this.lastAction != 20 && this.lastAction != 21) {
                        this.ballPosition.render(golfer, g, false);
                    }
                    this.drawHud(g, false);
                    break hud;
                }
                case 20: {
                    golfer.resourceCache.renderer.draw(g);
                    if (this.lastAction == 11) {
                        this.cameraModel.render(g);
                    }
                    // The scene manager dialog opens only when aimDirection3 is not 1 and either
                    // fewer than 12 holes have been played in the round or aimDirection3 is 5. The
                    // screen always moves on to 19 either way.
                    if (this.aimDirection3 != 1 && (golfer.settings.holesPlayed(golfer.settings.currentRound()) < 12 || this.aimDirection3 == 5)) {
                        this.updateShotButtons(true);
                        golfer.sceneManager.setup(5, 79, 19, 0);
                        golfer.sceneManager.open();
                        golfer.navigator.push(golfer.sceneManager, 2);
                    }
                    this.setPendingScreen((byte)19);
                    break hud;
                }
                case 21: {
                    golfer.resourceCache.renderer.draw(g);
                    if (this.lastAction == 11) {
                        this.cameraModel.render(g);
                    }
                    if (this.aimDirection3 != 1 && (golfer.settings.holesPlayed(golfer.settings.currentRound()) < 12 || this.aimDirection3 == 5)) {
                        this.updateShotButtons(true);
                        golfer.sceneManager.setup(5, 80, 19, 0);
                        golfer.sceneManager.open();
                        golfer.navigator.push(golfer.sceneManager, 2);
                    }
                    this.setPendingScreen((byte)19);
                    break hud;
                }
                case 22: {
                    ShotController2.setClipRegion(g);
                    golfer.clock.draw(golfer, g);
                    golfer.drawSoftkeys(g, 19, -1, false);
                    TouchControls.getInstance().setScreen(9);
                    break hud;
                }
                case 23: {
                    // Loading with no shot stack draws just the ball sprite, centred on the
                    // renderer origin and nudged up and left. Then the screen queues 24 so this
                    // setup runs for one frame only.
                    golfer.resourceCache.loadScene((ComponentStack) null);
                    this.pathVector.x = golfer.resourceCache.renderer.getOrigin().screenX - (this.ballSize >> 1) - 1;
                    this.pathVector.y = golfer.resourceCache.renderer.getOrigin().screenY - (this.ballSize >> 1) - 3;
                    golfer.resourceCache.renderer.drawSprite(golfer.resourceCache.ballSprite, this.pathVector, (short)this.ballSize, (short)this.ballSize);

                    golfer.resourceCache.renderer.rebuild();
                    golfer.resourceCache.renderer.draw(g);

                    this.ballPosition.animator.play("b0");
                    this.setPendingScreen((byte)24);
                    break hud;
                }
                case 24: {
                    golfer.resourceCache.renderer.draw(g);
                    this.ballPosition.render(golfer, g, false);
                    this.drawHud(g, true);
                    ShotController2.setClipRegion(g);
                    break screens;
                }
                case 26: {
                    golfer.resourceCache.renderer.draw(g);
                    // cameraModel is null-checked last, after its substate has already been read,
                    // so the check does not guard that read.
                    if (this.finishedLap && this.cameraModel.substate != 3 && this.golfer.settings.hudMode == 1 && this.cameraModel != null) {
                        this.cameraModel.render(g);
                    }
                    this.drawHud(g, true);
                    break hud;
                }
                case 28: {
                    golfer.resourceCache.renderer.draw(g);
                    if (this.pauseFlag != 1) {
                        switch (this.aimDirection3) {
                            case 0:
                            case 2:
                            case 3:
                            case 4:
                            case 6:
                            case 7:
                                ShotController2.setClipRegion(g);
                                // When aimLocked2 is set, this breaks out of the outer switch
                                // rather than the inner one, so the softkey bar is drawn in that
                                // case only.
                                if (!this.aimLocked2) {
                                    this.drawStatusIcons(golfer, g);
                                    break;
                                }
                                break screens;
                            default:
                                break;
                        }
                    }
                    break hud;
                }
                case 33: {
                    // This is a transition screen. The first switch prepares the scene that the
                    // target screen expects, and the second either jumps to that screen directly
                    // this frame or queues it through setPendingScreen.
                    switch (this.defaultAction) {
                        case 6:
                        case 10:
                        case 11:
                        case 12:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 22:
                        case 35: {
                            golfer.resourceCache.loadScene(this.currentShot);
                            golfer.resourceCache.renderer.rebuild();
                            break;
                        }
                        case 23:
                        case 24: {
                            // The camera is lifted 3 units above aimDirection and pitched to 90,
                            // giving the top-down view that screens 23 and 24 draw the ball sprite
                            // over.
                            this.golfer.resourceCache.camera.setPosition(FixedPointMath.scaleUp4(this.aimDirection.x), FixedPointMath.scaleUp4(this.aimDirection.y + FixedPointMath.toFixed4(3)), FixedPointMath.scaleUp4(this.aimDirection.z));
                            this.golfer.resourceCache.camera.setAngles(this.golfer.resourceCache.camera.getAngles().yaw, FixedPointMath.shiftUp2(90));
                            golfer.resourceCache.loadScene((ComponentStack) null);
                            this.pathVector.x = golfer.resourceCache.renderer.getOrigin().screenX - (this.ballSize >> 1) - 1;
                            this.pathVector.y = golfer.resourceCache.renderer.getOrigin().screenY - (this.ballSize >> 1) - 3;
                            golfer.resourceCache.renderer.drawSprite(golfer.resourceCache.ballSprite, this.pathVector, (short)this.ballSize, (short)this.ballSize);
                            golfer.resourceCache.renderer.rebuild();
                            break;
                        }
                        default:
                            break;
                    }
                    switch (this.defaultAction) {
                        case 6:
                        case 10:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 23:
                        case 24:
                        case 26:
                        case 28:
                        case 39: {
                            this.screenMode = this.defaultAction;
                            break;
                        }
                        default: {
                            this.setPendingScreen(this.defaultAction);
                            break;
                        }
                    }
                    break hud;
                }
                case 38: {
                    this.headerBuffer.setLength(0);
                    this.headerBuffer.append("THIS FEATURE IS NOT YET IMPLEMENTED");
                    this.smallFont.draw(g, this.headerBuffer, 0, 0, 33);
                    this.updateShotButtons(true);
                    golfer.sceneManager.setup(4, -1, 19, 6);
                    golfer.sceneManager.open();
                    golfer.navigator.push(golfer.sceneManager, 2);
                    this.setPendingScreen((byte)31);
                    break hud;
                }
                case 39: {
                    this.aimPoint2.set(this.ballPosition.position);
                    // This places the camera 90 degrees from the model's heading at labelOffset
                    // distance, with the negative HEIGHT_OFFSET, before the usual rebuild check,
                    // so the camera is repositioned every frame.
                    int angle = this.cameraModel.heading + FixedPointMath.shiftUp2(-90);
                    int distance = ShotController2.labelOffset;
                    int height = ShotController2.HEIGHT_OFFSET;
                    this.setPosition(angle, distance);
                    this.gotoPoint(this.aimEnd, height, 0, 10, 0);

                    if (!this.aimTarget.isEqualTo(this.aimPoint2) || !this.ballArea.sameAs(this.aimVector)) {
                        golfer.resourceCache.loadScene(this.currentShot);
                        golfer.resourceCache.renderer.rebuild();
                    }

                    golfer.resourceCache.renderer.draw(g);

                    this.cameraModel.render(g);

                    this.drawHud(g, true);

                    break hud;
                }
                default:
                    break hud;
            }
            golfer.drawSoftkeys(g, -1, -1, true);
        }
        ShotController2.setClipRegion(g);
        // The cheat labels are drawn after the clip is reset, so they sit on top of every screen.
        if (Mobile.cheatEnabled && this.cheatLevel == 63 && this.smallFont != null) {
            this.headerBuffer.setLength(0);
            this.headerBuffer.append("Cheater");
            int alignment = 66;
            this.smallFont.draw(g, this.headerBuffer, 0, 0, alignment);
        }
        if (Mobile.cheatEnabled && this.enteredNumber > 0) {
            this.headerBuffer.setLength(0);
            this.headerBuffer.append("Next Pow: ").append(this.enteredNumber);
            int alignment = 66;
            this.smallFont.draw(g, this.headerBuffer, 0, -12, alignment);
        }
        // These must stay after all drawing. They record this frame's camera state, which the next
        // frame compares against to decide whether to rebuild. Moving them earlier would either
        // stop rebuilds or force one on every frame.
        this.aimTarget.set(this.aimPoint2);
        this.ballArea.copyFrom(this.aimVector);
        // applyAction runs after painting, so a screen change made there takes effect on the next
        // frame.
        this.applyAction(golfer);
        g.setColor(originalColour);
    }

}
