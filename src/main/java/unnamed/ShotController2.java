package unnamed;

import FendaRio.EASports.Mobile;

public final class ShotController2 implements Tickable, Listener
{
    private static int clubOffset = FP.sht2(-10);
    private static int mTen = FP.sht2(10);
    public static final int ACTION_HALF_SPEED = FP.i2f4(-4);
    private static int LOOK_PITCH = FP.f4I(-1152);
    private static int HEIGHT_OFFSET = FP.i2f4(-4);
    private static int DISTANCE_OFFSET = FP.sht2(25);
    /**
     * Dividing by 4 before multiplying by 3 drops any remainder of the quarter.
     */
    public static final int ACTION_THREE_QUARTERS = (FP.i2f4(1) / 4 * 3);
    private static int minSpeed = FP.sht2(25);
    public static final int ACTION_ONE = FP.sht2(1);
    private static int passLimit = FP.sht2(18);
    private static int labelOffset = FP.sht2(25);
    private static int horizonLimit = FP.sht2(20);
    private static int MIN_SWING = FP.sht2(45);
    private static int MAX_SWING = FP.sht2(135);
    private static int columnWidth = 100;
    public static int maxPower = 100;
    private static int defaultWidth = 100;
    private static int defaultDepth = 100;
    private static int defaultOffset = 100;
    byte swingPhase;
    private int ballSize;
    private boolean active = true;
    private boolean paused;
    byte aimDirection2;
    boolean ballInAir;
    boolean finishedLap;
    boolean hazardHit;
    private boolean dirty;
    private boolean inPlayFrame;
    private boolean lockInput;
    private static long lastTickTime = 0L;
    private boolean aimLocked;
    private Point aimPoint;
    private Entity aimVector2;
    private int distanceBarWidth;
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
    private Vector3 aimEnd;
    int flagIndex;
    public final Vector3 targetPoint;
    private Vector3 ballSpot;
    public int powerPercent;
    public int lieIndex;
    private int aimAngle;
    public int clubIndex2;
    private int clubIndex;
    private boolean hasLie;
    private byte lastAction;
    private byte defaultAction;
    public IntBox course;
    public byte[] clubLoft;
    public short[][] terrainGrid;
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
    private SpriteAnimator aimBob;
    private SpriteAnimator aimBobState;
    private SpriteAnimator flagBob;
    private SpriteAnimator upBob;
    private SpriteAnimator downBob;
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
    private StringBuffer headerBuffer;
    private StringBuffer distanceBuffer;
    private StringBuffer labelText;
    private final Point ballArea;
    private final Point ballScreenPoint;
    private int flagBits;
    private final Vector3 landingPoint;
    private int lastDelta;
    private byte cameraMode;
    public ComponentStack currentShot;
    public byte pauseFlag;
    public int chipCount;
    public int eventCount;
    private int bonusIndex;
    private int maxDepth;
    private int maxGear;
    private int aimHeading;
    private int angle;
    public byte screenMode;
    private byte cursorMode;
    public byte aimDirection3;
    private byte autoFollowMode;
    protected final Vector3 aimDirection;
    private int ballHeightLevel;
    private int elapsedTicks;
    private byte cycleIndex;
    private byte shotStep;
    private byte currentLevel;
    private byte actionStage;
    private int lookAhead;
    private int cameraTilt;
    private int idleTicks;
    private String playerName;
    private byte frameDelay;
    private static boolean editorMode;
    private boolean hasPending;
    int gameState;
    private int frameTimer;
    private int sweepX;
    private int pitchAngle;
    private int aimBias;
    private int aimLength;
    private final Vector3 focusPoint;
    private byte[] actionQueue;
    private int bufferLength;
    private int labelWidth;
    private Vec2[] sceneryObjects;
    private boolean aimLocked2;
    private short availableClubs;
    private int clubChoice;
    private int bonusCount;
    ByteWriter collisionSystem;
    private final Vector3 probe;
    private final Vector3 deltaVec;
    private final Vector3 upVec;
    private final Vector3 dropPoint;
    private final Vec3 ballRenderer;
    private final Point pathVector,  tempPoint2,  offsetVector;
    private byte cheatLevel;
    private byte buttonMask;
    short enteredNumber;
    private int scoreA;
    private int scoreStep;
    private int scoreBase;
    private MainCanvas cameraTrack;
    private ImageResource countdownBar;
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
     * Shifts a left by d bits and divides by b; returns 0 when b is 0.
     */
    public static final int mulDiv(int a, int b, int d)
    {
        // A zero divisor yields 0 instead of throwing ArithmeticException.
        if (b == 0)
        {
            return 0;
        }

        // Shifting before dividing keeps d bits of fraction in the quotient. a << d overflows int
        // when a needs more than 31 - d bits.
        return (a << d) / b;
    }

    /**
     * Fixed-point multiplication with 8 fractional bits.
     */
    public static final int mulShift8(int s, int x)
    {
        // The product s * x must fit in int before the shift; with 8 fractional bits, 256 stands
        // for 1.0.
        return s * x >> 8;
    }

    /**
     * Squared horizontal distance between two Vector3 points, each delta
     * converted and scaled down by 4 bits first.
     */
    public static final int distanceSquared(Vector3 a, Vector3 b)
    {
        // Each delta is converted out of 4-bit fixed point and then shifted down 4 more bits
        // before squaring.
        int dx = FP.fromFixed4(a.x - b.x) >> 4;
        int dz = FP.fromFixed4(a.z - b.z) >> 4;
        return dx * dx + dz * dz;
    }

    /**
     * Squared horizontal distance between two Vector3 points, with the deltas
     * and squares scaled down to avoid overflow.
     */
    private static int scaledDistanceSquared(Vector3 a, Vector3 b)
    {
        // Each delta is shifted down 2 bits and each square another 4, so the result is the true
        // squared distance divided by 256. This keeps larger deltas from overflowing int.
        int dx = (a.x - b.x) >> 2;
        int dz = (a.z - b.z) >> 2;
        return (dx * dx >> 4) + (dz * dz >> 4);
    }

    /**
     * Square root of (-distance * arcHeight << 8) divided by the product of
     * the cosine and sine of the elevation.
     */
    public static final int sinScaled(int arcHeight, int elevation, int distance)
    {
        // The product is negated before shifting, so the argument to sqrtFixed8 is positive only
        // when distance and arcHeight have opposite signs.
        int numerator = (-distance * arcHeight) << 8;
        // When cos * sin >> 8 comes out 0 for an elevation, the division below throws
        // ArithmeticException.
        int denominator = ((FP.cosLookup(elevation) * FP.sinLookup(elevation)) >> 8);
        return FP.sqrtFixed8(numerator / denominator);
    }

    /**
     * Round a fixed-point value with 4 fractional bits to the nearest integer.
     */
    public static final int roundToNibbleShift(int a)
    {
        // A fraction nibble of 8 or more rounds up. For example, 0x18 (1.5) becomes 0x28 and then
        // 2, and 0x17 becomes 1.
        if ((a & 0xF) >= 8)
        {
            a += 0x10;
        }
        return a >> 4;
    }

    /**
     * Multiply by 1.0936 (meters to yards) and round on the low nibble.
     */
    public static final int roundUnitsRatio(int a)
    {
        // The result stays in the input's fixed-point format, since there is no final shift. For
        // example, a = 160 gives 174 (0xAE), and its nibble 14 bumps it to 190.
        int result = a * 10936 / 10000;
        if ((result & 0xF) >= 8)
        {
            result += 0x10;
        }
        return result;
    }

    /**
     * Convert meters to inches: inch = meters * (1/0.0254).
     */
    public static final int metersToInches(int units)
    {
        // 3937 / 100 approximates 39.37 inches per meter. For example, 100 gives 3937. Its low
        // byte 0x61 is below 128, so nothing is added.
        int result = units * 3937 / 100;
        int low8 = result & 0xFF;
        // Rounding here tests the low 8 bits and adds 0x100, unlike the 4-bit nibble used by the
        // other conversions.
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
        units = FP.fromFixed4(units);
        // Integer division by 1000 drops any remainder before the 0.6214 ratio is applied, so
        // inputs under 1000 whole units give 0.
        int km = units / 1000;
        // The ratio is applied in whole units and then turned back into 4-bit fixed point with
        // f4I.
        int miles = FP.f4I(km * 6214 / 10000);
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
        units = FP.fromFixed4(units);
        // 328 / 100 approximates 3.28 feet per meter. The multiply comes before the divide so the
        // fraction is not lost first.
        int result = FP.f4I(units * 328 / 100);
        int nib = result & 0xF;
        if (nib >= 8)
        {
            result += 0x10;
        }
        return result;
    }

    public ShotController2()
    {
        // The two MarqueeText objects are created and discarded; only their constructors' effects
        // remain.
        new MarqueeText();
        new MarqueeText();
        aimLocked = false;
        aimPoint = new Point();
        aimVector2 = new Entity();
        statusText = new StringBuffer(64);
        // The shot path buffer has a fixed 32 entries.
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
        // Both arrays are sized for 18 entries, matching the per-hole counts read in loadCourse.
        clubLoft = new byte[18];
        terrainGrid = new short[3][18];
        headerBuffer = new StringBuffer(26);
        distanceBuffer = new StringBuffer(26);
        labelText = new StringBuffer(10);
        ballArea = new Point();
        ballScreenPoint = new Point();
        landingPoint = new Vector3();
        aimDirection = new Vector3();
        focusPoint = new Vector3();
        // The action queue has a fixed capacity of 28 bytes.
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
        // The first argument of each LayoutBox looks like an identifier (2000, 2302, 2303).
        closeButton = new LayoutBox(2000, 0, 0, 0xB4, 0);
        leftButton = new LayoutBox(2302, 0, 0, 0, 0);
        cursorState = new LayoutBox(2303, 0, 0, 0, 0);
        // 0x1E (30) is the starting action code. lastScreenId = -1 marks that no screen has been
        // recorded yet.
        currentAction = 0x1E;
        lastScreenId = -1;
        needsRedraw = false;
        logBuffer = new StringBuffer();
        // -1 marks that no key release time has been recorded yet.
        keyReleaseTime = -1L;
        cameraTrack = MainCanvas.instance;
        swingPhase = 0;
        pauseFlag = 0;
        eventCount = 0;
        maxGear = FP.i2f4(-5);
        aimVector.x = FP.sht2(90);
        aimVector.y = FP.sht2(0);
        // The time-based seed makes the starting angle below differ between runs.
        course.value = (int) System.currentTimeMillis();
        // 0x168 is 360, so the angle is a random whole number of degrees in the range 0 to 359. A
        // negative nextState result would give a negative remainder.
        angle = FP.sht2(FP.nextState(course) % 0x168);
        aimHeading = FP.i2f4(5);
        powerPercent = 100;
        active = true;
        screenMode = 1;
        shotStep = 1;
        currentLevel = 1;
        actionStage = 1;
        lookAhead = 1;
        // The ten scenery offsets use the angles index * 9, that is 0 to 81 in steps of 9. x
        // scales the negated sine by 50, and y scales the cosine by 90 and then subtracts 0x5A
        // (90).
        for (int index = 0; index < 10; ++index)
        {
            sceneryObjects[index] = new Vec2();
            sceneryObjects[index].x = (short) ((-FP.sinLookup(FP.sht2(index * 9)) * 50) >> 8);
            sceneryObjects[index].y = (short) (((FP.cosLookup(FP.sht2(index * 9)) * 90) >> 8) - 0x5A);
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
        StringBuffer nodeName = new StringBuffer(64);
        CourseConditions.appendCourseName(courseIndex, nodeName, false);
        if (!golfer.settings.courseFlags[courseIndex])
        {
            nodeName.append("/" + nodeName);
        }
        nodeName.append(".crs");
        // Read CRS file
        int offset = 0;
        // The resource name is the course name plus ".crs", with a "/" and the name appended again
        // when the course's flag in courseFlags is false.
        byte[] data = ResourceStore.loadPackageEntry(nodeName.toString());
        byte b0 = data[offset++];
        // The three magic checks are nested, so when any of 'C', 'R', 'S' does not match, nothing
        // is read and clubLoft and terrainGrid keep their earlier contents.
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
                        // The 18 single bytes come straight after the 3-byte magic, at offsets 3
                        // to 20, and keep their sign as Java bytes.
                        clubLoft[clubIdx] = data[offset++];
                    }
                    // Three rows of one little-endian short per hole
                    for (int row = 0; row < 3; ++row)
                    {
                        for (int hole = 0; hole < 18; ++hole)
                        {
                            // Shorts are little-endian: the byte at offset + 1 is the high byte.
                            // For example, bytes 0x34, 0x12 give 0x1234. The 54 shorts take 108
                            // bytes after the first 21.
                            int hi = 0xFF & data[offset + 1];
                            int lo = 0xFF & data[offset];
                            offset += 2;
                            // The cast to short means values of 0x8000 and above come out
                            // negative.
                            terrainGrid[row][hole] = (short) ((hi << 8) | lo);
                        }
                    }
                }
            }
        }
    }
}
