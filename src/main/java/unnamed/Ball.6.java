package unnamed;

/**
 * All state is static, so every call shares one set of fields. chooseAction also writes GameState
 * and GameData globals such as phase, firing and flags.
 */
public final class Ball {
    // ---- AI状态变量 ----
    public static int[][][] units;
    public static int[] markIndex;
    public static int[] lastPath;
    public static int[] fallbackTarget;
    public static int[] fallbackY;
    public static int[] formationOffsets;
    public static int[] ballTargets;
    /**
     * Entry [index][18] is incremented on every call in phases 4 and 5.
     */
    public static short[][] hitCounts;
    private static int[] blockedTiles;
    /**
     * Read by phase 4 and cleared on every path through it.
     */
    public static boolean enabled;
    public static int attackMode;
    public static boolean hasTarget;
    public static boolean frameReady;
    public static int frameCount;
    public static int altY;
    public static int currentPlayer;
    public static int targetIndex;
    public static int modeValue;
    public static int stepValue;
    /**
     * Holds the action number of the latest choice, or 8 after a hasTarget call.
     */
    private static int cooldown;
    private static int lockCount;
    private static int lastPhase;

    // ---- 动作选择综合评估 ----
    // 返回值: 动作编号 << 2 | 方向
    private static int chooseAction(int[] entity, int index, int phase) {
        // entity must be the int[] in units[index][entity[9]], and index needs a partner side
        // index ^ 1. Phases 0 to 6 are handled; any other phase yields action 0.
        int compositeAction = 0;
        // lastPhase records the requested phase even when hasTarget skips the switch.
        lastPhase = phase;
        // With a target, action 8 (value 32) is returned with low bits 0 and cooldown 8. firing is
        // left as it is and the switch is skipped.
        if (hasTarget) {
            cooldown = 8;
            compositeAction = 8 << 2;
        } else {
            if (phase != 3) {
                // Phase 3 reads GameState.firing to pick its action, so only that phase keeps it;
                // every other phase clears it first.
                GameState.firing = false;
            }
            switch (phase) {
                case 0:
                    {
                    int actionValue = 0;
                    // units[index ^ 1] is the other member of the pair, and slot 0 of that side
                    // serves as the opponent.
                    int[] opponent = units[index ^ 1][0];
                    int dx = MathUtil.abs(entity[0] - 12311);
                    GameState.phase = 0;
                    int dy;
                    int postAngle1;
                    int postAngle2;
                    int mask;
                    // The same orientation test appears in every phase. When it holds, distance is
                    // measured from y 0 and the y comparison is reversed; otherwise it is measured
                    // from y 32015. The two edge angles are swapped between the branches, so
                    // postAngle1 and postAngle2 trade sides with the orientation.
                    if (entity[14] != 0 && GameState.gameMode != 3 && (GameState.gameMode != 1 || GameState.subMode != 4)) {
                        dy = entity[1];
                        postAngle2 = MathUtil.angle(12311 - GameState.courseWidth / 2 + 64 - entity[0], -entity[1]);
                        postAngle1 = MathUtil.angle(12311 + GameState.courseWidth / 2 - 64 - entity[0], -entity[1]);
                        // mask is 1 when the entity is nearer the reference line (y 0 here, y
                        // 32015 below) than the opponent. In that case action 57 wins over every
                        // rule after the stance checks.
                        mask = entity[1] < opponent[1] ? 1 : 0;
                    } else {
                        dy = 32015 - entity[1];
                        postAngle1 = MathUtil.angle(12311 - GameState.courseWidth / 2 + 64 - entity[0], dy);
                        postAngle2 = MathUtil.angle(12311 + GameState.courseWidth / 2 - 64 - entity[0], dy);
                        mask = entity[1] > opponent[1] ? 1 : 0;
                    }
                    // The >> 16 before the root and the << 8 after bring the result back to world
                    // units, rounded down to a multiple of 256. For example, dx 3000 and dy 4000
                    // give 25,000,000 >> 16 = 381 and an integer root of 19. Then 19 << 8 = 4864,
                    // which is at least 4633, so the phase becomes 9.
                    int distSq = (dx * dx + dy * dy) >> 16;
                    int distVal = MathUtil.sqrt(distSq);
                    if ((distVal << 8) >= 4633) {
                        GameState.phase = 9;
                    }
                    int actualDist = (distVal << 8) - 2048;
                    int speedBonus = (entity[39] * 2560) / 100;
                    int baseRate;
                    int maxRate;
                    if (getSecondFlag(index) == 0) {
                        baseRate = 20 * GameState.gaugeA / 100;
                        maxRate = 70 * GameState.gaugeA / 100;
                    } else {
                        baseRate = 20 * GameState.gaugeB / 100;
                        maxRate = 70 * GameState.gaugeB / 100;
                    }
                    int rateSpan = maxRate - baseRate;
                    // shotRate is clamped between 20% and 70% of the gauge. A distance under 2048
                    // makes actualDist negative, and that clamps to baseRate. Example: gauge 100,
                    // distance 4096 (actualDist 2048) and entity[39] 50 (bonus 1280) give 20 +
                    // 102400 / 1330 = 96, clamped to 70. If rateSpan + speedBonus is 0, the
                    // division throws ArithmeticException.
                    int shotRate = MathUtil.min(MathUtil.max(baseRate + (actualDist * rateSpan) / (rateSpan + speedBonus), baseRate), maxRate);
                    int aim1 = MathUtil.angle(opponent[0] - 768 - entity[0], opponent[1] - entity[1]);
                    int aim2 = MathUtil.angle(opponent[0] + 768 - entity[0], opponent[1] - entity[1]);
                    // r1 and r2 are 1 when an edge angle lies outside the span from 768 left to
                    // 768 right of the opponent.
                    int r1 = !MathUtil.isInWrappedRange(postAngle1, aim1, aim2) ? 1 : 0;
                    int r2 = !MathUtil.isInWrappedRange(postAngle2, aim1, aim2) ? 1 : 0;
                    int result;
                    decide: {
                        int stanceLevel;
                        if ((stanceLevel = GameState.players[index].animation.findRangeValue()) == 0) {
                            GameState.queueAction(14, units[index][entity[9]], null);
                            // A roll other than 0 or 1 leaves the switch without setting result.
                            // It then falls through to the regular checks below instead of leaving
                            // the decide block.
                            switch (MathUtil.rand() % 2) {
                                case 0:
                                    // These literals keep the action << 2 | low-bits layout: 73 is
                                    // action 18 with low bits 1, and 48 is action 12 with low bits
                                    // 0.
                                    result = 73;
                                    break decide;
                                case 1:
                                    result = 48;
                                    break decide;
                                default:
                                    break;
                            }
                        } else if (stanceLevel == 3 && (distVal << 8) > 3474) {
                            GameState.queueAction(14, units[index][entity[9]], null);
                            switch (MathUtil.rand() % 2) {
                                case 0:
                                    // 77 is action 19 with low bits 1, and 28 is action 7 with low
                                    // bits 0.
                                    result = 77;
                                    break decide;
                                case 1:
                                    result = 28;
                                    break decide;
                                default:
                                    break;
                            }
                        }
                        if (mask != 0) {
                            cooldown = 14;
                            units[index][entity[9]][67]++;
                            GameState.queueAction(2, units[index][entity[9]], null);
                            result = 57;
                        } else if ((distVal << 8) > 10240 && (GameState.gameMode != 2 || GameData.phaseTick == 6)) {
                            cooldown = 19;
                            units[index][entity[9]][68]++;
                            GameState.queueAction(14, units[index][entity[9]], null);
                            result = cooldown << 2 | 1;
                        } else if (GameState.gameMode == 2 && GameState.hasBonus) {
                            cooldown = 9;
                            result = 37;
                        } else {
                            int rand;
                            if (entity[14] == 0) {
                                // rand picks the low bits (0 or 2) by comparing the animation
                                // level with 50, mirrored by entity[14]. Line 135 tests 0 against
                                // r1 and 2 against r2, so each choice is checked against its own
                                // edge.
                                rand = GameState.players[index].animation.level < 50 ? 0 : 2;
                            } else {
                                rand = GameState.players[index].animation.level > 50 ? 0 : 2;
                            }
                            // chargeRoll is 1 when a non-negative 0..99 roll exceeds shotRate, so
                            // a higher shotRate makes it rarer: shotRate 70 leaves 29 in 100.
                            int chargeRoll = MathUtil.rand() % 100 > shotRate ? 1 : 0;
                            if (GameState.gameMode == 2 && GameData.phaseTick != 6) chargeRoll = 1;
                            if ((rand == 0 && r1 == 0) || (rand == 2 && r2 == 0)) {
                                if (opponent[36] < 8) {
                                    actionValue = chargeRoll != 0 ? 9 : 4;
                                    GameState.phase = 1;
                                } else if (chargeRoll != 0) {
                                    GameState.phase = 1;
                                    actionValue = 9;
                                } else {
                                    switch (MathUtil.rand() % 4) {
                                    case 0:
                                        actionValue = 1;
                                        break;
                                    case 1:
                                        actionValue = 2;
                                        break;
                                    case 2:
                                        actionValue = 3;
                                        break;
                                    case 3:
                                        actionValue = 6;
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            } else if (chargeRoll != 0) {
                                switch (MathUtil.rand() % 3) {
                                case 0:
                                    GameState.phase = 2;
                                    actionValue = 8;
                                    break;
                                case 1:
                                    GameState.phase = 1;
                                    actionValue = 9;
                                    break;
                                case 2:
                                    GameState.phase = 1;
                                    actionValue = 11;
                                    break;
                                default:
                                    break;
                                }
                            } else {
                                switch (MathUtil.rand() % 6) {
                                case 0:
                                    actionValue = 3;
                                    break;
                                case 1:
                                    actionValue = 1;
                                    break;
                                case 2:
                                    actionValue = 6;
                                    break;
                                case 3:
                                    actionValue = 7;
                                    break;
                                case 4:
                                    actionValue = 2;
                                    break;
                                case 5:
                                    actionValue = 5;
                                    break;
                                default:
                                    break;
                                }
                            }
                            // Slot 67 counts choices that queue action 2 (4 in phases 4 and 5),
                            // and slot 68 counts those that queue 14 (15). The stance exits above
                            // queue 14 without touching either counter.
                            units[index][entity[9]][67]++;
                            GameState.queueAction(2, units[index][entity[9]], null);
                            result = (actionValue << 2) | rand;
                        }
                    }
                    compositeAction = result;
                    break;
                    }
                case 1:
                    {
                    // The phase reports 3 unless the close roll below picks action 2, which resets
                    // it to 0.
                    GameState.phase = 3;
                    int[] opponent = units[index ^ 1][0];
                    int dx = MathUtil.abs(entity[0] - 12311);
                    int dy;
                    int aim1;
                    if (entity[14] != 0 && GameState.gameMode != 3 && (GameState.gameMode != 1 || GameState.subMode != 4)) {
                        dy = entity[1];
                        aim1 = entity[1] < opponent[1] ? 1 : 0;
                    } else {
                        dy = 32015 - entity[1];
                        aim1 = entity[1] > opponent[1] ? 1 : 0;
                    }
                    // Unlike the other phases, the sum is not shifted before the root here, so
                    // 6400 is compared against the unscaled distance.
                    int mask = MathUtil.sqrt(dx * dx + dy * dy) < 6400 ? 1 : 0;
                    int result;
                    if (aim1 != 0) {
                        cooldown = 14;
                        units[index][entity[9]][67]++;
                        GameState.queueAction(2, units[index][entity[9]], null);
                        result = 57;
                    } else if (GameState.gameMode == 2) {
                        cooldown = 10;
                        result = 41;
                    } else {
                        // dist is the opponent's distance from the reference line. Unlike the test
                        // above, the choice of line here depends on entity[14] alone.
                        int dist = entity[14] == 0
                            ? (32015 - opponent[1])
                            : opponent[1];
                        int actionValue;
                        if (mask != 0) {
                            if (dist > 512) {
                                // When close and the opponent is more than 512 from that line,
                                // actions 10 and 2 have even odds.
                                if (MathUtil.rand() % 100 < 50) {
                                    actionValue = 10;
                                } else {
                                    actionValue = 2;
                                    GameState.phase = 0;
                                }
                            } else if (MathUtil.rand() % 100 < 50) {
                                actionValue = 5;
                            } else {
                                actionValue = 18;
                            }
                        } else {
                            actionValue = 18;
                        }
                        if (mask != 0) {
                            units[index][entity[9]][67]++;
                            GameState.queueAction(2, units[index][entity[9]], null);
                        } else {
                            units[index][entity[9]][68]++;
                            GameState.queueAction(14, units[index][entity[9]], null);
                        }
                        result = actionValue << 2;
                    }
                    compositeAction = result;
                    break;
                    }
                case 2:
                    {
                    GameState.phase = 7;
                    int actionValue = 0;
                    int mask = 0;
                    int[] opponent = units[index ^ 1][0];
                    int dx = MathUtil.abs(entity[0] - 12311);
                    int dy;
                    int aim1;
                    int targetAngle;
                    int aim2;
                    int aim3;
                    if (entity[14] != 0 && GameState.gameMode != 3 && (GameState.gameMode != 1 || GameState.subMode != 4)) {
                        dy = entity[1];
                        aim2 = MathUtil.angle(12311 - (GameState.courseWidth / 2) + 64 - entity[0], -entity[1]);
                        targetAngle = MathUtil.angle(12311 - entity[0], -entity[1]);
                        aim1 = MathUtil.angle(12311 + (GameState.courseWidth / 2) - 64 - entity[0], -entity[1]);
                        aim3 = entity[1] < opponent[1] ? 1 : 0;
                    } else {
                        dy = 32015 - entity[1];
                        aim1 = MathUtil.angle(12311 - (GameState.courseWidth / 2) + 64 - entity[0], dy);
                        targetAngle = MathUtil.angle(12311 - entity[0], dy);
                        aim2 = MathUtil.angle(12311 + (GameState.courseWidth / 2) - 64 - entity[0], dy);
                        aim3 = entity[1] > opponent[1] ? 1 : 0;
                    }
                    int distVal = MathUtil.sqrt(dx * dx + dy * dy >> 16);
                    // passSupport needs dx within 5760 and dy within 4608.
                    int passSupport = dx <= 5760 && dy <= 4608 ? 1 : 0;
                    // pressure = 20 + (distance − 2048) × 50 / (entity[39] × 25.6 + 14592),
                    // clamped to 20..70. For example, distance 4096 with entity[39] 0 gives 20 +
                    // 102400 / 14592 = 27.
                    int pressure = 20 + ((distVal << 8) - 2048) * 50 / (entity[39] * 2560 / 100 + 14592);
                    pressure = MathUtil.min(MathUtil.max(pressure, 20), 70);
                    int minAngle = MathUtil.angle(opponent[0] - 768 - entity[0], opponent[1] - entity[1]);
                    int maxAngle = MathUtil.angle(opponent[0] + 768 - entity[0], opponent[1] - entity[1]);
                    // Ordering the bounds lets all three range tests below share one span.
                    if (minAngle > maxAngle) {
                        int t = minAngle;
                        minAngle = maxAngle;
                        maxAngle = t;
                    }
                    int r1 = !MathUtil.isInWrappedRange(aim1, minAngle, maxAngle) ? 1 : 0;
                    int r2 = !MathUtil.isInWrappedRange(aim2, minAngle, maxAngle) ? 1 : 0;
                    int r3 = !MathUtil.isInWrappedRange(targetAngle, minAngle, maxAngle) ? 1 : 0;
                    int result;
                    // Action 57 is chosen when the entity is nearer the line than the opponent, or
                    // when both edge angles and the angle to x 12311 all lie outside the span.
                    if (aim3 == 0 && (r1 == 0 || r3 == 0 || r2 == 0)) {
                        if (GameState.gameMode == 2 && GameState.hasBonus) {
                            cooldown = 9;
                            result = 37;
                        } else {
                            // When both edges are outside, a coin flip marks the first one as
                            // inside, so the branch below can still pick low bits 2.
                            if (r1 != 0 && r2 != 0 && MathUtil.rand() % 100 < 50) {
                                r1 = 0;
                            }
                            int shootRoll = MathUtil.rand() % 100;
                            // entity[54] works as a percentage: with 30, r4 is 1 for 30 of the 100
                            // roll values.
                            int r4 = shootRoll < entity[54] ? 1 : 0;
                            // This +20 comes after the clamp, so control is compared against
                            // 40..90.
                            pressure += 20;
                            // control needs both a roll above pressure and passSupport. Game mode
                            // 2 at phaseTick 4 forces it on.
                            int control = (MathUtil.rand() % 100 > pressure && passSupport != 0) ? 1 : 0;
                            if (GameState.gameMode == 2 && GameData.phaseTick == 4) control = 1;
                            if (r3 != 0) {
                                if (opponent[36] < 4) {
                                    actionValue = 17;
                                } else if (r4 != 0) {
                                    actionValue = control != 0 ? 8 : 7;
                                } else {
                                    actionValue = 13;
                                }
                                mask = 1;
                            } else if (r1 == 0 && r2 == 0) {
                                if (r4 != 0) {
                                    actionValue = 4;
                                } else {
                                    actionValue = 13;
                                }
                            } else {
                                // The low bits are 1 when the angle to x 12311 is outside, and 0
                                // when both edges are inside. Otherwise they are 0 if the first
                                // edge is outside and 2 if only the second is.
                                mask = r1 != 0 ? 0 : 2;
                                if (r4 != 0 && opponent[36] < 10) {
                                    actionValue = 8;
                                } else if (r4 != 0) {
                                    if (control != 0) {
                                        switch (MathUtil.rand() % 2) {
                                        case 0:
                                            actionValue = 8;
                                            break;
                                        case 1:
                                            actionValue = 16;
                                            break;
                                        default:
                                            break;
                                        }
                                    } else {
                                        switch (MathUtil.rand() % 3) {
                                        case 0:
                                            actionValue = 7;
                                            break;
                                        case 1:
                                            actionValue = 6;
                                            break;
                                        case 2:
                                            actionValue = 13;
                                            break;
                                        default:
                                            break;
                                        }
                                    }
                                } else {
                                    switch (MathUtil.rand() % 2) {
                                    case 0:
                                        actionValue = 13;
                                        break;
                                    case 1:
                                        actionValue = 12;
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            }
                            if (r4 != 0) {
                                units[index][entity[9]][67]++;
                                GameState.queueAction(2, units[index][entity[9]], null);
                            } else {
                                units[index][entity[9]][68]++;
                                GameState.queueAction(14, units[index][entity[9]], null);
                            }
                            result = (actionValue << 2) | mask;
                        }
                    } else {
                        cooldown = 14;
                        units[index][entity[9]][67]++;
                        GameState.queueAction(2, units[index][entity[9]], null);
                        result = 57;
                    }
                    compositeAction = result;
                    break;
                    }
                case 3:
                    {
                    int actionValue;
                    if (GameState.stateCode == 8) {
                        GameState.phase = 10;
                    } else {
                        GameState.phase = 8;
                    }
                    // field splits ballPos[0] into three columns of width courseWidth / 3,
                    // starting at 12311 − courseWidth / 2, and clamps the result to 2. Example:
                    // width 3000 and ball 12000 give 1189 / 1000 = 1. Division truncates toward
                    // zero and abs folds positions left of the edge back to 0 or 1. A courseWidth
                    // below 3 divides by zero.
                    int field = MathUtil.abs((GameState.ballPos[0] - (12311 - GameState.courseWidth / 2)) / (GameState.courseWidth / 3));
                    field = MathUtil.min(field, 2);
                    int control = GameState.players[index].animation.classify();
                    // When getSecondFlag is 0, the classified control and the measured field are
                    // replaced. control becomes 2 for 27 of the 32 values of randomBits() & 31 and
                    // 1 otherwise, and field becomes a random column.
                    if (getSecondFlag(index) == 0) {
                        control = 1;
                        if (MathUtil.abs(MathUtil.randomBits() & 31) > 4) {
                            control = 2;
                        }
                        field = MathUtil.rand() % 3;
                    }
                    int dx = MathUtil.abs(entity[0] - 12311);
                    GameState.phase = 0;
                    int dy;
                    if (entity[14] != 0 && GameState.gameMode != 3 && (GameState.gameMode != 1 || GameState.subMode != 4)) {
                        dy = entity[1];
                    } else {
                        dy = 32015 - entity[1];
                    }
                    int distSq = (dx * dx + dy * dy) >> 16;
                    int dist = MathUtil.sqrt(distSq);
                    int shotScore = GameState.players[index].animation.findRangeValue();
                    // Under that override, control 2 forces shotScore to 1, so both stance exits
                    // below are skipped.
                    if (getSecondFlag(index) == 0 && control == 2) {
                        shotScore = 1;
                    }
                    int result;
                    decide: {
                        if (shotScore == 0) {
                            GameState.queueAction(14, units[index][entity[9]], null);
                            switch (MathUtil.rand() % 2) {
                            case 0:
                                result = 73;
                                break decide;
                            case 1:
                                result = 48;
                                break decide;
                            default:
                                break;
                            }
                        } else if (shotScore == 3 && (dist << 8) > 3474) {
                            GameState.queueAction(14, units[index][entity[9]], null);
                            switch (MathUtil.rand() % 2) {
                            case 0:
                                result = 77;
                                break decide;
                            case 1:
                                result = 28;
                                break decide;
                            default:
                                break;
                            }
                        }
                        boolean shoot;
                        if (control == 2) {
                            shoot = true;
                            int roll = MathUtil.rand() % 100;
                            boolean strong;
                            // strong has 15 chances in 100 after lastMode 8 and 56 in 100
                            // otherwise. Mode 5 while not over the limit forces it, and so does
                            // mode 2 at phaseTick 5, which also sets flags[12].
                            if (GameState.lastMode == 8) {
                                strong = roll >= 85;
                            } else {
                                strong = roll <= 55;
                            }
                            if (GameState.gameMode == 5 && !GameState.isOverLimit()) strong = true;
                            if (GameState.gameMode == 2 && GameData.phaseTick == 5) {
                                strong = true;
                                GameData.flags[12] = true;
                            }
                            // While firing, the target's column tf is compared with the ball's
                            // column. The same column gives action 1. An outer column aiming at
                            // the middle gives 17, outer to the other outer gives 9, and the
                            // middle to either side gives 8.
                            if (GameState.firing) {
                                boolean differs = true;
                                int tf = MathUtil.abs((GameState.targetPos[0] - (12311 - GameState.courseWidth / 2)) / (GameState.courseWidth / 3));
                                tf = MathUtil.min(tf, 2);
                                if (field == tf) differs = false;
                                switch (field) {
                                case 0:
                                case 2:
                                    if (differs) actionValue = (tf == 1 ? 17 : 9); else actionValue = 1;
                                    break;
                                case 1:
                                    if (differs) actionValue = 8; else actionValue = 1;
                                    break;
                                default:
                                    actionValue = 1;
                                    break;
                                }
                            } else if (field == 1) {
                                if (GameState.ballPos[2] > 312) {
                                    if (strong) {
                                        actionValue = 11;
                                    } else {
                                        switch (MathUtil.rand() % 3) {
                                        case 0:
                                            actionValue = 4;
                                            break;
                                        case 1:
                                            actionValue = 5;
                                            break;
                                        default:
                                            actionValue = 2;
                                            break;
                                        }
                                    }
                                } else {
                                    actionValue = strong ? 11 : 4;
                                }
                            } else if (GameState.ballPos[2] > 312) {
                                if (strong) actionValue = 9;
                                else actionValue = (MathUtil.rand() % 2 == 0 ? 1 : 3);
                            } else {
                                if (strong) actionValue = 8;
                                else actionValue = (MathUtil.rand() % 2 == 0 ? 7 : 6);
                            }
                        } else {
                            shoot = false;
                            AnimationState anim = GameState.players[index].animation;
                            // minDist is the gap from level to the nearest bound it lies outside
                            // of, starting at 100; a level inside a range adds nothing. Each range
                            // takes three ints, and only offsets 0 and 1 are read, so thresholds
                            // needs at least rangeCount × 3 − 1 entries.
                            int minDist = 100;
                            for (int i = 0; i < anim.rangeCount; i++) {
                                if (anim.level < anim.thresholds[i * 3] && anim.thresholds[i * 3] - anim.level < minDist) {
                                    minDist = anim.thresholds[i * 3] - anim.level;
                                }
                                if (anim.level > anim.thresholds[i * 3 + 1] && anim.level - anim.thresholds[i * 3 + 1] < minDist) {
                                    minDist = anim.level - anim.thresholds[i * 3 + 1];
                                }
                            }
                            if (field == 1) {
                                actionValue = 18;
                            } else if (minDist < 25) {
                                actionValue = 13;
                            } else {
                                actionValue = 12;
                            }
                        }
                        if (shoot) {
                            units[index][entity[9]][67]++;
                            GameState.queueAction(2, units[index][entity[9]], null);
                        } else {
                            units[index][entity[9]][68]++;
                            GameState.queueAction(14, units[index][entity[9]], null);
                        }
                        // In this phase the low two bits carry the column (0 to 2) instead of a
                        // side choice.
                        result = (actionValue << 2) | field;
                    }
                    compositeAction = result;
                    break;
                    }
                case 4:
                    {
                    GameState.phase = 0;
                    int actionValue = 0;
                    int[] opponent = units[index ^ 1][0];
                    int dx = MathUtil.abs(entity[0] - 12311);
                    // Phases 4 and 5 count every call in slot 77 and in hitCounts[index][18],
                    // before any choice is made.
                    units[index][entity[9]][77]++;
                    hitCounts[index][18]++;
                    int dy;
                    int mask;
                    if (entity[14] != 0 && GameState.gameMode != 3 && (GameState.gameMode != 1 || GameState.subMode != 4)) {
                        dy = entity[1];
                        mask = entity[1] < opponent[1] ? 1 : 0;
                    } else {
                        dy = 32015 - entity[1];
                        mask = entity[1] > opponent[1] ? 1 : 0;
                    }
                    int distVal = MathUtil.sqrt(dx * dx + dy * dy >> 16);
                    int inRange = dx <= 5760 && dy <= 4608 ? 1 : 0;
                    int actualDist = (distVal << 8) - 2048;
                    int speedBonus = entity[39] * 2560 / 100;
                    // enabled raises the pressure base from 20 to 50 for this one call. Every path
                    // of this phase clears it, so it never carries into the next call.
                    int pressure = (enabled ? 50 : 20) + actualDist * 50 / (speedBonus + 14592);
                    pressure = MathUtil.min(MathUtil.max(pressure, 20), 70);
                    int result;
                    // This 57 path queues no action and bumps no counter, unlike the same result
                    // in other phases.
                    if (mask != 0) {
                        enabled = false;
                        cooldown = 14;
                        result = 57;
                    } else if (GameState.gameMode == 2 && GameState.hasBonus) {
                        enabled = false;
                        cooldown = 9;
                        result = 37;
                    } else {
                        // shot needs the inRange box and a roll under entity[40], read as a
                        // percentage.
                        int shot = inRange != 0 && MathUtil.rand() % 100 < entity[40] ? 1 : 0;
                        int pressureCheck = (MathUtil.rand() % 100 > pressure) ? 1 : 0;
                        if (GameState.gameMode == 2 && GameData.phaseTick == 4) pressureCheck = 1;
                        if (shot != 0) {
                            if (pressureCheck != 0) {
                                actionValue = (MathUtil.randomBits() & 1) == 0 ? 9 : 8;
                                // entity[28] values 92 and 96 report phase 6 instead of 4.
                                if (entity[28] != 92 && entity[28] != 96) {
                                    GameState.phase = 4;
                                } else {
                                    GameState.phase = 6;
                                }
                            } else {
                                switch (MathUtil.rand() % 5) {
                                    case 0: actionValue = 2; break;
                                    case 1: actionValue = 7; break;
                                    case 2: actionValue = 6; break;
                                    case 3: actionValue = 4; break;
                                    case 4:
                                        actionValue = enabled ? 18 : 16;
                                        break;
                                    default: break;
                                }
                            }
                        } else {
                            switch (MathUtil.rand() % 6) {
                                case 0:
                                case 1:
                                case 2: actionValue = 13; break;
                                case 3: actionValue = 12; break;
                                case 4:
                                    actionValue = enabled ? 18 : 16;
                                    break;
                                case 5:
                                    actionValue = enabled ? 18 : 15;
                                    break;
                                default: break;
                            }
                        }
                        // A shot sets flags[10], stores angleStep << 2 in pendingValue and queues
                        // action 4; otherwise action 15 is queued.
                        if (shot != 0) {
                            GameData.flags[10] = true;
                            GameData.pendingValue = (Settings.angleStep << 2);
                            units[index][entity[9]][67]++;
                            GameState.queueAction(4, units[index][entity[9]], null);
                        } else {
                            units[index][entity[9]][68]++;
                            GameState.queueAction(15, units[index][entity[9]], null);
                        }
                        enabled = false;
                        result = actionValue << 2;
                    }
                    compositeAction = result;
                    // Flag 13 is marked only once, since hasFlag(13) blocks repeats. It also needs
                    // difficulty 2, the current tick's index, a valid frame, entity[28] 92 or
                    // phase 4, and an attack code.
                    if (index == GameState.getCurrentTick() &&
                        GameState.isValidFrame(entity) &&
                        !GameData.hasFlag(13) &&
                        GameData.difficulty == 2 &&
                        (entity[28] == 92 || GameState.phase == 4) &&
                        isAttackCode(compositeAction >> 2)) {
                        GameData.markFlag(13);
                    }
                    break;
                    }
                case 5:
                    {
                    int actionValue = 0;
                    int dx = MathUtil.abs(entity[0] - 12311);
                    int dy;
                    if (entity[14] != 0 && GameState.gameMode != 3 && (GameState.gameMode != 1 || GameState.subMode != 4)) {
                        dy = entity[1];
                    } else {
                        dy = 32015 - entity[1];
                    }
                    int distVal = MathUtil.sqrt(dx * dx + dy * dy >> 16);
                    if ((distVal << 8) >= 4633) {
                        GameState.phase = 9;
                    } else {
                        GameState.phase = 5;
                    }
                    int pressure = 20 + ((distVal << 8) - 2048) * 50 / (entity[39] * 2560 / 100 + 14592);
                    pressure = MathUtil.min(MathUtil.max(pressure, 20), 70);
                    // Inside the box (dx ≤ 5760, dy ≤ 6912) shooting is certain. Outside it, >>
                    // binds tighter than <, so entity[38] is halved first: 40 gives a 20 in 80
                    // chance.
                    int shouldShoot = (dx <= 5760 && dy <= 6912) ? 1 : ((MathUtil.rand() % 80 < entity[38] >> 1) ? 1 : 0);
                    int control = (MathUtil.rand() % 100 > pressure) ? 1 : 0;
                    if (GameState.gameMode == 2 && GameData.phaseTick == 4) control = 1;
                    if (shouldShoot != 0) {
                        if (control != 0) {
                            actionValue = (MathUtil.randomBits() & 1) == 0 ? 9 : 11;
                        } else {
                            switch (MathUtil.rand() % 3) {
                                case 0: actionValue = 3; break;
                                case 1: actionValue = 1; break;
                                case 2: actionValue = 2; break;
                                default: break;
                            }
                        }
                    } else {
                        switch (MathUtil.rand() % 8) {
                            case 0:
                            case 1:
                            case 2: actionValue = 13; break;
                            case 3:
                            case 4:
                            case 5: actionValue = 12; break;
                            case 6: actionValue = 16; break;
                            case 7: actionValue = 15; break;
                            default: break;
                        }
                    }
                    units[index][entity[9]][77]++;
                    hitCounts[index][18]++;
                    if (shouldShoot != 0) {
                        GameData.flags[10] = true;
                        GameData.pendingValue = (Settings.angleStep << 2);
                        units[index][entity[9]][67]++;
                        GameState.queueAction(4, units[index][entity[9]], null);
                    } else {
                        units[index][entity[9]][68]++;
                        GameState.queueAction(15, units[index][entity[9]], null);
                    }
                    compositeAction = actionValue << 2;
                    // This is the same one-time rule as flag 13, but for flag 12 and without the
                    // entity[28] or phase condition.
                    if (index == GameState.getCurrentTick() &&
                        GameState.isValidFrame(entity) &&
                        !GameData.hasFlag(12) &&
                        GameData.difficulty == 2 &&
                        isAttackCode(compositeAction >> 2)) {
                        GameData.markFlag(12);
                    }
                    break;
                    }
                case 6:
                    {
                    int actionValue = 18;
                    GameState.phase = 0;
                    // Both rolls are drawn before the distance test, so the random sequence
                    // advances even when action 19 is chosen.
                    int defendAction = MathUtil.rand() % 100 < 50 ? 0 : 2;
                    // Here the roll is compared with the full entity[38], not half of it as in
                    // phase 5.
                    int hasWeapon = MathUtil.rand() % 80 < entity[38] ? 1 : 0;
                    // For category 1, the roll is replaced by whether classify() returns 2.
                    if (GameState.players[index].animation.category == 1) {
                        if (GameState.players[index].animation.classify() == 2) {
                            hasWeapon = 1;
                        } else {
                            hasWeapon = 0;
                        }
                    }
                    int dx = MathUtil.abs(entity[0] - 12311);
                    int dy;
                    if (entity[14] != 0 && GameState.gameMode != 3 && (GameState.gameMode != 1 || GameState.subMode != 4)) {
                        dy = entity[1];
                    } else {
                        dy = 32015 - entity[1];
                    }
                    int distVal = MathUtil.sqrt((dx * dx + dy * dy) >> 16);
                    if (distVal > 15360) {
                        actionValue = 19;
                    } else if (hasWeapon != 0) {
                        units[index][entity[9]][67]++;
                        GameState.queueAction(2, units[index][entity[9]], null);
                        switch (MathUtil.rand() % 4) {
                            case 0: actionValue = 9; break;
                            case 1: actionValue = 8; break;
                            case 2: actionValue = 11; break;
                            case 3: actionValue = 16; break;
                            default: break;
                        }
                    } else {
                        units[index][entity[9]][68]++;
                        GameState.queueAction(14, units[index][entity[9]], null);
                        switch (MathUtil.rand() % 4) {
                            case 0: actionValue = 5; break;
                            case 1: actionValue = 3; break;
                            case 2: actionValue = 2; break;
                            case 3: actionValue = 16; break;
                            default: break;
                        }
                    }
                    // The low bits are 0 or 2 with even odds, independent of the action.
                    compositeAction = (actionValue << 2) | defendAction;
                    break;
                    }
                default:
                    break;
            }
            // Every phase branch ends here, so cooldown always becomes the action number
            // (compositeAction >> 2) and replaces any value set inside the branch. The literals
            // agree with it: 57 = 14 << 2 | 1 gives 14, 37 = 9 << 2 | 1 gives 9, 41 gives 10, and
            // a phase outside 0..6 leaves 0. The hasTarget path skips this line and keeps its 8.
            cooldown = compositeAction >> 2;
        }
        // This runs after every phase, the hasTarget path included. At difficulty 2, for the
        // owner's entity, it marks flag 1 once when an attack code is chosen at least 8192 units
        // away (8192² = 67,108,864) from (12311, 32015) or (12311, 0), as selected by
        // phase(entity[12]).
        if (!GameData.hasFlag(1) && GameData.difficulty == 2) {
            int actionValue = compositeAction >> 2;
            if (entity[11] == GameData.ownerIndex) {
                int distSq;
                if (phase(entity[12]) == 0) {
                    distSq = MathUtil.distanceSq(entity[0], entity[1], 12311, 32015);
                } else {
                    distSq = MathUtil.distanceSq(entity[0], entity[1], 12311, 0);
                }
                if (distSq >= 67108864 && isAttackCode(actionValue)) {
                    GameData.markFlag(1);
                }
            }
        }
        return compositeAction;
    }
}
