/*
 * Runs the shot screen of a golf game. advanceState loads the fonts, sprites, images and touch
 * buttons in stages. After that, update runs once per frame and moves the power meter, the ball,
 * the aim and the camera, and it decides which screen comes next. paint draws the scene and HUD
 * for the current screenMode. Screen changes are only requested through setPendingScreen, which
 * stores cursorMode. applyAction, called at the end of paint, makes the switch, runs the entry
 * logic of the new screen and rebuilds the touch buttons through showScreen. Statistics and awards
 * go through applyEffect into the shared settings object and are queued in actionQueue. update
 * turns that queue into messages while pauseFlag is 1.
 */
package unnamed;

import FendaRio.EASports.Mobile;
import javax.microedition.lcdui.Graphics;

/**
 * Most state lives in fields that update, paint, applyAction and the input handlers all change on
 * the same instance. probe, dropPoint, deltaVec, pathVector, tempPoint2, offsetVector and
 * aimVector2 are scratch objects reused by many methods, so a value in them is only meaningful
 * inside the call that wrote it. getWindVector, getSideVector and toScreenPoint return
 * offsetVector itself, so the next such call overwrites the result.
 */
public final class ShotController2 implements Tickable, Listener
{
    /**
     * Lower edge of the heading window in screen 5. When the camera model's heading falls more
     * than this below aimVector.x, update moves the camera by the same amount. It uses the same
     * angle units as shiftUp2(90), which the code treats as 90 degrees.
     */
    private static int clubOffset = FixedMath.shiftUp2(-10);
    /**
     * Upper edge of the same heading window. update moves the camera when the heading rises more
     * than this above aimVector.x.
     */
    private static int mTen = FixedMath.shiftUp2(10);
    /**
     * Passed as the first argument of aimAtDirection, which gives pointAt its third value,
     * whenever the camera is placed behind the ball. Its absolute value is the camera far clip in
     * screens 12 and 35.
     */
    public static final int ACTION_HALF_SPEED = FixedMath.toFixed4(-4);
    /**
     * Third value given to ballPosition.pointAt by orbitToAngle when it builds the step vector for
     * the orbit camera.
     */
    private static int LOOK_PITCH = FixedMath.fromFixed4(-1152);
    /**
     * Step scale for moveWithCollision in screen 39, and the first aimAtDirection argument in
     * screens 12 and 35.
     */
    private static int HEIGHT_OFFSET = FixedMath.toFixed4(-4);
    /**
     * Pitch that orbitToAngle passes to setPosition.
     */
    private static int DISTANCE_OFFSET = FixedMath.shiftUp2(25);
    /**
     * One quarter of toFixed4(1), times three. The division comes first, so any remainder of the
     * quarter is lost. aimAtDirection passes it on as the upward lift given to moveWithCollision.
     */
    public static final int ACTION_THREE_QUARTERS = (FixedMath.toFixed4(1) / 4 * 3);
    /**
     * Pitch used by setPosition when screen 6 is entered.
     */
    private static int minSpeed = FixedMath.shiftUp2(25);
    /**
     * Pitch given to aimAtDirection when the camera frames the ball in screens 4 and 5.
     */
    public static final int ACTION_ONE = FixedMath.shiftUp2(1);
    /**
     * Pitch used by aimAtDirection in screen 12 while the ball is followed.
     */
    private static int passLimit = FixedMath.shiftUp2(18);
    /**
     * Pitch used by setPosition in screen 39.
     */
    private static int labelOffset = FixedMath.shiftUp2(25);
    /**
     * Largest random change of the direction angle per shot: screen 4 adds a draw in about plus or
     * minus this amount.
     */
    private static int horizonLimit = FixedMath.shiftUp2(20);
    /**
     * Lower clamp of aimBias in rotateCamera.
     */
    private static int MIN_SWING = FixedMath.shiftUp2(45);
    /**
     * Upper clamp of aimBias in rotateCamera.
     */
    private static int MAX_SWING = FixedMath.shiftUp2(135);
    /**
     * Frame width of ball_lie.raw. It is 100 until advanceState stage 20 sets it. It is static, so
     * every instance shares the value loaded last.
     */
    private static int columnWidth = 100;
    /**
     * Frame width of ball_big.raw, set in stage 20. drawPanel and paint use it as the width and
     * step of the frame they draw.
     */
    public static int maxPower = 100;
    /**
     * Frame width of clubs.raw, set in stage 20.
     */
    private static int defaultWidth = 100;
    /**
     * Frame width of wind_arws.raw, which holds eight direction frames.
     */
    private static int defaultDepth = 100;
    /**
     * Frame height of wind_arws.raw.
     */
    private static int defaultOffset = 100;
    /**
     * Cleared by handleAction(10) when a swing starts, unless the camera model is already in state
     * 3.
     */
    byte swingPhase;
    private int ballSize;
    /**
     * Toggled by key 42 in screens 8 and 9. paint draws the camera model in those screens only
     * while it is true.
     */
    private boolean active = true;
    private boolean paused;
    /**
     * The screen to request later, chosen in update case 26 when finishedLap routes through screen
     * 39. handleKeyPressed passes it to setPendingScreen once the animation has started, then
     * clears it.
     */
    byte aimDirection2;
    boolean ballInAir;
    boolean finishedLap;
    boolean hazardHit;
    /**
     * Set on entering screen 10 when the hole still allows a bonus. update case 26 reads it
     * together with finishedLap to pick screen 39.
     */
    private boolean dirty;
    /**
     * True only while paint draws screen 5.
     */
    private boolean inPlayFrame;
    private boolean lockInput;
    private static long lastTickTime = 0L;
    /**
     * Checked when -6 is released in screen 28: if set, the sub-mode becomes 7 and screen 29
     * starts.
     */
    private boolean aimLocked;
    /**
     * Screen position of the target in screens 8 and 9, where the ball icon is drawn.
     */
    private Point aimPoint;
    /**
     * Probe entity for resourceCache.findObjectAt. Callers set its transform to a point in whole
     * units. After the call, transform, vector and flags hold the resolved ground point, its
     * vector and the surface type. Several methods use it in turn, so read its results right after
     * the call.
     */
    private Entity aimVector2;
    private int distanceBarWidth;
    private int bestLapTime;
    private int clubBarWidth;
    private int clubBarOffset;
    /**
     * Scratch text used only to measure label widths in drawScoreComparison.
     */
    private StringBuffer statusText;
    /**
     * One slot per bit of settings.statusFlags. drawStatusIcons fills it with text ids from the
     * front.
     */
    private short[] ballPath;
    private boolean loaded;
    private StringBuffer hudText;
    /**
     * The game object that owns settings, resources and menus. Methods use it interchangeably with
     * their Mobile parameter.
     */
    public Mobile golfer;
    /**
     * The swing and power meter model. Stage 30 of advanceState creates it with this as its game.
     */
    public ShotController cameraModel;
    /**
     * The ball. Stage 30 creates it, and stage 35 loads it until loadStep returns 100.
     */
    public Ball2 ballPosition;
    /**
     * Camera position in 4-bit fixed point. moveWithCollision moves it and pushes it to the
     * camera.
     */
    private Vector3 aimPoint2;
    /**
     * Camera angles: x is the heading and y the pitch, in the shiftUp2 units. setPosition and
     * movePosition keep the camera and aimEnd in step with it.
     */
    public final Point aimVector;
    /**
     * aimPoint2 as it was at the end of the last paint. If it differs from the current value, the
     * 3D scene is redrawn.
     */
    private Vector3 aimTarget;
    /**
     * Step vector from computeVelocity or pointAt, which moveWithCollision scales and adds to
     * aimPoint2.
     */
    private Vector3 aimEnd;
    /**
     * Loading stage of advanceState. 100 means loaded, and update does nothing before that.
     */
    int flagIndex;
    /**
     * Aimed landing target in 4-bit fixed point. Its y is the ground height found by
     * updateBallLie.
     */
    public final Vector3 targetPoint;
    /**
     * Camera focus in screen 6. moveCamera copies the target into it whenever the target lies on a
     * blocking surface.
     */
    private Vector3 ballSpot;
    /**
     * Power the current club needs to reach the target, 0 to 100. It is drawn as a percentage and
     * as the meter's marker.
     */
    public int powerPercent;
    /**
     * Squared distance from the ball to the target, in the units of the method that last set it.
     */
    public int lieIndex;
    /**
     * Distance from the ball to landingPoint, set by updateShotDistance.
     */
    private int aimAngle;
    /**
     * Squared distance in whole units from the ball to the hole. 256 means 16 units and 12800
     * about 113 units, and several checks compare against these values.
     */
    public int clubIndex2;
    /**
     * Distance shown under the flag marker. It is either the rounded distance to the hole or a
     * value from terrainGrid when the ball is on the tee.
     */
    private int clubIndex;
    /**
     * Set when a sub-mode 5 challenge can no longer be finished. update case 28 then ends with
     * screen 31 instead of moving on.
     */
    private boolean hasLie;
    /**
     * Screen that was active before the last switch in applyAction. Entry logic and paint branch
     * on it.
     */
    private byte lastAction;
    /**
     * Screen parked by pushGameState while screenMode is 34, and restored by screens 32 and 33.
     */
    private byte defaultAction;
    /**
     * State of the random generator. FixedMath.nextState advances it, and the constructor seeds it
     * from the clock.
     */
    public IntBox course;
    /**
     * Reference value per hole, one byte each, loaded from the .crs file. swingDelta restarts at
     * its negation, and scores are compared with it.
     */
    public byte[] clubLoft;
    /**
     * Three rows of per-hole values from the .crs file. On the tee, updateShotDistance takes its
     * distance from here.
     */
    public short[][] terrainGrid;
    /**
     * Counts painted frames and sets the phase of the moving aim markers.
     */
    private int frameCounter;
    private TextRenderer smallFont;
    private TextRenderer lineFont;
    private TextRenderer ballSpriteAlt;
    private TextRenderer ballSpriteAlt2;
    private TileSet aimSprite;
    private TileSet aimSpriteX;
    private TileSet flagSprite;
    private TileSet aimData;
    private TileSet downArrowSprite;
    private TileSet spinSprite;
    /**
     * Aim marker animation for blocking surfaces. It is restarted by name from onText.
     */
    private SpriteAnimator aimBob;
    /**
     * Aim marker animation used when the target surface is not blocking.
     */
    private SpriteAnimator aimBobState;
    private SpriteAnimator flagBob;
    private SpriteAnimator upBob;
    private SpriteAnimator downBob;
    /**
     * Animation of the ball's spin indicator. Its sequence s0 to s9 follows the ball's direction,
     * and its speed follows spinTimer.
     */
    private SpriteAnimator flightTimer;
    private ImageResource ballLieImage;
    private ImageResource ballBigImage;
    private ImageResource clubsImage;
    private ImageResource gaugeImage;
    private ImageResource distanceIconImage;
    private ImageResource ballIcon;
    private ImageResource hudTopDividerImage;
    private static ImageResource hudTabsBottomImage;
    private ImageResource arrowImage;
    private ImageResource barIcon;
    private ImageResource barIconAlt;
    /**
     * Reused text buffer for HUD labels. Many draw paths clear it with setLength(0), and screen 19
     * draws what applyAction case 19 left in it.
     */
    private StringBuffer headerBuffer;
    private StringBuffer distanceBuffer;
    private StringBuffer labelText;
    /**
     * aimVector as it was at the end of the last paint, compared together with aimTarget to decide
     * whether to redraw.
     */
    private final Point ballArea;
    private final Point ballScreenPoint;
    /**
     * Camera pull-back in screen 6. Entry sets it to minus the distance from the ball's rest
     * position to the focus, and update shrinks it to 14/15 of itself each frame.
     */
    private int flagBits;
    /**
     * End point of the shot path, in 4-bit fixed point, found by computeLanding or set to the ball
     * marker in screen 4.
     */
    private final Vector3 landingPoint;
    /**
     * Height of the target minus the ball, in whole units. paint shows it with an up arrow when it
     * is zero or more, and a down arrow when it is negative.
     */
    private int lastDelta;
    /**
     * Surface flags at the target from the last updateBallLie. isBlocking on it picks the aim
     * sprite and the landing logic.
     */
    private byte cameraMode;
    /**
     * Scene component stack from findObjectAt, passed to drawScene. Some screens pass null
     * instead.
     */
    public ComponentStack currentShot;
    /**
     * 1 while queued award and notice messages are shown. update pops the queue and sets it back
     * to 0 when the queue is empty.
     */
    public byte pauseFlag;
    /**
     * Horizontal slide offset of the distance labels, which are drawn from x = chipCount + 180. At
     * 0 they start at the right screen edge. eventCount 1 and 2 move them left into view by 10 px
     * per frame, and eventCount 0 moves them back.
     */
    public int chipCount;
    /**
     * Label slide state: 0 slides out, 1 slides in to fit labelWidth, 2 slides in to fit maxDepth,
     * 3 means settled, and 4 snaps to 0. The idle timers and the message queue wait for 3.
     */
    public int eventCount;
    /**
     * Result class of the finished hole, chosen in applyAction case 19 from swingDelta and used to
     * pick its title text.
     */
    private int bonusIndex;
    /**
     * Width in pixels of the widest label in the hole result, plus margins. eventCount 2 slides by
     * it.
     */
    private int maxDepth;
    private int maxGear;
    /**
     * Strength value that scales getWindVector and is shown in the HUD. Screen 4 varies it
     * randomly within a band per difficulty.
     */
    private int aimHeading;
    /**
     * Direction angle that drawHud compares with the camera heading to pick an arrow frame. Screen
     * 4 varies it.
     */
    private int angle;
    /**
     * Current screen. update and paint branch on it. The value 1 makes update and the key handlers
     * return at once.
     */
    public byte screenMode;
    /**
     * Requested next screen, 0 when none. It is set only by setPendingScreen and used by
     * applyAction.
     */
    private byte cursorMode;
    /**
     * Game sub-mode. Values 1 and 5 skip score statistics and use the challenge tables, while 0,
     * 2, 3, 4, 6 and 7 take the normal round path.
     */
    public byte aimDirection3;
    /**
     * Held-direction bits: 1 and 2 turn or move the target one way and the other, 4 and 8 move it
     * along the other axis, and 16 is set by handleAction(9). resetInput and each key press clear
     * it.
     */
    private byte autoFollowMode;
    /**
     * Hole position in whole units, copied from resourceCache.holePosition when loading finishes.
     */
    protected final Vector3 aimDirection;
    /**
     * Last known ground height at the target in whole units. When findObjectAt finds nothing, the
     * old value is kept.
     */
    private int ballHeightLevel;
    /**
     * Milliseconds since the HUD header last changed page. After 3000 ms update switches
     * cycleIndex.
     */
    private int elapsedTicks;
    /**
     * HUD header page, 0 or 1. drawHud forces 0 while closeButton is visible.
     */
    private byte cycleIndex;
    /**
     * When 1, screens 8 and 9 draw the lighting contours into the frame buffer and the animated
     * lines over it.
     */
    private byte shotStep;
    private byte currentLevel;
    /**
     * Turn speed while a direction is held. It rises by one per 100 ms held, up to 20.
     */
    private byte actionStage;
    /**
     * Move step while a direction is held. It grows toward 1024, and the held kicks and camera
     * moves use it.
     */
    private int lookAhead;
    /**
     * Milliseconds a direction has been held since the last ramp step.
     */
    private int cameraTilt;
    /**
     * Milliseconds the ball has rested with the labels settled. Past 1000 the screen moves on to
     * 16.
     */
    private int idleTicks;
    /**
     * Name of the selected flightTimer sequence.
     */
    private String playerName;
    /**
     * Ball direction seen on the previous spin step. 16 matches the s0 sequence chosen when screen
     * 4 is entered.
     */
    private byte frameDelay;
    /**
     * Set by handleAction(1). The next update clears the touch screen and goes back, outside of
     * the input handler.
     */
    private static boolean editorMode;
    /**
     * Hides the hint text in screen 16. It is set when settings.stateFlags bit 2 is on at the end
     * of a hole.
     */
    private boolean hasPending;
    /**
     * Milliseconds in the current screen. applyAction resets it, and some screens hold it back or
     * count it down.
     */
    int gameState;
    private int frameTimer;
    /**
     * Sideways offset of the target from focusPoint in screen 6, in the camera's frame.
     */
    private int sweepX;
    /**
     * Forward offset of the target from focusPoint in screen 6.
     */
    private int pitchAngle;
    /**
     * Angle of the target around the ball in screen 9, clamped to MIN_SWING..MAX_SWING.
     */
    private int aimBias;
    /**
     * Distance of the target from the ball in screen 9, clamped to 235..8000.
     */
    private int aimLength;
    /**
     * Target position when screen 6 was entered. moveCamera adds the rotated offsets to it.
     */
    private final Vector3 focusPoint;
    /**
     * Queued award and notice event codes. update reads them from the end, and 30 marks an empty
     * slot.
     */
    private byte[] actionQueue;
    private int bufferLength;
    /**
     * Width of the wider distance label, used for the slide length of eventCount 1.
     */
    private int labelWidth;
    /**
     * Ten offsets along an arc where the power bar segments are drawn.
     */
    private Vec2[] sceneryObjects;
    /**
     * Set at round end when a follow-up round is prepared. It hides the status panel and sends -6
     * in screen 28.
     */
    private boolean aimLocked2;
    /**
     * Group mask from clock.groupMask, saved for the follow-up round set up in sub-mode 7.
     */
    private short availableClubs;
    /**
     * settings.meter as saved at round end and restored for the follow-up round.
     */
    private int clubChoice;
    /**
     * Random hole index 0..17 for the follow-up round. getEffectValue(11) reports it plus one.
     */
    private int bonusCount;
    ByteWriter collisionSystem;
    /**
     * Scratch point in whole or fixed units, depending on the method using it.
     */
    private final Vector3 probe;
    private final Vector3 deltaVec;
    private final Vector3 upVec;
    private final Vector3 dropPoint;
    /**
     * Receives the vector from findObjectAt, and in moveCamera it carries the path direction as
     * shorts.
     */
    private final Vec3 ballRenderer;
    private final Point pathVector,  tempPoint2,  offsetVector;
    /**
     * Progress through the key sequence, one bit per correct key. 63 means all six keys were
     * entered while Mobile.cheatEnabled.
     */
    private byte cheatLevel;
    /**
     * Held direction kicks, bits 1, 2, 4 and 8. update applies a kick at 90 degree steps around
     * the heading for each bit set.
     */
    private byte buttonMask;
    /**
     * Decimal number typed with digit keys while cheatLevel is 63. It is kept at 0..200 and shown
     * as 'Next Pow'.
     */
    short enteredNumber;
    private int scoreA;
    private int scoreStep;
    /**
     * Bounce speed of the power label. applyAction case 11 sets it, and drawPercent halves it on
     * each bounce.
     */
    private int scoreBase;
    /**
     * The main canvas. The button and key methods cast it to TouchGameCanvas.
     */
    private MainCanvas cameraTrack;
    private ImageResource countdownBar;
    /**
     * Height of the top HUD divider. Touch buttons are kept below it, and paintClipIcon clips to
     * the area under it.
     */
    private int clipTop;
    private ImageResource buttonSpriteA;
    private ImageResource buttonSpriteB;
    private ImageResource buttonSpriteC;
    private ImageResource buttonSpriteD;
    private ImageResource buttonSpriteE;
    private ImageResource buttonSpriteF;
    private int tcSelWidth;
    private int tcSelHeight;
    private ImageResource scrollBar;
    private ImageResource clubIcon;
    private ImageResource scoreBarImage;
    private ImageResource scoreFillImage;
    private ImageResource scoreMarkerImage;
    private ImageResource iconA;
    private ImageResource iconB;
    private ImageResource iconC;
    private ImageResource iconD;
    private ImageResource iconE;
    /**
     * Width of one of the six cells in tc_icons.raw.
     */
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
    /**
     * Aim and spin arrow buttons, indexed by id - 2100. Slots 8 and 9 are left null, and
     * showShotButton is only called with ids whose slot is filled.
     */
    private LayoutBox[] aimButtons;
    /**
     * Club bar buttons, indexed by id - 2200.
     */
    private LayoutBox[] clubButtons;
    /**
     * Event being shown from the queue, 30 when none. showScreen shows the softkey buttons only
     * while it is not 30.
     */
    private byte currentAction;
    /**
     * Screen id of the last showScreen. When the id changes, held touches are released.
     */
    private int lastScreenId;
    /**
     * Touch menu page: 0 closed, 1 club or target arrows, 2 swing meter.
     */
    private int menuIndex;
    /**
     * Time of the last menu input. Menus 1 and 2 close 3000 ms after it, and -1 turns the timeout
     * off.
     */
    private long lastInputTime;
    /**
     * True between starting a swing (handleAction 10) and releasing or cancelling it.
     */
    private boolean pendingAction;
    /**
     * Frames left during which paintControl draws nothing. Some screen entries set it to 4.
     */
    private int actionDelay;
    /**
     * Forces a scene redraw on the next paint of screens 5, 8 and 9.
     */
    private boolean needsRedraw;
    public static boolean debugMode;
    private static boolean demoMode;
    private StringBuffer logBuffer;
    /**
     * Synthetic key code held by handleKey until releaseKeyIfExpired releases it. 0 means none,
     * and touch events are ignored while it is set.
     */
    private int bounceCount;
    /**
     * Time after which releaseKeyIfExpired releases the held key, -1 when none is scheduled.
     */
    private long keyReleaseTime;
    private ImageResource panelFont;

    /**
     * Shifts a left by d bits and divides by b; returns 0 when b is 0.
     */
    public static final int mulDiv(int a, int b, int d)
    {
        // Returning 0 keeps a zero divisor from throwing. The last mulDiv calls in moveCamera can
        // pass a zero scale when the target sits on the ball.
        if (b == 0)
        {
            return 0;
        }

        // The shift comes before the division, so d fractional bits survive. For example, a = 3, b
        // = 2 and d = 8 give 768 / 2 = 384, which is 1.5 with 8 fractional bits. a << d has to fit
        // an int, so with d = 8, |a| must stay below 2^23.
        return (a << d) / b;
    }

    /**
     * Fixed-point multiplication with 8 fractional bits.
     */
    public static final int mulShift8(int s, int x)
    {
        // For example, s = 512 (2.0) and x = 50 give 25600 >> 8 = 100. A negative product is
        // shifted toward minus infinity, so -1 * 1 gives -1 rather than 0.
        return s * x >> 8;
    }

    /**
     * Squared horizontal distance between two Vector3 points, in the points' own units: the
     * callers pass whole world units and compare the result with squared world distances.
     */
    public static final int distanceSquared(Vector3 a, Vector3 b)
    {
        // Each delta goes into 4-bit fixed point and is shifted back down before squaring.
        int dx = FixedMath.toFixed4(a.x - b.x) >> 4;
        int dz = FixedMath.toFixed4(a.z - b.z) >> 4;
        // Only x and z are read, so heights never change the result. Each square has to fit an
        // int, which limits each axis delta to 46340.
        return dx * dx + dz * dz;
    }

    /**
     * Squared horizontal distance between two Vector3 points, with the deltas
     * and squares scaled down to avoid overflow.
     */
    private static int scaledDistanceSquared(Vector3 a, Vector3 b)
    {
        int dx = (a.x - b.x) >> 2;
        int dz = (a.z - b.z) >> 2;
        // Dividing each delta by 4 and each square by 16 scales the result down by 256 in total.
        // With 16 units per world unit it comes out in squared world units. For example, dx = 160
        // and dz = 0 give 40 * 40 = 1600, and 1600 >> 4 = 100.
        return (dx * dx >> 4) + (dz * dz >> 4);
    }

    /**
     * Square root of (-distance * arcHeight << 8) divided by the product of
     * the cosine and sine of the elevation.
     */
    public static final int sinScaled(int arcHeight, int elevation, int distance)
    {
        // Shifting left by 8 before the division keeps fractional precision in the quotient given
        // to sqrtFixed8.
        int numerator = (-distance * arcHeight) << 8;
        // This is zero when either lookup is zero, and integer division by zero throws. elevation
        // must stay away from angles where the sine or the cosine vanishes.
        int denominator = ((FixedMath.cosLookup(elevation) * FixedMath.sinLookup(elevation)) >> 8);
        return FixedMath.sqrtFixed8(numerator / denominator);
    }

    /**
     * Round a fixed-point value with 4 fractional bits to the nearest integer.
     */
    public static final int roundToNibbleShift(int a)
    {
        // A low nibble of 8 or more means a fraction of at least one half, so the value rounds up
        // before the shift.
        if ((a & 0xF) >= 8)
        {
            a += 0x10;
        }
        // For example, 0x28 (2.5) becomes 0x38 and returns 3, and 0x27 returns 2. For -24 (-1.5)
        // the low nibble is 8, so -8 >> 4 gives -1, which rounds halves toward plus infinity.
        return a >> 4;
    }

    /**
     * Multiply by 1.0936 (meters to yards) and round on the low nibble.
     */
    public static final int roundUnitsRatio(int a)
    {
        // The product overflows an int once a is above about 196000.
        int result = a * 10936 / 10000;
        if ((result & 0xF) >= 8)
        {
            result += 0x10;
        }
        // The result keeps its fractional nibble; only the integer part is bumped. For example, a
        // = 100 gives 109 (0x6D), and nibble 13 makes it 125.
        return result;
    }

    /**
     * Convert meters to inches: inch = meters * (1/0.0254).
     */
    public static final int metersToInches(int units)
    {
        // The product overflows once units is above about 545000.
        int result = units * 3937 / 100;
        // The rounding looks at the low byte, so this value is treated as having 8 fractional
        // bits, unlike the nibble-based converters. For example, 256 gives 10078 (0x275E), and its
        // low byte 94 leaves it unchanged.
        int low8 = result & 0xFF;
        if (low8 >= 128)
        {
            result += 0x100;
        }
        return result;
    }

    /**
     * Convert kilometers to miles.
     */
    public static final int kilometersToMiles(int units)
    {
        units = FixedMath.fromFixed4(units);
        // Integer division drops any fraction of a thousand: 999 whole units give 0, and 1999 give
        // 1.
        int km = units / 1000;
        // The ratio is applied in whole units and then turned back into 4-bit fixed point.
        int miles = FixedMath.toFixed4(km * 6214 / 10000);
        int low4 = miles & 0xF;
        if (low4 >= 8)
        {
            miles += 0x10;
        }
        return miles;
    }

    /**
     * Convert meters to Feet
     */
    public static final int metersToFeet(int units)
    {
        units = FixedMath.fromFixed4(units);
        // The fraction is dropped before toFixed4: 10 whole units give 3280 / 100 = 32.
        int result = FixedMath.toFixed4(units * 328 / 100);
        int nib = result & 0xF;
        if (nib >= 8)
        {
            result += 0x10;
        }
        return result;
    }

    public ShotController2()
    {
        new MarqueeText();
        new MarqueeText();
        aimLocked = false;
        aimPoint = new Point();
        aimVector2 = new Entity();
        statusText = new StringBuffer(64);
        // One entry per bit of the 32-bit status flag word read by drawStatusIcons.
        ballPath = new short[32];
        loaded = false;
        hudText = new StringBuffer(200);
        aimPoint2 = new Vector3();
        aimVector = new Point();
        aimTarget = new Vector3();
        aimEnd = new Vector3();
        targetPoint = new Vector3();
        ballSpot = new Vector3();

        course = new IntBox();
        // 18 bytes, one per hole, matching the 18 bytes loadCourse reads after the magic.
        clubLoft = new byte[18];
        // 3 rows by 18 holes, matching the shorts loadCourse reads.
        terrainGrid = new short[3][18];
        headerBuffer = new StringBuffer(26);
        distanceBuffer = new StringBuffer(26);
        labelText = new StringBuffer(10);
        ballArea = new Point();
        ballScreenPoint = new Point();
        landingPoint = new Vector3();
        aimDirection = new Vector3();
        focusPoint = new Vector3();
        // 28 slots, the same limit appendEvent and applyEffect case 31 check against bufferLength.
        actionQueue = new byte[28];
        sceneryObjects = new Vec2[10];
        probe = new Vector3();
        deltaVec = new Vector3();
        upVec = new Vector3();
        dropPoint = new Vector3();
        ballRenderer = new Vec3();
        pathVector = new Point();
        tempPoint2 = new Point();
        offsetVector = new Point();
        // A placeholder box. Stage 20 of advanceState replaces it with one sized to the divider
        // image.
        closeButton = new LayoutBox(2000, 0, 0, 0xB4, 0);
        leftButton = new LayoutBox(2302, 0, 0, 0, 0);
        cursorState = new LayoutBox(2303, 0, 0, 0, 0);
        // 0x1E is 30, the queue's empty marker, so no message is in progress at start.
        currentAction = 0x1E;
        lastScreenId = -1;
        needsRedraw = false;
        logBuffer = new StringBuffer();
        // -1 means no key release is scheduled.
        keyReleaseTime = -1L;
        cameraTrack = MainCanvas.instance;
        swingPhase = 0;
        pauseFlag = 0;
        eventCount = 0;
        maxGear = FixedMath.toFixed4(-5);
        aimVector.x = FixedMath.shiftUp2(90);
        aimVector.y = FixedMath.shiftUp2(0);
        // Seeding from the clock makes the random angle and strength draws differ from run to run.
        course.value = (int) System.currentTimeMillis();
        // % 0x168 keeps the draw within 0..359 degrees for a non-negative nextState before the
        // conversion to angle units.
        angle = FixedMath.shiftUp2(FixedMath.nextState(course) % 0x168);
        aimHeading = FixedMath.toFixed4(5);
        powerPercent = 100;
        active = true;
        // Screen 1 keeps update and the key handlers idle until a real screen is requested.
        screenMode = 1;
        shotStep = 1;
        currentLevel = 1;
        actionStage = 1;
        lookAhead = 1;
        // Builds the power bar arc: angles step by 9 degrees from 0 to 81. x follows minus the
        // sine scaled by 50, and y the cosine scaled by 90 less 90, in the lookups' 8-bit scale.
        // paint adds these offsets to the meter position.
        for (int index = 0; index < 10; ++index)
        {
            sceneryObjects[index] = new Vec2();
            sceneryObjects[index].x = (short) ((-FixedMath.sinLookup(FixedMath.shiftUp2(index * 9)) * 50) >> 8);
            sceneryObjects[index].y = (short) (((FixedMath.cosLookup(FixedMath.shiftUp2(index * 9)) * 90) >> 8) - 0x5A);
        }
    }

    /**
     * Load a course file (.crs): after the 'C','R','S' magic come 18 bytes,
     * then 3 rows of 18 little-endian shorts.
     *
     * @param courseIndex course number
     */
    private void loadCourse(byte courseIndex)
    {
        // The name is built from the course index by CourseConditions, followed by the .crs
        // suffix.
        StringBuffer nodeName = new StringBuffer(64);
        CourseConditions.appendName(courseIndex, nodeName, false);
        if (!golfer.settings.crsPresent[courseIndex])
        {
            nodeName.append("/" + nodeName);
        }
        nodeName.append(".crs");
        // Read CRS file
        int offset = 0;
        byte[] data = ResourceStore.loadPackageEntry(nodeName.toString());
        // The three magic bytes are checked one at a time. On any mismatch nothing more is read,
        // and clubLoft and terrainGrid keep their earlier contents. A valid file is at least 3 +
        // 18 + 108 = 129 bytes.
        byte b0 = data[offset++];
        if (b0 == 67)
        { // 'C'
            b0 = data[offset++];
            if (b0 == 82)
            { // 'R'
                b0 = data[offset++];
                if (b0 == 83)
                { // 'S'
                    // One byte per hole
                    for (int clubIdx = 0; clubIdx < 18; ++clubIdx)
                    {
                        // Bytes are stored signed, exactly as read.
                        clubLoft[clubIdx] = data[offset++];
                    }
                    // Three rows of one little-endian short per hole
                    for (int row = 0; row < 3; ++row)
                    {
                        for (int hole = 0; hole < 18; ++hole)
                        {
                            // Masking with 0xFF stops sign extension of bytes from 0x80 up. For
                            // example, bytes 0x34 then 0x12 give 0x1234 = 4660. The cast to short
                            // makes values above 0x7FFF negative.
                            int hi = 0xFF & data[offset + 1];
                            int lo = 0xFF & data[offset];
                            offset += 2;
                            terrainGrid[row][hole] = (short) ((hi << 8) | lo);
                        }
                    }
                }
            }
        }
    }

  
  // Loads the shot screen step by step; returns the reached stage, 100 when done, -1 on failure.
  public final int advanceState(long paramLong)
  {
    Mobile localMobile = Mobile.getInstance();
    // Each call runs one stage and stores the next: 0, 3, 6, 15, 20, 25, 30, 35, 45, 49, 50. The
    // caller can show progress between stages. From 50 to 100 the resource cache sets the progress
    // below.
    switch (flagIndex)
    {
    case 0: 
      flagIndex = 3;
      break;
    case 3: 
      // Fonts are shared objects taken from the Mobile singleton, not loaded here.
      ballSpriteAlt = localMobile.fontMain;
      lineFont = localMobile.hudFont;
      
      ballSpriteAlt2 = localMobile.paletteFont;
      smallFont = localMobile.hudFontPalette;
      flagIndex = 6;
      break;
    case 6: 
      aimSprite = ((TileSet)ResourceManager.load(ResourceManager.TYPE_FONT, "gui_aim.spr"));
      aimSpriteX = ((TileSet)ResourceManager.load(ResourceManager.TYPE_FONT, "gui_aimx.spr"));
      flagSprite = ((TileSet)ResourceManager.load(ResourceManager.TYPE_FONT, "gui_flag.spr"));
      aimData = ((TileSet)ResourceManager.load(ResourceManager.TYPE_FONT, "gui_up.spr"));
      downArrowSprite = ((TileSet)ResourceManager.load(ResourceManager.TYPE_FONT, "gui_down.spr"));
      spinSprite = ((TileSet)ResourceManager.load(ResourceManager.TYPE_FONT, "gui_spin.spr"));
      

      new AssetLoader("swing_meter");
      new AssetLoader("swing_fill");
      
      flagIndex = 15;
      break;
    case 15: 
      // Each marker animator is registered with this as listener and started. onText restarts the
      // one whose name it is given.
      aimBob = aimSprite.newAnimator("aim_bob");
      aimBob.addListener(this);
      aimBob.restart();
      

      aimBobState = aimSpriteX.newAnimator("aim_bob");
      aimBobState.addListener(this);
      aimBobState.restart();
      

      flagBob = flagSprite.newAnimator("flag_bob");
      flagBob.addListener(this);
      flagBob.restart();
      

      upBob = aimData.newAnimator("up_bob");
      upBob.addListener(this);
      upBob.restart();
      

      downBob = downArrowSprite.newAnimator("down_bob");
      downBob.addListener(this);
      downBob.restart();
      

      // The spin indicator starts on sequence s0. Screens 12 and 35 switch among s0..s9 as the
      // ball's direction changes.
      flightTimer = spinSprite.newAnimator("s0");
      flightTimer.addListener(this);
      flightTimer.restart();
      
      flagIndex = 20;
      break;
    case 20: 
      ballLieImage = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "ball_lie.raw"));
      // The frame widths and heights read in this stage size the HUD frames and buttons. Because
      // several of these fields are static, the latest load wins for all instances.
      columnWidth = ballLieImage.width / 5;
      
      clubsImage = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "clubs.raw"));
      defaultWidth = clubsImage.width / 3;
      
      ballBigImage = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "ball_big.raw"));
      maxPower = ballBigImage.width / 4;
      
      ResourceManager.load(ResourceManager.TYPE_IMAGE, "spinball.raw");
      

      gaugeImage = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "wind_arws.raw"));
      // Eight frames across, one per 45 degree direction, which drawHud picks from.
      defaultDepth = gaugeImage.width / 8;
      defaultOffset = gaugeImage.height;
      

      distanceIconImage = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "gui_disticon.raw"));
      

      ballIcon = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "load_flag.raw"));
      

      arrowImage = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "feedline.raw"));
      
      barIcon = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "drawShot.raw"));
      
      barIconAlt = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "fadeShot.raw"));
      
      hudTopDividerImage = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "hud_top_divider.raw"));
      
      hudTabsBottomImage = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "hud_tabs_bottom.raw"));
      
      panelFont = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "tc_hud_divider.raw"));
      
      // Everything drawn below the top divider starts at clipTop. fitButtonInBounds keeps buttons
      // from rising above it.
      clipTop = panelFont.height;
      
      countdownBar = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "tc_pause.raw"));
      
      iconE = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "tc_icons.raw"));
      
      // tc_icons.raw holds six cells side by side. paintControl draws cells 0, 3 and 5.
      cellWidth = (iconE.width / 6);
      cellHeight = iconE.height;
      
      buttonSpriteA = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "tc_arrows_aim_rl.raw"));
      
      buttonSpriteB = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "tc_arrows_aim_ud.raw"));
      
      buttonSpriteC = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "tc_arrows_spin_rl.raw"));
      
      buttonSpriteD = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "tc_arrows_spin_ud.raw"));
      
      buttonSpriteE = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "tc_arrows_sel.raw"));
      
      // The selector sheet holds four frames across.
      tcSelWidth = (buttonSpriteE.width / 4);
      tcSelHeight = buttonSpriteE.height;
      
      ResourceManager.load(ResourceManager.TYPE_IMAGE, "tc_grid_golfer.raw");
      
      clubIcon = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "tc_coin.raw"));
      
      scrollBar = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "tc_pop_up.raw"));
      
      scoreBarImage = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "tc_dis_pow_bar.raw"));
      
      scoreFillImage = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "tc_act_pow_bar.raw"));
      
      scoreMarkerImage = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "tc_indicator.raw"));
      
      iconA = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "tc_turnarrow_l_s.raw"));
      
      iconB = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "tc_turnarrow_l_ns.raw"));
      
      iconC = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "tc_turnarrow_r_s.raw"));
      
      iconD = ((ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "tc_turnarrow_r_ns.raw"));
      
      // Rebuilt to span the full 180 px width and the divider height.
      closeButton = new LayoutBox(2000, 0, 0, 180, clipTop);
      
      actionButton = new LayoutBox(2999, 134, 280, 46, 40);
      
      // Top edge of the two turn buttons. They start 12 px above the icon's centred position at y
      // 304 and reach down to 320.
      int i = 304 - iconA.height / 2 - 12;
      
      leftTurnButton = new LayoutBox(2108, 48 - iconA.width / 2 - 6 + 15, i, iconA.width + 6, 320 - i);
      
      leftTurnButton.centerContent(iconA.width, iconA.height);
      
      backButton = new LayoutBox(2109, 132 - iconA.width / 2 - 15, i, iconA.width + 6, 320 - i);
      
      backButton.centerContent(iconC.width, iconC.height);
      
      optionAButton = new LayoutBox(2301, 0, 180 - scrollBar.height / 2, 180, scrollBar.height);
      
      downButton = new LayoutBox(2304, 0, 280 - scrollBar.height, 90, scrollBar.height);
      
      leftButton = new LayoutBox(2302, 0, 282, 60, 38);
      
      cursorState = new LayoutBox(2303, 120, 282, 60, 38);
      

      // Both softkey buttons take the size of touch sprite 7 and are centred on y 301. The left
      // one sits at x 2, the right one in the middle.
      int j = TouchControls.getSpriteWidth(7);
      int k = TouchControls.getSpriteHeight(7);
      int m = 301 - k / 2;
      leftButton.setRect(2, m, j, k);
      cursorState.setRect((180 - j) / 2, m, j, k);
      

      // Hidden until updateShotButtons shows them for a message or result screen.
      leftButton.setVisible(false);
      cursorState.setVisible(false);
      
      aimButtons = new LayoutBox[15];
      // Vertical centre of the area below the divider. For example, clipTop = 20 gives n = 170.
      int n = (320 - clipTop) / 2 + clipTop;
      int i1 = buttonSpriteA.width / 4;
      int i2 = buttonSpriteA.height;
      // Each arrow button is created at the slot id - 2100, then widened and heightened to at
      // least 50 px around its centre so it is easy to touch.
      fitButtonInBounds(aimButtons[0] = new LayoutBox(2100, 20 - i1 / 2, n - i2 / 2, i1, i2), 50, 50);
      fitButtonInBounds(aimButtons[1] = new LayoutBox(2101, 160 - i1 / 2, n - i2 / 2, i1, i2), 50, 50);
      
      i1 = buttonSpriteB.width;
      i2 = buttonSpriteB.height / 4;
      // The up and down aim arrows sit 110 - clipTop pixels above and below the centre line.
      fitButtonInBounds(aimButtons[2] = new LayoutBox(2102, 90 - i1 / 2, n - (110 - clipTop) - i2 / 2, i1, i2), 50, 50);
      fitButtonInBounds(aimButtons[3] = new LayoutBox(2103, 90 - i1 / 2, n + (110 - clipTop) - i2 / 2, i1, i2), 50, 50);
      
      i1 = buttonSpriteC.width / 4;
      i2 = buttonSpriteC.height;
      fitButtonInBounds(aimButtons[4] = new LayoutBox(2104, 20 - i1 / 2, 180 - i2 / 2, i1, i2), 50, 50);
      fitButtonInBounds(aimButtons[5] = new LayoutBox(2105, 160 - i1 / 2, 180 - i2 / 2, i1, i2), 50, 50);
      
      i1 = buttonSpriteD.width;
      i2 = buttonSpriteD.height / 4;
      fitButtonInBounds(aimButtons[6] = new LayoutBox(2106, 90 - i1 / 2, 180 - (110 - clipTop) - i2 / 2, i1, i2), 50, 50);
      fitButtonInBounds(aimButtons[7] = new LayoutBox(2107, 90 - i1 / 2, 180 + (110 - clipTop) - i2 / 2, i1, i2), 50, 50);
      
      i1 = tcSelWidth;
      i2 = tcSelHeight;
      fitButtonInBounds(aimButtons[10] = new LayoutBox(2110, 35 - i1 / 2, 180 - i2 / 2, i1, i2), 50, 50);
      fitButtonInBounds(aimButtons[11] = new LayoutBox(2111, 145 - i1 / 2, 180 - i2 / 2, i1, i2), 50, 50);
      
      fitButtonInBounds(aimButtons[12] = new LayoutBox(2112, 40 - i1 / 2, 270 - i2 / 2, TouchControls.getSpriteWidth(2), TouchControls.getSpriteHeight(2)), 50, 50);
      
      fitButtonInBounds(aimButtons[13] = new LayoutBox(2113, 40 - i1 / 2, 330 - i2 / 2, TouchControls.getSpriteWidth(2), TouchControls.getSpriteHeight(2)), 50, 50);
      

      fitButtonInBounds(aimButtons[14] = new LayoutBox(2114, 20 - i1 / 2, 220 - i2 / 2, i1, i2), 50, 50);
      

      clubButtons = new LayoutBox[6];
      int i3 = cellWidth;
      int i4 = cellHeight;
      // The first three club buttons start as cell-sized boxes at the top. Their later placement
      // is not set in this method.
      clubButtons[0] = new LayoutBox(2200, 0, clipTop, cellWidth, cellHeight);
      clubButtons[1] = new LayoutBox(2201, 0, clipTop, cellWidth, cellHeight);
      clubButtons[2] = new LayoutBox(2202, 0, clipTop, cellWidth, cellHeight);
      
      // The club icon button is widened to the frame width plus 10 so it covers the whole frame.
      fitButtonInBounds(clubButtons[3] = new LayoutBox(2203, 5, 300 - clubsImage.height / 2, clubsImage.width / 3, clubsImage.height), clubsImage.width / 3 + 10, 40);
      


      int i5 = 320 - i4;
      fitButtonInBounds(clubButtons[4] = new LayoutBox(2204, 90 - columnWidth / 2 - 8, i5, columnWidth + 16, i4), columnWidth, 40);
      


      fitButtonInBounds(clubButtons[5] = new LayoutBox(2205, 90 - columnWidth / 2, i5, i3, i4), 48, 40);
      


      flagIndex = 25;
      break;
    case 25: 
      flagIndex = 30;
      break;
    case 30: 
      // The old ball is dropped and collected before the new one is built, so both are never alive
      // together.
      ballPosition = null;
      System.gc();
      
      ballPosition = new Ball2(this);
      cameraModel = new ShotController(this);
      
      flagIndex = 35;
      break;
    case 35: 
      // loadStep is called once per advanceState call until it reports 100.
      if (ballPosition.loadStep() != 100) {
        flagIndex = 35;
      } else {
        flagIndex = 45;
      }
      break;
    case 45: 
      ShotController localShotController = cameraModel;
      
      // Club data is allocated only once. Later loads reuse it, and loadClubTable refills it.
      if (localShotController.clubs == null)
      {
        localShotController.clubs = new ClubData[14];
        for (int i6 = 0; i6 < 14; i6++) {
          localShotController.clubs[i6] = new ClubData();
        }
      }
      // clubOrder starts as the identity order 0..13.
      for (short s2 = 0; s2 < 14; s2 = (short)(s2 + 1)) {
        localShotController.clubOrder[s2] = s2;
      }
      localShotController.loadClubTable((byte)1);
      flagIndex = 49;
      break;
    case 49: 
      // Clearing the reference and collecting first frees the old writer before the sound resource
      // is wrapped again.
      collisionSystem = null;
      System.gc();
      
      collisionSystem = new ByteWriter(ResourceManager.getSound());
      flagIndex = 50;
      break;
    }
    // Collecting after every stage keeps memory low while the large resources are loading.
    System.gc();
    
    if (flagIndex < 50) {
      return flagIndex;
    }
    // The buffer stays empty when the course file is present, and gets the course name only when
    // crsPresent is false.
    StringBuffer localStringBuffer = new StringBuffer(26);
    if (!localMobile.settings.crsPresent[localMobile.settings.currentSlot]) {
      CourseConditions.appendName(localMobile.settings.currentSlot, localStringBuffer, false);
    }
    if (flagIndex >= 50)
    {
      StringBuffer localStringBuffer2 = new StringBuffer(26);
      // No valid file name for this slot and tally aborts the load with -1.
      if (!Mobile.buildHgoName(localMobile, localMobile.settings.currentSlot, localMobile.settings.getTally(), localStringBuffer2)) {
        return -1;
      }
      currentShot = null;
      int j;
      if ((j = localMobile.resourceCache.advanceState(localStringBuffer.toString(), localStringBuffer2.toString(), localMobile.settings.difficultyA)) == -1) {
        return -1;
      }
      // Maps the cache's progress into 50..100: j = 40 gives 70, and j = 100 gives 100, which
      // finishes loading.
      flagIndex = (50 + (j >> 1));
    }
    if (flagIndex >= 100)
    {
      currentLevel = localMobile.settings.level;
      
      // From here on, aimDirection holds the hole position in whole units.
      aimDirection.set(localMobile.resourceCache.holePosition);
      
      idleTicks = 0;
      
      if (localMobile.resourceCache.lighting == null) {
        localMobile.resourceCache.lighting = new CourseRenderer();
      }
      // The lighting grid is prepared at 11, 13 or 15 by difficulty. Unknown difficulties use 11.
      switch (localMobile.settings.difficultyA)
      {
      case 0: 
        localMobile.resourceCache.lighting.prepare(11);
        break;
      case 1: 
        localMobile.resourceCache.lighting.prepare(13);
        break;
      case 2: 
        localMobile.resourceCache.lighting.prepare(15);
        break;
      default: 
        localMobile.resourceCache.lighting.prepare(11);
      }
      // The ball starts on the tee, and the meter starts idle.
      ballPosition.placeAt(localMobile.resourceCache.teePosition);
      cameraModel.resetToIdle();

      ShotController2 self = this;
      // Measure the on-screen ball size by projecting two points 40 units apart.
      if (ballSize <= 0)
      {
        Vector3 cl1 = new Vector3();
        Vector3 cl2 = new Vector3();
        
        // The camera uses the pose screen 23 and the resume path of screen 33 use: 3 units above
        // the hole, with 90 degrees as its second angle. So ballSize matches the hole marker drawn
        // there.
        self.golfer.resourceCache.camera.setPosition(
                FixedMath.scaleUp4(self.aimDirection.x), 
                FixedMath.scaleUp4(self.aimDirection.y + FixedMath.toFixed4(3)), 
                FixedMath.scaleUp4(self.aimDirection.z));
        
        self.golfer.resourceCache.camera.setAngle(0, FixedMath.shiftUp2(90));
        self.golfer.resourceCache.camera.setFarClip(FixedMath.fromFixed4(256));
        
        cl1.set(self.golfer.resourceCache.holePosition);
        cl2.set(self.golfer.resourceCache.holePosition);
        
        cl1.x += 20;
        cl2.x -= 20;
        
        Point n1 = new Point();
        Point n2 = new Point();
        
        self.golfer.resourceCache.worldToScreen(cl1, n1);
        self.golfer.resourceCache.worldToScreen(cl2, n2);
        
        // The difference is shifted by 4 before abs, so the order of the two projections doesn't
        // matter.
        self.ballSize = Math.abs(n2.x - n1.x >> 4);
      }
    }
    System.gc();
    return flagIndex;
  }

  
  /**
   * Handles a key-press event. It ignores keys while screenMode is 1 and stops any held movement
   * first. While the cheat is unlocked it toggles buttonMask bits, where onKeyPressed sets them.
   * It returns true when the key was consumed.
   */
  public final boolean handleKeyPressed(Mobile paramMobile, int paramInt)
  {
    if (screenMode == 1) {
      return false;
    }
    // Any key stops held movement and resets the ramps to their start values.
    autoFollowMode = 0;
    cameraTilt = 0;
    actionStage = 1;
    lookAhead = 1;
    if ((Mobile.cheatEnabled) && (cheatLevel == 63)) {
      switch (paramInt)
      {
      case 1: 
        buttonMask ^= 0x4;
        return true;
      case 5: 
        buttonMask ^= 0x2;
        return true;
      case 2: 
        buttonMask ^= 0x1;
        return true;
      case 6: 
        buttonMask ^= 0x8;
        return true;
      default: 
        return false;
      }
    }
    // Direction keys only record the time, which restarts the 3000 ms menu timeout in update.
    switch (paramInt)
    {
    case 1: 
    case 50: 
    case 2: 
    case 52: 
    case 5: 
    case 54: 
    case 6: 
    case 56: 
      lastInputTime = System.currentTimeMillis();
      break;
    // In the listed screens these keys forward -6 to the Mobile as a pending action.
    case 55: 
    case 57: 
    case -6: 
      switch (screenMode)
      {
      case 8: 
      case 9: 
      case 5: 
      case 6: 
      case 22: 
      case 28: 
        paramMobile.setPendingAction(-6);
        break;
      }
      break;
    case 53: 
    case 8: 
      // After a finished lap, once the camera animation has passed its first frame, the screen
      // stored in aimDirection2 is requested and the flags are cleared.
      if (finishedLap && ((cameraModel.animator != null ? cameraModel.animator.frameIndex : (short)0) > 0))
      {
          setPendingScreen(aimDirection2);
          aimDirection2 = 0;
          finishedLap = false;
        }
        else if (hazardHit)
      {
          // In sub-modes other than 1, within 16 units of the hole, with settings.mode 1, the hole
          // goes to screen 10. Otherwise it goes back to screen 4.
          if ((aimDirection3 != 1) && (clubIndex2 < 256) && (golfer.settings.mode == 1) && (!finishedLap))
          {
            setPendingScreen((byte)10);
            hazardHit = false;
          }
          else
          {
            setPendingScreen((byte)4);
            hazardHit = false;
          }
        }
        else if (screenMode == 10)
      {
          setPendingScreen((byte)18);
          ballInAir = true;
          hazardHit = false;
        }
      // After the routing above, fire also opens the screen's own action: screen 5 goes to aiming,
      // screen 6 back to 5, and 22 and 28 forward -6.
      switch (screenMode)
      {
      case 5: 
        handleAction(2);
        break;
      case 6: 
        handleAction(3);
        break;
      case 9: 
        handleAction(0);
        break;
      case 22: 
      case 28: 
        paramMobile.setPendingAction(-6);
      }
      break;
    case -7: 
      switch (screenMode)
      {
      case 12: 
      case 14: 
      case 24: 
        break;
      case 5: 
      case 8: 
      case 9: 
        // With the swing menu open in 5, 8 or 9, this key releases the swing.
        if (menuIndex == 2)
        {
          handleAction(11);
          
          lastInputTime = System.currentTimeMillis();
          
          return false;
        }
        break;
      case 22: 
      case 28: 
        if (paramInt == -8)
        {
          paramMobile.setPendingAction(-6);
          return true;
        }
        return false;
      default: 
        return false;
      }
      // Screens 12, 14 and 24, and 5, 8 and 9 outside the swing menu, forward -7 as a pending
      // action.
      paramMobile.setPendingAction(-7);
      if (paramInt == -8) {
        return true;
      }
      break;
    case -8: 
      return true;
    }
    return false;
  }

  
  /**
   * Handles key releases for the two softkeys: -7 confirms and -6 goes back or opens menus,
   * depending on the screen. It always returns false, except for -8.
   */
  public final boolean handleKeyReleased(Mobile paramMobile, int paramInt)
  {
    switch (paramInt)
    {
    case -8: 
      return true;
    case -7: 
      switch (screenMode)
      {
      case 24: 
      case 35: 
        handleAction(0);
        break;
      case 5: 
      case 6: 
        // With the swing menu open, releasing -7 starts the swing (10). Otherwise it opens the
        // swing menu (4).
        if (menuIndex == 2) {
          handleAction(10);
        } else {
          handleAction(4);
        }
        break;
      case 9: 
        handleAction(6);
        break;
      case 8: 
        handleAction(6);
        break;
      case 12: 
      case 14: 
        handleAction(0);
      }
      break;
    case -6: 
      switch (screenMode)
      {
      case 5: 
      case 8: 
      case 9: 
        // -6 closes an open arrow menu. Otherwise it opens it through handleAction(8), which also
        // moves screen 8 to 9.
        if (menuIndex == 1)
        {
          changeMenuState(0);
        }
        else
        {
          handleAction(8);
        }
        break;
      case 6: 
        handleAction(0);
        break;
      case 22: 
        setPendingScreen((byte)28);
        break;
      case 28: 
        // At round end, a prepared follow-up round switches to sub-mode 7 and starts it through
        // screen 29.
        if (aimLocked)
        {
          aimDirection3 = 7;
          setPendingScreen((byte)29);
          aimLocked = false;
        }
        else
        {
          // State is reset before the save in applyAnimation, so the saved resume data is that of
          // the cleared round.
          resetState(paramMobile);
          
          applyAnimation(paramMobile);
          
          setPendingScreen((byte)31);
        }
        // Releases all touches so a held button does not carry over into the next screen.
        paramMobile.gameCanvas.releaseAll();
        break;
      }
      break;
    }
    return false;
  }

  
  public final void resetInput()
  {
    // Stops held movement: the ramps return to their start values and buttonMask to 0, so update
    // stops turning, moving and kicking.
    autoFollowMode = 0;
    cameraTilt = 0;
    actionStage = 1;
    lookAhead = 1;
    
    buttonMask = 0;
  }


    /**
     * Handles a key press. Returns true when the key was consumed.
     */
    public final boolean onKeyPressed(Mobile mobile, int key) {
        if (this.screenMode == 1) {
            return false;
        }
        // While the cheat is unlocked, direction keys set button bits and digit keys build a number
        if (Mobile.cheatEnabled && this.cheatLevel == 63) {
            // While the cheat is active, direction keys set buttonMask bits, which update turns
            // into kicks, and digit keys build enteredNumber.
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
                    // Keys 48..57 are the MIDP codes for the digits 0..9. Each one shifts the
                    // number one decimal place and adds that digit.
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
            // The number is kept at 0..200: typing 2, 0, 1 reaches 201 and restarts at 0.
            if (this.enteredNumber >= 201) {
                this.enteredNumber = 0;
            }
            if (handled > 0) {
                return true;
            }
        }
        // Cases that break out of this labelled block (keys 2 and 52) skip to the handling after
        // it, which moves the other way. A plain break in this switch (keys 5 and 54) runs the
        // switch just below instead. Every other case returns directly.
        rightKey: {
            switch(key) {
                case -8:
                    return true;
                case -7:
                    // With the cheat active, -7 calls ballPosition.resetPosition and ends the
                    // cheat. In screen 12 it sets bit 16 through handleAction(9). With the swing
                    // menu open it starts the swing.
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
                    // With the cheat active, -6 zeroes aimHeading, so getWindVector returns zero
                    // until screen 4 picks a new value.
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

                    // The up keys set bit 4 of autoFollowMode in screens 6, 9 and 12. In screen 22
                    // and 28 they scroll the list or the text instead.
                    switch(this.screenMode) {
                        case 6:
                        case 9:
                        case 12:
                            this.autoFollowMode |= 4;
                            break;
                        case 22:
                            mobile.clock.scrollUp();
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

                    // In screen 6, fire returns to screen 5 through handleAction(0), which does
                    // nothing beyond its state check.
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

                    // The codes 42, 49, 51, 35, 52 and 54 are the MIDP codes for *, 1, 3, #, 4 and
                    // 6. Each step sets its bit only if the previous step's bit is set, and
                    // otherwise starts over at 0. After all six bits, cheatLevel is 63.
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

                    // The * key starts the sequence in any state, and in screens 8 and 9 it also
                    // toggles whether the meter is drawn.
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
                    if ((this.cheatLevel & 8) == 8) {
                        this.cheatLevel |= 16;
                        break rightKey;
                    }

                    this.cheatLevel = 0;
                    break rightKey;
                case 54:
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

            // Handling for keys 5 and 54. In screen 5 with menu 1 open it steps to the previous
            // club and recomputes the aim, target and lie. Elsewhere it sets autoFollowMode bit 2,
            // or bit 4 in screens 8 and 9 with menu 1.
            switch(this.screenMode) {
                case 5:
                    if (this.menuIndex == 1) {
                        this.cameraModel.moveClub(-1);
                        this.cameraModel.updateAim(false);
                        this.targetPoint.set(this.ballPosition.aimTarget);
                        this.updateBallLie(mobile);
                        // Pauses 250 ms between club steps, except at sorted index 13, so a
                        // repeating key does not run through the list. Thread.sleep blocks the
                        // thread handling the key for that time.
                        if (this.cameraModel.getSortedClubIndex() != 13) {
                            try {
                                Thread.sleep(250L);
                            } catch (Throwable ignored) {
                            }
                        }

                        // -1 turns off the menu timeout while clubs are being changed.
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

        // Handling for keys 2 and 52, mirroring the block above: the next club stops at sorted
        // index 0, bit 1 is set, and bit 8 is set in screens 8 and 9 with menu 1.
        switch(this.screenMode) {
            case 5:
                if (this.menuIndex == 1) {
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
     * Resolves the ground under targetPoint. It drops the target, in whole units, at the last
     * known height and lets findObjectAt adjust the point and report the surface. It stores the
     * height back into targetPoint in fixed point and records the height difference to the ball in
     * lastDelta.
     */
    private void updateBallLie(Mobile mobile) {
        this.dropPoint.x = FixedMath.fromFixed4(this.targetPoint.x);
        this.dropPoint.z = FixedMath.fromFixed4(this.targetPoint.z);
        this.dropPoint.y = this.ballHeightLevel;
        this.aimVector2.transform.set(this.dropPoint);
        // When nothing is found, ballHeightLevel keeps its earlier value, but the probe's
        // transform is still copied below.
        if (null != mobile.resourceCache.findObjectAt(this.aimVector2)) {
            this.ballHeightLevel = this.aimVector2.transform.y;
        }

        this.dropPoint.set(this.aimVector2.transform);
        this.ballRenderer.set(this.aimVector2.vector);
        this.cameraMode = this.aimVector2.flags;
        this.targetPoint.y = FixedMath.shiftUp4(this.ballHeightLevel);
        // Positive when the target lies above the ball. paint then draws the up arrow.
        this.lastDelta = FixedMath.fromFixed4(this.targetPoint.y - this.ballPosition.position.y);
    }


    /**
     * aimAngle holds the distance from the ball to landingPoint. clubIndex holds the distance to
     * aimDirection, or a value from the grid when the ball sits on resourceCache.teePosition.
     */
    private void updateShotDistance(Mobile mobile) {
        this.dropPoint.x = FixedMath.fromFixed4(this.ballPosition.position.x);
        this.dropPoint.y = FixedMath.fromFixed4(this.ballPosition.position.y);
        this.dropPoint.z = FixedMath.fromFixed4(this.ballPosition.position.z);
        this.aimAngle = distanceSquared(this.dropPoint, this.landingPoint);
        // aimAngle first holds the squared distance, and is then replaced by its root in display
        // units.
        this.aimAngle = FixedMath.fromFixed4(FixedMath.sqrtFixed8(this.aimAngle));
        this.clubIndex2 = distanceSquared(this.dropPoint, this.aimDirection);
        // Exact equality with the tee in whole units. Any move of even one unit switches to the
        // measured distance.
        boolean atLastPoint = mobile.resourceCache.teePosition.x == this.dropPoint.x && mobile.resourceCache.teePosition.y == this.dropPoint.y && mobile.resourceCache.teePosition.z == this.dropPoint.z;
        if (!atLastPoint) {
            // Adding half of toFixed4(1) rounds the distance to the nearest unit when it is later
            // truncated.
            this.clubIndex = FixedMath.toFixed4(FixedMath.sqrtFixed8(this.clubIndex2) >> 8) + (FixedMath.toFixed4(1) >> 1);
        } else {
            // On the tee the distance comes from the course table: row settings.aimDirection2,
            // column tally - 1. The tally must be at least 1.
            this.clubIndex = this.terrainGrid[mobile.settings.aimDirection2][mobile.settings.getTally() - 1];
        }

    }


    /**
     * Saves the data needed to resume the screen later: savedAction, the sub-mode, the camera pose
     * and the ball's lookAt, then writes settings. Screen 32 in update reads the same fields back.
     */
    private void applyAnimation(Mobile mobile) {
        if (this.ballPosition != null && this.cameraModel != null) {
            byte mode;
            // Screen 34 parks another screen, so that parked screen (defaultAction) is what gets
            // saved.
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
                    // Screens in the middle of a hole all resume at screen 4, the shot setup.
                    mobile.settings.savedAction = 4;
                    mobile.settings.savedDirection = this.aimDirection3;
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
                // Unlisted modes fall here, so savedAction is set to the mode number itself.
                default:
                    mobile.settings.savedAction = mode;
                    mobile.settings.savedDirection = this.aimDirection3;
                    break;
                case 26:
                case 27:
                    // Screens 26 and 27 resume at 30, which starts the next hole.
                    mobile.settings.savedAction = 30;
                    mobile.settings.savedDirection = this.aimDirection3;
                    break;
                case 28:
                    // Mode 28 leaves savedDirection unchanged.
                    mobile.settings.savedAction = 1;
                    break;
                case 29:
                    mobile.settings.savedAction = 4;
                    mobile.settings.savedDirection = this.aimDirection3;
                    break;
                case 30:
                case 31:
                case 33:
                case 34:
                case 38:
                    // These modes leave savedAction unchanged. Mode 34 reaches this case only
                    // if defaultAction is itself 34.
                    mobile.settings.savedDirection = this.aimDirection3;
            }

            // The camera pose and ball look-at point are saved in every case except 0, 1 and 32,
            // which return first.
            mobile.settings.playerTriple.set(this.aimPoint2);
            mobile.settings.playerPair.copyFrom(this.aimVector);
            mobile.settings.enemyTriple.set(this.ballPosition.lookAt);
            mobile.settings.save();
        }

    }


    /**
     * Parks the current screen in defaultAction and switches to 34. Screen 24 is parked as 23, so
     * its hole view is set up again. Screens 29, 30, 32, 33 and 34 are left alone, so pushing
     * twice keeps the first parked screen.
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


    /**
     * Leaves the shot screen. It clears touch controls except in screen 28. Outside 22 and 28 it
     * leaves the menu, parks the screen through pushGameState and asks for a redraw.
     */
    public final void finishShot() {
        Mobile mobile = Mobile.getInstance();
        if (this.screenMode != 28) {
            TouchControls.getInstance().clearScreen();
        }

        if (this.screenMode != 22 && this.screenMode != 28) {
            mobile.menuManager.menu.leave(mobile);
            this.pushGameState();
            mobile.gameCanvas.requestDraw();
        }
    }


    /**
     * Draws markers along the ball path until advanceAlongPath reports the end. The start offset
     * cycles with frameCounter through 0, 40 ... 360, so the markers appear to move.
     */
    private void drawAimMarkers(Mobile mobile, Graphics graphics) {
        int segmentCount;
        // A ball with no path segments gets no markers.
        if ((segmentCount = this.ballPosition.segments.length) == 0) {
            return;
        }

        Point screenPoint = new Point();
        Vector3 markerPoint = new Vector3();
        Vector3 pathPoint = new Vector3();
        int step = 1;

        // Each loop doubles distance and adds step * 150. Starting at 120, the next value is 2 *
        // 120 + 2 * 150 = 540, then 1530, so the spacing grows along the path. advanceAlongPath
        // receives distance / 4.
        for (int distance = this.frameCounter * 40 % 400; this.ballPosition.advanceAlongPath(mobile, distance >> 2, pathPoint, markerPoint, 0); distance += step * 150 + distance) {
            this.ballPosition.updateSprite((byte) 0, this.aimPoint2, markerPoint);
            mobile.resourceCache.worldToScreenAlt(markerPoint, screenPoint);
            // The shadow is drawn 4 px lower than the marker, both centred horizontally on the
            // projected point.
            int shadowX = screenPoint.x - (this.ballPosition.sprite.tileWidth >> 1);
            int shadowY = screenPoint.y - this.ballPosition.sprite.tileHeight + 4;
            this.ballPosition.shadowSprite.drawAt(graphics, shadowX, shadowY);
            int labelX = screenPoint.x - (this.ballPosition.sprite.tileWidth >> 1);
            int labelY = screenPoint.y - this.ballPosition.sprite.tileHeight;
            this.ballPosition.labelSprite.drawAt(graphics, labelX, labelY);
            step++;
        }

        // Puts the ball sprite back at the ball after the markers borrowed it.
        this.ballPosition.updateSprite((byte) 0, this.aimPoint2, this.ballPosition.position);
    }


    public final void paint(Mobile golfer, Graphics g) {
        // A null Graphics returns before any counters change, so frameCounter and actionDelay only
        // move on frames that are drawn.
        if (g == null) {
            return;
        }
        int originalColour = g.getColor();
        // actionDelay counts down once per frame and stops at 0. paintControl draws nothing until
        // it does.
        --this.actionDelay;
        if (this.actionDelay < 0) {
            this.actionDelay = 0;
        }
        ++this.frameCounter;
        // Screens that leave with a plain break also get the softkey bar; the rest skip it.
        hud: {
            // break screens, used by screens 12, 35, 14, 24 and 28 with a follow-up prepared, ends
            // the switch the same way and reaches the softkey bar.
            screens: switch (this.screenMode) {
                case 4: {
                    this.drawHud(g, false);
                    break hud;
                }
                case 5: {
                    this.inPlayFrame = true;
                    // The 3D scene is only redrawn when the camera pose differs from the last
                    // frame's or a redraw was forced. Otherwise the cached frame is copied.
                    if (!this.aimTarget.isEqualTo(this.aimPoint2) || !this.ballArea.sameAs(this.aimVector) || this.needsRedraw) {
                        golfer.resourceCache.drawScene(this.currentShot);
                        golfer.resourceCache.renderer.drawFlushFrame();
                        this.aimLocked = false;
                        this.needsRedraw = false;
                    }

                    golfer.resourceCache.renderer.paintTo(g);

                    if (this.currentLevel == 1) {
                        HoleRenderer.drawBackgroundImage(g);
                    }

                    // The flag marker is placed 4 units above the hole, and its y is then forced
                    // to 35 so it stays at the top of the screen.
                    this.probe.set(this.aimDirection);
                    this.probe.y += FixedMath.toFixed4(4);

                    if (golfer.resourceCache.worldToScreen(this.probe, this.pathVector)) {
                        this.pathVector.y = 35;
                        this.flagBob.draw(g, this.pathVector.x - (this.flagSprite.tileWidth >> 1), this.pathVector.y);
                        // The distance text is the converted value followed by
                        // Mobile.scratchBuffer.
                        int intDistance = this.golfer.computeStat(this.clubIndex, 0, this.golfer.settings.unitSystem);
                        this.distanceBuffer.setLength(0);
                        this.distanceBuffer.append(intDistance).append((Object) Mobile.scratchBuffer);
                        this.smallFont.draw(g, this.distanceBuffer, this.pathVector.x, this.pathVector.y + (this.ballIcon.height >> 1), 17);
                    }
                    // Keeps the target marker from being projected more than 768 fixed-point units
                    // below the ball.
                    if (this.ballPosition.position.y - 768 > this.targetPoint.y) {
                        this.targetPoint.y = this.ballPosition.position.y - 768;
                    }
                    golfer.resourceCache.worldToScreenAlt(this.targetPoint, this.ballScreenPoint);
                    // A non-blocking surface shows the crossed aim sprite, and a blocking one
                    // shows the plain one.
                    if (!ShotController2.isBlocking(this.cameraMode)) {
                        this.aimBobState.draw(g, this.ballScreenPoint.x, this.ballScreenPoint.y);
                    } else {
                        this.aimBob.draw(g, this.ballScreenPoint.x, this.ballScreenPoint.y);
                    }
                    // The text block starts one aim tile to the right and two text lines up: the
                    // height difference with its arrow, then the needed power percentage.
                    int arrowX = this.ballScreenPoint.x + this.aimSprite.tileWidth;
                    int arrowY = this.ballScreenPoint.y - (this.smallFont.maxBaseline << 1);
                    int value = this.golfer.computeStat(this.lastDelta, 0, this.golfer.settings.unitSystem);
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

                    // The guide is shown only when no screen change is pending and the setting is
                    // on.
                    this.ballPosition.render(golfer, g, this.cursorMode == 0 && golfer.settings.showGuide == 1);
                    this.drawHud(g, false);
                    if (this.golfer.settings.powerMeterMode == 1 && this.menuIndex == 2) {
                        this.drawPowerMeter(g);
                    }
                    this.cameraModel.render(g);

                    int meterX = this.ballPosition.aimPoint.x - 10;
                    int meterY = this.ballPosition.aimPoint.y;
                    int power = this.cameraModel.power;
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
                        // power * 10 / 100 gives 0..10 segments, so 75 draws 7. power above 100
                        // would index past the ten arc offsets.
                        for (int i = 0; i < power * 10 / 100; i++) {
                            bar.drawAt(g, this.sceneryObjects[i].x + meterX, this.sceneryObjects[i].y + meterY);
                        }
                    }

                    // Level 1 adds markers: a white cross at the ball, a blue cross (200 =
                    // 0x0000C8) at the target, a green line (51200 = 0x00C800) from the landing
                    // point to the target's ground spot, and the flag icon at the hole.
                    if (this.currentLevel == 1) {
                        this.probe.x = FixedMath.fromFixed4(this.ballPosition.position.x);
                        this.probe.y = FixedMath.fromFixed4(this.ballPosition.position.y);
                        this.probe.z = FixedMath.fromFixed4(this.ballPosition.position.z);

                        golfer.resourceCache.worldToScreen(this.probe, this.pathVector);
                        g.setColor(0xFFFFFF);
                        g.drawLine(this.pathVector.x - 1, this.pathVector.y, this.pathVector.x + 1, this.pathVector.y);
                        g.setColor(0xFFFFFF);
                        g.drawLine(this.pathVector.x, this.pathVector.y - 1, this.pathVector.x, this.pathVector.y + 1);
                        this.dropPoint.x = FixedMath.fromFixed4(this.targetPoint.x);
                        this.dropPoint.y = FixedMath.fromFixed4(this.targetPoint.y);
                        this.dropPoint.z = FixedMath.fromFixed4(this.targetPoint.z);
                        golfer.resourceCache.worldToScreen(this.dropPoint, this.pathVector);
                        g.setColor(200);
                        // The lines are clipped to the 3D viewport so they don't draw over the
                        // HUD, and the previous clip is restored afterwards.
                        MainCanvas.saveClip(g);
                        g.setClip(this.golfer.resourceCache.viewportX, this.golfer.resourceCache.viewportY, this.golfer.resourceCache.viewportWidth, this.golfer.resourceCache.viewportHeight);
                        g.drawLine(this.pathVector.x - 1, this.pathVector.y, this.pathVector.x + 1, this.pathVector.y);
                        g.setColor(200);
                        g.drawLine(this.pathVector.x, this.pathVector.y - 1, this.pathVector.x, this.pathVector.y + 1);
                        MainCanvas.restoreClip(g);

                        int savedColour = g.getColor();
                        this.probe.x = FixedMath.fromFixed4(this.targetPoint.x);
                        this.probe.z = FixedMath.fromFixed4(this.targetPoint.z);
                        this.probe.y = 0;
                        golfer.resourceCache.worldToScreen(this.probe, this.pathVector);
                        golfer.resourceCache.worldToScreen(this.ballPosition.landingPoint, this.tempPoint2);
                        g.setColor(51200);
                        MainCanvas.saveClip(g);
                        g.setClip(golfer.resourceCache.viewportX, this.golfer.resourceCache.viewportY, this.golfer.resourceCache.viewportWidth, this.golfer.resourceCache.viewportHeight);
                        g.drawLine(this.tempPoint2.x, this.tempPoint2.y, this.pathVector.x, this.pathVector.y);
                        MainCanvas.restoreClip(g);
                        g.setColor(savedColour);

                        golfer.resourceCache.worldToScreen(this.aimDirection, this.pathVector);
                        this.ballIcon.drawAt(g, this.pathVector.x, this.pathVector.y - this.ballIcon.height);
                    }
                    this.inPlayFrame = false;
                    break hud;
                }
                case 6: {
                    // Same redraw test as screen 5 without needsRedraw, drawing the scene without
                    // a component stack.
                    if (!this.aimTarget.isEqualTo(this.aimPoint2) || !this.ballArea.sameAs(this.aimVector)) {
                        golfer.resourceCache.drawScene((ComponentStack) null);
                        golfer.resourceCache.renderer.drawFlushFrame();
                    }
                    golfer.resourceCache.renderer.paintTo(g);
                    golfer.resourceCache.worldToScreenAlt(this.targetPoint, this.ballScreenPoint);
                    int arrowX = this.ballScreenPoint.x + this.aimSprite.tileWidth;
                    int arrowY = this.ballScreenPoint.y - (this.smallFont.maxBaseline << 1);
                    int value = this.golfer.computeStat(this.lastDelta, 0, this.golfer.settings.unitSystem);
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
                    // Within about 113 units of the hole, the cache's screen 0 is requested, and
                    // farther away screen 1.
                    if (this.clubIndex2 < 12800) {
                        this.golfer.resourceCache.setPendingScreen((byte) 0);
                    } else {
                        this.golfer.resourceCache.setPendingScreen((byte) 1);
                    }
                    this.drawHud(g, true);
                    break hud;
                }
                case 8: {
                    if (!this.aimTarget.isEqualTo(this.aimPoint2) || !this.ballArea.sameAs(this.aimVector) || this.needsRedraw) {
                        golfer.resourceCache.drawScene(this.currentShot);
                        golfer.resourceCache.renderer.drawFlushFrame();
                        // Contours are drawn into the cached frame only when it is rebuilt. The
                        // animated lines go on top every frame.
                        if (this.shotStep == 1) {
                            golfer.resourceCache.lighting.drawContours(golfer.resourceCache.renderer.frameGraphics, golfer.resourceCache.offsetY);
                        }
                        this.paused = false;
                        this.needsRedraw = false;
                    }

                    golfer.resourceCache.renderer.paintTo(g);

                    if (this.shotStep == 1) {
                        golfer.resourceCache.lighting.drawAnimatedLines(g);
                    }
                    if (golfer.settings.aimMarkersMode == 1) {
                        this.drawAimMarkers(golfer, g);
                    }

                    golfer.resourceCache.worldToScreenAlt(this.targetPoint, this.aimPoint);
                    this.ballIcon.drawAt(g, this.aimPoint.x, this.aimPoint.y - this.ballIcon.height);
                    // Screen 8 sets powerPercent to 80 on every frame it is drawn.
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
                        golfer.resourceCache.drawScene(this.currentShot);
                        golfer.resourceCache.renderer.drawFlushFrame();
                        if (this.shotStep == 1) {
                            golfer.resourceCache.lighting.drawContours(golfer.resourceCache.renderer.frameGraphics, golfer.resourceCache.offsetY);
                        }
                        this.paused = false;
                        this.needsRedraw = false;
                    }

                    golfer.resourceCache.renderer.paintTo(g);

                    if (this.shotStep == 1) {
                        golfer.resourceCache.lighting.drawAnimatedLines(g);
                    }
                    if (this.golfer.settings.aimMarkersMode == 1) {
                        this.drawAimMarkers(golfer, g);
                    }

                    golfer.resourceCache.worldToScreenAlt(this.targetPoint, this.ballScreenPoint);
                    this.aimBob.draw(g, this.ballScreenPoint.x, this.ballScreenPoint.y);
                    this.ballPosition.render(golfer, g, false);
                    if (this.active) {
                        this.cameraModel.render(g);
                    }
                    this.drawHud(g, true);
                    break hud;
                }
                case 10: {
                    golfer.resourceCache.renderer.paintTo(g);
                    this.ballPosition.render(golfer, g, false);
                    this.cameraModel.render(g);
                    break hud;
                }
                case 11: {
                    golfer.resourceCache.renderer.paintTo(g);
                    this.ballPosition.render(golfer, g, false);
                    // The level frame is drawn only before the first bounce while the ball's state
                    // is 1.
                    if (this.ballPosition.bounceCount == 0 && this.ballPosition.state == 1) {
                        int barLevel = this.golfer.settings.getLevelTally(golfer.settings.selectedIndex);
                        this.ballBigImage.drawRegion(g, 178 - (ShotController2.columnWidth >> 1) - (ShotController2.maxPower >> 1), 295, ShotController2.maxPower, this.ballBigImage.height, ShotController2.maxPower * barLevel, 0);
                    }
                    this.cameraModel.render(g);
                    this.drawPercent(g);
                    this.drawScoreComparison(g, this.chipCount, this.aimAngle, FixedMath.fromFixed4(FixedMath.sqrtFixed8(this.clubIndex2)));
                    this.drawHud(g, true);
                    break hud;
                }
                case 12:
                case 35: {
                    if (!this.aimTarget.isEqualTo(this.aimPoint2) || !this.ballArea.sameAs(this.aimVector)) {
                        golfer.resourceCache.drawScene(this.currentShot);
                        golfer.resourceCache.renderer.drawFlushFrame();
                    }

                    golfer.resourceCache.renderer.paintTo(g);
                    this.ballPosition.render(golfer, g, false);
                    this.drawHud(g, true);

                    if (this.ballPosition.bounceCount == 0 && this.ballPosition.state == 1) {
                        this.drawPanel(golfer, g);
                        this.drawPercent(g);
                    } else {
                        // Once the ball bounces or changes state, the spin button and the four
                        // spin arrows (aimButtons 4..7) are hidden once.
                        LayoutBox lb = this.clubButtons[5];
                        if (lb.visible) {
                            this.clubButtons[5].setVisible(false);
                            for (int i = 0; i < 4; i++){
                                this.aimButtons[i+4].setVisible(false);
                            }
                        }
                    }

                    this.cameraModel.render(g);

                    this.drawScoreComparison(g, this.chipCount, this.aimAngle, FixedMath.fromFixed4(FixedMath
                            .sqrtFixed8(this.clubIndex2)));

                    break screens;
                }
                case 14: {
                    if (!this.aimTarget.isEqualTo(this.aimPoint2) || !this.ballArea.sameAs(this.aimVector)) {
                        golfer.resourceCache.drawScene(this.currentShot);
                        golfer.resourceCache.renderer.drawFlushFrame();
                    }
                    golfer.resourceCache.renderer.paintTo(g);
                    this.ballPosition.render(golfer, g, false);
                    this.drawScoreComparison(g, this.chipCount, this.aimAngle, FixedMath.fromFixed4(FixedMath
                            .sqrtFixed8(this.clubIndex2)));
                    this.drawHud(g, true);
                    ShotController2.setClipRegion(g);
                    break screens;
                }
                case 16: {
                    golfer.resourceCache.renderer.paintTo(g);

                    this.ballPosition.render(golfer, g, false);
                    this.cameraModel.render(g);

                    // The hint is drawn right-aligned 2 px inside the 180 px width and above y
                    // 220.
                    if ((golfer.settings.hintFlags & 2) != 0 && !this.hasPending) {
                        StringBuffer tip = this.golfer.textTable.strings[294];
                        int keyWidth = this.smallFont.measureWidth(tip);
                        int keyHeight = this.smallFont.maxBaseline;
                        int keyX = 180 - keyWidth - 2;
                        int keyY = 220 - keyHeight - 2;

                        this.smallFont.draw(g, tip, keyX, keyY, 0);
                    }

                    this.drawScoreComparison(g, this.chipCount, this.aimAngle, FixedMath.fromFixed4(FixedMath
                            .sqrtFixed8(this.clubIndex2)));
                    this.drawHud(g, false);
                    break hud;
                }
                case 17: {
                    this.drawHud(g, true);
                    break hud;
                }
                case 19: {
                    golfer.resourceCache.renderer.paintTo(g);
                    if (this.lastAction == 18 || this.lastAction == 16) {
                        this.cameraModel.render(g);
                    }
                    // A holed ball shows the result label sliding in from the right at chipCount +
                    // 180. headerBuffer still holds the text applyAction case 19 built.
                    if (this.ballPosition.isInHole()) {
                        if (this.aimDirection3 != 1 && this.aimDirection3 != 5) {
                            StringBuffer buffer = new StringBuffer(20);
                            int x = this.chipCount + 180;
                            int iconOffset = 32;
                            // The icon frame at offset 32 is used unless the sorted club index is
                            // 13, which uses frame 0.
                            if (this.cameraModel.getSortedClubIndex() == 13) {
                                iconOffset = 0;
                            }
                            // For bonusIndex 7 the title is prefixed with the hole score minus
                            // clubLoft for that hole.
                            if (this.bonusIndex == 7) {
                                byte player = this.golfer.settings.gridWidth;
                                int hole = this.golfer.settings.getLevelTally(player) - 1;
                                buffer.append(this.golfer.settings.cellValues[player][hole] - this.clubLoft[hole])
                                        .append(" " + this.golfer.getTitleText(this.bonusIndex));
                            } else {
                                buffer.append((Object) this.golfer.getTitleText(this.bonusIndex));
                            }
                            this.distanceIconImage.drawRegion(g, x - 16, 220, 16, this.distanceIconImage.height, iconOffset, 0);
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
                    golfer.resourceCache.renderer.paintTo(g);
                    if (this.lastAction == 11) {
                        this.cameraModel.render(g);
                    }
                    // The message is pushed and screen 19 is requested in the same paint.
                    // applyAction at the end of this paint makes the switch, so this runs once per
                    // entry.
                    if (this.aimDirection3 != 1 && (golfer.settings.getLevelTally(golfer.settings.gridWidth) < 12 || this.aimDirection3 == 5)) {
                        this.updateShotButtons(true);
                        golfer.sceneManager.showMessage(5, 79, 19, 0);
                        golfer.gameCanvas.pushScreen(golfer.sceneManager, 2);
                    }
                    this.setPendingScreen((byte)19);
                    break hud;
                }
                case 21: {
                    golfer.resourceCache.renderer.paintTo(g);
                    if (this.lastAction == 11) {
                        this.cameraModel.render(g);
                    }
                    if (this.aimDirection3 != 1 && (golfer.settings.getLevelTally(golfer.settings.gridWidth) < 12 || this.aimDirection3 == 5)) {
                        this.updateShotButtons(true);
                        golfer.sceneManager.showMessage(5, 80, 19, 0);
                        golfer.gameCanvas.pushScreen(golfer.sceneManager, 2);
                    }
                    this.setPendingScreen((byte)19);
                    break hud;
                }
                case 22: {
                    ShotController2.setClipRegion(g);
                    golfer.clock.drawContent(golfer, g);
                    golfer.drawSoftkeys(g, 19, -1, false);
                    TouchControls.getInstance().setScreen(9);
                    break hud;
                }
                case 23: {
                    golfer.resourceCache.drawScene((ComponentStack) null);
                    // The hole marker is drawn at the clip centre in the size measured during
                    // loading. Then the ball sequence b0 is chosen and screen 24 is requested, so
                    // this screen lasts one frame.
                    this.pathVector.x = golfer.resourceCache.renderer.getClip().centerX - (this.ballSize >> 1) - 1;
                    this.pathVector.y = golfer.resourceCache.renderer.getClip().centerY - (this.ballSize >> 1) - 3;
                    golfer.resourceCache.renderer.drawSprite(golfer.resourceCache.holeMarker, this.pathVector, (short)this.ballSize, (short)this.ballSize);

                    golfer.resourceCache.renderer.drawFlushFrame();
                    golfer.resourceCache.renderer.paintTo(g);

                    this.ballPosition.animator.selectSequence("b0");
                    this.setPendingScreen((byte)24);
                    break hud;
                }
                case 24: {
                    golfer.resourceCache.renderer.paintTo(g);
                    this.ballPosition.render(golfer, g, false);
                    this.drawHud(g, true);
                    ShotController2.setClipRegion(g);
                    break screens;
                }
                case 26: {
                    golfer.resourceCache.renderer.paintTo(g);
                    // Only when finishedLap is set, the camera model is not in substate 3 and
                    // hudMode is 1.
                    if (this.finishedLap && this.cameraModel.substate != 3 && this.golfer.settings.hudMode == 1 && this.cameraModel != null) {
                        this.cameraModel.render(g);
                    }
                    this.drawHud(g, true);
                    break hud;
                }
                case 28: {
                    golfer.resourceCache.renderer.paintTo(g);
                    // While messages are being shown (pauseFlag 1) the result panel is not drawn.
                    if (this.pauseFlag != 1) {
                        switch (this.aimDirection3) {
                            case 0:
                            case 2:
                            case 3:
                            case 4:
                            case 6:
                            case 7:
                                ShotController2.setClipRegion(g);
                                // The status panel is drawn only when no follow-up round was
                                // prepared. With one prepared, the softkey bar is drawn instead.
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
                    // Rebuilds the scene for the parked screen. Screens 23 and 24 also put back
                    // the view over the hole and the hole marker.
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
                            golfer.resourceCache.drawScene(this.currentShot);
                            golfer.resourceCache.renderer.drawFlushFrame();
                            break;
                        }
                        case 23:
                        case 24: {
                            this.golfer.resourceCache.camera.setPosition(FixedMath.scaleUp4(this.aimDirection.x), FixedMath.scaleUp4(this.aimDirection.y + FixedMath.toFixed4(3)), FixedMath.scaleUp4(this.aimDirection.z));
                            this.golfer.resourceCache.camera.setAngle(this.golfer.resourceCache.camera.getViewport().x, FixedMath.shiftUp2(90));
                            golfer.resourceCache.drawScene((ComponentStack) null);
                            this.pathVector.x = golfer.resourceCache.renderer.getClip().centerX - (this.ballSize >> 1) - 1;
                            this.pathVector.y = golfer.resourceCache.renderer.getClip().centerY - (this.ballSize >> 1) - 3;
                            golfer.resourceCache.renderer.drawSprite(golfer.resourceCache.holeMarker, this.pathVector, (short)this.ballSize, (short)this.ballSize);
                            golfer.resourceCache.renderer.drawFlushFrame();
                            break;
                        }
                        default:
                            break;
                    }
                    // These parked screens are resumed by setting screenMode directly, which skips
                    // their entry logic in applyAction. All others are requested, so their entry
                    // logic runs.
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
                    golfer.sceneManager.showMessage(4, -1, 19, 6);
                    golfer.gameCanvas.pushScreen(golfer.sceneManager, 2);
                    this.setPendingScreen((byte)31);
                    break hud;
                }
                case 39: {
                    // Places the camera at the ball, turned 90 degrees from the meter heading, and
                    // moves it out along aimEnd scaled by HEIGHT_OFFSET without a ground check
                    // (mode 0).
                    this.aimPoint2.set(this.ballPosition.position);
                    int angle = this.cameraModel.heading + FixedMath.shiftUp2(-90);
                    int distance = ShotController2.labelOffset;
                    int height = ShotController2.HEIGHT_OFFSET;
                    this.setPosition(angle, distance);
                    this.moveWithCollision(this.aimEnd, height, 0, 10, 0);

                    if (!this.aimTarget.isEqualTo(this.aimPoint2) || !this.ballArea.sameAs(this.aimVector)) {
                        golfer.resourceCache.drawScene(this.currentShot);
                        golfer.resourceCache.renderer.drawFlushFrame();
                    }

                    golfer.resourceCache.renderer.paintTo(g);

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
        // Cheat labels are drawn after the clip is reset, so they can use the whole screen.
        if (Mobile.cheatEnabled && this.cheatLevel == 63 && this.smallFont != null) {
            this.distanceBuffer.setLength(0);
            this.distanceBuffer.append("Cheater");
            int alignment = 66;
            this.smallFont.draw(g, this.distanceBuffer, 0, 0, alignment);
        }
        if (Mobile.cheatEnabled && this.enteredNumber > 0) {
            this.distanceBuffer.setLength(0);
            this.distanceBuffer.append("Next Pow: ").append(this.enteredNumber);
            int alignment = 66;
            this.smallFont.draw(g, this.distanceBuffer, 0, -12, alignment);
        }
        // Records this frame's camera pose for the next frame's redraw test. This has to come
        // before applyAction, so a pose change made by the entry logic forces a redraw on the next
        // frame.
        this.aimTarget.set(this.aimPoint2);
        this.ballArea.copyFrom(this.aimVector);
        // Pending screen switches run after drawing, so a screen change always takes effect
        // between two frames.
        this.applyAction(golfer);
        g.setColor(originalColour);
    }


  /**
   * Draws the frame of ball_big.raw chosen by the level tally at the bottom right, and the spin
   * indicator over it while ballPosition.flagIndex is non-zero.
   */
  private void drawPanel(Mobile mobile, Graphics graphics) {
    int levelValue = this.golfer.settings.getLevelTally(mobile.settings.difficultyA);
    // x = 178 - columnWidth / 2 - maxPower / 2. For example, widths 40 and 60 give 128.
    int x = 178 - (columnWidth >> 1) - (maxPower >> 1);
    ImageResource image;
    this.ballBigImage.drawRegion(graphics, 178 - (columnWidth >> 1) - (maxPower >> 1), 295, maxPower,
        (image = this.ballBigImage).height, maxPower * levelValue, 0);
    if (this.ballPosition.flagIndex != 0) {
      flightTimer.draw(graphics, x, 295);
    }
  }


  /**
   * Makes the screen switch requested by setPendingScreen and runs the entry logic of the new
   * screen. paint calls it once per frame. It does nothing while cursorMode is 0, so
   * setPendingScreen(0) cancels a request.
   */
  private void applyAction(Mobile mobile) {
    if (cursorMode == 0) {
      return;
    }
    // Timers and the input ramp restart so the new screen counts from zero.
    gameState = 0;
    frameTimer = 0;
    cameraTilt = 0;
    actionStage = 1;
    lastAction = screenMode;
    screenMode = cursorMode;
    cursorMode = 0;
    // Screen 33 builds the buttons of the screen it resumes.
    this.showScreen(screenMode == 33 ? (int) defaultAction : (int) screenMode);
    autoFollowMode = 0;
    cameraTilt = 0;
    // Leaving screen 3 resets the far clip and slides the labels out from 0. Leaving 11 or 12
    // starts the slide-out.
    switch (lastAction) {
      case 3:
        this.golfer.resourceCache.camera.setFarClip(FixedMath.toFixed4(1));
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
        // A new hole: the normal sub-modes put the ball on the tee and reset it. Sub-modes 1 and 5
        // clear the map cursor instead. Both continue with screen 4.
        switch (aimDirection3) {
          case 0:
          case 2:
          case 3:
          case 4:
          case 6:
          case 7:
            this.ballPosition.placeAt(mobile.resourceCache.teePosition);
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
        // swingDelta restarts at minus the loft of the current club. getTally() must be at
        // least 1, or the array index is -1.
        this.golfer.settings.swingDelta = (byte) -clubLoft[mobile.settings.getTally() - 1];
        this.idleTicks = 0;
        this.golfer.resourceCache.lighting.prepare(11);
        // Samples the ground under the ball in whole units. currentShot and the ball's surface
        // come from the result.
        this.probe.x = FixedMath.fromFixed4(this.ballPosition.position.x);
        this.probe.y = FixedMath.fromFixed4(this.ballPosition.position.y);
        this.probe.z = FixedMath.fromFixed4(this.ballPosition.position.z);
        int index = 0;
        this.aimVector2.transform.set(this.probe);
        this.currentShot = this.golfer.resourceCache.findObjectAt(this.aimVector2);
        this.ballRenderer.set(this.aimVector2.vector);
        this.probe.set(this.aimVector2.transform);
        byte surface;
        // Surface 1 marks a pending kick, which screen 16 records and clears.
        if ((surface = this.aimVector2.flags) == 1) {
          this.ballPosition.pendingKick = true;
        }
        // Must run after sampleTerrain, which fills aimVector2.flags.
        this.ballPosition.surface = surface;
        return;
      }
      case 3:
        this.applyAnimation(mobile);
        return;
      case 4: {
        // Hides the touch controls for four frames while the shot is set up.
        actionDelay = 4;
        mobile.resourceCache.camera.setFarClip(FixedMath.toFixed4(1));
        this.cameraModel.power = 0;
        enteredNumber = 0;
        idleTicks = 0;
        // The spin indicator goes back to s0, and frameDelay 16 matches it, so the first direction
        // change picks a new sequence.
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
            // In the normal sub-modes, a hole whose cell for the current tally has reached 12 ends
            // with message 81 and screen 26 instead of another shot.
            if (mobile.settings.getCell(mobile.settings.getTally()) >= 12) {
              this.updateShotButtons(true);
              mobile.sceneManager.showMessage(5, 81, 19, 0);
              mobile.gameCanvas.pushScreen(mobile.sceneManager, 2);
              this.setPendingScreen((byte) 26);
              return;
            }
            break;
          // Sub-mode 1 queues event 63 and starts showing messages. The ball goes to its marker,
          // or to the challenge coordinates, and falls back to the tee when those are (0, 0).
          case 1:
            this.appendEvent((byte) 63);
            this.reset();
            if (mobile.settings.aimMode == 0) {
              dropPoint.set(this.ballPosition.marker);
            } else {
              dropPoint.x = mobile.soundManager.getCoordX((byte) (mobile.settings.clubSlot % 5),
                  mobile.settings.cursorX, mobile.settings.cursorY);
              dropPoint.z = mobile.soundManager.getCoordY((byte) (mobile.settings.clubSlot % 5),
                  mobile.settings.cursorX, mobile.settings.cursorY);
              dropPoint.y = 0;
              if (dropPoint.x == 0 && dropPoint.z == 0) {
                dropPoint.set(mobile.resourceCache.teePosition);
              }
            }
            this.ballPosition.placeAt(dropPoint);
            this.cameraModel.resetToIdle();
            mobile.settings.aimMode = 0;
            break;
          case 5:
            if (mobile.settings.aimMode == 1) {
              this.appendEvent((byte) 63);
              this.reset();
              dropPoint.x = mobile.soundManager.getCoordX(mobile.settings.clubSlot,
                  mobile.settings.cursorX, mobile.settings.cursorY);
              dropPoint.z = mobile.soundManager.getCoordY(mobile.settings.clubSlot,
                  mobile.settings.cursorX, mobile.settings.cursorY);
              dropPoint.y = 0;
              if (dropPoint.x == 0 && dropPoint.z == 0) {
                dropPoint.set(mobile.resourceCache.teePosition);
              }
              this.ballPosition.placeAt(dropPoint);
              this.cameraModel.resetToIdle();
              mobile.settings.aimMode = 0;
            }
            break;
          default:
            break;
        }
        // Samples the ground at the ball marker. The surface found there selects the club table
        // and the ball's distance scale.
        this.aimVector2.transform.set(this.ballPosition.marker);
        this.currentShot = this.golfer.resourceCache.findObjectAt(this.aimVector2);
        this.ballRenderer.set(this.aimVector2.vector);
        this.ballPosition.marker.set(this.aimVector2.transform);
        this.ballPosition.surface = this.aimVector2.flags;
        this.cameraModel.loadClubTable(this.ballPosition.surface);
        this.ballPosition.shotPower = (byte) this.ballPosition.getDistanceScale(this.ballPosition.surface);
        this.ballPosition.reset();
        // On surface 3 the shot uses screen 7. Other surfaces pick the conditions and go to screen
        // 5.
        if (this.ballPosition.surface == 3) {
          this.setPendingScreen((byte) 7);
        } else {
          // -1 means the challenge sets no fixed condition. Sub-modes 1, 3, 4 and 5 copy the
          // bounds of the current challenge into count and version and use them in place of random
          // values.
          int value1 = -1;
          int value2 = -1;
          switch (aimDirection3) {
            case 1:
            case 3:
            case 4:
            case 5: {
              ModelData modelData = mobile.soundManager;
              byte clubSlot = (byte) (mobile.settings.clubSlot % 5);
              byte ballIndex = mobile.settings.difficultyA;
              byte slotCopy = clubSlot;
              ModelData model = modelData;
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
            // Random drift of up to about horizonLimit either way for a non-negative draw. % with
            // a negative left side stays negative, so angle can become negative.
            this.angle += FixedMath.nextState(this.course) % (horizonLimit << 1) - horizonLimit;
            this.angle %= FixedMath.shiftUp2(360);
            this.setPendingScreen((byte) 5);
          } else {
            this.angle = value1;
          }
          if (value2 == -1) {
            byte ballIndex = mobile.settings.difficultyA;
            int base = this.aimHeading;
            byte slotCopy = ballIndex;
            // Random change within about 458 fixed-point units either way, then clamped to a band
            // per difficulty. Difficulty 0 keeps shiftUp4(heading) between 140 and 593, 1 between
            // 593 and 822, and 2 between 1160 and 1738.
            int heading = base + FixedMath.fromFixed4(FixedMath.nextState(this.course) % 916 - 458);
            switch (slotCopy) {
              case 0:
                if (FixedMath.shiftUp4(heading) > 593) {
                  heading = FixedMath.fromFixed4(593);
                } else if (FixedMath.shiftUp4(heading) < 140) {
                  heading = FixedMath.fromFixed4(140);
                }
                break;
              case 1:
                if (FixedMath.shiftUp4(heading) > 822) {
                  heading = FixedMath.fromFixed4(822);
                } else if (FixedMath.shiftUp4(heading) < 593) {
                  heading = FixedMath.fromFixed4(593);
                }
                break;
              case 2:
                if (FixedMath.shiftUp4(heading) > 1738) {
                  heading = FixedMath.fromFixed4(1738);
                } else if (FixedMath.shiftUp4(heading) < 1160) {
                  heading = FixedMath.fromFixed4(1160);
                }
                break;
              default:
                break;
            }
            this.aimHeading = heading;
          } else {
            this.aimHeading = value2;
          }
          this.setPendingScreen((byte) 5);
        }
        // The landing point starts at the ball's marker until screen 6 computes it.
        this.landingPoint.set(this.ballPosition.marker);
        int dx = this.aimDirection.x - this.ballPosition.marker.x;
        int dz = this.aimDirection.z - this.ballPosition.marker.z;
        // The camera faces the hole from the ball.
        this.aimVector.x = FixedMath.atan2Angle(dx, dz);
        this.aimAtDirection(ShotController2.ACTION_HALF_SPEED, this.aimVector.x, ACTION_ONE, ACTION_THREE_QUARTERS, 1);
        this.probe.x = FixedMath.shiftUp4(this.aimDirection.x);
        this.probe.y = FixedMath.shiftUp4(this.aimDirection.y);
        this.probe.z = FixedMath.shiftUp4(this.aimDirection.z);
        // alignToCell turns the heading until the hole projects near screen x 90, then the meter
        // takes that heading.
        this.alignToCell(mobile, this.probe);
        this.cameraModel.setHeading(this.aimVector.x, false);
        this.updateShotDistance(mobile);
        ShotController shot2 = this.cameraModel;
        int heading2 = this.clubIndex2;
        byte surface = this.ballPosition.surface;
        int value3 = heading2;
        ShotController target = shot2;
        int percent = 0;
        int startIndex = 12;
        int percentOut;
        // Club choice: surface 3 takes sorted club 13 at 0%. Other surfaces search down from index
        // 12, or from 2 on surfaces 5, 6 and 10, for the first club whose range reaches the hole.
        switch (surface) {
          case 3:
            target.selectClub(13);
            percentOut = 0;
            break;
          case 5:
          case 6:
          case 10:
            startIndex -= 10;
            // fall through
          default: {
            int idx = startIndex;

            while (true) {
              if (idx >= 0) {
                // For example, at a distance of 150 with club 12 reaching 100, the percentage is
                // 150, so the search moves on. If club 11 reaches 160, the percentage is 93, so
                // club 11 is selected and powerPercent becomes 93.
                if ((percent = FixedMath.fromFixed4(FixedMath.sqrtFixed8(value3)) * 100 / target.clubs[target.clubOrder[idx]].getRange(value3)) >= 100) {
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
        // The HUD header restarts on page 1 with a fresh 3000 ms timer.
        this.setKind((byte) 1);
        // The resume point is saved unless a lap has just finished.
        if (!this.finishedLap) {
          this.applyAnimation(this.golfer);
        }
        return;
      }
      case 5: {
        this.ballPosition.reset();
        this.golfer.resourceCache.setPendingScreen((byte) 1);
        ShotController shot;
        this.aimVector.x = (shot = this.cameraModel).heading;
        this.aimAtDirection(ShotController2.ACTION_HALF_SPEED, this.aimVector.x, ACTION_ONE, ACTION_THREE_QUARTERS, 1);
        // Coming back from target editing (screen 6) keeps the edited target. Otherwise the aim is
        // recomputed and the target returns to the ball's lastPosition.
        if (this.lastAction != 6) {
          this.cameraModel.updateAim(false);
          this.targetPoint.set(this.ballPosition.lastPosition);
        }
        this.cameraModel.heading = alignToCell(mobile, this.targetPoint);
        this.aimAtDirection(ShotController2.ACTION_HALF_SPEED, this.aimVector.x, ACTION_ONE, ACTION_THREE_QUARTERS, 1);
        this.updateBallLie(mobile);
        this.ballPosition.updateShadow(mobile);
        this.ballPosition.updateSprite((byte) 1, this.aimPoint2, this.ballPosition.position);
        this.cameraModel.setCursor(this.ballPosition.aimPoint);
        // Zeroing aimTarget.x makes the next paint's pose test fail unless the camera x is also 0,
        // which forces a redraw.
        this.aimTarget.x = 0;
        return;
      }
      case 6:
        // Target editing starts with zero offsets around the current target. moveCamera(0, 0)
        // validates it and computeLanding finds where the path ends.
        this.sweepX = 0;
        this.pitchAngle = 0;
        this.focusPoint.set(this.targetPoint);
        this.ballPosition.reset();
        this.moveCamera(mobile, 0, 0);
        this.computeLanding(this.cameraMode);
        this.offsetVector.x = (this.ballSpot.x >> 4) - FixedMath.identity(this.ballPosition.restPosition.x);
        this.offsetVector.y = (this.ballSpot.z >> 4) - FixedMath.identity(this.ballPosition.restPosition.z);
        // flagBits starts at minus the distance from the ball's rest position to the focus. update
        // eases it toward 0 so the camera pulls in.
        this.flagBits = -FixedMath.sqrtFixed8(this.offsetVector.x * this.offsetVector.x + this.offsetVector.y * this.offsetVector.y);
        this.setPosition(this.aimVector.x, minSpeed);
        this.lookAhead = 1;
        return;
      case 7: {
        this.active = true;
        // Sets the target to the hole and places the camera behind the ball facing it. The target
        // starts 90 degrees around, at the ball-to-hole distance.
        this.targetPoint.x = FixedMath.shiftUp4(this.aimDirection.x);
        this.targetPoint.y = FixedMath.shiftUp4(this.aimDirection.y);
        this.targetPoint.z = FixedMath.shiftUp4(this.aimDirection.z);
        this.sweepX = 0;
        this.pitchAngle = 0;
        this.probe.x = this.aimDirection.x - FixedMath.fromFixed4(this.ballPosition.position.x);
        this.probe.z = this.aimDirection.z - FixedMath.fromFixed4(this.ballPosition.position.z);
        this.cameraModel.setHeading(FixedMath.atan2Angle(this.probe.x, this.probe.z), true);
        ShotController shot;
        this.orbitToAngle((shot = this.cameraModel).heading);
        this.aimBias = FixedMath.shiftUp2(90);
        this.aimLength = FixedMath.sqrtFixed8(scaledDistanceSquared(this.ballPosition.position, this.targetPoint));
        this.rotateCamera(this.golfer, 0, 0);
        // Close to the hole with hints on, in normal play, the hole goes straight to screen 10,
        // and lockInput keeps case 26 from routing through 39.
        if (this.aimDirection3 != 1 && this.clubIndex2 < 256 && mobile.settings.hintMode == 1 && !this.finishedLap && !this.hazardHit) {
          this.lockInput = true;
          this.setPendingScreen((byte) 10);
          this.hazardHit = false;
          return;
        }
        this.setPendingScreen((byte) 9);
        this.cameraModel.updateAim(true);
        return;
      }
      case 9:
        // Mode 9 also sets lookAhead, then shares the mode 8 handling.
        lookAhead = 1;
        // fall through
      case 8:
        // Coming from screen 7, the orbit camera, sprites, shadow, cursor and lighting grid are
        // set up again for the current heading.
        if (this.lastAction == 7) {
          ShotController shot;
          this.orbitToAngle((shot = this.cameraModel).heading);
          this.ballPosition.reset();
          this.ballPosition.updateSprite((byte) 0, this.aimPoint2, this.ballPosition.position);
          this.ballPosition.updateShadow(mobile);
          this.cameraModel.setCursor(this.ballPosition.aimPoint);
          this.golfer.resourceCache.lighting.updateGrid(this.aimDirection, this.golfer.resourceCache, -aimVector.x);
        }
        if (this.lastAction == 33 || this.lastAction == 7) {
          this.aimTarget.x = 0;
        }
        // A finished lap or a hazard hit replaces the entered screen with 39 and its animation
        // directly, without another applyAction.
        if (this.finishedLap) {
          this.cameraModel.loadShotAnimation((byte) 5);
          this.screenMode = 39;
          this.showScreen(this.screenMode);
        }
        if (this.hazardHit) {
          this.screenMode = 39;
          this.cameraModel.loadShotAnimation((byte) 6);
          this.showScreen(this.screenMode);
          return;
        }
        break;
      case 10: {
        this.ballPosition.reset();
        this.golfer.resourceCache.setPendingScreen((byte) 0);
        // dirty is set when the current cell + 1 is below the profile byte for this hole, the
        // sub-mode is not 1, the ball is within 16 units and hintMode is 1.
        if (this.golfer.settings.getCell(this.golfer.settings.getTally()) + 1 < this.golfer.profileStore.getByteAt(this.golfer.settings.getTally() - 1) && this.aimDirection3 != 1 && this.clubIndex2 < 256 && this.golfer.settings.hintMode == 1) {
          this.dirty = true;
        }
        ShotController shot;
        (shot = this.cameraModel).loadShotAnimation((byte) 4);
        // State 1 makes handleAction ignore touch actions until the meter leaves that state.
        shot.state = 1;
        if (shot.animator != null) {
          shot.animator.selectSequence("tap");
        }
        ShotController shot2;
        this.orbitToAngle((shot2 = this.cameraModel).heading);
        mobile.resourceCache.worldToScreenAlt(this.ballPosition.position, this.pathVector);
        this.cameraModel.setCursor(this.pathVector);
        mobile.resourceCache.drawScene(this.currentShot);
        mobile.resourceCache.renderer.drawFlushFrame();
        break;
      }
      case 11:
        // For example, power 80 gives 80 >> 3 = 10. Below power 32 the bounce speed is at least 4.
        this.scoreStep = this.scoreBase = Math.max(this.cameraModel.power >> 3, 4);
        this.scoreA = 0;
        return;
      case 12:
        this.golfer.resourceCache.camera.setFarClip(Math.abs(ShotController2.ACTION_HALF_SPEED));
        return;
      case 14:
        this.orbitToAngle(this.aimVector.x);
        return;
      case 16:
        switch (aimDirection3) {
          case 0:
          case 2:
          case 3:
          case 4:
          case 6:
          case 7: {
            // A shot has ended: the stroke is counted on the hole and in the total, and the shot
            // length is checked for the long-shot award.
            applyEffect(1, 0, 1, 0);
            applyEffect(0, 0, 1, 0);
            int distance = getEffectValue(ballPosition.marker, landingPoint);
            applyEffect(46, mobile.settings.difficultyA, 0, distance);
            if (this.ballPosition.pendingKick) {
              applyEffect(25, mobile.settings.difficultyA, this.ballPosition.surface, 0);
              // The root of the squared marker-to-landing distance, shifted down 4, is recorded as
              // the kick length.
              int value = FixedMath.sqrtFixed8(distance) >> 4;
              applyEffect(19, mobile.settings.difficultyA, value, distance);
              this.ballPosition.pendingKick = false;
            }
            applyEffect(28, mobile.settings.difficultyA, mobile.settings.swingDelta, this.ballPosition.surface);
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
            // Screens 17 and 18 record a stroke with the per-hole counters and check whether all
            // awards are now complete.
            applyEffectSimple(29, mobile.settings.difficultyA);
            applyEffectSimple(13, mobile.settings.difficultyA);
            applyEffect(1, 0, 1, 0);
            applyEffect(0, 0, 1, 0);
            applyEffectSimple(60, mobile.settings.difficultyA);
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
            byte ballIndex = mobile.settings.difficultyA;
            // The label slides in sized by maxDepth (eventCount 2), and the score on the hole is
            // classified below.
            if (ballPosition.isInHole()) {
              eventCount = 2;
              int value2;
              int value1 = value2 = 0;
              int distance;
              int landing = distance = getEffectValue(this.aimDirection, landingPoint);
              int value = FixedMath.sqrtFixed8(distance) >> 4;
              // swingDelta equal to 1 - clubLoft for this hole takes bonusIndex 9 and effects 24
              // and 35.
              if (mobile.settings.swingDelta - 1 == -clubLoft[mobile.settings.getTally() - 1]) {
                if (this.aimDirection3 == 0) {
                  mobile.settings.strokeBonus += mobile.settings.swingDelta - 1;
                }
                applyEffect(24, ballIndex, 0, 0);
                applyEffect(35, ballIndex, 0, 0);
                bonusIndex = 9;
              } else {
                // Otherwise swingDelta picks the result class. For example, -1 gives bonusIndex 1
                // and adds 1 to strokeBonus in sub-mode 0. 0 gives 0, 1 to 3 give 4 to 6, and 4 to
                // 12 give 7.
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
              // Records for the putt or approach that finished the hole, depending on which screen
              // preceded this one.
              if (this.lastAction != 17 && this.lastAction != 18) {
                if (this.lastAction == 16) {
                  applyEffect(48, ballIndex, 0, landing);
                }
              } else {
                applyEffect(20, ballIndex, value, landing);
                applyEffect(45, ballIndex, 0, landing);
              }
              applyEffect(28, mobile.settings.difficultyA, mobile.settings.swingDelta, this.ballPosition.surface);
              // Builds the result label that paint screen 19 draws, and measures it. maxDepth
              // becomes the widest line plus 16 for the icon and 20 for margins.
              int statValue = golfer.computeStat(value, 1, golfer.settings.unitSystem);
              headerBuffer.setLength(0);
              headerBuffer.append(statValue).append((Object) Mobile.scratchBuffer);
              StringBuffer buffer1 = mobile.getTitleText(bonusIndex);
              maxDepth = this.smallFont.measureWidth(headerBuffer);
              maxDepth += 16;
              int value5 = this.smallFont.measureWidth(buffer1) + 16;
              if (bonusIndex == 7) {
                StringBuffer buffer2 = new StringBuffer(64);
                byte club = golfer.settings.gridWidth;
                int holeIndex = golfer.settings.getLevelTally(club) - 1;
                int overPar = golfer.settings.cellValues[club][holeIndex] - clubLoft[holeIndex];
                buffer2.setLength(0);
                buffer2.append(overPar).append((Object) buffer1);
                value5 = this.smallFont.measureWidth(buffer2);
              }
              if (value5 > maxDepth) {
                maxDepth = value5;
              }
              maxDepth += 20;
            } else {
              // A ball still in play only counts penalties for its surface. On a hole whose
              // clubLoft is 4, effect 47 is also checked.
              applyEffectAt(3, 0, this.ballPosition.surface);
              if (clubLoft[mobile.settings.getTally() - 1] == 4) {
                applyEffect(47, mobile.settings.difficultyA, this.ballPosition.surface, mobile.settings.getCell(mobile.settings.getTally()));
              }
            }
            this.applyEffectSimple(60, mobile.settings.difficultyA);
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
        mobile.clock.prepare(mobile);
        return;
      }
      case 23:
        this.golfer.resourceCache.camera.setPosition(FixedMath.scaleUp4(this.aimDirection.x), FixedMath.scaleUp4(this.aimDirection.y + FixedMath.toFixed4(3)), FixedMath.scaleUp4(this.aimDirection.z));
        this.golfer.resourceCache.camera.setAngle(this.golfer.resourceCache.camera.getViewport().x, FixedMath.shiftUp2(90));
        this.golfer.resourceCache.camera.setFarClip(FixedMath.fromFixed4(256));
        return;
      case 25:
        this.ballPosition.reset();
        this.orbitToAngle(aimVector.x);
        this.golfer.resourceCache.lighting.updateGrid(this.aimDirection, this.golfer.resourceCache, -aimVector.x);
        this.setPendingScreen((byte) 17);
        return;
      case 26:
        if (aimDirection3 != 5 && aimDirection3 != 1) {
          // End of hole: the score against clubLoft updates the streaks, is added to totalSwings,
          // and swingDelta restarts for the current tally.
          applyEffectAt(4, 0, mobile.settings.swingDelta);
          applyEffectAt(5, 0, mobile.settings.swingDelta);
          applyEffectSimple(57, mobile.settings.difficultyA);
          applyEffectSimple(55, mobile.settings.difficultyA);
        }
        mobile.settings.totalSwings += mobile.settings.swingDelta;
        mobile.settings.swingDelta = (byte) -clubLoft[mobile.settings.getTally() - 1];
        ballPosition.state = 0;
        if (aimDirection3 != 5 && aimDirection3 != 1) {
          applyEffect(12, mobile.settings.difficultyA, 1, 0);
        }
        switch (aimDirection3) {
          case 2:
            // In sub-mode 2, every other slot set in clubMask that has played fewer than 18 holes
            // gets a score for its current hole from adjustShotVariance.
            for (int i = 0; i < 7; ++i) {
              if (i != mobile.settings.gridWidth && (mobile.settings.clubMask & 1 << i) != 0 && mobile.settings.tallies[i] < 18) {
                adjustShotVariance(mobile, (byte) i, (byte) (mobile.settings.getLevelTally(i) - 1));
              }
            }
            break;
          case 3:
          case 4: {
            byte slope = mobile.soundManager.parts[mobile.settings.clubSlot].slope;
            adjustShotVariance(mobile, (byte) slope, (byte) (mobile.settings.getLevelTally(slope) - 1));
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
        // nextFlag returns 0 when no club is left, which leads to screen 28 instead of 30.
        if ((nextIndex = nextFlag(mobile, mobile.settings.getTally())) == 0) {
          this.setPendingScreen((byte) 28);
          return;
        }
        mobile.settings.setTally((byte) nextIndex);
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
            // loaded makes drawStatusIcons lay its text out again on the next draw.
            if (!aimLocked2) {
              this.loaded = true;
            }
            break;
          default:
            break;
        }
        // The hole mask of the round is passed as detail, so applyEffect can tell a full 18
        // (0x3ffff) from a nine (511 or 261632).
        int usedClubs = mobile.settings.holeMask;
        switch (aimDirection3) {
          case 2:
          case 3:
          case 4:
          case 7: {
            this.availableClubs = mobile.clock.groupMask(mobile);
            GameState gameState1 = mobile.clock;
            byte value = 1;
            Mobile mobile1 = mobile;
            GameState state = gameState1;
            gameState1.sortCategories(mobile1);
            if (1 > state.categoryCount) {
              value = state.categoryCount;
            }
            // The first-ranked category is the player's slot. If any other bit is set in
            // availableClubs, a follow-up round is prepared for sub-mode 7 and event 11 announces
            // it.
            if (state.categoryOrder[value - 1] == mobile.settings.gridWidth) {
              if ((this.availableClubs ^ 1 << mobile.settings.gridWidth) > 0) {
                aimLocked2 = true;
                clubChoice = mobile.settings.meter;
                bonusCount = FixedMath.nextState(this.course) % 18;
                appendEvent((byte) 11);
                break;
              }
              if (aimDirection3 != 2 && aimDirection3 != 7) {
                applyEffectSimple(62, mobile.settings.difficultyA);
                applyEffectSimple(64, mobile.settings.difficultyA);
                appendEvent((byte) 62);
                break;
              }
              applyEffectSimple(8, mobile.settings.difficultyA);
              applyEffectSimple(9, mobile.settings.difficultyA);
              appendEvent((byte) 9);
              break;
            }
            // A different slot ranked first: event 61, or in sub-modes 2 and 7 effect 8 and event
            // 10.
            if (aimDirection3 != 2 && aimDirection3 != 7) {
              appendEvent((byte) 61);
              break;
            }
            applyEffectSimple(8, mobile.settings.difficultyA);
            appendEvent((byte) 10);
            break;
          }
          case 5:
            if (hasLie) {
              appendEvent((byte) 61);
            } else {
              applyEffectSimple(62, mobile.settings.difficultyA);
              applyEffectSimple(64, mobile.settings.difficultyA);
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
        // Round-end records and awards for the normal sub-modes, all checked against the hole
        // mask.
        if (aimDirection3 != 1 && aimDirection3 != 5) {
          applyEffect(14, mobile.settings.difficultyA, 1, usedClubs);
          applyEffect(17, mobile.settings.difficultyA, 1, usedClubs);
          applyEffect(26, mobile.settings.difficultyA, 0, usedClubs);
          applyEffect(27, mobile.settings.difficultyA, 0, usedClubs);
          applyEffect(15, mobile.settings.difficultyA, 0, usedClubs);
          applyEffect(18, mobile.settings.difficultyA, 0, usedClubs);
          applyEffect(49, mobile.settings.difficultyA, 0, usedClubs);
          applyEffect(50, mobile.settings.difficultyA, 0, usedClubs);
          applyEffect(51, mobile.settings.difficultyA, 0, usedClubs);
          applyEffect(52, mobile.settings.difficultyA, 0, usedClubs);
          applyEffect(59, mobile.settings.difficultyA, 0, usedClubs);
          applyEffect(53, mobile.settings.difficultyA, 0, usedClubs);
          applyEffect(58, mobile.settings.difficultyA, 0, usedClubs);
          applyEffectSimple(60, mobile.settings.difficultyA);
        }
        this.reset();
        return;
      }
      case 29: {
        this.currentShot = null;
        int value1 = 0;
        int value2 = 0;
        // A new round: progress is cleared, the player's slot is recorded and marked in clubMask,
        // and the course data is reloaded.
        resetState(mobile);
        mobile.settings.lastClub = mobile.settings.gridWidth;
        mobile.settings.aimStyle = this.aimDirection3;
        mobile.settings.clubMask |= 1 << mobile.settings.gridWidth;
        mobile.settings.clubSlot = mobile.settings.pendingSlot;
        if (mobile.settings.crsPresent[mobile.settings.currentSlot]) {
          mobile.soundManager.load(mobile.settings.currentSlot);
        }
        loadCourse(mobile.settings.currentSlot);
        int value3 = 19;
        // Sub-mode 0 picks holes by rollMode: 0 all 18 (262143 has bits 0..17 set), 1 holes 1-9
        // (511), 2 holes 10-18 (261632), 3 three random holes, 4 nine random holes. break
        // modeSwitch leaves the whole switch, and the random cases fall through to the picker
        // below.
        modeSwitch:
        switch (aimDirection3) {
          case 0:
            switch (mobile.settings.rollMode) {
              case 0:
                mobile.settings.holeMask = 262143;
                break modeSwitch;
              case 1:
                mobile.settings.holeMask = 511;
                break modeSwitch;
              case 2:
                mobile.settings.holeMask = 261632;
                break modeSwitch;
              case 3:
                value2 = 3;
                mobile.settings.holeMask = 0;
                break;
              case 4:
                break;
              default:
                mobile.settings.holeMask = 262143;
                break modeSwitch;
            }
            if (mobile.settings.rollMode == 4) {
              value2 = 9;
              mobile.settings.holeMask = 0;
            }
            // pick value2 distinct random bits out of 18
            for (int count = 0; count < value2; ++count) {
              int bit;
              // This retries until it finds a clear bit. It terminates because holeMask was
              // zeroed and at most 9 of the 18 bits get set.
              do {
                bit = 1 << FixedMath.nextState(this.course) % 18;
              } while ((mobile.settings.holeMask & bit) != 0);
              mobile.settings.holeMask |= bit;
            }
            break;
          case 1:
            // A single hole, whose 1-based number comes from the challenge table, so the shift
            // uses number - 1.
            mobile.settings.holeMask |= 1 << mobile.soundManager.parts[(byte) (mobile.settings.clubSlot % 5)].indexData[mobile.settings.difficultyA] - 1;
            mobile.settings.cursorX = -1;
            mobile.settings.cursorY = 0;
            value3 = 20;
            break;
          case 2:
            mobile.settings.holeMask = 262143;
            mobile.settings.clubMask = 63;
            // Every other slot in clubMask starts with tally 1 and level 2, and adjustShotVariance
            // gives it a score for hole index 0.
            for (int i = 0; i < 7; ++i) {
              if (i != mobile.settings.gridWidth && (mobile.settings.clubMask & 1 << i) != 0) {
                FixedMath.nextState(this.course);
                int levels = 0 + 1;
                mobile.settings.tallies[i] = (byte) levels;
                mobile.settings.setLevelTally((byte) i, (byte) (mobile.settings.tallies[i] + 1));
                for (int j = 0; j < levels; ++j) {
                  this.adjustShotVariance(mobile, (byte) i, (byte) j);
                }
              }
            }
            break;
          case 3: {
            byte slope = mobile.soundManager.parts[mobile.settings.clubSlot].slope;
            mobile.settings.holeMask = 511;
            mobile.settings.setLevelTally(slope, (byte) 1);
            // fall through to case 4
          }
          case 4: {
            byte slope = mobile.soundManager.parts[mobile.settings.clubSlot].slope;
            // Sub-mode 4 plays holes 10-18 from level 10. If the player's slot is the one taken,
            // the player moves to slot 6 (bit 64).
            if (aimDirection3 == 4) {
              slope = mobile.soundManager.parts[2].slope;
              mobile.settings.holeMask = 261632;
              mobile.settings.setLevelTally(slope, (byte) 10);
            }
            if (mobile.settings.gridWidth == slope) {
              mobile.settings.clubMask |= 64;
              mobile.settings.gridWidth = 6;
            } else {
              mobile.settings.clubMask |= 1 << slope;
            }
            break;
          }
          case 5:
            mobile.settings.cursorX = -1;
            mobile.settings.cursorY = 0;
            value3 = 18;
            break;
          case 6:
            switch (mobile.settings.swingMode) {
              case 0:
                mobile.settings.holeMask = 262143;
                break;
              case 1:
                mobile.settings.holeMask = 511;
                break;
              case 2:
                mobile.settings.holeMask = 261632;
                break;
              case 3:
                value2 = 3;
                mobile.settings.holeMask = 0;
                break;
              case 4:
                break;
              case 5:
                mobile.settings.holeMask = mobile.settings.maxClubMask;
                break;
              default:
                break;
            }
            if (mobile.settings.swingMode == 4) {
              value2 = 9;
              mobile.settings.holeMask = 0;
            }
            for (int count = 0; count < value2; ++count) {
              int bit;
              do {
                bit = 1 << FixedMath.nextState(this.course) % 18;
              } while ((mobile.settings.holeMask & bit) != 0);
              mobile.settings.holeMask |= bit;
            }
            break;
          case 7: {
            // The prepared follow-up round: the saved meter, the single random hole and the saved
            // group mask. Each other slot gets the profile's score for that hole plus a random
            // offset by difficulty.
            value3 = 18;
            mobile.settings.meter = this.clubChoice;
            mobile.settings.holeMask = 1 << this.bonusCount;
            mobile.settings.clubMask = this.availableClubs;
            byte value = this.nextFlag(mobile, (byte) 0);
            for (int i = 0; i < 7; ++i) {
              if (i != mobile.settings.gridWidth && (mobile.settings.clubMask & 1 << i) != 0) {
                mobile.settings.tallies[i] = value;
                mobile.settings.setLevelTally((byte) i, (byte) (mobile.settings.tallies[i] + 1));
                mobile.settings.cellValues[i][value - 1] = mobile.profileStore.getByteAt(value - 1);
                int roll = FixedMath.nextState(this.course) % 100;
                int value6 = this.getThreshold(mobile.settings.difficultyA, roll);
                mobile.settings.cellValues[i][value - 1] += value6;
              }
            }
            break;
          }
          default:
            break;
        }
        byte value;
        // The first hole of the round, or screen 28 when the mask is empty.
        if ((value = nextFlag(mobile, (byte) 0)) == 0) {
          this.setPendingScreen((byte) 28);
          return;
        }
        mobile.settings.setTally((byte) value);
        this.applyAnimation(mobile);
        // value3 chooses the input screen: 19 by default, 20 for sub-mode 1, 18 for sub-modes 5
        // and 7.
        mobile.inputHandler.enter(mobile.profileStore, value3);
        return;
      }
      case 30:
        // Before the next hole: sound is stopped, the softkey buttons are hidden and the labels
        // slide out. Unless this comes from the resume screen 32, the input screen 18 is entered.
        actionDelay = 4;
        ResourceManager.getSound().stop();
        this.updateShotButtons(false);
        eventCount = 0;
        chipCount = 0;
        this.currentShot = null;
        mobile.settings.cursorY = 0;
        if (lastAction != 32) {
          mobile.inputHandler.enter(mobile.profileStore, 18);
          this.dirty = false;
          return;
        }
        break;
      case 31:
        return;
      case 32: {
        actionDelay = 4;
        // Resume: without a tally there is nothing to resume, and the screen is popped. A course
        // whose file is present is reloaded.
        if (mobile.settings.getTally() == 0) {
          mobile.gameCanvas.popScreen(1, MainCanvas.emptyArg);
          return;
        }
        if (mobile.settings.crsPresent[mobile.settings.currentSlot]) {
          mobile.soundManager.load(mobile.settings.currentSlot);
          this.loadCourse(mobile.settings.currentSlot);
          mobile.inputHandler.enter(mobile.profileStore, 18);
          return;
        }
        mobile.gameCanvas.popScreen(1, MainCanvas.emptyArg);
        return;
      }
      case 33:
        actionDelay = 4;
        // Puts the camera back to the pose saved before the pause.
        this.golfer.resourceCache.camera.setAngle(aimVector.x, aimVector.y);
        this.golfer.resourceCache.camera.setPosition(FixedMath.identityAlt(this.aimPoint2.x), FixedMath.identityAlt(this.aimPoint2.y), FixedMath.identityAlt(this.aimPoint2.z));
        switch (this.screenMode) {
          case 5:
          case 8:
            this.cameraModel.reset();
            break;
          default:
            break;
        }
        // With the ball at rest and the meter not in substates 5 or 6, the meter leaves power
        // mode.
        if (this.ballPosition.state == 0 && this.cameraModel.substate != 5 && this.cameraModel.substate != 6) {
          this.cameraModel.setPowerMode(false);
          return;
        }
        break;
      case 38:
        mobile.inputHandler.enter(mobile.profileStore, 20);
        return;
      default:
        break;
    }
  }


    /**
     * Returns the 1-based number of the next hole, or 0 when none remain.
     */
    private byte nextFlag(Mobile mobile, byte startHole) {
        // Sub-mode 5 walks the challenge list with settings.holeCursor and advances it on every
        // call, so two calls skip an entry.
        if (aimDirection3 == 5) {
            mobile.settings.holeCursor += 1;
            if (mobile.settings.holeCursor < mobile.soundManager.parts[mobile.settings.modeIndex].count) {
                return mobile.soundManager.parts[mobile.settings.modeIndex].indexData[mobile.settings.holeCursor];
            } else {
                return 0;
            }
        } else {
            // Other sub-modes return the first set bit of holeMask at or after startHole, plus
            // one. For example, mask 0b1010 with startHole 2 finds bit 3 and returns 4.
            for (int hole = startHole; hole < 18; hole++) {
                if ((mobile.settings.holeMask & 1 << hole) != 0) {
                    return (byte) (hole + 1);
                }
            }

            return 0;
        }
    }


    /**
     * Queues an award or notice event. The queue holds at most 28 entries, and any event beyond
     * that is dropped silently. Event 60 is placed at index 0 instead of being appended; the queue
     * is read from its end, so it is read after the others.
     */
    private void appendEvent(byte event) {
        if (bufferLength < 28) {
            if (event == 60) {
                // For example, [41, 38] becomes [60, 41, 38]. update pops 38, then 41, and 60
                // last.
                System.arraycopy(actionQueue, 0, actionQueue, 1, bufferLength);
                actionQueue[0] = 60;
                bufferLength++;
            } else {
                actionQueue[bufferLength++] = event;
            }
        }
    }


    /**
     * Starts showing queued messages: pauseFlag 1 makes update pop actionQueue once the labels
     * have settled. showScreen then shows only the softkey buttons.
     */
    private void reset() {
        pauseFlag = 1;
        showScreen(screenMode);
    }


    /**
     * Clears progress for a new round: the queue is filled with 30, settings are reset, the flags
     * cleared, the ball returned to the tee, the meter set idle, and the direction angle drawn
     * again as in the constructor.
     */
    private void resetState(Mobile mobile) {
        eventCount = 0;
        chipCount = 0;

        for (int i = 0; i < actionQueue.length; i++) {
            actionQueue[i] = 30;
        }

        bufferLength = 0;
        mobile.settings.reset();
        hasLie = false;
        aimLocked2 = false;
        hasPending = false;

        if (ballPosition != null) {
            ballPosition.placeAt(mobile.resourceCache.teePosition);
        }

        if (cameraModel != null) {
            cameraModel.resetToIdle();
        }

        angle = FixedMath.shiftUp2(FixedMath.nextState(course) % 360);
    }


    private void drawPercent(Graphics graphics) {
        headerBuffer.setLength(0);
        headerBuffer.append(cameraModel.power).append('%');
        int width = smallFont.measureWidth(headerBuffer);
        // A small bounce: clubBarWidth is the height and clubBarOffset the speed, which drops by 3
        // per frame. These fields are also written by drawHud and read by paintControl.
        clubBarWidth += clubBarOffset;
        clubBarOffset -= 3;

        if (clubBarWidth <= 0) {
            // On landing, the speed becomes half of scoreBase, and scoreBase itself is halved. For
            // example, starting at 10 the bounces start at 5, 2, 1, and then the text stays down.
            clubBarOffset = scoreBase >>= 1;
            clubBarWidth = 0;
        }

        // The text is centred on x 90 and rises from 70 px above the bottom as clubBarWidth grows.
        smallFont.draw(graphics, headerBuffer, 90 - (width >> 1), 320 - clubBarWidth - 70, 0);
    }


    /**
     * Records one statistic or award check, chosen by eventId. Mask-like detail values select the
     * round type: 0x3ffff has all 18 low bits set, meaning a full 18. 511 covers bits 0-8 and
     * 261632 (511<<9) covers bits 9-17, meaning either nine. Award unlocks pass single-bit values
     * to addFlags, and each is paired with its own slotCells row.
     */
    public final void applyEffect(int eventId, int slot, int value, int detail) {
        switch (eventId) {
            case 0:
                // Event 0 adds to the total score.
                golfer.settings.totalScore += value;
                break;

            case 1:
                // Event 1 adds to the score against par and to the cell of the current hole.
                golfer.settings.scoreToPar += value;
                golfer.settings.addCell(golfer.settings.getTally(), (byte) value);
                break;

            case 2:
                golfer.settings.hazardCount++;
                break;

            case 3:
                // Event 3 counts a penalty only for surfaces 5, 6, 9 and 10.
                switch (value) {
                    case 5:
                    case 6:
                    case 9:
                    case 10:
                        golfer.settings.penaltyCount++;
                        return;

                    case 7:
                    case 8:
                    default:
                        break;
                }
                break;

            case 4:
                // value is the hole score against clubLoft. A negative value extends the streak
                // and the total, and anything else ends the streak.
                if (value < 0) {
                    golfer.settings.underParStreak++;
                    golfer.settings.underParTotal++;
                } else {
                    golfer.settings.underParStreak = 0;
                }
                break;

            case 5:
                // The same for scores of -2 or lower.
                if (value < -1) {
                    golfer.settings.eagleStreak++;
                    golfer.settings.eagleTotal++;
                } else {
                    golfer.settings.eagleStreak = 0;
                }
                break;

            case 6:
                break;

            case 7:
                break;

            case 8:
                golfer.settings.attemptCounts[slot]++;
                break;

            case 9:
                golfer.settings.successCounts[slot]++;
                break;

            // Counts a finished hole for the slot and tallies the per-hole bits of holeFlags: 1
            // from event 25, 2 from event 28, 4 from event 13. The count gathered by event 29 is
            // moved into streakSums.
            case 12:
                golfer.settings.totalCounts[slot]++;
                if ((golfer.settings.holeFlags & 1) != 0) {
                    golfer.settings.hitCounts[slot]++;
                }
                if ((golfer.settings.holeFlags & 2) != 0) {
                    golfer.settings.missCounts[slot]++;
                }
                if ((golfer.settings.holeFlags & 4) != 0) {
                    golfer.settings.perfectCounts[slot]++;
                    golfer.settings.streakSums[slot] += golfer.settings.pendingCount;
                    golfer.settings.pendingCount = 0;
                }
                break;

            case 13:
                golfer.settings.holeFlags |= 4;
                break;

            case 14:
                if (detail == 0x3ffff) {
                    golfer.settings.durationSums[slot] += value;
                }
                break;

            case 15:
                if (detail == 0x3ffff) {
                    int strokes = golfer.settings.sumCells();
                    // 0 means no record yet, and a lower stroke total replaces the record and
                    // queues event 41.
                    if (golfer.settings.roundBonus[slot] == 0 || golfer.settings.roundBonus[slot] > strokes) {
                        golfer.settings.roundBonus[slot] = (short) strokes;
                        appendEvent((byte) 41);
                    }
                }
                break;

            case 16:
                break;

            case 17:
                if (detail == 511 || detail == 261632) {
                    golfer.settings.bonusCounts[slot] += value;
                }
                break;

            case 18:
                if (detail == 511 || detail == 261632) {
                    int strokes = golfer.settings.sumCells();
                    if (golfer.settings.roundPenalty[slot] == 0 || golfer.settings.roundPenalty[slot] > strokes) {
                        golfer.settings.roundPenalty[slot] = (short) strokes;
                        appendEvent((byte) 40);
                    }
                }
                break;

            case 19:
                // A negative detail skips the record. A larger value replaces it and queues event
                // 38.
                if (detail < 0) {
                    break;
                }
                if (value > golfer.settings.bonusSums[slot]) {
                    golfer.settings.bonusSums[slot] = (short) value;
                    appendEvent((byte) 38);
                }
                break;

            case 20:
                if (detail < 0) {
                    break;
                }
                if (value > golfer.settings.roundCounts[slot]) {
                    golfer.settings.roundCounts[slot] = (short) value;
                    appendEvent((byte) 39);
                }
                break;

            case 21:
                if (value == -1) {
                    golfer.settings.roundWins[slot]++;
                    break;
                }
                break;

            case 22:
                // Each award below counts its own slotCells row for the slot and passes a single
                // bit to addFlags.
                if (value == -2) {
                    golfer.settings.roundLosses[slot]++;
                    appendEvent((byte) 43);
                    golfer.settings.slotCells[0][slot]++;
                    golfer.settings.addFlags(1);
                }
                break;

            case 23:
                if (value == -3) {
                    golfer.settings.roundDraws[slot]++;
                    appendEvent((byte) 54);
                    golfer.settings.slotCells[11][slot]++;
                    golfer.settings.addFlags(2);
                }
                break;

            case 24:
                golfer.settings.failCounts[slot]++;
                appendEvent((byte) 56);
                golfer.settings.slotCells[13][slot]++;
                golfer.settings.addFlags(4);
                break;

            case 25:
                if (value == 2 || value == 3) {
                    golfer.settings.holeFlags |= 1;
                }
                break;

            case 26:
                if (detail != 0x3ffff) {
                    break;
                }
                int strokes18 = golfer.settings.sumCells();
                golfer.settings.durationTotals[slot] += strokes18;
                break;

            case 27:
                if (detail != 511 && detail != 261632) {
                    break;
                }
                int strokes9 = golfer.settings.sumCells();
                golfer.settings.bonusTotals[slot] += strokes9;
                break;

            case 28:
                // Counted at most once per hole, because bit 2 of holeFlags is set here and
                // checked first.
                if (value <= -2 && (detail == 3 || ballPosition.isInHazard()) && (golfer.settings.holeFlags & 2) == 0) {
                    golfer.settings.holeFlags |= 2;
                    golfer.settings.bonusHoleCount++;
                }
                break;

            case 29:
                golfer.settings.pendingCount++;
                break;

            case 31:
                if (bufferLength < 28) {
                    // The check repeats appendEvent's own limit of 28.
                    appendEvent((byte) 31);
                }
                break;

            case 32:
                // These compare with ==, so each fires once, when its count reaches the value
                // exactly: 25 wins, 10 losses, 5 draws or 5 failures.
                if (golfer.settings.roundWins[slot] == 25) {
                    appendEvent((byte) 32);
                }
                break;

            case 33:
                if (golfer.settings.roundLosses[slot] == 10) {
                    appendEvent((byte) 33);
                }
                break;

            case 34:
                if (golfer.settings.roundDraws[slot] == 5) {
                    appendEvent((byte) 34);
                }
                break;

            case 35:
                if (golfer.settings.failCounts[slot] == 5) {
                    appendEvent((byte) 35);
                }
                break;

            case 36:
                if (golfer.settings.countMarks(slot, true) == 10) {
                    appendEvent((byte) 36);
                }
                break;

            case 37:
            case 41:
            case 42:
            case 43:
            default:
                break;

            case 44:
                if (aimDirection3 != 1 && aimDirection3 != 5) {
                    appendEvent((byte) 44);
                    golfer.settings.slotCells[1][slot]++;
                    golfer.settings.addFlags(8);
                }
                break;

            case 45:
                if (detail > 48161) {
                    appendEvent((byte) 45);
                    golfer.settings.slotCells[2][slot]++;
                    golfer.settings.addFlags(16);
                }
                break;

            case 46:
                if (detail > 22608884) {
                    appendEvent((byte) 46);
                    golfer.settings.slotCells[3][slot]++;
                    golfer.settings.addFlags(32);
                }
                break;

            case 47:
                if (detail == 1 && value == 3) {
                    appendEvent((byte) 47);
                    golfer.settings.slotCells[4][slot]++;
                    golfer.settings.addFlags(64);
                }
                break;

            case 48:
                if (detail > 85619 && golfer.settings.scoreToPar + clubLoft[golfer.settings.getTally() - 1] >= 1) {
                    appendEvent((byte) 48);
                    golfer.settings.slotCells[5][slot]++;
                    golfer.settings.addFlags(128);
                }
                break;

            case 49:
                if (detail == 0x3ffff) {
                    for (int hole = 0; hole < 18; hole++) {
                        // Any hole scored above its clubLoft cancels the award.
                        if (golfer.settings.getCell((byte) (hole + 1)) > clubLoft[hole]) {
                            return;
                        }
                    }

                    appendEvent((byte) 49);
                    golfer.settings.slotCells[6][slot]++;
                    golfer.settings.addFlags(256);
                }
                break;

            case 50:
                int roundTotal = golfer.settings.sumCells();

                if (detail == 0x3ffff && roundTotal <= 60) {
                    appendEvent((byte) 50);
                    golfer.settings.slotCells[7][slot]++;
                    golfer.settings.addFlags(512);
                }
                break;

            case 51:
                if (golfer.settings.penaltyCount + golfer.settings.hazardCount <= 0 && detail == 0x3ffff) {
                    appendEvent((byte) 51);
                    golfer.settings.slotCells[8][slot]++;
                    golfer.settings.addFlags(1024);
                }
                break;

            case 52:
                if ((detail == 261632 || detail == 511) && golfer.settings.roundToPar <= -9) {
                    appendEvent((byte) 52);
                    golfer.settings.slotCells[9][slot]++;
                    golfer.settings.addFlags(2048);
                }
                break;

            case 53:
                if (golfer.settings.underParTotal >= 10 && detail == 0x3ffff) {
                    appendEvent((byte) 53);
                    golfer.settings.slotCells[10][slot]++;
                    golfer.settings.addFlags(16384);
                }
                break;

            case 55:
                if (golfer.settings.eagleStreak >= 2) {
                    appendEvent((byte) 55);
                    golfer.settings.slotCells[12][slot]++;
                    // The streak is cleared after the award, so it can be earned again.
                    golfer.settings.eagleStreak = 0;
                    golfer.settings.addFlags(8192);
                }
                break;

            case 57:
                if (golfer.settings.underParStreak >= 5) {
                    appendEvent((byte) 57);
                    golfer.settings.slotCells[14][slot]++;
                    golfer.settings.underParStreak = 0;
                    golfer.settings.addFlags(4096);
                }
                break;

            case 58:
                if (golfer.settings.eagleTotal >= 3) {
                    appendEvent((byte) 58);
                    golfer.settings.slotCells[15][slot]++;
                    golfer.settings.addFlags(32768);
                }
                break;

            case 59:
                if (detail == 0x3ffff && golfer.settings.bonusHoleCount >= 18) {
                    appendEvent((byte) 59);
                    golfer.settings.slotCells[16][slot]++;
                    golfer.settings.addFlags(0x10000);
                }
                break;

            case 60:
                // Row 17 counts this award itself, so it is given only once per slot.
                if (golfer.settings.slotCells[17][slot] > 0) {
                    break;
                }

                // All 17 other award rows must be above zero for this slot.
                for (int award = 0; award < 18; award++) {
                    if (award != 17 && golfer.settings.slotCells[award][slot] <= 0) {
                        return;
                    }
                }

                appendEvent((byte) 60);
                golfer.settings.slotCells[17][slot]++;
                // falls through

            case 62:
                // Events 60 and 62 save the resume data and count a completion for the slot under
                // the current mode and course.
                applyAnimation(golfer);
                golfer.settings.slotFlags[golfer.settings.modeIndex][golfer.settings.currentSlot][slot]++;
                return;

            case 64:
                int courseBit = 0;

                // Slots 0, 1 and 2 map to bits 1, 2 and 4, and any other slot to 0.
                switch (slot) {
                    case 0:
                        courseBit = 1;
                        break;

                    case 1:
                        courseBit = 2;
                        break;

                    case 2:
                        courseBit = 4;
                        break;
                }

                // The XOR test passes unless slotStatus equals courseBit exactly. The bit is then
                // set once the first three mode rows all hold a completion for this course and
                // slot.
                if ((golfer.settings.slotStatus[golfer.settings.currentSlot] ^ courseBit) != 0) {
                    if (golfer.settings.slotFlags[0][golfer.settings.currentSlot][slot] > 0 && golfer.settings.slotFlags[1][golfer.settings.currentSlot][slot] > 0 && golfer.settings.slotFlags[2][golfer.settings.currentSlot][slot] > 0) {
                        golfer.settings.slotStatus[golfer.settings.currentSlot] |= courseBit;
                        golfer.settings.slotFlags[3][golfer.settings.currentSlot][slot]++;
                    }
                }
                break;
        }
    }


    private void applyEffectAt(int eventId, int slot, int value) {
        // Records the event with slot 0 and detail 0, which is what every caller passes as slot.
        applyEffect(eventId, 0, value, 0);
    }


    public final void applyEffectSimple(int eventId, int slot) {
        // Records the event with value and detail 0.
        this.applyEffect(eventId, slot, 0, 0);
    }


    /**
     * Number shown inside the message for a queued event code. It is either a stored record for
     * the difficulty slot or a fixed value, and 35 when the code has none.
     */
    private int getEffectValue(int eventId, byte slot) {
        switch (eventId) {
            case 38:
                return golfer.settings.bonusSums[slot];

            case 39:
                return golfer.settings.roundCounts[slot];

            case 40:
                // Round records are shown relative to fixed totals of 36 and 72.
                return golfer.settings.roundPenalty[slot] - 36;

            case 41:
                return golfer.settings.roundBonus[slot] - 72;

            case 33:
                return golfer.settings.roundLosses[slot];

            case 35:
                return golfer.settings.failCounts[slot];

            case 34:
                return golfer.settings.roundDraws[slot];

            case 32:
                return golfer.settings.roundWins[slot];

            case 36:
                return 0;

            case 31:
                return 64;

            case 11:
                return bonusCount + 1;

            default:
                return 35;
        }
    }


    public final void onValue(short s) {
    }


    /**
     * The animators this object listens to call it with a name, and the matching animator is
     * restarted so it loops. The two aim animators share 'aim_bob'. Any other name restarts
     * flightTimer.
     */
    public final void onText(String s) {
        if (s.equals("aim_bob")) {
            aimBobState.restart();
            aimBob.restart();
        } else if (s.equals("flag_bob")) {
            flagBob.restart();
        } else if (s.equals("up_bob")) {
            upBob.restart();
        } else if (s.equals("down_bob")) {
            downBob.restart();
        } else {
            flightTimer.restart();
        }
    }


    /**
     * Maps a 0..99 roll to a score offset from -2 to 2. The odds per level, in percent for -2, -1,
     * 0, 1 and 2, are 5/20/35/25/15 for level 0, 5/30/35/20/10 for level 1 and 10/40/30/15/5 for
     * level 2. For example, level 1 with a roll of 50 gives 0. Other levels and rolls of 100 or
     * more give 0.
     */
    private static int getThreshold(byte level, int roll) {
        switch (level) {
            case 0:
                if (roll < 5) {
                    return -2;
                }

                if (roll < 25) {
                    return -1;
                }

                if (roll < 60) {
                    return 0;
                }

                if (roll < 85) {
                    return 1;
                }

                if (roll < 100) {
                    return 2;
                }
                break;

            case 1:
                if (roll < 5) {
                    return -2;
                }

                if (roll < 35) {
                    return -1;
                }

                if (roll < 70) {
                    return 0;
                }

                if (roll < 90) {
                    return 1;
                }

                if (roll < 100) {
                    return 2;
                }
                break;

            case 2:
                if (roll < 10) {
                    return -2;
                }

                if (roll < 50) {
                    return -1;
                }

                if (roll < 80) {
                    return 0;
                }

                if (roll < 95) {
                    return 1;
                }

                if (roll < 100) {
                    return 2;
                }
                break;
        }

        return 0;
    }


    public final void setKind(byte kind) {
        // cycleIndex picks the HUD header page, and elapsedTicks restarts the 3000 ms timer that
        // flips it.
        cycleIndex = kind;
        elapsedTicks = 0;
    }


    /**
     * Sets the camera heading and pitch, derives aimEnd for them and turns the camera. aimEnd has
     * to follow every angle change, because moveWithCollision moves the camera along it.
     */
    private void setPosition(int x, int y) {
        aimVector.x = x;
        aimVector.y = y;
        aimEnd.set(ballPosition.computeVelocity(aimVector.x, aimVector.y));
        golfer.resourceCache.camera.setAngle(aimVector.x, aimVector.y);
    }


    /**
     * Turns the heading only. The pitch, aimEnd and camera are brought up to date for the new
     * heading.
     */
    private void movePosition(int dx, int dy) {
        aimVector.x += dx;
        aimVector.y = aimVector.y;
        aimEnd.set(ballPosition.computeVelocity(aimVector.x, aimVector.y));
        golfer.resourceCache.camera.setAngle(aimVector.x, aimVector.y);
    }


    /**
     * Steps aimPoint2 by delta*scale/256, so a scale of 256 moves by one whole delta and 128 by
     * half. In mode 1 the spot is then kept at least 5 units above the resolved ground. Returns
     * true when it had to be lifted.
     */
    private boolean moveWithCollision(Vector3 delta, int scale, int extra, int heading, int mode) {
        boolean collided = false;
        // The product has to fit an int before the shift by 8.
        dropPoint.x = delta.x * scale;
        dropPoint.z = delta.z * scale;
        dropPoint.y = delta.y * scale;
        dropPoint.x >>= 8;
        dropPoint.y >>= 8;
        dropPoint.z >>= 8;
        aimPoint2.x += dropPoint.x;
        aimPoint2.z += dropPoint.z;
        // y is subtracted, unlike x and z, so a positive aimEnd.y lowers the camera.
        aimPoint2.y -= dropPoint.y;
        // heading is a lift in whole units, converted to fixed point before it is added.
        aimPoint2.y += FixedMath.shiftUp4(heading);
        aimPoint2.z += FixedMath.shiftUp4(0);

        if (mode == 1) {
            dropPoint.x = FixedMath.fromFixed4(aimPoint2.x);
            dropPoint.y = FixedMath.fromFixed4(aimPoint2.y);
            dropPoint.z = FixedMath.fromFixed4(aimPoint2.z);
            aimVector2.transform.set(dropPoint);
            golfer.resourceCache.findObjectAt(aimVector2);
            dropPoint.set(aimVector2.transform);
            ballRenderer.set(aimVector2.vector);
            byte flags = aimVector2.flags;

            // flags 0 means no ground was found, so no correction is made. For example, ground at
            // 10 with the camera at 12 fails 10 > 7, and the camera moves up to 15.
            if (dropPoint.y > FixedMath.fromFixed4(aimPoint2.y) - 5 && flags != 0) {
                aimPoint2.y = FixedMath.shiftUp4(dropPoint.y + 5);
                collided = true;
            }
        }

        // The marker follows aimPoint2 in both modes, including the collision-adjusted height.
        golfer.resourceCache.camera.setPosition(FixedMath.identityAlt(aimPoint2.x), FixedMath.identityAlt(aimPoint2.y), FixedMath.identityAlt(aimPoint2.z));
        return collided;
    }


    /**
     * Surface types 0 and 9 are not blocking, and every other type is.
     */
    private static boolean isBlocking(byte type) {
        return type != 0 && type != 9;
    }


    /**
     * Finds landingPoint along the line between the ball and the target. Starting at the target on
     * a non-blocking surface, it steps back toward the ball three path units at a time until it
     * meets a blocking surface. Then it steps forward one unit at a time until the surface is
     * non-blocking again, and stores that point. If the given type is already blocking, the target
     * itself is used.
     */
    private void computeLanding(byte type) {
        boolean done = false;

        deltaVec.x = targetPoint.x - ballPosition.position.x >> 4;
        deltaVec.z = targetPoint.z - ballPosition.position.z >> 4;
        // One step per 16 fixed units of distance, plus one, so steps is never 0.
        int steps = (FixedMath.sqrtFixed8(deltaVec.x * deltaVec.x + deltaVec.z * deltaVec.z) >> 4) + 1;
        pathVector.x = mulDiv(deltaVec.x, steps, 8);
        pathVector.y = mulDiv(deltaVec.z, steps, 8);
        probe.x = FixedMath.fromFixed4(targetPoint.x);
        probe.y = FixedMath.fromFixed4(targetPoint.y);
        probe.z = FixedMath.fromFixed4(targetPoint.z);

        while (!isBlocking(type) && !done) {
            aimVector2.transform.set(probe);
            golfer.resourceCache.findObjectAt(aimVector2);
            probe.set(aimVector2.transform);
            ballRenderer.set(aimVector2.vector);
            type = aimVector2.flags;

            if (!isBlocking(type)) {
                probe.x = probe.x - FixedMath.fromFixed4(pathVector.x * 3);
                probe.z = probe.z - FixedMath.fromFixed4(pathVector.y * 3);
                continue;
            }

            while (type != 0 && type != 9) {
                aimVector2.transform.set(probe);
                golfer.resourceCache.findObjectAt(aimVector2);
                probe.set(aimVector2.transform);
                ballRenderer.set(aimVector2.vector);
                type = aimVector2.flags;

                if (type != 0 && type != 9) {
                    probe.x = FixedMath.fromFixed4(FixedMath.shiftUp4(probe.x) + pathVector.x);
                    probe.z = FixedMath.fromFixed4(FixedMath.shiftUp4(probe.z) + pathVector.y);
                    continue;
                }

                done = true;
            }
        }

        landingPoint.x = FixedMath.shiftUp4(probe.x);
        landingPoint.y = FixedMath.shiftUp4(probe.y);
        landingPoint.z = FixedMath.shiftUp4(probe.z);
    }


    /**
     * Moves the target by yaw and pitch offsets given in the camera's frame, then checks the
     * result. The club range limits power to 100%, the target may not pass behind the ball, and
     * the aim sprite must stay on screen. A check that fails puts back the previous target and
     * offsets. Then the lie and the meter's aim are brought up to date.
     */
    private void moveCamera(Mobile component, int pitchDelta, int yawDelta) {
        // probe keeps the previous target for any rollback below.
        probe.set(this.targetPoint);
        int prevX = this.sweepX;
        int prevY = this.pitchAngle;
        this.flagBits = 0;

        this.sweepX += yawDelta;
        this.pitchAngle += pitchDelta;

        int sin = FixedMath.sinLookup(-this.aimVector.x);
        int cos = FixedMath.cosLookup(-this.aimVector.x);

        // Rotates the accumulated offsets by minus the heading. For example, at heading 0, sweepX
        // moves the target along x and pitchAngle along z.
        int worldX = ((this.sweepX * cos) - (this.pitchAngle * sin)) >> 8;
        int worldZ = ((this.sweepX * sin) + (this.pitchAngle * cos)) >> 8;

        this.targetPoint.x = worldX + this.focusPoint.x;
        this.targetPoint.z = worldZ + this.focusPoint.z;

        if(yawDelta != 0 || pitchDelta != 0) {
            this.lieIndex = scaledDistanceSquared(this.ballPosition.position, this.targetPoint);
            // Try to find a club that covers the distance
            ShotController cm = this.cameraModel;
            int dist = this.lieIndex;
            int club = this.clubIndex2;
            int clubDist = cm.getCurrentClub().getDistance(club);
            // A club distance of 0 gives 0%, avoiding a division by zero.
            int percent = clubDist == 0 ? 0 : FixedMath.fromFixed4(FixedMath.sqrtFixed8(dist) * 100) / clubDist;
            
            // Over full power: fall back to the previous club
            if(percent > 100 && cm.clubIndex > 0) {
                cm.moveClub(-1);
                clubDist = cm.getCurrentClub().getDistance(club);
                percent = FixedMath.fromFixed4(FixedMath.sqrtFixed8(dist) * 100) / clubDist;
            } else {
                // Otherwise take the next club if it still reaches
                int nextIdx = cm.clubIndex + 1;
                if(nextIdx <= 12) {
                    int nextClubDist = cm.clubs[cm.clubOrder[nextIdx]].getDistance(club);
                    int nextPercent = FixedMath.fromFixed4(FixedMath.sqrtFixed8(dist) * 100) / nextClubDist;
                    if(nextPercent <= 100) {
                        cm.selectClub(nextIdx);
                        percent = nextPercent;
                    }
                }
            }
            
            this.powerPercent = percent;

            if(this.powerPercent > 100) {
                this.powerPercent = 100;
                this.targetPoint.set(probe);
                // Offsets go back to the previous frame too, so refused input does not keep adding
                // up.
                this.sweepX = prevX;
                this.pitchAngle = prevY;
            }
        }

        this.deltaVec.x = FixedMath.fromFixed4(this.targetPoint.x - this.ballPosition.position.x);
        this.deltaVec.z = FixedMath.fromFixed4(this.targetPoint.z - this.ballPosition.position.z);

        int scale = (FixedMath.sqrtFixed8(((this.deltaVec.x * this.deltaVec.x) + (this.deltaVec.z * this.deltaVec.z))) >> 4) + 1;

        this.pathVector.x = mulDiv(this.deltaVec.x, scale, 8);
        this.pathVector.y = mulDiv(this.deltaVec.z, scale, 8);

        this.upVec.z = FixedMath.cosLookup(this.aimVector.x);
        this.upVec.x = FixedMath.sinLookup(this.aimVector.x);
        this.upVec.y = 0;

        this.ballRenderer.x = (short) this.pathVector.x;
        this.ballRenderer.y = 0;
        this.ballRenderer.z = (short) this.pathVector.y;

        int dot = Ball2.manhattanDistance(this.upVec, this.ballRenderer);

        // Target may not move behind the aim direction
        if(dot < 0) {
            this.targetPoint.set(probe);
            this.sweepX = prevX;
            this.pitchAngle = prevY;
        }

        updateBallLie(component);

        // Screen limits are x from 0 to 180 including the sprite width, and y from 20 to 295
        // including the sprite height. A move is refused only when it pushes further out of
        // bounds.
        if(!isBlocking(this.cameraMode)) {
            component.resourceCache.worldToScreenAlt(this.targetPoint, this.ballScreenPoint);

            // Keep the aim sprite on screen
            boolean outOfBounds = (
                ((this.ballScreenPoint.x < 0) && (yawDelta < 0 || pitchDelta < 0))
                    || (((this.ballScreenPoint.x + this.aimSprite.tileWidth) > 180) && (yawDelta > 0 || pitchDelta < 0))
                    || ((((this.ballScreenPoint.y + this.aimSprite.tileHeight) > 295) && (pitchDelta < 0))
                    || (this.ballScreenPoint.y < 20) && (pitchDelta > 0))
            );

            if(outOfBounds) {
                this.targetPoint.set(probe);
                this.sweepX = prevX;
                this.pitchAngle = prevY;
            }
        }

        this.ballPosition.aimTarget.set(this.targetPoint);

        this.deltaVec.x = FixedMath.fromFixed4(this.targetPoint.x - this.ballPosition.position.x);
        this.deltaVec.z = FixedMath.fromFixed4(this.targetPoint.z - this.ballPosition.position.z);

        int finalScale = FixedMath.sqrtFixed8(((this.deltaVec.x * this.deltaVec.x) + (this.deltaVec.z * this.deltaVec.z))) >> 4;
        this.pathVector.x = mulDiv(this.deltaVec.x, finalScale, 8);
        this.pathVector.y = mulDiv(this.deltaVec.z, finalScale, 8);
        // The meter's aim vector and heading follow the final target.
        this.cameraModel.aimPosition.copyFrom(this.pathVector);
        ShotController cm = this.cameraModel;
        cm.heading = FixedMath.atan2Angle(cm.aimPosition.x, cm.aimPosition.y);
        cm.updateAim(false);

        if(isBlocking(this.cameraMode)) {
            this.ballSpot.set(this.targetPoint);
        }
    }


    /**
     * Moves the target in polar form around the ball: aimBias is the angle from the heading and
     * aimLength the distance. Only surface 3 is accepted. Anywhere else the change is undone and
     * held input stops.
     */
    private void rotateCamera(Mobile component, int arcDelta, int swingDelta) {
        int prevX = this.targetPoint.x;
        int prevZ = this.targetPoint.z;
        int prevY = this.targetPoint.y;
        int prevBias = this.aimBias;
        int prevLength = this.aimLength;

        this.aimBias -= swingDelta;
        this.aimLength += arcDelta;

        // aimBias stays within MIN_SWING..MAX_SWING and aimLength within 235..8000.
        if(this.aimBias > MAX_SWING) this.aimBias = MAX_SWING;
        else if(this.aimBias < MIN_SWING) this.aimBias = MIN_SWING;

        if(this.aimLength > 8000) this.aimLength = 8000;
        else if(this.aimLength < 235) this.aimLength = 235;

        int sin = FixedMath.sinLookup(this.aimBias - this.cameraModel.heading);
        int cos = FixedMath.cosLookup(this.aimBias - this.cameraModel.heading);

        this.targetPoint.x = ((this.aimLength * cos) >> 8) + this.ballPosition.position.x;
        this.targetPoint.z = ((this.aimLength * sin) >> 8) + this.ballPosition.position.z;

        this.dropPoint.x = FixedMath.fromFixed4(this.targetPoint.x);
        this.dropPoint.y = FixedMath.fromFixed4(this.targetPoint.y);
        this.dropPoint.z = FixedMath.fromFixed4(this.targetPoint.z);

        // The target's height comes from the lighting grid, not from the result of findObjectAt.
        this.targetPoint.y = FixedMath.shiftUp4(component.resourceCache.lighting.elevationAt(this.dropPoint, this.aimDirection));

        this.aimVector2.transform.set(this.dropPoint);
        component.resourceCache.findObjectAt(this.aimVector2);
        this.dropPoint.set(this.aimVector2.transform);
        this.ballRenderer.set(this.aimVector2.vector);

        if(this.aimVector2.flags != 3) {
            this.aimBias = prevBias;
            this.aimLength = prevLength;
            this.targetPoint.x = prevX;
            this.targetPoint.z = prevZ;
            this.targetPoint.y = prevY;
            this.autoFollowMode = 0;
            this.cameraTilt = 0;
            this.actionStage = 1;
            this.lookAhead = 1;
        }

        component.resourceCache.worldToScreenAlt(this.targetPoint, this.ballScreenPoint);

        // When the target leaves the screen horizontally, the camera turns to face it and the
        // angle resets to 90.
        if(this.ballScreenPoint.x < 0 || this.ballScreenPoint.x > 180) {
            this.probe.x = FixedMath.fromFixed4(this.targetPoint.x - this.ballPosition.position.x);
            this.probe.z = FixedMath.fromFixed4(this.targetPoint.z - this.ballPosition.position.z);
            this.cameraModel.setHeading(FixedMath.atan2Angle(this.probe.x, this.probe.z), true);

            ShotController cm = this.cameraModel;
            orbitToAngle(cm.heading);

            this.aimBias = FixedMath.shiftUp2(90);

            sin = FixedMath.sinLookup(this.aimBias - this.cameraModel.heading);
            cos = FixedMath.cosLookup(this.aimBias - this.cameraModel.heading);

            // Pull the target in until it lands on a valid spot
            do {
                // The distance shrinks by one until surface 3 is found. This loop ends only when
                // such a spot lies on the line.
                this.aimLength--;
                this.targetPoint.x = ((this.aimLength * cos) >> 8) + this.ballPosition.position.x;
                this.targetPoint.z = ((this.aimLength * sin) >> 8) + this.ballPosition.position.z;

                this.dropPoint.x = FixedMath.fromFixed4(this.targetPoint.x);
                this.dropPoint.y = FixedMath.fromFixed4(this.targetPoint.y);
                this.dropPoint.z = FixedMath.fromFixed4(this.targetPoint.z);

                this.targetPoint.y = FixedMath.shiftUp4(component.resourceCache.lighting.elevationAt(this.dropPoint, this.aimDirection));

                this.aimVector2.transform.set(this.dropPoint);
                component.resourceCache.findObjectAt(this.aimVector2);
                this.dropPoint.set(this.aimVector2.transform);
                this.ballRenderer.set(this.aimVector2.vector);
            } while(this.aimVector2.flags != 3);

            this.ballPosition.updateShadow(component);
            this.cameraModel.setCursor(this.ballPosition.aimPoint);
            component.resourceCache.lighting.updateGrid(this.aimDirection, component.resourceCache, -this.aimVector.x);
            component.resourceCache.worldToScreenAlt(this.targetPoint, this.ballScreenPoint);
        }

        this.deltaVec.x = FixedMath.fromFixed4(this.ballPosition.position.x);
        this.deltaVec.y = FixedMath.fromFixed4(this.ballPosition.position.y);
        this.deltaVec.z = FixedMath.fromFixed4(this.ballPosition.position.z);

        this.dropPoint.x = FixedMath.fromFixed4(this.targetPoint.x);
        this.dropPoint.y = FixedMath.fromFixed4(this.targetPoint.y);
        this.dropPoint.z = FixedMath.fromFixed4(this.targetPoint.z);

        int heightFrom = component.resourceCache.lighting.elevationAt(this.dropPoint, this.aimDirection);
        int heightTo = component.resourceCache.lighting.elevationAt(this.deltaVec, this.aimDirection);

        this.targetPoint.y = FixedMath.shiftUp4(heightFrom);
        // lastDelta is the target's height minus the ball's, taken from the lighting grid.
        this.lastDelta = heightFrom - heightTo;

        this.lieIndex = distanceSquared(this.deltaVec, this.dropPoint);
        // The ball's path is worked out at 100 for the new squared distance, and the ball is
        // snapped back to its own position.
        this.ballPosition.hitBall(100, this.lieIndex, true);
        this.ballPosition.snapTo(component, this.ballPosition.position);
    }


    /**
     * Places the camera at the ball and aims it. The second argument is used as heading and the
     * third as pitch. swingAngle shapes the step vector, and the fourth argument is the lift. The
     * camera then moves one whole step with a ground check. It returns true when the camera had to
     * be lifted.
     */
    public final boolean aimAtDirection(int swingAngle, int club, int aimZone, int lieIndex, int aimType) {
        this.aimPoint2.set(this.ballPosition.position);
        this.setPosition(club, aimZone);
        this.aimEnd.set(this.ballPosition.pointAt(this.aimVector.x, this.aimVector.y, swingAngle));
        return this.moveWithCollision(this.aimEnd, FixedMath.toFixed4(1), 0, lieIndex, 1);
    }


    /**
     * Like aimAtDirection with fixed pitch and lift, except the camera starts at the hole's height
     * rather than the ball's.
     */
    private void orbitToAngle(int angle) {
        this.aimPoint2.set(this.ballPosition.position);
        this.aimPoint2.y = this.aimDirection.y << 4;
        this.setPosition(angle, DISTANCE_OFFSET);
        this.aimEnd.set(this.ballPosition.pointAt(this.aimVector.x, this.aimVector.y, LOOK_PITCH));
        this.moveWithCollision(this.aimEnd, FixedMath.toFixed4(1), 0, 15, 1);
    }


    /**
     * Runs one frame, scaled by MainCanvas.frameDelta. Order matters: the power meter is updated
     * first, then the ball ticks, then the input ramp, the screen-mode switch, the timers, the
     * queued messages and finally the label slide. Several early returns skip everything after
     * them.
     */
    public final void update(Mobile mobile) {
        // Nothing runs while the screen is idle or still loading.
        if (screenMode == 1) {
            return;
        }
        if (flagIndex != 100) {
            return;
        }
        // Leaving is done here rather than in the input handler that set editorMode.
        if (editorMode) {
            TouchControls.getInstance().clearScreen();
            mobile.gameCanvas.back();
            editorMode = false;
        }
        ShotController meter = this.cameraModel;
        Mobile player = mobile;
        ShotController powerMeter = meter;
        // The meter fills only in states 3 and 4. fillTime is the time for a full swing: 1000 ms
        // in substate 3, otherwise 1700, 1790 or 1850 by difficulty.
        if (meter.state == 3 || powerMeter.state == 4) {
            Mobile meterOwner = player;
            ShotController meterCopy = powerMeter;
            Mobile owner = meterOwner;
            ShotController current = powerMeter;
            int fillTime = 500;
            if (current.substate == 3) {
                fillTime = 1000;
            } else if (owner.settings.difficultyA == 0) {
                fillTime = 1700;
            } else if (owner.settings.difficultyA == 1) {
                fillTime = 1790;
            } else if (owner.settings.difficultyA == 2) {
                fillTime = 1850;
            }
            // In power mode stateTime rises until the meter is aimed, and then falls. Reaching
            // 2000 ms also counts as aimed. Outside power mode it only falls, to 0.
            if (current.powerMode) {
                if (current.aimed) {
                    current.stateTime -= (long) (MainCanvas.frameDelta * 10 / 10);
                } else {
                    current.stateTime += (long) (MainCanvas.frameDelta * 10 / 10);
                }
                if (current.stateTime > 2000L) {
                    current.stateTime = 2000L;
                    current.aimed = true;
                }
            } else {
                current.stateTime -= (long) MainCanvas.frameDelta;
                if (current.stateTime < 0L) {
                    current.stateTime = 0L;
                }
            }
            // scale the elapsed time to a percentage of the fill time, in 8-bit fixed point
            current.power = (int) (current.stateTime << 8);
            current.power = mulDiv(current.power, fillTime << 8, 8) * 100;
            current.power >>= 8;
            if (current.power > 100) {
                // Reaching 100 turns the meter back down.
                current.power = 100;
                current.aimed = true;
            }
            meterUpdate: {
                // A meter that has turned back and reached 0 is reset.
                if (current.power <= 0) {
                    current.power = 0;
                    if (current.aimed) {
                        current.reset();
                        break meterUpdate;
                    }
                }
                current.waiting = false;
                if (current.animator != null) {
                    // Substates 1 and 2 show frames in steps of 20%, substate 3 in steps of 25%.
                    // An aimed meter always shows the full frame.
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
            if (powerMeter.power == 0) {
                powerMeter.setAnimState((byte) 0);
            }
        }
        if (powerMeter.animator != null) {
            powerMeter.animator.advance(0 + MainCanvas.frameDelta);
        }
        powerMeter.shotCount = 0;
        // The ball ticks before the cursorMode check, so it keeps moving while a screen switch is
        // pending.
        ballPosition.tick(mobile);
        // While cursorMode is set, the ball still ticks but the timers, input ramp, screen modes and
        // messages are all skipped.
        if (cursorMode != 0) {
            return;
        }
        gameState += MainCanvas.frameDelta;
        frameTimer += MainCanvas.frameDelta;
        if (autoFollowMode != 0 || buttonMask != 0) {
            cameraTilt += MainCanvas.frameDelta;
        }
        // Every 100 ms of held input, actionStage rises by one up to 20, and lookAhead grows
        // until it reaches 1024. Screen mode 9 uses fine steps of 1, 3, then 5 so rotation stays
        // precise; other modes add 16. The last step can overshoot, for example 1020 + 16 = 1036.
        if (cameraTilt > 100 && actionStage < 20) {
            actionStage++;
            if (lookAhead < 1024) {
                int step = 1;
                if (screenMode == 9) {
                    if (lookAhead > 15) {
                        step = 5;
                    } else if (lookAhead > 5) {
                        step = 3;
                    }
                } else {
                    step = 16;
                }
                lookAhead += step;
            }
            cameraTilt = 0;
        }
        // Each buttonMask bit kicks the ball at 90 degree steps around the heading, with strength
        // lookAhead.
        if ((buttonMask & 1) != 0) {
            ballPosition.applyKick(aimVector.x - FixedMath.shiftUp2(90), lookAhead);
        }
        if ((buttonMask & 2) != 0) {
            ballPosition.applyKick(aimVector.x + FixedMath.shiftUp2(90), lookAhead);
        }
        if ((buttonMask & 4) != 0) {
            ballPosition.applyKick(aimVector.x, lookAhead);
        }
        if ((buttonMask & 8) != 0) {
            ballPosition.applyKick(aimVector.x + FixedMath.shiftUp2(180), lookAhead);
        }
        aimBob.advance(MainCanvas.frameDelta);
        aimBobState.advance(MainCanvas.frameDelta);
        flagBob.advance(MainCanvas.frameDelta);
        upBob.advance(MainCanvas.frameDelta);
        downBob.advance(MainCanvas.frameDelta);
        // The spin indicator runs at spinTimer / 4 times the frame rate.
        flightTimer.advance(MainCanvas.frameDelta * ballPosition.spinTimer >> 2);
        switch (screenMode) {
            case 3:
                // Screen 3 always goes on to the shot setup on the next frame.
                setPendingScreen((byte) 4);
                break;
            case 5:
                {
                    int step = 0;
                    if ((autoFollowMode & 1) != 0) {
                        // The heading turns by actionStage per tick. Once it leaves the window
                        // from clubOffset to mTen around aimVector.x, the
                        // position is moved by the same amount and the aim is recomputed, so the
                        // view drags along with it.
                        this.cameraModel.adjustHeading(-actionStage, false);
                        ShotController camera;
                        if ((camera = this.cameraModel).heading - aimVector.x < clubOffset) {
                            movePosition(-actionStage, 0);
                            aimAtDirection(ShotController2.ACTION_HALF_SPEED, aimVector.x, ACTION_ONE, ACTION_THREE_QUARTERS, 1);
                        }
                        // The target follows the offset the ball reports for the new heading, and
                        // its lie is sampled again.
                        targetPoint.set(ballPosition.aimOffset);
                        updateBallLie(mobile);
                    } else if ((autoFollowMode & 2) != 0) {
                        this.cameraModel.adjustHeading(actionStage, false);
                        ShotController camera;
                        if ((camera = this.cameraModel).heading - aimVector.x > mTen) {
                            movePosition(actionStage, 0);
                            aimAtDirection(ShotController2.ACTION_HALF_SPEED, aimVector.x, ACTION_ONE, ACTION_THREE_QUARTERS, 1);
                        }
                        targetPoint.set(ballPosition.aimOffset);
                        updateBallLie(mobile);
                    } else {
                        ShotController camera;
                        int headingDelta;
                        // With no turn held, the camera closes half of the gap each frame, and the
                        // whole gap when it is 1. For example, a gap of 10 closes 5, then 2, 1, 1,
                        // 1.
                        if ((headingDelta = (camera = this.cameraModel).heading - aimVector.x) != 0) {
                            // close half of the remaining gap each tick
                            if (headingDelta >> 1 != 0) {
                                headingDelta >>= 1;
                            }
                            movePosition(headingDelta, 0);
                            aimAtDirection(ShotController2.ACTION_HALF_SPEED, aimVector.x, ACTION_ONE, ACTION_THREE_QUARTERS, 1);
                        }
                    }
                    this.cameraModel.setCursor(ballPosition.aimPoint);
                    break;
                }
            case 6:
                {
                    if ((autoFollowMode & 8) != 0) {
                        moveCamera(mobile, -lookAhead, 0);
                    }
                    if ((autoFollowMode & 4) != 0) {
                        moveCamera(mobile, lookAhead, 0);
                    }
                    if ((autoFollowMode & 1) != 0) {
                        moveCamera(mobile, 0, -lookAhead);
                    }
                    if ((autoFollowMode & 2) != 0) {
                        moveCamera(mobile, 0, lookAhead);
                    }
                    ShotController2 self = this;
                    // The pull-back eases toward zero: -60 becomes -56, then -52.
                    flagBits = self.flagBits * 14 / 15;
                    int angleStep = FixedMath.fromFixed4(self.flagBits) + FixedMath.toFixed4(-20);
                    // The camera sits 528 units above the focus and is pushed out along aimEnd,
                    // with the decaying pull-back as its scale.
                    int targetY = self.ballSpot.y + 528;
                    self.aimEnd.set(self.ballPosition.computeVelocity(self.aimVector.x, FixedMath.shiftUp2(10)));
                    self.aimPoint2.x = self.ballSpot.x;
                    self.aimPoint2.z = self.ballSpot.z;
                    self.aimPoint2.y = targetY;
                    self.moveWithCollision(self.aimEnd, angleStep, 0, 33, 1);
                    ballPosition.update(mobile);
                    break;
                }
            case 9:
                if ((autoFollowMode & 8) != 0) {
                    rotateCamera(mobile, -lookAhead, 0);
                }
                if ((autoFollowMode & 4) != 0) {
                    rotateCamera(mobile, lookAhead, 0);
                }
                if ((autoFollowMode & 1) != 0) {
                    rotateCamera(mobile, 0, -lookAhead);
                }
                if ((autoFollowMode & 2) != 0) {
                    rotateCamera(mobile, 0, lookAhead);
                }
                break;
            case 10:
                ballPosition.updateSprite((byte) 0, aimPoint2, ballPosition.position);
                ballPosition.update(mobile);
                if (ballPosition.isInHole()) {
                    setPendingScreen((byte) 18);
                }
                break;
            case 11:
                {
                    // While the meter is in state 1 the screen timer stands still.
                    if (this.cameraModel.state == 1) {
                        gameState -= MainCanvas.frameDelta;
                    }
                    // After 400 ms, a roll longer than 1500 switches to the follow camera (screen
                    // 12).
                    if (gameState > 400 && ballPosition.rollLength > 1500) {
                        setPendingScreen((byte) 12);
                        ballPosition.stepCounter = 0;
                        ballPosition.lookTarget.set(ballPosition.targetVector);
                    }
                    // With the ball settled and the labels in place, 1000 ms of rest ends the shot
                    // with screen 16.
                    if (ballPosition.isSettled() && eventCount == 3) {
                        idleTicks += MainCanvas.frameDelta;
                    }
                    if (idleTicks > 1000) {
                        setPendingScreen((byte) 16);
                        break;
                    }
                    // A bounce starts the label slide-in.
                    if (ballPosition.bounceCount > 0) {
                        eventCount = 1;
                    }
                    ballPosition.update(mobile);
                    ballPosition.updateSprite((byte) 1, aimPoint2, ballPosition.position);
                    offsetVector.x = 0;
                    offsetVector.y = 0;
                    mobile.resourceCache.worldToScreen(landingPoint, offsetVector);
                    this.cameraModel.setCursor(offsetVector);
                    break;
                }
            case 12:
            case 35:
                {
                    if (ballPosition.isSettled() && eventCount == 3) {
                        idleTicks += MainCanvas.frameDelta;
                    }
                    if (idleTicks > 1000) {
                        setPendingScreen((byte) 16);
                        break;
                    }
                    if (ballPosition.bounceCount > 0) {
                        eventCount = 1;
                    }
                    // Without input the timer stays level, so gameState only grows while a
                    // direction is held. Spin is then applied every 100 ms until the first bounce.
                    if (autoFollowMode == 0) {
                        gameState -= MainCanvas.frameDelta;
                    }
                    if (gameState > 100 && ballPosition.bounceCount == 0) {
                        gameState -= 100;
                        ballPosition.applyInput(aimVector.x, autoFollowMode);
                        // The spin indicator changes only when the ball's direction code changes.
                        // Unknown codes show s0.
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
                            flightTimer.selectSequence(playerName);
                        }
                        frameDelay = ballPosition.direction;
                    }
                    if (ballPosition.surface == 3) {
                        mobile.resourceCache.camera.setFarClip(8);
                    } else {
                        mobile.resourceCache.camera.setFarClip(Math.abs(ShotController2.ACTION_HALF_SPEED));
                    }
                    // Screen 35 leaves the camera where it is. Screen 12 keeps placing it behind
                    // the ball.
                    if (screenMode != 35) {
                        ShotController camera;
                        aimAtDirection(HEIGHT_OFFSET, (camera = this.cameraModel).heading, passLimit, 10, 1);
                    }
                    ballPosition.update(mobile);
                    ballPosition.updateSprite((byte) 1, aimPoint2, ballPosition.position);
                    offsetVector.x = 0;
                    offsetVector.y = 0;
                    mobile.resourceCache.worldToScreen(landingPoint, offsetVector);
                    this.cameraModel.setCursor(offsetVector);
                    break;
                }
            case 14:
                if (ballPosition.isSettled()) {
                    setPendingScreen((byte) 17);
                }
                orbitToAngle(aimVector.x);
                ballPosition.update(mobile);
                ballPosition.updateSprite((byte) 0, aimPoint2, ballPosition.position);
                break;
            case 16:
                // With settings.flags bit 2 set, screen 16 waits 2500 ms. After that, or without
                // the bit, it goes on to 19 like screens 17 and 18.
                if (gameState < 2500 && (golfer.settings.flags & 2) != 0) {
                    break;
                }
            case 17:
            case 18:
                setPendingScreen((byte) 19);
                break;
            case 19:
                // Waits for the messages to finish, and when the ball is holed, for 1500 ms.
                if (pauseFlag == 0 && (!ballPosition.isInHole() || gameState >= 1500)) {
                    switch (aimDirection3) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                        case 7:
                            if (ballPosition.isInHole()) {
                                // Result classes 1 to 3 and 9 count as a finished lap.
                                if (bonusIndex > 0 && bonusIndex <= 3 || bonusIndex == 9) {
                                    finishedLap = true;
                                }
                                setPendingScreen((byte) 26);
                                break;
                            }
                            if (lastAction == 17 || lastAction == 18) {
                                updateShotDistance(mobile);
                                // After a putt or approach that stopped within 16 units, hazardHit
                                // is set and the next shot follows. ballInAir instead ends the
                                // hole at 26.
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
                                // The target type comes from the challenge table. -16 means the
                                // ball must rest on surface 3, 0 that it must be holed, and any
                                // other value is a radius around the hole.
                                if ((holeRadius = mobile.soundManager.getHeightValue(mobile.settings.currentSlot, mobile.settings.holeIndex, mobile.settings.shotIndex)) == -16) {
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
                                    if ((distance = FixedMath.sqrtFixed8(distSquared = distanceSquared(ballPosition.lookAt, aimDirection)) >> 4) <= holeRadius) {
                                        targetReached = 1;
                                    }
                                }
                                if (this.ballInAir) {
                                    targetReached = 1;
                                    this.ballInAir = false;
                                }
                                int nextScreen;
                                if (targetReached != 0) {
                                    mobile.settings.strokeFlag = 1;
                                    showMessage = 1;
                                    mobile.settings.shotIndex++;
                                    // after the hole's last shot move on to the results screen
                                    if (mobile.settings.shotIndex >= mobile.soundManager.parts[mobile.settings.currentSlot].pixelData[mobile.settings.holeIndex]) {
                                        if (mobile.settings.holeIndex + 1 >= mobile.soundManager.parts[mobile.settings.currentSlot].count) {
                                            showMessage = 0;
                                        }
                                        nextScreen = 26;
                                    } else {
                                        nextScreen = 4;
                                    }
                                } else {
                                    nextScreen = 4;
                                }
                                // If more shots remain than strokes are left, the challenge ends
                                // at 28 and hasLie makes case 28 finish with screen 31.
                                int strokesLeft = mobile.soundManager.parts[mobile.settings.currentSlot].scale - mobile.settings.sumCells();
                                if (mobile.soundManager.countPoints((int) mobile.settings.currentSlot) - (mobile.soundManager.indexOf((int) mobile.settings.holeIndex,
                                        (int) mobile.settings.shotIndex, (int) mobile.settings.currentSlot) - 1) > strokesLeft) {
                                    nextScreen = 28;
                                    this.hasLie = true;
                                } else if (showMessage == 1) {
                                    updateShotButtons(true);
                                    mobile.sceneManager.showMessage(5, 266, 19, 0);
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
                    // Waits 100 ms and for the messages, then finds the next hole from the tally.
                    byte flag = nextFlag(mobile, mobile.settings.getTally());
                    switch (aimDirection3) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                            // Every slot's tally is refreshed. Other slots in upgradeMask move one
                            // hole ahead, capped at 18.
                            for (int club = 0; club < 7; club++) {
                                mobile.settings.tallies[club] = mobile.settings.getLevelTally(club);
                                if (club != mobile.settings.selectedClub && (mobile.settings.upgradeMask & 1 << club) != 0) {
                                    int level;
                                    if ((level = mobile.settings.tallies[club] + 1) > 18) {
                                        level = 18;
                                    }
                                    mobile.settings.setLevelTally((byte) club, (byte) level);
                                }
                            }
                            break;
                        case 7:
                            mobile.settings.tallies[mobile.settings.selectedClub] = mobile.settings.getLevelTally(mobile.settings.selectedClub);
                            break;
                        default:
                            break;
                    }
                    // The break inside the flag == 0 branches leaves case 26, so setTally
                    // and the save are reached only when flag is non-zero.
                    if (finishedLap) {
                        // With a finished lap, screen 39 plays the animation first. The screen
                        // after it is kept in aimDirection2 and requested later by
                        // handleKeyPressed.
                        if (aimDirection3 != 1 && dirty && !lockInput) {
                            dirty = false;
                            setPendingScreen((byte) 39);
                            showScreen(screenMode);
                            this.cameraModel.loadShotAnimation((byte) 5);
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
                                    aimDirection2 = 22;
                                    break;
                                default:
                                    TouchControls.getInstance().clearScreen();
                                    aimDirection2 = 28;
                                    break;
                            }
                            break;
                        }
                        aimDirection2 = 30;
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
                        mobile.settings.setTally((byte) flag);
                    }
                    mobile.settings.save();
                }
                break;
            case 28:
                if (pauseFlag != 1) {
                    switch (aimDirection3) {
                        case 1:
                        case 5:
                            {
                                // hasLie is read before applyAnimation and the save run, so
                                // the value at entry decides the branch.
                                boolean lieSet = this.hasLie;
                                applyAnimation(mobile);
                                mobile.settings.save();
                                if (lieSet) {
                                    setPendingScreen((byte) 31);
                                    break;
                                }
                                // The challenge moves to the next stage, at most 2. The next
                                // stage's terrain picks the new sub-mode: 0 gives 1, 1 gives 3, 2
                                // gives 4, 3 gives 2 and 4 gives 5. Then a new round starts
                                // through screen 29.
                                mobile.settings.holeStage++;
                                if (mobile.settings.holeStage >= 3) {
                                    mobile.settings.holeStage = 2;
                                    setPendingScreen((byte) 31);
                                    break;
                                }
                                switch (mobile.soundManager.parts[mobile.settings.holeStage].terrain) {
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
                // A new hole: the reference adjustment is set, the ball is reset, the lighting
                // grid is prepared and the surface is set to 1. The normal sub-modes go through
                // screen 3, and 1 and 5 go to screen 4.
                golfer.settings.loftAdjust = (byte) -clubLoft[mobile.settings.getTally() - 1];
                hasPending = false;
                ballPosition.resetRequested = true;
                idleTicks = 0;
                aimEnd.set(ballPosition.computeVelocity(aimVector.x, aimVector.y));
                golfer.resourceCache.lighting.prepare(11);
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
                    mobile.gameCanvas.popScreen(1, MainCanvas.emptyArg);
                    // Popping the screen ends this update. The timers, messages and slide below
                    // are skipped.
                    return;
                }
            case 32:
                {
                    Mobile owner = mobile;
                    ShotController2 self = this;
                    // Resume: the camera pose, parked screen, sub-mode and ball look-at point
                    // saved by applyAnimation are read back. A hole without strokes looks at the
                    // hole.
                    if (ballPosition != null && self.cameraModel != null) {
                        self.aimPoint2.set(owner.settings.playerTriple);
                        self.aimVector.copyFrom(owner.settings.playerPair);
                        self.defaultAction = owner.settings.savedAction;
                        self.aimDirection3 = owner.settings.savedDirection;
                        if (owner.settings.getCell(owner.settings.getTally()) <= 0 && self.aimDirection3 != 1 && self.aimDirection3 != 5) {
                            self.ballPosition.lookAt.set(owner.resourceCache.holePosition);
                        } else {
                            self.ballPosition.lookAt.set(owner.settings.enemyTriple);
                        }
                        if (self.ballPosition.lookAt.x == owner.resourceCache.holePosition.x && self.ballPosition.lookAt.y == owner.resourceCache.holePosition.y
                                && self.ballPosition.lookAt.z == owner.resourceCache.holePosition.z) {
                            self.ballPosition.resetRequested = true;
                        }
                    }
                    golfer.resourceCache.camera.setAngle(aimVector.x, aimVector.y);
                    golfer.resourceCache.camera.setPosition(FixedMath.identityAlt(aimPoint2.x), FixedMath.identityAlt(aimPoint2.y), FixedMath.identityAlt(aimPoint2.z));
                    // A parked screen 1 resumes at screen 2.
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
        elapsedTicks += MainCanvas.frameDelta;
        if (elapsedTicks > 3000) {
            // The HUD header flips between pages 0 and 1 every 3000 ms.
            cycleIndex++;
            if (cycleIndex >= 2) {
                cycleIndex = 0;
            }
            elapsedTicks = 0;
        }
        ShotController2 self = this;
        releaseKeyIfExpired();
        // Menu 1, and menu 2 while the meter is not aimed, close after 3000 ms without input. An
        // aimed swing menu stays open.
        menuTimeout: {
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
                // A message is shown only after the labels have settled and no other message is
                // open. The event at the end of the queue comes first.
                if (eventCount == 3 && !golfer.sceneManager.active) {
                    ShotController2 queueOwner = this;
                    // 30 marks an empty queue
                    byte action = bufferLength > 0 ? queueOwner.actionQueue[--queueOwner.bufferLength] : (byte) 30;
                    currentAction = action;
                    if (action == 30) {
                        updateShotButtons(false);
                        pauseFlag = 0;
                        showScreen(screenMode);
                        break;
                    }
                    int textFlags = 0;
                    int screenLayer = 2;
                    byte textAction = action;
                    ShotController2 owner = this;
                    short textId;
                    // Maps the event code to its text id. Event 63 takes its text from the
                    // challenge table, and unknown codes give -1.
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
                            textId = owner.golfer.soundManager.getNormal((byte) (owner.golfer.settings.currentSlot % 5), owner.golfer.settings.holeIndex, owner.golfer.settings.shotIndex);
                            break;
                        case 64:
                            textId = 292;
                            break;
                        default:
                            textId = -1;
                            break;
                    }
                    short messageId = textId;
                    int difficultyFlag = 0;
                    // Difficulty adds flag 8, 16 or 32 to award messages.
                    if (mobile.settings.difficultyA == 0) {
                        difficultyFlag = 8;
                    } else if (mobile.settings.difficultyA == 1) {
                        difficultyFlag = 16;
                    } else if (mobile.settings.difficultyA == 2) {
                        difficultyFlag = 32;
                    }
                    switch (action) {
                        case 38:
                            {
                                updateShotDistance(mobile);
                                int effect = getEffectValue((int) action, mobile.settings.difficultyA);
                                int value = golfer.computeStat(effect, 4, golfer.settings.unitSystem);
                                mobile.sceneManager.setupMessage(5, messageId, 19, 3, value, Mobile.scratchBuffer);
                                break;
                            }
                        case 39:
                            {
                                int effect = getEffectValue((int) action, mobile.settings.difficultyA);
                                int value = golfer.computeStat(effect, 1, golfer.settings.unitSystem);
                                mobile.sceneManager.setupMessage(5, messageId, 19, 3, value, Mobile.scratchBuffer);
                                break;
                            }
                        case 40:
                        case 41:
                            mobile.sceneManager.showMessageWithFlags(5, messageId, 19, 2, getEffectValue((int) action, mobile.settings.difficultyA));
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
                            mobile.sceneManager.showMessage(difficultyFlag | 4 | 1, messageId, 19, 7);
                            break;
                        case 61:
                            mobile.sceneManager.showMessage(5, messageId, 7, 4);
                            // Event 61 is pushed on layer 28 instead of 2.
                            screenLayer = 28;
                            break;
                        case 62:
                            mobile.sceneManager.showMessage(difficultyFlag | 4 | 1, messageId, 19, 8);
                            break;
                        case 63:
                            {
                                int value = mobile.computeStat(mobile.soundManager.getHeightValue((byte) (mobile.settings.currentSlot % 5), mobile.settings.holeIndex, mobile.settings.shotIndex),
                                        4, mobile.settings.unitSystem);
                                labelText.setLength(0);
                                labelText.append(Mobile.scratchBuffer.toString());
                                mobile.sceneManager.setupMessage(5, messageId, 19, 3, value, labelText);
                                break;
                            }
                        case 64:
                            mobile.sceneManager.showMessage(difficultyFlag | 4 | 1, messageId, 19, 9);
                            break;
                        default:
                            mobile.sceneManager.showMessageWithFlags(5, messageId, 19, 2, getEffectValue((int) action, mobile.settings.difficultyA));
                            break;
                    }
                    // A code without text shows nothing. pauseFlag stays 1, so the next frame pops
                    // the next entry.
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
        switch (eventCount) {
            case 0:
                // Sliding out: +10 per frame until the offset is back at 0.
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
                    // Sliding in by labelWidth + 5 on screen 3, otherwise by 16 more for the icon.
                    // For example, labelWidth 40 stops at -61 after seven frames.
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
                // Sliding in by the width of the result label.
                if (chipCount < -(maxDepth + 5)) {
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

   /**
    * Returns a push vector from the direction angle and aimHeading, scaled by the club: 51 for
    * sorted clubs 0-2, 41 for 3-9, 31 for 10-12, and 0 (a zero vector) for any other index. The
    * result is the shared offsetVector.
    */
   public final Point getWindVector() {
      int wind = 0;
      switch(this.cameraModel.getSortedClubIndex()) {
      case 0:
      case 1:
      case 2:
         wind = 51;
         break;
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
         wind = 41;
         break;
      case 10:
      case 11:
      case 12:
         wind = 31;
         break;
      default:
         break;
      }

      this.offsetVector.x = -(
            (FixedMath.sinLookup(this.angle) * FixedMath.shiftUp4(this.aimHeading)) * wind
         );
      this.offsetVector.y = -(
            (FixedMath.cosLookup(this.angle) * FixedMath.shiftUp4(this.aimHeading)) * wind
         );
      return this.offsetVector;
   }


   /**
    * Returns a push of 350 times the lookups at 90 degrees either side of the meter heading: dir 1
    * gives -90, dir 2 gives +90, anything else gives (0, 0). The result is the shared
    * offsetVector.
    */
   public final Point getSideVector(byte dir) {
      this.offsetVector.x = 0;
      this.offsetVector.y = 0;
      switch(dir) {
      case 1:
         this.offsetVector.x
            = FixedMath.sinLookup(this.cameraModel.heading + FixedMath.shiftUp2(-90)) * 350;
         this.offsetVector.y
            = FixedMath.cosLookup(this.cameraModel.heading + FixedMath.shiftUp2(-90)) * 350;
         break;
      case 2:
         this.offsetVector.x
            = FixedMath.sinLookup(this.cameraModel.heading + FixedMath.shiftUp2(90)) * 350;
         this.offsetVector.y
            = FixedMath.cosLookup(this.cameraModel.heading + FixedMath.shiftUp2(90)) * 350;
      }

      return this.offsetVector;
   }


   /**
    * Draws the ball lie frame for the ball's surface at the bottom centre. The frame offset steps
    * by columnWidth: surface 2 gives 1, 3 gives 2, 5/6/10 give 3, 4/7/13 give 4, 12 gives 5, and
    * any other surface gives 0.
    */
   private void drawDistanceBar(Graphics g) {
      int length = 0;
      switch(this.ballPosition.surface) {
      case 1:
         length = 0;
         break;
      case 2:
         length = columnWidth;
         break;
      case 3:
         length = columnWidth << 1;
         break;
      case 4:
      case 7:
      case 13:
         length = columnWidth << 2;
         break;
      case 5:
      case 6:
      case 10:
         length = columnWidth * 3;
         break;
      case 12:
         length = columnWidth * 5;
      }

      this.distanceBarWidth = length;
      this.bestLapTime = 0;
      this.ballLieImage
         .drawRegion(
            g,
            90 - columnWidth / 2,
            295,
            columnWidth,
            this.ballLieImage.height,
            this.distanceBarWidth,
            0
         );
   }


   /**
    * Draws the top bar, the wind or height panel, the bottom tabs and, outside sub-mode 1, the
    * club, distance and stroke labels. When m is false the wind arrow is shown, and when true the
    * height and distance to the target.
    */
   private void drawHud(Graphics g, boolean m) {
      int color = g.getColor();
      this.hudTopDividerImage.drawAligned(g, 0, 0, 20);
      if (this.closeButton.visible) {
         this.cycleIndex = 0;
      }

      // Page 0 shows the challenge name and progress in sub-modes 1 and 5, otherwise stat 121.
      // Page 1 shows the hole number and its clubLoft.
      switch(this.cycleIndex) {
      case 0:
         switch(this.aimDirection3) {
         case 1:
         case 5:
            this.headerBuffer.setLength(0);
            this.distanceBuffer.setLength(0);
            this.headerBuffer
               .append(this.golfer.textTable.strings[this.golfer.soundManager.parts[this.golfer.settings.holeIndex].originX]);
            int v = this.golfer
               .soundManager.indexOf((int)this.golfer.settings.seriesIndex, this.golfer.settings.eventIndex, this.golfer.settings.holeIndex);
            int total = this.golfer.soundManager.countPoints(this.golfer.settings.holeIndex);
            this.distanceBuffer.append(v).append('/').append(total);
            break;
         default:
            this.headerBuffer.setLength(0);
            this.distanceBuffer.setLength(0);
            this.headerBuffer.append(this.golfer.textTable.strings[121]);
            this.distanceBuffer.append(this.golfer.settings.statValue);
         }
         break;
      case 1:
         this.headerBuffer.setLength(0);
         this.distanceBuffer.setLength(0);
         this.headerBuffer
            .append(this.golfer.textTable.strings[111])
            .append(" ")
            .append(this.golfer.settings.getTally());
         this.distanceBuffer
            .append(this.golfer.textTable.strings[110])
            .append(" ")
            .append(this.clubLoft[this.golfer.settings.getTally() - 1]);
      }

      StringBuffer header = new StringBuffer(26);
      StringBuffer allClubs = new StringBuffer(26);
      StringBuffer pinX = new StringBuffer(26);
      pinX.append(this.golfer.textTable.strings[111])
         .append(" 00");
      allClubs.append(this.golfer.textTable.strings[110]).append(" 0");
      header.append(this.golfer.textTable.strings[121]).append(" ");
      int w = Math.max(this.smallFont.measureWidth(pinX), this.smallFont.measureWidth(allClubs));
      w = Math.max(this.smallFont.measureWidth(header), w);
      this.ballSpriteAlt2
         .draw(
            g,
            this.headerBuffer,
            10,
            this.hudTopDividerImage.height / 2 - 2,
            2560
         );
      this.ballSpriteAlt2
         .draw(
            g,
            this.distanceBuffer,
            98,
            this.hudTopDividerImage.height / 2 - 2,
            8704
         );
      // While closeButton is shown, screens 14, 23, 24 and 25 show the height panel.
      if (this.closeButton.visible) {
         switch(this.screenMode) {
         case 14:
         case 23:
         case 24:
         case 25:
            m = true;
         }
      }

      if (!m) {
         // Picks the arrow frame nearest to the angle between heading and wind in 45 degree steps.
         // For example, h = 100 degrees gives (360 - 100 + 22) / 45 = 6, h = -100 gives 2, and h =
         // 10 gives 8, which wraps to 0.
         int h = this.aimVector.x - this.angle;
         h %= FixedMath.shiftUp2(360);
         int wind = 0;
         // Pick one of eight direction frames, rounding to the nearest 45 degrees
         if (h > 0) {
            wind = (FixedMath.shiftUp2(360) - Math.abs(h) + FixedMath.shiftUp2(22))
               / FixedMath.shiftUp2(45);
         } else {
            wind = (Math.abs(h) + FixedMath.shiftUp2(22)) / FixedMath.shiftUp2(45);
         }

         if (wind > 7) {
            wind = 0;
         }

         // The strength is scaled by 3600 before conversion for display.
         int deg = this.aimHeading * 3600;
         this.gaugeImage
            .drawRegion(g, 100, 0, defaultDepth, defaultOffset, wind * defaultDepth, 0);
         int windy = this.golfer.computeStat(deg, 3, this.golfer.settings.unitSystem);
         this.headerBuffer.setLength(0);
         this.headerBuffer
            .append(windy)
            .append(" ")
            .append(Mobile.scratchBuffer);
         this.smallFont.measureWidth(this.headerBuffer);
         String text = this.headerBuffer.toString();
         this.headerBuffer.setLength(0);
         this.headerBuffer.append(text.toUpperCase());
         this.lineFont
            .draw(
               g,
               this.headerBuffer,
               180 - defaultDepth - 2 + 8,
               this.panelFont.height / 2 - 2,
               8704
            );
      } else {
         int height = this.golfer.resourceCache.lighting.elevationAt(this.aimDirection, this.aimDirection);
         this.deltaVec.x = FixedMath.fromFixed4(this.ballPosition.position.x);
         this.deltaVec.y = FixedMath.fromFixed4(this.ballPosition.position.y);
         this.deltaVec.z = FixedMath.fromFixed4(this.ballPosition.position.z);
         int terrainHeight = this.golfer.resourceCache.lighting.elevationAt(this.deltaVec, this.aimDirection);
         int windx = 0;
         // The height panel shows the distance to the target split into two units. With unitSystem
         // 1 it is /100 and %100, otherwise /36 and %36. For example, 250 in unit system 1 gives 2
         // and 50.
         int wind2 = this.golfer.computeStat(height - terrainHeight << 4, 2, 1);
         height = Math.abs(
            this.golfer
               .computeStat(FixedMath.sqrtFixed8(this.lieIndex), 2, this.golfer.settings.unitSystem)
         );
         StringBuffer features;
         int value;
         int remainder;
         if (this.golfer.settings.unitSystem == 1) {
            features = this.golfer.textTable.strings[120];
            value = height / 100;
            remainder = height % 100;
         } else {
            features = this.golfer.textTable.strings[119];
            value = height / 36;
            remainder = height % 36;
         }

         this.headerBuffer.setLength(0);
         this.distanceBuffer.setLength(0);
         this.headerBuffer.append(value).append(features);
         this.distanceBuffer.append(remainder).append(Mobile.scratchBuffer);
         int headerWidth = 0;
         int remarkWidth = 0;
         pinX.setLength(0);
         pinX.append("00").append(features).append(" 00").append(Mobile.scratchBuffer);
         headerWidth = this.smallFont.measureWidth(pinX);
         headerWidth = this.smallFont.measureWidth(this.headerBuffer);
         remarkWidth = this.smallFont.measureWidth(this.distanceBuffer);
         String text = this.headerBuffer.toString();
         this.headerBuffer.setLength(0);
         this.headerBuffer.append(text.toUpperCase());
         text = this.distanceBuffer.toString();
         this.distanceBuffer.setLength(0);
         this.distanceBuffer.append(text.toUpperCase());
         this.lineFont
            .draw(
               g,
               this.headerBuffer,
               130 + windx,
               this.panelFont.height / 2,
               2560
            );
         this.lineFont
            .draw(
               g,
               this.distanceBuffer,
               130 + windx + this.lineFont.measureWidth(this.headerBuffer) + 2,
               this.panelFont.height / 2,
               2560
            );
      }

      // The bottom tab image is repeated across the 180 px width.
      for(int pin = 0; pin < 180; pin += hudTabsBottomImage.width) {
         hudTabsBottomImage
            .drawAligned(g, pin, 320 - hudTabsBottomImage.height, 20);
      }

      if (this.aimDirection3 != 1) {
         int type = this.cameraModel.getSortedClubIndex();
         this.clubBarWidth = 0;
         this.clubBarOffset = 0;
         // Sorted clubs 3-12 use frame 1 of the club icon, club 13 frame 2, and 0-2 frame 0.
         switch(type) {
         case 0:
         case 1:
         case 2:
            this.clubBarWidth = 0;
            break;
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
            this.clubBarWidth = defaultWidth;
            break;
         case 13:
            this.clubBarWidth = defaultWidth << 1;
            break;
         default:
            break;
         }

         if (!this.closeButton.visible) {
            this.drawDistanceBar(g);
         }

         if (this.screenMode != 4 && this.screenMode != 7) {
            int forceDisplay = this.cameraModel.getCurrentClub().getDistance(this.clubIndex2);
            // Without a club distance, the root of lieIndex is shown instead.
            if (forceDisplay == 0) {
               forceDisplay = FixedMath.sqrtFixed8(this.lieIndex) >> 4;
            }

            int forceDisplayValue = this.golfer
               .computeStat(forceDisplay, 0, this.golfer.settings.unitSystem);
            this.headerBuffer.setLength(0);
            this.distanceBuffer.setLength(0);
            this.headerBuffer
               .append(this.golfer.textTable.strings[this.cameraModel.getCurrentClub().clubId])
               .append(" ");
            this.distanceBuffer.append(forceDisplayValue).append(Mobile.scratchBuffer);
            if (!this.closeButton.visible) {
               String text = this.headerBuffer.toString();
               this.headerBuffer.setLength(0);
               this.headerBuffer.append(text.toUpperCase());
               text = this.distanceBuffer.toString();
               this.distanceBuffer.setLength(0);
               this.distanceBuffer.append(text.toUpperCase());
               this.lineFont
                  .draw(
                     g,
                     this.headerBuffer,
                     2,
                     275,
                     2560
                  );
               this.lineFont
                  .draw(
                     g,
                     this.distanceBuffer,
                     2 + 2 + this.lineFont.measureWidth(this.headerBuffer),
                     275,
                     2560
                  );
            }

            this.headerBuffer.setLength(0);
            this.distanceBuffer.setLength(0);
            // Right side: sub-mode 1 shows the hole strokes capped at the table limit, sub-mode 5
            // shows the next stroke, and other sub-modes show the next stroke unless the hole has
            // ended (screens 26-28).
            switch(this.aimDirection3) {
            case 1:
               int stroke = this.golfer.settings.getCell(golfer.settings.getTally());
               byte maxStroke = this.golfer.soundManager.parts[this.golfer.settings.holeIndex].layer;
               if (stroke > maxStroke) {
                  stroke = maxStroke;
               }

               this.headerBuffer.append(this.golfer.textTable.strings[293]);
               this.distanceBuffer.append(stroke).append('/').append(maxStroke);
               break;
            case 5:
               stroke = this.golfer.settings.getCell(golfer.settings.getTally()) + 1;
               maxStroke = this.golfer.soundManager.parts[this.golfer.settings.holeIndex].layer;
               if (stroke > maxStroke) {
                  stroke = maxStroke;
               }

               this.headerBuffer.append(this.golfer.textTable.strings[126]);
               this.distanceBuffer.append(stroke).append('/').append(maxStroke);
               break;
            default:
               this.headerBuffer.append(this.golfer.textTable.strings[115]).append(" ");
               boolean canPlayBunkers = true;
               if (this.screenMode == 26 || this.screenMode == 27 || this.screenMode == 28) {
                  canPlayBunkers = false;
               }

               this.distanceBuffer
                  .append(
                     this.golfer.settings
                           .getCell(this.golfer.settings.getTally())
                        + (canPlayBunkers ? 1 : 0)
                  );
            }

            if (!this.closeButton.visible) {
               String text = this.headerBuffer.toString();
               this.headerBuffer.setLength(0);
               this.headerBuffer.append(text.toUpperCase());
               text = this.distanceBuffer.toString();
               this.distanceBuffer.setLength(0);
               this.distanceBuffer.append(text.toUpperCase());
               this.lineFont
                  .draw(
                     g,
                     this.distanceBuffer,
                     180 - 2,
                     275,
                     8704
                  );
               this.lineFont
                  .draw(
                     g,
                     this.headerBuffer,
                     180
                        - 2
                        - this.lineFont.measureWidth(this.distanceBuffer)
                        - 2,
                     275,
                     8704
                  );
            }
         }
      }

      switch(this.screenMode) {
      case 5:
      case 8:
         this.golfer
            .drawSoftkeys(
               g,
               -1,
               -1,
               true
            );
         break;
      case 6:
      case 9:
         this.golfer
            .drawSoftkeys(
               g,
               -1,
               -1,
               true
            );
      }

      g.setColor(color);
   }


   private void drawPowerMeter(Graphics g) {
      this.scoreBarImage.drawAt(g, 11, 100);
      // The fill snaps to the nearest 5%: 47 gives 45 and 48 gives 50. It grows upward from the
      // bottom of a 100 px bar at y 100.
      int fillH = (this.cameraModel.power + 2) / 5 * 5;
      this.scoreFillImage.drawRegion(g, 11, 100 + (100 - fillH), this.scoreFillImage.width, fillH, 0, 100 - fillH);
      // The marker shows powerPercent, the power the target needs, snapped the same way.
      int waterPegStart = (this.powerPercent + 2) / 5 * 5;
      this.scoreMarkerImage.drawAligned(g, 11, 100 + (99 - waterPegStart), 6);
      StringBuffer powerStr = new StringBuffer(26);
      powerStr.append(this.cameraModel.power).append("%");
      int pIX = 11 + (this.scoreBarImage.width - this.smallFont.measureWidth(powerStr)) / 2;
      int pIY = 100 - this.smallFont.measureHeight(powerStr) / 2;
      this.smallFont
         .draw(
            g,
            powerStr,
            pIX,
            pIY,
            2560
         );
   }


   /**
    * Draws two distance rows starting at x offsetX + 180, so a negative offsetX slides them in
    * from the right. The first row is par converted, with icon frame 0. The second is uY
    * converted, with icon frame 16. labelWidth records the wider row for the slide in update.
    */
   private void drawScoreComparison(Graphics g, int offsetX, int par, int uY) {
      int Y = 220;
      int aX = 0;
      int bX = 0;
      int tempDistance = this.golfer.computeStat(par, 0, this.golfer.settings.unitSystem);
      this.statusText.setLength(0);
      this.statusText.append(tempDistance).append(Mobile.scratchBuffer);
      aX = this.smallFont.measureWidth(this.statusText);
      int otherDistance = this.golfer.computeStat(uY, 0, this.golfer.settings.unitSystem);
      this.statusText.setLength(0);
      this.statusText.append(otherDistance).append(Mobile.scratchBuffer);
      bX = this.smallFont.measureWidth(this.statusText);
      int heightOfText;
      int gapBetweenLabels;
      // The wider label is drawn flush left, the narrower one is shifted right by the difference
      if (aX > bX) {
         this.labelWidth = aX;
         gapBetweenLabels = aX - bX;
         this.headerBuffer.setLength(0);
         this.golfer.computeStat(par, 0, this.golfer.settings.unitSystem);
         this.headerBuffer.append(tempDistance).append(Mobile.scratchBuffer);
         heightOfText = 0;
         this.distanceIconImage
            .drawRegion(g, offsetX + 180, Y + heightOfText + 2, 16, this.distanceIconImage.height, 0, 0);
         this.smallFont
            .draw(
               g,
               this.headerBuffer,
               offsetX + 180 + 16,
               Y + heightOfText,
               0
            );
         heightOfText += this.smallFont.maxBaseline + 2;
         this.arrowImage.drawAt(g, offsetX + 180, Y + heightOfText);
         heightOfText += 4;
         this.golfer.computeStat(uY, 0, this.golfer.settings.unitSystem);
         this.headerBuffer.setLength(0);
         this.headerBuffer.append(otherDistance).append(Mobile.scratchBuffer);
         this.distanceIconImage
            .drawRegion(g, offsetX + 180 + gapBetweenLabels, Y + heightOfText + 3, 16, this.distanceIconImage.height, 16, 0);
         this.smallFont
            .draw(
               g,
               this.headerBuffer,
               offsetX + 180 + 16 + gapBetweenLabels,
               Y + heightOfText,
               0
            );
         heightOfText += this.smallFont.maxBaseline + 2;
         this.arrowImage
            .drawAt(g, offsetX + 180 + gapBetweenLabels, Y + heightOfText);
      } else {
         this.labelWidth = bX;
         gapBetweenLabels = bX - aX;
         this.headerBuffer.setLength(0);
         this.golfer.computeStat(par, 0, this.golfer.settings.unitSystem);
         this.headerBuffer.append(tempDistance).append(Mobile.scratchBuffer);
         heightOfText = 0;
         this.distanceIconImage
            .drawRegion(
               g,
               offsetX + 180 + gapBetweenLabels,
               Y + heightOfText + 2,
               16,
               this.distanceIconImage.height,
               0,
               0
            );
         this.smallFont
            .draw(
               g,
               this.headerBuffer,
               offsetX + 180 + 16 + gapBetweenLabels,
               Y + heightOfText,
               0
            );
         heightOfText += this.smallFont.maxBaseline + 2;
         this.arrowImage
            .drawAt(g, offsetX + 180 + gapBetweenLabels, Y + heightOfText);
         heightOfText += 4;
         this.headerBuffer.setLength(0);
         this.golfer.computeStat(uY, 0, this.golfer.settings.unitSystem);
         this.headerBuffer.append(otherDistance).append(Mobile.scratchBuffer);
         this.distanceIconImage
            .drawRegion(g, offsetX + 180, Y + heightOfText + 3, 16, this.distanceIconImage.height, 16, 0);
         this.smallFont
            .draw(
               g,
               this.headerBuffer,
               offsetX + 180 + 16,
               Y + heightOfText,
               0
            );
         heightOfText += this.smallFont.maxBaseline + 2;
         this.arrowImage.drawAt(g, offsetX + 180, Y + heightOfText);
      }
   }


   private void drawStatusIcons(Mobile m, Graphics g) {
      int i = 0;
      int index = 0;

      // Collect the text ids of all status flags that are set
      for(int j = 0; j < 32; ++j) {
         this.ballPath[j] = 0;
         int status = m.settings.statusFlags & 1 << j;
         if (status != 0) {
            int id = 0;
            switch(status) {
            case 1:
               id = 150;
               break;
            case 2:
               id = 161;
               break;
            case 4:
               id = 163;
               break;
            case 8:
               id = 151;
               break;
            case 16:
               id = 152;
               break;
            case 32:
               id = 153;
               break;
            case 64:
               id = 154;
               break;
            case 128:
               id = 155;
               break;
            case 256:
               id = 156;
               break;
            case 512:
               id = 157;
               break;
            case 1024:
               id = 158;
               break;
            case 2048:
               id = 159;
               break;
            case 4096:
               id = 164;
               break;
            case 8192:
               id = 162;
               break;
            case 16384:
               id = 160;
               break;
            case 32768:
               id = 165;
               break;
            case 65536:
               id = 166;
            }

            this.ballPath[index] = (short)id;
            ++index;
         }
      }

      // The box fits 2 to 10 entries plus three lines.
      int max = Math.max(2, Math.min(10, index));
      int height = (max + 3) * this.ballSpriteAlt.lineHeight;
      m.clock.drawBackground(g, i);
      Painter.drawFrame(
         g,
         3,
         160 - (height >> 1) - 3,
         174,
         height,
         1,
         (this.smallFont.lineHeight << 1) + 3
      );
      i = 160 - (height >> 1);
      int maxX = 180;
      // When the text has more pages, the scroll arrows take width away from the text area.
      if (index > 0) {
         if (this.smallFont.hasPreviousPage()) {
            maxX = 180
               - this.golfer.menuManager.menu.drawUpArrow(
                  g,
                  180 - 1,
                  i + this.smallFont.lineHeight + 2
               )
               - 2;
         }

         if (this.smallFont.hasNextPage()) {
            int scrollBarX = 180 - 1;
            int scrollBarY = i - 3;
            maxX = 180
               - this.golfer.menuManager.menu.drawScrollBar(g, scrollBarY, height, scrollBarX) - 2;
         }
      }

      this.smallFont
         .draw(
            g,
            this.golfer.textTable.strings[286],
            maxX >> 1,
            i,
            4096
         );
      i += this.smallFont.lineHeight;
      this.headerBuffer.setLength(0);
      this.headerBuffer.append(this.golfer.textTable.strings[121]).append(": ").append(m.settings.statValue);
      this.smallFont
         .draw(
            g,
            this.headerBuffer,
            maxX >> 1,
            i,
            4096
         );
      i += this.smallFont.maxBaseline + 6;
      // The text is laid out once after applyAction case 28 sets loaded. Each entry is the award
      // name plus text 287, joined by '~'.
      if (this.loaded) {
         this.loaded = false;
         this.hudText.setLength(0);

         for(int j = 0; j < index; ++j) {
            this.hudText
               .append(this.golfer.textTable.strings[this.ballPath[j]]).append(" ");
            this.hudText.append(this.golfer.textTable.strings[287]);
            if (j < index - 1) {
               this.hudText.append('~');
            }
         }

         this.ballSpriteAlt.saveBounds();
         this.ballSpriteAlt.setBounds(maxX - 20, height - (this.smallFont.lineHeight << 1));
         this.ballSpriteAlt.layoutText(this.hudText);
         this.ballSpriteAlt.restoreBounds();
      }

      this.ballSpriteAlt.saveBounds();
      this.ballSpriteAlt.setBounds(maxX, height - (this.smallFont.lineHeight << 1));
      this.ballSpriteAlt.drawAt(g, maxX >> 1, i, 4352);
      this.ballSpriteAlt.restoreBounds();
      // The right softkey button is hidden while the panel is shown.
      this.cursorState.setVisible(false);
      this.golfer.drawSoftkeys(g, 19, -1, false);
   }


   /**
    * Sets slot g's score for hole i to the profile value plus variance * roll / 256, with roll in
    * 0..99 for a non-negative draw. For example, variance 256 and roll 37 add 37.
    */
   private void adjustShotVariance(Mobile m, byte g, byte i) {
      int rand = FixedMath.nextState(this.course);
      rand %= 100;
      int var = mulShift8(m.settings.variance, rand);
      m.settings.cellValues[g][i] = m.profileStore.getByteAt(i);
      m.settings.cellValues[g][i] += var;
   }


   public final int getStrokeCount() {
      // Returns maxGear, which the constructor sets to toFixed4(-5).
      return this.maxGear;
   }

    
    /**
     * Combines a whole-unit position (shifted up 4) with an 8-bit fixed offset (shifted down 8)
     * and scales by -1500/2048. For example, v.x = 1 and p.x = 0 give -24000 >> 11 = -12. The
     * result is the shared offsetVector.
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
     * Only records the request and restarts frameTimer. The switch happens in applyAction at the
     * end of the next paint. Of several calls before then, the last one wins.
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
     * Nudges the heading one unit at a time until cellPos projects within x 89..91, around the 180
     * px screen's centre, for at most 15 tries. It returns the final heading. For example, a
     * projection at 95 raises the heading each try.
     */
    private int alignToCell(Mobile gc, Vector3 cellPos) {
        int attempts = 15;
        do {
            gc.resourceCache.worldToScreenAlt(cellPos, offsetVector);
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
        // The full 180 by 320 screen.
        g.setClip(0, 0, 180, 320);
    }


    /**
     * Grows the box to at least w by h around its centre, then keeps it on screen below clipTop.
     * For example, a 30 by 20 box at (5, 100) with a 50 by 50 minimum becomes 50 by 50 at (0, 85).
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
        // The right and bottom edges are kept 1 px inside the screen.
        if (x + width > 180) {
            x = 180 - width - 1;
        }
        if (y + height > 320) {
            y = 320 - height - 1;
        }
        aabb.setEdges(x, y, width, height);
    }


    /**
     * Rebuilds the touch controls for a screen. Nothing changes while a message is open.
     */
    public final void showScreen(int screenId) {
        if (golfer.sceneManager.active) {
            return;
        }
        // A different screen releases any held touch so it does not carry over.
        if (screenId != lastScreenId) {
            ((TouchGameCanvas) cameraTrack).releaseAll();
        }
        ((TouchGameCanvas) cameraTrack).clearTouchControls();
        ((TouchGameCanvas) cameraTrack).reset();
        // The two softkey buttons are present on every screen except 39.
        if (screenId != 39) {
            ((TouchGameCanvas) cameraTrack).addTouchControl(leftButton);
            ((TouchGameCanvas) cameraTrack).addTouchControl(cursorState);
        }
        lastScreenId = screenId;
        // While messages are shown, only the softkey buttons are added, and they are visible only
        // while a message is in progress.
        if (pauseFlag == 1) {
            if (currentAction != 30) {
                updateShotButtons(true);
            }
            return;
        }
        closeButton.setVisible(false);
        ((TouchGameCanvas) cameraTrack).addTouchControl(closeButton);
        switch (screenId) {
            case 5:
            case 8: 
            case 9:
                break;
            // Screens other than 5, 8 and 9 end demo mode and force a scene redraw.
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
                // Menu 1 adds the club selector arrows and options bar on screen 5, and the target
                // arrows and lower bar on screens 8 and 9.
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


    private void showShotButton(int i) {
        // Button ids 2100 and up map to aimButtons[id - 2100].
        aimButtons[i - 2100].setVisible(true);
        ((TouchGameCanvas) cameraTrack).addTouchControl(aimButtons[i - 2100]);
    }


    private void showClubButton(int i) {
        // Button ids 2200 and up map to clubButtons[id - 2200].
        clubButtons[i - 2200].setVisible(true);
        ((TouchGameCanvas) cameraTrack).addTouchControl(clubButtons[i - 2200]);
    }


    /**
     * Turns touch events into synthetic key codes on the canvas or into handleAction calls. It
     * returns true when the event was used. Events are ignored while handleKey holds a key.
     */
    public final boolean onControlEvent(LayoutBox button, short eventType) {
        if (bounceCount != 0) {
            return false;
        }
        switch (button.id) {
            // The turn buttons first close the menu, then fall through to act as the matching
            // arrow.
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
                    // The release also stamps lastInputTime, so the menu stays open 3000 ms after
                    // the last arrow release.
                    case 2: 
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
                // In screens 8 and 9 the key is pressed on event 4 and released on event 5.
                // Elsewhere both happen on event 5.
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
                // In the swing menu on screens 5 and 8 this button is the swing control: event 1
                // starts, 2 cancels and 5 releases.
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
     * Opens menu newMenu and rebuilds the buttons. Leaving the swing menu resets the meter. A
     * change into or out of screen 5 forces a redraw. The timeout always restarts.
     */
    public final void changeMenuState(int newMenu) {
        if (newMenu != menuIndex) {
            if (menuIndex == 2) {
                cameraModel.reset();
            }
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


    private void handleAction(int action) {
        // Touch actions are ignored while the meter is in state 1.
        if (cameraModel.state == 1) {
            return;
        }
        switch (action) {
            case 1: 
                ((TouchGameCanvas) cameraTrack).clearTouchControls();
                ((TouchGameCanvas) cameraTrack).reset();
                TouchControls.getInstance().clearScreen();
                // The screen is left on the next update rather than inside the touch handler.
                editorMode = true;
                break;
            case 2: 
                // Unless a swing is in progress, aiming goes to target editing (screen 6).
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
                // Starts the swing once: the meter enters power mode and the menu timeout is
                // turned off.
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
                if (pendingAction) {
                    pendingAction = false;
                    if (!cameraModel.done) {
                        lastInputTime = System.currentTimeMillis();
                        menuIndex = 0;
                    }
                    ShotController shot = this.cameraModel;
                    if (shot.state != 4 && shot.state != 1 && shot.state != 0 && shot.power > 0) {
                        // A shot of 30% or less from surface 1 is cancelled: the meter stops and
                        // message 316 is shown. Other shots with power above 0 start the swing
                        // animation.
                        if (shot.power <= 30 && shot.game.ballPosition.surface == 1) {
                            shot.stateTime = 0;
                            shot.setPowerMode(false);
                            shot.game.golfer.sceneManager.showMessage(5, 316, 19, 0);
                            shot.game.updateShotButtons(true);
                            shot.game.changeMenuState(0);
                            shot.game.pauseFlag = 1;
                            shot.game.showScreen(shot.game.screenMode);
                            shot.game.golfer.gameCanvas.pushScreen(shot.game.golfer.sceneManager, 2);
                        } else {
                            shot.setAnimState((byte) 1);
                        }
                    } else if (shot.power <= 0) {
                        shot.setAnimState((byte) 0);
                    }
                    // Power within 5 points of the needed percentage makes the device vibrate when
                    // vibration is on.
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
                    // Cancels the swing and resets the meter.
                    cameraModel.reset();
                    return;
                }
                break;
        }
    }


    public final void paintControl(Graphics g, LayoutBox button) {
        // Controls stay hidden during the first frames after some screen entries.
        if (actionDelay > 0) {
            return;
        }
        switch (button.id) {
            case 2000: 
                drawHud(g, false);
                break;
            case 2100: {
                // Sheets hold four frames: the arrows use frame 3 or 2 when pressed, and 1 or 0
                // when not.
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
                // Draws the bar from right to left: the right cap from the second half of the
                // image, then the first half repeated until it passes the left edge.
                int useableWidth = button.width;
                int section = scrollBar.width / 2;
                int x = button.x + useableWidth - section;
                scrollBar.drawRegion(g, x, button.y, section, scrollBar.height, section * 1, 0);
                x -= section;
                for (int i = x; i > -section; i -= section) {
                    scrollBar.drawRegion(g, i, button.y, section, scrollBar.height, 0 * section, 0);
                }
                // Without a club distance, the root of lieIndex is shown.
                int power = cameraModel.getCurrentClub().getDistance(clubIndex2);
                if (power == 0) {
                    power = (FixedMath.sqrtFixed8(lieIndex) >> 4);
                }
                logBuffer.setLength(0);
                int displayValue = golfer.computeStat(power, 0, this.golfer.settings.unitSystem);
                logBuffer.append((Object) golfer.textTable.strings[cameraModel.getCurrentClub().clubId]).append(" ");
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
                // The pause button shows the second half of its image while pressed.
                countdownBar.drawRegion(g, 160, 296, half, countdownBar.height, actionButton.active ? half : 0, 0);
                break;
        }
    }


    private void paintClipIcon(Graphics g, LayoutBox button) {
        // The clip is not put back, so the drawing that follows in paintControl stays below
        // clipTop.
        g.setClip(0, clipTop, 180, 320 - clipTop);
        int x = button.x + button.width / 2 - clubIcon.width / 2;
        int y = button.y + button.height / 2 - clubIcon.height / 2;
        g.drawImage(clubIcon.image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    final void updateShotButtons(boolean visible) {
        // A softkey button is shown only when the Mobile has a label for that softkey (-1 means
        // none).
        leftButton.setVisible(visible && golfer.leftSoftkey != -1);
        cursorState.setVisible(visible && golfer.rightSoftkey != -1);
    }


    // Holds the key until releaseKeyIfExpired() sees the release time pass.
    public final synchronized boolean handleKey(int keyCode, boolean forceRelease) {
        // A key still held from a previous call blocks new ones.
        if (bounceCount != 0) {
            return false;
        }
        bounceCount = 0;
        keyReleaseTime = -1;
        // Key 2 becomes -315 and key 1 becomes -316.
        if (keyCode == 2) {
            bounceCount = -315;
        } else if (keyCode == 1) {
            bounceCount = -316;
        } else {
            return false;
        }
        // Only menu 1 handles these keys. Screen 5 with another menu falls through to the default
        // and drops the key.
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
            default:
                bounceCount = 0;
                keyReleaseTime = -1;
                return false;
            case 8:
            case 9:
                switch (menuIndex) {
                    case 1: 
                        cameraTrack.keyPressed(bounceCount);
                        // In screens 8 and 9 the key stays pressed for 250 ms, or 750 ms with
                        // forceRelease, and update releases it through releaseKeyIfExpired.
                        setKeyReleaseTime(System.currentTimeMillis() + (forceRelease ? 750 : 250));
                        return true;
                }
                bounceCount = 0;
                keyReleaseTime = -1;
                return false;
        }
    }


    /**
     * Synchronized on this, like handleKey, so the hold time and the held key change together.
     */
    private synchronized void setKeyReleaseTime(long time) {
        keyReleaseTime = time;
    }


    private synchronized void releaseKeyIfExpired() {
        // Releases the held key once its time has passed and clears both fields. update calls it
        // every frame.
        if (bounceCount != 0 && keyReleaseTime != -1 && System.currentTimeMillis() > keyReleaseTime) {
            keyReleaseTime = -1;
            cameraTrack.keyReleased(bounceCount);
            bounceCount = 0;
        }
    }

    /**
     * Squared horizontal distance between two points, unscaled (dx * dx + dz * dz).
     */
    private static int getEffectValue(Vector3 a, Vector3 b)
    {
        int dx = a.x - b.x;
        int dz = a.z - b.z;
        // For example, (3, _, 4) against the origin gives 25. Deltas above 46340 per axis overflow
        // the square.
        return dx * dx + dz * dz;
    }
}
