/*
 * Holds the game's saved settings, progress and statistics along with live round state, and moves
 * the saved part to and from the fixed 589-byte record tw.dat. The constructor allocates every
 * array, sets defaults, probes which named resources exist for indexes 0 to 5, and clears progress
 * through resetAll. load overwrites fields from the record in a set order, and save writes them
 * back in that same order and at the same offsets, so the two methods must change together. Small
 * helpers read counters and tables by indexing with gridWidth or currentSlot. The check methods
 * turn the probed presence flags into ready flags, which findFirstA and findFirstB then scan.
 */
package unnamed;

public final class CourseConditions {
    /**
     * Scratch buffer that the constructor, checkIronImages and checkPngImages share to build
     * resource names. Each use clears it first, so these calls must not overlap.
     */
    private StringBuffer nameBuffer = new StringBuffer(10);
    /**
     * One flag per index 0..5, set by checkIronImages and scanned by findFirstA. Every entry is
     * false until checkIronImages runs.
     */
    boolean[] ironReady;
    boolean[] pngReady;
    /**
     * Assigned only in the constructor. It is true when appendPrefix yields no name for the index
     * (indexes 0 and 5) or when the "_iron.png" resource exists. appendPrefix and checkIronImages
     * read it.
     */
    private boolean[] ironPresent;
    /**
     * Set in the constructor from whether appendName's stem plus ".crs" exists. checkPngImages
     * probes the alternative name only for indexes where this is false.
     */
    boolean[] crsPresent;
    /**
     * Zero means no language has been chosen, which isLocaleSet treats as unset; saved at offset
     * 1.
     */
    public byte language   ;
    public byte mode       ;
    public byte sound      ;
    public int scoreA    ;
    public int scoreB    ;
    public byte speed      ;
    public byte lives      ;
    public byte level      ;
    public byte stage      ;
    public byte bonus      ;
    private byte hintsOn    ;
    public byte musicOn    ;
    public byte volume     ;
    private byte fullscreen ;
    private byte touchMode  ;
    /**
     * Row index into cellValues and levelTallies for getCell, addCell, sumCells, getTally and
     * setTally, so it must stay within 0..6.
     */
    byte gridWidth    ;
    byte gridHeight   ;
    int totalTime   ;
    /**
     * Saved as a single byte, so only values from -128 to 127 survive a save followed by a load.
     */
    short startDelay;
    byte rowCount   ;
    byte colCount   ;
    byte rotation   ;
    byte flipMode   ;
    byte tileSet    ;
    byte paletteId  ;
    byte trailLength;
    byte turnCount  ;
    byte moveCount    ;
    byte undoCount    ;
    byte redoCount    ;
    byte pauseCount   ;
    byte resumeCount  ;
    byte cooldown     ;
    byte extraFlag    ;
    /**
     * Like startDelay, saved in one byte at offset 97, so only byte-range values round-trip.
     */
    short pace;
    /**
     * Seven bytes saved at offsets 98..104; reset zeroes them.
     */
    byte[] tallies;
    /**
     * Seven rows of 18 signed bytes. The row is chosen by gridWidth, and the column by the 1-based
     * number that getCell and addCell take.
     */
    byte[][] cellValues;
    /**
     * Seven entries, one per gridWidth value, reached through getTally/setTally or by explicit
     * index through getLevelTally/setLevelTally.
     */
    private byte[] levelTallies;
    /**
     * These three are final, so load and reset update their coordinates in place. They are saved
     * as three, two and three ints at offsets 35..66.
     */
    public final Vector3 playerTriple;
    public final Point playerPair;
    public final Vector3 enemyTriple;
    public short bestScore;
    public byte difficultyA;
    public byte difficultyB;
    public byte difficultyC;
    public byte difficultyD;
    public short timeLimit;
    public byte hintCount    ;
    /**
     * Index into slotStatus for rankFor, so it must stay 0..5.
     */
    public byte currentSlot;
    /**
     * 18 rows by 3 columns of shorts. countRows counts the nonzero rows in one column, and
     * clearTable zeroes every entry.
     */
    public short[][] slotCells  ;
    /**
     * Indexed [0..3][0..5][0..2]. countMarks and isFull read across the first two indexes for a
     * fixed third index.
     */
    public byte[][][] slotFlags ;
    /**
     * Six bit sets indexed by currentSlot; rankFor tests the bits 0x1, 0x2 and 0x4.
     */
    byte[] slotStatus;
    /**
     * Each statistics array from here down has three entries, indexed by the same n that the
     * average and percent helpers take.
     */
    public short[] attemptCounts ;
    public short[] successCounts ;
    public short[] totalCounts   ;
    public short[] failCounts    ;
    public short[] durationSums ;
    public int[] durationTotals  ;
    public short[] bonusSums   ;
    public short[] bonusCounts   ;
    public int[] bonusTotals ;
    public short[] streakSums   ;
    public short[] hitCounts      ;
    public short[] missCounts     ;
    public short[] perfectCounts  ;
    public short[] roundCounts   ;
    public short[] roundWins     ;
    public short[] roundLosses    ;
    public short[] roundDraws    ;
    public short[] roundBonus    ;
    public short[] roundPenalty  ;
    /**
     * Bit set that addFlags only ever ORs into; reset is what puts it back to 0.
     */
    public int flags;
    byte rankA      ;
    byte rankB      ;
    public byte unlockedA;
    public byte unlockedB;
    public int checksum;
    /**
     * findFirstB sets this and findFirstA sets lastLevel. Both are saved at offsets 546 and 547
     * and cleared by resetAll.
     */
    public byte lastSlot;
    public byte lastLevel;
    public short bestTime;
    public byte autoSave;
    public byte activeSlot;
    /**
     * Distance units: 0 yards and feet, 1 metres.
     */
    public byte unitSystem;
    /**
     * The custom golfer's looks, set in the menu and read by ShotController.buildPalette: gender
     * 0..1, hair 0..2, skin 0..5, shirt 0..5, pants 0..2, shoes 0..2, hat 0..2.
     */
    public byte gender, hair, skin, shirt, pants, shoes, hat;
    /**
     * Round state kept by ShotController2 and GameInputHandler while a round is played: the
     * holes of the round (18-bit mask), the tee row, the current event entry and shot, the
     * players in the round, the saved screen and mode, and the round's running counts.
     */
    public int holeMask, maxClubMask, clubMask, upgradeMask, holeFlags, hintFlags, stateFlags, statusFlags;
    public byte aimDirection2, clubSlot, pendingSlot, holeIndex, shotIndex, holeStage, cursorX, cursorY;
    public byte savedAction, savedDirection, swingDelta, loftAdjust, lastClub, aimStyle, strokeFlag, ballInAir;
    public byte loaded, maxGear, rollMode, swingMode, aimMode, seriesIndex, eventIndex;
    public int holeCursor, modeIndex, selectedClub, selectedIndex, meter, variance, statValue;
    public int totalScore, scoreToPar, roundToPar, totalSwings, strokeBonus, pendingCount, hazardCount, penaltyCount;
    public int underParStreak, underParTotal, eagleStreak, eagleTotal, bonusHoleCount;
    /**
     * Play options read in a round: hints, power meter, aim markers, guide line, HUD, vibration.
     */
    public byte hintMode, powerMeterMode, aimMarkersMode, showGuide, hudMode, vibration;
    /**
     * Seven text buffers of capacity 64, a short tag buffer and a general buffer, all allocated by
     * the constructor. Within this class, only textBuffer is touched, and only to clear it.
     */
    StringBuffer textLine1;
    StringBuffer textLine2;
    StringBuffer textLine3;
    StringBuffer textLine4;
    StringBuffer textLine5;
    StringBuffer textLine6;
    StringBuffer textLine7;
    StringBuffer textTag;
    StringBuffer textBuffer;
    /**
     * Allocates every array before any probing, because appendPrefix reads ironPresent.
     * unitSystem, the golfer's looks and the round state keep their zero defaults here. Nothing is
     * read from tw.dat until load is called.
     */
    public CourseConditions() {
        this.ironReady = new boolean[6];
        this.pngReady = new boolean[6];
        this.ironPresent = new boolean[6];
        this.crsPresent = new boolean[6];
        this.levelTallies = new byte[7];
        this.playerTriple = new Vector3();
        this.playerPair = new Point();
        this.enemyTriple = new Vector3();
        this.textLine1 = new StringBuffer(64);
        this.textLine2 = new StringBuffer(64);
        this.textLine3 = new StringBuffer(64);
        this.textLine4 = new StringBuffer(64);
        this.textLine5 = new StringBuffer(64);
        this.textLine6 = new StringBuffer(64);
        this.textLine7 = new StringBuffer(64);
        this.textTag = new StringBuffer(8);
        this.textBuffer = new StringBuffer(64);
        this.tallies = new byte[7];
        this.cellValues = new byte[7][18];
        this.slotCells = new short[18][3];
        this.slotFlags = new byte[4][6][3];
        this.slotStatus = new byte[6];
        this.attemptCounts = new short[3];
        this.successCounts = new short[3];
        this.totalCounts = new short[3];
        this.failCounts = new short[3];
        this.durationSums = new short[3];
        this.durationTotals = new int[3];
        this.bonusSums = new short[3];
        this.bonusCounts = new short[3];
        this.bonusTotals = new int[3];
        this.streakSums = new short[3];
        this.hitCounts = new short[3];
        this.missCounts = new short[3];
        this.perfectCounts = new short[3];
        this.roundCounts = new short[3];
        this.roundWins = new short[3];
        this.roundLosses = new short[3];
        this.roundDraws = new short[3];
        this.roundBonus = new short[3];
        this.roundPenalty = new short[3];
        this.speed = 1;
        this.lives = 0;
        this.level = 1;
        this.stage = 1;
        this.autoSave = 1;
        this.bonus = 0;
        this.hintsOn = 1;
        this.musicOn = 1;
        this.volume = 1;
        this.fullscreen = 1;
        this.touchMode = 1;
        this.activeSlot = 1;
        this.turnCount = 0;
        this.undoCount = 0;
        this.moveCount = 0;
        this.trailLength = 0;
        this.redoCount = 0;
        this.resumeCount = 0;
        this.pauseCount = 0;
        this.scoreA = 0;
        this.scoreB = 0;
        this.unlockedA = 0;
        this.unlockedB = 0;
        this.checksum = 0;
        this.hintCount = 0;
        this.mode = 0;
        this.sound = 0;
        // At this point every ironPresent entry is still false. So appendPrefix appends its stem
        // for indexes 1 to 4 and nothing for 0 and 5.
        for (int n = 0; n < 6; ++n) {
            this.nameBuffer.setLength(0);
            this.appendPrefix(n, this.nameBuffer, false);
            // An empty name counts as present, so indexes 0 and 5 are marked true without probing
            // any resource.
            if (this.nameBuffer.length() == 0) {
                this.ironPresent[n] = true;
            }
            else {
                this.nameBuffer.append("_iron.png");
                this.ironPresent[n] = ResourceStore.exists(this.nameBuffer.toString());
            }
        }
        // Every index 0..5 gets a three-letter stem from appendName, so every crsPresent entry
        // comes from a real existence check.
        for (int n = 0; n < 6; ++n) {
            this.nameBuffer.setLength(0);
            appendName(n, this.nameBuffer, false);
            this.nameBuffer.append(".crs");
            this.crsPresent[n] = ResourceStore.exists(this.nameBuffer.toString());
        }
        this.textBuffer.setLength(0);
        // resetAll clears lastSlot, lastLevel, the statistics, slotCells, slotFlags and
        // slotStatus. difficultyA is assigned afterwards, so it ends at 1.
        this.resetAll();
        this.difficultyA = 1;
    }
    /**
     * Reads tw.dat; true when it holds a chosen language.
     */
    public final boolean isLocaleSet() {
        // Short-circuit evaluation: language is tested only after load succeeds. A missing or
        // rejected record therefore gives false even if language held a value from earlier.
        return this.load() && this.language != 0;
    }
    /**
     * Returns false without touching any field when tw.dat is missing, cannot be read, or is not
     * exactly 589 bytes; in those cases the file stays in place. Only a wrong marker byte deletes
     * the record, and then no field is changed either.
     */
    public final boolean load() {
        boolean b = ResourceStore.exists("tw.dat");
        if (!b) {
            return false;
        }
        final byte[] loadDATFile = ResourceStore.loadPackageEntry("tw.dat");
        if (loadDATFile == null) {
            return false;
        }
        // The size check guarantees that every offset read below, up to 556, lies inside the
        // array.
        if (loadDATFile.length != 589) {
            return false;
        }
        // fixed-size record; the first byte is the format marker 47
        int n = 0;
        if (ResourceStore.readByte(loadDATFile, n++) != 47) {
            b = false;
        }
        else {
            this.language = ResourceStore.readByte(loadDATFile, n++);
            new StringBuffer().append("<<--------->>>>>>>>>>Language:").append(this.language).toString();
            this.mode = ResourceStore.readByte(loadDATFile, n++);
            this.sound = ResourceStore.readByte(loadDATFile, n++);
            this.speed = ResourceStore.readByte(loadDATFile, n++);
            this.autoSave = ResourceStore.readByte(loadDATFile, n++);
            this.lives = ResourceStore.readByte(loadDATFile, n++);
            this.level = ResourceStore.readByte(loadDATFile, n++);
            this.stage = ResourceStore.readByte(loadDATFile, n++);
            this.bonus = ResourceStore.readByte(loadDATFile, n++);
            this.hintsOn = ResourceStore.readByte(loadDATFile, n++);
            this.musicOn = ResourceStore.readByte(loadDATFile, n++);
            this.volume = ResourceStore.readByte(loadDATFile, n++);
            this.fullscreen = ResourceStore.readByte(loadDATFile, n++);
            this.touchMode = ResourceStore.readByte(loadDATFile, n++);
            this.gridWidth = ResourceStore.readByte(loadDATFile, n++);
            this.gridHeight = ResourceStore.readByte(loadDATFile, n++);
            // startDelay and pace are stored as single bytes and widened back to short when read.
            this.startDelay = (short)ResourceStore.readByte(loadDATFile, n++);
            this.rowCount = ResourceStore.readByte(loadDATFile, n++);
            this.colCount = ResourceStore.readByte(loadDATFile, n++);
            this.flipMode = ResourceStore.readByte(loadDATFile, n++);
            this.rotation = ResourceStore.readByte(loadDATFile, n++);
            this.tileSet = ResourceStore.readByte(loadDATFile, n++);
            this.paletteId = ResourceStore.readByte(loadDATFile, n++);
            this.trailLength = ResourceStore.readByte(loadDATFile, n++);
            this.turnCount = ResourceStore.readByte(loadDATFile, n++);
            this.moveCount = ResourceStore.readByte(loadDATFile, n++);
            this.undoCount = ResourceStore.readByte(loadDATFile, n++);
            this.redoCount = ResourceStore.readByte(loadDATFile, n++);
            this.pauseCount = ResourceStore.readByte(loadDATFile, n++);
            this.resumeCount = ResourceStore.readByte(loadDATFile, n++);
            // Multi-byte values start at offset 31: totalTime first, then the two triples and the
            // pair as eight ints, ending at offset 66.
            this.totalTime = ResourceStore.readInt(loadDATFile, n);
            n += 4;
            this.playerTriple.x = ResourceStore.readInt(loadDATFile, n);
            n += 4;
            this.playerTriple.y = ResourceStore.readInt(loadDATFile, n);
            n += 4;
            this.playerTriple.z = ResourceStore.readInt(loadDATFile, n);
            n += 4;
            this.playerPair.x = ResourceStore.readInt(loadDATFile, n);
            n += 4;
            this.playerPair.y = ResourceStore.readInt(loadDATFile, n);
            n += 4;
            this.enemyTriple.x = ResourceStore.readInt(loadDATFile, n);
            n += 4;
            this.enemyTriple.y = ResourceStore.readInt(loadDATFile, n);
            n += 4;
            this.enemyTriple.z = ResourceStore.readInt(loadDATFile, n);
            n += 4;
            this.bestScore = ResourceStore.readShort(loadDATFile, n);
            n += 2;
            this.difficultyA = ResourceStore.readByte(loadDATFile, n);
            ++n;
            this.difficultyB = ResourceStore.readByte(loadDATFile, n);
            ++n;
            this.difficultyC = ResourceStore.readByte(loadDATFile, n);
            ++n;
            this.difficultyD = ResourceStore.readByte(loadDATFile, n);
            // The pre-increment moves n past difficultyD at offset 72, so timeLimit is read from
            // offsets 73 and 74.
            this.timeLimit = ResourceStore.readShort(loadDATFile, ++n);
            n += 2;
            this.rankA = ResourceStore.readByte(loadDATFile, n);
            ++n;
            this.rankB = ResourceStore.readByte(loadDATFile, n);
            ++n;
            this.hintCount = ResourceStore.readByte(loadDATFile, n);
            ++n;
            this.currentSlot = ResourceStore.readByte(loadDATFile, n);
            // flags is read one byte past currentSlot (offsets 79..82), and n then jumps by five
            // so that unlockedA is read at offset 83.
            this.flags = ResourceStore.readInt(loadDATFile, n + 1);
            n = n + 1 + 4;
            this.unlockedA = ResourceStore.readByte(loadDATFile, n);
            ++n;
            this.unlockedB = ResourceStore.readByte(loadDATFile, n);
            // checksum occupies offsets 85 to 88, and the six slotStatus bytes follow at 89 to 94.
            this.checksum = ResourceStore.readInt(loadDATFile, n + 1);
            n += 1 + 4;
            for (int i = 0; i < 6; ++i) {
                this.slotStatus[i] = ResourceStore.readByte(loadDATFile, n++);
            }
            this.cooldown = ResourceStore.readByte(loadDATFile, n++);
            this.extraFlag = ResourceStore.readByte(loadDATFile, n++);
            this.pace = (short)ResourceStore.readByte(loadDATFile, n++);
            // tallies sit at 98..104. cellValues follows row by row (7 × 18 = 126 bytes, offsets
            // 105..230), then levelTallies at 231..237.
            for (int n2 = 0; n2 < 7; ++n2) {
                this.tallies[n2] = ResourceStore.readByte(loadDATFile, n++);
            }
            for (int n3 = 0; n3 < 7; ++n3) {
                for (int n4 = 0; n4 < 18; ++n4) {
                    this.cellValues[n3][n4] = ResourceStore.readByte(loadDATFile, n++);
                }
            }
            for (int n5 = 0; n5 < 7; ++n5) {
                this.levelTallies[n5] = ResourceStore.readByte(loadDATFile, n++);
            }
            // slotCells is read row-major as 54 two-byte values (238..345). slotFlags' 72 bytes
            // follow at 346..417, with the last index varying fastest.
            for (int n6 = 0; n6 < 18; ++n6) {
                for (int n7 = 0; n7 < 3; ++n7) {
                    this.slotCells[n6][n7] = ResourceStore.readShort(loadDATFile, n);
                    n += 2;
                }
            }
            for (int n8 = 0; n8 < 4; ++n8) {
                for (int n9 = 0; n9 < 6; ++n9) {
                    for (int n10 = 0; n10 < 3; ++n10) {
                        this.slotFlags[n8][n9][n10] = ResourceStore.readByte(loadDATFile, n++);
                    }
                }
            }
            // The statistics block starts at 418: seventeen short arrays and two int arrays of
            // three entries each, 126 bytes in all, ending at 543.
            for (int n11 = 0; n11 < 3; ++n11) {
                this.attemptCounts[n11] = ResourceStore.readShort(loadDATFile, n);
                n += 2;
            }
            for (int n12 = 0; n12 < 3; ++n12) {
                this.successCounts[n12] = ResourceStore.readShort(loadDATFile, n);
                n += 2;
            }
            for (int n13 = 0; n13 < 3; ++n13) {
                this.totalCounts[n13] = ResourceStore.readShort(loadDATFile, n);
                n += 2;
            }
            for (int n14 = 0; n14 < 3; ++n14) {
                this.failCounts[n14] = ResourceStore.readShort(loadDATFile, n);
                n += 2;
            }
            for (int n15 = 0; n15 < 3; ++n15) {
                this.durationSums[n15] = ResourceStore.readShort(loadDATFile, n);
                n += 2;
            }
            for (int n16 = 0; n16 < 3; ++n16) {
                this.durationTotals[n16] = ResourceStore.readInt(loadDATFile, n);
                n += 4;
            }
            for (int n17 = 0; n17 < 3; ++n17) {
                this.bonusSums[n17] = ResourceStore.readShort(loadDATFile, n);
                n += 2;
            }
            for (int n18 = 0; n18 < 3; ++n18) {
                this.bonusCounts[n18] = ResourceStore.readShort(loadDATFile, n);
                n += 2;
            }
            for (int n19 = 0; n19 < 3; ++n19) {
                this.bonusTotals[n19] = ResourceStore.readInt(loadDATFile, n);
                n += 4;
            }
            for (int n20 = 0; n20 < 3; ++n20) {
                this.streakSums[n20] = ResourceStore.readShort(loadDATFile, n);
                n += 2;
            }
            for (int n21 = 0; n21 < 3; ++n21) {
                this.hitCounts[n21] = ResourceStore.readShort(loadDATFile, n);
                n += 2;
            }
            for (int n22 = 0; n22 < 3; ++n22) {
                this.missCounts[n22] = ResourceStore.readShort(loadDATFile, n);
                n += 2;
            }
            for (int n23 = 0; n23 < 3; ++n23) {
                this.perfectCounts[n23] = ResourceStore.readShort(loadDATFile, n);
                n += 2;
            }
            for (int n24 = 0; n24 < 3; ++n24) {
                this.roundCounts[n24] = ResourceStore.readShort(loadDATFile, n);
                n += 2;
            }
            for (int n25 = 0; n25 < 3; ++n25) {
                this.roundWins[n25] = ResourceStore.readShort(loadDATFile, n);
                n += 2;
            }
            for (int n26 = 0; n26 < 3; ++n26) {
                this.roundLosses[n26] = ResourceStore.readShort(loadDATFile, n);
                n += 2;
            }
            for (int n27 = 0; n27 < 3; ++n27) {
                this.roundDraws[n27] = ResourceStore.readShort(loadDATFile, n);
                n += 2;
            }
            for (int n28 = 0; n28 < 3; ++n28) {
                this.roundBonus[n28] = ResourceStore.readShort(loadDATFile, n);
                n += 2;
            }
            for (int n29 = 0; n29 < 3; ++n29) {
                this.roundPenalty[n29] = ResourceStore.readShort(loadDATFile, n);
                final StringBuffer sb = new StringBuffer();
                sb.append(this.roundPenalty[n29]).append("") ;
                n += 2;
            }

            // bestTime sits at 544..545, lastSlot at 546 and lastLevel at 547.
            this.bestTime = ResourceStore.readShort(loadDATFile, n);
            n += 2;
            this.lastSlot = ResourceStore.readByte(loadDATFile, n++);
            this.lastLevel = ResourceStore.readByte(loadDATFile, n++);
            // activeSlot sits at offset 548, unitSystem at 549 and the golfer's looks at 550 to
            // 556; bytes 557 to 588 of the 589-byte record are never read, and save leaves them zero.
            this.activeSlot = ResourceStore.readByte(loadDATFile, n);
            this.unitSystem = ResourceStore.readByte(loadDATFile, n + 1);
            this.gender = ResourceStore.readByte(loadDATFile, n + 2);
            this.hair = ResourceStore.readByte(loadDATFile, n + 3);
            this.skin = ResourceStore.readByte(loadDATFile, n + 4);
            this.shirt = ResourceStore.readByte(loadDATFile, n + 5);
            this.pants = ResourceStore.readByte(loadDATFile, n + 6);
            this.shoes = ResourceStore.readByte(loadDATFile, n + 7);
            this.hat = ResourceStore.readByte(loadDATFile, n + 8);

        }
        // b is still true here after a full read; it is false only when the marker byte did not
        // match.
        if (!b) {
            ResourceStore.deletePackage("tw.dat");
        }
        return b;
    }
    
    /**
     * Writes the fields in exactly the order and at the offsets that load reads them, so a field
     * added to one method must be added to the other at the same offset. Bytes 557..588 keep the
     * zeros of the new array.
     */
    public final boolean save() {
        final int n = 589;
        final byte[] array = new byte[n];
        int n3 = 0;
        // Marker byte 47 at offset 0, the value load checks first.
        ResourceStore.writeByte((byte)47, array, n3++);
        final byte[] array2 = array;
        int n4 = n3++;
        byte b = this.language;
  
        ResourceStore.writeByte(b, array2, n4);
        final byte[] array3 = array;
        int n5 = n3++;
        b = this.mode;
        ResourceStore.writeByte(b, array3, n5);
        final byte[] array4 = array;
        int n6 = n3++;
        b = this.sound;
        
        ResourceStore.writeByte(b, array4, n6);
        final byte[] array5 = array;
        int n7 = n3++;
        b = this.speed;
        ResourceStore.writeByte(b, array5, n7);
        final byte[] array6 = array;
        int n8 = n3++;
        b = this.autoSave;
        ResourceStore.writeByte(b, array6, n8);
        final byte[] array7 = array;
        int n9 = n3++;
        b = this.lives;
        ResourceStore.writeByte(b, array7, n9);
        final byte[] array8 = array;
        int n10 = n3++;
        b = this.level;
        ResourceStore.writeByte(b, array8, n10);
        final byte[] array9 = array;
        int n11 = n3++;
        b = this.stage;
        ResourceStore.writeByte(b, array9, n11);
        final byte[] array10 = array;
        int n12 = n3++;
        b = this.bonus;
        ResourceStore.writeByte(b, array10, n12);
        final byte[] array11 = array;
        int n13 = n3++;
        b = this.hintsOn;
        ResourceStore.writeByte(b, array11, n13);
        final byte[] array12 = array;
        int n14 = n3++;
        b = this.musicOn;
        ResourceStore.writeByte(b, array12, n14);
        final byte[] array13 = array;
        int n15 = n3++;
        b = this.volume;
        ResourceStore.writeByte(b, array13, n15);
        final byte[] array14 = array;
        int n16 = n3++;
        b = this.fullscreen;
        ResourceStore.writeByte(b, array14, n16);
        final byte[] array15 = array;
        int n17 = n3++;
        b = this.touchMode;
        ResourceStore.writeByte(b, array15, n17);
        final byte[] array16 = array;
        int n18 = n3++;
        b = this.gridWidth;
        ResourceStore.writeByte(b, array16, n18);
        final byte[] array17 = array;
        int n19 = n3++;
        b = this.gridHeight;
        ResourceStore.writeByte(b, array17, n19);
        final byte[] array18 = array;
        int n20 = n3++;
        // Narrowed to one byte, matching how load reads it back.
        b = (byte)this.startDelay;
        ResourceStore.writeByte(b, array18, n20);
        final byte[] array19 = array;
        int n21 = n3++;
        b = this.rowCount;
        ResourceStore.writeByte(b, array19, n21);
        final byte[] array20 = array;
        int n22 = n3++;
        b = this.colCount;
        ResourceStore.writeByte(b, array20, n22);
        final byte[] array21 = array;
        int n23 = n3++;
        b = this.flipMode;
        ResourceStore.writeByte(b, array21, n23);
        final byte[] array22 = array;
        int n24 = n3++;
        b = this.rotation;
        ResourceStore.writeByte(b, array22, n24);
        final byte[] array23 = array;
        int n25 = n3++;
        b = this.tileSet;
        ResourceStore.writeByte(b, array23, n25);
        final byte[] array24 = array;
        int n26 = n3++;
        b = this.paletteId;
        ResourceStore.writeByte(b, array24, n26);
        final byte[] array25 = array;
        int n27 = n3++;
        b = this.trailLength;
        ResourceStore.writeByte(b, array25, n27);
        final byte[] array26 = array;
        int n28 = n3++;
        b = this.turnCount;
        ResourceStore.writeByte(b, array26, n28);
        final byte[] array27 = array;
        int n29 = n3++;
        b = this.moveCount;
        ResourceStore.writeByte(b, array27, n29);
        final byte[] array28 = array;
        int n30 = n3++;
        b = this.undoCount;
        ResourceStore.writeByte(b, array28, n30);
        final byte[] array29 = array;
        int n31 = n3++;
        b = this.redoCount;
        ResourceStore.writeByte(b, array29, n31);
        final byte[] array30 = array;
        int n32 = n3++;
        b = this.pauseCount;
        ResourceStore.writeByte(b, array30, n32);
        final byte[] array31 = array;
        int n33 = n3++;
        b = this.resumeCount;
        ResourceStore.writeByte(b, array31, n33);
        // Multi-byte fields begin at offset 31, the same place load expects them.
        ResourceStore.writeInt(this.totalTime, array, n3);
        n3 += 4;
        ResourceStore.writeInt(this.playerTriple.x, array, n3);
        n3 += 4;
        ResourceStore.writeInt(this.playerTriple.y, array, n3);
        n3 += 4;
        ResourceStore.writeInt(this.playerTriple.z, array, n3);
        n3 += 4;
        ResourceStore.writeInt(this.playerPair.x, array, n3);
        n3 += 4;
        ResourceStore.writeInt(this.playerPair.y, array, n3);
        n3 += 4;
        ResourceStore.writeInt(this.enemyTriple.x, array, n3);
        n3 += 4;
        ResourceStore.writeInt(this.enemyTriple.y, array, n3);
        n3 += 4;
        ResourceStore.writeInt(this.enemyTriple.z, array, n3);
        n3 += 4;
        ResourceStore.writeShort(this.bestScore, array, n3);
        n3 += 2;
        ResourceStore.writeByte(this.difficultyA, array, n3++);
        ResourceStore.writeByte(this.difficultyB, array, n3++);
        ResourceStore.writeByte(this.difficultyC, array, n3++);
        ResourceStore.writeByte(this.difficultyD, array, n3++);
        ResourceStore.writeShort(this.timeLimit, array, n3);
        n3 += 2;
        ResourceStore.writeByte(this.rankA, array, n3++);
        ResourceStore.writeByte(this.rankB, array, n3++);
        ResourceStore.writeByte(this.hintCount, array, n3++);
        ResourceStore.writeByte(this.currentSlot, array, n3++);
        // flags goes at 79..82, followed by unlockedA, unlockedB and checksum through offset 88.
        ResourceStore.writeInt(this.flags, array, n3);
        n3 += 4;
        ResourceStore.writeByte(this.unlockedA, array, n3++);
        ResourceStore.writeByte(this.unlockedB, array, n3++);
        ResourceStore.writeInt(this.checksum, array, n3);
        n3 += 4;
        for (int i = 0; i < 6; ++i) {
            final byte[] array32 = array;
            int n34 = n3++;
            b = this.slotStatus[i];
            ResourceStore.writeByte(b, array32, n34);
        }
        final byte[] array33 = array;
        int n35 = n3++;
        b = this.cooldown;
        ResourceStore.writeByte(b, array33, n35);
        final byte[] array34 = array;
        int n36 = n3++;
        b = this.extraFlag;
        ResourceStore.writeByte(b, array34, n36);
        final byte[] array35 = array;
        int n37 = n3++;
        // pace is narrowed to a byte at offset 97.
        ResourceStore.writeByte((byte)this.pace, array35, n37);
        for (int n38 = 0; n38 < 7; ++n38) {
            ResourceStore.writeByte(this.tallies[n38], array, n3);
            ++n3;
        }
        for (int n39 = 0; n39 < 7; ++n39) {
            for (int n40 = 0; n40 < 18; ++n40) {
                ResourceStore.writeByte(this.cellValues[n39][n40], array, n3);
                ++n3;
            }
        }
        for (int n41 = 0; n41 < 7; ++n41) {
            ResourceStore.writeByte(this.levelTallies[n41], array, n3);
            ++n3;
        }
        for (int n42 = 0; n42 < 18; ++n42) {
            for (int n43 = 0; n43 < 3; ++n43) {
                ResourceStore.writeShort(this.slotCells[n42][n43], array, n3);
                n3 += 2;
            }
        }
        for (int n44 = 0; n44 < 4; ++n44) {
            for (int n45 = 0; n45 < 6; ++n45) {
                for (int n46 = 0; n46 < 3; ++n46) {
                    ResourceStore.writeByte(this.slotFlags[n44][n45][n46], array, n3++);
                }
            }
        }
        for (int n47 = 0; n47 < 3; ++n47) {
            ResourceStore.writeShort(this.attemptCounts[n47], array, n3);
            n3 += 2;
        }
        for (int n48 = 0; n48 < 3; ++n48) {
            ResourceStore.writeShort(this.successCounts[n48], array, n3);
            n3 += 2;
        }
        for (int n49 = 0; n49 < 3; ++n49) {
            ResourceStore.writeShort(this.totalCounts[n49], array, n3);
            n3 += 2;
        }
        for (int n50 = 0; n50 < 3; ++n50) {
            ResourceStore.writeShort(this.failCounts[n50], array, n3);
            n3 += 2;
        }
        for (int n51 = 0; n51 < 3; ++n51) {
            ResourceStore.writeShort(this.durationSums[n51], array, n3);
            n3 += 2;
        }
        for (int n52 = 0; n52 < 3; ++n52) {
            ResourceStore.writeInt(this.durationTotals[n52], array, n3);
            n3 += 4;
        }
        for (int n53 = 0; n53 < 3; ++n53) {
            ResourceStore.writeShort(this.bonusSums[n53], array, n3);
            n3 += 2;
        }
        for (int n54 = 0; n54 < 3; ++n54) {
            ResourceStore.writeShort(this.bonusCounts[n54], array, n3);
            n3 += 2;
        }
        for (int n55 = 0; n55 < 3; ++n55) {
            ResourceStore.writeInt(this.bonusTotals[n55], array, n3);
            n3 += 4;
        }
        for (int n56 = 0; n56 < 3; ++n56) {
            ResourceStore.writeShort(this.streakSums[n56], array, n3);
            n3 += 2;
        }
        for (int n57 = 0; n57 < 3; ++n57) {
            ResourceStore.writeShort(this.hitCounts[n57], array, n3);
            n3 += 2;
        }
        for (int n58 = 0; n58 < 3; ++n58) {
            ResourceStore.writeShort(this.missCounts[n58], array, n3);
            n3 += 2;
        }
        for (int n59 = 0; n59 < 3; ++n59) {
            ResourceStore.writeShort(this.perfectCounts[n59], array, n3);
            n3 += 2;
        }
        for (int n60 = 0; n60 < 3; ++n60) {
            ResourceStore.writeShort(this.roundCounts[n60], array, n3);
            n3 += 2;
        }
        for (int n61 = 0; n61 < 3; ++n61) {
            ResourceStore.writeShort(this.roundWins[n61], array, n3);
            n3 += 2;
        }
        for (int n62 = 0; n62 < 3; ++n62) {
            ResourceStore.writeShort(this.roundLosses[n62], array, n3);
            n3 += 2;
        }
        for (int n63 = 0; n63 < 3; ++n63) {
            ResourceStore.writeShort(this.roundDraws[n63], array, n3);
            n3 += 2;
        }
        for (int n64 = 0; n64 < 3; ++n64) {
            ResourceStore.writeShort(this.roundBonus[n64], array, n3);
            n3 += 2;
        }
        for (int n65 = 0; n65 < 3; ++n65) {
            ResourceStore.writeShort(this.roundPenalty[n65], array, n3);
            n3 += 2;
        }
      
        // The tail mirrors load: bestTime at 544, lastSlot 546, lastLevel 547 and activeSlot 548.
        // unitSystem and the looks are written at n3 + 1 through n3 + 8 without advancing n3,
        // reaching offset 556.
        ResourceStore.writeShort(this.bestTime, array, n3);
        n3 += 2;
        ResourceStore.writeByte(this.lastSlot, array, n3++);
        ResourceStore.writeByte(this.lastLevel, array, n3++);
        ResourceStore.writeByte(this.activeSlot, array, n3);
        ResourceStore.writeByte(this.unitSystem, array, n3 + 1);
        ResourceStore.writeByte(this.gender, array, n3 + 2);
        ResourceStore.writeByte(this.hair, array, n3 + 3);
        ResourceStore.writeByte(this.skin, array, n3 + 4);
        ResourceStore.writeByte(this.shirt, array, n3 + 5);
        ResourceStore.writeByte(this.pants, array, n3 + 6);
        ResourceStore.writeByte(this.shoes, array, n3 + 7);
        ResourceStore.writeByte(this.hat, array, n3 + 8);
        // Returns whatever the single write of the full 589-byte array reports; the fields
        // themselves are unchanged either way.
        return ResourceStore.saveResource("tw.dat", array, n, false);
    }
    
    /**
     * Puts positions, timers, ranks, flags and tallies back to starting values and saves at once.
     * Fields not assigned here keep their values and are saved as they are. These include the
     * settings bytes, gridWidth, difficultyC, bestScore, and the statistics and slot tables.
     */
    public final void reset() {

        this.bestTime = 1236;
        this.playerTriple.x = 0;
        this.playerTriple.y = 0;
        this.playerTriple.z = 0;
        this.playerPair.x = 0;
        this.playerPair.y = 0;
        this.enemyTriple.x = 0;
        this.enemyTriple.y = 0;
        this.enemyTriple.z = 0;
        this.activeSlot = 1;
        this.totalTime = 0;
        this.startDelay = 0;
        this.rowCount = 0;
        this.colCount = 0;
        this.flipMode = 0;
        this.rotation = 0;
        this.tileSet = 0;
        this.paletteId = 0;
        this.rankA = 0;
        this.rankB = 0;
        this.flags = 0;
        // difficultyA returns to 1, the same value the constructor ends with.
        this.difficultyA = 1;
        this.difficultyB = 0;
        this.difficultyD = 0;
        this.timeLimit = 0;
        this.cooldown = 0;
        this.extraFlag = 0;
        this.pace = 0;
        for (int i = 0; i < 7; ++i) {
            this.tallies[i] = 0;
        }
        for (int j = 0; j < 7; ++j) {
            for (int k = 0; k < 18; ++k) {
                this.cellValues[j][k] = 0;
            }
        }
        for (int j2 = 0; j2 < 7; ++j2) {
            this.levelTallies[j2] = 0;
        }
        // Makes the reset persist; save's boolean result is not passed on, since reset returns
        // nothing.
        this.save();
    }
    /**
     * Clears progress only in memory. Unlike reset, it does not call save, so the caller must save
     * for the change to persist.
     */
    public final void resetAll() {
        this.lastSlot = 0;
        this.lastLevel = 0;
        this.clearStats();
        this.clearTable();
        this.clearGrid();
    }
    /**
     * Zeroes all 18 × 3 entries, after which countRows returns 0 for every column.
     */
    public final void clearTable() {
        for (int n = 0; n < 18; ++n) {
            for (int i = 0; i < 3; ++i) {
                this.slotCells[n][i] = 0;
            }
        }
    }
    /**
     * Zeroes bestScore and every three-entry statistics array. Afterwards, each average and
     * percent helper takes its zero-divisor branch and returns 0.
     */
    public final void clearStats() {
        this.bestScore = 0;
        for (int i = 0; i < 3; ++i) {
            this.attemptCounts[i] = 0;
            this.successCounts[i] = 0;
            this.totalCounts[i] = 0;
            this.failCounts[i] = 0;
            this.durationSums[i] = 0;
            this.durationTotals[i] = 0;
            this.bonusSums[i] = 0;
            this.bonusCounts[i] = 0;
            this.bonusTotals[i] = 0;
            this.streakSums[i] = 0;
            this.hitCounts[i] = 0;
            this.missCounts[i] = 0;
            this.perfectCounts[i] = 0;
            this.roundCounts[i] = 0;
            this.roundWins[i] = 0;
            this.roundLosses[i] = 0;
            this.roundDraws[i] = 0;
            this.roundBonus[i] = 0;
            this.roundPenalty[i] = 0;
        }
    }
    /**
     * Zeroes slotFlags and slotStatus together. Afterwards, countMarks returns 0, isFull returns
     * false and rankFor returns 0.
     */
    public final void clearGrid() {
        for (int n = 0; n < 4; ++n) {
            for (int i = 0; i < 6; ++i) {
                for (int j = 0; j < 3; ++j) {
                    this.slotFlags[n][i][j] = 0;
                }
            }
        }
        for (int k = 0; k < 6; ++k) {
            this.slotStatus[k] = 0;
        }
    }

    /**
     * Walks all 24 entries for third index n, which must be 0..2. With b true it sums the signed
     * values; otherwise it counts those above zero. Example: entries 2, 0 and 1, with the rest
     * zero, give 3 when summing and 2 when counting.
     */
    public final int countMarks(final int n, final boolean b) {
        int n2 = 0;
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 6; ++j) {
                if (b) {
                    n2 += this.slotFlags[i][j][n];
                }
                else if (this.slotFlags[i][j][n] > 0) {
                    ++n2;
                }
            }
        }
        return n2;
    }
    /**
     * Argument order matters: n is the third index and n2 the second. Returns true only when all
     * four entries [i][n2][n] are positive. Example: values 1, 3, 0 and 2 count 3, so the result
     * is false.
     */
    public final boolean isFull(final int n, final int n2) {
        int n3 = 0;
        for (int i = 0; i < 4; ++i) {
            if (this.slotFlags[i][n2][n] > 0) {
                ++n3;
            }
        }
        return n3 == 4;
    }
    /**
     * Counts rows of slotCells whose column n is nonzero. The count is at most 18, so the byte
     * cast keeps it exact.
     */
    public final byte countRows(final int n) {
        int n2 = 0;
        for (int i = 0; i < 18; ++i) {
            if (this.slotCells[i][n] != 0) {
                ++n2;
            }
        }
        return (byte)n2;
    }
    /**
     * Divides durationTotals by durationSums with truncating integer division, subtracts 72 and
     * narrows to a byte. Example: 300 over 4 gives 75, returned as 3. A zero divisor returns 0
     * instead of throwing.
     */
    public final byte averageA(final int n) {
        if (this.durationSums[n] == 0) {
            return 0;
        }
        return (byte)(this.durationTotals[n] / (int)this.durationSums[n] - 72);
    }
    /**
     * Same shape using bonusTotals over bonusCounts minus 36: 150 over 4 gives 37, returned as 1.
     */
    public final byte averageB(final int n) {
        if (this.bonusCounts[n] == 0) {
            return 0;
        }
        return (byte)(this.bonusTotals[n] / (int)this.bonusCounts[n] - 36);
    }
    /**
     * Hits as a whole, truncated percentage of totalCounts: 7 of 20 gives 35. A zero total returns
     * 0.
     */
    public final byte percentA(final int n) {
        if (this.totalCounts[n] == 0) {
            return 0;
        }
        return (byte)(this.hitCounts[n] * 100 / (int)this.totalCounts[n]);
    }
    /**
     * Share of perfectCounts in totalCounts, truncated: 3 of 8 gives 37.
     */
    public final byte percentB(final int n) {
        if (this.totalCounts[n] == 0) {
            return 0;
        }
        return (byte)(this.perfectCounts[n] * 100 / (int)this.totalCounts[n]);
    }
    /**
     * Divides failCounts by roundCounts rather than by totalCounts as the two above do: 1 of 3
     * gives 33.
     */
    public final byte percentC(final int n) {
        if (this.roundCounts[n] == 0) {
            return 0;
        }
        return (byte)(this.failCounts[n] * 100 / (int)this.roundCounts[n]);
    }
    /**
     * Returns an int rather than a byte: successCounts over attemptCounts, so 5 of 6 gives 83.
     */
    public final int percentInt(final int n) {
        if (this.attemptCounts[n] == 0) {
            return 0;
        }
        return this.successCounts[n] * 100 / this.attemptCounts[n];
    }
    /**
     * b is 1-based: b = 1 reads column 0 of the gridWidth row and b = 18 reads column 17. b = 0
     * throws ArrayIndexOutOfBoundsException.
     */
    public final short getCell(final byte b) {
        return (short)this.cellValues[this.gridWidth][b - 1];
    }
    /**
     * Adds b2 to the stored byte, writes the sum back narrowed to a byte, and returns the stored
     * value. Example: 120 plus 10 is stored and returned as -126.
     */
    public final short addCell(final byte b, final byte b2) {
        final short n = (short)(this.cellValues[this.gridWidth][b - 1] + b2);
        return this.cellValues[this.gridWidth][b - 1] = (byte)n;
    }
    /**
     * Reads and writes the levelTallies entry selected by gridWidth; getLevelTally and
     * setLevelTally below take the index directly.
     */
    public final byte getTally() {
        return this.levelTallies[this.gridWidth];
    }
    public final void setTally(final byte b) {
        this.levelTallies[this.gridWidth] = b;
    }

    final byte getLevelTally(final int n) {
        return this.levelTallies[n];
    }
    
    /**
     * b is the index and b2 the value, in that order.
     */
    final void setLevelTally(final byte b, final byte b2) {
        this.levelTallies[b] = b2;
    }
    
    /**
     * Each index starts out ready. An index whose ironPresent is false stays ready only if a name
     * under a fixed three-character prefix exists. ironPresent[0] and ironPresent[5] are true from
     * the constructor, so those two indexes are always ready after this call.
     */
    public final void checkIronImages() {
        for (int i = 0; i < 6; ++i) {
            this.ironReady[i] = true;
            if (!this.ironPresent[i]) {
                this.nameBuffer.setLength(0);
                this.appendPrefix(i, this.nameBuffer, false);
                this.nameBuffer.append(this.nameBuffer + "_iron.png");
                final String string = this.nameBuffer.toString();
                if (ResourceStore.exists("z9q" + string)) {
                    continue;
                }
                this.ironReady[i] = false;
            }
        }
    }
    
    /**
     * Same pattern for pngReady. An index with crsPresent true is ready at once; otherwise it
     * depends on a prefixed ".png" name existing. countChecked and findFirstB read the result.
     */
    public final void checkPngImages() {
        for (int i = 0; i < 6; ++i) {
            this.pngReady[i] = true;
            if (!this.crsPresent[i]) {
                this.nameBuffer.setLength(0);
                appendName(i, this.nameBuffer, false);
                this.nameBuffer.append(this.nameBuffer + ".png");
                final String string = this.nameBuffer.toString();
                if (ResourceStore.exists("z9q" + string)) {
                    continue;
                }
                this.pngReady[i] = false;
            }
        }
    }
    
    /**
     * Appends a two-letter stem for indexes 1 to 4, and nothing for 0, 5 or any other value. The
     * stem is added only while ironPresent[n] is false, so once the constructor marks an index
     * present, nothing is appended for it.
     */
    public final void appendPrefix(final int n, final StringBuffer sb, final boolean b) {
        if (!this.ironPresent[n]) {
            switch (n) {
                case 1: {
                    sb.append("vs");
                    break;
                }
                case 2: {
                    sb.append("ld");
                    break;
                }
                case 3: {
                    sb.append("rg");
                    break;
                }
                case 4: {
                    sb.append("pc");
                    break;
                }
            }
        }
        // With b true, ".pak" is added whenever the buffer is non-empty at this point, including
        // text that was in it before the call.
        if (b && sb.length() > 0) {
            sb.append(".pak");
        }
    }
    
    /**
     * Static, unlike appendPrefix: maps 0..5 to a three-letter stem regardless of any presence
     * flag, and appends nothing for other values.
     */
    public static void appendName(final int n, final StringBuffer sb, final boolean b) {
        switch (n) {
            case 0: {
                sb.append("peb");
                break;
            }
            case 1: {
                sb.append("tur");
                break;
            }
            case 2: {
                sb.append("bet");
                break;
            }
            case 3: {
                sb.append("and");
                break;
            }
            case 4: {
                sb.append("saw");
                break;
            }
            case 5: {
                sb.append("haz");
                break;
            }
        }
        // As in appendPrefix, the ".pak" test looks at the whole buffer, so text the caller
        // already put there also triggers it.
        if (b && sb.length() > 0) {
            sb.append(".pak");
        }
    }
    
    /**
     * Counts ready entries in pngReady, giving 0..6. Before checkPngImages runs, every entry is
     * false and this returns 0.
     */
    public final byte countChecked() {
        byte b = 0;
        for (int i = 0; i < 6; ++i) {
            if (this.pngReady[i]) {
                ++b;
            }
        }
        return b;
    }
    
    /**
     * Only sets bits; in this class, nothing clears them except reset assigning 0.
     */
    public final void addFlags(final int n) {
        this.flags |= n;
    }
    
    /**
     * Tests the currentSlot entry of slotStatus, so currentSlot must be 0..5. Each n has its own
     * bit: n = 2 needs 0x4 and gives 3, n = 1 needs 0x2 and gives 2, n = 0 needs 0x1 and gives 1.
     * Example: status 0x5 gives 3 for n = 2, 0 for n = 1 and 1 for n = 0. Any other n gives 0.
     */
    public final int rankFor(final int n) {
        if ((this.slotStatus[this.currentSlot] & 0x4) != 0x0 && n == 2) {
            return 3;
        }
        if ((this.slotStatus[this.currentSlot] & 0x2) != 0x0 && n == 1) {
            return 2;
        }
        if ((this.slotStatus[this.currentSlot] & 0x1) != 0x0 && n == 0) {
            return 1;
        }
        return 0;
    }
    
    /**
     * Sums the 18 signed bytes of the gridWidth row. The index i + 1 - 1 is simply i, which is
     * getCell's 1-based numbering shifted down by one.
     */
    public final int sumCells() {
        int n = 0;
        for (int i = 0; i < 18; ++i) {
            n += this.cellValues[this.gridWidth][i + 1 - 1];
        }
        return n;
    }
    
    /**
     * Scans pngReady from index 0 for the first ready entry and stores it in lastSlot. At least
     * one entry must be true, normally by calling checkPngImages first; otherwise the scan runs
     * past index 5 and throws.
     */
    public final void findFirstB() {
        byte b;
        for (b = 0; !this.pngReady[b]; ++b) {}
        if (this.lastSlot != b) {
            this.lastSlot = b;
        }
    }
    
    /**
     * The same scan over ironReady sets lastLevel. Right after checkIronImages, index 0 is always
     * ready, so the result is 0. Before any check, every entry is false and the scan throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void findFirstA() {
        byte b;
        for (b = 0; !this.ironReady[b]; ++b) {}
        if (this.lastLevel != b) {
            this.lastLevel = b;
        }
    }
}
