package unnamed;

import FendaRio.EASports.Mobile;

import javax.microedition.lcdui.Graphics;

/**
 * Turns touch-button events into the key codes the canvas already handles, and decides which
 * buttons are shown and added on each screen. Most logic switches on numeric button ids, screen
 * ids and menu indices.
 */
public final class ShotController2 implements SoundPaths, Listener {
    private static int clubOffset = FixedPointMath.shiftUp2(-10);
    public static final int ACTION_HALF_SPEED     = FixedPointMath.toFixed4(-4);
    private static int LOOK_PITCH   = FixedPointMath.fromFixed4(-1152);
    public static final int ACTION_THREE_QUARTERS = FixedPointMath.toFixed4(1) / 4 * 3;
    public static final int ACTION_ONE    = FixedPointMath.shiftUp2(1);
    public static int maxPower      = 100;
    private static int defaultWidth = 100;
    byte swingPhase;
    private boolean active = true;
    private boolean paused;
    byte aimDirection2;
    boolean ballInAir;
    boolean finishedLap;
    private boolean dirty;
    private Point aimPoint;
    private Entity aimVector2;
    private int clubBarWidth;
    private short[] ballPath;
    public Mobile golfer;
    public ShotController cameraModel;
    public Ball2 ballPosition;
    private Vector3 aimPoint2;
    public final Point aimVector;
    private Vector3 aimTarget;
    private Vector3 aimEnd;
    public int powerPercent;
    public int lieIndex;
    public int clubIndex2;
    public byte[] clubLoft;
    private TextRenderer lineFont;
    private TileSet aimSprite;
    private ImageResource clubsImage;
    public byte pauseFlag;
    private int aimHeading;
    public byte screenMode;
    private byte cursorMode;
    public byte aimDirection3;
    private byte autoFollowMode;
    protected final Vector3 aimDirection;
    private String playerName;
    private static boolean editorMode;
    private int frameTimer;
    private final Point offsetVector;
    private MainCanvas cameraTrack;
    private int clipTop;
    private ImageResource countdownBar;
    private ImageResource buttonSpriteA;
    private ImageResource buttonSpriteB;
    private ImageResource buttonSpriteC;
    private ImageResource buttonSpriteD;
    private ImageResource buttonSpriteE;
    private ImageResource scrollBar;
    private ImageResource clubIcon;
    private ImageResource iconA;
    private ImageResource iconB;
    private ImageResource iconC;
    private ImageResource iconD;
    private ImageResource iconE;
    private int cellWidth;
    private int cellHeight;
    private LayoutBox actionButton;
    private LayoutBox leftTurnButton;
    private LayoutBox backButton;
    private LayoutBox optionAButton;
    private LayoutBox downButton;
    private LayoutBox closeButton;
    private LayoutBox leftButton;
    private LayoutBox cursorState;
    private LayoutBox[] aimButtons;
    private LayoutBox[] clubButtons;
    private byte currentAction;
    private int lastScreenId;
    private int menuIndex;
    private long lastInputTime;
    private boolean pendingAction;
    private int actionDelay;
    private boolean needsRedraw;
    public static boolean debugMode;
    private static boolean demoMode;
    private StringBuffer logBuffer;
    private int bounceCount;
    private long keyReleaseTime;
    
    /**
     * Returns the shared offsetVector, so the result is replaced by the next call here or by
     * alignToCell. Example: v.x 1 and p.x 0 give -1500*16 >> 11, which is -12.
     */
    public final Point toScreenPoint(Vector3 v, Point p) {
        offsetVector.x = -1500 * ((v.x << 4) + (p.x >> 8)) >> 11;
        offsetVector.y = -1500 * ((v.z << 4) + (p.y >> 8)) >> 11;
        return offsetVector;
    }

    public final int getCurrentScreen() {
        return screenMode;
    }

    public final int getSubState() {
        return aimDirection3;
    }

    /**
     * Resets frameTimer so the pending screen's timing starts from zero.
     */
    public final void setPendingScreen(byte cursorMode) {
        this.cursorMode = cursorMode;
        frameTimer = 0;
    }

    public final void setSubState(byte subState) {
        this.aimDirection3 = subState;
    }

    public final Vector3 getPlayerPos() {
        return aimDirection;
    }

    /**
     * Steps aimVector.x one unit at a time until the lookup's x is 89 to 91, making at most 15
     * tries. The result may still be out of range after the last try.
     */
    private int alignToCell(Mobile gc, Vector3 cellPos) {
        int attempts = 15;
        do {
            gc.resourceCache.lookupAt(cellPos, offsetVector);
            if (offsetVector.x > 91) {
                aimVector.x++;
            } else {
                if (offsetVector.x >= 89) {
                    break;
                }
                aimVector.x--;
            }
            setPosition(aimVector.x, aimVector.y);
        } while (--attempts > 0);
        return aimVector.x;
    }

    private static void setClipRegion(Graphics g) {
        g.setClip(0, 0, 180, 320);
    }

    /**
     * Grows the box to at least w by h, keeping it centred, then pushes it inside a 180 by 320
     * area below clipTop. A box that is 180 wide and placed at x 0 moves to x -1, because of the
     * extra -1.
     */
    private void fitButtonInBounds(LayoutBox aabb, int w, int h) {
        int x = aabb.x;
        int y = aabb.y;
        int width = aabb.width;
        int height = aabb.height;
        if (width < w) {
            x -= (w - width) / 2;
            width = w;
        }
        if (height < h) {
            y -= (h - height) / 2;
            height = h;
        }
        if (x < 0) {
            x = 0;
        }
        if (y < clipTop) {
            y = clipTop;
        }
        if (x + width > 180) {
            x = 180 - width - 1;
        }
        if (y + height > 320) {
            y = 320 - height - 1;
        }
        aabb.setEdges(x, y, width, height);
    }

    /**
     * Does nothing while the scene is paused. Changing screen id releases held touches first.
     * Controls are then cleared and re-added, so the order of the add calls below sets the
     * registration order.
     */
    public final void showScreen(int screenId) {
        if (golfer.sceneManager.paused) {
            return;
        }
        if (screenId != lastScreenId) {
            ((TouchGameCanvas) cameraTrack).releaseAll();
        }
        ((TouchGameCanvas) cameraTrack).clearTouchControls();
        ((TouchGameCanvas) cameraTrack).reset();
        // Screen 39 gets no soft-key buttons.
        if (screenId != 39) {
            ((TouchGameCanvas) cameraTrack).addTouchControl(leftButton);
            ((TouchGameCanvas) cameraTrack).addTouchControl(cursorState);
        }
        lastScreenId = screenId;
        // While pauseFlag is 1, only the soft keys are registered. currentAction 30 keeps even
        // those hidden.
        if (pauseFlag == 1) {
            if (currentAction != 30) {
                updateShotButtons(true);
            }
            return;
        }
        closeButton.setVisible(false);
        ((TouchGameCanvas) cameraTrack).addTouchControl(closeButton);
        // Screens 5, 8 and 9 keep demoMode. Any other screen clears it and asks for a redraw.
        switch (screenId) {
            case 5:
            case 8: 
            case 9:
                break;
            default:
                demoMode = false;
                needsRedraw = true;
                break;
        }
        switch (screenId) {
            case 6: 
                closeButton.setVisible(true);
                ((TouchGameCanvas) cameraTrack).addTouchControl(actionButton);
                showShotButton(2100);
                showShotButton(2101);
                showShotButton(2102);
                showShotButton(2103);
                showClubButton(2201);
                break;
            case 12: 
                closeButton.setVisible(true);
                ((TouchGameCanvas) cameraTrack).addTouchControl(actionButton);
                showShotButton(2104);
                showShotButton(2105);
                showShotButton(2106);
                showShotButton(2107);
                break;
            case 20: 
            case 21: 
            case 22: 
            case 26: 
            case 28: 
            case 38:
                updateShotButtons(true);
                break;
            case 5:
            case 8:
            case 9:
                ((TouchGameCanvas) cameraTrack).addTouchControl(actionButton);
                showClubButton(2203);
                showClubButton(2204);
                if (screenId == 5) {
                    showClubButton(2200);
                } else {
                    showClubButton(2202);
                }
                ((TouchGameCanvas) cameraTrack).addTouchControl(leftTurnButton);
                ((TouchGameCanvas) cameraTrack).addTouchControl(backButton);
                switch (menuIndex) {
                    case 0:
                    case 2:
                        break;
                    case 1: 
                        if (screenId == 5) {
                            ((TouchGameCanvas) cameraTrack).addTouchControl(optionAButton);
                            showShotButton(2110);
                            showShotButton(2111);
                        } else {
                            ((TouchGameCanvas) cameraTrack).addTouchControl(downButton);
                            showShotButton(2112);
                            showShotButton(2113);
                        }
                        break;
                }
                break;
            case 11: 
            case 14: 
            case 23: 
            case 24: 
            case 25: 
                closeButton.setVisible(true);
                ((TouchGameCanvas) cameraTrack).addTouchControl(actionButton);
                break;
        }
    }

    /**
     * Ids from 2100 map directly to aimButtons indices, so 2113 is index 13. The array must cover
     * every id shown.
     */
    private void showShotButton(int i) {
        aimButtons[i - 2100].setVisible(true);
        ((TouchGameCanvas) cameraTrack).addTouchControl(aimButtons[i - 2100]);
    }

    /**
     * Ids from 2200 map to clubButtons indices. 2204 is index 4.
     */
    private void showClubButton(int i) {
        clubButtons[i - 2200].setVisible(true);
        ((TouchGameCanvas) cameraTrack).addTouchControl(clubButtons[i - 2200]);
    }

    public final boolean handleButtonEvent(LayoutBox button, short eventType) {
        // A key held by handleKeyPress makes every touch event here be ignored until its timed
        // release runs.
        if (bounceCount != 0) {
            return false;
        }
        switch (button.id) {
            // After changing the menu, 2108 falls through so it also acts as a 2100/2104 press or
            // release. 2109 does the same for 2101/2105.
            case 2108: 
                lastInputTime = -1;
                changeMenuState(0);
                // fall through
            case 2100: 
            case 2104: 
                switch (eventType) {
                    case 1: 
                        cameraTrack.keyPressed(-315);
                        return true;
                    case 2: 
                        // lastInputTime is stamped only on release. -1 in the cases above marks an
                        // input still in progress.
                        lastInputTime = System.currentTimeMillis();
                        cameraTrack.keyReleased(-315);
                        return true;
                }
                break;
            case 2109: 
                lastInputTime = -1;
                changeMenuState(0);
                // fall through
            case 2101: 
            case 2105: 
                switch (eventType) {
                    case 1: 
                        cameraTrack.keyPressed(-316);
                        return true;
                    case 2: 
                        lastInputTime = System.currentTimeMillis();
                        cameraTrack.keyReleased(-316);
                        return true;
                    default:
                        return false;
                }
            case 2102: 
            case 2106: 
                switch (eventType) {
                    case 1: 
                        cameraTrack.keyPressed(-313);
                        return true;
                    case 2: 
                        cameraTrack.keyReleased(-313);
                        return true;
                    default:
                        return false;
                }
            case 2103: 
            case 2107: 
                switch (eventType) {
                    case 1: 
                        cameraTrack.keyPressed(-314);
                        return true;
                    case 2: 
                        cameraTrack.keyReleased(-314);
                        return true;
                    default:
                        return false;
                }
            case 2110: 
                lastInputTime = -1;
                // On screens 8 and 9 the key goes down at event 4 and up at event 5, so it is held
                // while touched. On other screens both are sent at event 5, as a tap.
                if (eventType == 4 && (screenMode == 9 || screenMode == 8)) {
                    cameraTrack.keyPressed(-315);
                }
                if (eventType == 5) {
                    lastInputTime = System.currentTimeMillis();
                    if (screenMode != 9 && screenMode != 8) {
                        cameraTrack.keyPressed(-315);
                    }
                    cameraTrack.keyReleased(-315);
                    return true;
                }
                break;
            case 2111: 
                lastInputTime = -1;
                if (eventType == 4 && (screenMode == 9 || screenMode == 8)) {
                    cameraTrack.keyPressed(-316);
                }
                if (eventType == 5) {
                    lastInputTime = System.currentTimeMillis();
                    if (screenMode != 9 && screenMode != 8) {
                        cameraTrack.keyPressed(-316);
                    }
                    cameraTrack.keyReleased(-316);
                    return true;
                }
                break;
            case 2112: 
                lastInputTime = -1;
                if (eventType == 4) {
                    cameraTrack.keyPressed(-313);
                }
                if (eventType == 5) {
                    cameraTrack.keyReleased(-313);
                    return true;
                }
                break;
            case 2113: 
                lastInputTime = -1;
                if (eventType == 4) {
                    cameraTrack.keyPressed(-314);
                }
                if (eventType == 5) {
                    cameraTrack.keyReleased(-314);
                    return true;
                }
                break;
            case 2200: 
                if (eventType == 5) {
                    handleAction(2);
                    return true;
                }
                break;
            case 2201: 
                if (eventType == 5) {
                    handleAction(3);
                    return true;
                }
                break;
            case 2202: 
                if (eventType == 5) {
                    cameraTrack.keyPressed(-311);
                    cameraTrack.keyReleased(-311);
                    return true;
                }
                break;
            case 2203: 
                if (eventType == 5) {
                    cameraTrack.keyPressed(-318);
                    cameraTrack.keyReleased(-318);
                    return true;
                }
                break;
            case 2204: 
                // With menu 2 on screen 5 or 8, this button drives the power gesture: 10 on press,
                // 12 on event 2, 11 on event 5. Elsewhere it is a plain -319 tap.
                if (menuIndex == 2 && (screenMode == 5 || screenMode == 8)) {
                    switch (eventType) {
                        case 1: 
                            handleAction(10);
                            return true;
                        case 2: 
                            handleAction(12);
                            return true;
                        case 5: 
                            handleAction(11);
                            return true;
                        default:
                            return false;
                    }
                }
                if (eventType == 5) {
                    cameraTrack.keyPressed(-319);
                    cameraTrack.keyReleased(-319);
                    return true;
                }
                break;
            case 2205: 
                if (eventType == 1) {
                    handleAction(9);
                    return true;
                }
                break;
            case 2302: 
                if (eventType == 5) {
                    cameraTrack.keyPressed(-318);
                    cameraTrack.keyReleased(-318);
                    return true;
                }
                break;
            case 2303: 
                if (eventType == 5) {
                    cameraTrack.keyPressed(-319);
                    cameraTrack.keyReleased(-319);
                    return true;
                }
                break;
            case 2999: 
                if (eventType == 5) {
                    handleAction(1);
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Resets cameraModel only when leaving menu 2. The showScreen and timestamp steps run even
     * when the menu does not change, so calling it with the same index rebuilds the controls.
     */
    public final void changeMenuState(int newMenu) {
        if (newMenu != menuIndex) {
            if (menuIndex == 2) {
                cameraModel.reset();
            }
            // debugMode follows whether the screen is 8 or 9 and is reset only on a real menu
            // change.
            debugMode = (screenMode == 9 || screenMode == 8);
            boolean newDemo = (screenMode == 5);
            if (demoMode != newDemo) {
                needsRedraw = true;
                demoMode = newDemo;
            }
        }
        pendingAction = false;
        menuIndex = newMenu;
        showScreen(screenMode);
        lastInputTime = System.currentTimeMillis();
    }

    /**
     * Ignores every action while cameraModel.state is 1. Cases 2, 4 and 12 return early after
     * reset, so no later steps run for them.
     */
    private void handleAction(int action) {
        if (cameraModel.state == 1) {
            return;
        }
        switch (action) {
            case 1: 
                ((TouchGameCanvas) cameraTrack).clearTouchControls();
                ((TouchGameCanvas) cameraTrack).reset();
                TouchControls.getInstance().clearScreen();
                editorMode = true;
                break;
            case 2: 
                if (!pendingAction) {
                    cameraModel.reset();
                    setPendingScreen((byte) 6);
                    return;
                }
                break;
            case 3: 
                setPendingScreen((byte) 5);
                changeMenuState(0);
                break;
            case 4: 
                if (menuIndex != 2) {
                    cameraModel.reset();
                    changeMenuState(2);
                    return;
                }
                break;
            case 6: 
                setPendingScreen((byte) 8);
                changeMenuState(2);
                break;
            case 8: 
                if (screenMode == 8) {
                    setPendingScreen((byte) 9);
                }
                changeMenuState(1);
                break;
            case 9: 
                autoFollowMode = (byte) (autoFollowMode | 16);
                break;
            case 0: 
                break;
            case 10: 
                if (!pendingAction) {
                    pendingAction = true;
                    if (cameraModel.state != 3) {
                        swingPhase = 0;
                    }
                    cameraModel.setPowerMode(true);
                    active = true;
                    lastInputTime = -1;
                }
                break;
            case 11: 
                // Release of a power gesture. Only a pressed gesture (pendingAction) is resolved,
                // so a duplicate release does nothing.
                if (pendingAction) {
                    pendingAction = false;
                    if (!cameraModel.done) {
                        lastInputTime = System.currentTimeMillis();
                        menuIndex = 0;
                    }
                    ShotController shot = this.cameraModel;
                    // Power from 1 to 30 on surface 1 starts a scene and pauses the controls
                    // (pauseFlag 1). Any other positive power starts anim state 1. Power 0 or
                    // below gives anim state 0.
                    if (shot.state != 4 && shot.state != 1 && shot.state != 0 && shot.power > 0) {
                        if (shot.power <= 30 && shot.game.ballPosition.surface == 1) {
                            shot.stateTime = 0;
                            shot.setPowerMode(false);
                            shot.game.golfer.sceneManager.init(5, 316, 19, 0);
                            shot.game.golfer.sceneManager.start();
                            shot.game.updateShotButtons(true);
                            shot.game.changeMenuState(0);
                            shot.game.pauseFlag = 1;
                            shot.game.showScreen(shot.game.screenMode);
                            shot.game.golfer.gameCanvas.show(shot.game.golfer.sceneManager, 2);
                        } else {
                            shot.setAnimState((byte) 1);
                        }
                    } else if (shot.power <= 0) {
                        shot.setAnimState((byte) 0);
                    }
                    // Vibrates when the released power is within 5 of powerPercent. For example,
                    // power 57 against powerPercent 60 gives diff 3. No vibration when
                    // powerPercent is 0.
                    int diff = Math.abs(cameraModel.power - powerPercent);
                    if (diff <= 5 && powerPercent > 0) {
                        if (golfer.settings.vibration == 1) {
                            SoundPlayer.vibrate();
                        }
                    }
                }
                break;
            case 12: 
                if (pendingAction) {
                    pendingAction = false;
                    if (!cameraModel.done) {
                        lastInputTime = System.currentTimeMillis();
                    }
                    cameraModel.reset();
                    return;
                }
                break;
        }
    }

    /**
     * Nothing is drawn while actionDelay is positive. Sprite-strip buttons choose a frame by
     * column or row scaled by the button's own size, so each strip cell must match the button's
     * dimensions.
     */
    public final void paintButton(Graphics g, LayoutBox button) {
        if (actionDelay > 0) {
            return;
        }
        switch (button.id) {
            case 2000: 
                drawHud(g, false);
                break;
            case 2100: {
                int col = button.active ? 3 : 1;
                int row = 0;
                buttonSpriteA.drawRegion(g, button.x, button.y, button.width, button.height, col *
                        button.width, row * button.height);
                break;
            }
            case 2101: {
                int col = button.active ? 2 : 0;
                int row = 0;
                buttonSpriteA.drawRegion(g, button.x, button.y, button.width, button.height, col *
                        button.width, row * button.height);
                break;
            }
            case 2102: {
                int col = 0;
                int row = button.active ? 3 : 1;
                buttonSpriteB.drawRegion(g, button.x, button.y, button.width, button.height, col *
                        button.width, row * button.height);
                break;
            }
            case 2103: {
                int col = 0;
                int row = button.active ? 2 : 0;
                buttonSpriteB.drawRegion(g, button.x, button.y, button.width, button.height, col *
                        button.width, row * button.height);
                break;
            }
            case 2104: {
                int col = button.active ? 3 : 1;
                int row = 0;
                buttonSpriteC.drawRegion(g, button.x, button.y, button.width, button.height, col *
                        button.width, row * button.height);
                break;
            }
            case 2105: {
                int col = button.active ? 2 : 0;
                int row = 0;
                buttonSpriteC.drawRegion(g, button.x, button.y, button.width, button.height, col *
                        button.width, row * button.height);
                break;
            }
            case 2106: {
                int col = 0;
                int row = button.active ? 3 : 1;
                buttonSpriteD.drawRegion(g, button.x, button.y, button.width, button.height, col *
                        button.width, row * button.height);
                break;
            }
            case 2107: {
                int col = 0;
                int row = button.active ? 2 : 0;
                buttonSpriteD.drawRegion(g, button.x, button.y, button.width, button.height, col *
                        button.width, row * button.height);
                break;
            }
            case 2108: 
                if (button.active) {
                    iconA.drawAt(g, button.x, button.y);
                } else {
                    iconB.drawAt(g, button.x, button.y);
                }
                break;
            case 2109: 
                if (button.active) {
                    iconC.drawAt(g, button.x, button.y);
                } else {
                    iconD.drawAt(g, button.x, button.y);
                }
                break;
            case 2110: {
                int col = button.active ? 2 : 0;
                int row = 0;
                buttonSpriteE.drawRegion(g, button.x, button.y, button.width, button.height, col *
                        button.width, row * button.height);
                break;
            }
            case 2111: {
                int col = button.active ? 3 : 1;
                int row = 0;
                buttonSpriteE.drawRegion(g, button.x, button.y, button.width, button.height, col *
                        button.width, row * button.height);
                break;
            }
            case 2112: 
            case 2113: {
                TouchControls.drawSprite(2, g, button.x, button.y, (button.id == 2112 ? 0 : 1) + (
                        button.active ? 2 : 0));
                break;
            }
            case 2114: {
                int col = 0;
                int row = button.active ? 1 : 0;
                buttonSpriteE.drawRegion(g, button.x, button.y, button.width, button.height, col *
                        button.width, row * button.height);
                break;
            }
            case 2200: 
                if (button.active) {
                    paintClipIcon(g, button);
                }
                iconE.drawRegion(g, button.x, button.y, cellWidth, cellHeight, 3 * cellWidth, 0);
                break;
            case 2201: 
                if (button.active) {
                    paintClipIcon(g, button);
                }
                iconE.drawRegion(g, button.x, button.y, cellWidth, cellHeight, 0 * cellWidth, 0);
                break;
            case 2202: 
                if (button.active) {
                    paintClipIcon(g, button);
                }
                iconE.drawRegion(g, button.x, button.y, cellWidth, cellHeight, 5 * cellWidth, 0);
                break;
            case 2203: {
                if (button.active) {
                    paintClipIcon(g, button);
                }
                clubsImage.drawRegion(g, button.x, button.y, defaultWidth, clubsImage.height, clubBarWidth, 0);
                drawDistanceBar(g);
                break;
            }
            case 2204: 
                if (button.active) {
                    paintClipIcon(g, button);
                    drawDistanceBar(g);
                }
                break;
            case 2205: 
                if (button.active) {
                    paintClipIcon(g, button);
                    drawPanel(TouchControls.getMobile(), g);
                }
                break;
            case 2301: 
            case 2304: {
                int r = button.id == 2304 ? 1 : 0;
                int useableWidth = button.width;
                int section = scrollBar.width / 2;
                int x = button.x + useableWidth - section;
                scrollBar.drawRegion(g, x, button.y, section, scrollBar.height, section * 1, 0);
                x -= section;
                for (int i = x; i > -section; i -= section) {
                    scrollBar.drawRegion(g, i, button.y, section, scrollBar.height, 0 * section, 0);
                }
                // A club distance of 0 falls back to a value derived from lieIndex through the
                // fixed-point square root.
                int power = cameraModel.getCurrentClub().getDistance(clubIndex2);
                if (power == 0) {
                    power = (FixedPointMath.sqrtFixed8(lieIndex) >> 4);
                }
                // Reuses one buffer for the label to avoid allocation on every paint.
                logBuffer.setLength(0);
                int displayValue = golfer.computeStat(power, 0, this.golfer.settings.distanceUnit);
                logBuffer.append((Object) golfer.textTable.strings[cameraModel.getCurrentClub().nameId]).append(" ");
                logBuffer.append(displayValue).append((Object) Mobile.scratchBuffer);
                lineFont.draw(g, logBuffer, useableWidth / 2 + button.x, button.y, 18);
                if (r == 0) {
                    clubsImage.drawRegion(g, 90 - clubsImage.width / 3 / 2, 180 - clubsImage.height / 2, defaultWidth, clubsImage.height, clubBarWidth, 0);
                } else {
                    clubsImage.drawRegion(g, button.x + (useableWidth - defaultWidth) / 2, (button.y + 3 * 7) + ((button.height - 3 * 7) - clubsImage.height) / 2, defaultWidth, clubsImage.height, clubBarWidth, 0);
                }
            }
            break;
            case 2302: 
            case 2303: 
                if (button.active) {
                    TouchControls.drawSprite(8, g, button.x, button.y, button.id == 2302 ? 0 : 0);
                }
                break;
            case 2999: 
                int half = countdownBar.width / 2;
                countdownBar.drawRegion(g, 160, 296, half, countdownBar.width, actionButton.active ? half : 0, 0);
                break;
        }
    }

    /**
     * Leaves the clip set to the area below clipTop. Later drawing in the same paint is clipped
     * there unless it resets the clip.
     */
    private void paintClipIcon(Graphics g, LayoutBox button) {
        g.setClip(0, clipTop, 180, 320 - clipTop);
        int x = button.x + button.width / 2 - clubIcon.width / 2;
        int y = button.y + button.height / 2 - clubIcon.height / 2;
        g.drawImage(clubIcon.image, x, y, Graphics.TOP | Graphics.LEFT);
    }
    /**
     * A soft-key button shows only when requested and when that soft key is mapped, meaning it is
     * not -1.
     */
    final void updateShotButtons(boolean visible) {
        leftButton.setVisible(visible && golfer.leftSoftkey != -1);
        cursorState.setVisible(visible && golfer.rightSoftkey != -1);
    }

    // Holds the key until releaseKeyIfExpired() sees the release time pass.
    public final synchronized boolean handleKeyPress(int keyCode, boolean forceRelease) {
        if (bounceCount != 0) {
            return false;
        }
        // Never changes anything, because the guard above already returned unless bounceCount was
        // 0.
        bounceCount = 0;
        keyReleaseTime = -1;
        // Only keyCode 2 and 1 are mapped, to -315 and -316. Any other code returns false before a
        // key is pressed.
        if (keyCode == 2) {
            bounceCount = -315;
        } else if (keyCode == 1) {
            bounceCount = -316;
        } else {
            return false;
        }
        switch (screenMode) {
            case 5:
                switch (menuIndex) {
                    case 1: 
                        cameraTrack.keyPressed(bounceCount);
                        cameraTrack.keyReleased(bounceCount);
                        bounceCount = 0;
                        keyReleaseTime = -1;
                        return true;
                }
            // Screen 5 with a menuIndex other than 1 falls through to here and is cleared like an
            // unhandled screen.
            default:
                bounceCount = 0;
                keyReleaseTime = -1;
                return false;
            case 8:
            case 9:
                switch (menuIndex) {
                    case 1: 
                        cameraTrack.keyPressed(bounceCount);
                        setKeyReleaseTime(System.currentTimeMillis() + (forceRelease ? 750 : 250));
                        return true;
                }
                bounceCount = 0;
                keyReleaseTime = -1;
                return false;
        }
    }

    private synchronized void setKeyReleaseTime(long time) {
        keyReleaseTime = time;
    }

    /**
     * Sends the delayed release once the deadline is past, then clears bounceCount so input is
     * accepted again. keyReleaseTime of -1 means no release is pending.
     */
    private synchronized void releaseKeyIfExpired() {
        if (bounceCount != 0 && keyReleaseTime != -1 && System.currentTimeMillis() > keyReleaseTime) {
            keyReleaseTime = -1;
            cameraTrack.keyReleased(bounceCount);
            bounceCount = 0;
        }
    }

}
