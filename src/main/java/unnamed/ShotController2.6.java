package unnamed;

import FendaRio.EASports.Mobile;

import javax.microedition.lcdui.Graphics;

public final class ShotController2 implements SoundPaths, Listener {
    public static final int ACTION_ONE = FixedPointMath.shiftUp2(1);
    public static final int ACTION_HALF_SPEED = FixedPointMath.toFixed4(-4);
    public static final int ACTION_THREE_QUARTERS = FixedPointMath.toFixed4(1) / 4 * 3;
    private static int DISTANCE_OFFSET = FixedPointMath.shiftUp2(25);
    private static int LOOK_PITCH = FixedPointMath.fromFixed4(-1152);
    private static int MIN_LOOK_DISTANCE = FixedPointMath.shiftUp2(10);
    private static int MAX_LOOK_DISTANCE = FixedPointMath.shiftUp2(18);
    private static int HEIGHT_OFFSET = FixedPointMath.toFixed4(-4);
    private static int minSpeed = FixedPointMath.shiftUp2(25);
    public static int maxPower = 100;
    public final Point aimVector;
    public final Vector3 targetPoint;
    public int clubIndex2;
    public int lieIndex;
    public IntBox course;
    private int angle;
    public ShotController cameraModel;
    public byte aimDirection3;
    public Mobile golfer;
    public byte screenMode;
    public int eventCount;
    public int chipCount;
    public Ball2 ballPosition;
    public byte pauseFlag;
    byte aimDirection2;
    byte swingPhase;
    boolean ballInAir;
    private Entity aimVector2;
    private int elapsedTicks;
    private boolean active = true;
    private boolean paused;
    private byte cycleIndex;
    private byte currentLevel;
    private byte actionStage;
    private byte frameDelay;
    private int frameCounter;
    private static long lastTickTime = 0L;
    private int angle2;
    private StringBuffer headerBuffer;
    private TextRenderer smallFont;
    private int flagBits;
    private TextRenderer lineFont;
    private short[] ballPath;
    private TextRenderer ballSpriteAlt2;
    private int bufferLength;
    private boolean hasPending;
    private TileSet aimSpriteX;
    private TileSet aimSprite;
    private byte[] actionQueue;
    private TileSet flagSprite;
    private TileSet aimData;
    private SpriteAnimator downBob;
    private SpriteAnimator flightTimer;
    private SpriteAnimator upBob;
    private SpriteAnimator aimBob;
    private SpriteAnimator aimBobState;
    private SpriteAnimator flagBob;
    private int clubIndex;
    private boolean hasLie;
    private int clubBarWidth;
    private int clubBarOffset;
    private int scoreBase;
    private int bonusCount;
    private boolean aimLocked2;
    private byte inputState;
    private int displayTimer;
    private int scrollOffset;
    private byte cheatLevel;
    public byte[] clubLoft;
    private ImageResource barIconAlt;
    private Vector3 landingPoint;
    private Vector3 aimEnd;
    private Vector3 ballSpot;
    private ImageResource arrowImage;

    /**
     * Picks the next hole to play, returned 1-based, with 0 meaning none is left. In mode 5 it
     * advances the cursor through the mode's hole list. Otherwise it scans holeMask from bit
     * startHole upward. For example, a mask of 0b100 with startHole 0 returns 3. Passing the
     * previous hole number as startHole resumes just past it.
     */
    private byte nextFlag(Mobile mobile, byte startHole) {
        if (aimDirection3 == 5) {
            mobile.settings.holeCursor += 1;
            if (mobile.settings.holeCursor < mobile.soundManager.holeLists[mobile.settings.modeIndex].count) {
                return mobile.soundManager.holeLists[mobile.settings.modeIndex].holes[mobile.settings.holeCursor];
            } else {
                return 0;
            }
        } else {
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
     * that is dropped silently. Event 60 is placed at index 0 instead of being appended, so it is
     * read first.
     */
    private void appendEvent(byte event) {
        if (bufferLength < 28) {
            if (event == 60) {
                // Moves the existing block before writing 60 into slot 0; bufferLength still grows
                // by one.
                FileStore.arrayCopy(actionQueue, 4, actionQueue, 0, 4 * bufferLength);
                actionQueue[0] = 60;
                bufferLength++;
            } else {
                actionQueue[bufferLength++] = event;
            }
        }
    }

    private void reset() {
        pauseFlag = 1;
        showScreen(screenMode);
    }

    /**
     * Clears the per-round counters, the event queue, the lie and pending flags, and the ball and
     * camera state. It then picks a fresh start angle.
     */
    private void resetState(Mobile mobile) {
        eventCount = 0;
        chipCount = 0;

        // Every queue slot is refilled with 30 and the length is reset to 0, so old events cannot
        // be read back.
        for (int i = 0; i < actionQueue.length; i++) {
            actionQueue[i] = 30;
        }

        bufferLength = 0;
        mobile.settings.resetRound();
        hasLie = false;
        aimLocked2 = false;
        hasPending = false;

        if (ballPosition != null) {
            ballPosition.setState(mobile.resourceCache.initialState);
        }

        if (cameraModel != null) {
            cameraModel.resetToIdle();
        }

        // Random angle in 0..359 degrees, converted to the shifted fixed-point form.
        angle = FixedPointMath.shiftUp2(FixedPointMath.nextState(course) % 360);
    }

    /**
     * Draws the power percentage with a bounce. The height rises by clubBarOffset, and the offset
     * drops by 3 each frame. On landing, scoreBase is halved in place and becomes the new upward
     * offset, so each bounce is lower. For example, with scoreBase 24 the bounces restart at 12,
     * then 6, then 3, and so on until 0.
     */
    private void drawPercent(Graphics graphics) {
        headerBuffer.setLength(0);
        headerBuffer.append(cameraModel.power).append('%');
        int width = smallFont.measureWidth(headerBuffer);
        clubBarWidth += clubBarOffset;
        clubBarOffset -= 3;

        if (clubBarWidth <= 0) {
            clubBarOffset = scoreBase >>= 1;
            clubBarWidth = 0;
        }

        // Centred horizontally on x=90; y counts up from 70 pixels above the 320 baseline by the
        // bounce height.
        smallFont.draw(graphics, headerBuffer, 90 - (width >> 1), 320 - clubBarWidth - 70, 0);
    }

    /**
     * Records one statistic or award check, chosen by eventId. Mask-like detail values select the
     * round type: 0x3ffff has all 18 low bits set, meaning a full 18. 511 covers bits 0-8 and
     * 261632 (511<<9) covers bits 9-17, meaning either nine. Award unlocks pass single-bit values
     * to unlockAward, and each is paired with its own awardCounts row.
     */
    public final void applyEffect(int eventId, int slot, int value, int detail) {
        switch (eventId) {
            case 0:
                golfer.settings.totalScore += value;
                break;

            case 1:
                golfer.settings.scoreToPar += value;
                golfer.settings.setHoleScore(golfer.settings.currentHole(), (byte) value);
                break;

            case 2:
                golfer.settings.hazardCount++;
                break;

            case 3:
                switch (value) {
                    case 5:
                    case 6:
                    case 9:
                    case 10:
                        golfer.settings.penaltyCount++;
                        // return and break end the same way here; only values 5, 6, 9 and 10 count
                        // as penalties.
                        return;

                    case 7:
                    case 8:
                    default:
                        break;
                }
                break;

            case 4:
                if (value < 0) {
                    golfer.settings.underParStreak++;
                    golfer.settings.underParTotal++;
                } else {
                    golfer.settings.underParStreak = 0;
                }
                break;

            case 5:
                // Only results of -2 or better extend the eagle streak; anything else resets it to
                // 0.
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
                golfer.settings.fairwaysHit[slot]++;
                break;

            case 9:
                golfer.settings.greensHit[slot]++;
                break;

            case 12:
                golfer.settings.holesCompleted[slot]++;
                if ((golfer.settings.holeFlags & 1) != 0) {
                    golfer.settings.firstFlagHoles[slot]++;
                }
                if ((golfer.settings.holeFlags & 2) != 0) {
                    golfer.settings.secondFlagHoles[slot]++;
                }
                if ((golfer.settings.holeFlags & 4) != 0) {
                    golfer.settings.thirdFlagHoles[slot]++;
                    golfer.settings.pendingTotals[slot] += golfer.settings.pendingCount;
                    golfer.settings.pendingCount = 0;
                }
                break;

            case 13:
                golfer.settings.holeFlags |= 4;
                break;

            case 14:
                // Round totals and bests below are only updated when detail marks a full 18
                // (0x3ffff).
                if (detail == 0x3ffff) {
                    golfer.settings.scoreTotals18[slot] += value;
                }
                break;

            case 15:
                if (detail == 0x3ffff) {
                    int strokes = golfer.settings.roundStrokes();
                    // A stored best of 0 means no round has been recorded yet, so the first round
                    // always becomes the best.
                    if (golfer.settings.bestRound18[slot] == 0 || golfer.settings.bestRound18[slot] > strokes) {
                        golfer.settings.bestRound18[slot] = (short) strokes;
                        appendEvent((byte) 41);
                    }
                }
                break;

            case 16:
                break;

            case 17:
                if (detail == 511 || detail == 261632) {
                    golfer.settings.scoreTotals9[slot] += value;
                }
                break;

            case 18:
                if (detail == 511 || detail == 261632) {
                    int strokes = golfer.settings.roundStrokes();
                    if (golfer.settings.bestRound9[slot] == 0 || golfer.settings.bestRound9[slot] > strokes) {
                        golfer.settings.bestRound9[slot] = (short) strokes;
                        appendEvent((byte) 40);
                    }
                }
                break;

            case 19:
                // A negative detail skips the record check entirely.
                if (detail < 0) {
                    break;
                }
                if (value > golfer.settings.longestDrive[slot]) {
                    golfer.settings.longestDrive[slot] = (short) value;
                    appendEvent((byte) 38);
                }
                break;

            case 20:
                if (detail < 0) {
                    break;
                }
                if (value > golfer.settings.longestPutt[slot]) {
                    golfer.settings.longestPutt[slot] = (short) value;
                    appendEvent((byte) 39);
                }
                break;

            case 21:
                if (value == -1) {
                    golfer.settings.birdieCounts[slot]++;
                    break;
                }
                break;

            case 22:
                if (value == -2) {
                    golfer.settings.eagleCounts[slot]++;
                    appendEvent((byte) 43);
                    golfer.settings.awardCounts[0][slot]++;
                    golfer.settings.unlockAward(1);
                }
                break;

            case 23:
                if (value == -3) {
                    golfer.settings.albatrossCounts[slot]++;
                    appendEvent((byte) 54);
                    golfer.settings.awardCounts[11][slot]++;
                    golfer.settings.unlockAward(2);
                }
                break;

            case 24:
                golfer.settings.holeInOneCounts[slot]++;
                appendEvent((byte) 56);
                golfer.settings.awardCounts[13][slot]++;
                golfer.settings.unlockAward(4);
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
                int strokes18 = golfer.settings.roundStrokes();
                golfer.settings.strokeTotals18[slot] += strokes18;
                break;

            case 27:
                if (detail != 511 && detail != 261632) {
                    break;
                }
                int strokes9 = golfer.settings.roundStrokes();
                golfer.settings.strokeTotals9[slot] += strokes9;
                break;

            case 28:
                // Counted at most once per hole: bit 2 of holeFlags blocks repeats until the flags
                // are cleared.
                if (value <= -2 && (detail == 3 || ballPosition.isInHazard()) && (golfer.settings.holeFlags & 2) == 0) {
                    golfer.settings.holeFlags |= 2;
                    golfer.settings.bonusHoleCount++;
                }
                break;

            case 29:
                golfer.settings.pendingCount++;
                break;

            case 31:
                // Event 31 is queued only while the queue has room, which appendEvent also checks.
                if (bufferLength < 28) {
                    appendEvent((byte) 31);
                }
                break;

            case 32:
                // These milestone checks fire only when the count equals the target exactly, so
                // each is queued once as the count passes it.
                if (golfer.settings.birdieCounts[slot] == 25) {
                    appendEvent((byte) 32);
                }
                break;

            case 33:
                if (golfer.settings.eagleCounts[slot] == 10) {
                    appendEvent((byte) 33);
                }
                break;

            case 34:
                if (golfer.settings.albatrossCounts[slot] == 5) {
                    appendEvent((byte) 34);
                }
                break;

            case 35:
                if (golfer.settings.holeInOneCounts[slot] == 5) {
                    appendEvent((byte) 35);
                }
                break;

            case 36:
                if (golfer.settings.countFor(slot, true) == 10) {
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
                    golfer.settings.awardCounts[1][slot]++;
                    golfer.settings.unlockAward(8);
                }
                break;

            case 45:
                if (detail > 48161) {
                    appendEvent((byte) 45);
                    golfer.settings.awardCounts[2][slot]++;
                    golfer.settings.unlockAward(16);
                }
                break;

            case 46:
                if (detail > 22608884) {
                    appendEvent((byte) 46);
                    golfer.settings.awardCounts[3][slot]++;
                    golfer.settings.unlockAward(32);
                }
                break;

            case 47:
                if (detail == 1 && value == 3) {
                    appendEvent((byte) 47);
                    golfer.settings.awardCounts[4][slot]++;
                    golfer.settings.unlockAward(64);
                }
                break;

            case 48:
                // clubLoft is indexed by the 1-based hole number minus one.
                if (detail > 85619 && golfer.settings.scoreToPar + clubLoft[golfer.settings.currentHole() - 1] >= 1) {
                    appendEvent((byte) 48);
                    golfer.settings.awardCounts[5][slot]++;
                    golfer.settings.unlockAward(128);
                }
                break;

            case 49:
                if (detail == 0x3ffff) {
                    // Returns without awarding if any hole's strokes exceed that hole's clubLoft
                    // entry.
                    for (int hole = 0; hole < 18; hole++) {
                        if (golfer.settings.holeStrokes((byte) (hole + 1)) > clubLoft[hole]) {
                            return;
                        }
                    }

                    appendEvent((byte) 49);
                    golfer.settings.awardCounts[6][slot]++;
                    golfer.settings.unlockAward(256);
                }
                break;

            case 50:
                int roundTotal = golfer.settings.roundStrokes();

                if (detail == 0x3ffff && roundTotal <= 60) {
                    appendEvent((byte) 50);
                    golfer.settings.awardCounts[7][slot]++;
                    golfer.settings.unlockAward(512);
                }
                break;

            case 51:
                if (golfer.settings.penaltyCount + golfer.settings.hazardCount <= 0 && detail == 0x3ffff) {
                    appendEvent((byte) 51);
                    golfer.settings.awardCounts[8][slot]++;
                    golfer.settings.unlockAward(1024);
                }
                break;

            case 52:
                if ((detail == 261632 || detail == 511) && golfer.settings.roundToPar <= -9) {
                    appendEvent((byte) 52);
                    golfer.settings.awardCounts[9][slot]++;
                    golfer.settings.unlockAward(2048);
                }
                break;

            case 53:
                if (golfer.settings.underParTotal >= 10 && detail == 0x3ffff) {
                    appendEvent((byte) 53);
                    golfer.settings.awardCounts[10][slot]++;
                    golfer.settings.unlockAward(16384);
                }
                break;

            case 55:
                if (golfer.settings.eagleStreak >= 2) {
                    appendEvent((byte) 55);
                    golfer.settings.awardCounts[12][slot]++;
                    golfer.settings.eagleStreak = 0;
                    golfer.settings.unlockAward(8192);
                }
                break;

            case 57:
                if (golfer.settings.underParStreak >= 5) {
                    appendEvent((byte) 57);
                    golfer.settings.awardCounts[14][slot]++;
                    golfer.settings.underParStreak = 0;
                    golfer.settings.unlockAward(4096);
                }
                break;

            case 58:
                if (golfer.settings.eagleTotal >= 3) {
                    appendEvent((byte) 58);
                    golfer.settings.awardCounts[15][slot]++;
                    golfer.settings.unlockAward(32768);
                }
                break;

            case 59:
                if (detail == 0x3ffff && golfer.settings.bonusHoleCount >= 18) {
                    appendEvent((byte) 59);
                    golfer.settings.awardCounts[16][slot]++;
                    golfer.settings.unlockAward(0x10000);
                }
                break;

            // Awarded once per slot, and only when award rows 0-16 are all non-zero; row 17 itself
            // is skipped in the check. After awarding, control falls through into case 62.
            case 60:
                if (golfer.settings.awardCounts[17][slot] > 0) {
                    break;
                }

                for (int award = 0; award < 18; award++) {
                    if (award != 17 && golfer.settings.awardCounts[award][slot] <= 0) {
                        return;
                    }
                }

                appendEvent((byte) 60);
                golfer.settings.awardCounts[17][slot]++;
                // falls through

            case 62:
                // Reached from case 60 as well as directly; it counts a completion for the current
                // mode and course.
                applyAnimation(golfer);
                golfer.settings.completions[golfer.settings.modeIndex][golfer.settings.courseIndex][slot]++;
                return;

            case 64:
                // Slots 0, 1 and 2 map to bits 1, 2 and 4. Any other slot leaves the bit 0, so the
                // XOR test is simply the mask value itself.
                int courseBit = 0;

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

                if ((golfer.settings.completionMask[golfer.settings.courseIndex] ^ courseBit) != 0) {
                    // Needs at least one completion in each of modes 0, 1 and 2 for this course
                    // and slot before counting row 3.
                    if (golfer.settings.completions[0][golfer.settings.courseIndex][slot] > 0 && golfer.settings.completions[1][golfer.settings.courseIndex][slot] > 0 && golfer.settings.completions[2][golfer.settings.courseIndex][slot] > 0) {
                        golfer.settings.completionMask[golfer.settings.courseIndex] |= courseBit;
                        golfer.settings.completions[3][golfer.settings.courseIndex][slot]++;
                    }
                }
                break;
        }
    }

    /**
     * Always records against slot 0 with detail 0, whatever slot is passed.
     */
    private void applyEffectAt(int eventId, int slot, int value) {
        applyEffect(eventId, 0, value, 0);
    }

    public final void applyEffectSimple(int eventId, int slot) {
        this.applyEffect(eventId, slot, 0, 0);
    }

    /**
     * Value shown alongside a queued event. The round bests are reported relative to 36 or 72
     * strokes: for example, a best 18 of 70 gives -2. Unlisted events show 35.
     */
    private int getEffectValue(int eventId, byte slot) {
        switch (eventId) {
            case 38:
                return golfer.settings.longestDrive[slot];

            case 39:
                return golfer.settings.longestPutt[slot];

            case 40:
                return golfer.settings.bestRound9[slot] - 36;

            case 41:
                return golfer.settings.bestRound18[slot] - 72;

            case 33:
                return golfer.settings.eagleCounts[slot];

            case 35:
                return golfer.settings.holeInOneCounts[slot];

            case 34:
                return golfer.settings.albatrossCounts[slot];

            case 32:
                return golfer.settings.birdieCounts[slot];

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
     * Any unrecognised text restarts flightTimer.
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
     * Maps a 0-99 roll to a -2..2 offset using cumulative bands per level. At level 0 the shares
     * are 5, 20, 35, 25 and 15 percent. Higher levels give more weight to the negative bands.
     * Rolls outside 0..99, and unknown levels, give 0.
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
        cycleIndex = kind;
        elapsedTicks = 0;
    }

    /**
     * Moves the aim point and keeps the aim end vector and the on-screen marker in step with it.
     */
    private void setPosition(int x, int y) {
        aimVector.x = x;
        aimVector.y = y;
        aimEnd.set(ballPosition.computeVelocity(aimVector.x, aimVector.y));
        golfer.resourceCache.marker.moveTo(aimVector.x, aimVector.y);
    }

    private void movePosition(int dx, int dy) {
        aimVector.x += dx;
        // Only x changes; dy is not applied.
        aimVector.y = aimVector.y;
        aimEnd.set(ballPosition.computeVelocity(aimVector.x, aimVector.y));
        golfer.resourceCache.marker.moveTo(aimVector.x, aimVector.y);
    }

    /**
     * Steps ballSpot by delta*scale/256, so a scale of 256 moves by one whole delta and 128 by
     * half. In mode 1 the spot is then kept at least 5 units above the resolved ground. Returns
     * true when it had to be lifted.
     */
    private boolean moveWithCollision(Vector3 delta, int scale, int extra, int heading, int mode) {
        boolean collided = false;
        dropPoint.x = delta.x * scale;
        dropPoint.z = delta.z * scale;
        dropPoint.y = delta.y * scale;
        dropPoint.x >>= 8;
        dropPoint.y >>= 8;
        dropPoint.z >>= 8;
        ballSpot.x += dropPoint.x;
        ballSpot.z += dropPoint.z;
        // y is subtracted, unlike x and z, so positive delta.y moves the spot down.
        ballSpot.y -= dropPoint.y;
        ballSpot.y += FixedPointMath.shiftUp4(heading);
        ballSpot.z += FixedPointMath.shiftUp4(0);

        if (mode == 1) {
            dropPoint.x = FixedPointMath.fromFixed4(ballSpot.x);
            dropPoint.y = FixedPointMath.fromFixed4(ballSpot.y);
            dropPoint.z = FixedPointMath.fromFixed4(ballSpot.z);
            aimVector2.transform.set(dropPoint);
            golfer.resourceCache.resolveGround(aimVector2);
            dropPoint.set(aimVector2.transform);
            ballRenderer.set(aimVector2.vector);
            byte flags = aimVector2.flags;

            // A flags value of 0 means no ground was found, so no lift is applied.
            if (dropPoint.y > FixedPointMath.fromFixed4(ballSpot.y) - 5 && flags != 0) {
                ballSpot.y = FixedPointMath.shiftUp4(dropPoint.y + 5);
                collided = true;
            }
        }

        // The marker follows ballSpot in both modes, including the collision-adjusted height.
        golfer.resourceCache.marker.moveTo3d(FixedPointMath.identityAlt(ballSpot.x), FixedPointMath.identityAlt(ballSpot.y), FixedPointMath.identityAlt(ballSpot.z));
        return collided;
    }

    private final Vector3 probe;
    private final Vector3 deltaVec;
    private final Vector3 dropPoint;
    private final Vec3 ballRenderer;

    private final Point pathVector;

    /**
     * Ground types 0 and 9 do not stop the landing search; every other type does.
     */
    private static boolean isBlocking(byte type) {
        return type != 0 && type != 9;
    }

    /**
     * Finds where the shot lands on blocking ground. It walks back from targetPoint along the
     * ball-to-target line in steps of 3*pathVector while the ground is open. It then steps forward
     * one pathVector at a time until the ground is open again. If the type passed in is already
     * blocking, no search runs and the landing point is targetPoint as last held in probe.
     */
    private void computeLanding(byte type) {
        boolean done = false;

        deltaVec.x = targetPoint.x - ballPosition.position.x >> 4;
        deltaVec.z = targetPoint.z - ballPosition.position.z >> 4;
        // Step count grows with the horizontal distance; the +1 keeps it from being 0 when the
        // ball sits on the target.
        int steps = (FixedPointMath.sqrtFixed8(deltaVec.x * deltaVec.x + deltaVec.z * deltaVec.z) >> 4) + 1;
        pathVector.x = mulDiv(deltaVec.x, steps, 8);
        pathVector.y = mulDiv(deltaVec.z, steps, 8);
        probe.x = FixedPointMath.fromFixed4(targetPoint.x);
        probe.y = FixedPointMath.fromFixed4(targetPoint.y);
        probe.z = FixedPointMath.fromFixed4(targetPoint.z);

        while (!isBlocking(type) && !done) {
            aimVector2.transform.set(probe);
            golfer.resourceCache.resolveGround(aimVector2);
            probe.set(aimVector2.transform);
            ballRenderer.set(aimVector2.vector);
            type = aimVector2.flags;

            if (!isBlocking(type)) {
                // Each backward step is three forward steps long, so the forward pass below only
                // has to refine within that gap.
                probe.x = probe.x - FixedPointMath.fromFixed4(pathVector.x * 3);
                probe.z = probe.z - FixedPointMath.fromFixed4(pathVector.y * 3);
                continue;
            }

            while (type != 0 && type != 9) {
                aimVector2.transform.set(probe);
                golfer.resourceCache.resolveGround(aimVector2);
                probe.set(aimVector2.transform);
                ballRenderer.set(aimVector2.vector);
                type = aimVector2.flags;

                if (type != 0 && type != 9) {
                    // The probe is in the coarse unit, so it is shifted up before adding the
                    // fine-unit pathVector and then shifted back.
                    probe.x = FixedPointMath.fromFixed4(FixedPointMath.shiftUp4(probe.x) + pathVector.x);
                    probe.z = FixedPointMath.fromFixed4(FixedPointMath.shiftUp4(probe.z) + pathVector.y);
                    continue;
                }

                done = true;
            }
        }

        // The result is stored back in the fine unit used by targetPoint.
        landingPoint.x = FixedPointMath.shiftUp4(probe.x);
        landingPoint.y = FixedPointMath.shiftUp4(probe.y);
        landingPoint.z = FixedPointMath.shiftUp4(probe.z);
    }
}
