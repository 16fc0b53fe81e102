package unnamed;

/**
 * Per-frame action logic for units. All state is static and shared by every unit and both sides.
 * units is indexed [side][slot]: slots 1..10 are the ones scanned on the pitch, 11..17 are
 * searched as the bench, and slot 0 is only read directly.
 */
public final class Ball
{
    public static int frameCount;
    public static int[] lastPath;
    public static int[] shootTarget;
    private static int[] adTable3;
    public static int[] pendingPass;
    public static int[][][] units;
    public static int[] localEntity;
    /**
     * Entry [index][18] is incremented on every pickShotZone call in phases 4 and 5.
     */
    public static short[][] hitCounts;
    public static int[] kickAngleTable;
    public static int[] attackCounters;
    public static int[] targetPos;
    private static int waitCounter;
    public static int[] focusPos;
    public static int[] cachedSelection;
    public static int[] jumpTargets;
    public static int[] kickTargets;
    private static int[] scratchA;
    private static byte[] byteTable;
    private static short[] paletteOffsets;
    public static boolean needsRecalc;
    /**
     * Holds the action number of pickShotZone's latest choice, or 8 when needsRecalc skipped it.
     */
    private static int lastState;
    public static int selectedTeam;
    private static int comboPhase;
    public static int passResult;
    private static int[] queuedTarget;
    private static int queueIndex;
    public static int[] activeEntity;
    private static int aiFrameTimer;
    public static int moveMode;
    private static int modeSeq;
    private static int[] candidateSlots;
    private static int candidateCount;
    private static int[] pathSlots;
    public static int keeperX;
    public static int keeperY;
    public static boolean hasTarget;
    /**
     * Read by pickShotZone's phase 4 and cleared on every path through it.
     */
    public static boolean dirtyFlag;
    private static int aiEventTimer;
    public static int[] memberFlags;
    private static int[] frameBuffer;
    private static int decideTimer;
    private static int femoveTimer;
    private static int hcTimer;
    private static int holdTimer;
    private static int markerCount;
    private static boolean pendingShot;
    private static boolean pendingMark;
    public static boolean frameReady;
    public static int anchorX;
    public static int anchorY;
    public static int defendX;
    public static int defendY;
    public static int defenderCount;
    public static int dpCount;
    public static int dpIndex;
    public static int dpBase;
    public static int formationTarget;
    public static int formationSwap;
    public static int highVelocityFlag;
    public static int gkPassTarget;
    public static int playerIndex;
    public static int quadResult;
    public static int perceptionDelay;
    public static int facingAngle;
    public static int[] levelCounts;
    private static boolean pausedFlag;
    private static int[] spareBuffer;
    private static int shootingIdx;
    private static int[] stateTemplate;

    static
    {
        int[] outerLeft = {
            30, 29, 30, 29
        };
        int[] outerRight = {
            29, 30, 29, 30
        };
        kickAngleTable = new int[] {
            2, 3, 4
        };
        needsRecalc = false;
        hasTarget = false;
        dirtyFlag = false;
        aiEventTimer = 0;
        memberFlags = new int[9];
        markerCount = 0;
        pendingMark = false;
        levelCounts = null;
        pausedFlag = false;
        spareBuffer = null;
        shootingIdx = 0;
        stateTemplate = new int[83];
    }

    public static final void loadTables()
    {
        units = new int[2][18][83];
        hitCounts = new short[2][21];
        localEntity = new int[14];
        attackCounters = new int[9];
        targetPos = new int[9];
        candidateSlots = new int[22];
        pathSlots = new int[16];

        GameData.init();
        scratchA = ResourceLoader.loadInts("/ad00.bin", true);
        paletteOffsets = ResourceLoader.loadShorts("/ad01.bin", true);
        byteTable = ResourceLoader.loadBytes("/ad02.bin");
        adTable3 = ResourceLoader.loadInts("/ad03.bin", true);
        frameBuffer = ResourceLoader.loadInts("/ad04.bin", true);
    }

    /**
     * This and clearPlayerStates use arrays that loadTables allocates, so loadTables must run
     * first.
     */
    public static final void resetState()
    {
        localEntity[0] = 12311;
        localEntity[1] = 16007;
        localEntity[7] = 102;
        localEntity[8] = 102;
        pendingPass = null;
        for(int k = 0; k < 2; k++)
        {
            // Only indices 6..13 and 15..19 are cleared. Indices 0..5, 14 and 20 survive until
            // clearPlayerStates.
            hitCounts[k][6] = 0;
            hitCounts[k][18] = 0;
            hitCounts[k][10] = 0;
            hitCounts[k][13] = 0;
            hitCounts[k][16] = 0;
            hitCounts[k][15] = 0;
            hitCounts[k][7] = 0;
            hitCounts[k][11] = 0;
            hitCounts[k][9] = 0;
            hitCounts[k][8] = 0;
            hitCounts[k][17] = 0;
            hitCounts[k][12] = 0;
            hitCounts[k][19] = 0;
        }
        lastPath = null;
        for(int k = 0; k < 2; k++)
        {
            for(int i = 0; i < 13; i++)
                MatchStats.counters[k][i] = 0;
        }
        for(int i = 0; i < 9; i++)
        {
            attackCounters[i] = 0;
            targetPos[i] = 0;
            memberFlags[i] = 0;
        }
        for(int i = 0; i < 83; i++)
            stateTemplate[i] = 0;
        aiEventTimer = 0;
        holdTimer = 0;
        markerCount = 0;
        pendingShot = false;
        pendingMark = false;
        cachedSelection = null;
        focusPos = null;
        activeEntity = null;
        queuedTarget = null;
        waitCounter = 0;
        queueIndex = 0;
        aiFrameTimer = 0;
        moveMode = 0;
        modeSeq = 0;
        comboPhase = 0;
        passResult = 0;
        jumpTargets = null;
        shootTarget = null;
        kickTargets = null;
        selectedTeam = 0;
        for(int i = 0; i < 22; i++)
            candidateSlots[i] = 0;
        for(int i = 0; i < 16; i++)
            pathSlots[i] = 0;
        keeperX = 0;
        keeperY = 0;
        decideTimer = 0;
        femoveTimer = 0;
        hcTimer = 0;
    }

    public static final void clearPlayerStates()
    {
        for(int k = 0; k < 2; k++)
        {
            for(int i = 0; i < 18; i++)
            {
                for(int j = 0; j < 83; j++)
                    units[k][i][j] = 0;

            }

            for(int l = 0; l < 21; l++)
                hitCounts[k][l] = 0;

        }

        for(int i1 = 0; i1 < 14; i1++)
            localEntity[i1] = 0;

    }

    public static final int pickBestTarget(int group)
    {
        int maxAIValue = 0;
        // Slot 0 is skipped. The score is the sum of unit[65..74], each multiplied by the matching
        // weight from the row chosen by unit[50], and it is stored in unit[75].
        for(int aiObj = 1; aiObj < 18; aiObj++)
        {
            int[] unit = units[group][aiObj];
            int score = 0;
            byte[] weights = {
                1, 1, 2, 1, 8, 1, -1, -1, -2, 1, 2, 1, 3, 2, 1, 7, 1, -2,
                -1, -1, 1, 1, 1, 2, 2, 1, 6, 1, -2, -1, -1, 1, 2
            };
            // each of the three rows of eleven weights belongs to one value of unit[50]
            int tableBase;
            if(unit[50] == 1)
                tableBase = 0;
            else if(unit[50] == 2)
                tableBase = 11;
            else
                tableBase = 22;
            for(int posOffset = 0; posOffset < 11; posOffset++)
                score += unit[posOffset + 65] * weights[tableBase + posOffset];

            unit[75] = score;
        }
        int bestPlayer = 0;
        // Only a score strictly above the running best (starting at 0) wins, so ties keep the
        // lower slot. It returns 0 when no score is positive.
        for(int aiObj = 1; aiObj < 18; aiObj++)
            if(units[Game.getUserTeam()][aiObj][75] > maxAIValue)
            {
                maxAIValue = units[Game.getUserTeam()][aiObj][75];
                // The returned value is the lineup entry, not the slot index.
                bestPlayer = GameData.lineups[0][aiObj];
            }

        return bestPlayer;
    }

    public static final void copyPlayerValues()
    {
        // unit[65..70] of the frameCount lineup entry go to statDisplay[10..15].
        for(int k = 0; k < 6; k++)
            GameData.statDisplay[k + 10] = units[Game.getUserTeam()][GameData.lineups[0][frameCount]][k + 65];

    }

    public static final void updateAi()
    {
        aiFrameTimer--;
        for(int t = 0; t < 2; t++)
        {
            int[] candidate = null;
            int bestDist = Integer.MAX_VALUE;
            for(int ii = 0; ii < 11; ii++)
            {
                int[] unit = units[t][ii];
                // unit[64] counts frames in the current action state and is reset by
                // setActionState. It is bumped before the skips below, so skipped units keep
                // counting.
                unit[64]++;
                if(unit[52] == 2 && unit[28] != 75)
                    continue;
                // While 0x20000 is set, the unit does nothing until its unit[24] countdown reaches
                // 0, and then the flag is dropped.
                if((unit[6] & 0x20000) != 0)
                {
                    if(--unit[24] > 0)
                        continue;
                    unit[6] &= ~0x20000;
                }
                if(Game.gameMode == 1 || Game.gameMode == 6)
                {
                    int drain;
                    if(unit[23] < 180)
                    {
                        drain = 0;
                    } else
                    {
                        // A unit[47] above 80 lowers the level by 2 and one above 60 by 1.
                        // MathUtil.max then keeps the rate at 1 or more.
                        int level = Game.fatigueLevel;
                        if(unit[47] > 80)
                        {
                            level -= 2;
                        } else if(unit[47] > 60)
                        {
                            level--;
                        }
                        int rate = MathUtil.max(1, level);
                        // The drain grows with unit[23] over a 360 scale in 8.8 fixed point. For
                        // example, unit[23] = 360 at rate 2 gives (2 * 256) >> 8 = 2, so 2 is
                        // removed per frame. At rate 1, anything below 360 rounds down to 0.
                        drain = -(rate * ((unit[23] << 8) / 360) >> 8);
                    }
                    unit[82] += drain;
                    // Stamina in unit[82] stays within 0..25600 whatever the drain.
                    unit[82] = MathUtil.min(unit[82], 25600);
                    unit[82] = MathUtil.max(unit[82], 0);
                }
                int unit_x = MathUtil.min(localEntity[0], 24622);
                int unit_y = MathUtil.min(localEntity[1], 32015);
                unit_x = MathUtil.max(unit_x, 0);
                unit_y = MathUtil.max(unit_y, 0);
                int unitdx = unit_x - unit[0];
                int unitdy = unit_y - unit[1];
                // Angles are kept on a 0..255 circle, so 32 steps is an eighth of a turn.
                unit[35] = MathUtil.angleOf(unitdx, unitdy) & 0xff;
                // Both squares are summed before the >> 16, so unit[36] is the distance divided by
                // 256. For example, dx = 2560 and dy = 0 gives sqrt(100) = 10. With the target
                // clamped to 0..24622 by 0..32015, the sum stays below Integer.MAX_VALUE for units
                // inside that range.
                unit[36] = MathUtil.sqrt(unitdx * unitdx + unitdy * unitdy >> 16);
                turnTowardsTarget(unit);
                step(unit);
                applyVelocity(unit);
                boolean stop = updateUnit(unit, t);
                if(unit[28] != 3 && unit[28] != 11 && unit[28] != 12 && unit[28] != 81 && unit[28] != 23 && unit[28] != 29 && unit[28] != 173 && unit[28] != 174 && unit[28] != 121 && unit[28] != 123)
                {
                    if(Game.phase != 15 && Game.phase != 7 && Game.phase != 16 && unit[28] != 141 && unit[28] != 142 && unit[28] != 18 && unit[28] != 23 && unit[28] != 18 && unit[28] != 75)
                    {
                        updateDistance(unit);
                        // Slot 0 is never a candidate. Among the rest, the closest unit with
                        // unit[30] <= 0 wins.
                        if(ii > 0 && unit[36] < bestDist && unit[30] <= 0)
                        {
                            candidate = unit;
                            bestDist = unit[36];
                        }
                    }
                    if((unit[6] & 0x40) == 0 && unit[36] < 15)
                        Game.touchBall(unit, ii << 1 | t);
                }
                // A teammate of the current route holder claims the target only while that
                // holder's unit[36] is above 2.
                if((unit[6] & 0x20) != 0 && !stop && ii != 0 && Game.phase == 2 && (t != getCurrentType() || unit == getCurrentRoute() || t == getCurrentType() && getCurrentRoute()[36] > 2) && isWithinReach(unit))
                {
                    if(Game.possessingTeam != t)
                        Game.triggerEvent(12, getCurrentRoute(), null);
                    setTarget(unit, t);
                }
                // 0x20 is cleared every frame, so it must be set again each frame to take effect.
                unit[6] &= ~0x20;
            }

            if(Game.matchType == 4)
            {
                if(Game.phase == 2)
                    if(Game.isBallHeld())
                    {
                        aiEventTimer++;
                        // With == the release fires once per hold. The timer resets only when the
                        // ball is not held.
                        if(aiEventTimer == GameScreen3.speed * 3)
                            Game.forceRelease(false);
                    } else
                    {
                        aiEventTimer = 0;
                    }
                continue;
            }
            if(candidate == null || Game.phase != 2)
                continue;
            chooseTargets(candidate);
            if(!Game.isBallHeld())
            {
                aiEventTimer = 0;
                continue;
            }
            aiEventTimer++;
            if(aiEventTimer > GameScreen3.speed)
            {
                if(candidate[28] == 34 || candidate[28] == 13)
                    continue;
                // Any unit already in order 34 is cleared first, so at most one unit per team
                // holds it after the candidate takes it.
                for(int jj = 0; jj < 11; jj++)
                {
                    int[] unit;
                    if((unit = units[t][jj])[28] == 34)
                        setOrder(unit, 0, 0, 0);
                }

                setOrder(candidate, 0, 0, 34);
            }
        }

    }

    private static final void decideAction(int[] unit, int group, int actualIndex)
    {
        new StringBuffer().append("GameLogic.m_controller[team].m_180turn ").append(((TeamController) Game.controllers[group]).isIdle).toString();
        new StringBuffer().append("GameLogic.m_controller[team].m_crossBallIntoPenaltyArea ").append(Game.controllers[group].isSpawning).toString();
        new StringBuffer().append("GameLogic.m_controller[team].m_passBall").append(((TeamController) Game.controllers[group]).isAggressive).toString();
        new StringBuffer().append("GameLogic.m_controller[team].m_microgamePass").append(Game.controllers[group].isBlocked).toString();
        // Controller flags are tested in this priority order, and each branch clears its own flag
        // so it acts only once.
        if(((TeamController) Game.controllers[group]).isIdle)
        {
            if(unit[23] != 0)
                setOrder(unit, 0, 0, 32);
            else
                setOrder(unit, 0, 0, 140);
            ((TeamController) Game.controllers[group]).isIdle = false;
            return;
        }
        if(Game.controllers[group].isSpawning)
        {
            Game.controllers[group].isSpawning = false;
            ((TeamController) Game.controllers[group]).isRetreating = false;
            // x is the same 12311 that resetState puts in localEntity[0]. Only y depends on
            // getFirstFlag(group).
            setOrder(unit, 12311, getFirstFlag(group) == 0 ? 28926 : 3089, 172);
            return;
        }

        if(!((TeamController) Game.controllers[group]).isAggressive && !Game.controllers[group].isTargeted && (moveMode != 3 || aiFrameTimer <= 0 || unit != activeEntity))
        {
            if(((TeamController) Game.controllers[group]).isRetreating || moveMode == 2 && aiFrameTimer > 0 && unit == activeEntity)
            {
                int[] target = null;
                int target2jmp = 0;
                units[group][unit[9]][66]++;
                Game.triggerEvent(1, units[group][unit[9]], null);
                int isinArea = 0;
                // The first teammate in slots 1..10, other than this unit and not in state 52 ==
                // 2, that passes isAreaValid is taken. Otherwise the secondary or primary target
                // is used, and failing both a wander target on the opposing group is used.
                if(Game.controllers[group].isBlocked)
                {
                    for(int g = 1; g < 11; g++)
                    {
                        if((target = units[group][g]) != unit && target[52] != 2 && isAreaValid(unit, target, true))
                        {
                            target2jmp = 0;
                            isinArea = 1;
                            break;
                        }
                    }
                }

                if(isinArea == 0)
                {
                    if(Game.controllers[group].isBlocked && getSecondaryTarget(unit) != null)
                    {
                        target = getSecondaryTarget(unit);
                        target2jmp = 0;
                    } else
                    if(getPrimaryTarget(unit) != null)
                    {
                        target = getPrimaryTarget(unit);
                        target2jmp = 0;
                    } else
                    {
                        target2jmp = 1;
                    }
                }

                int k;
                if(target2jmp == 0)
                {
                    int dx = target[0] - unit[0];
                    int dy = target[1] - unit[1];
                    // 6553600 is 2560 squared, so receivers closer than 2560 (10 in unit[36]
                    // terms) get a plain pass with k = 1.
                    if(dx * dx + dy * dy < 6553600)
                    {
                        k = 1;
                    } else
                    {
                        // long pass: randomly add extra pass flags
                        int extraFlags = 0;
                        // In shooting range, the roll splits as 20% 16384, 10% 2048, 20% 512 and
                        // 50% 1024. Outside it, 30% get 512 and the rest no extra flag.
                        int roll = MathUtil.nextRandom() % 100;
                        if(Game.isInShootingRange(target, getFirstFlag(target[12] ^ 1)))
                        {
                            if(roll < 20)
                                extraFlags = 16384;
                            else if(roll < 30)
                                extraFlags = 2048;
                            else if(roll >= 50)
                                extraFlags = 1024;
                            else
                                extraFlags = 512;
                        } else if(roll >= 70)
                        {
                            extraFlags = 512;
                        }
                        k = 0x20 | extraFlags;
                    }
                } else
                {
                    k = pickWanderTarget(group ^ 1, false);
                    target = Game.looseTarget;
                }
                initEntity(unit, target, k, -1);
                ((TeamController) Game.controllers[group]).isRetreating = false;
                activeEntity = null;
                // Binding happens only for a long pass (bit 0x20) to a real teammate, never to
                // looseTarget.
                if(getSecondFlag(group) == 0 && target != Game.looseTarget && (k & 0x20) != 0)
                    bindSource(target, 5);
                return;
            }
            else
            if(Game.controllers[group].isDead || moveMode == 1 && aiFrameTimer > 0 && unit == activeEntity)
            {
                unit[21] = unit[22] = unit[14];
                int direction = unit[22];
                localEntity[11] = direction;
                setActionState(unit, 18);
                initEffect(unit, group, 2);
                setOrder(unit, 0, 0, 67);
                activeEntity = null;
                return;
            }
            else
            if(Game.controllers[group].isReady)
            {
                resetIdleState(unit);
                return;
            }
            else
            if(Game.controllers[group].isWaiting || moveMode == 0 && aiFrameTimer > 0 && unit == activeEntity)
            {
                abortCommand(unit);
                Game.controllers[group].isWaiting = false;
                activeEntity = null;
                return;
            }
            else
            {
                predictPosition(unit, actualIndex);
                return;
            }
        }
        int lobFlag = 0;
        if(Game.controllers[group].isTargeted)
            lobFlag = 0;
        int[] receiver;
        if(Game.controllers[group].isBlocked)
        {
            if((receiver = getSecondaryTarget(unit)) == null)
                receiver = getPrimaryTarget(unit);
        } else
        if((receiver = getPrimaryTarget(unit)) == null)
            receiver = getSecondaryTarget(unit);

        // Starting at 1 means that with no receiver the turn test passes, and the pass runs with
        // receiver null.
        int turn = 1;
        if(unit != null && receiver != null)
            turn = MathUtil.wrappedDelta(unit[22], MathUtil.angleBetween(unit, receiver));
        if(MathUtil.abs(turn) <= 32)
        {
            units[group][unit[9]][65]++;
            hitCounts[group][16]++;
            int param1;
            // A lob (4, plus 32 on a shot chance) needs isBlocked, a nonzero unit[33] and accuracy
            // above 50. Otherwise the pass kind is 1.
            if(Game.controllers[group].isBlocked && unit[33] != 0 && Game.controllers[group].stats.accuracy > 50)
            {
                if(Game.isShotChance(getFirstFlag(group)))
                    lobFlag = 32;
                param1 = lobFlag | 4;
            } else
            {
                param1 = 1;
            }
            // The 0x10 bit marks a pass to the same receiver recorded in facing by the previous
            // isFleeing pass.
            if(Game.controllers[group].facing == receiver)
                param1 |= 0x10;
            Game.controllers[group].facing = null;
            if(Game.controllers[group].isTargeted)
                param1 |= 8;
            initEntity(unit, receiver, param1, -1);
            ((TeamController) Game.controllers[group]).isAggressive = false;
            ((TeamController) Game.controllers[group]).isRetreating = false;
            Game.controllers[group].isTargeted = false;
            activeEntity = null;
            if(((TeamController) Game.controllers[group]).isFleeing)
            {
                unit[29] = 119;
                Game.controllers[group].facing = receiver;
                ((TeamController) Game.controllers[group]).isFleeing = false;
            }
            return;
        }
        // not facing the receiver yet: turn towards it by at most 32 steps
        int delta = MathUtil.clamp(turn, -32, 32);
        // The turn is clamped to ±32 and wrapped into 0..255, so a wide turn takes several calls.
        localEntity[11] += delta;
        localEntity[11] &= 0xff;
        unit[22] = localEntity[11];
        predictPosition(unit, unit[22]);
        // A nonzero unit[30] keeps this unit out of the candidate choice in updateAi until it
        // drops back to 0 or below.
        unit[30]++;
    }

    private static void setActionState(int[] unit, int target)
    {
        // While a turn animation (0x4000) runs in state 9, the state cannot change.
        if((unit[6] & 0x4000) != 0 && unit[28] == 9)
            return;
        // Leaving any turn task, 67 included, unlocks with setFlagAll(false). Only 65, 66, 72 and
        // 73 set 0x4000 when entered.
        if(unit[63] == 66 || unit[63] == 65 || unit[63] == 73 || unit[63] == 72 || unit[63] == 67)
        {
            setFlagAll(unit, false);
            setLocked(true);
        }
        if(target == 66 || target == 65 || target == 73 || target == 72)
        {
            setFlagAll(unit, true);
            unit[6] |= 0x4000;
        }
        // 0x40000 overrides any requested task with 32.
        if((unit[6] & 0x40000) != 0)
            target = 32;
        // A changed task restarts the animation, with unit[62] = -1 and the frame count at 0.
        if(target != unit[63])
        {
            unit[62] = -1;
            unit[64] = 0;
        }
        unit[63] = target;
    }

    private static final void chooseAction(int[] unit)
    {
        int oldTask = unit[63];
        int actualGroup = unit[12];
        int task = oldTask;
        int[] pivot = getCurrentRoute();
        int execPivot = (unit == pivot && pivot[36] < 2) ? 1 : 0;
        // unit[23] == 0 is the standing case. Moving units pick by speed: up to 47 gives 61, 63 or
        // 67, up to 180 gives 60, and anything above gives 16. The 0x8, 0x4 and 0x10 flags and
        // unit[17] bit 0x200 take precedence over speed.
        if(unit[23] == 0)
        {
            int angleDiff = MathUtil.wrappedDelta(localEntity[11], unit[21]);
            if(oldTask == 67)
            {
                // Task 67 lasts a quarter second (fps / 4 frames) before becoming 62.
                if(unit[64] > GameScreen3.speed / 4)
                {
                    task = 62;
                }
            } else if(unit[28] == 9 && execPivot != 0 && unit[36] < 2 && (unit[6] & 0x4000) == 0 && MathUtil.abs(angleDiff) >= 32 && MathUtil.abs(angleDiff) <= 64)
            {
                // A turn of more than 32 (up to 64) uses 66 or 65, and exactly 32 uses 73 or 72.
                // The sign picks the side.
                if(MathUtil.abs(angleDiff) > 32)
                {
                    if(angleDiff > 0)
                        task = 66;
                    else
                        task = 65;
                } else
                {
                    if(angleDiff > 0)
                        task = 73;
                    else
                        task = 72;
                }
            } else if(unit[36] >= 3 && unit[28] != 93)
            {
                task = 0;
            } else if(unit[28] == 9 && oldTask == 2 && unit[64] < GameScreen3.speed / 3)
            {
                task = 2;
            } else
            {
                if(!((TeamController) Game.controllers[actualGroup]).isAggressive)
                    task = 62;
                if(unit[28] == 9)
                {
                    localEntity[3] = 0;
                    localEntity[4] = 0;
                }
            }
        } else if((unit[6] & 0x8) != 0)
        {
            task = 49;
        } else if((unit[6] & 0x4) != 0)
        {
            task = 50;
        } else if((unit[6] & 0x10) != 0)
        {
            task = 51;
        } else if((unit[17] & 0x200) != 0)
        {
            task = 33;
        } else if(unit[23] <= 47)
        {
            if(unit[28] == 93 || unit[28] == 13 && MathUtil.angleDiff(unit[14], unit[22]) < 32)
            {
                task = 63;
            } else if(oldTask == 61 || oldTask == 62 || oldTask == 75 || oldTask == 0 || oldTask == 47 || execPivot == 0)
            {
                task = 61;
            } else
            {
                unit[23] = 0;
                task = 67;
            }
        } else if(unit[23] <= 180)
        {
            task = 60;
        } else
        {
            task = 16;
        }
        // A turn animation ends one frame before its length and drops back to task 0.
        if((unit[6] & 0x4000) != 0 && unit[64] >= CharMetrics.animLength(unit[63]) - 1)
        {
            setFlagAll(unit, false);
            unit[6] &= ~0x4000;
            task = 0;
        }
        // Keeping the same task leaves unit[64] counting instead of restarting it.
        if(task != oldTask)
            setActionState(unit, task);
    }

	/**
	 * Applies action code `action` to unit array u. Table lookups, flag bits and the per-action
	 * branch all run in that order. The early u[30] write and the final 0x20/0x40 writes bracket
	 * the branch, so the final ones win. Null u is ignored.
	 */
	public static final void setOrder(int[] u, int sx, int sy, int action) {
		if (u == null) {
			return;
		}
		int teamSlot = u[12];
		int savedFrame = u[63];

		// Each action owns four consecutive entries in the action table
		int actionSlot = action << 2;
		// Once u[28] is 81 the unit is locked in that state. The check runs before u[28] is
		// overwritten, so no later action can replace it.
		if (u[28] == 81) {
			return;
		}
		int frameTmp = 0;
		// The previous action is kept before the overwrite. The 139→59 check, the exit from 32/140
		// and the action-9 branch all compare against it.
		int prevState = u[28];
		u[28] = action;
		u[17] = 0;
		int actionFlags = adTable3[actionSlot + 1];
		if (prevState == 139 && action == 59) {
			u[17] = 0;
		}
		// Without flag 0x200, every bit of u[6] except those in 0x7c0000 is cleared.
		if ((actionFlags & 0x200) == 0) {
			u[6] &= 0x7c0000;
		}
		if ((actionFlags & 0x800) != 0) {
			u[6] |= 0x80;
		}
		if ((actionFlags & 0x400) != 0) {
			u[6] |= 0x1000;
		}
		if (u[50] == 0 && isFrozen() && getCurrentRoute() == u) {
			switch (action) {
				case 90:
				case 29:
				case 12:
				case 32:
				case 140:
					setFlagAll(u, true);
					break;
				default:
					break;
			}

		}
		u[31] = MathUtil.nextRandom();
		// Leaving action 32 or 140 undoes the setFlagAll(true) done on entering it and re-locks,
		// but only when the route's kind passes KindTable.check.
		if ((prevState == 32 || prevState == 140)
				&& KindTable.check(getCurrentRoute()[55]) != 0) {
			setFlagAll(u, false);
			setLocked(true);
		}
		if (adTable3[actionSlot] >= 0) {

			// Get frame for direction if is moving
			frameTmp = adTable3[actionSlot];
			switch (frameTmp) {
				default:
					break;
				case 10:
				case 95:
				case 96:
					if (action == 28) {
						int dx = Ball.pendingPass[0] - u[0];
						int dy = Ball.pendingPass[1] - u[1];
						int horizontal = MathUtil.abs(dx) > MathUtil.abs(dy) ? 1 : 0;
						// Facing angles run 0..255 per turn. Adding 16 and shifting by 5 rounds to
						// the nearest of 8 octants, so 80 → 96>>5 = 3. Octants 2 and 6 keep the
						// current facing.
						switch (u[22] + 16 >> 5) {
							default:
								if (horizontal != 0 && dx > 0 && dy > 0) {
									u[21] = 96;
									u[22] = 96;
								} else if (horizontal != 0 && dx > 0 && dy <= 0) {
									u[21] = 32;
									u[22] = 32;
								} else if (horizontal != 0 && dx <= 0 && dy > 0) {
									u[21] = 160;
									u[22] = 160;
								} else if (horizontal != 0 && dx <= 0 && dy <= 0) {
									u[21] = 224;
									u[22] = 224;
								} else if (horizontal == 0 && dx > 0 && dy > 0) {
									u[21] = 224;
									u[22] = 224;
								} else if (horizontal == 0 && dx > 0 && dy <= 0) {
									u[21] = 160;
									u[22] = 160;
								} else if (horizontal == 0 && dx <= 0 && dy > 0) {
									u[21] = 32;
									u[22] = 32;
								} else if (horizontal == 0 && dx <= 0 && dy <= 0) {
									u[21] = 96;
									u[22] = 96;
								}
								break;
							case 2:
							case 6:
								break;
						}
						// Frame 95 or 96 is picked by the sign of dy, after the facing has been
						// snapped.
						frameTmp = dy > 0 ? 95 : 96;
					}
					break;
				case 16:
				case 33:
					break;
			}
			// Switching between frames 16 and 33 only swaps u[63]. setActionState is skipped so
			// the running animation is not restarted.
			if ((frameTmp == 33 || frameTmp == 16) && (savedFrame == 33 || savedFrame == 16)) {
				if ((action != 9 || u[23] != 0) && u[63] != frameTmp) {
					u[63] = frameTmp;
				}
			} else if (action == 9 && u[23] == 0) {
				// Action 9 with u[23] == 0 hands over to chooseAction instead of setting a frame.
				chooseAction(u);
			} else {
				if (action == 91) {
					int[] route = getCurrentRoute();
					int angle = MathUtil.angleOf(u[0] - route[0], u[1] - route[1]);
					int angleDiff = MathUtil.angleDiff(route[22], angle);
					// Masking with 0xff wraps the difference into 0..255. Below 32 or above 224
					// means the headings are within 32 steps of each other.
					int facingDiff = route[22] - u[22] & 0xff;
					if (angleDiff <= 71 || Game.entities[teamSlot].isDetached && Game.entities[teamSlot].stateData.getCount() == 2) {
						if (facingDiff < 32) {
							frameTmp = 70;
						} else if (facingDiff > 224) {
							frameTmp = 69;
						}
					}
				}
				setActionState(u, frameTmp);
				if ((adTable3[actionSlot + 1] & 0x80) != 0) {
					// Random start frame. getFrameCount must not return 0 here, or the modulo
					// throws.
					u[62] = MathUtil.nextRandom() % CharMetrics.getFrameCount(u[63]);
				}
			}
		}

		if (adTable3[actionSlot + 2] >= 0) {
			// The table speed is scaled by GameScreen3.speed/12. A value of 24 gives 24 at scale 12
			// and 12 at scale 6.
			u[30] = (int) (adTable3[actionSlot + 2] * (GameScreen3.speed / 12.0));
		}

		if (adTable3[actionSlot + 3] >= 0) {
			u[29] = adTable3[actionSlot + 3];
		}

		if ((actionFlags & 1) != 0) {
			resetState(u);
		}

		if ((actionFlags & 2) != 0) {
			setTargetIfValid(u, sx, sy);
		}

		if ((actionFlags & 4) != 0) {
			// This reads u[25]/u[26] before flag 8 below overwrites them with sx/sy. Keep this
			// order.
			setTargetIfValid(u, u[25], u[26]);
			if (u[9] != 0 && Game.state == 2) {
				updatePosition(u);
			}
		}

		if ((actionFlags & 8) != 0) {
			u[25] = sx;
			u[26] = sy;
		}

		if ((actionFlags & 0x10) != 0) {
			Game.focusBall = u;
		}

		// Set animation speed from frame metrics
		if ((actionFlags & 0x20) != 0) {
			u[30] = CharMetrics.getSpeed(u[63]);
		}

		if (action == 138) {
			resetState(u);
			u[56] = 0;
		} else if (action == 86) {
			u[62] = MathUtil.nextRandom() % 10;
		} else if (action == 192) {
			resetState(u);
		} else if (action == 189) {
			computeApproachVelocity(u, 0, 486);
		} else if (action == 172) {
			if (isWithinReach(u)) {
				int power = u[49];
				int steps = CharMetrics.getSpeed(u[63]) - CharMetrics.getOffset(u[63]);
				for (int step = 0; step < steps; step++) {
					// Each step multiplies power by 267/256, about 4.3%. Power 1000 over two steps
					// gives 1042, then 1086.
					power = power * 267 >> 8;
				}
				computeLookahead(u);
				int heading = u[22];
				int vx = MathUtil.sin(heading) * power >> 16;
				int vy = MathUtil.cos(heading) * power >> 16;
				localEntity[3] = vx;
				localEntity[4] = vy;
			}
		} else if (action == 171) {
			u[58] = MathUtil.nextRandom() % 1280;
		} else if (action == 153) {
			int frames = CharMetrics.getRange(u[63]);
			int tx = u[15] - u[0];
			int ty = u[16] - u[1];
			int trajAngle = MathUtil.angleOf(tx, ty);
			u[6] |= 0x1000;
			u[22] = trajAngle;
			u[21] = trajAngle;
			// Pulls the destination back along the heading, so the move ends short of the original
			// target.
			u[15] -= MathUtil.sin(trajAngle) << 8 >> 16;
			u[16] -= MathUtil.cos(trajAngle) << 8 >> 16;
			// The move spreads over `frames` ticks. getRange must not return 0 for this frame;
			// unlike actions 59, 92, 96 and 161, it is not clamped here.
			u[3] = (u[15] - u[0]) / frames;
			u[4] = (u[16] - u[1]) / frames;
			Game.entities[u[12]].handleState(u);
		} else if (action == 59) {
			int frames = CharMetrics.getRange(u[63]);
			frames = MathUtil.max(frames, 3);
			shootTarget = getCurrentRoute();
			// Clears bits 24 and 25 of u[6].
			u[6] &= 0xfcffffff;
			u[6] |= 0x1000;
			// Predicts the ball position `frames` ticks ahead. Position 100 with velocity 10 over
			// 3 frames gives 130.
			int px = localEntity[0] + localEntity[3] * frames;
			int py = localEntity[1] + localEntity[4] * frames;
			u[3] = (px - u[0]) / frames;
			u[4] = (py - u[1]) / frames;
		} else if (action == 179) {
			int frames = CharMetrics.getRange(u[63]);
			int tx = u[15] - u[0];
			int ty = u[16] - u[1];
			int trajAngle = MathUtil.angleOf(tx, ty);
			u[6] |= 0x1000;
			u[22] = trajAngle;
			u[3] = (u[15] - u[0]) / frames;
			u[4] = (u[16] - u[1]) / frames;
		} else if (action == 181) {
			int frames = CharMetrics.getSpeed(u[63]) - CharMetrics.getOffset(u[63]);
			int angle = MathUtil.angleOf(localEntity[0] - u[15], localEntity[1] - u[16]);
			int heading = angle;
			u[22] = angle;
			if (getFirstFlag(u[12]) == 1) {
				if (heading > 160) {
					u[22] = 160;
				} else if (heading > 96) {
					u[22] = 128;
				} else {
					u[22] = 96;
				}
			} else if (MathUtil.isInWrappedRange(heading, 128, 240)) {
				u[22] = 224;
			} else if (MathUtil.isInWrappedRange(heading, 240, 16)) {
				u[22] = 0;
			} else {
				u[22] = 32;
			}
			u[15] -= MathUtil.sin(u[22]) * 384 >> 16;
			u[16] -= MathUtil.cos(u[22]) * 384 >> 16;
			u[6] |= 0x1000;
			u[17] = 0;
			u[21] = u[22];
			u[3] = (u[15] - u[0]) / frames;
			u[4] = (u[16] - u[1]) / frames;
		} else if (action == 29) {
			u[2] = 0;
			if (Game.mode == 1 && Game.subMode != 4 || Game.mode == 2 && Game.state == 2) {
				if (Game.mode == 2 && GameData.phase == 5) {
					if (GameData.count == 0) {
						GameData.nextPhase = 2;
						GameData.timer = 0;
						CharMetrics.queuedState = 5;
					} else {
						GameData.advance();
					}
				} else {
					if ((Game.phase == 0 || Game.phase == 1 || Game.phase == 2) && Game.state == 2) {
						Game.setCamera(1, 6, -1, -1);
					} else {
						Game.pendingAction = 1;
					}
					// The new x lies within 3096 of 12311, on the same side of it as the unit. y
					// is 2316 plus up to 1542.
					u[15] = 12311 + (u[0] > 12311 ? MathUtil.nextRandom() % 3097 : -(MathUtil.nextRandom() % 3097));
					u[16] = 2316 + MathUtil.nextSeed() % 1543;
					if (getFirstFlag(u[12]) == 1) {
						// Mirrors y for the other side, e.g. 3000 becomes 29015.
						u[16] = 32015 - u[16];
					}
				}
			} else if (Game.mode != 3) {
				// Falls through to action 26 by a recursive call, which overwrites u[28] again.
				setOrder(u, 0, 0, 26);
			}
		} else if (action == 180) {
			turnToward(u);
		} else if (action == 160) {
			turnToward(u);
		} else if (action == 188) {
			int teamSide = getFirstFlag(u[12]);
			int targetX = 0;
			int targetY = 0;
			if (teamSide == 1) {
				targetY = 32015;
			}
			// Adding 128 and masking turns the direction around: 200 becomes 72.
			int angleTmp = (getDirection() + 128) & 0xff;
			targetX += 12311 + (MathUtil.sin(angleTmp) * 3089 >> 16);
			targetY += MathUtil.cos(angleTmp) * 3089 >> 16;
			setTargetIfValid(u, targetX, targetY);
			u[17] |= 1;
			u[22] = u[14];
		} else if (action == 175) {
			int frames = CharMetrics.getSpeed(u[63]) - CharMetrics.getOffset(u[63]);
			int angle = MathUtil.angleOf(u[15] - u[0], u[16] - u[1]);
			u[22] = angle;
			u[15] -= MathUtil.sin(u[22]) * 384 >> 16;
			u[16] -= MathUtil.cos(u[22]) * 384 >> 16;
			u[3] = (u[15] - u[0]) / frames;
			u[4] = (u[16] - u[1]) / frames;
		} else if (action == 173) {
			// Speed shrinks as GameScreen3.speed grows; scale 4 gives 384. GameScreen3.speed must be
			// nonzero for the integer divisions in the later branches.
			int speed = (int) (1536.0 / GameScreen3.speed);
			setFlagAll(u, true);
			u[6] |= 0x1000;
			u[4] = MathUtil.cos(u[14]) * speed >> 16;
		} else if (action == 174) {
			setFlagAll(u, true);
			int speed = (int) (256.0 / GameScreen3.speed);
			u[6] |= 0x1000;
			u[4] = MathUtil.cos(u[14]) * speed >> 16;
		} else if (action == 184) {
			u[57] = -1;
			int otherTeam = u[12] ^ 1;
			// Scans slots 1..10 of the other team. The first unit in state 10 or 151 wins, and
			// u[57] stays -1 if none is found.
			for (int slot = 1; slot < 11; ++slot) {
				if (units[otherTeam][slot][28] != 10 && units[otherTeam][slot][28] != 151) {
					continue;
				}
				u[57] = slot;
				break;
			}
			Game.entities[u[12]].handleState(u);
		} else if (action == 66) {
			resetState(u);
			u[5] = 512 / GameScreen3.speed;
		} else if (action == 163) {
			resetState(u);
			u[22] = u[35];
		} else if (action != 177) {
			if (action == 33) {
				u[3] = u[3] >> 1;
				u[4] = u[4] >> 1;
			} else if (action == 164) {
				u[3] = 0;
				u[4] = 0;
				u[5] = 512 / GameScreen3.speed;
				u[22] = u[35];
			} else if (action == 178) {
				int frames = CharMetrics.getSpeed(u[63]) - CharMetrics.getOffset(u[63]);
				int angle = MathUtil.angleOf(u[15] - u[0], u[16] - u[1]);
				if (angle == 0 && u[15] - u[0] == 0 && u[16] - u[1] == 0) {
					// Already on the target: keep the current facing
					angle = u[14];
				}
				u[22] = angle;
				u[15] -= MathUtil.sin(u[22]) << 8 >> 16;
				u[16] -= MathUtil.cos(u[22]) << 8 >> 16;
				u[3] = (u[15] - u[0]) / frames;
				u[4] = (u[16] - u[1]) / frames;
			} else if (action == 165) {
				u[3] = 0;
				u[4] = 0;
				u[5] = 512 / GameScreen3.speed;
				u[21] = u[22] = u[35];
				computeApproachVelocity(u, 0, 512);
				u[6] |= 1;
			} else if (action == 169) {
				u[3] = 0;
				u[4] = 0;
				u[5] = 512 / GameScreen3.speed;
				pendingShot = false;
			} else if (action == 170) {
				u[3] = 0;
				u[4] = 0;
				u[5] = 256 / GameScreen3.speed;
				pendingMark = false;
			} else if (action == 166) {
				resetState(u);
			} else if (action == 167) {
				resetState(u);
				u[5] = 512 / GameScreen3.speed;
			} else if (action == 92) {
				u[22] = u[14];
				int frames = CharMetrics.getRange(u[63]);
				frames = MathUtil.max(frames, 1);
				int px = attackCounters[0] - (MathUtil.sin(u[22]) * 384 >> 16);
				int py = attackCounters[1] - (MathUtil.cos(u[22]) * 384 >> 16);
				u[3] = (px - u[0]) / frames;
				u[4] = (py - u[1]) / frames;
				u[6] |= 0x1000;
			} else if (action == 60) {
				int speed = (int) (1792.0 / GameScreen3.speed);
				u[6] |= 0x1040;
				u[21] = u[35];
				u[3] = MathUtil.sin(u[35]) * speed >> 16;
				u[4] = MathUtil.cos(u[35]) * speed >> 16;
			} else if (action == 14) {
				int speed = (int) (1024.0 / GameScreen3.speed);
				u[6] |= 0x1040;
				u[21] = u[35];
				u[3] = MathUtil.sin(u[35] + 64) * speed >> 16;
				u[4] = MathUtil.cos(u[35] + 64) * speed >> 16;
			} else if (action == 16 || action == 185 || action == 186) {
				// No extra setup for these actions
			} else if (action == 146) {
				u[60] = 0;
				// Packs the current position as y in the high 16 bits and x in the low 16 bits.
				// x=12311, y=2316 packs to (2316<<16)|12311. Coordinates beyond 16 bits are
				// truncated.
				u[57] = (u[1] & 0xFFFF) << 16 | u[0] & 0xFFFF;
				int heading = 64;
				// Heading 64 or 192 depending on which half of the x range the ball is in.
				if (localEntity[0] < 12311) {
					heading = 192;
				}
				u[58] = heading;
				u[15] = u[0] + (MathUtil.sin(heading) << 11 >> 16);
				u[16] = u[1] + (MathUtil.cos(heading) << 11 >> 16);
				u[59] = GameScreen3.speed + MathUtil.nextRandom() % (GameScreen3.speed * 3);
			} else if (action == 148) {
				u[60] = 0;
				u[57] = (u[1] & 0xFFFF) << 16 | u[0] & 0xFFFF;
			} else if (action == 145) {
				u[60] = MathUtil.nextRandom() % 100 > 50 ? 3 : 2;
			} else if (action == 143) {
				u[60] = MathUtil.nextRandom() % 100 > 50 ? 0 : 1;
			} else if (action == 0) {
				resetFacing(u);
			} else if (action == 193) {
				resetFacing(u);
			} else if (action == 71) {
				u[21] = u[22] = u[35];
				chooseAction(u);
			} else if (action == 139) {
				((GameEntity) Game.entities[u[12]]).moving = false;
				((GameEntity) Game.entities[u[12]]).holding = false;
				u[3] = 0;
				u[4] = 0;
				u[6] |= 0x40;
			} else if (action == 9) {
				// frameTmp now holds the previous action for the frame-16 check below.
				frameTmp = prevState;
				new StringBuffer().append("SW: set state dribble ").append(u[9]).toString();
				if (Game.entities[u[12]].stateData.isTiming() && Game.currentPlayer != u[12]) {
					Game.entities[u[12]].stateData.reset();
				}
				u[6] |= 1;
				u[56] = 0;
				setLocked(true);
				pendingPass = u;
				comboPhase = u[23];
				if (getSecondFlag(u[12]) == 2) {
					Game.entities[u[12]].handleState(u);
				}
				if ((frameTmp == 32 || frameTmp == 140) && u[63] == 16) {
					u[62] = 5 * CharMetrics.getStep(16);
				}
			} else if (action == 60) {
				u[6] |= 0x40;
			} else if (action == 34) {
				if (getSecondFlag(u[12]) == 0 && CommandSender.send(u)) {
					Game.entities[u[12]].isPaused = true;
				}
				u[17] = (Trajectory.isActive() ? 8 : 4) | 0x40;
				u[23] = 180;
			} else if (action == 176) {
				u[6] |= 0x1000;
				int frames = CharMetrics.getSpeed(u[63]) - CharMetrics.getOffset(u[63]);
				int tx = u[15] - u[0];
				int ty = u[16] - u[1];
				int trajAngle = MathUtil.angleOf(tx, ty);
				u[22] = trajAngle;
				u[21] = trajAngle;
				u[15] -= MathUtil.sin(trajAngle) << 8 >> 16;
				u[16] -= MathUtil.cos(trajAngle) << 8 >> 16;
				u[3] = (u[15] - u[0]) / frames;
				u[4] = (u[16] - u[1]) / frames;
			} else if (action == 77) {
				u[22] = u[14];
				computeApproachVelocity(u, 307, 51);
			} else if (action == 28) {
				int[] route = getCurrentRoute();
				route[6] |= 0x40;
				levelCounts = route;
				computeApproachVelocity(u, 384, 0);
			} else if (action == 77 || action == 78) {
				int angle = MathUtil.angleOf(12311 - u[0], (u[14] == 128 ? 0 : 32015) - u[1]);
				u[21] = angle;
				u[22] = angle;
			} else if (action == 96) {
				pausedFlag = false;
				u[22] = u[14];
				int frames = CharMetrics.getRange(u[63]);
				frames = MathUtil.max(frames, 1);
				int px = attackCounters[0] - (MathUtil.sin(u[22]) << 7 >> 16);
				int py = attackCounters[1] - (MathUtil.cos(u[22]) << 7 >> 16);
				u[3] = (px - u[0]) / frames;
				u[4] = (py - u[1]) / frames;
				u[6] |= 0x1000;
				// The velocity above uses the heading u[14]. Only afterwards is the facing turned
				// to the opposite direction.
				u[21] = u[22] = u[14] + 128 & 0xff;
			} else if (action == 119) {
				int initFlags = MathUtil.nextSeed() & 0x3f;
				if (initFlags > 16) {
					u[6] |= 0x10;
				}
				int tx = attackCounters[0];
				int ty = attackCounters[1];
				// computeMoveDistance runs between the saves and restores of modeSeq and attackCounters,
				// so later code sees the values from before the call. u[15]/u[16] are copied
				// before the restore.
				int savedMode = modeSeq;
				int[] pv = new int[] { tx, ty };
				int dist = MathUtil.distance(u, pv);
				// pickSpeedDivisor must not return 0 here.
				int speed = dist / pickSpeedDivisor(dist, 0) + GameScreen3.speed / 2;
				speed += CharMetrics.getSpeed(17);
				computeMoveDistance(pv, u, speed, 16);
				u[15] = attackCounters[0];
				u[16] = attackCounters[1];
				modeSeq = savedMode;
				attackCounters[0] = tx;
				attackCounters[1] = ty;
				u[23] = MathUtil.max(u[23], 256);
				u[17] = 609;
				u[20] = speed;
			} else if (action == 118) {
				int[] opponent = Game.findUnit(u, teamSlot ^ 1, 0);
				if (opponent != null) {
					opponent[30] = u[30] = MathUtil.nextRandom() % 64;
					setOrder(opponent, 0, 0, 120);
				}
			} else if (action == 91) {
				frameTmp = u[12];
				int[] route;
				shootTarget = route = getCurrentRoute();
				u[6] &= 0xfcffffff;
				u[6] &= ~0x400;
				u[6] |= 0x1000;
				if (getSecondFlag(frameTmp) == 0) {
					GameEntity player = Game.entities[frameTmp];
					int rating = u[46];
					Game.entities[frameTmp].isDetached = true;
					int roll = MathUtil.abs(MathUtil.nextSeed() % 100);
					// The score weights the roll by 40% and the rating by 60%. Roll 50 with rating
					// 100 gives 20+60 = 80, so health 2. Below 75 a coin flip picks 1 or 3.
					int score = roll * 40 / 100 + rating * 60 / 100;
					player.health = score >= 75 ? 2 : (MathUtil.nextSeed() & 1) == 0 ? 1 : 3;
				}
				CharMetrics.applyMetrics(u);
				int leadX;
				int leadY;
				int trajAngle;
				if (hasNoVelocity(localEntity) && route != null) {
					leadX = route[3];
					leadY = route[4];
				} else {
					leadX = localEntity[3];
					leadY = localEntity[4];
				}
				// Aims at the ball's position 14 ticks ahead. It uses the route's velocity while
				// the ball itself is still.
				int px = localEntity[0] + leadX * 14;
				int py = localEntity[1] + leadY * 14;
				trajAngle = MathUtil.angleOf(px - u[0], py - u[1]);
				if (getSecondFlag(frameTmp) == 2 && Game.entities[frameTmp].stateData.getCount() == 1 && MathUtil.nextRandom() % 100 < 60) {
					trajAngle += 16;
					Game.flagBoost = true;
				}
				int vx = MathUtil.sin(trajAngle) * Game.speedBase >> 16;
				int vy = MathUtil.cos(trajAngle) * Game.speedBase >> 16;
				u[3] = vx;
				u[4] = vy;
				u[22] = trajAngle;
			} else if (action != 147) {
				if (action == 93) {
					// u[36]<<8 is capped at Game.range.
					u[58] = MathUtil.min(u[36] << 8, Game.range);
					u[59] = 999999;
					u[57] = localEntity[10] >> 1;
					u[60] = 1;
					int kind = u[55];
					int delay;
					switch (kind) {
						default:
							delay = Game.delayDefault;
							break;
						case 1:
						case 5:
							delay = Game.delayGroupOne;
							break;
						case 2:
						case 4:
						case 14:
							delay = Game.delayGroupTwo;
							break;
						case 3:
							delay = Game.delayGroupThree;
							break;
					}
					u[59] = delay;
				} else if (action == 70) {
					if (localEntity[2] >= 384) {
						setActionState(u, 1);
					} else {
						setActionState(u, 2);
					}
					pendingPass = u;
				} else if (action != 90) {
					if (action == 74) {
						u[6] |= 0x40;
						setActionState(u, 36 + (MathUtil.nextSeed() & 6));
					} else if (action == 76) {
						// Facing is 0 for an even u[9] and 6<<5 = 192 for an odd one.
						u[22] = (u[9] & 1) * 6 << 5;
						u[21] = u[22];
					} else if (action == 72) {
						resetState(u);
						u[6] |= 0x40;
						if (Game.entities[teamSlot ^ 1].stateData.kind == 0 && Game.entities[teamSlot ^ 1].stateData.getCount() == 3) {
							u[30] >>= 1;
						}
					} else if (action == 81) {
						jumpTargets = u;
						kickTargets = u;
						u[6] |= 0x40000;
						int base = u[11];
						GameData.tables[base + 0] &= ~0x1c0;
						// Bits 6..8 of the entry get a value from 1 to 4.
						GameData.tables[base + 0] |= (MathUtil.nextRandom() % 4 + 1 << 6);
						// The top byte of the second entry counts how often this happened
						int counter = (GameData.tables[base + 20] >> 24);
						// The counter wraps modulo 256. A top byte of 0xff reads back as -1
						// through the sign-extending shift and increments to 0.
						counter++;
						GameData.tables[base + 20] &= 0xffffff;
						GameData.tables[base + 20] |= (counter << 24);
						Game.assign(u[12], u[11], Game.lastTeam, 3);
					} else if (action != 40 && action != 47) {
						if (action == 10) {
							u[6] |= 0x1;
							setUpdateFlag(u);
							setShortRange(u);
							u[17] |= 0x40;
							u[15] = u[18] = attackCounters[0];
							u[16] = u[19] = attackCounters[1];
							if (Game.isClear(attackCounters, getFirstFlag(u[12] ^ 1))) {
								if (attackCounters[2] > 0) {
									// The target is pushed opposite to u[14]: 640 units, or 320
									// when attackCounters[2] is 486.
									int away = u[14] + 128 & 0xff;
									int push = 640;
									if (attackCounters[2] == 486) {
										push = 320;
									}
									u[15] += MathUtil.sin(away) * push >> 16;
									u[16] += MathUtil.cos(away) * push >> 16;
								}
							}
							if (modeSeq == 1 || modeSeq == 4 || modeSeq == 3) {
								if (!(modeSeq == 1 || modeSeq == 3) || attackCounters[2] <= 0 || !Trajectory.isActive()) {
									u[17] |= 0x220;
									u[20] = Trajectory.getFramesLeft(0);
								} else {
									u[17] = 0;
									u[6] |= 0x1000;
									int frames = Trajectory.getFramesLeft(0);
									// At least 6 frames, which also keeps the division from
									// hitting zero.
									frames = MathUtil.max(frames, 6);
									u[3] = (u[15] - u[0]) / frames;
									u[4] = (u[16] - u[1]) / frames;
								}
							}
							if (isWithinDistance(u, 16384)) {
								updateFacing(u);
							}
						} else if (action == 183) {
							u[6] |= 0x1041;
							u[17] = 0;
							int frames = Trajectory.getFramesLeft(0);
							// At least 10 frames for this move.
							frames = MathUtil.max(frames, 10);
							int px = attackCounters[0] - u[0];
							int py = attackCounters[1] - u[1];
							int trajAngle = MathUtil.angleOf(px, py);
							u[22] = trajAngle;
							u[18] = attackCounters[0];
							u[19] = attackCounters[1];
							int stopX = attackCounters[0] - (MathUtil.sin(trajAngle) << 8 >> 16);
							int stopY = attackCounters[1] - (MathUtil.cos(trajAngle) << 8 >> 16);
							u[3] = (stopX - u[0]) / frames;
							u[4] = (stopY - u[1]) / frames;
						} else if (action == 13) {
							u[22] = u[21] = u[35];
						} else if (action == 102 || action == 103) {
							u[17] |= 0x201;
							setShortRange(u);
							u[17] |= 0x40;
						} else if (action == 27) {
							u[23] = MathUtil.max(u[23], 256);
						} else if (action == 32 || action == 140) {
							u[56] = 0;
							setLocked(false);
							u[59] = u[22];
						} else {
							if (action == 22) {
								u[60] = 0;
							} else if (action == 38) {
								// frameTmp becomes a turn flag: 1 when the target lies on the
								// positive side of the current facing.
								frameTmp = 0;
								int targetAngle = MathUtil.angleBetween(u, targetPos);
								int turn = MathUtil.wrappedDelta(u[22], targetAngle);
								if (turn > 0) {
									frameTmp = 1;
								}

								if (passResult == 1) {
									if (frameTmp != 0) {
										setActionState(u, 85);
									} else {
										setActionState(u, 74);
									}
								} else if (passResult == 0 && Game.entities[u[12]].stateData.getType() == 3) {
									if (frameTmp != 0) {
										setActionState(u, 89);
									} else {
										setActionState(u, 88);
									}
								} else if (passResult == 2) {
									if (frameTmp != 0) {
										setActionState(u, 87);
									} else {
										setActionState(u, 68);
									}
								} else if (frameTmp != 0) {
									setActionState(u, 71);
								} else {
									setActionState(u, 19);
								}

								// Velocity is halved first. The ball velocity below takes the
								// halved magnitude along the unit's heading, and only when u[6]
								// has bit 0x20.
								u[3] >>= 1;
								u[4] >>= 1;

								int speed = MathUtil.sqrt(u[3] * u[3] + u[4] * u[4]);
								if ((u[6] & 0x20) != 0) {
									Ball.localEntity[3] = MathUtil.sin(u[22]) * speed >> 16;
									Ball.localEntity[4] = MathUtil.cos(u[22]) * speed >> 16;
								}
							} else if (action == 190) {
								if (queuedTarget != null) {
									MathUtil.wrappedDelta(u[22], MathUtil.angleBetween(u, queuedTarget));
									setActionState(u, 17);
								}
								u[3] >>= 1;
								u[4] >>= 1;
								int speed = (int) (1024.0 / GameScreen3.speed);
								int vx = MathUtil.sin(u[22]) * speed >> 16;
								int vy = MathUtil.cos(u[22]) * speed >> 16;
								Ball.localEntity[3] = vx;
								Ball.localEntity[4] = vy;
							} else if (action == 191) {
								if (queuedTarget != null) {
									int targetAngle = MathUtil.angleBetween(u, queuedTarget);
									int turn = MathUtil.wrappedDelta(u[22], targetAngle);
									if (turn < 0) {
										setActionState(u, 18);
									} else {
										setActionState(u, 81);
									}
								}

								u[3] >>= 1;
								u[4] >>= 1;
								int speed = (int) (1024.0 / GameScreen3.speed);
								int vx = MathUtil.sin(u[22]) * speed >> 16;
								int vy = MathUtil.cos(u[22]) * speed >> 16;
								Ball.localEntity[3] = vx;
								Ball.localEntity[4] = vy;
							} else if (action >= 39 && action <= 57 || action >= 112 && action <= 113) {
								// state is u[28], normally the action set at the top. Actions
								// 39..57 use 5-entry rows 0..18 of scratchA, so 45 → 30. Actions
								// 112..113 use (state+18-112)*5, so 113 → 95.
								int state = u[28];
								int entryBase = state << 2;
								int entryFlags = adTable3[entryBase + 1];
								int paramBase = (state - 39) * 5;
								if (state >= 112 && state <= 113) {
									paramBase = (state + 18 - 112) * 5;
								}

								if ((entryFlags & 0x80) == 0) {
									// frameTmp now holds the side (0 or 1). Mode 3, and mode 1
									// with subMode 4, force side 1.
									frameTmp = getFirstFlag(u[12]);
									if (Game.mode == 3 || Game.mode == 1 && Game.subMode == 4) {
										frameTmp = 1;
									}
									if (state != 46 && state != 56) {
										if (Game.fullAim) {
											int aimZone;
											// Splits the aim x into thirds of halfWidth around
											// 12311 and caps the result at 2. With halfWidth 3000
											// the left edge is 10811, so aim 12500 → 1689/1000 =
											// zone 1. halfWidth must be at least 3.
											if ((aimZone = MathUtil.min(MathUtil.abs((Game.aimPoints[0] - (12311 - Game.halfWidth / 2)) / (Game.halfWidth / 3)), 2)) == 0) {
												u[22] = frameTmp == 0 ? 224 : 160;
											} else if (aimZone == 1) {
												u[22] = frameTmp == 0 ? 0 : 128;
											} else if (aimZone == 2) {
												u[22] = frameTmp == 0 ? 32 : 96;
											}
										} else if (targetPos[0] < u[0]) {
											u[22] = frameTmp == 0 ? 224 : 160;
										} else if (targetPos[0] == u[0]) {
											u[22] = frameTmp == 0 ? 0 : 128;
										} else if (targetPos[0] > u[0]) {
											u[22] = frameTmp == 0 ? 32 : 96;
										}
									} else {
										int aimSide;
										if (Game.fullAim) {
											aimSide = MathUtil.min(
													MathUtil.abs((Game.aimPoints[0] - (12311 - Game.halfWidth / 2)) / (Game.halfWidth / 3)),
													2);
										} else {
											if (targetPos[0] < u[0]) {
												aimSide = 0;
											} else if (targetPos[0] == u[0]) {
												aimSide = 1;
											} else if (targetPos[0] > u[0]) {
												aimSide = 2;
											} else {
												aimSide = -1;
											}
										}
										// Nearest octant of the current facing, as above. Only the
										// listed octants are snapped.
										int octant = u[22] + 16 >> 5;
										if (u[14] == 0) {
											u[63] = 95;
											switch (octant) {
												case 0:
													u[22] = 192;
													break;
												case 1:
													u[22] = 224;
													break;
												case 7:
													u[22] = 160;
											}
											// Aiming right turns the facing half a circle, wrapped
											// to 0..255.
											if (aimSide == 2) {
												u[22] += 128;
												u[22] &= 0xff;
											}
										} else {
											u[63] = 96;
											switch (octant) {
												case 3:
													u[22] = 160;
													break;
												case 4:
													u[22] = 192;
													break;
												case 5:
													u[22] = 224;
											}
											if (aimSide == 2) {
												u[22] += 128;
												u[22] &= 0xff;
											}
										}
									}
									u[21] = u[22];
								}
								// Bit 2 of the row's fifth entry overrides the computed aim with
								// u[35].
								if ((scratchA[paramBase + 4] & 2) != 0) {
									u[21] = u[22] = u[35];
								}
								if (!Trajectory.isActive(u)) {
									if (state != 39 && state != 50 && state != 44 && state != 55) {
										if (state == 46 || state == 56) {
											renderActor(u, 1, computeFacingSide(u), u[63]);
										} else if (state != 47) {
											renderActor(u, 2, 0, u[63]);
										}
									} else {
										if (state == 55) {
											state = 55;
										}
										renderActor(u, 1, computeFacingSide(u) | 0x400, u[63]);
									}
								}

								if (state == 112) {
									clearVelocity(localEntity);
									computeMoveDistance(u, localEntity, 0, 3);
								}
							} else if (action == 125 || action == 126) {
								u[5] = Game.lowSpeed;
								u[22] = u[21] = u[35];
							} else if (action == 82 || action == 99) {
								u[23] = 256;
							} else if (action == 100) {
								int heading = u[22];
								int _speed = (int) (3584.0 / GameScreen3.speed);
								u[3] = MathUtil.sin(heading) * _speed >> 16;
								u[4] = MathUtil.cos(heading) * _speed >> 16;
								u[23] = 256;
								u[63] = 44;
							} else if (action == 101 || action == 129) {
								u[23] = 256;
								setActionState(u, 16);
							} else if (action == 127) {
								u[23] = 256;
								int[] target = Game.findTarget(u);
								// Targets 90% of the way to the found target. A unit at 0 with the
								// target at 1000 moves toward 900.
								setTargetIfValid(u, target[0] - (target[0] - u[0]) / 10, target[1] - (target[1] - u[1]) / 10);
							} else if (action == 80) {
								computeApproachVelocity(u, 512, 0);
							} else if (action == 23) {
								setFlagAll(u, true);
							} else if (action == 12) {
								if (u[9] == 0) {
									setActionState(u, 56);
								}
								u[27] = 0;
							} else if (action == 161) {
								u[22] = u[14];
								int frames = CharMetrics.getRange(u[63]);
								frames = MathUtil.max(frames, 1);
								int px = attackCounters[0] - (MathUtil.sin(u[22]) << 8 >> 16);
								int py = attackCounters[1] - (MathUtil.cos(u[22]) << 8 >> 16);
								u[3] = (px - u[0]) / frames;
								u[4] = (py - u[1]) / frames;
								// The vertical start speed covers the height above 422 over
								// `frames` ticks. frames*gravity is added to offset gravity during
								// the flight.
								u[5] = (attackCounters[2] - 422) / frames;
								u[5] += frames * Game.gravity;
								Game.setSpeed(frames);
								u[6] |= 0x1000;
							} else if (action == 182) {
								u[30] = GameScreen3.speed / 2;
							} else if (action == 75) {
								if (Game.canAct(u)) {
									GameData.flag = true;
								}
							}
						}
					} else {
						clearVelocity(localEntity);
						computeLookahead(u);
						setLocked(false);
						setFlagAll(u, true);
					}
				}
			}
		}

		// Set animation speed from frame metrics
		if ((actionFlags & 0x20) != 0) {
			// This second application overrides any u[30] set by the action branches above.
			u[30] = CharMetrics.getSpeed(u[63]);
		}

		if ((actionFlags & 0x40) != 0) {
			// Flag 0x40 adds the frame speed on top of whatever u[30] holds at this point.
			u[30] += CharMetrics.getSpeed(u[63]);
		}
	}

	/**
	 * Resets the unit, then faces it along u[35] and zeroes u[27].
	 */
	private static void resetFacing(int[] player) {
		resetState(player);
		player[21] = player[22] = player[35];
		player[27] = 0;
	}

	/**
	 * Approach with 128 as the first parameter and 0 as the second.
	 */
	private static void turnToward(int[] player) {
		computeApproachVelocity(player, 128, 0);
	}

  /**
   * Runs one frame of a unit's current action. unit[28] is the action, [29] the action queued
   * after it, and [30] its frame countdown, which is compared against the impact frame of
   * animation [63]. index is the side, 0 or 1, and index ^ 1 is the other side. Hit actions return
   * true; every other action returns its own result.
   */
  public static final boolean updateUnit(int[] unit, int index) {
    int action = unit[28];
    boolean status = false;
    // This counter drops on every call, whatever the action; action 9 sets it back to 0 whenever
    // the unit turns.
    unit[34]--;
    // Hit actions 39..57 and 112..113 read five-int rows from the hit table
    if (action >= 39 && action <= 57 || action >= 112 && action <= 113) {
      int team = index;
      int[] actor = unit;
      // Five entries per action: action 39 uses entries 0..4 and action 41 uses 10..14. Entry +2
      // is the next action when flags 0x84 are clear, +3 is the action after contact, and +4 is
      // the flag word.
      int row = (unit[28] - 39) * 5;
      int current = actor[28];
      boolean reached = isWithinReach(actor);
      if (current >= 112 && current <= 113) {
        // 112 maps to row 18 (offset 90), the same row as action 57, and 113 maps to row 19
        // (offset 95).
        row = (current + 18 - 112) * 5;
      }
      if (current == 46) {
        // Action 46 uses the row of action 47 (offset 40) instead of its own offset 35.
        row = 40;
      }
      actor[6] |= 1;
      if (Trajectory.isActive(actor)) {
        actor[6] |= 1;
        Trajectory.step(actor, 1);
        if (!Trajectory.isActive(actor)) {
          resetState(actor);
          if (Game.matchState == 2 && !isBallInFlight()) {
            // When a followed path ends in open play with nothing in flight, the countdown is
            // refilled to the whole animation length, at least 2 frames, so the hit plays from its
            // start.
            actor[30] = CharMetrics.frameDelay(actor[63]) * CharMetrics.frameCount(actor[63]);
            actor[30] = MathUtil.max(actor[30], 2);
          }
        }
      }
      actor[30]--;
      boolean handled;
      done: {
        apply: {
          // The hit resolves only once the countdown has run out and [2] is at or below 0.
          if (actor[30] <= 0 && actor[2] <= 0) {
            // In game mode 4, flag 0x40 starts a 20-frame pause instead of choosing a next action.
            // A pause timer that is already running is left as it is.
            if (Game.gameMode == 4 && (scratchA[row + 4] & 0x40) != 0) {
              if (Game.pauseTimer <= 0) {
                Game.pauseTimer = 20;
              }
            } else {
              // With neither 0x80 nor 0x04 set, go straight to the row's own next action.
              if ((scratchA[row + 4] & 0x84) == 0) {
                setOrder(actor, 0, 0, scratchA[row + 2]);
                break apply;
              }
              // Flag 0x800: action 90 runs first, except in game mode 3 or sub-mode 4, and the
              // reach test picks 29 or 26 as its follow-up. The follow-up is written even when 90
              // was not set.
              if ((scratchA[row + 4] & 0x800) != 0) {
                if (Game.gameMode != 3 && Game.subMode != 4) {
                  setOrder(actor, 0, 0, 90);
                }
                if (isWithinReach(actor)) {
                  actor[29] = 29;
                } else {
                  actor[29] = 26;
                }
                handled = true;
                break done;
              }
              if (isWithinReach(actor)) {
                setOrder(actor, 0, 0, 29);
              } else {
                setOrder(actor, 0, 0, 26);
              }
            }
          } else if (actor[30] == CharMetrics.impactFrame(actor[63]) && Game.matchState == 2 && !isStoppage()) {
            // Direction sign for the chip and side kicks. When following a path it comes from the
            // path's step paths[1][3]; otherwise it comes from the actor's [3]. A positive value
            // counts as forward.
            int movingForward = Trajectory.isActive(actor) ? Trajectory.states[1][3] > 0 ? 1 : 0 : actor[3] > 0 ? 1 : 0;
            // 0xd000 is 0x8000 | 0x4000 | 0x1000. Each of these touches cancels a running
            // trajectory before the velocity is changed below.
            if ((scratchA[row + 4] & 0xd000) != 0) {
              if (Trajectory.isActive()) {
                Trajectory.finish(localEntity, 0);
              }
              clearFlags();
            }
            // Read before any change, so the push for flag 0x40000 scales from the incoming [4].
            int ballSpeedY = localEntity[4];
            if (reached) {
              if ((scratchA[row + 4] & 0x1000) != 0) {
                localEntity[5] += Game.liftBoost;
                localEntity[5] = MathUtil.min(localEntity[5], Game.liftLimit);
              }
              if ((scratchA[row + 4] & 0x20000) != 0) {
                localEntity[5] += Game.lobLift;
                // 235 >> 8 keeps about 92 percent: 1000 becomes 917.
                localEntity[4] = localEntity[4] * 235 >> 8;
              }
              if ((scratchA[row + 4] & 0x4000) != 0) {
                localEntity[3] = movingForward != 0 ? Game.chipSpeed : -Game.chipSpeed;
                // The cosine is shifted down 7 and divided by GameScreen3.speed, so a larger speed
                // factor gives a smaller per-frame value.
                localEntity[4] = (MathUtil.cos(actor[22] + 128) >> 7) / GameScreen3.speed;
              }
              if ((scratchA[row + 4] & 0x8000) != 0) {
                localEntity[3] = movingForward != 0 ? Game.sideSpeed : -Game.sideSpeed;
                localEntity[4] = MathUtil.cos(actor[22] + 128) * Game.sidePower >> 16;
              }
              if ((scratchA[row + 4] & 0x40000) != 0) {
                // Push strength is a quarter of the incoming [4] in size, but at least
                // Game.pushPower. Example: incoming -2000 with pushPower 300 gives 500.
                int push = MathUtil.max(MathUtil.abs(ballSpeedY >> 2), Game.pushPower);
                localEntity[4] = MathUtil.cos(actor[22]) * push >> 16;
              }
            }
            if ((scratchA[row + 4] & 0x2000) != 0) {
              setCurrentEntity(actor);
            }
            if (reached) {
              if ((scratchA[row + 4] & 0x9000) != 0) {
                clearFlags();
              }
              // A non-negative entry +3 takes focus from both controllers and switches to that
              // action. A negative entry leaves the actor in the hit.
              if (scratchA[row + 3] >= 0) {
                Game.controllers[0].setFocus(null);
                Game.controllers[1].setFocus(null);
                setTarget(actor, team);
                setOrder(actor, 0, 0, scratchA[row + 3]);
                break apply;
              }
            }
          }
          // With flag 0x80000 the launch waits for the impact frame. Without it, a reachable ball
          // is launched on any frame where flag 0x80 is set. The test also runs when the branches
          // above fell through without break apply.
          if (((scratchA[row + 4] & 0x80000) == 0 || actor[30] == CharMetrics.impactFrame(actor[63]))
              && (scratchA[row + 4] & 0x80) != 0 && reached) {
            clearVelocity(localEntity);
            copyRange(actor, localEntity, 0, 2);
            setTarget(actor, team);
            if ((scratchA[row + 4] & 0x100000) != 0) {
              setFlagAll(actor, true);
            }
          }
        }
        // Both exits of the hit handling set handled to true, so hit actions always report true.
        handled = true;
      }
      status = handled;
    }
    finish: {
      // The switch reads unit[28] again, so an action picked by the hit handling above runs its
      // own case in this same call. Hit actions 39..57 and 112..113 have no case and return the
      // status set above.
      switch (unit[28]) {
        case 0: {
          int[] actor = unit;
          boolean result;
          // A [9] of 0 leaves idle for action 26 at once. Every other unit counts idle frames in
          // [27].
          if (unit[9] == 0) {
            setOrder(actor, 0, 0, 26);
            result = true;
          } else {
            // The two keepers keep their heading; everyone else turns to [35].
            if (actor != Game.primaryKeeper && actor != Game.secondaryKeeper) {
              actor[22] = actor[35];
            }
            if ((actor[6] & 0x2000) != 0) {
              setOrder(actor, 0, 0, 139);
            } else {
              // In these states the idle counter starts over each frame and ends at 1. The switch
              // to 71 below can then only fire when [48] is 0.
              if (Game.matchState == 17 || Game.matchState == 14 || Game.matchState == 3
                  || Game.matchState == 1 && (Game.lessonStep == 5 || Game.lessonStep == 31 || Game.lessonStep == 32)
                  && Game.secondaryKeeper != null) {
                actor[27] = 0;
              }
              actor[27]++;
              // After more than [48] idle frames the unit walks back to ([25], [26]) with action
              // 71, except in game mode 5.
              if (actor[27] > actor[48] && Game.gameMode != 5) {
                setOrder(actor, actor[25], actor[26], 71);
              }
            }
            result = false;
          }
          return result;
        }
        case 1:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 17:
        case 20:
        case 117:
        case 147:
        case 186: {
          int[] actor = unit;
          // These actions only walk to the target, then hand over to the queued action [29].
          unit[17] = 1;
          // Action 117 also sets 0x40 on [6] and ORs 0x840 into [17], giving 0x841.
          if (actor[28] == 117) {
            actor[6] |= 0x40;
            actor[17] |= 0x840;
          }
          if (hasReachedTarget(actor)) {
            setOrder(actor, 0, 0, actor[29]);
          }
          return false;
        }
        case 9: {
          int team = index;
          int[] actor = unit;
          // Flag 0x40 is dropped once slot 0 of the other side is in action 28.
          if ((unit[6] & 0x40) != 0 && units[team ^ 1][0][28] == 28) {
            actor[6] &= ~0x40;
          }
          int control = getSecondFlag(team);
          int[] self = actor;
          int blocked;
          scan: {
            if (Game.gameMode != 2) {
              // Only slots 1..10 count as blockers, and none in game mode 2.
              for (int n = 1; n < 11; n++) {
                int[] other;
                // [36] << 8 below 1280 means [36] is at most 4. The opponent's [35], turned half a
                // circle, must also lie within 21 of 256 steps of this unit's heading.
                if ((other = units[self[12] ^ 1][n])[36] << 8 < 1280
                    && MathUtil.angleDiff(self[22], other[35] + 128 & 0xff) < 21) {
                  blocked = 1;
                  break scan;
                }
              }
            }
            blocked = 0;
          }
          int opponentAhead = blocked;
          pendingPass = actor;
          actor[56]++;
          // Base movement flags written to [17] at the end. 768 is 256 plus the 0x200 sprint bit.
          int moveFlags = 256;
          chooseAction(actor);
          chooseTargets(actor);
          if ((localEntity[6] & 0x80) == 0 && actor[23] == 0) {
            actor[6] |= 0x21;
          } else {
            actor[6] &= ~1;
          }
          if (control == 2) {
            Game.controllers[team].setFocus(actor);
            if ((actor[17] & 0x200) != 0) {
              moveFlags = 768;
            }
            // For small [44] this is twice [44]: 12 gives 24.
            int accel = actor[44] << 1 << 8 >> 8;
            if (actor[63] != 67 && !isShielding(actor) && opponentAhead != 0
                && (Game.controllers[team].moveDirection >= 0 || Actor.turnAngle > 0)) {
              // comboPhase is one static for every unit and is copied into [23] below. An opponent
              // ahead lowers it by 22 a frame but never below 47; a lower value is raised to 47.
              comboPhase = MathUtil.max(comboPhase -= 22, 47);
            } else if (Actor.turnAngle > comboPhase) {
              comboPhase += MathUtil.min(Actor.turnAngle - comboPhase, accel);
            } else if (Actor.turnAngle > 0) {
              comboPhase -= MathUtil.min(comboPhase - Actor.turnAngle, 22);
            } else if (actor[63] != 67 && Game.controllers[team].moveDirection >= 0 || Game.controllers[team].sprinting) {
              comboPhase += accel;
            } else {
              comboPhase -= 22;
            }
            int maxSpeed;
            if ((actor[17] & 0x200) != 0) {
              maxSpeed = 375;
            } else if (actor[56] < GameScreen3.speed * 3 / 2) {
              maxSpeed = 256;
            } else {
              maxSpeed = 300;
            }
            comboPhase = MathUtil.clamp(comboPhase, 0, maxSpeed);
          } else {
            // Computer side: the controller steers the actor. Sprinting sets 0x200 both in the
            // local flags and in [17].
            Game.controllers[team].setFocus(actor);
            ((CommandSender) Game.controllers[team]).steer(actor);
            if (Game.controllers[team].sprinting) {
              moveFlags = 768;
              actor[17] |= 0x200;
            }
            if (actor[63] != 67 && opponentAhead != 0) {
              comboPhase = MathUtil.max(comboPhase -= 22, 47);
            } else {
              // Here comboPhase grows by [44] each frame, sign-extended from its low 24 bits, with
              // no turn easing.
              comboPhase += actor[44] << 8 >> 8;
            }
            int accel = 0;
            int maxSpeed;
            if ((actor[17] & 0x200) != 0) {
              maxSpeed = 375;
            } else {
              maxSpeed = 300;
            }
            comboPhase = MathUtil.clamp(comboPhase, 0, maxSpeed);
          }
          // With flag 0x20 the unit follows the input heading in localEntity[11]. Without it, the
          // unit runs to its target at up to 360.
          if ((actor[6] & 0x20) != 0) {
            if (actor == Game.controllers[team].focus) {
              if (Game.controllers[team].sprinting) {
                moveFlags |= 0x200;
              } else if (actor[23] > 180) {
                Game.controllers[team].sprinting = false;
                moveFlags &= ~0x200;
              }
            }
            // A stop request sets the speed to 0, plays animation 67 and is consumed at once.
            if (Game.controllers[team].stopRequested) {
              Game.controllers[team].moveDirection = -1;
              comboPhase = 0;
              actor[23] = 0;
              setActionState(actor, 67);
              Game.controllers[team].stopRequested = false;
            }
            actor[23] = comboPhase;
            int turn;
            if ((turn = MathUtil.wrappedDelta(localEntity[11], actor[21])) != 0) {
              // A turn sharper than 42 of 256 steps while faster than 47 halves the speed. Any
              // turn resets [34].
              if (MathUtil.abs(turn) > 42 && actor[23] > 47) {
                actor[23] >>= 1;
              }
              actor[34] = 0;
            }
            // turnLocked, or flag 0x4000 on [6], keeps the current heading.
            if (!((GameEntity) Game.controllers[team]).turnLocked && (actor[6] & 0x4000) == 0) {
              actor[22] = actor[21] = localEntity[11];
            }
            decideAction(actor, team, localEntity[11]);
          } else {
            moveFlags |= 0x44;
            actor[23] += actor[44] << 8 >> 8;
            actor[23] = MathUtil.min(actor[23], 360);
            // Once at its target, a unit stops if [2] of localEntity is above 486 or it carries
            // flag 0x40.
            if ((localEntity[2] > 486 || (actor[6] & 0x40) != 0) && hasReachedTarget(actor)) {
              resetState(actor);
            }
          }
          actor[17] = moveFlags;
          // Outside open play: game mode 2 with selection mode 1 or 4 forces open play, and mode 1
          // also sends units[1][9] to action 9. Otherwise the unit walks back with 71.
          if (Game.matchState != 2) {
            if (Game.gameMode == 2 && (Inventory.selectionMode == 1 || Inventory.selectionMode == 4)) {
              if (Inventory.selectionMode == 1) {
                setTarget(units[1][9], 1);
                setOrder(units[1][9], 0, 0, 9);
              }
              Game.matchState = 2;
            } else {
              setOrder(actor, 0, 0, 71);
            }
          } else {
            // The unit is no longer getCurrentRoute(). It takes 14 if still within reach, else 71.
            // A human side also drops focus and releases the timer.
            if (actor != getCurrentRoute()) {
              if (isWithinReach(actor)) {
                setOrder(actor, 0, 0, 14);
              } else {
                setOrder(actor, 0, 0, 71);
              }
              if (control == 2) {
                Game.controllers[team].released = true;
                if (actor == Game.controllers[team].focus) {
                  Game.controllers[team].setFocus(null);
                }
                if (Game.controllers[team].timer.isActive()) {
                  Game.controllers[team].timer.release();
                }
              }
              return true;
            }
            // Without flag 0x2000 the unit looks for a pass, then maybe a random pass. With it,
            // the unit switches to 138.
            if ((actor[6] & 0x2000) == 0) {
              int[] passer = actor;
              int n = 1;
              int passed;
              while (true) {
                if (n >= 11) {
                  passed = 0;
                  break;
                }
                int[] mate = units[passer[12]][n];
                // Pass conditions: a teammate whose [52] is not 2, with [36] below 4, not a
                // forward, within 21 steps of the heading, and this unit has spent more than 30
                // frames ([56]) in the action.
                if (passer != mate && mate[52] != 2 && mate[36] < 4 && passer[56] > 30 && !Game.isForward(mate)
                    && MathUtil.angleDiff(passer[22], MathUtil.angleBetween(passer, mate)) < 21) {
                  initEntity(passer, mate, 1, -1);
                  passed = 1;
                  break;
                }
                n++;
              }
              // Only when no pass was made and getSecondFlag is 0.
              if (passed == 0 && control == 0) {
                int[] carrier = actor;
                int m = 1;
                while (true) {
                  int pressed;
                  if (m < 11) {
                    int[] opponent = units[carrier[12] ^ 1][m];
                    // Any opponent with [36] below 3, once [56] is past 15, counts as pressure.
                    // Each such frame then passes to the nearest teammate when random() % 13 is 0.
                    if (carrier == opponent || opponent[52] == 2 || opponent[36] >= 3 || carrier[56] <= 15) {
                      m++;
                      continue;
                    }
                    pressed = 1;
                  } else {
                    pressed = 0;
                  }
                  if (pressed != 0 && MathUtil.nextRandom() % 13 == 0) {
                    initEntity(actor, Game.findNearest(actor, actor[12], 0), 1, -1);
                  }
                  break;
                }
              }
              return true;
            }
            setOrder(actor, 0, 0, 138);
          }
          return true;
        }
        case 10: {
          int team = index;
          int[] actor = unit;
          // The ball counts as still only when all three velocity entries are 0.
          int ballStill = localEntity[3] == 0 && localEntity[4] == 0 && localEntity[5] == 0 ? 1 : 0;
          boolean result = false;
          if (actor[9] == 0) {
            result = true;
          }
          actor[6] |= 1;
          if (actor[50] != 0) {
            chooseAction(actor);
          }
          if (hasMoveFlag4()) {
            Game.controllers[team].setFocus(actor);
            if (getSecondFlag(team) == 0) {
              ((CommandSender) Game.controllers[team]).steer(actor);
            }
            // Above z 384 on the trajectory the unit follows the path with updatePosition; lower,
            // it picks targets.
            if (Trajectory.getZ(0) > 384) {
              updatePosition(actor);
            } else {
              chooseTargets(actor);
            }
            // Unless the ball is still, handling goes on when any of these holds. Otherwise the
            // unit switches to action 34.
            if (ballStill == 0 && (actor[9] == 0 || attackCounters[2] >= 128 || !hasReachedTarget(actor)
                || MathUtil.squaredDistance(actor, localEntity) <= 128 || localEntity[2] >= 384
                || MathUtil.abs(localEntity[5]) >= Game.gravity * GameScreen3.speed / 2)) {
              // Shot choices need both the target reached and Game.canReach. Otherwise the unit
              // waits on the trajectory with [20] holding its remaining frames.
              if (hasReachedTarget(actor) && Game.canReach(actor, attackCounters)) {
                updateFacing(actor);
                resetState(actor);
                if (actor[9] == 0) {
                  Game.controllers[team].clearInput();
                } else if (Game.controllers[team].passRequested) {
                  int side = team;
                  int[] kicker = actor;
                  int started;
                  attempt: {
                    // In the other side's half it tries 92 (high energy), then 96 (very high
                    // energy), then 66. Anywhere else it tries 77. The first whose inMoveRange
                    // fits wins and clears activeEntity. Only 66 and 77 clear passRequested.
                    if (Game.isInHalf(actor, getFirstFlag(side ^ 1))) {
                      if (isHighEnergy(kicker) && inMoveRange(23, kicker[18], kicker[19], 256)) {
                        setOrder(kicker, kicker[18], kicker[19], 92);
                        activeEntity = null;
                        started = 1;
                        break attempt;
                      }
                      if (isVeryHighEnergy(kicker) && inMoveRange(20, kicker[18], kicker[19], 486)) {
                        setOrder(kicker, 0, 0, 96);
                        activeEntity = null;
                        started = 1;
                        break attempt;
                      }
                      if (inMoveRange(15, kicker[18], kicker[19], 486)) {
                        setOrder(kicker, 0, 0, 66);
                        Game.controllers[side].passRequested = false;
                        activeEntity = null;
                        started = 1;
                        break attempt;
                      }
                    }
                    if (inMoveRange(21, kicker[18], kicker[19], 128)) {
                      setOrder(kicker, 0, 0, 77);
                      Game.controllers[side].passRequested = false;
                      activeEntity = null;
                      started = 1;
                    } else {
                      started = 0;
                    }
                  }
                  if (started != 0) {
                    return result;
                  }
                } else if (!((GameEntity) Game.controllers[team]).shootRequested && selectedTeam != -1
                    && actor[36] < 8 && localEntity[2] < 243) {
                  // Without a shot request, a unit with [36] below 8 and ball [2] below 243 takes
                  // action 34 at speed 180. selectedTeam becomes -1, so this fires once until it
                  // is set again.
                  setOrder(actor, 0, 0, 34);
                  actor[23] = 180;
                  selectedTeam = -1;
                  return result;
                }
              } else {
                actor[20] = Trajectory.getFramesLeft(0);
                actor[17] = 2145;
                if (hasReachedTarget(actor) && hasReachedTarget(actor)) {
                  resetState(actor);
                  updateFacing(actor);
                }
                if (Game.controllers[team].passRequested) {
                  int side = team;
                  int[] kicker = actor;
                  int started;
                  attempt: {
                    if (Game.isInHalf(actor, getFirstFlag(side ^ 1))) {
                      // Here 92 and 96 also need attackCounters[2] to equal exactly 256 or 486.
                      // Failing those tests, action 161 is tried.
                      if (isHighEnergy(kicker) && attackCounters[2] == 256) {
                        if (inMoveRange(23, kicker[18], kicker[19], 256)) {
                          setOrder(kicker, 0, 0, 92);
                          activeEntity = null;
                          started = 1;
                          break attempt;
                        }
                      } else if (isVeryHighEnergy(kicker) && attackCounters[2] == 486) {
                        if (inMoveRange(20, kicker[18], kicker[19], 486)) {
                          setOrder(kicker, 0, 0, 96);
                          activeEntity = null;
                          started = 1;
                          break attempt;
                        }
                      } else if (inMoveRange(34, kicker[18], kicker[19], 486)) {
                        setOrder(kicker, 0, 0, 161);
                        activeEntity = null;
                        started = 1;
                        break attempt;
                      }
                    }
                    if (inMoveRange(21, kicker[18], kicker[19], 128)) {
                      setOrder(kicker, 0, 0, 77);
                      Game.controllers[side].passRequested = false;
                      activeEntity = null;
                      started = 1;
                    } else {
                      started = 0;
                    }
                  }
                  if (started != 0) {
                    return result;
                  }
                }
              }
            } else {
              setOrder(actor, 0, 0, 34);
            }
          } else {
            if (actor[50] == 0) {
              setOrder(actor, 0, 0, 26);
              return result;
            }
            if (Game.attackingTeam != team) {
              setOrder(actor, 0, 0, 0);
              return result;
            }
            if (pendingPass == null) {
              setOrder(actor, 0, 0, 0);
              int[] bestDist = new int[2];
              int[] bestIndex = new int[2];
              int ballX = localEntity[0];
              int ballY = localEntity[1];
              bestDist[0] = -1;
              bestDist[1] = -1;
              bestIndex[0] = -1;
              bestIndex[1] = -1;
              // Send the nearest idle player of each side towards the ball
              for (int side = 0; side < 2; side++) {
                for (int n = 1; n < 11; n++) {
                  if (units[side][n][52] != 2) {
                    int x = units[side][n][0];
                    int y = units[side][n][1];
                    int dx = x - ballX;
                    int dy = y - ballY;
                    int dist;
                    // -1 marks "no candidate yet", so the first eligible unit always takes the
                    // slot. Units whose [52] is 2 are never eligible.
                    if ((dist = dx * dx + dy * dy) < bestDist[side] || bestDist[side] == -1) {
                      bestDist[side] = dist;
                      bestIndex[side] = n;
                    }
                  }
                }
                int[] nearest;
                // Only a nearest player already in action 0, 71 or 10 is sent. One busy with
                // anything else is left alone.
                if (bestIndex[side] != -1
                    && ((nearest = units[side][bestIndex[side]])[28] == 0 || nearest[28] == 71 || nearest[28] == 10)) {
                  setOrder(nearest, ballX, ballY, 34);
                }
              }
              return result;
            }
            // Apart from the chase set-up, only Game.specialPlayer with a running special timer
            // keeps this action.
            if (actor != Game.specialPlayer || Game.specialTimer <= 0) {
              setOrder(actor, 0, 0, 0);
              return result;
            }
          }
          // [50] of 0 tries 160 first, then 170, then 169, with 160 queued after the last two.
          if (actor[50] == 0) {
            if (inMoveRangeFor(18, 1, actor[0], actor[1], 0)) {
              setOrder(actor, 0, 0, 160);
              return true;
            }
            if (inMoveRangeFor(1, 1, actor[0], actor[1], 320)) {
              setOrder(actor, 0, 0, 170);
              actor[29] = 160;
              return true;
            }
            if (inMoveRangeFor(82, 1, actor[0], actor[1], 486)) {
              setOrder(actor, 0, 0, 169);
              actor[29] = 160;
              return true;
            }
            return result;
          }
          // Dodge, skill and shot requests go to their helpers. With none of them, a reachable
          // ball gets 170 or 169, and a pending pass queues 77 after it.
          if (Game.controllers[team].dodgeRequested) {
            if (tryRetreat(actor, team)) {}
          } else if (!Game.controllers[team].skillRequested && !((GameEntity) Game.controllers[team]).shootRequested) {
            int side = team;
            int[] kicker = actor;
            if (inMoveRange(1, kicker[0], kicker[1], 320)) {
              setOrder(kicker, 0, 0, 170);
              if (kicker[9] != 0 && Game.controllers[side].passRequested) {
                kicker[29] = 77;
              }
            } else if (inMoveRange(82, kicker[0], kicker[1], 486)) {
              setOrder(kicker, 0, 0, 169);
              if (kicker[9] != 0 && Game.controllers[side].passRequested) {
                kicker[29] = 77;
              }
            }
          } else if (tryPathStep(actor)) {}
          return result;
        }
        case 11: {
          int[] actor = unit;
          Game.restartTaker = unit;
          actor[17] = 193;
          if (hasReachedTarget(actor)) {
            if (Game.matchState == 5) {
              if (actor[0] < 12311) {
                actor[22] = 64;
                actor[21] = 64;
              } else {
                actor[22] = 192;
                actor[21] = 192;
              }
            }
            setOrder(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 12: {
          int team = index;
          int[] actor = unit;
          resetState(unit);
          Game.restartTaker = actor;
          Game.controllers[team].setFocus(actor);
          if (Game.matchState == 5) {
            // Aim defaults to the point (12311, 16007); a pass target overrides it.
            int angle = MathUtil.angleBetweenPoints(actor[0], actor[1], 12311, 16007);
            if (getPrimaryTarget(actor) != null) {
              angle = MathUtil.angleBetween(actor, getPrimaryTarget(actor));
            }
            actor[22] = angle;
            actor[21] = angle;
            actor[62] = 0;
            // The ball sits 319 behind the actor, against its heading, at height 486 with no
            // vertical speed.
            localEntity[0] = actor[0] - (MathUtil.sin(actor[22]) * 319 >> 16);
            localEntity[1] = actor[1] - (MathUtil.cos(actor[22]) * 319 >> 16);
            localEntity[2] = 486;
            localEntity[5] = 0;
            int facing = actor[22];
            localEntity[11] = facing;
            setActionState(actor, 35);
            setFlagAll(actor, true);
            // --eventCounter only runs when a shot is requested, because of &&. The kick starts
            // when the count reaches 0.
            if (((GameEntity) Game.controllers[team]).shootRequested && --Game.eventCounter <= 0) {
              setOrder(actor, localEntity[0], localEntity[1], 23);
              Game.setState(5, 47, -1, -1);
            }
          } else if (Game.matchState == 17) {
            setActionState(actor, 47);
            actor[22] = actor[35];
            if (((GameEntity) Game.controllers[team]).shootRequested || Game.controllers[team].lobRequested) {
              setOrder(actor, localEntity[0], localEntity[1], 15);
              Game.setState(17, 43, -1, -1);
            }
          } else if (Game.matchState == 1 && Game.lessonStep == 6 || Game.matchState == 14) {
            if (hasReachedTarget(actor)) {
              if (actor[63] != 56) {
                setFlagAll(actor, true);
                setActionState(actor, 56);
              }
              actor[62] = 1;
            } else if (actor[63] != 11) {
              setFlagAll(actor, true);
              setActionState(actor, 11);
            }
            actor[22] = actor[14];
            localEntity[5] = 0;
            // The ball sits half of ([7] + localEntity[7]) along the heading, at height 358.
            localEntity[0] = actor[0] + (MathUtil.sin(actor[22]) * (actor[7] + localEntity[7]) >> 16) / 2;
            localEntity[1] = actor[1] + (MathUtil.cos(actor[22]) * (actor[7] + localEntity[7]) >> 16) / 2;
            localEntity[2] = 358;
            // Human side only: once [27] reaches Game.holdLimit, a request is raised for the
            // player. It is a lob when [33] names a receiver, and a plain shot when only [32]
            // does. [27] counts only while getSecondFlag is 2.
            if (getSecondFlag(team) == 2 && actor[27]++ >= Game.holdLimit) {
              if (actor[33] != -1) {
                ((GameEntity) Game.controllers[team]).shootRequested = true;
                Game.controllers[team].lobRequested = true;
              } else if (actor[32] != -1) {
                ((GameEntity) Game.controllers[team]).shootRequested = true;
              }
            }
            if (((GameEntity) Game.controllers[team]).shootRequested) {
              if (Game.controllers[actor[12]].lobRequested) {
                setOrder(actor, localEntity[0], localEntity[1], 173);
              } else {
                setOrder(actor, localEntity[0], localEntity[1], 174);
              }
              Game.setState(10, 43, -1, -1);
            }
          } else if (Game.matchState == 6) {
            actor[22] = actor[35];
            if (Game.lessonStep != 16) {
              if (Game.lessonStep == 17) {
                if (hasReachedTarget(actor)) {
                  resetState(actor);
                } else {
                  actor[17] = 65;
                }
                chooseAction(actor);
              } else if (Game.lessonStep == 18 && ((GameEntity) Game.controllers[team]).shootRequested) {
                setOrder(actor, localEntity[0], localEntity[1], 18);
                Game.setState(6, 19, -1, -1);
              }
            }
          } else if (Game.matchState == 9) {
            actor[22] = actor[35];
            if (Game.lessonStep != 25) {
              if (Game.lessonStep != 27 && Game.lessonStep != 26) {
                if (Game.lessonStep == 28) {
                  updateMovement(actor);
                  if (!hasReachedTarget(actor)) {
                    actor[17] = 65;
                    actor[23] = 47;
                    actor[6] &= ~0x1000;
                    chooseAction(actor);
                  } else {
                    resetState(actor);
                    actor[6] |= 0x1000;
                    chooseAction(actor);
                    actor[22] = actor[35];
                    actor[21] = actor[35];
                    localEntity[11] = actor[35];
                    if (Game.drillPhase == 1) {
                      if (((GameEntity) Game.controllers[team]).shootRequested) {
                        setOrder(actor, localEntity[0], localEntity[1], 141);
                        Game.setState(9, 29, -1, -1);
                      }
                    } else if (Game.drillPhase == 0 && Game.controllers[team].passRequested
                        && !((GameEntity) Game.controllers[team]).assisted) {
                      setOrder(actor, localEntity[0], localEntity[1], 142);
                      actor[23] = 256;
                      Game.setState(9, 30, -1, -1);
                    }
                  }
                }
              } else {
                updateMovement(actor);
                if (hasReachedTarget(actor)) {
                  resetState(actor);
                  setActionState(actor, 0);
                } else {
                  actor[17] = 65;
                  actor[23] = 47;
                  actor[6] &= ~0x1000;
                  chooseAction(actor);
                }
              }
            }
          } else if (Game.matchState == 8) {
            actor[22] = actor[35];
            if (Game.controllers[team].passRequested) {
              setOrder(actor, localEntity[0], localEntity[1], 63);
              Game.setState(8, 15, -1, -1);
            }
          } else {
            actor[22] = actor[35];
          }
          return true;
        }
        case 13: {
          int team = index;
          int[] actor = unit;
          boolean timerActive = false;
          boolean result;
          // Game mode 3, and mode 1 with sub-mode 4, end the action at once with result true.
          if (Game.gameMode != 3 && (Game.gameMode != 1 || Game.subMode != 4)) {
            if (isSetPiece() && getSetPieceType() == 0) {
              setOrder(actor, 0, 0, 0);
              result = true;
            } else if (actor == Game.controllers[team].focus) {
              if (Game.matchState == 2) {
                if ((actor[6] & 0x2000) != 0) {
                  setOrder(actor, 0, 0, 139);
                  return false;
                }
                if (Game.controllers[team].timer.isActive()) {
                  timerActive = true;
                }
                if (!Game.controllers[team].sprinting && !Game.controllers[team].timer.isActive()
                    && !Game.controllers[team].holding) {
                  actor[17] = 4352;
                } else if (Trajectory.isActive()) {
                  actor[17] = 264;
                } else if (actor[36] >= 5 && !Game.controllers[team].timer.isActive()) {
                  actor[17] = 260;
                } else {
                  setOrder(actor, 0, 0, 93);
                }
                int[] owner = getCurrentRoute();
                // Timer in state 0: a [36] above 4 restarts it for 3500 ms with sprinting on;
                // otherwise sprinting stops.
                if (Game.controllers[team].timer.isActive() && Game.controllers[team].timer.state == 0) {
                  if (actor[36] > 4) {
                    Game.controllers[team].sprinting = true;
                    Countdown timer = Game.controllers[team].timer;
                    int duration = 3500;
                    Countdown countdown = timer;
                    timer.duration = 3500;
                    countdown.startTime = System.currentTimeMillis();
                    countdown.elapsed = 0L;
                    countdown.pausedAt = 0L;
                  } else {
                    Game.controllers[team].sprinting = false;
                  }
                  // In timer mode 2, releasing the timer points localEntity[11] and the owner's
                  // [21] at the owner's [14] and sets the owner's sprint bit.
                  if (((actor[6] & 0x800) == 0 || owner[12] == team) && Game.controllers[team].timer.mode == 2) {
                    Game.controllers[team].timer.release();
                    int heading = owner[14];
                    localEntity[11] = heading;
                    owner[21] = owner[14];
                    owner[17] |= 0x200;
                  }
                }
                if (Game.controllers[team].sprinting) {
                  actor[17] |= 0x200;
                  actor[23] = MathUtil.max(actor[23], 180);
                } else {
                  actor[17] &= ~0x200;
                }
              } else {
                actor[17] &= ~0x200;
              }
              chooseAction(actor);
              result = timerActive;
            } else {
              setOrder(actor, 0, 0, 0);
              result = false;
            }
          } else {
            setOrder(actor, 0, 0, 0);
            result = true;
          }
          return result;
        }
        case 14:
        case 72: {
          int[] actor = unit;
          // [30] falls by 2 per call here: once above and once in the test below.
          unit[30]--;
          if (actor[30] == CharMetrics.impactFrame(actor[63])) {
            clearVelocity(actor);
          }
          if (--actor[30] <= 0) {
            setOrder(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 15: {
          int team = index;
          int[] actor = unit;
          unit[17] = 68;
          if ((actor[6] & 0x20) != 0) {
            // Last touch is packed as [9] << 1 | side and read back as units[v & 1][v >> 1]. Side
            // 1 with [9] 7 gives 15.
            localEntity[10] = actor[9] << 1 | team;
            if (((GameEntity) Game.controllers[team]).shootRequested && !Game.controllers[team].lobRequested) {
              if (actor[32] != -1) {
                initEntity(actor, units[team][actor[32]], 1, 2);
              }
              ((GameEntity) Game.controllers[team]).shootRequested = false;
            } else if (((GameEntity) Game.controllers[team]).shootRequested && Game.controllers[team].lobRequested) {
              if (actor[33] != -1) {
                initEntity(actor, units[team][actor[33]], 65536, 2);
              }
              Game.controllers[team].lobRequested = false;
            } else {
              initEffect(actor, team, 1);
              setOrder(actor, 0, 0, 26);
              Game.setState(2, -1, -1, -1);
            }
          }
          return true;
        }
        case 16: {
          int[] actor = unit;
          if (hasMoveFlag4()) {
            setOrder(actor, 0, 0, 0);
          }
          return false;
        }
        case 18: {
          int team = index;
          int[] actor = unit;
          unit[17] = 4;
          if ((actor[6] & 0x20) != 0) {
            setCurrentEntity(actor);
            if (Game.controllers[team].throwRequested) {
              int roll;
              int power;
              // For a roll of 0..99: 71..99 gives power 4, 41..70 gives 2, and 0..40 gives 1.
              if ((roll = MathUtil.nextRandom() % 100) > 70) {
                power = 4;
              } else if (roll > 40) {
                power = 2;
              } else {
                power = 1;
              }
              initEntity(actor, units[team][actor[32]], power, 2);
              Game.controllers[team].throwRequested = false;
            } else if (((GameEntity) Game.controllers[team]).shootRequested) {
              int[] receiver;
              // With no aim target, Game.findReceiver picks one. The 0x20 bit is added to the shot
              // flags.
              if ((receiver = Game.getAimTarget()) == null) {
                receiver = Game.findReceiver(Game.defaultTarget, team, 0, actor, null);
              }
              initEntity(actor, receiver, Game.getShotFlags() | 0x20, 2);
            }
            Game.setState(2, -1, -1, -1);
          }
          return true;
        }
        case 21: {
          int[] actor = unit;
          if (Game.matchState == 2) {
            if (Game.subMode != 6) {
              setOrder(actor, 0, 0, 0);
            }
          } else {
            actor[17] = 1;
            if (hasReachedTarget(actor)) {
              resetState(actor);
              actor[22] = actor[35];
            }
          }
          return false;
        }
        case 22: {
          int team = index;
          int[] actor = unit;
          unit[23] = 42;
          actor[17] = 10241;
          if (actor[60] == 3) {
            actor[17] |= 0x20;
            actor[22] = actor[35];
          }
          if (hasReachedTarget(actor)) {
            resetState(actor);
            setActionState(actor, 0);
            if (Game.matchState != 9 && Game.matchState != 6) {
              // New target on x 12311 within 3089 of one end: 32015 minus 0..3088 for side 1, and
              // 0..3088 otherwise. Action 1 then returns to 0.
              setOrder(actor, 12311, getFirstFlag(team) == 1 ? 32015 - MathUtil.nextRandom() % 3089 : MathUtil.nextRandom() % 3089, 1);
              actor[29] = 0;
            } else {
              actor[22] = actor[35];
              if ((Game.matchState == 9 || Game.matchState == 6) && --actor[59] <= 0) {
                // Next stance change comes after GameScreen3.speed / 2 plus 0..(6 × speed − 1)
                // frames; speed 20 gives 10..129.
                actor[59] = GameScreen3.speed / 2 + MathUtil.nextRandom() % (GameScreen3.speed * 6);
                if (actor[60] == 0) {
                  actor[60] = 1;
                  setActionState(actor, 29);
                } else if (actor[60] == 1) {
                  actor[60] = 0;
                  setActionState(actor, 30);
                }
                setStance(actor, (new int[]{0, 1, 2, 3})[actor[60]], 2);
              }
            }
          }
          return false;
        }
        case 23: {
          int team = index;
          int[] actor = unit;
          unit[30]--;
          int angle = MathUtil.angleBetweenPoints(actor[0], actor[1], 12311, 16007);
          if (getPrimaryTarget(actor) != null) {
            angle = MathUtil.angleBetween(actor, getPrimaryTarget(actor));
          }
          actor[22] = angle;
          actor[21] = angle;
          // At impact the ball goes to the receiver in slot [32], or in [33] when [32] is -1.
          // Before impact it is held at the actor at height 486.
          if (actor[30] == CharMetrics.impactFrame(actor[63])) {
            setFlagAll(actor, false);
            localEntity[6] &= ~0x2000;
            int slot = actor[32] != -1 ? actor[32] : actor[33];
            int[] receiver = units[team][slot];
            sendBall(localEntity, receiver, 8196);
            setOrder(receiver, 0, 0, 10);
          }
          if (actor[30] > CharMetrics.impactFrame(actor[63])) {
            actor[6] |= 0x100;
            localEntity[6] |= 0x2000;
            localEntity[0] = actor[0];
            localEntity[1] = actor[1];
            localEntity[2] = 486;
            localEntity[5] = 0;
          }
          if (actor[30] == 0) {
            setOrder(actor, 0, 0, actor[29]);
          }
          return false;
        }
        case 24:
        case 25: {
          int[] actor = unit;
          unit[22] = actor[35];
          actor[3] = 0;
          actor[4] = 0;
          actor[17] = 0;
          break finish;
        }
        case 26: {
          int team = index;
          int[] actor = unit;
          int pending = 0;
          if (Game.gameMode != 3 && (Game.gameMode != 1 || Game.subMode != 4)) {
            int[] mover = actor;
            actor[17] |= 2;
            setTargetIfValid(mover, mover[25], mover[26]);
            actor[17] |= 0x40;
            if (Game.matchState == 8) {
              updateHeading(actor);
            }
            // Walking back at 180 with animation 16 happens unless the unit is at its target, in a
            // stoppage, or in state 2 or 8. At the target, [30] counts down before the unit goes
            // idle. On the way in states 2 and 8, the count is refilled to a quarter of
            // GameScreen3.speed.
            if (!hasReachedTarget(actor) && !isStoppage() && Game.matchState != 2 && Game.matchState != 8) {
              setActionState(actor, 16);
              setSpeed(actor, 180);
            } else if (hasReachedTarget(actor)) {
              if (--actor[30] <= 0) {
                setActionState(actor, 5);
                resetState(actor);
              } else {
                setSpeed(actor, 180);
              }
            } else {
              actor[30] = GameScreen3.speed / 4;
              if (actor[63] != 64) {
                setActionState(actor, 64);
              }
              setSpeed(actor, 180);
            }
          } else {
            resetState(actor);
            setActionState(actor, 5);
          }
          actor[21] = actor[22] = actor[35];
          Tactics.alignPlayer(team, actor);
          if (Game.subMode != 4) {
            Tactics.holdLine(team, actor);
          }
          // Unless it is this side's own set piece, a held ball is cleared: inside either box it
          // is taken with 29, otherwise it is kicked.
          if ((actor[6] & 0x20) != 0 && (getCurrentType() != team || !isSetPiece())) {
            int inBox = 0;
            int dx = localEntity[0] - 12311;
            int y = localEntity[1];
            // The boxes are x within 5670 of 12311 (6641..17981) and y within 4633 of either end
            // (0..4633 or 27382..32015).
            if (dx > -5670 && dx < 5670 && (y > 0 && y < 4633 || y > 27382 && y < 32015)) {
              inBox = 1;
            }
            setTarget(actor, team);
            if (inBox != 0) {
              pendingPass = actor;
              setOrder(actor, 0, 0, 29);
            } else {
              initEffect(actor, actor[12], 1);
            }
          }
          return false;
        }
        case 27: {
          int team = index;
          int[] actor = unit;
          boolean inHalf = Game.isInHalf(localEntity, getFirstFlag(team));
          boolean result;
          // The unit only holds while the other side attacks in open play with the ball in this
          // side's half. A [36] below 3 goes to 28.
          if (Game.attackingTeam != team && Game.matchState == 2 && inHalf) {
            if (actor[36] < 3) {
              setOrder(actor, 0, 0, 28);
              result = false;
            } else {
              actor[17] = 68;
              actor[21] = actor[22] = actor[35];
              result = false;
            }
          } else {
            setOrder(actor, 0, 0, 26);
            result = false;
          }
          return result;
        }
        case 28: {
          int team = index;
          int[] actor = unit;
          // The ball is tested one step ahead along the heading; sin << 8 >> 16 equals sin >> 8.
          if (unit[30] == CharMetrics.impactFrame(actor[63])
              && canTouchBall(actor, actor[0] + (MathUtil.sin(actor[22]) << 8 >> 16), actor[1] + (MathUtil.cos(actor[22]) << 8 >> 16), actor[2])) {
            setTarget(actor, team);
            computeLookahead(actor);
            clearVelocity(localEntity);
            setFlagAll(actor, true);
            setLocked(false);
            Game.controllers[0].setFocus(null);
            Game.controllers[1].setFocus(null);
          }
          if (actor[30] < CharMetrics.impactFrame(actor[63])) {
            // After impact the velocity keeps 200/256 a frame: 1000 becomes 781.
            actor[3] = actor[3] * 200 >> 8;
            actor[4] = actor[4] * 200 >> 8;
          }
          if (--actor[30] <= 0) {
            clearVelocity(actor);
            if (isSetPiece() && actor == getCurrentRoute()) {
              setOrder(actor, 0, 0, 29);
            } else {
              setOrder(actor, 0, 0, 26);
            }
          }
          return true;
        }
        case 29: {
          int team = index;
          int[] actor = unit;
          Game.restartTaker = unit;
          localEntity[5] = 0;
          // Rounds the heading to the nearest of 8 directions, 32 steps apart: 50 becomes 64, 47
          // becomes 32, and 250 wraps to 0.
          int snapped = (actor[22] + 16 & 0xe0) >> 5 << 5;
          localEntity[0] = actor[0] + (MathUtil.sin(snapped) * actor[7] >> 16);
          localEntity[1] = actor[1] + (MathUtil.cos(snapped) * actor[7] >> 16);
          localEntity[2] = 358;
          localEntity[5] = 0;
          if (--actor[30] <= 0) {
            if (Game.matchState == 1 && Game.lessonStep == 6 || Game.matchState == 14) {
              actor[17] = 65;
              if (hasReachedTarget(actor)) {
                if (Game.matchState != 14) {
                  Game.setState(14, -1, 2, -1);
                }
              } else if (actor[63] != 11) {
                setFlagAll(actor, true);
                setActionState(actor, 11);
              }
            }
          } else if (actor[63] != 56) {
            setActionState(actor, 56);
          }
          if (((GameEntity) Game.controllers[team]).cameraPending) {
            Tactics.refresh();
            ((GameEntity) Game.controllers[team]).cameraPending = false;
          }
          return false;
        }
        case 31: {
          int[] actor = unit;
          int window = 5;
          if (actor[29] != 0 && actor[29] != 26) {
            // adTable3 holds 4 entries per action; the first is the animation id.
            int slot = actor[29] << 2;
            int anim;
            if ((anim = adTable3[slot]) > 0 && CharMetrics.impactFrame(anim) > 0) {
              // The window is total frames minus the impact frame, that is the countdown frames
              // before impact. The follow-up starts early enough for its impact to meet the ball;
              // 20 total with impact 8 gives 12.
              window = CharMetrics.totalFrames(anim) - CharMetrics.impactFrame(anim);
            }
          }
          if (actor[29] == 188) {
            window = 15;
          }
          int offset = 0;
          int framesLeft;
          // The trajectory's frame count is used only when targetPos equals its end point exactly.
          // Otherwise the count is estimated from the y gap and y speed.
          if (Trajectory.isActive() && targetPos[0] == Trajectory.getX(0) && targetPos[1] == Trajectory.getY(0)
              && targetPos[2] == Trajectory.getZ(0)) {
            framesLeft = Trajectory.getFramesLeft(0);
          } else {
            int estimate;
            if (localEntity[4] != 0) {
              estimate = (targetPos[1] - localEntity[1]) / localEntity[4];
            } else {
              estimate = 100;
            }
            // A y speed of 0 counts as 100 frames, and a negative estimate counts as 0, which
            // starts the follow-up at once.
            framesLeft = MathUtil.max(estimate, 0);
          }
          if (!isBallInFlight()) {
            if (isStoppage()) {
              setOrder(actor, 0, 0, actor[29]);
            } else {
              setOrder(actor, 0, 0, 26);
            }
          } else {
            int adjust = 0;
            // Actions 39..58 read scratchA with the same row layout as above. Flag 0x10000 adds a
            // frame, and sub-mode 4 takes 4 off except for action 39.
            if (actor[29] >= 39 && actor[29] <= 58) {
              int row = (actor[29] - 39) * 5;
              if ((scratchA[row + 4] & 0x10000) != 0) {
                adjust = 1;
              }
              if (Game.subMode == 4 && actor[29] != 39) {
                adjust -= 4;
              }
            }
            if (framesLeft + adjust <= window) {
              setOrder(actor, 0, 0, actor[29]);
            }
          }
          return false;
        }
        case 32: {
          int team = index;
          int[] actor = unit;
          // Pull speed shrinks with GameScreen3.speed: speed 20 gives 129.
          int pullSpeed = (int) (2585.6 / GameScreen3.speed);
          boolean result;
          if (Game.matchState == 2 && getCurrentRoute() == actor) {
            if (canTouchBall(actor, actor[0], actor[1], 0)) {
              setLocked(false);
            }
            actor[6] |= 0x40;
            actor[22] = actor[59];
            if (actor[30] == CharMetrics.impactFrame(actor[63])) {
              localEntity[6] &= ~0x80;
              if (canTouchBall(actor, actor[0], actor[1], 0)) {
                localEntity[5] = 0;
                localEntity[2] = 0;
                setFlagAll(actor, false);
              } else {
                // Flag 0x800000 marks a miss at impact. The ball then keeps its own velocity, and
                // the action ends in 34 instead of 9.
                actor[6] |= 0x800000;
              }
              localEntity[6] |= 0x80;
            }
            // When frame counter [62] equals twice the delay, the ball leaves at a quarter of
            // Game.throwSpeed along the heading and the actor steps forward.
            if (actor[62] == CharMetrics.frameDelay(actor[63]) << 1) {
              if ((actor[6] & 0x800000) == 0) {
                localEntity[3] = MathUtil.sin(actor[22] & 0xff) * (Game.throwSpeed >> 2) >> 16;
                localEntity[4] = MathUtil.cos(actor[22] & 0xff) * (Game.throwSpeed >> 2) >> 16;
              }
              int stepX = MathUtil.sin(actor[22]) << 7;
              int stepY = MathUtil.cos(actor[22]) << 7;
              actor[0] += stepX >> 16;
              actor[1] += stepY >> 16;
              Game.controllers[team].moveDirection = -1;
              resetState(actor);
            } else if (actor[62] > CharMetrics.frameDelay(actor[63]) * 3) {
              Game.controllers[team].moveDirection = actor[62] * CharMetrics.frameDelay(48);
              actor[23] = 100;
              actor[6] |= 0x10000;
              if ((actor[6] & 0x800000) == 0) {
                localEntity[3] = MathUtil.sin(actor[22] + 128 & 0xff) * pullSpeed >> 16;
                localEntity[4] = MathUtil.cos(actor[22] + 128 & 0xff) * pullSpeed >> 16;
              }
            }
            if (--actor[30] <= 0) {
              if ((actor[6] & 0x800000) == 0) {
                actor[22] = actor[21] = localEntity[11];
                setOrder(actor, 0, 0, 9);
                actor[6] &= ~0x10000;
              } else {
                setOrder(actor, 0, 0, 34);
              }
            }
            result = true;
          } else {
            setOrder(actor, 0, 0, 0);
            // When leaving early, flags are cleared and the lock is set, unless
            // getCurrentRoute()'s role is 0.
            if (Tactics.roleOf(getCurrentRoute()[55]) != 0) {
              setFlagAll(actor, false);
              setLocked(true);
            }
            result = true;
          }
          return result;
        }
        case 33: {
          int[] actor = unit;
          if (hasReachedTarget(unit)) {
            resetState(actor);
            actor[21] = actor[22] = actor[35];
          } else {
            setUpdateFlag(actor);
            setSpeed(actor, 256);
            updateHeading(actor);
          }
          chooseAction(actor);
          if (!hasMoveFlag4()) {
            setOrder(actor, 0, 0, 0);
          }
          if (!hasReachedTarget(actor)) {
            if (inMoveRange(22, actor[15], actor[16], 0)) {
              setOrder(actor, actor[15], actor[16], 175);
              return false;
            }
            if (inMoveRange(77, actor[15], actor[16], 217)) {
              setOrder(actor, actor[15], actor[16], 176);
              return false;
            }
          }
          if (inMoveRange(80, actor[15], actor[16], 0)) {
            setOrder(actor, 0, 0, 168);
          } else if (inMoveRange(1, actor[15], actor[16], 320)) {
            setOrder(actor, 0, 0, 170);
          } else if (inMoveRange(82, actor[15], actor[16], 486)) {
            setOrder(actor, 0, 0, 169);
          }
          return false;
        }
        case 34: {
          int team = index;
          int[] actor = unit;
          boolean result;
          if (!isSetPiece() && !isWaitingRestart() && Game.matchState == 2 || actor == Game.specialPlayer && Game.specialTimer > 0) {
            if (getSecondFlag(team) == 2) {
              Game.controllers[team].setFocus(actor);
            }
            chooseAction(actor);
            actor[17] = (Trajectory.isActive() ? 8 : 4) | 0x40;
            if (!hasMoveFlag4() && actor[31] % 100 < 30) {
              actor[17] |= 0x200;
            }
            if (actor[50] == 0) {
              if (inMoveRange(18, actor[0], actor[1], 0)) {
                setOrder(actor, 0, 0, 160);
              }
              result = false;
            } else {
              tackle: {
                // The capture below runs when a dodge fails to retreat, or when no skill was
                // requested, or when the path step fails.
                if (Game.controllers[team].dodgeRequested ? !tryRetreat(actor, team)
                    : !Game.controllers[team].skillRequested || !tryPathStep(actor)) {
                  // A ball out of reach, or at [2] of 243 or more, is only taken with flag 0x20.
                  if (!isWithinReach(actor) || localEntity[2] >= 243) {
                    int[] self = actor;
                    if (((actor[6] & 0x20) != 0 ? 1 : 0) == 0) {
                      break tackle;
                    }
                  }
                  int[] owner = getCurrentRoute();
                  int ballTeam = getCurrentType();
                  if (Game.attackingTeam != ballTeam) {
                    Game.logEvent(12, owner, null);
                  }
                  setTarget(actor, actor[12]);
                }
              }
              result = false;
            }
          } else {
            setOrder(actor, 0, 0, actor[29]);
            result = true;
          }
          return result;
        }
        case 36: {
          int[] actor = unit;
          if (--unit[30] <= 0) {
            setOrder(actor, 0, 0, actor[29]);
          }
          return false;
        }
        case 38: {
          int team = index;
          int[] actor = unit;
          unit[30]--;
          if (actor[22] != actor[14]) {
            int delta;
            int limited;
            // The unit turns at most 32 of 256 steps a frame toward [14].
            int turn = MathUtil.max(limited = MathUtil.min(delta = MathUtil.wrappedDelta(actor[22], actor[14]), 32), -32);
            actor[21] = actor[22] += turn;
          }
          if (actor[30] == CharMetrics.impactFrame(actor[63])) {
            int x = actor[0];
            int y = actor[1];
            // The shot only fires if this unit touched last and the ball is touchable up to 576.
            if ((localEntity[10] & 1) == team && localEntity[10] >> 1 == actor[9] && canTouchBall(actor, x, y, 576)) {
              setCurrentEntity(actor);
              int zone = pickShotZone(actor, team, passResult);
              shoot(actor, aimShot(actor, team, zone >> 2, zone & 3));
              actor[6] |= 0x40;
              spareBuffer = actor;
              shootingIdx = 10;
              Game.shotPending = false;
            } else {
              actor[29] = 14;
            }
          }
          if (actor[30] == 0) {
            setOrder(actor, 0, 0, actor[29]);
            if (getSecondFlag(team) == 2) {
              Game.controllers[team].setFocus(null);
            }
          }
          return true;
        }
        case 58: {
          int team = index;
          int[] actor = unit;
          boolean result;
          if (--unit[30] <= 0) {
            setOrder(actor, 0, 0, 26);
            result = false;
          } else {
            Tactics.alignPlayer(team, actor);
            // Within 2560 of the ball in y, the unit stops, plays 55 and cuts the countdown to at
            // most half of GameScreen3.speed.
            if (MathUtil.abs(actor[1] - localEntity[1]) < 2560) {
              resetState(actor);
              setActionState(actor, 55);
              actor[30] = MathUtil.min(actor[30], GameScreen3.speed / 2);
            } else if (hasReachedTarget(actor)) {
              setActionState(actor, 5);
            } else {
              actor[17] = 66;
              actor[23] = 180;
            }
            actor[22] = actor[35];
            result = false;
          }
          return result;
        }
        case 59: {
          int team = index;
          int[] actor = unit;
          int[] owner = getCurrentRoute();
          int fouled = 0;
          Game.foulFlag = false;
          actor[30]--;
          // With flag 0x1000000, unless the side is human with autoPlay on, a highlight is counted
          // and logged; every other case registers a foul. The owner reacts with 14 under
          // advantage rule 1, and with 72 otherwise.
          if (getSetPieceType() != 0 && ((actor[6] & 0x1000000) != 0 || (actor[6] & 0x2000000) != 0)) {
            if (Game.highlightCount <= 0) {
              Game.recordHighlight(0);
            }
            if ((actor[6] & 0x1000000) != 0 && (getSecondFlag(team) != 2 || !Game.controllers[team].autoPlay)) {
              Game.recordHighlight(1);
              actor[70]++;
              hitCounts[team][17]++;
              Game.logEvent(5, actor, owner);
              Game.logEvent(12, owner, actor);
            } else {
              Game.registerFoul(actor, team, owner);
            }
            int reaction;
            if (Game.advantageRule == 1) {
              reaction = 14;
            } else {
              reaction = 72;
            }
            setOrder(owner, 0, 0, reaction);
            // 262144 is 512 squared.
            if ((actor[6] & 0x20) == 0 && MathUtil.squaredDistance(actor, localEntity) < 262144) {
              actor[6] |= 0x20;
            } else {
              localEntity[6] &= ~0x20;
            }
          }
          if (actor[30] == CharMetrics.impactFrame(actor[63])) {
            if (isWithinReach(actor)) {
              int lastTouch = localEntity[10];
              int[] toucher;
              // A touch by someone else in action 9 or 138 registers a foul only when no highlight
              // exists yet. The owner reacts with 60 under advantage rule 1, and with 14
              // otherwise.
              if ((toucher = units[lastTouch & 1][lastTouch >> 1]) != actor && (toucher[28] == 9 || toucher[28] == 138)) {
                if (Game.highlightCount <= 0) {
                  Game.recordHighlight(0);
                  Game.registerFoul(actor, team, owner);
                }
                int reaction;
                if (Game.advantageRule == 1) {
                  reaction = 60;
                } else {
                  reaction = 14;
                }
                setOrder(owner, 0, 0, reaction);
              }
              int heading = actor[22];
              localEntity[11] = heading;
              int[] carrier = getCurrentRoute();
              int ballTeam = getCurrentType();
              if (Game.attackingTeam != ballTeam) {
                Game.logEvent(12, carrier, null);
              }
              setTarget(actor, team);
              initEffect(actor, team, 4);
              if (getSecondFlag(team) == 2) {
                Game.controllers[team].setFocus(actor);
              }
              // The tackle ends in 60 with 34 queued and a 3-frame count. These values are written
              // after setOrder and replace its own.
              setOrder(actor, 0, 0, 60);
              actor[29] = 34;
              actor[30] = 3;
              resetState(actor);
              setActionState(actor, 62);
              return true;
            }
            actor[29] = 34;
          }
          if (actor[30] <= 0) {
            setOrder(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 60:
        case 154: {
          int[] actor = unit;
          unit[30]--;
          if (actor[30] == CharMetrics.impactFrame(actor[63]) && actor[29] != 34) {
            resetState(actor);
          }
          if (actor[30] == 0) {
            setOrder(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 63: {
          int team = index;
          int[] actor = unit;
          unit[17] = 65;
          int x = actor[0];
          int vx = actor[3];
          int nextX = x + 0;
          int y = actor[1];
          int vy = actor[4];
          int nextY = y + 0;
          int z = actor[2];
          int vz = actor[5];
          if (canTouchBall(actor, nextX, nextY, z + 0)) {
            setCurrentEntity(actor);
            releaseBall(actor);
            Game.controllers[team].passRequested = false;
            Game.shotPending = true;
            Game.setState(2, -1, -1, -1);
          }
          return true;
        }
        case 66: {
          int team = index;
          int[] actor = unit;
          unit[30]--;
          actor[22] = actor[35];
          if (actor[30] == CharMetrics.impactFrame(actor[63]) && canTouchBall(actor, actor[0], actor[1], 576)) {
            setCurrentEntity(actor);
            actor[30] = GameScreen3.speed;
            passResult = 4;
            int zone = pickShotZone(actor, team, 4);
            // pickShotZone packs two fields, zone >> 2 and zone & 3; zone 9 gives 2 and 1.
            shoot(actor, aimShot(actor, team, zone >> 2, zone & 3));
            actor[6] |= 0x40;
          }
          if (actor[30] <= 0) {
            setOrder(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 67: {
          int[] actor = unit;
          if (--unit[30] <= 0) {
            setOrder(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 68: {
          int[] actor = unit;
          unit[17] = 2;
          if (hasReachedTarget(actor)) {
            resetState(actor);
            setActionState(actor, 0);
            actor[21] = actor[35];
          } else {
            setActionState(actor, 16);
          }
          if (Game.matchState == 2 && --actor[30] <= 0) {
            setOrder(actor, 0, 0, 0);
          }
          return false;
        }
        case 69: {
          int team = index;
          int[] actor = unit;
          unit[17] = 1;
          if (hasReachedTarget(actor)) {
            resetState(actor);
            actor[30]--;
          }
          chooseAction(actor);
          if (Game.matchState == 2) {
            if (Game.attackingTeam == team && Game.isInAttackZone(localEntity, getFirstFlag(team))) {
              if (actor[30] <= 0 && Game.isForward(actor) && Game.gameMode != 2) {
                // The run target sits 640 × cos([14]) >> 16 off the other side's goal line in y.
                int offset = MathUtil.cos(actor[14]) * 640 >> 16;
                setOrder(actor, actor[25], Game.goalLineY[team ^ 1] - offset, 105);
              }
            } else {
              setOrder(actor, 0, 0, 0);
            }
          } else {
            setOrder(actor, 0, 0, 0);
          }
          return false;
        }
        case 70: {
          int team = index;
          int[] actor = unit;
          unit[22] = actor[35];
          if ((actor[6] & 0x20) != 0) {
            if (Trajectory.isActive()) {
              Trajectory.finish(localEntity, 0);
            }
            localEntity[3] = actor[3];
            localEntity[4] = actor[4];
          }
          if (--actor[30] == 0) {
            int lastTouch = localEntity[10];
            setTarget(actor, team);
            // The unit goes back to 9 if it touched last or plays animation 1. A selectedTeam
            // other than -1 becomes its new heading.
            if ((lastTouch & 1) == team && lastTouch >> 1 == actor[9] || actor[63] == 1) {
              setOrder(actor, 0, 0, 9);
              if (selectedTeam != -1) {
                ((GameEntity) Game.controllers[team]).turnLocked = false;
                actor[23] = 100;
                actor[22] = actor[21] = selectedTeam;
                int heading = selectedTeam;
                localEntity[11] = heading;
              }
            } else {
              setOrder(actor, 0, 0, 0);
            }
          }
          return true;
        }
        case 71: {
          int[] actor = unit;
          unit[17] = 2;
          chooseAction(actor);
          if (hasReachedTarget(actor)) {
            resetState(actor);
            setOrder(actor, 0, 0, actor[29]);
            if (Game.matchState == 2) {
              // Each arrival in open play turns [60] by 85 of 256 steps: 0, 85, 170, 255, 84.
              actor[60] = actor[60] + 85 & 0xff;
            }
          }
          return false;
        }
        case 73: {
          int[] actor = unit;
          unit[17] = 1;
          if (hasReachedTarget(actor)) {
            // The first arrival only moves [15] to -5120 and keeps walking. The second puts the
            // unit at (0, -32015) and starts 84.
            if (actor[15] == 0) {
              actor[15] = -5120;
            } else {
              actor[0] = 0;
              actor[1] = -32015;
              setOrder(actor, 0, 0, 84);
            }
          }
          return false;
        }
        case 75:
          unit[17] = 1;
          if (hasReachedTarget(unit)) {
            if (unit[15] == 0) {
              unit[15] = -5120;
              return status;
            }
            Game.eventCounter = 0;
            setOrder(unit, 0, 0, unit[29]);
          }
          return status;
        case 76:
          if (Game.matchState != 12) {
            setOrder(unit, 0, 0, unit[29]);
          }
          return status;
        case 77: {
          int team = index;
          int[] actor = unit;
          unit[30]--;
          actor[22] = actor[35];
          if (actor[30] == CharMetrics.impactFrame(actor[63])) {
            int x = actor[0] + (MathUtil.sin(actor[22]) * 307 >> 16);
            int y = actor[1] + (MathUtil.cos(actor[22]) * 307 >> 16);
            resetState(actor);
            if (canTouchBall(actor, x, y, 0)) {
              setCurrentEntity(actor);
              actor[30] = GameScreen3.speed;
              passResult = 5;
              int zone = pickShotZone(actor, team, 5);
              shoot(actor, aimShot(actor, team, zone >> 2, zone & 3));
              actor[6] |= 0x40;
            }
          }
          if (actor[30] <= 0) {
            setOrder(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 78:
          if (--unit[30] <= 0) {
            setOrder(unit, 0, 0, unit[29]);
          }
          return status;
        case 79: {
          int pending = 0;
          int blocked = 0;
          Game.findNearest(localEntity, index ^ 1, 0);
          // In this side's half, unless it is this side's own set piece, a held ball is stopped
          // and the unit moves on to [29]. Elsewhere a reachable held ball is kicked in game mode
          // 2, or passed to the nearest teammate.
          if (Game.isInHalf(localEntity, getFirstFlag(index)) && (index != Game.attackingTeam || getSetPieceType() == 0)) {
            if ((unit[6] & 0x20) != 0) {
              clearVelocity(localEntity);
              setOrder(unit, 0, 0, unit[29]);
              return status;
            }
          } else if ((unit[6] & 0x20) != 0 && isWithinReach(unit)) {
            clearVelocity(localEntity);
            setTarget(unit, index);
            if (Game.gameMode == 2) {
              initEffect(unit, index, 1);
              return status;
            }
            initEntity(unit, Game.findNearest(unit, index, 0), 1, -1);
            return status;
          }
          if (Game.hasPossession() && !Tactics.isInPosition(unit) || isSetPiece() || Game.matchState != 2) {
            setOrder(unit, 0, 0, 26);
            return status;
          }
          // Otherwise the unit chases at 360 with movement flags 324.
          unit[23] = 360;
          unit[17] = 324;
          chooseAction(unit);
          return status;
        }
        case 80: {
          int team = index;
          int[] actor = unit;
          if (--unit[30] <= 0) {
            // A follow-up of 29 goes through 90 first, with 29 queued again.
            if (actor[29] == 29) {
              setOrder(actor, 0, 0, 90);
              actor[29] = 29;
              setFlagAll(actor, true);
            } else {
              setOrder(actor, 0, 0, actor[29]);
            }
          } else if (Game.matchState == 2) {
            // 220/256 a frame: 1000 becomes 859.
            actor[3] = actor[3] * 220 >> 8;
            actor[4] = actor[4] * 220 >> 8;
            if (isWithinReach(actor)) {
              setTarget(actor, team);
              computeLookahead(actor);
              clearVelocity(localEntity);
              resetState(actor);
              setLocked(false);
              Game.controllers[0].setFocus(null);
              Game.controllers[1].setFocus(null);
              if (Game.gameMode != 3 && Game.gameMode != 4 && (Game.gameMode != 1 || Game.subMode != 4)) {
                actor[29] = 29;
              }
            }
            if (getCurrentRoute() == actor && actor[30] <= CharMetrics.impactFrame(actor[63])) {
              setFlagAll(actor, true);
            }
          }
          return true;
        }
        case 81:
          return true;
        case 82:
          status = true;
          unit[17] = 1025;
          if (hasReachedTarget(unit)) {
            setOrder(unit, 0, 0, 0);
          }
          return status;
        case 85: {
          int team = index;
          int[] actor = unit;
          unit[30]--;
          actor[20]++;
          // flashCounter rises by one a call, capped at 25. The shot fires on the call it reaches
          // 16 with a shot pending, and the unit jumps to ([15], [16]).
          if ((CharMetrics.flashCounter = MathUtil.min(++CharMetrics.flashCounter, 25)) == 16 && Game.shotPending) {
            actor[30] = actor[30];
            int zone = pickShotZone(actor, team, passResult);
            shoot(actor, aimShot(actor, team, zone >> 2, zone & 3));
            Game.shotPending = false;
            Game.setState(2, -1, -1, -1);
            actor[0] = actor[15];
            actor[1] = actor[16];
          }
          if (actor[30] == 0) {
            setOrder(actor, 0, 0, actor[29]);
            if ((hitCounts[Game.attackingTeam][0] & 2) == 2) {
              Game.controllers[team].focus = null;
            }
          }
          return true;
        }
        case 86: {
          int[] actor = unit;
          unit[22] = actor[22];
          actor[3] = 0;
          actor[4] = 0;
          actor[17] = 0;
          break finish;
        }
        case 89: {
          int team = index;
          int[] actor = unit;
          unit[17] = 1;
          chooseAction(actor);
          if (hasReachedTarget(actor)) {
            resetState(actor);
            setOrder(actor, 0, 0, actor[29]);
          }
          if (Game.attackingTeam != team) {
            setOrder(actor, 0, 0, 71);
          }
          return false;
        }
        case 90:
          break;
        case 91: {
          int team = index;
          int[] actor = unit;
          if (Game.matchState != 2) {
            setOrder(actor, 0, 0, 0);
            break;
          }
          if (getSetPieceType() != 0 && ((actor[6] & 0x1000000) != 0 || (actor[6] & 0x2000000) != 0) && Game.advantageRule == 0) {
            int reaction;
            if ((actor[6] & 0x2000000) == 0 && (getSecondFlag(team) != 2 || !Game.controllers[team].autoPlay)) {
              reaction = 14;
            } else {
              Game.registerFoul(actor, team, shootTarget);
              reaction = 72;
            }
            int roll;
            // Rolls of 81..99 under advantage rule 3 or 4, with the listed conditions, give
            // reaction 81. hitCounts[statTeam][19] must be 0 and is then raised, so this fires
            // only once while it stays raised.
            if ((roll = MathUtil.nextRandom() % 100) > 80 && (Game.advantageRule == 3 || Game.advantageRule == 4)
                && Inventory.competition != 4 && getSecondFlag(Game.primaryKeeper[12]) == 2 && shootTarget[28] != 81
                && hitCounts[Game.statTeam][19] == 0 && Inventory.teamStatus[Game.primaryKeeper[12]] != 3
                && (Inventory.competition != 1 || Inventory.round != 2 || shootTarget[11] != Inventory.captainId)) {
              reaction = 81;
              hitCounts[Game.statTeam][19]++;
              if (Inventory.competition == 1 && Inventory.round == 2) {
                int role = shootTarget[55];
                int replacement = Inventory.lineups[0][shootTarget[11]];
                int bench = 0;
                int side = shootTarget[12];
                int roleId = Tactics.roleOf(role);
                int found = 0;
                int level = 0;
                // Look for a substitute on the bench matching the role, loosening the match each pass
                while (found == 0) {
                  // Bench slots 11..17. Each failed pass over them raises level by 1 before the
                  // next try.
                  for (int slot = 11; slot < 18; slot++) {
                    int[] sub;
                    if (Inventory.matchesRole(roleId, (sub = units[side][slot])[50], level)) {
                      bench = slot;
                      found = 1;
                      break;
                    }
                  }
                  level++;
                }
                // If the lineup's replacement is the chosen bench slot, that slot's own lineup
                // entry is used instead.
                if (replacement == bench) {
                  replacement = Inventory.lineups[0][replacement];
                }
                Inventory.swapPlayers(replacement, bench, Game.getHomeTeam() == side ? 0 : 1);
              }
            }
            if (Game.advantageRule != 1) {
              setOrder(shootTarget, 0, 0, reaction);
              if ((actor[6] & 0x20) == 0 && MathUtil.squaredDistance(actor, localEntity) < 262144) {
                actor[6] |= 0x20;
              } else {
                localEntity[6] &= ~0x20;
              }
            }
          }
          if ((actor[6] & 0x20) != 0 && isWithinReach(actor)) {
            int[] owner = getCurrentRoute();
            if (Game.attackingTeam != team) {
              Game.logEvent(12, owner, null);
            }
            setTarget(actor, team);
            int heading = actor[14];
            localEntity[11] = heading;
            initEffect(actor, team, 0);
          }
          // Friction applies every frame. This case leaves with a plain break, so the shared
          // countdown runs as well.
          actor[3] = actor[3] * Game.friction >> 8;
          actor[4] = actor[4] * Game.friction >> 8;
          break;
        }
        case 92: {
          int team = index;
          int[] actor = unit;
          unit[30]--;
          actor[22] = actor[14];
          if (actor[30] == CharMetrics.impactFrame(actor[63])) {
            if (canTouchBall(actor, actor[0] + (MathUtil.sin(actor[22]) * 384 >> 16), actor[1] + (MathUtil.cos(actor[22]) * 384 >> 16), 256)) {
              setCurrentEntity(actor);
              passResult = 4;
              int zone = pickShotZone(actor, team, 4);
              shoot(actor, aimShot(actor, team, zone >> 2, zone & 3));
              actor[6] |= 0x40;
            }
          } else if (actor[30] < CharMetrics.impactFrame(actor[63]) - 4) {
            actor[3] = actor[3] * 200 >> 8;
            actor[4] = actor[4] * 200 >> 8;
          }
          if (actor[30] <= 0) {
            setOrder(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 93: {
          int team = index;
          int[] actor = unit;
          int stalled = 0;
          int[] opponent = findOpponent(actor);
          boolean result;
          if ((actor[6] & 0x2000) != 0) {
            setOrder(actor, 0, 0, 139);
            result = true;
          } else {
            // frameReady holds the previous call's isSetPiece(). This branch fires on the call a
            // set piece ends, or starts with the other side attacking, for a human side with
            // cooldownState 0.
            if (getSecondFlag(team) == 2 && (frameReady && !isSetPiece() || !frameReady && isSetPiece() && Game.attackingTeam == (team ^ 1))
                && Game.controllers[team].cooldownState == 0) {
              Game.controllers[team].cooldownState = 2;
              Game.controllers[team].locked = true;
              Game.controllers[team].setFocus(null);
              Game.controllers[team].timer.release();
              setOrder(actor, 0, 0, 0);
            } else {
              if (opponent == null) {
                return true;
              }
              switch (actor[60]) {
                case 1: {
                  // The computer side moves from state 1 to state 2 when [59] runs out.
                  if (getSecondFlag(team) == 0 && --actor[59] <= 0) {
                    actor[60] = 2;
                    break;
                  }
                  int[] target = opponent;
                  int[] self = actor;
                  if (!isBlocked(actor, target, false)) {
                    if (!isBlocked(self, target, true)) {
                      self[15] = defendX;
                      self[16] = defendY;
                    } else {
                      self[15] = anchorX;
                      self[16] = anchorY;
                    }
                  } else if (MathUtil.squaredDistanceTo(localEntity, defenderCount, dpCount) < MathUtil.squaredDistancePoints(anchorX, anchorY, defenderCount, dpCount)) {
                    self[15] = highVelocityFlag;
                    self[16] = gkPassTarget;
                  } else {
                    self[15] = defenderCount;
                    self[16] = dpCount;
                  }
                  if (isWithinDistance(actor, 0)) {
                    setActionState(actor, 0);
                    actor[23] = 0;
                  } else if (!hasMoveFlag4() && !isBallInFlight() && !isBallLoose() && (isSetPiece() || getSetPieceType() != 0)) {
                    actor[23] = 360;
                  } else {
                    actor[23] = 256;
                  }
                  // 147456 is 384 squared.
                  if (MathUtil.squaredDistanceTo(actor, defendX, defendY) < 147456) {
                    int[] rival = opponent;
                    int angle;
                    // Both units are held at 180 when the opponent faces within 16 steps of this
                    // unit and moves at 47. stalled then skips chooseAction and keeps the [35]
                    // heading.
                    if ((MathUtil.angleDiff(angle = MathUtil.angleBetween(rival, actor), rival[22]) < 16 ? 1 : 0) != 0
                        && opponent[23] == 47) {
                      opponent[23] = 180;
                      actor[23] = 180;
                      stalled = 1;
                      if (actor[63] != 64) {
                        setActionState(actor, 64);
                      }
                    }
                  }
                  actor[17] |= 1;
                  if (actor[23] > 0) {
                    actor[17] |= 0x20;
                  }
                  break;
                }
                case 2: {
                  int[] target = opponent;
                  int[] self = actor;
                  int angle;
                  int from = (angle = MathUtil.angleBetween(localEntity, target)) - 64 & 0xff;
                  int selfAngle;
                  // Inside the half circle (±64 steps) on the opponent's side of the ball, the
                  // unit goes to (formationTarget, formationSwap) at 360.
                  if ((MathUtil.isInWrappedRange(selfAngle = MathUtil.angleBetween(localEntity, self), from, angle + 64 & 0xff) ? 1 : 0) != 0) {
                    actor[15] = formationTarget;
                    actor[16] = formationSwap;
                    actor[23] = 360;
                    actor[17] |= 1;
                    break;
                  }
                  actor[17] = 4;
                  // A [36] of 0 or 1 always tackles with 59. A [36] of 2 tackles 1 time in 24. A
                  // [36] of 2 or 3 that does not tackle starts a duel (91 against 60) 1 time in
                  // 96. A [36] of 4 or more does neither.
                  if (actor[36] << 8 > 320 && (actor[36] << 8 > 640 || MathUtil.nextRandom() % 24 != 0)) {
                    if (actor[36] << 8 <= 896 && MathUtil.nextRandom() % 96 == 0) {
                      setOrder(actor, 0, 0, 91);
                      setOrder(opponent, 0, 0, 60);
                    }
                    break;
                  }
                  setOrder(actor, 0, 0, 59);
                  // Tackle velocity covers the gap to the ball in GameScreen3.speed / 2 frames.
                  actor[3] = (localEntity[0] - actor[0]) / (GameScreen3.speed / 2);
                  actor[4] = (localEntity[1] - actor[1]) / (GameScreen3.speed / 2);
                  actor[6] |= 0x1000;
                  break;
                }
                default:
                  break;
              }
            }
            if (stalled == 0) {
              chooseAction(actor);
            }
            if (actor[15] != -1 && stalled == 0 && actor[23] > 0) {
              actor[22] = MathUtil.angleBetweenPoints(actor[0], actor[1], actor[15], actor[16]);
            } else {
              actor[22] = actor[35];
            }
            // Saved for the transition test above.
            frameReady = isSetPiece();
            result = true;
          }
          return result;
        }
        case 94: {
          int team = index;
          int[] actor = unit;
          if (Game.attackingTeam != team && actor[36] <= 10) {
            actor[30]--;
            if (actor[30] != 0) {
              int[] toucher = units[localEntity[10] & 1][localEntity[10] >> 1];
              int diff;
              int dir = (diff = actor[35] - toucher[22]) > 0 ? 1 : -1;
              // Heading differences wrap, so beyond ±128 the shorter turn is the other way.
              if (diff < -128 || diff > 128) {
                dir = -dir;
              }
              int angle;
              if (dir == -1) {
                angle = MathUtil.angleOf(toucher[0] + (MathUtil.sin(toucher[22] + 16) << 1 >> 8) - actor[0] >> 8,
                    toucher[1] + (MathUtil.cos(toucher[22] + 16) << 1 >> 8) - actor[1] >> 8);
              } else {
                angle = MathUtil.angleOf(toucher[0] + (MathUtil.sin(toucher[22] - 16) << 1 >> 8) - actor[0],
                    toucher[1] + (MathUtil.cos(toucher[22] - 16) << 1 >> 8) - actor[1]);
              }
              actor[21] = angle;
              actor[17] = 4352;
            }
          } else {
            setOrder(actor, 0, 0, 0);
          }
          return false;
        }
        case 96: {
          int team = index;
          int[] actor = unit;
          unit[30]--;
          // Faces opposite [14].
          actor[22] = actor[14] + 128 & 0xff;
          if (actor[30] == CharMetrics.impactFrame(actor[63]) && isWithinReach(actor)) {
            setCurrentEntity(actor);
            pausedFlag = true;
            actor[30] = GameScreen3.speed;
            passResult = 4;
            int zone = pickShotZone(actor, team, 4);
            shoot(actor, aimShot(actor, team, zone >> 2, zone & 3));
            actor[6] |= 0x40;
          }
          if (pausedFlag) {
            actor[3] = actor[3] * 200 >> 8;
            actor[4] = actor[4] * 200 >> 8;
          }
          if (actor[30] < 14) {
            resetState(actor);
          }
          if (actor[30] <= 0) {
            setOrder(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 99: {
          int[] actor = unit;
          unit[17] = 1;
          if (hasReachedTarget(actor)) {
            setActionState(actor, 0);
            actor[3] = 0;
            actor[4] = 0;
          }
          if (lastPath[28] == 100 && hasReachedTarget(actor)) {
            setActionState(actor, 0);
            actor[3] = 0;
            actor[4] = 0;
          }
          return true;
        }
        case 100:
          status = true;
          // Resets on the last frame of animation 44.
          if (unit[62] == CharMetrics.frameCount(44) - 1) {
            resetState(unit);
          }
          return status;
        case 101: {
          int[] actor = unit;
          unit[17] = 1025;
          if (hasReachedTarget(actor)) {
            setOrder(actor, 0, 0, 100);
          } else {
            Game.eventCounter = 25;
          }
          return true;
        }
        case 102:
        case 103:
          Tactics.alignPlayer(index, unit);
          Tactics.holdLine(index, unit);
          if (Game.matchState != 2) {
            setOrder(unit, 0, 0, 26);
            return true;
          }
          if ((unit[6] & 0x20) != 0) {
            if (isWithinReach(unit)) {
              setTarget(unit, index);
              clearVelocity(localEntity);
              resetState(unit);
              // Below height 243 the ball is caught with 80; higher, with 29.
              setOrder(unit, 0, 0, localEntity[2] < 243 ? 80 : 29);
            }
            return status;
          }
          if (!isSetPiece() && Game.matchState == 2 && pendingPass == null) {
            // Intersect the ball's projected path with the goal line
            MathUtil.polygon[0][0] = localEntity[0];
            MathUtil.polygon[0][1] = localEntity[1];
            // Projects the ball Game.lookAhead frames ahead.
            MathUtil.polygon[1][0] = localEntity[0] + localEntity[3] * Game.lookAhead;
            MathUtil.polygon[1][1] = localEntity[1] + localEntity[4] * Game.lookAhead;
            int goalY = unit[1] < 16007 ? 0 : 32015;
            // The goal segment spans x 6641..17981, the same span as the boxes in action 26.
            MathUtil.polygon[2][0] = 6641;
            MathUtil.polygon[2][1] = goalY;
            MathUtil.polygon[3][0] = 17981;
            MathUtil.polygon[3][1] = goalY;
            if (MathUtil.linesIntersect(0)) {
              // The unit stands 128 inside the line, at y 128 or 31887.
              setTargetIfValid(unit, MathUtil.intersection[0], goalY == 0 ? 128 : 31887);
              int frames = (goalY - localEntity[1]) / localEntity[4];
              if (isWithinDistance(unit, 16384) && unit[5] == 0) {
                int height = localEntity[5];
                // Height grows by [5] on each of frames + 1 steps, with no gravity term. A dive
                // starts when it lands between 486 and 936 while this unit's [5] is 0.
                for (int n = 0; n < frames; n++) {
                  height += localEntity[5];
                }
                if (height > 486 && height < 936) {
                  unit[5] = Game.diveSpeed;
                  setActionState(unit, 53);
                }
              }
            } else if (action == 103 || !MathUtil.linesIntersect(1)) {
              // Action 103, taken from the start of the call, gives up at once with no hit; 102
              // gives up only if intersects(1) also fails.
              setOrder(unit, 0, 0, 26);
            }
            if (unit[5] == 0) {
              chooseAction(unit);
            }
            return status;
          }
          setOrder(unit, 0, 0, 26);
          return status;
        case 105: {
          int team = index;
          int[] actor = unit;
          unit[17] = 1;
          chooseAction(actor);
          if (Game.isForward(actor)) {
            int offset = MathUtil.cos(actor[14]) * 640 >> 16;
            actor[16] = Game.goalLineY[team ^ 1] - offset;
          }
          if (hasReachedTarget(actor)) {
            resetState(actor);
            actor[30]--;
            if (actor[30] == 0) {
              setOrder(actor, 0, 0, actor[29]);
            }
          }
          return false;
        }
        case 114: {
          int[] actor = unit;
          unit[30]--;
          if (actor[30] <= 0) {
            setOrder(actor, 0, 0, actor[29]);
          }
        }
        case 172: {
          int team = index;
          int[] actor = unit;
          unit[30]--;
          if (actor[30] == CharMetrics.impactFrame(actor[63]) && isWithinReach(actor)) {
            localEntity[6] &= ~0x2120;
            localEntity[6] |= 4;
            int goalY = getFirstFlag(team) == 0 ? 28926 : 3089;
            int distance = MathUtil.distanceTo(localEntity, 12311, goalY);
            setCurrentEntity(actor);
            int speed = distance / pickSpeedDivisor(distance, 0);
            Trajectory.setup(localEntity, 0, speed, localEntity[0], localEntity[1], localEntity[2], 12311, goalY, 486, 0, 0);
          }
          if (actor[30] <= 0) {
            setOrder(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 116: {
          int[] actor = unit;
          unit[17] = 1;
          chooseAction(actor);
          if (hasReachedTarget(actor)) {
            resetState(actor);
            if (Game.matchState != 9 && Game.matchState != 6) {
              if (Game.drillPhase != 0 && Game.drillType == 3) {
                setOrder(actor, 0, 0, 0);
              } else {
                setOrder(actor, 0, 0, 149);
              }
            } else if (--actor[30] <= 0) {
              switch (MathUtil.nextRandom() % 2) {
                case 0:
                  setOrder(actor, 0, 0, 146);
                  break;
                case 1:
                  setOrder(actor, 0, 0, 148);
                  break;
                default:
                  break;
              }
            }
          }
          return false;
        }
        case 118:
        case 120: {
          int[] actor = unit;
          unit[6] |= 0x40;
          actor[22] = actor[35];
          if (--actor[30] <= 0) {
            if (actor[28] == 118) {
              if (actor[63] != 27) {
                setActionState(actor, 27);
              }
            } else if (actor[63] != 28) {
              setActionState(actor, 28);
            }
            actor[30] = 80;
          } else if (actor[30] < 56 && actor[63] != 0) {
            setActionState(actor, 0);
          }
          if (hasReachedTarget(actor)) {
            actor[3] = 0;
            actor[4] = 0;
          }
          if (Game.matchState == 2 && (localEntity[6] & 0xc) == 0) {
            setOrder(actor, 0, 0, actor[29]);
          }
          return false;
        }
        case 119: {
          int[] actor = unit;
          chooseAction(unit);
          if (hasReachedTarget(actor)) {
            actor[30]--;
          }
          if (actor[30] <= 0 || Game.attackingTeam != actor[12]) {
            setOrder(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 121: {
          int[] actor = unit;
          unit[17] = 1;
          if (hasReachedTarget(actor)) {
            setActionState(actor, 0);
            actor[3] = 0;
            actor[4] = 0;
          }
          return false;
        }
        case 122: {
          int team = index;
          int[] actor = unit;
          if (focusPos[0] <= 0) {
            setOrder(actor, 0, 0, 123);
            Game.playSound(2);
          }
          if (((GameEntity) Game.controllers[team]).cameraPending) {
            Tactics.refresh();
            ((GameEntity) Game.controllers[team]).cameraPending = false;
          }
          return false;
        }
        case 123: {
          int[] actor = unit;
          unit[17] = 1;
          if (hasReachedTarget(actor)) {
            setOrder(actor, 0, 0, actor[29]);
            actor[25] = actor[0];
            actor[26] = actor[1];
          }
          return false;
        }
        case 124: {
          int[] actor = unit;
          unit[6] |= 1;
          actor[17] = 193;
          if (hasReachedTarget(actor)) {
            actor[17] = 2113;
            if (hasReachedTarget(actor)) {
              actor[3] = 0;
              actor[4] = 0;
              actor[22] = actor[21] = actor[35];
            }
          }
          if (actor[30]-- <= 0) {
            int remaining = Trajectory.getFramesLeft(0);
            if ((localEntity[6] & 8) == 0) {
              setOrder(actor, 0, 0, 26);
            } else if (remaining <= 2) {
              setOrder(actor, 0, 0, actor[29]);
            }
          }
          return false;
        }
        case 125: {
          int team = index;
          int[] actor = unit;
          unit[6] |= 0x1001;
          actor[17] = 1089;
          if (actor[29] != 29 && (actor[6] & 0x20) != 0) {
            setTarget(actor, team);
            actor[29] = 29;
            localEntity[6] |= 0x2000;
            actor[6] |= 0x100;
          }
          if (actor[2] == 0) {
            setActionState(actor, 11);
          } else {
            actor[22] = actor[21] = actor[35];
          }
          if (--actor[30] <= 0) {
            setOrder(actor, 0, 0, actor[29]);
          }
          return false;
        }
        case 126: {
          int[] actor = unit;
          if ((unit[6] & 0x20) != 0 && (localEntity[6] & 0x1000) != 0) {
            int angle = actor[14] + MathUtil.nextRandom() % 32 & 0xff;
            int minSpeed = (int) (4096.0 / GameScreen3.speed);
            int maxSpeed = (int) (6579.2 / GameScreen3.speed);
            int speed = minSpeed + MathUtil.nextRandom() % (maxSpeed - minSpeed);
            int vx = MathUtil.sin(angle) * speed >> 16;
            int vy = MathUtil.cos(angle) * speed >> 16;
            int vz = speed + MathUtil.nextRandom() % (speed >> 3);
            Trajectory.finish(localEntity, 0);
            localEntity[3] = vx;
            localEntity[4] = vy;
            localEntity[5] = vz;
            clearFlags();
          }
          actor[6] |= 0x1001;
          actor[17] = 1089;
          actor[22] = actor[21] = actor[35];
          if (--actor[30] <= 0) {
            setOrder(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 127:
          status = true;
          unit[17] = 1025;
          if (hasReachedTarget(unit)) {
            setOrder(unit, 0, 0, 0);
          }
          return status;
        case 128:
          status = true;
          if (unit[62] == CharMetrics.frameCount(unit[63]) + 2) {
            unit[3] = unit[3] * Game.friction >> 9;
            unit[4] = unit[4] * Game.friction >> 9;
          }
          return status;
        case 129: {
          int[] actor = unit;
          unit[17] = 1025;
          if (hasReachedTarget(actor)) {
            setOrder(actor, 0, 0, 128);
          } else {
            Game.eventCounter = 25;
          }
          return true;
        }
        case 138: {
          int team = index;
          int[] actor = unit;
          int[] opponent;
          boolean result;
          if ((opponent = findOpponent(unit)) != null && opponent[28] == 139) {
            actor[17] |= 0x104;
            actor[23] = 220;
            actor[56]++;
            actor[22] = actor[35];
            pendingPass = actor;
            chooseTargets(actor);
            opponent[59] = Game.tackleTime / 2;
            Game.controllers[team].setFocus(actor);
            if (getSecondFlag(team) == 0) {
              ((CommandSender) Game.controllers[team]).steer(actor);
            }
            if ((actor[6] & 0x20) != 0) {
              if (getSecondFlag(team) == 0) {
                actor[22] = smoothDirection(actor, opponent);
                int heading = actor[22];
                localEntity[11] = heading;
                ((CommandSender) Game.controllers[team]).steer(actor);
              }
              decideAction(actor, team, localEntity[11]);
              if (actor[28] != 138) {
                return true;
              }
            }
            int[] rival = opponent;
            int[] self = actor;
            int escaped = 0;
            int selfAngle = self[22];
            int rivalAngle = rival[22];
            int facing;
            // The rival counts as escaped when this unit turned more than 60 from [14] and more
            // than 56 from the rival's heading, or when the rival is idle (0 or 71).
            if (MathUtil.angleDiff(facing = self[14], selfAngle) > 60 && MathUtil.angleDiff(selfAngle, rivalAngle) > 56) {
              escaped = 1;
            }
            if (rival[28] == 71 || rival[28] == 0) {
              escaped = 1;
            }
            int dx = self[0] - rival[0];
            int dy = self[1] - rival[1];
            int dist;
            // 268800 is about 518 squared.
            if (((dist = dx * dx + dy * dy) > 268800 ? 1 : escaped) != 0) {
              setOrder(actor, 0, 0, 9);
              result = true;
            } else if (getCurrentRoute() != actor) {
              // Someone else has the ball: the unit stays only if that is the rival or a unit in
              // 139.
              if (getCurrentRoute()[28] != 139 && getCurrentRoute() != opponent) {
                setOrder(actor, 0, 0, 0);
                if (getSecondFlag(team) == 2) {
                  Game.controllers[team].setFocus(null);
                }
              } else {
                setCurrentEntity(actor);
              }
              result = true;
            } else {
              chaseTarget(actor, opponent);
              chooseAction(actor);
              result = true;
            }
          } else {
            setOrder(actor, 0, 0, 9);
            result = true;
          }
          return result;
        }
        case 139: {
          int team = index;
          int[] actor = unit;
          int human = getSecondFlag(team) == 2 ? 1 : 0;
          int ballDist = MathUtil.squaredDistance(actor, localEntity);
          int rivalDist = Integer.MAX_VALUE;
          int ballAngle = 255;
          int[] opponent;
          if ((opponent = findOpponent(actor)) != null) {
            rivalDist = MathUtil.squaredDistance(actor, opponent);
            ballAngle = MathUtil.angleBetween(opponent, localEntity);
          }
          if (human != 0) {
            Game.controllers[team].setFocus(actor);
          }
          actor[17] |= 0x121;
          actor[6] |= 1;
          // Speed rises by half of [44] while the ball is farther than 188498 (about 434 squared)
          // and falls otherwise. The result is kept within 0..256.
          actor[23] += (actor[44] >> 1) * (ballDist > 188498 ? 1 : -1);
          actor[23] = MathUtil.max(actor[23], 0);
          actor[23] = MathUtil.min(actor[23], 440);
          actor[23] = MathUtil.min(actor[23], 256);
          if (opponent != null && opponent[28] == 138) {
            if (human != 0) {
              if (((GameEntity) Game.controllers[team]).nudgePending) {
                int pushed = 0;
                int angle = MathUtil.angleBetween(actor, opponent);
                // A nudge pushes the rival 51 away along the line between them.
                opponent[0] += MathUtil.sin(angle) * 51 >> 16;
                opponent[1] += MathUtil.cos(angle) * 51 >> 16;
                ((GameEntity) Game.controllers[team]).nudgePending = false;
              }
              if (((GameEntity) Game.controllers[team]).breakPending) {
                ((GameEntity) Game.controllers[team]).breakPending = false;
                // A break refills this unit's timer to Game.tackleTime. The rival goes to 9 when
                // within reach, or to 34 with 0x200.
                actor[59] = Game.tackleTime;
                if (isWithinReach(opponent)) {
                  setOrder(opponent, 0, 0, 9);
                } else {
                  setOrder(opponent, 0, 0, 34);
                  opponent[6] |= 0x200;
                }
                return true;
              }
            }
            int side;
            // The target is 307 from the rival, 42 steps to the side of the ball direction toward
            // which the rival's [14] lies.
            if (MathUtil.wrappedDelta(ballAngle, opponent[14]) > 0) {
              side = ballAngle + 42 & 0xff;
            } else {
              side = ballAngle - 42 & 0xff;
            }
            actor[15] = opponent[0] + (MathUtil.sin(side) * 307 >> 16);
            actor[16] = opponent[1] + (MathUtil.cos(side) * 307 >> 16);
            actor[22] = MathUtil.angleBetween(actor, localEntity);
            chaseTarget(actor, opponent);
          } else {
            actor[15] += actor[3];
            actor[16] += actor[4];
            if (actor[3] != 0 || actor[4] != 0) {
              actor[22] = MathUtil.angleOf(actor[3], actor[4]);
            }
          }
          chooseAction(actor);
          int duelLimit = Game.duelLimitDefault;
          // Roles 15..17 keep the default limit.
          switch (actor[55]) {
            case 1:
            case 5:
              duelLimit = Game.duelLimitWide;
              break;
            case 2:
            case 4:
              duelLimit = Game.duelLimitInside;
              break;
            case 3:
              duelLimit = Game.duelLimitCentre;
              break;
            case 15:
            case 16:
            case 17:
              break;
            default:
              duelLimit = Game.duelLimitDefault;
              break;
          }
          if (Game.matchState == 2 && !isStoppage()) {
            if (--actor[59] <= 0) {
              if (human != 0) {
                setOrder(actor, 0, 0, 13);
              } else {
                setOrder(actor, 0, 0, 93);
              }
              return true;
            }
            // Computer side near the ball: the rival's [56] counts duel frames, and past duelLimit
            // this unit acts.
            if (getSecondFlag(team) == 0 && ballDist < 262144 && opponent != null && opponent[28] == 138 && ++opponent[56] > duelLimit) {
              if (rivalDist < 262144) {
                int challenge = 0;
                int tackle = 0;
                switch (actor[55]) {
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 15:
                  case 16:
                  case 17:
                    // Roles 1..5 and 15..17 challenge (91 against 60) on rolls of 0..69 and do
                    // nothing otherwise. Other roles always tackle.
                    if (MathUtil.nextRandom() % 100 < 70) {
                      challenge = 1;
                      break;
                    }
                    tackle = 0;
                    break;
                  default:
                    tackle = 1;
                    break;
                }
                if (tackle != 0) {
                  setOrder(actor, 0, 0, 59);
                  actor[29] = 34;
                  actor[30] = 3;
                  if (Game.attackingTeam != team) {
                    Game.logEvent(12, opponent, null);
                  }
                  setOrder(opponent, 0, 0, 14);
                } else if (challenge != 0) {
                  setOrder(actor, 0, 0, 91);
                  setOrder(opponent, 0, 0, 60);
                }
              } else if (rivalDist > 262144) {
                if (human != 0) {
                  setOrder(actor, 0, 0, 13);
                } else {
                  setOrder(actor, 0, 0, 93);
                }
              }
              return true;
            }
          } else {
            setOrder(actor, 0, 0, 0);
          }
          return true;
        }
        case 140: {
          int[] actor = unit;
          setLocked(false);
          actor[6] |= 0x40;
          actor[22] = actor[59];
          if (Game.matchState == 2 && getCurrentRoute() == actor) {
            if (actor[62] < 1) {
              setFlagAll(actor, true);
            } else {
              setFlagAll(actor, false);
            }
            int pullSpeed = (int) (2048.0 / GameScreen3.speed);
            localEntity[3] = MathUtil.sin(actor[22] + 128 & 0xff) * pullSpeed >> 16;
            localEntity[4] = MathUtil.cos(actor[22] + 128 & 0xff) * pullSpeed >> 16;
            if (--actor[30] <= 0) {
              actor[22] = actor[21] = localEntity[11];
              computeLookahead(actor);
              resetState(actor);
              setOrder(actor, 0, 0, 9);
            }
          } else {
            setOrder(actor, 0, 0, 0);
            setFlagAll(actor, false);
            setLocked(true);
          }
          return true;
        }
        case 141:
        case 142: {
          int team = index;
          int[] actor = unit;
          unit[17] = 1;
          actor[15] = localEntity[0];
          actor[16] = localEntity[1];
          if (canTouchBall(actor, actor[0] + (MathUtil.sin(actor[22] + 128 & 0xff) << 8 >> 16),
              actor[1] + (MathUtil.cos(actor[22] + 128 & 0xff) << 8 >> 16), 0)) {
            localEntity[10] = actor[9] << 1 | team;
            if (Game.controllers[team].passRequested) {
              releaseBall(actor);
              Game.controllers[team].passRequested = false;
              Game.shotPending = true;
            } else if (Game.controllers[team].throwRequested) {
              int roll;
              int power;
              if ((roll = MathUtil.nextRandom() % 100) > 70) {
                power = 4;
              } else if (roll > 40) {
                power = 2;
              } else {
                power = 1;
              }
              initEntity(actor, units[team][actor[32]], power, 2);
              Game.controllers[team].throwRequested = false;
            } else if (((GameEntity) Game.controllers[team]).shootRequested) {
              int[] receiver;
              if ((receiver = Game.getAimTarget()) == null) {
                receiver = Game.findReceiver(Game.defaultTarget, team, 0, actor, null);
              }
              initEntity(actor, receiver, Game.getShotFlags(), 2);
            }
            Game.setState(2, -1, -1, -1);
          }
          return true;
        }
        case 143: {
          int team = index;
          int[] actor = unit;
          unit[23] = 42;
          actor[17] = 8193;
          if (hasReachedTarget(actor)) {
            resetState(actor);
            setActionState(actor, 0);
            actor[22] = actor[35];
            if (Game.matchState != 9 && Game.matchState != 6) {
              setOrder(actor, 12311, getFirstFlag(team) == 1 ? 32015 - MathUtil.nextRandom() % 3089 : MathUtil.nextRandom() % 3089, 1);
              actor[29] = 0;
            } else if (--actor[59] <= 0) {
              actor[59] = GameScreen3.speed / 2 + MathUtil.nextRandom() % (GameScreen3.speed * 6);
              if (actor[60] == 0) {
                actor[60] = 1;
                setActionState(actor, 30);
              } else if (actor[60] == 1) {
                actor[60] = 0;
                setActionState(actor, 29);
              }
              setStance(actor, (new int[]{0, 1, 2, 3})[actor[60]], 768);
            }
          }
          return false;
        }
        case 144: {
          int[] actor = unit;
          int angle = MathUtil.angleOf(12311 - localEntity[0], 16007 - localEntity[1]);
          actor[15] = localEntity[0] + (MathUtil.sin(angle) * 3404 >> 16);
          actor[16] = localEntity[1] + (MathUtil.cos(angle) * 3404 >> 16);
          actor[17] = 1;
          if (hasReachedTarget(actor)) {
            resetState(actor);
            if (Game.matchState != 9 && Game.matchState != 6) {
              setOrder(actor, 0, 0, 0);
            }
          }
          chooseAction(actor);
          break finish;
        }
        case 145: {
          int team = index;
          int[] actor = unit;
          unit[23] = 42;
          actor[17] = 10241;
          if (actor[60] == 3) {
            actor[17] |= 0x20;
            actor[22] = actor[35];
          }
          if (hasReachedTarget(actor)) {
            resetState(actor);
            setActionState(actor, 0);
            if (Game.matchState != 9 && Game.matchState != 6) {
              setOrder(actor, 12311, getFirstFlag(team) == 0 ? 32015 - MathUtil.nextRandom() % 3089 : MathUtil.nextRandom() % 3089, 1);
              actor[29] = 0;
            } else {
              actor[22] = actor[35];
              actor[23] = 0;
              if ((Game.matchState == 9 || Game.matchState == 6) && --actor[59] <= 0) {
                actor[59] = GameScreen3.speed / 2 + MathUtil.nextRandom() % (GameScreen3.speed * 6);
                if (actor[60] == 2) {
                  actor[60] = 3;
                  setActionState(actor, 64);
                } else if (actor[60] == 3) {
                  actor[60] = 2;
                  setActionState(actor, 61);
                }
                setStance(actor, (new int[]{0, 1, 2, 3})[actor[60]], 2048);
              }
            }
          }
          return false;
        }
        case 146: {
          int team = index;
          int[] actor = unit;
          unit[23] = 180;
          actor[17] = 10241;
          if (actor[60] == 1) {
            actor[23] = 256;
          }
          if (isWithinDistance(actor, 65536)) {
            if (actor[59] > 0) {
              setActionState(actor, 0);
              resetState(actor);
              actor[22] = actor[35];
            }
            if (Game.matchState != 9 && Game.matchState != 6) {
              setOrder(actor, 0, 0, 0);
              return false;
            }
            if (--actor[59] <= 0) {
              if (actor[60] == 0) {
                actor[59] = 0;
                actor[60] = 1;
                actor[58] = 0;
              } else if (actor[60] == 1) {
                // Waypoints step by 21 around home. The base is 192 left of x 12311 and 64 right
                // of it, and the step sign flips by side. Base 64 with step 21 gives 85, 106, ...
                // up to 190 after 6 steps.
                int step = 21;
                int base;
                if (localEntity[0] < 12311) {
                  if (getFirstFlag(team) == 0) {
                    step = -21;
                  }
                  base = 192;
                } else {
                  if (getFirstFlag(team) == 1) {
                    step = -21;
                  }
                  base = 64;
                }
                actor[58]++;
                int angle = base + actor[58] * step;
                // Home position is packed as x in the low and y in the high 16 bits
                int homeX = actor[57] & 0xffff;
                int homeY = actor[57] >> 16 & 0xffff;
                if (actor[58] <= 6) {
                  actor[15] = homeX + (MathUtil.sin(angle) << 11 >> 16);
                  // The y offset uses >> 18, so it is a quarter of the x offset, giving a path
                  // flattened along y.
                  actor[16] = homeY + (MathUtil.cos(angle) << 11 >> 18);
                  actor[59] = 0;
                } else {
                  actor[60] = 2;
                  // After 6 waypoints the unit goes home for speed..(3 × speed − 1) frames, then
                  // takes 116.
                  actor[59] = GameScreen3.speed + MathUtil.nextRandom() % (GameScreen3.speed << 1);
                  actor[15] = homeX;
                  actor[16] = homeY;
                }
              } else if (actor[60] == 2) {
                setOrder(actor, 0, 0, 116);
                return false;
              }
            }
          }
          chooseAction(actor);
          return false;
        }
        case 148: {
          int[] actor = unit;
          int[] angles = {160, 224, 96, 32};
          actor[23] = 180;
          actor[17] = 10241;
          if (hasReachedTarget(actor)) {
            if (actor[59] > 0) {
              setActionState(actor, 0);
              resetState(actor);
              actor[22] = actor[35];
            }
            if (Game.matchState != 9 && Game.matchState != 6) {
              setOrder(actor, 0, 0, 0);
            } else if (--actor[59] <= 0) {
              if (actor[60] == 0) {
                actor[59] = 0;
                actor[60] = 1;
                actor[58] = 0;
              } else if (actor[60] == 1) {
                // [58] is raised before use, so angles[1..3] are visited and angles[0] never is.
                actor[58]++;
                int homeX = actor[57] & 0xffff;
                int homeY = actor[57] >> 16 & 0xffff;
                if (actor[58] >= 4) {
                  actor[60] = 2;
                  actor[59] = GameScreen3.speed + MathUtil.nextRandom() % (GameScreen3.speed << 1);
                  actor[15] = homeX;
                  actor[16] = homeY;
                } else {
                  int angle = angles[actor[58]];
                  actor[15] = homeX + (MathUtil.sin(angle) * 1280 >> 16);
                  actor[16] = homeY + (MathUtil.cos(angle) * 1280 >> 16);
                  actor[59] = 0;
                }
              } else if (actor[60] == 2) {
                setOrder(actor, 0, 0, 116);
                return false;
              }
            }
          }
          chooseAction(actor);
          return false;
        }
        case 149:
          if (hasMoveFlag4() && !isSetPiece()) {
            return status;
          }
          setOrder(unit, 0, 0, 0);
          return status;
        case 150: {
          int[] actor = unit;
          chooseAction(unit);
          if (hasReachedTarget(actor)) {
            resetState(actor);
          } else {
            setUpdateFlag(actor);
          }
          return false;
        }
        case 151: {
          int[] actor = unit;
          if (Game.matchState != 17 && Game.matchState != 14 && Game.matchState != 10 && (localEntity[6] & 4) != 0) {
            setOrder(actor, 0, 0, 0);
          }
          actor[17] = 8193;
          actor[23] = 180;
          if (hasReachedTarget(actor)) {
            resetState(actor);
            actor[22] = actor[35];
            setActionState(actor, 0);
          }
          return false;
        }
        case 153: {
          int team = index;
          int[] actor = unit;
          unit[30]--;
          if (actor == Game.controllers[team].focus) {
            chooseTargets(actor);
          }
          ((GameEntity) Game.controllers[team ^ 1]).shootRequested = true;
          int[] opponent = findOpponent(actor);
          if (actor[30] == CharMetrics.impactFrame(actor[63]) && opponent != null && hasMoveFlag4()
              && (!((GameEntity) Game.controllers[team ^ 1]).shootRequested && !Game.controllers[team ^ 1].dodgeRequested)
              && MathUtil.squaredDistance(actor, opponent) < 293764) {
            if (opponent[28] == 10) {
              actor[29] = 10;
            }
            opponent[35] = opponent[35] + 32 & 0xff;
            setOrder(opponent, 0, 0, 60);
            opponent[30] = Trajectory.getFramesLeft(0) + CharMetrics.totalFrames(2);
            actor[3] = 0;
            actor[4] = 0;
          }
          if (actor[30] < CharMetrics.impactFrame(actor[63])) {
            if (((GameEntity) Game.controllers[team]).shootRequested) {
              actor[29] = 192;
              if (tryPathStep(actor)) {
                return true;
              }
              if (opponent != null && opponent[28] == 165) {
                actor[30] = 0;
              }
            } else if (Game.controllers[team].dodgeRequested && tryRetreat(actor, team)) {
              return true;
            }
          }
          if (actor[30] == 0) {
            setOrder(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 160:
        case 180: {
          int team = index;
          int[] actor = unit;
          unit[30]--;
          if (actor[30] == CharMetrics.impactFrame(actor[63])) {
            int x = actor[0] + (MathUtil.sin(actor[22]) << 8 >> 16);
            int y = actor[1] + (MathUtil.cos(actor[22]) << 8 >> 16);
            int z = actor[2];
            if (actor[28] == 180) {
              // Action 180 looks for the ball 153 higher.
              z += 153;
            }
            if (canTouchBall(actor, x, y, z)) {
              setTarget(actor, team);
              initEffect(actor, team, 1);
              // Velocity is quartered at impact, then halved on every later frame.
              actor[3] >>= 2;
              actor[4] >>= 2;
            }
          }
          if (actor[30] < CharMetrics.impactFrame(actor[63])) {
            actor[3] >>= 1;
            actor[4] >>= 1;
          }
          if (actor[30] <= 0) {
            setOrder(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 161: {
          int team = index;
          int[] actor = unit;
          unit[30]--;
          actor[21] = actor[22] = actor[14];
          if (actor[30] == CharMetrics.impactFrame(actor[63])) {
            if (canTouchBall(actor, actor[0] + (MathUtil.sin(actor[22]) << 8 >> 16), actor[1] + (MathUtil.cos(actor[22]) << 8 >> 16), 576)) {
              setCurrentEntity(actor);
              passResult = 4;
              int zone = pickShotZone(actor, team, 4);
              shoot(actor, aimShot(actor, team, zone >> 2, zone & 3));
              actor[6] |= 0x40;
            }
          } else if (actor[30] < CharMetrics.impactFrame(actor[63]) - 4) {
            actor[3] = actor[3] * 200 >> 8;
            actor[4] = actor[4] * 200 >> 8;
          }
          if (actor[30] <= 0 && actor[2] == 0) {
            setOrder(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 163: {
          int team = index;
          int[] actor = unit;
          unit[30]--;
          actor[22] = actor[35];
          if (actor[30] == CharMetrics.impactFrame(actor[63]) && isWithinReach(actor)) {
            setCurrentEntity(actor);
            int[] receiver;
            if ((receiver = getPrimaryTarget(actor)) != null) {
              sendBall(localEntity, receiver, 1);
              setOrder(receiver, 0, 0, 10);
              actor[6] |= 0x40;
            } else {
              resetIdleState(actor);
            }
            Game.controllers[team].skillRequested = false;
          }
          if (actor[30] <= 0) {
            setOrder(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 164: {
          int team = index;
          int[] actor = unit;
          unit[30]--;
          actor[22] = actor[35];
          if (actor[30] == CharMetrics.impactFrame(actor[63]) && isWithinReach(actor)) {
            setCurrentEntity(actor);
            int[] receiver;
            if ((receiver = getPrimaryTarget(actor)) != null) {
              sendBall(localEntity, receiver, 4);
              setOrder(receiver, 0, 0, 10);
              actor[6] |= 0x40;
            } else {
              resetIdleState(actor);
            }
            Game.controllers[team].skillRequested = false;
          }
          if (actor[30] <= 0) {
            setOrder(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 165: {
          int team = index;
          int[] actor = unit;
          unit[30]--;
          if (actor[30] == CharMetrics.impactFrame(actor[63])) {
            actor[3] = 0;
            actor[4] = 0;
            if (isWithinReach(actor)) {
              setCurrentEntity(actor);
              int[] receiver;
              if ((receiver = getPrimaryTarget(actor)) != null) {
                Game.controllers[team].chipShot = true;
                sendBall(localEntity, receiver, 1024);
                setOrder(receiver, 0, 0, 10);
                actor[6] |= 0x40;
                Game.controllers[team].chipShot = false;
              } else {
                resetIdleState(actor);
              }
              Game.controllers[team].skillRequested = false;
            }
          }
          if (actor[30] <= 0) {
            setOrder(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 166: {
          int team = index;
          int[] actor = unit;
          unit[30]--;
          if (actor[30] == CharMetrics.impactFrame(actor[63]) && isWithinReach(actor)) {
            setCurrentEntity(actor);
            initEffect(actor, team, 2);
          }
          if (actor[30] <= 0) {
            setOrder(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 167: {
          int team = index;
          int[] actor = unit;
          unit[30]--;
          if (actor[30] == CharMetrics.impactFrame(actor[63]) && isWithinReach(actor)) {
            actor[30] = GameScreen3.speed;
            actor[6] |= 0x40;
            setCurrentEntity(actor);
            initEffect(actor, team, 3);
          }
          if (actor[30] <= 0) {
            setOrder(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 168: {
          int team = index;
          int[] actor = unit;
          unit[30]--;
          if (getSecondFlag(team) == 2) {
            Game.controllers[team].setFocus(actor);
          }
          if (actor[30] == CharMetrics.impactFrame(actor[63]) && isWithinReach(actor)) {
            if (Game.controllers[team].passRequested || Game.controllers[team].dodgeRequested
                || ((GameEntity) Game.controllers[team]).shootRequested) {
              activeEntity = actor;
            }
            setTarget(actor, team);
            clearVelocity(localEntity);
          }
          if (actor[30] <= 0) {
            setOrder(actor, 0, 0, 9);
          }
          return true;
        }
        case 169: {
          int team = index;
          int[] actor = unit;
          unit[30]--;
          if (getSecondFlag(team) == 2) {
            Game.controllers[team].setFocus(actor);
          }
          // pendingShot makes the header fire once; this method only ever sets it.
          if (!pendingShot && actor[30] == CharMetrics.impactFrame(actor[63]) && isWithinReach(actor)) {
            pendingShot = true;
            actor[30] = Game.headerFrames;
            if (actor[29] == 77) {
              actor[30] = Game.headerFrames - CharMetrics.leadFrames(21);
            }
            if (Game.controllers[team].passRequested || Game.controllers[team].dodgeRequested
                || ((GameEntity) Game.controllers[team]).shootRequested) {
              activeEntity = actor;
            }
            setTarget(actor, team);
            int power = Game.headerSpeed;
            // Follow-up 160 halves the power. Follow-up 77 aims at post 1 of the other side's
            // goal.
            if (actor[29] == 160) {
              power >>= 1;
            }
            int angle = actor[22];
            if (actor[29] == 77) {
              Game.computeGoal(getFirstFlag(team ^ 1));
              angle = MathUtil.angleBetweenPoints(actor[0], actor[1], Game.goalPostX1, Game.goalPostY1);
            }
            localEntity[3] = MathUtil.sin(angle) * power >> 16;
            localEntity[4] = MathUtil.cos(angle) * power >> 16;
            // Lift is the cosine of 50 (of 256 steps) times power.
            localEntity[5] = MathUtil.cos(50) * power >> 16;
            actor[6] |= 0x40;
          }
          if (actor[30] <= 0) {
            clearFlags();
            setOrder(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 170: {
          int team = index;
          int[] actor = unit;
          unit[30]--;
          if (getSecondFlag(team) == 2) {
            Game.controllers[team].setFocus(actor);
          }
          // pendingMark is the same one-shot latch for this kick.
          if (!pendingMark && actor[30] == CharMetrics.impactFrame(actor[63])) {
            pendingMark = true;
            if (isWithinReach(actor)) {
              actor[30] = GameScreen3.speed / 4;
              if (actor[29] == 77) {
                actor[30] -= CharMetrics.leadFrames(21);
              }
              if (Game.controllers[team].passRequested || Game.controllers[team].dodgeRequested
                  || ((GameEntity) Game.controllers[team]).shootRequested) {
                activeEntity = actor;
              }
              setTarget(actor, team);
              int power = Game.kickSpeed;
              if (actor[29] == 160) {
                power >>= 1;
              }
              // All ball flags are cleared before the kick.
              localEntity[6] = 0;
              localEntity[3] = MathUtil.sin(actor[22]) * power >> 16;
              localEntity[4] = MathUtil.cos(actor[22]) * power >> 16;
              localEntity[5] = MathUtil.cos(30) * power >> 16;
              actor[6] |= 0x40;
            }
          }
          if (actor[30] <= 0) {
            setOrder(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 171: {
          int[] actor = unit;
          unit[17] = 1;
          int distance = actor[58];
          int[] self = actor;
          Game.computeGoal(getFirstFlag(actor[12]));
          // Places the unit on a circle around the goal midpoint, radius [58] but at least 481, at
          // angle [35]. Position and target are both set, so the unit does not walk there.
          int radius = MathUtil.max(distance, 481);
          self[0] = self[15] = (Game.goalPostX1 + Game.goalPostX2 >> 1) + (MathUtil.sin(self[35]) * radius >> 16);
          self[1] = self[16] = (Game.goalPostY1 + Game.goalPostY2 >> 1) + (MathUtil.cos(self[35]) * radius >> 16);
          chooseAction(actor);
          if (hasReachedTarget(actor)) {
            resetState(actor);
          }
          return false;
        }
        case 173: {
          int team = index;
          int[] actor = unit;
          Object spare = null;
          boolean result;
          if (actor[33] != -1) {
            int[] receiver;
            // In game mode 2, side 1 passes to the other side's slot [33].
            if (Game.gameMode == 2 && team == 1) {
              receiver = units[team ^ 1][actor[33]];
            } else {
              receiver = units[team][actor[33]];
            }
            actor[22] = actor[14];
            actor[30]--;
            if (actor[30] == CharMetrics.impactFrame(actor[63])) {
              setCurrentEntity(actor);
              setFlagAll(actor, false);
              setLocked(true);
              localEntity[0] = actor[0];
              localEntity[1] = actor[1] + (409 * MathUtil.cos(actor[14]) >> 16);
              localEntity[2] = actor[2] + 204;
              hasTarget = false;
              sendBall(localEntity, receiver, 1024);
              setOrder(receiver, 0, 0, 10);
              Game.controllers[team].clearInput();
              Game.setState(2, -1, -1, -1);
            } else if (actor[30] > CharMetrics.impactFrame(actor[63])) {
              setFlagAll(actor, true);
            }
            if (actor[30] <= 0) {
              setOrder(actor, 0, 0, actor[29]);
            }
            result = false;
          } else {
            result = false;
          }
          return result;
        }
        case 174: {
          int team = index;
          int[] actor = unit;
          int side = team;
          if (Game.gameMode == 2 && team == 1) {
            side = 0;
          }
          int spareX = 0;
          int spareY = 0;
          Object spare = null;
          int[] receiver;
          int dx;
          int dy;
          if (actor[32] != -1) {
            dx = (receiver = units[team][actor[32]])[0] - actor[0];
            dy = receiver[1] - actor[1];
          } else {
            if ((receiver = Game.findNearest(actor, side, 0)) == null) {
              return false;
            }
            dx = receiver[0] - actor[0];
            dy = receiver[1] - actor[1];
          }
          actor[22] = MathUtil.angleOf(dx, dy) & 0xff;
          actor[30]--;
          if (actor[30] == CharMetrics.impactFrame(actor[63])) {
            setCurrentEntity(actor);
            setLocked(true);
            setFlagAll(actor, false);
            localEntity[0] = actor[0];
            localEntity[1] = actor[1] + (140 * MathUtil.cos(actor[14]) >> 16);
            localEntity[2] = actor[2] + 460;
            sendBall(localEntity, receiver, 1);
            setOrder(receiver, 0, 0, 10);
            Game.setState(2, -1, -1, -1);
            Game.controllers[team].clearInput();
          } else if (actor[30] > CharMetrics.impactFrame(actor[63])) {
            setFlagAll(actor, true);
          }
          if (actor[30] <= 0) {
            setOrder(actor, 0, 0, actor[29]);
          }
          return false;
        }
        case 175: {
          int team = index;
          int[] actor = unit;
          unit[6] |= 0x1000;
          actor[17] = 0;
          actor[30]--;
          if (actor[30] == CharMetrics.impactFrame(actor[63])) {
            if (canTouchBall(actor, actor[0] + (MathUtil.sin(actor[22]) * 384 >> 16), actor[1] + (MathUtil.cos(actor[22]) * 384 >> 16), actor[2])) {
              initEffect(actor, team, 0);
            }
          } else if (actor[30] < CharMetrics.impactFrame(actor[63])) {
            actor[3] >>= 1;
            actor[4] >>= 1;
          }
          if (actor[30] == 0) {
            setOrder(actor, 0, 0, actor[29]);
            if (Game.hasPossession()) {
              actor[29] = 34;
            }
          }
          return true;
        }
        case 176: {
          int team = index;
          int[] actor = unit;
          unit[6] |= 0x1040;
          actor[17] = 0;
          actor[30]--;
          if (actor[30] == CharMetrics.impactFrame(actor[63])) {
            int x = actor[0] + (MathUtil.sin(actor[22]) << 8 >> 16);
            int y = actor[1] + (MathUtil.cos(actor[22]) << 8 >> 16);
            if (canTouchBall(actor, x, y, actor[2])) {
              localEntity[0] = x;
              localEntity[1] = y;
              // 200/256 of the shot power.
              int power = getSpeed() * 200 >> 8;
              localEntity[3] = MathUtil.sin(actor[22]) * power >> 16;
              localEntity[4] = MathUtil.cos(actor[22]) * power >> 16;
              initEffect(actor, team, 6);
            }
          } else if (actor[30] < CharMetrics.impactFrame(actor[63])) {
            actor[3] >>= 1;
            actor[4] >>= 1;
          }
          if (actor[30] == 0) {
            setOrder(actor, 0, 0, actor[29]);
            if (Game.hasPossession()) {
              actor[29] = 34;
            }
          }
          return true;
        }
        case 177: {
          int[] actor = unit;
          if (hasReachedTarget(unit)) {
            resetState(actor);
            actor[21] = actor[22] = actor[35];
          } else {
            setUpdateFlag(actor);
            updateHeading(actor);
            setSpeed(actor, 360);
          }
          if (!hasMoveFlag4()) {
            setOrder(actor, 0, 0, 26);
          } else if (!inMoveRange(12, actor[15], actor[16], 716) && !inMoveRange(12, actor[15], actor[16], 563)
              && !inMoveRange(12, actor[15], actor[16], 409)) {
            if (inMoveRange(54, actor[15], actor[16], 307)) {
              Game.predictBall(CharMetrics.totalFrames(54) - CharMetrics.impactFrame(54));
              actor[15] = Game.predicted[0];
              actor[16] = Game.predicted[1];
              setOrder(actor, actor[15], actor[16], 179);
            } else if (inMoveRange(83, actor[15], actor[16], 0)) {
              Game.predictBall(CharMetrics.leadFrames(83));
              actor[15] = Game.predicted[0];
              actor[16] = Game.predicted[1];
              setOrder(actor, actor[15], actor[16], 181);
            }
          } else {
            Game.predictBall(CharMetrics.leadFrames(12));
            setTargetIfValid(actor, Game.predicted[0], Game.predicted[1]);
            setOrder(actor, actor[15], actor[16], 178);
          }
          return false;
        }
        case 178: {
          int team = index;
          int[] actor = unit;
          unit[6] |= 0x1000;
          actor[17] = 0;
          actor[30]--;
          if (actor[30] == CharMetrics.impactFrame(actor[63]) + 2) {
            Game.predictBall(2);
            if (Game.predicted[2] > 614) {
              // Jump when the ball will be above 614 in 2 frames: z 814 with gravity 20 gives (200
              // + 40) / 2 = 120.
              actor[5] = (Game.predicted[2] - 614 + 2 * Game.gravity) / 2;
            }
          }
          if (actor[30] == CharMetrics.impactFrame(actor[63])) {
            actor[22] = actor[35];
            if (canTouchBall(actor, actor[0] + (MathUtil.sin(actor[22]) << 8 >> 16), actor[1] + (MathUtil.cos(actor[22]) << 8 >> 16), actor[2])) {
              setCurrentEntity(actor);
              initEffect(actor, team, 5);
            }
          } else if (actor[30] < CharMetrics.impactFrame(actor[63])) {
            actor[3] >>= 1;
            actor[4] >>= 1;
          }
          if (actor[30] == 0) {
            setOrder(actor, 0, 0, actor[29]);
            if (Game.hasPossession()) {
              actor[29] = 79;
            }
          }
          return true;
        }
        case 179: {
          int team = index;
          int[] actor = unit;
          unit[6] |= 0x1000;
          actor[17] = 0;
          actor[30]--;
          if (actor[30] == CharMetrics.impactFrame(actor[63])) {
            if (canTouchBall(actor, actor[0], actor[1], actor[2] + 243)) {
              setTarget(actor, team);
              actor[29] = 29;
            }
          } else if (actor[30] < CharMetrics.impactFrame(actor[63])) {
            actor[3] >>= 1;
            actor[4] >>= 1;
            if (actor[29] == 29) {
              resetState(actor);
              computeLookahead(actor);
              setFlagAll(actor, true);
              localEntity[2] = 230;
            }
          }
          if (actor[30] == 0) {
            setOrder(actor, 0, 0, actor[29]);
            if (Game.hasPossession()) {
              actor[29] = 79;
            }
          }
          return true;
        }
        case 181: {
          int team = index;
          int[] actor = unit;
          unit[6] |= 0x1000;
          actor[21] = actor[22];
          actor[17] = 0;
          actor[30]--;
          if (actor[30] == CharMetrics.impactFrame(actor[63])) {
            if (canTouchBall(actor, actor[0] + (MathUtil.sin(actor[22]) * 384 >> 16), actor[1] + (MathUtil.cos(actor[22]) * 384 >> 16),
                actor[2] + 243)) {
              setTarget(actor, team);
              actor[29] = 29;
            }
          } else if (actor[30] < CharMetrics.impactFrame(actor[63])) {
            actor[3] = actor[3] * 200 >> 8;
            actor[4] = actor[4] * 200 >> 8;
            if (actor[29] == 29) {
              resetState(actor);
              computeLookahead(actor);
              setFlagAll(actor, true);
            }
          }
          if (actor[30] == 0) {
            setOrder(actor, 0, 0, actor[29]);
            if (Game.hasPossession()) {
              actor[29] = 79;
            }
          }
          return true;
        }
        case 182: {
          int[] actor = unit;
          if (Game.controllers[actor[12]].timer.isActive()) {
            if (hasReachedTarget(actor)) {
              resetState(actor);
              int[] self = actor;
              actor[21] = self[22] = self[35];
            } else {
              setUpdateFlag(actor);
              setSpeed(actor, 256);
              updateHeading(actor);
            }
          } else if (--actor[30] == 0) {
            if (Game.isForward(actor)) {
              setOrder(actor, 0, 0, 105);
            } else {
              setOrder(actor, 0, 0, 71);
            }
          }
          return false;
        }
        case 183: {
          int[] actor = unit;
          if (!hasMoveFlag4()) {
            if (Game.hasPossession()) {
              setOrder(actor, 0, 0, 34);
            } else {
              setOrder(actor, 0, 0, 0);
            }
          } else {
            actor[22] = MathUtil.angleOf(actor[3], actor[4]);
            if (inMoveRange(77, actor[18], actor[19], 217)) {
              setOrder(actor, actor[18], actor[19], 176);
            }
          }
          return true;
        }
        case 184: {
          int[] actor = unit;
          int[] opponent = findOpponent(unit);
          actor[17] = 10241;
          actor[23] = 360;
          boolean result;
          if (Game.matchState != 2 && Game.matchState != 17) {
            setOrder(actor, 0, 0, 0);
            result = false;
          } else {
            if (opponent != null) {
              // The unit stands 498 from the opponent, on the side away from the ball.
              int angle = MathUtil.angleBetween(opponent, localEntity) + 128 & 0xff;
              actor[15] = opponent[0] + (MathUtil.sin(angle) * 498 >> 16);
              actor[16] = opponent[1] + (MathUtil.cos(angle) * 498 >> 16);
              if (opponent[28] != 10) {
                setOrder(actor, 0, 0, 0);
                return false;
              }
            } else {
              Game.updateDefensiveLine();
              actor[15] = Game.lineX;
              actor[16] = Game.lineY;
              if (isSetPiece()) {
                setOrder(actor, 0, 0, 0);
                return false;
              }
            }
            if (hasReachedTarget(actor)) {
              actor[22] = actor[35];
              resetState(actor);
              // The block starts only on the exact frame the trajectory's remaining frames equal
              // animation 63's length plus the lead frames of 2.
              if (opponent != null && Trajectory.isActive()
                  && Trajectory.getFramesLeft(0) == CharMetrics.totalFrames(63) + CharMetrics.leadFrames(2)) {
                opponent[6] &= ~1;
                setOrder(actor, opponent[0], opponent[1], 153);
                return false;
              }
            }
            chooseAction(actor);
            result = false;
          }
          return result;
        }
        case 185: {
          int[] actor = unit;
          if (hasMoveFlag4()) {
            setOrder(actor, 0, 0, 0);
          }
          return false;
        }
        case 188: {
          int[] actor = unit;
          Game.predictBall(10);
          if (hasReachedTarget(actor)) {
            resetState(actor);
            setActionState(actor, 5);
          } else {
            setUpdateFlag(actor);
          }
          if (isSetPiece()) {
            setOrder(actor, 0, 0, 71);
          }
          if (MathUtil.squaredDistanceTo(actor, actor[15], actor[16]) < 6553600) {
            if (!inMoveRange(53, actor[15], actor[16], 716) && !inMoveRange(53, actor[15], actor[16], 563)
                && !inMoveRange(53, actor[15], actor[16], 409)) {
              if (inMoveRange(54, actor[15], actor[16], 307)) {
                Game.predictBall(CharMetrics.leadFrames(54));
                actor[15] = Game.predicted[0];
                actor[16] = Game.predicted[1];
                setOrder(actor, actor[15], actor[16], 179);
              } else if (inMoveRange(83, actor[15], actor[16], 0)) {
                Game.predictBall(CharMetrics.leadFrames(83));
                actor[15] = Game.predicted[0];
                actor[16] = Game.predicted[1];
                setOrder(actor, actor[15], actor[16], 181);
              }
            } else {
              Game.predictBall(CharMetrics.leadFrames(53));
              setTargetIfValid(actor, Game.predicted[0], Game.predicted[1]);
              setOrder(actor, actor[15], actor[16], 189);
            }
          }
          return false;
        }
        case 189: {
          int team = index;
          int[] actor = unit;
          unit[30]--;
          if (actor[30] == CharMetrics.impactFrame(actor[63])) {
            if (canTouchBall(actor, actor[0], actor[1], actor[2] + 486)) {
              clearVelocity(localEntity);
              setTarget(actor, team);
              actor[29] = 29;
            }
            resetState(actor);
          }
          if (actor[30] == 0) {
            setOrder(actor, 0, 0, actor[29]);
          }
          return false;
        }
        case 190:
        case 191: {
          int team = index;
          int[] actor = unit;
          unit[30]--;
          if (actor[30] == CharMetrics.impactFrame(actor[63]) && queuedTarget != null
              && (actor == getCurrentRoute() || Game.controllers[team].skillRequested)) {
            setCurrentEntity(actor);
            Game.controllers[team].skillRequested = false;
            sendBall(localEntity, queuedTarget, queueIndex);
            actor[6] |= 0x40;
            // Flag 0x40 in queueIndex drops focus instead. Otherwise the receiver gets 183 when
            // flag 8 is set and more than 10 trajectory frames remain, and 10 in every other case.
            if ((queueIndex & 0x40) == 0) {
              if (queuedTarget != Game.defaultTarget) {
                if ((queueIndex & 8) != 0 && Trajectory.isActive() && Trajectory.getFramesLeft(0) > 10) {
                  setOrder(queuedTarget, 0, 0, 183);
                } else {
                  setOrder(queuedTarget, 0, 0, 10);
                }
              }
              if (getSecondFlag(team) == 2 && actor == Game.controllers[team].focus && queuedTarget != Game.defaultTarget) {
                Game.controllers[team].setFocus(queuedTarget);
              }
            } else {
              Game.controllers[team].setFocus(null);
            }
          }
          if (actor[30] == 0) {
            setOrder(actor, 0, 0, actor[29]);
            if (getSecondFlag(team) == 2 && actor == Game.controllers[team].focus && queuedTarget != Game.defaultTarget) {
              Game.controllers[team].setFocus(queuedTarget);
            }
            // A queued Game.nextState is applied when the action ends, except in state 3.
            if (Game.nextState != -1 && Game.matchState != 3) {
              Game.setState(Game.nextState, -1, -1, -1);
            }
          }
          return true;
        }
        case 192: {
          int[] actor = unit;
          if (--unit[30] == 0) {
            setOrder(actor, 0, 0, actor[29]);
          }
          break finish;
        }
        default:
          return status;
      }
      // Shared countdown for actions that leave the switch with break
      int[] actor = unit;
      unit[30]--;
      // Action 90 resets every frame; the others reset once the countdown is past the impact
      // frame.
      if (actor[28] == 90 || actor[30] < CharMetrics.impactFrame(actor[63])) {
        resetState(actor);
      }
      if (actor[30] == 0) {
        setOrder(actor, 0, 0, actor[29]);
      }
      return true;
    }
    // Only break finish gets here: cases 24, 25, 86, 144 and 192. It skips the shared countdown
    // above and returns false. A plain break (90, 91) goes through the countdown and returns true.
    status = false;
    return status;
  }

	public static final void step(int[] entity) {
		// While this entity holds the lock, steering is skipped and velocity halves on every call.
		// The lock is released only after shootingIdx calls.
		if (spareBuffer == entity) {
			--shootingIdx;
			entity[3] >>= 1;
			entity[4] >>= 1;
			if (shootingIdx == 0) {
				spareBuffer = null;
			}

		} else {
			int reserved = 0;
			// Bit 4096 of entity[6] means velocity was set directly, as computeApproachVelocity
			// does, so steering must not overwrite entity[3] and entity[4].
			if ((entity[6] & 4096) == 0) {
				int moveFlags = entity[17];
				int currentSpeed = entity[23];
				int targetSpeed = 0;
				int accelerate = 1;
				int heading;
				int speed;
				if (entity[9] != 0 && entity == Game.actors[entity[12]].data && entity[28] != 10) {
					if (Game.actors[entity[12]].angleLimit < 0 && !Game.actors[entity[12]].locked && (entity[6] & '耀') == 0) {
						if (Actor.turnAngle > 0 && Game.gameMode == 2) {
							targetSpeed = Actor.turnAngle;
						} else if (Game.actors[entity[12]].motion.isMoving()) {
							if (currentSpeed != 0 && currentSpeed < 180) {
								targetSpeed = 180;
							} else {
								accelerate = 0;
							}
						}
					} else if (moveFlags == 0) {
						targetSpeed = 0;
					} else {
						targetSpeed = (moveFlags & 512) != 0 ? 360 : 256;
					}
				}

				heading = (moveFlags & 4096) != 0 ? entity[21] : entity[22];
				resolveHeading: {
					// bits 0x02/0x04/0x08/0x10 of entity[17] pick where the target point comes from
					if ((moveFlags & 31) != 0) {
						if ((moveFlags & 2) != 0) {
							entity[15] = entity[25];
							entity[16] = entity[26];
							if (entity[9] != 0 && Game.gameMode == 2) {
								updatePosition(entity);
							}
						} else if ((moveFlags & 4) != 0) {
							entity[15] = localEntity[0] + ((localEntity[3] << 8) / 256) * 0;
							entity[16] = localEntity[1] + ((localEntity[4] << 8) / 256) * 0;
							if (localEntity[2] > 384) {
								Game.refreshView();
								entity[15] = Game.cameraX;
								entity[16] = Game.cameraY;
							}
						} else if ((moveFlags & 8) != 0) {
							entity[15] = Trajectory.getX(0);
							entity[16] = Trajectory.getY(0);
						} else if ((moveFlags & 16) != 0) {
							entity[15] = attackCounters[0];
							entity[16] = attackCounters[1];
						}

						int dx = entity[15] - entity[0];
						int dy = entity[16] - entity[1];
						heading = MathUtil.angleOf(dx, dy);
						if ((moveFlags & 8192) == 0) {
							if ((moveFlags & 32) != 0 && entity[20] > 0) {
								// Post-decrement, so remaining is the count before this frame used
								// it.
								int remaining = entity[20]--;
								moveFlags |= 64;
								// For points inside the 0..24622 by 0..32015 field, this sum stays
								// below 2^31, at most about 1.63e9.
								int distanceSq = dx * dx + dy * dy;
								int farRange = accumulateSpeed(entity, remaining, 256);
								int nearRange = accumulateSpeed(entity, remaining, 180);
								if (distanceSq > farRange * farRange) {
									targetSpeed = 360;
								} else if (distanceSq > nearRange * nearRange) {
									if (entity[28] != 93) {
										targetSpeed = 256;
									} else {
										targetSpeed = 360;
									}
								} else {
									targetSpeed = 0;
								}
							} else if (isWithinDistance(entity, (moveFlags & 2048) != 0 ? 16384 : 65536)) {
								accelerate = 0;
								entity[0] = entity[15];
								entity[1] = entity[16];
								entity[23] = 0;
							} else if (!hasRunFlag(entity) && isWithinDistance(entity, 1179648)) {
								targetSpeed = 180;
								if (entity[28] == 71) {
									targetSpeed = 180;
								}
							} else {
								targetSpeed = hasRunFlag(entity) ? 360 : 256;
								if (entity[28] == 71) {
									targetSpeed = 180;
								}
							}
						} else {
							targetSpeed = entity[23];
						}

						// Bit 64 snaps both the target and current heading at once. Without bit 64
						// or 32, only the target heading changes and motion keeps the current
						// heading, which turnTowardsTarget then turns gradually.
						if ((moveFlags & 64) != 0) {
							heading = entity[22] = entity[21] = heading;
							break resolveHeading;
						}

						if ((moveFlags & 32) != 0) {
							entity[21] = heading;
							break resolveHeading;
						}

						entity[21] = heading;
						heading = entity[22];
					}
				}

				if (accelerate != 0 && entity[28] != 9 && entity[28] != 138 && entity[28] != 139) {
					// Speed ramps up by entity[44] and down by a fixed 45 per call, never passing
					// the target. For example, from 100 toward 256 with step 40 it goes to 140,
					// and from 300 toward 256 it goes to 256.
					entity[23] = stepAngle(entity[23], targetSpeed, entity[44]);
				}

				speed = entity[23] * getSpeedScale(entity) >> 8;
				if (Game.gameMode != 2) {
					if (speed != 0 && (moveFlags & 8192) == 0) {
						speed = Game.baseSpeed;
					}
				} else {
					if ((moveFlags & 128) != 0) {
						// GameScreen3.speed must be nonzero here. The same holds for the clamp in
						// computeApproachVelocity.
						speed = (entity[36] << 8) / (3 * GameScreen3.speed) + 256;
					} else if ((moveFlags & 1024) != 0) {
						speed = 393;
					}

					if (entity[28] == 9) {
						// This scales speed to 200/256, about 78 percent.
						speed = speed * 200 >> 8;
					}
				}

				if ((entity[6] & 65536) != 0) {
					// Headings run 0..255 for a full circle, so adding 128 reverses direction.
					heading += 128;
				}

				heading &= 255;
				entity[3] = MathUtil.sin(heading) * speed >> 16;
				entity[4] = MathUtil.cos(heading) * speed >> 16;
			}
		}
	}

	public static final void turnTowardsTarget(int[] entity) {
		if ((entity[21] & 255) != (entity[22] & 255) && entity[28] != 9 && entity[28] != 138 && entity[28] != 139 && entity[28] != 10
				&& entity[28] != 96 && entity[28] != 90 && entity[28] != 25 && entity[28] != 24 && entity[28] != 0 && entity[28] != 91
				&& entity[28] != 59 && entity[28] != 12 && entity[28] != 86) {
			int delta;
			int direction = (delta = MathUtil.wrappedDelta(entity[22], entity[21])) > 0 ? 1 : -1;
			int turnRate = entity[51];
			// Running halves the turn rate, while speeds under 180 turn 32 faster.
			if ((entity[17] & 512) != 0) {
				turnRate >>= 1;
			} else if (entity[23] < 180) {
				turnRate += 32;
			}

			if (delta < 0) {
				delta = -delta;
			}

			// This takes the shorter way round the circle.
			if (delta > 128) {
				delta = 255 - delta;
			}

			if (delta < turnRate) {
				turnRate = delta;
			} else if (delta > 50) {
				// A wide turn sheds 12 speed per call, with a floor of 64.
				entity[23] = MathUtil.max(entity[23] - 12, 64);
			}

			entity[22] += direction * turnRate;
			entity[22] &= 255;
		}
	}

	public static final void applyVelocity(int[] entity) {
		entity[0] += entity[3];
		entity[1] += entity[4];
		entity[2] += entity[5];
		// Gravity applies only while airborne. Dropping below ground zeroes both height and
		// vertical speed.
		if (entity[2] > 0) {
			entity[5] -= Game.gravity;
		} else if (entity[2] < 0) {
			entity[5] = 0;
			entity[2] = 0;
		}

	}

	private static boolean isHighEnergy(int[] entity) {
		return entity[54] > 45;
	}

	private static boolean isVeryHighEnergy(int[] entity) {
		return entity[54] > 60;
	}

	private static final void setTargetIfValid(int[] entity, int x, int y) {
		// A target outside the field is ignored, except in game modes 5, 6, 9 and 18.
		if (!(x >= 0 && x <= 24622) || !(y >= 0 && y <= 32015)) {
			if (Game.gameMode != 6 && Game.gameMode != 9 && Game.gameMode != 5 && Game.gameMode != 18) {
				return;
			}
		}

		entity[15] = x;
		entity[16] = y;
	}

	private static boolean hasReachedTarget(int[] entity) {
		return isWithinDistance(entity, (entity[17] & 2048) != 0 ? 16384 : 65536);
	}

	private static boolean isWithinDistance(int[] entity, int maxDistanceSq) {
		int flags;
		// Bit 256 of entity[17] means the entity never counts as arrived.
		if (((flags = entity[17]) & 256) == 0) {
			int dx = entity[15] - entity[0];
			int dy = entity[16] - entity[1];
			if (dx * dx + dy * dy <= maxDistanceSq) {
				return true;
			}
		}

		return false;
	}

	private static int getSpeedScale(int[] entity) {
		if (Game.phase == 5) {
			return 82;
		}
		else {
			int quarter = entity[49] >> 2;
			// This blends three quarters of entity[49] with a quarter weighted by
			// entity[82]/25600, then scales by 281/256. With entity[49]=200 and entity[82]=25600
			// the result is 219. With entity[82]=0 it is 164.
			int scaled = (entity[49] - quarter) + entity[82] * quarter / 25600;
			return scaled * 281 >> 8;
		}
	}

	private static void updateFacing(int[] entity) {
		entity[22] = entity[21] = entity[35];
		if (getSecondFlag(entity[12]) == 2) {
			int facing = entity[35];
			localEntity[11] = facing;
		} else {
			int facing = entity[14];
			localEntity[11] = facing;
		}

		int delta;
		// This keeps the target heading within a quarter turn, 64 steps, of entity[35].
		if (MathUtil.abs(delta = MathUtil.wrappedDelta(entity[35], localEntity[11])) < 64) {
			entity[21] = localEntity[11];
		} else {
			entity[21] = entity[35] + (delta > 0 ? 64 : -64);
		}
	}

	private static final int stepAngle(int current, int target, int step) {
		if (current < target) {
			int raised;
			current = MathUtil.min(raised = current + ((step << 8) >> 8), target);
		} else if (current > target) {
			current -= 45;
			current = MathUtil.max(current, target);
		}

		return current;
	}

	private static boolean hasRunFlag(int[] entity) {
		return (entity[17] & 512) != 0;
	}

	private static void resetState(int[] entity) {
		clearVelocity(entity);
		entity[17] = 0;
		entity[23] = 0;
	}

	public static final void setPosition(int[] entity, int x, int y, int z) {
		entity[0] = x;
		entity[1] = y;
		entity[2] = 0;
	}

	private static void setUpdateFlag(int[] entity) {
		entity[17] |= 1;
	}

	private static void setSpeed(int[] entity, int speed) {
		entity[17] |= 8192;
		entity[23] = speed;
	}

	private static void setShortRange(int[] entity) {
		entity[17] |= 2048;
	}

	private static boolean tryPathStep(int[] entity) {
		// The first matching reach check wins, so the order decides which state code is set.
		if (inMoveRange(15, entity[0], entity[1], 638)) {
			findTarget(entity);
			setOrder(entity, 0, 0, 165);
			return true;
		} else if (inMoveRange(15, entity[0], entity[1], 486)) {
			findTarget(entity);
			setOrder(entity, 0, 0, 165);
			return true;
		} else if (inMoveRange(21, entity[0], entity[1], 128)) {
			setOrder(entity, 0, 0, 164);
			return true;
		} else if (inMoveRange(17, entity[0], entity[1], 0)) {
			setOrder(entity, 0, 0, 163);
			return true;
		} else {
			return false;
		}
	}

	private static boolean tryRetreat(int[] entity, int actorIndex) {
		if (inMoveRange(15, entity[0], entity[1], 486)) {
			setOrder(entity, 0, 0, 167);
			Game.actors[actorIndex].holding = false;
			return true;
		} else if (inMoveRange(18, entity[0], entity[1], 0)) {
			setOrder(entity, 0, 0, 166);
			Game.actors[actorIndex].holding = false;
			return true;
		} else {
			return false;
		}
	}

	public static final boolean isAreaValid(int[] entity, int[] point, boolean primaryPath) {
		int half = entity[1] < 16007 ? 0 : 1;
		boolean onPath = primaryPath ? Game.checkPathA(point, half) : Game.checkPathB(point, half);
		int rectX = point[0] < 12311 ? 5632 : 9262;
		int rectY = half == 0 ? 1536 : 25103;
		boolean inRect = MathUtil.pointInRect(point[0], point[1], rectX, rectY, 9728, 5376);
		return onPath || inRect;
	}

	private static void computeApproachVelocity(int[] entity, int distance, int height) {
		int frames;
		Game.setDecayRate(frames = CharMetrics.leadFrames(entity[63]));
		// The clamp avoids division by zero, but setDecayRate still receives the unclamped value.
		frames = MathUtil.max(frames, 1);
		int aimX = Game.aimPoint[0] - (MathUtil.sin(entity[22]) * distance >> 16);
		int aimY = Game.aimPoint[1] - (MathUtil.cos(entity[22]) * distance >> 16);
		int aimZ = Game.aimPoint[2];
		entity[3] = (aimX - entity[0]) / frames;
		entity[4] = (aimY - entity[1]) / frames;
		if (aimZ - height > 0) {
			entity[5] = (aimZ - height) / frames;
			// This adds back the gravity that applyVelocity subtracts each frame, so the arc still
			// reaches aimZ.
			entity[5] += frames * Game.gravity / 2;
		}

		entity[6] |= 4096;
		// Each axis is clamped separately to plus or minus 1536/GameScreen3.speed.
		int maxSpeed = 1536 / GameScreen3.speed;
		entity[3] = MathUtil.min(entity[3], maxSpeed);
		entity[4] = MathUtil.min(entity[4], maxSpeed);
		entity[5] = MathUtil.min(entity[5], maxSpeed);
		entity[3] = MathUtil.max(entity[3], -maxSpeed);
		entity[4] = MathUtil.max(entity[4], -maxSpeed);
		entity[5] = MathUtil.max(entity[5], -maxSpeed);
	}

	public static final int[] findOpponent(int[] entity) {
		// Only indices 1..10 of the opposing team are returned. Anything else gives null.
		return entity[57] > 0 && entity[57] < 11 ? units[entity[12] ^ 1][entity[57]] : null;
	}

	private static final int pickWanderTarget(int team, boolean unusedFlag) {
		localEntity[6] = 0;
		localEntity[6] |= 4096;
		int[] leader = units[team][0];
		int angle = (leader[14] + MathUtil.nextSeed() % 32) & 255;
		int distance = 772 + MathUtil.nextRandom() % 1544;
		int offsetX = MathUtil.sin(angle) * distance >> 16;
		int offsetY = MathUtil.cos(angle) * distance >> 16;
		int targetX;
		// The X coordinate is clamped to 6641..17981. Y is clamped to a band at whichever end the
		// leader faces.
		if ((targetX = leader[0] + offsetX) < 6641) {
			targetX = 6641;
		} else if (targetX > 17981) {
			targetX = 17981;
		}

		int targetY = leader[1] + offsetY;
		if (leader[14] == 0) {
			if (targetY < 0) {
				targetY = 0;
			} else if (targetY > 4633) {
				targetY = 4633;
			}
		} else if (targetY > 32015) {
			targetY = 32015;
		} else if (targetY < 27382) {
			targetY = 27382;
		}

		setOrder(leader, targetX, targetY, 124);
		int clear = 1;

		// the spot counts as clear only if no opposing unit stands close to it
		for (int index = 10; index > 0; --index) {
			int dx = units[team ^ 1][index][0] - targetX;
			int dy = units[team ^ 1][index][1] - targetY;
			// 2380849 is 1543 squared. Units 1..10 are checked, and index 0 is skipped.
			if (dx * dx + dy * dy < 2380849) {
				clear = 0;
				break;
			}
		}

		leader[29] = clear != 0 ? 125 : 126;
		Game.spawnPos[0] = targetX;
		Game.spawnPos[1] = targetY;
		// The return value is always 224.
		return 224;
	}

	private static final void predictPosition(int[] entity, int angle) {
		int team = entity[12];
		localEntity[3] = 0;
		localEntity[4] = 0;
		if (getSecondFlag(team) == 2 && Game.actors[team].motion.isMoving()) {
			localEntity[3] = entity[3];
			localEntity[4] = entity[4];
		}

		int reach = entity[7] + localEntity[7] / 2;
		if (hasRunFlag(entity) && (entity[62] == 2 * (GameScreen3.speed / 12) || entity[62] == 6 * (GameScreen3.speed / 12))) {
			int total = 256;
			int factor = Game.decayRate;

			for (int i = 0; i < 3; ++i) {
				// This sums a geometric series 256 + d + d²/256 + d³/65536. With decayRate 128 the
				// total is 480, giving a scale of 261120/480 = 544.
				total += factor;
				factor = factor * Game.decayRate >> 8;
			}

			int scale = (1020 << 8) / total;
			localEntity[3] = entity[3] * scale >> 8;
			localEntity[4] = entity[4] * scale >> 8;
		}

		localEntity[0] = entity[0] + (MathUtil.sin(angle) * reach >> 16);
		localEntity[1] = entity[1] + (MathUtil.cos(angle) * reach >> 16);
		localEntity[5] = MathUtil.min(localEntity[5], 0);
	}

	private static void resetIdleState(int[] entity) {
		localEntity[6] = 0;
		localEntity[3] = MathUtil.sin(entity[22]) * Game.shotSpeed >> 16;
		localEntity[4] = MathUtil.cos(entity[22]) * Game.shotSpeed >> 16;
		localEntity[5] = 0;
		Game.actors[entity[12]].visible = false;
		Game.actors[entity[12]].holding = false;
		Game.actors[entity[12]].paused = false;
		pendingPass = null;
		if (Game.checkBounds(entity)) {
			Game.pending = true;
		} else {
			Game.pending = false;
		}
	}

	public static final void setCurrentEntity(int[] entity) {
		// The packing assumes entity[12] is 0 or 1, since only one bit holds it.
		Game.syncActor(entity);
		Game.activePlayer = entity[12];
		// packs the unit index and the team as (index << 1) | team
		localEntity[10] = entity[9] << 1 | entity[12];
	}

	public static final int[] getCurrentRoute() {
		return units[localEntity[10] & 1][localEntity[10] >> 1];
	}

	public static final int getCurrentIndex() {
		return localEntity[10] >> 1;
	}

	public static final int getCurrentType() {
		return localEntity[10] & 1;
	}

	public static final void setLocked(boolean flag) {
		if (flag) {
			// True clears bit 128, and false sets it.
			localEntity[6] &= -129;
		} else {
			localEntity[6] |= 128;
		}

	}

	public static final void setFacingTarget(int facing) {
		localEntity[11] = facing;
	}

	private static void setFlagAll(int[] entity, boolean set) {
		if (set) {
			entity[6] |= 256;
			// 8320 is the combination of bits 8192 and 128.
			localEntity[6] |= 8320;
		} else {
			entity[6] &= -257;
			localEntity[6] &= -8321;
		}

	}

	public static final void clearFlags() {
		// Everything is cleared except bit 64.
		localEntity[6] &= 64;
	}

	public static final void clearMoveFlags() {
		// -269 clears bits 4, 8 and 256.
		localEntity[6] &= -269;
	}

	public static final boolean hasMoveFlag4() {
		return (localEntity[6] & 4) != 0;
	}

	public static final boolean hasMoveFlag8() {
		// Bit 8 counts only when bit 4 is also set.
		return hasMoveFlag4() && (localEntity[6] & 8) != 0;
	}

	public static final boolean hasMoveFlag16() {
		return (localEntity[6] & 16) != 0;
	}

	public static final boolean hasMoveFlag64() {
		return (localEntity[6] & 64) != 0;
	}

	private static void computeLookahead(int[] entity) {
		int distance = 319;
		int heading = entity[22];
		if (hasRunFlag(entity)) {
			// The lookahead doubles when running, from 319 to 638.
			distance = 638;
		}

		localEntity[0] = entity[0] + (MathUtil.sin(heading) * distance >> 16);
		localEntity[1] = entity[1] + (MathUtil.cos(heading) * distance >> 16);
		localEntity[2] = 0;
	}

    /**
     * <p>
     * Checks if the local entity is within reach of the given unit
     *
     * @param unit = unit to check
     * @return true if the local entity is within reach of the unit
     */
    static final public boolean isWithinReach(int[] unit) {
        // Match types 3 and 1 never count as within reach, whatever the positions.
        if (Game.matchType == 3) {
            return false;
        }
        if (Game.matchType == 1) {
            return false;
        }
        // A unit with a nonzero field 9 is out of reach while the local entity has flag bit 128
        // set or isSpecialUnit() holds.
        if ((unit[9] != 0) && ((localEntity[6] & 128) != 0 || isSpecialUnit())) {
            return false;
        }
        if (unit[9] == 0) {
            // Only for a unit with field 9 at zero and one of these type codes does the reach
            // radius come from predicted next positions. Every other case uses the fixed radius at
            // the end.
            int f = unit[28] == 50 || unit[28] == 189 || unit[28] == 54 || unit[28] == 112
                || unit[28] == 113 || unit[28] == 28 || unit[28] == 39 || unit[28] == 46
                || unit[28] == 47 || unit[28] == 40 || unit[28] == 44 ? 1 : 0;
            if (f != 0) {
                int unitX1 = localEntity[0];
                int unitY1 = localEntity[1];
                int unitX2 = unit[0];
                int unitY2 = unit[1];
                int t;
                // use the next position on the active trajectory, if any
                if (Trajectory.isActive()) {
                    // Step t of t2: start + delta*t/t2 + curve*t²/t2². The curve term is shifted
                    // up 8 bits before dividing by t2² so the small quotient keeps precision. For
                    // curve 400, t 5, t2 10: (400<<8)/100 = 1024, times 25 = 25600, >>8 = 100.
                    t = Trajectory.states[0][7] + 1;
                    int t2 = Trajectory.states[0][8];
                    if (t < t2) {
                        unitX1 = Trajectory.states[0][0] + (Trajectory.states[0][3] * t / t2)
                            + (((Trajectory.states[0][9] << 8) / (t2 * t2)) * (t * t) >> 8);
                        unitY1 = Trajectory.states[0][1] + (Trajectory.states[0][4] * t / t2)
                            + (((Trajectory.states[0][10] << 8) / (t2 * t2)) * (t * t) >> 8);
                    } else {
                        // At or past the last step, the position is the full end point: start +
                        // delta + curve.
                        unitX1 = Trajectory.states[0][0] + Trajectory.states[0][3]
                            + Trajectory.states[0][9];
                        unitY1 = Trajectory.states[0][1] + Trajectory.states[0][4]
                            + Trajectory.states[0][10];
                    }
                } else {
                    // With no active trajectory, the next position is the current position plus
                    // one step of velocity.
                    unitX1 += localEntity[3];
                    unitY1 += localEntity[4];
                }
                // Without an active trajectory the unit's predicted position stays at its current
                // position. Its velocity is not added.
                if (Trajectory.isActive(unit)) {
                    t = Trajectory.states[1][7] + 1;
                    int t2 = Trajectory.states[1][8];
                    if (t < t2) {
                        unitX2 = Trajectory.states[1][0] + (Trajectory.states[1][3] * t / t2)
                            + (((Trajectory.states[1][9] << 8) / (t2 * t2)) * (t * t) >> 8);
                        unitY2 = Trajectory.states[1][1] + (Trajectory.states[1][4] * t / t2)
                            + (((Trajectory.states[1][10] << 8) / (t2 * t2)) * (t * t) >> 8);
                    } else {
                        unitX2 = Trajectory.states[1][0] + Trajectory.states[1][3]
                            + Trajectory.states[1][9];
                        unitY2 = Trajectory.states[1][1] + Trajectory.states[1][4]
                            + Trajectory.states[1][10];
                    }
                }
                int f2 = unitX1 - unitX2;
                int f3 = unitY1 - unitY2;
                // Within reach when the current planar distance is no larger than the gap between
                // both predicted next positions. Height must also differ by less than 690.
                return MathUtil.squaredDistance(localEntity, unit) <= f2 * f2 + f3 * f3
                    && MathUtil.abs(localEntity[2] - unit[2]) < 690;
            }
        }
        // 287296 is 536 squared, so this is a planar radius of 536 plus the same height limit of
        // 690.
        return MathUtil.squaredDistance(localEntity, unit) < 287296
            && MathUtil.abs(localEntity[2] - unit[2]) < 690;
    }

    /**
     * <p>
     * Checks if the local entity is within reach of the given unit, measured to the specified position
     *
     * @param passer = unit to check
     * @param toX    = x position
     * @param toY    = y position
     * @param toZ    = z position
     * @return true if the local entity is within reach
     */
    static private boolean canTouchBall(int[] passer, int toX, int toY, int toZ) {
        if (Game.matchType == 3) {
            return false;
        }
        if (Game.matchType == 1) {
            return false;
        }
        if ((passer[9] != 0) && ((localEntity[6] & 128) != 0 || isSpecialUnit())) {
            return false;
        }
        if (passer[9] == 0) {
            int f = passer[28] == 50 || passer[28] == 189 || passer[28] == 54 || passer[28] == 112
                || passer[28] == 113 || passer[28] == 28 || passer[28] == 39 || passer[28] == 46
                || passer[28] == 47 || passer[28] == 40 || passer[28] == 44 ? 1 : 0;
            if (f != 0) {
                int unitX1 = localEntity[0];
                int unitY1 = localEntity[1];
                int unitX2 = passer[0];
                int unitY2 = passer[1];
                int t;
                // use the next position on the active trajectory, if any
                if (Trajectory.isActive()) {
                    t = Trajectory.states[0][7] + 1;
                    int t2 = Trajectory.states[0][8];
                    if (t < t2) {
                        unitX1 = Trajectory.states[0][0] + (Trajectory.states[0][3] * t / t2)
                            + (((Trajectory.states[0][9] << 8) / (t2 * t2)) * (t * t) >> 8);
                        unitY1 = Trajectory.states[0][1] + (Trajectory.states[0][4] * t / t2)
                            + (((Trajectory.states[0][10] << 8) / (t2 * t2)) * (t * t) >> 8);
                    } else {
                        unitX1 = Trajectory.states[0][0] + Trajectory.states[0][3]
                            + Trajectory.states[0][9];
                        unitY1 = Trajectory.states[0][1] + Trajectory.states[0][4]
                            + Trajectory.states[0][10];
                    }
                } else {
                    unitX1 += localEntity[3];
                    unitY1 += localEntity[4];
                }
                if (Trajectory.isActive(passer)) {
                    t = Trajectory.states[1][7] + 1;
                    int t2 = Trajectory.states[1][8];
                    if (t < t2) {
                        unitX2 = Trajectory.states[1][0] + (Trajectory.states[1][3] * t / t2)
                            + (((Trajectory.states[1][9] << 8) / (t2 * t2)) * (t * t) >> 8);
                        unitY2 = Trajectory.states[1][1] + (Trajectory.states[1][4] * t / t2)
                            + (((Trajectory.states[1][10] << 8) / (t2 * t2)) * (t * t) >> 8);
                    } else {
                        unitX2 = Trajectory.states[1][0] + Trajectory.states[1][3]
                            + Trajectory.states[1][9];
                        unitY2 = Trajectory.states[1][1] + Trajectory.states[1][4]
                            + Trajectory.states[1][10];
                    }
                }
                int f2 = unitX1 - unitX2;
                int f3 = unitY1 - unitY2;
                // Same rule as isWithinReach, but distance and height are measured from the local
                // entity to the given point. The prediction still uses the passer's own
                // trajectory.
                return MathUtil.squaredDistanceTo(localEntity, toX, toY) <= f2 * f2 + f3 * f3
                    && MathUtil.abs(localEntity[2] - toZ) < 690;
            }
        }
        return MathUtil.squaredDistanceTo(localEntity, toX, toY) < 287296
            && MathUtil.abs(localEntity[2] - toZ) < 690;
    }

    /**
     * <p>
     * Checks if the local entity is currently frozen
     *
     * @return true if the local entity is frozen
     */
    final static public boolean isFrozen() {
        return (localEntity[6] & 32) != 0;
    }

    /**
     * <p>
     * Checks if given unit has zero velocity
     *
     * @param unit = unit to check
     * @return true if unit is not moving
     */
    final static public boolean hasNoVelocity(int[] unit) {
        return unit[3] == 0 && unit[4] == 0 && unit[5] == 0;
    }

    /**
     * <p>
     * Gets current speed of the local entity
     *
     * @return speed, at least 1
     */
    final static public int getSpeed() {
        int speed = MathUtil.sqrt(localEntity[3] * localEntity[3] + localEntity[4] * localEntity[4]);
        // The result is at least 1, so callers may divide by it.
        return MathUtil.max(speed, 1);
    }

    /**
     * <p>
     * Gets current entity direction angle
     *
     * @return direction angle
     */
    final static public int getDirection() {
        return MathUtil.angleOf(localEntity[3], localEntity[4]);
    }

    /**
     * <p>
     * Sets new dash target unit
     *
     * @param unit = unit to target
     * @param targetIndex = index of the target
     */
    final static public void setTarget(int[] unit, int targetIndex) {
        // The activity index changing means a switch to another entity. The full state reset below
        // runs only on a switch.
        int switched = 0;
        Game.clearSelection(unit);
        pendingPass = null;
        if (Game.activeIndex != targetIndex) {
            switched = 1;
        }

        hitCounts[0][1] = 0;
        hitCounts[1][1] = 0;
        hitCounts[0][20] = 0;
        hitCounts[1][20] = 0;
        // These are read before Game.activeIndex and setCurrentEntity change further down. The
        // later checks depend on the values from before this call.
        int u = getCurrentType();
        int dashTargetIndex = getCurrentIndex();
        int[] dashTarget = getCurrentRoute();
        int v1 = dashTarget[28];
        if (switched != 0) {
            Game.entities[unit[12]].isFleeing = false;
            Game.entities[unit[12]].isAttacking = false;
            Game.entities[unit[12]].isDisabled = false;
            Game.entities[unit[12]].isRecovering = false;
            Game.entities[unit[12]].isDetached = false;
            Game.entities[unit[12]].isIdle = false;
            Game.entities[unit[12]].isEngaged = false;
            Game.entities[unit[12]].lastCommand = null;
            Game.entities[dashTarget[12]].clearFlagsB();
            Game.entities[unit[12]].clearPaths();
            Game.entities[dashTarget[12]].clearPaths();
            Game.entities[unit[12]].stateData.complete();
            Game.entities[dashTarget[12]].stateData.complete();
            if ((hitCounts[unit[12]][0] & 2) == 0) {
                CommandSender.sendCommand(unit, 0);
            }
            activeEntity = null;
            Game.setFrozen(true);
            Game.sendEvent(13, dashTarget, null);
        } else {
            Game.sendEvent(3, null, unit);
        }
        if (dashTarget != unit) {
            Game.entities[unit[12]].stateData.complete();
            Game.entities[unit[12]].isIdle = false;
            if (Game.entities[unit[12]].facing != unit) {
                Game.entities[unit[12]].facing = null;
            }
            if (Game.playState == 2) {
                Inventory.refresh();
            }
        }
        if (Game.entities[targetIndex].stateData.reset() && Game.entities[targetIndex].stateData.cursor == 0) {
            Game.entities[targetIndex].stateData.complete();
        }
        // 190 and 191 are the actions initEntity sends, and 38 is the one abortCommand sends.
        if (v1 == 9 || v1 == 38 || v1 == 191 || v1 == 190) {
            if (targetIndex == Game.activeIndex) {
                setOrder(dashTarget, 0, 0, 0);
            } else if (v1 != 91) {
                setOrder(dashTarget, 0, 0, 14);
                if (getSecondFlag(u) == 2 && dashTarget == Game.entities[u].target) {
                    Game.entities[u].setTarget(null);
                }
            }
        }
        if (unit[28] != 9 && unit[28] != 34 && unit[28] != 10) {
            if (unit[9] != 0 && unit[28] != 91) {
                // Places the local entity 217 units along the unit's heading. sin and cos are
                // scaled by 2^16, hence the >>16.
                localEntity[0] = unit[0] + (MathUtil.sin(unit[22]) * 217 >> 16);
                localEntity[1] = unit[1] + (MathUtil.cos(unit[22]) * 217 >> 16);
                // Vertical velocity is clamped to zero or below.
                localEntity[5] = MathUtil.min(localEntity[5], 0);
            }
        } else {
            // Copies only the x and y velocity (fields 3 and 4). Then all three velocity
            // components are halved.
            copyRange(unit, localEntity, 3, 2);
            localEntity[3] >>= 1;
            localEntity[4] >>= 1;
            localEntity[5] >>= 1;
        }
        clearFlags();
        // Sets the bit that isFrozen() reads.
        localEntity[6] |= 32;
        Game.activeIndex = targetIndex;
        setCurrentEntity(unit);
        if (unit[9] != 0 && (unit[30] == 0 || unit[28] == 69) && unit[28] != 96 && unit[28] != 77 && unit[28] != 166 && unit[28] != 169 && unit[28] != 70 && localEntity[2] < 384) {
            if (Game.entities[targetIndex].facing == unit) {
                unit[32] = dashTargetIndex;
                Game.entities[targetIndex].handleCommand(0, unit);
            } else {
                Game.entities[targetIndex].facing = null;
            }
            // Angles run 0..255, so "- 128 & 255" is the opposite heading wrapped into range. The
            // unit must face within 21 of that and be closer than 512 (262144 = 512²).
            if (MathUtil.angleDiff(unit[22], dashTarget[22] - 128 & 255) < 21 && MathUtil.squaredDistance(unit, dashTarget) < 262144) {
                initEffect(unit, targetIndex, 4);
                setOrder(unit, 0, 0, 154);
                unit[30] = 2;
                unit[29] = 34;
                setOrder(dashTarget, 0, 0, 14);
            } else {
                setOrder(unit, 0, 0, 9);
                if (unit == activeEntity && aiFrameTimer > 0) {
                    decideAction(unit, targetIndex, unit[22]);
                }
            }
        }
        // The timer is set only when the target switched in play state 4.
        if (Game.playState == 4 && switched != 0) {
            Game.timer = 20;
        } else if (Game.playState == 3 || (Game.playState == 1 && Game.subState == 4)) {
            Game.setPaused(false);
        }
    }

    /**
     * <p>
     * Runs a group order for every unit of a team
     *
     * @param owner = index of the player team
     * @param tactic = group tactic to run
     */
    final static public void runGroupOrder(int owner, int tactic) {
        int i = 0;
        // Tactic 2, and any tactic not listed, does nothing.
        if (tactic != 2) {
            if (tactic == 7) {
                int n;
                if (Game.matchType == 4) {
                    // Match type 4 orders slots 1..10. Otherwise only slots 1..3 are ordered. Slot
                    // 0 is never included, and units with flag bit 262144 are skipped.
                    n = 11;
                } else {
                    n = 4;
                }
                for (i = 1; i < n; ++i) {
                    if ((units[owner][i][6] & 262144) == 0) {
                        setOrder(units[owner][i], 0, 0, 74);
                    }
                }
            } else if (tactic == 8) {
                clearVelocity(localEntity);
                FrameUpdater.begin();
                // Starts at slot 1, while tactic 1 below includes slot 0. Both send each unit to
                // its stored position in fields 25 and 26.
                for (i = 1; i < 11; ++i) {
                    setOrder(units[owner][i], units[owner][i][25], units[owner][i][26], 71);
                }
            } else if (tactic == 1) {
                clearVelocity(localEntity);
                FrameUpdater.flush();
                for (i = 0; i < 11; ++i) {
                    setOrder(units[owner][i], units[owner][i][25], units[owner][i][26], 71);
                }
            } else if (tactic == 4) {
                int d = 0;

                for (i = 0; i < 11; ++i) {
                    // Units are lined up 716 apart in x, starting at 2048 plus 128 per team index.
                    // For example, team 1 slot 2 gets x = 2048 - 1432 + 128 = 744.
                    units[owner][i][0] = 2048 - d + (owner << 7); // x
                    // The y spread is random up to 372 around 16007. Its sign depends on the
                    // team's first flag.
                    units[owner][i][1] = 16007 + MathUtil.nextRandom() % 372 * (getFirstFlag(owner) == 1 ? 1 : -1); // y

                    // Heading and field 21 are both set to 64, a quarter turn on the 0..255 scale.
                    units[owner][i][22] = units[owner][i][21] = 64;
                    setOrder(units[owner][i], 12311, 16007 + MathUtil.nextRandom() % 750 * (getFirstFlag(owner) == 1 ? 2 : -2), 3);
                    d += 716;
                }
            } else if (tactic == 6) {
                for (i = 0; i < 11; ++i) {
                    setOrder(units[owner][i], 0, 16007, 73);
                }
            } else if (tactic == 5) {
                for (i = 0; i < 11; ++i) {
                    units[owner][i][0] = units[owner][i][25];
                    units[owner][i][1] = units[owner][i][26];
                    setOrder(units[owner][i], 0, 0, 0);
                }
            } else if (tactic == 0) {
                for (i = 0; i < 11; ++i) {
                    setOrder(units[owner][i], 0, 0, 0);
                }
            }
        }
    }

    /**
     * <p>
     * Finds a unit of the team whose state is not 2
     *
     * @param unitType = unit type
     * @param owner    = index of the player team
     * @return idle unit, null if none found
     */
    final static public int[] findIdleUnit(int unitType, int owner) {
        // The unit in the type's formation slot is preferred. Otherwise slots 10 down to 1 are
        // scanned, so slot 0 is only ever returned through the formation offset.
        int[] nearestIdleUnit = units[owner][kickAngleTable[unitType]];
        if (nearestIdleUnit[52] != 2) {
            return nearestIdleUnit;
        }
        for (int i = 10; i > 0; --i) {
            nearestIdleUnit = units[owner][i];
            if (nearestIdleUnit[52] != 2) {
                return nearestIdleUnit;
            }
        }
        return null;
    }

    /**
     * <p>
     * Returns the first flag bit of the team
     *
     * @param owner = index of the player team
     * @return 1 if the flag is set, 0 otherwise
     */
    final static public int getFirstFlag(int owner) {
        return hitCounts[owner][0] & 1;
    }

    /**
     * <p>
     * Returns the second flag bit of the team
     *
     * @param owner = player team to check
     * @return 2 if the flag is set, 0 otherwise
     */
    final static public int getSecondFlag(int owner) {
        return hitCounts[owner][0] & 2;
    }

    // clamps the position to the field bounds
    private static void normalizeCoords(int[] movable) {
        movable[0] = MathUtil.max(movable[0], 0);
        // x is kept in 0..24622 and y in 0..32015. The max must come before the min for each axis.
        movable[0] = MathUtil.min(movable[0], 24622);
        movable[1] = MathUtil.max(movable[1], 0);
        movable[1] = MathUtil.min(movable[1], 32015);
    }

    /**
     * <p>
     * Zeroes velocity of entity
     *
     * @param entity = entity to zero velocity
     */
    static final public void clearVelocity(int[] entity) {
        entity[3] = 0;
        entity[4] = 0;
        entity[5] = 0;
    }

    /**
     * <p>
     * Copies specific amount of fields in entity structure
     *
     * @param source      = origin unit structure
     * @param destination = destination unit structure
     * @param fieldOffset = field offset from which carrying data copied
     * @param fieldCount  = amount of fields to copy
     */
    public static final void copyRange(int[] source, int[] destination, int fieldOffset, int fieldCount) {
        // Copies fields fieldOffset..fieldOffset+fieldCount-1 in place. With fieldCount 0 or less,
        // nothing is copied.
        for (int i = 0; i < fieldCount; i++) {
            destination[fieldOffset + i] = source[fieldOffset + i];
        }
    }

    /**
     * Stores the buffer and flags for later use. Flag bit 32 sets local entity bit 8. Flag bit 1
     * chooses action 190 when set and 191 when clear.
     */
    final static public void initEntity(int[] unit, int[] buffer, int flags, int command) {
        Game.nextState = command;
        queuedTarget = buffer;
        queueIndex = flags;
        if ((flags & 32) != 0) {
            localEntity[6] |= 8;
        }

        if ((flags & 1) == 0) {
            setOrder(unit, 0, 0, 191);
        } else {
            setOrder(unit, 0, 0, 190);
        }

        // Field 30 is recomputed from field 63 after the action is sent.
        unit[30] = CharMetrics.getSpeed(unit[63]);
    }

    private static void abortCommand(int[] unit) {
        setOrder(unit, 0, 0, 38);
        // When the owning team's second flag is set, the entity's target is cleared along with the
        // abort.
        if (getSecondFlag(unit[12]) == 2) {
            Game.entities[unit[12]].setTarget(null);
        }
        unit[30] = CharMetrics.getSpeed(unit[63]);
    }

    /**
     * All state is static, so every call shares one set of fields. pickShotZone also writes Game
     * and GameData globals such as shotPhase, firing and flags.
     */
    // ---- 动作选择综合评估 ----
    // 返回值: 动作编号 << 2 | 方向
    private static int pickShotZone(int[] entity, int index, int phase) {
        // entity must be the int[] in units[index][entity[9]], and index needs a partner side
        // index ^ 1. Phases 0 to 6 are handled; any other phase yields action 0.
        int compositeAction = 0;
        // waitCounter records the requested phase even when needsRecalc skips the switch.
        waitCounter = phase;
        // With a target, action 8 (value 32) is returned with low bits 0 and cooldown 8. firing is
        // left as it is and the switch is skipped.
        if (needsRecalc) {
            lastState = 8;
            compositeAction = 8 << 2;
        } else {
            if (phase != 3) {
                // Phase 3 reads Game.firing to pick its action, so only that phase keeps it;
                // every other phase clears it first.
                Game.firing = false;
            }
            switch (phase) {
                case 0:
                    {
                    int actionValue = 0;
                    // units[index ^ 1] is the other member of the pair, and slot 0 of that side
                    // serves as the opponent.
                    int[] opponent = units[index ^ 1][0];
                    int dx = MathUtil.abs(entity[0] - 12311);
                    Game.shotPhase = 0;
                    int dy;
                    int postAngle1;
                    int postAngle2;
                    int mask;
                    // The same orientation test appears in every phase. When it holds, distance is
                    // measured from y 0 and the y comparison is reversed; otherwise it is measured
                    // from y 32015. The two edge angles are swapped between the branches, so
                    // postAngle1 and postAngle2 trade sides with the orientation.
                    if (entity[14] != 0 && Game.gameMode != 3 && (Game.gameMode != 1 || Game.subMode != 4)) {
                        dy = entity[1];
                        postAngle2 = MathUtil.angleOf(12311 - Game.courseWidth / 2 + 64 - entity[0], -entity[1]);
                        postAngle1 = MathUtil.angleOf(12311 + Game.courseWidth / 2 - 64 - entity[0], -entity[1]);
                        // mask is 1 when the entity is nearer the reference line (y 0 here, y
                        // 32015 below) than the opponent. In that case action 57 wins over every
                        // rule after the stance checks.
                        mask = entity[1] < opponent[1] ? 1 : 0;
                    } else {
                        dy = 32015 - entity[1];
                        postAngle1 = MathUtil.angleOf(12311 - Game.courseWidth / 2 + 64 - entity[0], dy);
                        postAngle2 = MathUtil.angleOf(12311 + Game.courseWidth / 2 - 64 - entity[0], dy);
                        mask = entity[1] > opponent[1] ? 1 : 0;
                    }
                    // The >> 16 before the root and the << 8 after bring the result back to world
                    // units, rounded down to a multiple of 256. For example, dx 3000 and dy 4000
                    // give 25,000,000 >> 16 = 381 and an integer root of 19. Then 19 << 8 = 4864,
                    // which is at least 4633, so the phase becomes 9.
                    int distSq = (dx * dx + dy * dy) >> 16;
                    int distVal = MathUtil.sqrt(distSq);
                    if ((distVal << 8) >= 4633) {
                        Game.shotPhase = 9;
                    }
                    int actualDist = (distVal << 8) - 2048;
                    int speedBonus = (entity[39] * 2560) / 100;
                    int baseRate;
                    int maxRate;
                    if (getSecondFlag(index) == 0) {
                        baseRate = 20 * Game.gaugeA / 100;
                        maxRate = 70 * Game.gaugeA / 100;
                    } else {
                        baseRate = 20 * Game.gaugeB / 100;
                        maxRate = 70 * Game.gaugeB / 100;
                    }
                    int rateSpan = maxRate - baseRate;
                    // shotRate is clamped between 20% and 70% of the gauge. A distance under 2048
                    // makes actualDist negative, and that clamps to baseRate. Example: gauge 100,
                    // distance 4096 (actualDist 2048) and entity[39] 50 (bonus 1280) give 20 +
                    // 102400 / 1330 = 96, clamped to 70. If rateSpan + speedBonus is 0, the
                    // division throws ArithmeticException.
                    int shotRate = MathUtil.min(MathUtil.max(baseRate + (actualDist * rateSpan) / (rateSpan + speedBonus), baseRate), maxRate);
                    int aim1 = MathUtil.angleOf(opponent[0] - 768 - entity[0], opponent[1] - entity[1]);
                    int aim2 = MathUtil.angleOf(opponent[0] + 768 - entity[0], opponent[1] - entity[1]);
                    // r1 and r2 are 1 when an edge angle lies outside the span from 768 left to
                    // 768 right of the opponent.
                    int r1 = !MathUtil.isInWrappedRange(postAngle1, aim1, aim2) ? 1 : 0;
                    int r2 = !MathUtil.isInWrappedRange(postAngle2, aim1, aim2) ? 1 : 0;
                    int result;
                    decide: {
                        int stanceLevel;
                        if ((stanceLevel = Game.players[index].animation.findRangeValue()) == 0) {
                            Game.queueAction(14, units[index][entity[9]], null);
                            // A roll other than 0 or 1 leaves the switch without setting result.
                            // It then falls through to the regular checks below instead of leaving
                            // the decide block.
                            switch (MathUtil.nextRandom() % 2) {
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
                            Game.queueAction(14, units[index][entity[9]], null);
                            switch (MathUtil.nextRandom() % 2) {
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
                            lastState = 14;
                            units[index][entity[9]][67]++;
                            Game.queueAction(2, units[index][entity[9]], null);
                            result = 57;
                        } else if ((distVal << 8) > 10240 && (Game.gameMode != 2 || GameData.phaseTick == 6)) {
                            lastState = 19;
                            units[index][entity[9]][68]++;
                            Game.queueAction(14, units[index][entity[9]], null);
                            result = lastState << 2 | 1;
                        } else if (Game.gameMode == 2 && Game.hasBonus) {
                            lastState = 9;
                            result = 37;
                        } else {
                            int rand;
                            if (entity[14] == 0) {
                                // rand picks the low bits (0 or 2) by comparing the animation
                                // level with 50, mirrored by entity[14]. Line 135 tests 0 against
                                // r1 and 2 against r2, so each choice is checked against its own
                                // edge.
                                rand = Game.players[index].animation.level < 50 ? 0 : 2;
                            } else {
                                rand = Game.players[index].animation.level > 50 ? 0 : 2;
                            }
                            // chargeRoll is 1 when a non-negative 0..99 roll exceeds shotRate, so
                            // a higher shotRate makes it rarer: shotRate 70 leaves 29 in 100.
                            int chargeRoll = MathUtil.nextRandom() % 100 > shotRate ? 1 : 0;
                            if (Game.gameMode == 2 && GameData.phaseTick != 6) chargeRoll = 1;
                            if ((rand == 0 && r1 == 0) || (rand == 2 && r2 == 0)) {
                                if (opponent[36] < 8) {
                                    actionValue = chargeRoll != 0 ? 9 : 4;
                                    Game.shotPhase = 1;
                                } else if (chargeRoll != 0) {
                                    Game.shotPhase = 1;
                                    actionValue = 9;
                                } else {
                                    switch (MathUtil.nextRandom() % 4) {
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
                                switch (MathUtil.nextRandom() % 3) {
                                case 0:
                                    Game.shotPhase = 2;
                                    actionValue = 8;
                                    break;
                                case 1:
                                    Game.shotPhase = 1;
                                    actionValue = 9;
                                    break;
                                case 2:
                                    Game.shotPhase = 1;
                                    actionValue = 11;
                                    break;
                                default:
                                    break;
                                }
                            } else {
                                switch (MathUtil.nextRandom() % 6) {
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
                            Game.queueAction(2, units[index][entity[9]], null);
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
                    Game.shotPhase = 3;
                    int[] opponent = units[index ^ 1][0];
                    int dx = MathUtil.abs(entity[0] - 12311);
                    int dy;
                    int aim1;
                    if (entity[14] != 0 && Game.gameMode != 3 && (Game.gameMode != 1 || Game.subMode != 4)) {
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
                        lastState = 14;
                        units[index][entity[9]][67]++;
                        Game.queueAction(2, units[index][entity[9]], null);
                        result = 57;
                    } else if (Game.gameMode == 2) {
                        lastState = 10;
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
                                if (MathUtil.nextRandom() % 100 < 50) {
                                    actionValue = 10;
                                } else {
                                    actionValue = 2;
                                    Game.shotPhase = 0;
                                }
                            } else if (MathUtil.nextRandom() % 100 < 50) {
                                actionValue = 5;
                            } else {
                                actionValue = 18;
                            }
                        } else {
                            actionValue = 18;
                        }
                        if (mask != 0) {
                            units[index][entity[9]][67]++;
                            Game.queueAction(2, units[index][entity[9]], null);
                        } else {
                            units[index][entity[9]][68]++;
                            Game.queueAction(14, units[index][entity[9]], null);
                        }
                        result = actionValue << 2;
                    }
                    compositeAction = result;
                    break;
                    }
                case 2:
                    {
                    Game.shotPhase = 7;
                    int actionValue = 0;
                    int mask = 0;
                    int[] opponent = units[index ^ 1][0];
                    int dx = MathUtil.abs(entity[0] - 12311);
                    int dy;
                    int aim1;
                    int targetAngle;
                    int aim2;
                    int aim3;
                    if (entity[14] != 0 && Game.gameMode != 3 && (Game.gameMode != 1 || Game.subMode != 4)) {
                        dy = entity[1];
                        aim2 = MathUtil.angleOf(12311 - (Game.courseWidth / 2) + 64 - entity[0], -entity[1]);
                        targetAngle = MathUtil.angleOf(12311 - entity[0], -entity[1]);
                        aim1 = MathUtil.angleOf(12311 + (Game.courseWidth / 2) - 64 - entity[0], -entity[1]);
                        aim3 = entity[1] < opponent[1] ? 1 : 0;
                    } else {
                        dy = 32015 - entity[1];
                        aim1 = MathUtil.angleOf(12311 - (Game.courseWidth / 2) + 64 - entity[0], dy);
                        targetAngle = MathUtil.angleOf(12311 - entity[0], dy);
                        aim2 = MathUtil.angleOf(12311 + (Game.courseWidth / 2) - 64 - entity[0], dy);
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
                    int minAngle = MathUtil.angleOf(opponent[0] - 768 - entity[0], opponent[1] - entity[1]);
                    int maxAngle = MathUtil.angleOf(opponent[0] + 768 - entity[0], opponent[1] - entity[1]);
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
                        if (Game.gameMode == 2 && Game.hasBonus) {
                            lastState = 9;
                            result = 37;
                        } else {
                            // When both edges are outside, a coin flip marks the first one as
                            // inside, so the branch below can still pick low bits 2.
                            if (r1 != 0 && r2 != 0 && MathUtil.nextRandom() % 100 < 50) {
                                r1 = 0;
                            }
                            int shootRoll = MathUtil.nextRandom() % 100;
                            // entity[54] works as a percentage: with 30, r4 is 1 for 30 of the 100
                            // roll values.
                            int r4 = shootRoll < entity[54] ? 1 : 0;
                            // This +20 comes after the clamp, so control is compared against
                            // 40..90.
                            pressure += 20;
                            // control needs both a roll above pressure and passSupport. Game mode
                            // 2 at phaseTick 4 forces it on.
                            int control = (MathUtil.nextRandom() % 100 > pressure && passSupport != 0) ? 1 : 0;
                            if (Game.gameMode == 2 && GameData.phaseTick == 4) control = 1;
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
                                        switch (MathUtil.nextRandom() % 2) {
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
                                        switch (MathUtil.nextRandom() % 3) {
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
                                    switch (MathUtil.nextRandom() % 2) {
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
                                Game.queueAction(2, units[index][entity[9]], null);
                            } else {
                                units[index][entity[9]][68]++;
                                Game.queueAction(14, units[index][entity[9]], null);
                            }
                            result = (actionValue << 2) | mask;
                        }
                    } else {
                        lastState = 14;
                        units[index][entity[9]][67]++;
                        Game.queueAction(2, units[index][entity[9]], null);
                        result = 57;
                    }
                    compositeAction = result;
                    break;
                    }
                case 3:
                    {
                    int actionValue;
                    if (Game.stateCode == 8) {
                        Game.shotPhase = 10;
                    } else {
                        Game.shotPhase = 8;
                    }
                    // field splits ballPos[0] into three columns of width courseWidth / 3,
                    // starting at 12311 − courseWidth / 2, and clamps the result to 2. Example:
                    // width 3000 and ball 12000 give 1189 / 1000 = 1. Division truncates toward
                    // zero and abs folds positions left of the edge back to 0 or 1. A courseWidth
                    // below 3 divides by zero.
                    int field = MathUtil.abs((Game.ballPos[0] - (12311 - Game.courseWidth / 2)) / (Game.courseWidth / 3));
                    field = MathUtil.min(field, 2);
                    int control = Game.players[index].animation.classify();
                    // When getSecondFlag is 0, the classified control and the measured field are
                    // replaced. control becomes 2 for 27 of the 32 values of randomBits() & 31 and
                    // 1 otherwise, and field becomes a random column.
                    if (getSecondFlag(index) == 0) {
                        control = 1;
                        if (MathUtil.abs(MathUtil.nextRandom() & 31) > 4) {
                            control = 2;
                        }
                        field = MathUtil.nextRandom() % 3;
                    }
                    int dx = MathUtil.abs(entity[0] - 12311);
                    Game.shotPhase = 0;
                    int dy;
                    if (entity[14] != 0 && Game.gameMode != 3 && (Game.gameMode != 1 || Game.subMode != 4)) {
                        dy = entity[1];
                    } else {
                        dy = 32015 - entity[1];
                    }
                    int distSq = (dx * dx + dy * dy) >> 16;
                    int dist = MathUtil.sqrt(distSq);
                    int shotScore = Game.players[index].animation.findRangeValue();
                    // Under that override, control 2 forces shotScore to 1, so both stance exits
                    // below are skipped.
                    if (getSecondFlag(index) == 0 && control == 2) {
                        shotScore = 1;
                    }
                    int result;
                    decide: {
                        if (shotScore == 0) {
                            Game.queueAction(14, units[index][entity[9]], null);
                            switch (MathUtil.nextRandom() % 2) {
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
                            Game.queueAction(14, units[index][entity[9]], null);
                            switch (MathUtil.nextRandom() % 2) {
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
                            int roll = MathUtil.nextRandom() % 100;
                            boolean strong;
                            // strong has 15 chances in 100 after lastMode 8 and 56 in 100
                            // otherwise. Mode 5 while not over the limit forces it, and so does
                            // mode 2 at phaseTick 5, which also sets flags[12].
                            if (Game.lastMode == 8) {
                                strong = roll >= 85;
                            } else {
                                strong = roll <= 55;
                            }
                            if (Game.gameMode == 5 && !Game.isOverLimit()) strong = true;
                            if (Game.gameMode == 2 && GameData.phaseTick == 5) {
                                strong = true;
                                GameData.flags[12] = true;
                            }
                            // While firing, the target's column tf is compared with the ball's
                            // column. The same column gives action 1. An outer column aiming at
                            // the middle gives 17, outer to the other outer gives 9, and the
                            // middle to either side gives 8.
                            if (Game.firing) {
                                boolean differs = true;
                                int tf = MathUtil.abs((Game.targetPos[0] - (12311 - Game.courseWidth / 2)) / (Game.courseWidth / 3));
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
                                if (Game.ballPos[2] > 312) {
                                    if (strong) {
                                        actionValue = 11;
                                    } else {
                                        switch (MathUtil.nextRandom() % 3) {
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
                            } else if (Game.ballPos[2] > 312) {
                                if (strong) actionValue = 9;
                                else actionValue = (MathUtil.nextRandom() % 2 == 0 ? 1 : 3);
                            } else {
                                if (strong) actionValue = 8;
                                else actionValue = (MathUtil.nextRandom() % 2 == 0 ? 7 : 6);
                            }
                        } else {
                            shoot = false;
                            AnimationState anim = Game.players[index].animation;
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
                            Game.queueAction(2, units[index][entity[9]], null);
                        } else {
                            units[index][entity[9]][68]++;
                            Game.queueAction(14, units[index][entity[9]], null);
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
                    Game.shotPhase = 0;
                    int actionValue = 0;
                    int[] opponent = units[index ^ 1][0];
                    int dx = MathUtil.abs(entity[0] - 12311);
                    // Phases 4 and 5 count every call in slot 77 and in hitCounts[index][18],
                    // before any choice is made.
                    units[index][entity[9]][77]++;
                    hitCounts[index][18]++;
                    int dy;
                    int mask;
                    if (entity[14] != 0 && Game.gameMode != 3 && (Game.gameMode != 1 || Game.subMode != 4)) {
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
                    int pressure = (dirtyFlag ? 50 : 20) + actualDist * 50 / (speedBonus + 14592);
                    pressure = MathUtil.min(MathUtil.max(pressure, 20), 70);
                    int result;
                    // This 57 path queues no action and bumps no counter, unlike the same result
                    // in other phases.
                    if (mask != 0) {
                        dirtyFlag = false;
                        lastState = 14;
                        result = 57;
                    } else if (Game.gameMode == 2 && Game.hasBonus) {
                        dirtyFlag = false;
                        lastState = 9;
                        result = 37;
                    } else {
                        // shot needs the inRange box and a roll under entity[40], read as a
                        // percentage.
                        int shot = inRange != 0 && MathUtil.nextRandom() % 100 < entity[40] ? 1 : 0;
                        int pressureCheck = (MathUtil.nextRandom() % 100 > pressure) ? 1 : 0;
                        if (Game.gameMode == 2 && GameData.phaseTick == 4) pressureCheck = 1;
                        if (shot != 0) {
                            if (pressureCheck != 0) {
                                actionValue = (MathUtil.nextRandom() & 1) == 0 ? 9 : 8;
                                // entity[28] values 92 and 96 report phase 6 instead of 4.
                                if (entity[28] != 92 && entity[28] != 96) {
                                    Game.shotPhase = 4;
                                } else {
                                    Game.shotPhase = 6;
                                }
                            } else {
                                switch (MathUtil.nextRandom() % 5) {
                                    case 0: actionValue = 2; break;
                                    case 1: actionValue = 7; break;
                                    case 2: actionValue = 6; break;
                                    case 3: actionValue = 4; break;
                                    case 4:
                                        actionValue = dirtyFlag ? 18 : 16;
                                        break;
                                    default: break;
                                }
                            }
                        } else {
                            switch (MathUtil.nextRandom() % 6) {
                                case 0:
                                case 1:
                                case 2: actionValue = 13; break;
                                case 3: actionValue = 12; break;
                                case 4:
                                    actionValue = dirtyFlag ? 18 : 16;
                                    break;
                                case 5:
                                    actionValue = dirtyFlag ? 18 : 15;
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
                            Game.queueAction(4, units[index][entity[9]], null);
                        } else {
                            units[index][entity[9]][68]++;
                            Game.queueAction(15, units[index][entity[9]], null);
                        }
                        dirtyFlag = false;
                        result = actionValue << 2;
                    }
                    compositeAction = result;
                    // Flag 13 is marked only once, since hasFlag(13) blocks repeats. It also needs
                    // difficulty 2, the current tick's index, a valid frame, entity[28] 92 or
                    // phase 4, and an attack code.
                    if (index == Game.getCurrentTick() &&
                        Game.isValidFrame(entity) &&
                        !GameData.hasFlag(13) &&
                        GameData.difficulty == 2 &&
                        (entity[28] == 92 || Game.shotPhase == 4) &&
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
                    if (entity[14] != 0 && Game.gameMode != 3 && (Game.gameMode != 1 || Game.subMode != 4)) {
                        dy = entity[1];
                    } else {
                        dy = 32015 - entity[1];
                    }
                    int distVal = MathUtil.sqrt(dx * dx + dy * dy >> 16);
                    if ((distVal << 8) >= 4633) {
                        Game.shotPhase = 9;
                    } else {
                        Game.shotPhase = 5;
                    }
                    int pressure = 20 + ((distVal << 8) - 2048) * 50 / (entity[39] * 2560 / 100 + 14592);
                    pressure = MathUtil.min(MathUtil.max(pressure, 20), 70);
                    // Inside the box (dx ≤ 5760, dy ≤ 6912) shooting is certain. Outside it, >>
                    // binds tighter than <, so entity[38] is halved first: 40 gives a 20 in 80
                    // chance.
                    int shouldShoot = (dx <= 5760 && dy <= 6912) ? 1 : ((MathUtil.nextRandom() % 80 < entity[38] >> 1) ? 1 : 0);
                    int control = (MathUtil.nextRandom() % 100 > pressure) ? 1 : 0;
                    if (Game.gameMode == 2 && GameData.phaseTick == 4) control = 1;
                    if (shouldShoot != 0) {
                        if (control != 0) {
                            actionValue = (MathUtil.nextRandom() & 1) == 0 ? 9 : 11;
                        } else {
                            switch (MathUtil.nextRandom() % 3) {
                                case 0: actionValue = 3; break;
                                case 1: actionValue = 1; break;
                                case 2: actionValue = 2; break;
                                default: break;
                            }
                        }
                    } else {
                        switch (MathUtil.nextRandom() % 8) {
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
                        Game.queueAction(4, units[index][entity[9]], null);
                    } else {
                        units[index][entity[9]][68]++;
                        Game.queueAction(15, units[index][entity[9]], null);
                    }
                    compositeAction = actionValue << 2;
                    // This is the same one-time rule as flag 13, but for flag 12 and without the
                    // entity[28] or phase condition.
                    if (index == Game.getCurrentTick() &&
                        Game.isValidFrame(entity) &&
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
                    Game.shotPhase = 0;
                    // Both rolls are drawn before the distance test, so the random sequence
                    // advances even when action 19 is chosen.
                    int defendAction = MathUtil.nextRandom() % 100 < 50 ? 0 : 2;
                    // Here the roll is compared with the full entity[38], not half of it as in
                    // phase 5.
                    int hasWeapon = MathUtil.nextRandom() % 80 < entity[38] ? 1 : 0;
                    // For category 1, the roll is replaced by whether classify() returns 2.
                    if (Game.players[index].animation.category == 1) {
                        if (Game.players[index].animation.classify() == 2) {
                            hasWeapon = 1;
                        } else {
                            hasWeapon = 0;
                        }
                    }
                    int dx = MathUtil.abs(entity[0] - 12311);
                    int dy;
                    if (entity[14] != 0 && Game.gameMode != 3 && (Game.gameMode != 1 || Game.subMode != 4)) {
                        dy = entity[1];
                    } else {
                        dy = 32015 - entity[1];
                    }
                    int distVal = MathUtil.sqrt((dx * dx + dy * dy) >> 16);
                    if (distVal > 15360) {
                        actionValue = 19;
                    } else if (hasWeapon != 0) {
                        units[index][entity[9]][67]++;
                        Game.queueAction(2, units[index][entity[9]], null);
                        switch (MathUtil.nextRandom() % 4) {
                            case 0: actionValue = 9; break;
                            case 1: actionValue = 8; break;
                            case 2: actionValue = 11; break;
                            case 3: actionValue = 16; break;
                            default: break;
                        }
                    } else {
                        units[index][entity[9]][68]++;
                        Game.queueAction(14, units[index][entity[9]], null);
                        switch (MathUtil.nextRandom() % 4) {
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
            // a phase outside 0..6 leaves 0. The needsRecalc path skips this line and keeps its 8.
            lastState = compositeAction >> 2;
        }
        // This runs after every phase, the needsRecalc path included. At difficulty 2, for the
        // owner's entity, it marks flag 1 once when an attack code is chosen at least 8192 units
        // away (8192² = 67,108,864) from (12311, 32015) or (12311, 0), as selected by
        // phase(entity[12]).
        if (!GameData.hasFlag(1) && GameData.difficulty == 2) {
            int actionValue = compositeAction >> 2;
            if (entity[11] == GameData.ownerIndex) {
                int distSq;
                if (getFirstFlag(entity[12]) == 0) {
                    distSq = MathUtil.squaredDistancePoints(entity[0], entity[1], 12311, 32015);
                } else {
                    distSq = MathUtil.squaredDistancePoints(entity[0], entity[1], 12311, 0);
                }
                if (distSq >= 67108864 && isAttackCode(actionValue)) {
                    GameData.markFlag(1);
                }
            }
        }
        return compositeAction;
    }

   /**
    * True only for codes 8, 9, 10, 11 and 17.
    */
   private static boolean isAttackCode(int code) {
      return code == 11 || code == 9 || code == 10 || code == 8 || code == 17;
   }

   // Picks the shot target for the given code and side; returns the shot flags.
   private static int aimShot(int[] shotData, int entityIndex, int code, int side) {
      int flags = 0;
      if (code == 11
         || code == 9
         || code == 10
         || code == 8
         || code == 17
         || code == 5
         || code == 2
         || code == 4
         || code == 6
         || code == 1
         || code == 3
         || code == 3
         || code == 7
         || code == 15) {
         // Only the listed codes count toward slot 9 of this entity's hit counts; codes such as 0,
         // 12 to 14, 16, or 18 and above do not.
         hitCounts[entityIndex][9]++;
      }

      Game.lastOrigin = shotData;
      if (passResult == 2) {
         flags |= 2;
      }

      // XOR with 1 pairs the units, so entity 0 targets unit 1 and entity 3 targets unit 2; only
      // row 0 of that unit is read.
      int[] targetData = units[entityIndex ^ 1][0];
      // frameBuffer holds two ints per code: the sprite id, then the sprite flags. For example,
      // code 5 reads entries 10 and 11.
      int tblIdx = code << 1;
      copyRange(targetData, stateTemplate, 0, 9);
      int spriteId = frameBuffer[tblIdx];
      int spriteFlags;
      // Only the first matching bit in this chain places the target: 1, 2, 8, 16, 0x800, 32, 64,
      // 128, 256, 512, 1024, 8192, then 16384. Bit 4096 is tested afterwards and can combine with
      // any of them.
      if (((spriteFlags = frameBuffer[tblIdx + 1]) & 1) != 0) {
         int frameIdx = spriteId << 2;
         int lookId = adTable3[frameIdx];
         if ((frameIdx == 46 || frameIdx == 56) && lookId == 10) {
            lookId = targetData[14] == 128 ? 96 : 95;
         }

         // Game.mode 3, and mode 1 with subMode 4, always use 128 whatever the target holds.
         int targetY = Game.mode != 3 && (Game.mode != 1 || Game.subMode != 4)
            ? targetData[14]
            : 128;
         // Side 0 maps 128 to 160 and anything else to 224. Side 2 maps them to 96 and 32. Side 1
         // keeps the value.
         if (side == 0) {
            targetY = targetY == 128 ? 160 : 224;
         } else if (side == 2) {
            targetY = targetY == 128 ? 96 : 32;
         }

         int offsetIdx = findFreeSlot(lookId, targetY);
         int offset = CharMetrics.getSpeed(lookId) - CharMetrics.getOffset(lookId);
         int dirFlag = 1024;
         // Sprite 46 drops the 1024 bit. Side 0 then adds 256, and any other side adds 512.
         if (spriteId == 46) {
            dirFlag = 0;
         }

         int actorFlags;
         if (side == 0) {
            actorFlags = dirFlag | 256;
         } else {
            actorFlags = dirFlag | 512;
         }

         renderActor(stateTemplate, 1, actorFlags, lookId);
         Trajectory.interpolate(stateTemplate, 1, offset);
         // byteTable has eight entries per code, chosen by the slot. The entry times 3 indexes an
         // (x, y, z) triple in paletteOffsets. For example, code 2 and slot 3 read byteTable[19];
         // if that holds 5, the triple is at 15, 16 and 17.
         int idx = byteTable[(code << 3) + offsetIdx] * 3;
         decideTimer = paletteOffsets[idx];
         femoveTimer = paletteOffsets[idx + 1];
         markerCount = paletteOffsets[idx + 2];
         targetPos[0] = stateTemplate[0] + decideTimer;
         targetPos[1] = stateTemplate[1] + femoveTimer;
         targetPos[2] = stateTemplate[2] + markerCount;
      } else if ((spriteFlags & 2) != 0) {
         int targetYx = Game.mode != 3 && (Game.mode != 1 || Game.subMode != 4)
            ? targetData[14]
            : 128;
         int lookIdx = adTable3[spriteId << 2];
         int slot = findFreeSlot(lookIdx, targetYx);
         int offsetx = CharMetrics.getSpeed(lookIdx) - CharMetrics.getOffset(lookIdx);
         renderActor(stateTemplate, 2, 0, lookIdx);
         Trajectory.interpolate(stateTemplate, 1, offsetx);
         int idxx = byteTable[(code << 3) + slot] * 3;
         decideTimer = paletteOffsets[idxx];
         // Only the X and Z offsets apply here, and the marker height is replaced by
         // Game.fixedHeight before the offset is added.
         femoveTimer = 0;
         markerCount = paletteOffsets[idxx + 2];
         stateTemplate[2] = Game.fixedHeight;
         targetPos[0] = stateTemplate[0] + decideTimer;
         targetPos[1] = stateTemplate[1] + femoveTimer;
         targetPos[2] = stateTemplate[2] + markerCount;
      } else if ((spriteFlags & 8) != 0) {
         int targetYx = Game.mode != 3 && (Game.mode != 1 || Game.subMode != 4)
            ? targetData[14]
            : 128;
         int lookId = adTable3[spriteId << 2];
         int slot = findFreeSlot(lookId, targetYx);
         int idxxx = byteTable[(code << 3) + slot] * 3;
         decideTimer = paletteOffsets[idxxx];
         femoveTimer = paletteOffsets[idxxx + 1];
         markerCount = paletteOffsets[idxxx + 2];
         targetPos[0] = stateTemplate[0] + decideTimer;
         targetPos[1] = stateTemplate[1] + femoveTimer;
         targetPos[2] = stateTemplate[2] + markerCount;
      } else if ((spriteFlags & 16) != 0) {
         if (side == 0) {
            targetPos[0] = 12311 - Game.screenWidth / 2 + 128 + MathUtil.nextRandom() % 512;
         } else {
            targetPos[0] = 12311 + Game.screenWidth / 2 - 128 - MathUtil.nextRandom() % 512;
         }

         // getFirstFlag chooses between the two Y values. The special modes always take the second
         // value.
         targetPos[1] = getFirstFlag(entityIndex) != 0
               && Game.mode != 3
               && (Game.mode != 1 || Game.subMode != 4)
            ? 1
            : 32014;
         targetPos[2] = 312 + MathUtil.abs(MathUtil.nextSeed() % 624 / 4);
      } else if ((spriteFlags & 0x800) != 0) {
         targetPos[0] = 12311 + MathUtil.nextSeed() % (Game.screenWidth / 4);
         targetPos[1] = getFirstFlag(entityIndex) != 0
               && Game.mode != 3
               && (Game.mode != 1 || Game.subMode != 4)
            ? 1
            : 32014;
         targetPos[2] = 468 + MathUtil.nextRandom() % 156;
      } else if ((spriteFlags & 32) != 0) {
         if (side == 0) {
            targetPos[0] = 12311 - Game.screenWidth / 2 + Game.screenWidth / 6 + MathUtil.nextRandom() % Game.screenWidth / 6;
         } else if (side == 1) {
            targetPos[0] = 12311 + MathUtil.nextSeed() % Game.screenWidth / 6;
         } else {
            targetPos[0] = 12311 + Game.screenWidth / 2 - Game.screenWidth / 6 - MathUtil.nextRandom() % Game.screenWidth / 6;
         }

         targetPos[1] = getFirstFlag(entityIndex) != 0
               && Game.mode != 3
               && (Game.mode != 1 || Game.subMode != 4)
            ? -128
            : 32143;
         targetPos[2] = MathUtil.nextRandom() % 624 / 2;
         // Bit 2 makes shoot skip its normal range cap; passResult 6 still caps at
         // 7680.
         flags |= 2;
         int dist;
         // A target more than 10240 away is pulled back along the same bearing to 5120 short of
         // its distance. For example, a distance of 12000 ends up 6880 from shotData. The height
         // is also re-rolled lower.
         if ((dist = MathUtil.distance(shotData, targetPos)) > 10240) {
            int d = dist;
            int zx = 0;
            int angle = MathUtil.angleBetween(shotData, targetPos);
            d -= 5120;
            targetPos[0] = shotData[0] + (MathUtil.sin(angle) * d >> 16);
            targetPos[1] = shotData[1] + (MathUtil.cos(angle) * d >> 16);
            targetPos[2] = MathUtil.nextRandom() % 624 / 8;
         }
      } else if ((spriteFlags & 64) != 0) {
         targetPos[0] = 12311;
         targetPos[1] = getFirstFlag(entityIndex) != 0
               && Game.mode != 3
               && (Game.mode != 1 || Game.subMode != 4)
            ? 1
            : 32014;
         targetPos[2] = 468;
         // This assignment replaces the flags, so any bit 2 set from passResult is dropped. Bit 1
         // makes shoot scale the travel time by 332/256 and cap it at Game.limitScale.
         flags = 1;
      } else if ((spriteFlags & 128) != 0) {
         if (side == 0) {
            targetPos[0] = 12311 - Game.screenWidth - MathUtil.nextRandom() % Game.screenWidth / 2;
         } else {
            targetPos[0] = 12311 + Game.screenWidth + MathUtil.nextRandom() % Game.screenWidth / 2;
         }

         targetPos[1] = getFirstFlag(entityIndex) != 0
               && Game.mode != 3
               && (Game.mode != 1 || Game.subMode != 4)
            ? 0
            : 32015;
         if (Game.mode != 3 && (Game.mode != 1 || Game.subMode != 4)) {
            targetPos[2] = 312;
         } else {
            targetPos[2] = Game.homePos[2];
         }
      } else if ((spriteFlags & 256) != 0) {
         int offsetx = MathUtil.nextRandom() % (Game.screenWidth / 4);
         if (side == 0) {
            targetPos[0] = 12311 - Game.screenWidth / 2 - Game.screenWidth / 8 - offsetx;
         } else {
            targetPos[0] = 12311 + Game.screenWidth / 2 + Game.screenWidth / 8 + offsetx;
         }

         targetPos[1] = getFirstFlag(entityIndex) != 0
               && Game.mode != 3
               && (Game.mode != 1 || Game.subMode != 4)
            ? 0
            : 32015;
         if (Game.mode != 3 && (Game.mode != 1 || Game.subMode != 4)) {
            targetPos[2] = 312;
         } else {
            targetPos[2] = Game.homePos[2];
         }
      } else if ((spriteFlags & 512) != 0) {
         if (side == 0) {
            targetPos[0] = 12311 - Game.screenWidth / 2 + 102 - MathUtil.nextRandom() % 204;
         } else {
            targetPos[0] = 12311 + Game.screenWidth / 2 - 102 + MathUtil.nextRandom() % 204;
         }

         targetPos[1] = getFirstFlag(entityIndex) != 0
               && Game.mode != 3
               && (Game.mode != 1 || Game.subMode != 4)
            ? 1
            : 32014;
         targetPos[2] = 0;
      } else if ((spriteFlags & 1024) != 0) {
         int depth = MathUtil.nextRandom() % 204;
         if (waitCounter == 0 && Game.players[entityIndex].unit.getKind() != 2) {
            // When waitCounter is 0 and the unit kind is not 2, the depth is raised to at least 121.
            depth = MathUtil.max(depth, 121);
         }

         targetPos[0] = 12311 + MathUtil.abs(MathUtil.nextSeed() % (Game.screenWidth / 2));
         targetPos[1] = getFirstFlag(entityIndex) != 0
               && Game.mode != 3
               && (Game.mode != 1 || Game.subMode != 4)
            ? 0
            : 32015;
         targetPos[2] = depth + 522;
      } else if ((spriteFlags & 8192) != 0) {
         targetPos[0] = 12311 + MathUtil.nextSeed() % (Game.screenWidth / 2);
         targetPos[1] = getFirstFlag(entityIndex) != 0
               && Game.mode != 3
               && (Game.mode != 1 || Game.subMode != 4)
            ? 0
            : 32015;
         targetPos[2] = 936;
      } else if ((spriteFlags & 16384) != 0) {
         int targetYx = getFirstFlag(entityIndex) != 0
               && Game.mode != 3
               && (Game.mode != 1 || Game.subMode != 4)
            ? 0
            : 32015;
         int angle = MathUtil.angleOf(12311 - localEntity[0], targetYx - localEntity[1]);
         int dist = MathUtil.distanceTo(localEntity, 12311, targetYx);
         // The target stops 4633 short of the point, but never closer than 1280 to the entity. A
         // distance of 6000 gives 1367; a distance of 5000 gives 367, which is raised to 1280.
         int d = dist - 4633;
         d = MathUtil.max(d, 1280);
         targetPos[0] = localEntity[0] + (MathUtil.sin(angle) * d >> 16);
         targetPos[1] = localEntity[1] + (MathUtil.cos(angle) * d >> 16);
         targetPos[2] = 0;
         // Bit 16384 makes shoot add GameScreen3.speed to the travel time.
         flags |= 16384;
      }

      if ((spriteFlags & 4096) != 0) {
         int distance;
         // A target beyond 4096 is moved to exactly 4096 along the same bearing, and its height is
         // halved. Bit 4096 then makes shoot add clampDistance >> 5 to the speed.
         if ((distance = MathUtil.distance(localEntity, targetPos)) > 4096) {
            int angle = MathUtil.angleBetween(localEntity, targetPos);
            targetPos[0] = localEntity[0] + (MathUtil.sin(angle) << 12 >> 16);
            targetPos[1] = localEntity[1] + (MathUtil.cos(angle) << 12 >> 16);
            targetPos[2] >>= 1;
            flags |= 4096;
         }

         if (passResult == 0 && Game.players[entityIndex].unit.getMode() == 0) {
            // The height scales with level: level 50 gives 50 * 936 / 100 = 468.
            targetPos[2] = Game.players[entityIndex].unit.level * 936 / 100;
         }
      }

      // Only a non-zero sprite id is recorded in targetData[29].
      if (frameBuffer[tblIdx] != 0) {
         setOrder(targetData, 0, 0, 31);
         targetData[29] = spriteId;
      }

      return flags;
   }

   public static int computeSpeed(int[] entity, int distance, int speedParam) {
      int speedVal = 0;
      if (distance < 6400) {
         // entity[39] acts as a percentage between the base and top speeds. With base 100, top 200
         // and entity[39] at 50, the result is 150. A non-positive product adds nothing.
         speedVal = Game.baseSpeedNear + (entity[39] * (Game.topSpeedNear - Game.baseSpeedNear) > 0 ? entity[39] * (Game.topSpeedNear - Game.baseSpeedNear) / 100 : 0);
      } else if (distance < 8960) {
         speedVal = Game.baseSpeedMid + (entity[39] * (Game.topSpeedMid - Game.baseSpeedMid) > 0 ? entity[39] * (Game.topSpeedMid - Game.baseSpeedMid) / 100 : 0);
      } else {
         speedVal = Game.baseSpeedFar + (entity[39] * (Game.topSpeedFar - Game.baseSpeedFar) > 0 ? entity[39] * (Game.topSpeedFar - Game.baseSpeedFar) / 100 : 0);
      }

      if (Game.stage == 3) {
         // GameScreen3.speed must be non-zero here.
         speedVal += 3840 / GameScreen3.speed;
      }

      // speedParam becomes a percentage clamped to 50..130. A speedParam of 100 gives 130, so the
      // speed is multiplied by 1.3.
      int varA = speedParam * 130 / 100;
      int clamped = MathUtil.max(varA, 50);
      return speedVal * MathUtil.min(clamped, 130) / 100;
   }

   private static void shoot(int[] src, int flags) {
      int startX = localEntity[0];
      int startY = localEntity[1];
      int startZ = localEntity[2];
      int endX = targetPos[0];
      int endY = targetPos[1];
      int endZ = targetPos[2];
      int deltaX = endX - startX;
      int deltaY = endY - startY;
      int deltaZ = endZ - startZ;
      int horizDistance = MathUtil.sqrt(deltaX * deltaX + deltaY * deltaY);
      int param1 = 0;
      int param2 = 0;
      localEntity[6] = 16;
      // Slot 8 of the shooter's hit counts tallies launches.
      hitCounts[src[12]][8]++;
      pendingPass = null;
      Game.players[src[12]].moving = false;
      int clampDistance;
      if ((flags & 2) != 0) {
         if (passResult == 6) {
            clampDistance = MathUtil.min(horizDistance, 7680);
         } else {
            clampDistance = horizDistance;
         }
      } else {
         // The cap grows with entity[39]: at 100, it is 16640 + 2560 = 19200.
         clampDistance = MathUtil.min(horizDistance, 16640 + src[39] * 2560 / 100);
      }

      if (clampDistance < horizDistance) {
         // The scale is a whole percentage, so it truncates. 19200 of 24000 gives 80, and both
         // deltas shrink to 80%. deltaZ is not scaled.
         int clampDelta = clampDistance * 100 / horizDistance;
         deltaX = deltaX * clampDelta / 100;
         deltaY = deltaY * clampDelta / 100;
      }

      int speedParam = 10;
      if (passResult == 0 || passResult == 3) {
         speedParam = Game.players[src[12]].unit.level;
      }

      // The floor of 50 keeps the percentage in computeSpeed at 65 or more.
      if (speedParam < 50) {
         speedParam = 50;
      }

      int speed = computeSpeed(src, clampDistance, speedParam);
      if ((flags & 4096) != 0) {
         speed += clampDistance >> 5;
      }

      // The + 1 keeps the travel time at least 1. The speed must be non-zero.
      int travelTime = clampDistance / speed + 1;
      if ((flags & 16384) != 0) {
         travelTime += GameScreen3.speed;
      } else if ((flags & 1) != 0) {
         travelTime = MathUtil.min((travelTime * 332) >> 8, Game.limitScale);
      } else if (passResult == 1) {
         travelTime += GameScreen3.speed >> 1;
      }

      if (passResult == 3 && Game.frozen == 0) {
         // Stage 3 and stages 4 and above set up the trajectory and return early. Their param1 and
         // param2 stay 0 and no formation offset is applied; only stage 3 also zeroes
         // attackCounters[2].
         switch (Game.stage) {
            case 0:
            case 1:
               break;
            case 2:
               travelTime += GameScreen3.speed / 4;
               break;
            case 3:
               attackCounters[2] = 0;
               Trajectory.setup(localEntity, 0, travelTime, startX, startY, startZ, startX + deltaX, startY + deltaY, startZ + deltaZ, param1, param2);
               Game.setShotDone(false);
               return;
            default:
               Trajectory.setup(localEntity, 0, travelTime, startX, startY, startZ, startX + deltaX, startY + deltaY, startZ + deltaZ, param1, param2);
               Game.setShotDone(false);
               return;
         }

         // Stages 0 to 2 reach this point. They pass keeperX and keeperY on to the
         // trajectory.
         attackCounters[2] = 486;
         applyFormationOffset(localEntity, Game.homePos, Game.stage);
         param1 = keeperX;
         param2 = keeperY;
      } else if (passResult == 4) {
         if (targetPos[2] < 312) {
            travelTime += GameScreen3.speed / 8;
         } else if (src[28] != 96 && src[28] != 161) {
            travelTime += GameScreen3.speed / 2;
         } else {
            travelTime += GameScreen3.speed / 4;
         }
      }

      Trajectory.setup(localEntity, 0, travelTime, startX, startY, startZ, startX + deltaX, startY + deltaY, startZ + deltaZ, param1, param2);
      Game.setShotDone(false);
   }

   private static void initEffect(int[] src, int entityIdx, int effectType) {
      int angleArg = 0;
      int speed = 0;
      int distanceScale = 0;
      switch (effectType) {
         case 0:
            angleArg = src[22] + MathUtil.nextSeed() % 14;
            distanceScale = Game.rangeBase0;
            speed = 10;
            break;
         case 1:
            angleArg = src[14] + MathUtil.nextSeed() % 20;
            distanceScale = Game.rangeBase1;
            speed = 21;
            break;
         case 2:
            angleArg = src[22] + MathUtil.nextSeed() % 15;
            distanceScale = Game.rangeBase2;
            speed = 21;
            break;
         case 3:
            angleArg = src[22] + MathUtil.nextSeed() % 64;
            distanceScale = Game.rangeBase3;
            speed = 42;
            break;
         case 4:
            angleArg = src[22] + MathUtil.nextSeed() % 14;
            distanceScale = Game.rangeBase4;
            speed = 17;
            break;
         case 5:
            // This is a floating-point division, so the minimum is truncated to an int.
            int min = (int)(2560.0 / GameScreen3.speed);
            angleArg = src[14] + MathUtil.nextSeed() % 21;
            distanceScale = MathUtil.max(getSpeed() * 100 >> 8, min);
            speed = 32;
            break;
         case 6:
            angleArg = getDirection();
            distanceScale = Game.rangeBase6;
            speed = 3;
            break;
         default:
            break;
      }

      clearFlags();
      setCurrentEntity(src);
      // The two horizontal components come from angleArg scaled by distanceScale. The vertical
      // component uses the per-type constant in speed as its angle.
      localEntity[3] = MathUtil.sin(angleArg) * distanceScale >> 16;
      localEntity[4] = MathUtil.cos(angleArg) * distanceScale >> 16;
      localEntity[5] = MathUtil.sin(speed) * distanceScale >> 16;
      Game.players[entityIdx].moving = false;
      Game.players[entityIdx].ready = false;
      pendingPass = null;
      Game.setShotDone(false);
   }

	public static final void sendBall(int[] mob, int[] target, int flags)
	{
		int[] mobData = getCurrentRoute();
		boolean obstruct = false;

		if (Game.mode == 2)
		{
			if (target != getSecondaryTarget(mobData) && mobData != Game.keeper)
			{
				// 42 of 256 units is about 59 degrees. Side 0 checks for a target ahead in y near
				// angle 0, and side 1 checks the mirror near 128.
				if (getFirstFlag(Game.currentTeam) == 0
					&& mob[1] < target[1]
					&& MathUtil.angleDiff(MathUtil.angleBetween(mob, target), 0) < 42)
					obstruct = true;
				else if (getFirstFlag(Game.currentTeam) == 1
					&& mob[1] > target[1]
					&& MathUtil.angleDiff(MathUtil.angleBetween(mob, target), 128) < 42)
					obstruct = true;
			}
		}

		hitCounts[0][20] = 0;
		hitCounts[1][20] = 0;

		if (Game.checkRoute(mobData))
			Game.isHeld = true;
		else
			Game.isHeld = false;

		// Clears bits 0x2000, 0x100 and 0x20 before setting 4; 256 is set again in the short-move
		// branches.
		localEntity[6] &= ~0x2120;
		localEntity[6] |= 4;

		if ((flags & 32) != 0)
			localEntity[6] |= 8;

		attackCounters[0] = target[0];
		attackCounters[1] = target[1];
		attackCounters[2] = 0;

		int dx = target[0] - mob[0];
		int dy = target[1] - mob[1];
		int baseDistance = target == Game.ballEntity
			? MathUtil.sqrt(dx * dx + dy * dy)
			: (target[36] << 8);

		if (obstruct)
			baseDistance = (baseDistance * 588) >> 8;

		int distance = baseDistance;
		int travelDistance = baseDistance;
		boolean launch = true;
		int travelTime = 1;
		int curveX = 0;
		int curveY = 0;

		if (target.length > 9 && target[9] == 0)
			curveX = 0;

		if (getSecondFlag(Game.currentTeam) == 0)
			Game.entities[Game.currentTeam ^ 1].setTarget(null);

		if (Game.entities[Game.currentTeam].isInvulnerable)
		{
			modeSeq = 0;

			if ((flags & 0x18) != 0)
			{
				computeMoveDistance(mob, target,
					(distance = MathUtil.sqrt(dx * dx + dy * dy)) / pickSpeedDivisor(baseDistance, flags), flags);

				int angle;

				// Angles use 256 units per turn, so this is within 14 units of straight back
				// (128). The sideways shift direction depends on which side of x 12311 the target
				// is.
				if ((angle = MathUtil.angleBetween(target, mob)) > 114 && angle < 142)
				{
					int shift = target[0] < 12311
						? (target[7] << 3)
						: -(target[7] << 3);

					attackCounters[0] += shift;
				}

				dx = attackCounters[0] - mob[0];
				dy = attackCounters[1] - mob[1];
				launch = false;

				localEntity[6] |= 256;

				int steps = distance / Game.stepsA;
				int speed = Game.speedA;

				while (steps-- > 0)
					speed = (speed << 8) / Game.decayDivisor;

				// distance must be nonzero here.
				localEntity[3] = (speed * dx / distance);
				localEntity[4] = (speed * dy / distance);
			}
			else if (distance < 1280)
			{
				launch = false;

				localEntity[6] |= 256;

				int speed;
				int steps;

				if (Game.entities[Game.currentTeam].facing == target)
				{
					speed = Game.speedB;
					steps = distance / Game.stepsB;
				}
				else
				{
					speed = Game.speedC;
					steps = distance / Game.stepsA;
				}

				while (steps-- > 0)
					speed = (speed << 8) / Game.decayDivisor;

				localEntity[3] = (speed * dx / distance);
				localEntity[4] = (speed * dy / distance);
			}
			else
			{
				int moveTime = computeMoveDistance(mob, target,
					baseDistance
						/ pickSpeedDivisor(baseDistance, flags),
					flags);

				if (getSecondFlag(Game.currentTeam) == 2)
				{
					int[] aim = attackCounters;
					int[] origin = mob;
					int blocker;

					if (Game.playPhase == 2)
					{
						blocker = -1;
					}
					else
					{
						// nearest opponent whose body crosses the line from the shooter to the aim point
						int otherTeam = Game.currentTeam ^ 1;
						MathUtil.polygon[0][0] = origin[0];
						MathUtil.polygon[0][1] = origin[1];
						MathUtil.polygon[1][0] = aim[0];
						MathUtil.polygon[1][1] = aim[1];
						int aimDistance = MathUtil.abs(MathUtil.squaredDistance(origin, aim));
						// Starting value equals 32015 squared, so any crossing opponent nearer the
						// aim point than that becomes the best.
						int bestDistance = 1024960225;
						int bestIndex = -1;

						// Index 0 of the other team is never tested, and only opponents closer to
						// the aim point than the shooter count.
						for (int index = 1; index < 11; index++)
						{
							int[] player;

							if (MathUtil.abs(MathUtil.squaredDistance(player = units[otherTeam][index], aim)) < aimDistance)
							{
								// Each opponent is tested as a plus shape: a horizontal and then a
								// vertical segment, each 2144 long and centred on the player.
								MathUtil.polygon[2][0] = player[0] - 1072;
								MathUtil.polygon[2][1] = player[1];
								MathUtil.polygon[3][0] = player[0] + 1072;
								MathUtil.polygon[3][1] = player[1];
								boolean crossed = false;

								if (MathUtil.linesIntersect(0))
									crossed = true;

								if (!crossed)
								{
									MathUtil.polygon[2][0] = player[0];
									MathUtil.polygon[2][1] = player[1] - 1072;
									MathUtil.polygon[3][0] = player[0];
									MathUtil.polygon[3][1] = player[1] + 1072;

									if (MathUtil.linesIntersect(0))
										crossed = true;
								}

								int playerDistance;

								if (crossed && (playerDistance = MathUtil.abs(MathUtil.squaredDistance(player, aim))) < bestDistance)
								{
									bestDistance = playerDistance;
									bestIndex = index;
								}
							}
						}

						blocker = bestIndex;
					}

					if (Global.debugEnabled)
					{
						Camera.cursorX = (Camera.cursorPrevX = attackCounters[0]);
						Camera.cursorY = (Camera.cursorPrevY = attackCounters[1]);
					}

					if (blocker != -1)
					{
						// aim slightly to one side of the blocker, preferring the side nearer the goal
						int[] aimPoint = attackCounters;
						int[] start = mob;
						int angle = MathUtil.angleBetween(mob, aimPoint);
						int length = MathUtil.distance(start, aimPoint);
						// Both candidates keep the shooter-to-aim length, rotated 16 units (about
						// 22.5 degrees) each way.
						int leftX = start[0] + (MathUtil.sin(angle + 16) * length >> 16);
						int leftY = start[1] + (MathUtil.cos(angle + 16) * length >> 16);
						int rightX = start[0] + (MathUtil.sin(angle - 16) * length >> 16);
						int rightY = start[1] + (MathUtil.cos(angle - 16) * length >> 16);
						int goalY;

						if (getFirstFlag(Game.currentTeam) == 0)
							goalY = 32015;
						else
							goalY = 0;

						if (MathUtil.squaredDistancePoints(leftX, leftY, 12311, goalY) < MathUtil.squaredDistancePoints(rightX, rightY, 12311, goalY))
						{
							playerIndex = leftX;
							quadResult = leftY;
							perceptionDelay = rightX;
							facingAngle = rightY;
						}
						else
						{
							playerIndex = rightX;
							quadResult = rightY;
							perceptionDelay = leftX;
							facingAngle = leftY;
						}

						// The preferred side is kept only inside x 768..23854 and y 768..31247.
						// Otherwise the other side is tried, and if both fall outside, the
						// unchanged aim point is used.
						if (playerIndex < 768 || playerIndex > 23854 || quadResult < 768 || quadResult > 31247)
						{
							if (perceptionDelay >= 768 && perceptionDelay <= 23854 && facingAngle >= 768 && facingAngle <= 31247)
							{
								playerIndex = perceptionDelay;
								quadResult = facingAngle;
							}
							else
							{
								playerIndex = aimPoint[0];
								quadResult = aimPoint[1];
							}
						}

						attackCounters[0] = playerIndex;
						attackCounters[1] = quadResult;
					}
					else if (Global.debugEnabled)
					{
						playerIndex = -1;
						quadResult = -1;
						perceptionDelay = -1;
						facingAngle = -1;
					}

					if (blocker != -1)
						System.out.println("Blocked - player id == " + blocker);

					if (Global.debugEnabled)
					{
						Camera.blockedPlayer = blocker;
						Camera.blockingTeam = Game.currentTeam ^ 1;
					}
				}

				int offsetX = attackCounters[0] - mob[0];
				int offsetY = attackCounters[1] - mob[1];
				distance = MathUtil.sqrt(offsetX * offsetX + offsetY * offsetY);
				int percent;

				if (obstruct)
					percent = 75;
				else
					percent = 45;

				// A distance of 4000 becomes 1800, or 3000 when obstructed; time and offsets are
				// scaled the same way.
				travelDistance = (distance * percent) / 100;
				travelTime = (moveTime * percent) / 100;
				dx = (offsetX * percent) / 100;
				dy = (offsetY * percent) / 100;
			}
		}
		else if (Game.entities[Game.currentTeam].isSilenced)
		{
			attackCounters[2] = rangeForFlags(flags);
			// Travel is capped at 3840, and GameScreen3.speed is added to the flight time.
			travelDistance = MathUtil.min(baseDistance, 3840);
			int flightTime = travelDistance / pickSpeedDivisor(baseDistance, flags);
			travelTime = flightTime + GameScreen3.speed;
		}
		else if (Game.entities[Game.currentTeam].isBlocked)
		{
			if (Game.entities[Game.currentTeam].isRooted)
			{
				// Setting 32768 blocks the 80% shortening below and can select mode 6 in
				// computeMoveDistance.
				flags |= 32768;

				switch (Game.shotPhase)
				{
					case 0:
					case 1:
					case 2:
						attackCounters[2] = 486;
						setTargetIfValid(localEntity, Game.currentSlot(), Game.shotPhase);
						curveX = keeperX;
						curveY = keeperY;
						break;
					case 3:
						attackCounters[2] = 0;
						break;
					default:
						break;
				}
			}

			attackCounters[2] = rangeForFlags(flags);
			int stepTime = baseDistance
				/ pickSpeedDivisor(baseDistance,
					flags);
			travelTime = computeMoveDistance(mob, target, stepTime, flags);

			dx = attackCounters[0] - mob[0];
			dy = attackCounters[1] - mob[1];
			distance = MathUtil.sqrt(dx * dx + dy * dy);

			if (!((GameEntity) Game.entities[Game.currentTeam]).isRetreating && !Game.entities[Game.currentTeam].isTargeted
				&& (flags & 8) == 0 && (flags & 32768) == 0
				&& (flags & 32) == 0)
			{
				// Shortening applies only when nearestDistance for the 80% offset exceeds 1280 and
				// none of flags 8, 32 or 32768 are set.
				if (nearestDistance(
					dx * 80 / 100,
					dy * 80 /
						100,
					Game.currentTeam ^ 1) > 1280)
				{
					travelDistance = (distance * 80) / 100;
					travelTime = (travelTime * 80) / 100;
					dx = (dx * 80) / 100;
					dy = (dy * 80) / 100;
				}
			}
		}
		else
		{
			modeSeq = 6;
			attackCounters[2] = rangeForFlags(flags);
		}

		if (launch)
		{
			// Duration is the larger of the planned time and the time from distance.
			int duration = MathUtil.max(travelTime,
				travelDistance /
					pickSpeedDivisor(distance, flags));
			Trajectory.setup(localEntity, 0, duration, mob[0], mob[1], mob[2],
				mob[0] + dx, mob[1] + dy, attackCounters[2], curveX, curveY);
		}
		pendingPass = null;
		Game.entities[Game.currentTeam].clearFlagsB();
		Game.entities[Game.currentTeam].clearPaths();
		Game.cacheBuffer = null;

		// Pending updates are not flushed in play phases 2 and 3, but endFrame always runs.
		if (Game.playPhase != 3 && Game.playPhase != 2)
			FrameUpdater.flushPending();

		FrameUpdater.endFrame();

		if (Game.mode == 5)
			Game.applyState(true);
		else
			Game.applyState(false);
	}

	/**
	 * Bands are under 3840 low, under 8960 mid, otherwise high. In mode 17 above 3840 mid wins
	 * even over flag 8192. Every return value is used as a divisor.
	 */
	public static int pickSpeedDivisor(int speed, int flags)
	{
		if (Game.mode == 17 && speed > 3840)
			return Game.rangeMid;

		if ((flags & 8192) != 0)
			return Game.rangeFlagged;

		if (speed < 3840)
			return Game.rangeLow;

		if (speed < 8960)
			return Game.rangeMid;

		return Game.rangeHigh;
	}

	private static int computeMoveDistance(int[] mob, int[] target, int time, int flags)
	{
		attackCounters[0] = target[0];
		attackCounters[1] = target[1];
		int angle = MathUtil.angleBetween(mob, target);
		int turn = target == Game.ballEntity
			? 0
			: MathUtil.abs(MathUtil.wrappedDelta(angle, target[14]));

		// Precedence: flag 16, then 32, then 8 or a turn under 21, then 32768, then a turn under
		// 85. A ball target has turn 0, so without 16 or 32 it always gets mode 1.
		if ((flags & 16) != 0)
			modeSeq = 2;
		else if ((flags & 32) != 0)
			modeSeq = 3;
		else if ((flags & 8) != 0 || turn < 21)
			modeSeq = 1;
		else if ((flags & 32768) != 0)
			modeSeq = 6;
		else if (turn < 85)
			modeSeq = 4;
		else
			modeSeq = 5;

		switch (modeSeq)
		{
			case 1: // fall through
			case 2:
			{
				int heading = target[14];
				int range;

				if (Game.entities[Game.currentTeam].isBlocked)
				{
					range = accumulateSpeed(target, time, 360);
				}
				else if (modeSeq == 3 || modeSeq == 6)
				{
					range = 0;
				}
				else
				{
					range = accumulateSpeed(target, time, 360);
				}

				gatherCandidates(target, range << 1, heading, 64);

				if (modeSeq == 2)
				{
					tryStepToward(target, time, range, heading, 64, true);
					break;
				}

				// A step is tried only with at most 8 nearby opponents, since only 8 edge pairs
				// are stored; otherwise fallbackMove runs.
				if (candidateCount <= 8 && tryStepToward(target, time, range, heading, 64, false))
					break;

				fallbackMove(target, time);
				break;
			}
			case 3:
				if (target != Game.ballEntity)
				{
					if (Game.isClearFor(target, getFirstFlag(target[12] ^ 1)))
					{
						// Only y moves, by 1280 along the heading's cosine, unless
						// GameScreen3.speed is 12.
						int push = GameScreen3.speed == 12 ? 0 : 1280;
						attackCounters[1] += MathUtil.cos(target[14]) * push >> 16;
					}
				}
				break;
			case 4:
			{
				int heading = target[14];
				int range;
				// Mode 4 searches 1.5 times the range, while modes 1 and 2 search twice the range.
				gatherCandidates(target, (range = accumulateSpeed(target, time, 360)) * 3 / 2, heading, 64);

				if (candidateCount > 8 || !tryStepToward(target, time, range, heading, 64, false))
					fallbackMove(target, time);
				break;
			}
			case 5:
				fallbackMove(target, time);
				break;
			case 6:
				if (target == Game.ballEntity)
				{
				}
				break;
			default:
				break;
		}

		normalizeCoords(attackCounters);
		// Never returns less than 1.
		return MathUtil.max(time, 1);
	}

	private static void gatherCandidates(int[] origin, int distance, int facing, int fov)
	{
		int otherTeam = origin[12] ^ 1;
		int distSq = distance * distance;
		candidateCount = 0;

		for (int i = 0; i < 11; i++)
		{
			int[] entity = units[otherTeam][i];

			if (MathUtil.squaredDistance(origin, entity) < distSq)
			{
				int angle = MathUtil.angleBetween(origin, entity);

				// An fov of 128 or more skips the angle test.
				if (fov >= 128 || MathUtil.abs(MathUtil.wrappedDelta(facing, angle)) <= fov)
				{
					// Entries are stored as index and angle pairs, so candidateSlots needs 22
					// slots.
					candidateSlots[(candidateCount << 1)] = i;
					candidateSlots[((candidateCount << 1) + 1)] = angle;
					candidateCount++;
				}
			}
		}
	}

	private static void fallbackMove(int[] origin, int distance)
	{
		int cachedSpeed;
		// reach is never below Game.speedCap.
		int reach = MathUtil.max(cachedSpeed = accumulateSpeed(origin, distance, 256), Game.speedCap);
		gatherCandidates(origin, reach, 0, 128);
		int otherTeam = origin[12] ^ 1;
		int offsetX = 0;
		int offsetY = 0;

		for (int i = 0; i < candidateCount; i++)
		{
			int[] entity = units[otherTeam][candidateSlots[(i << 1)]];
			// Adding 128 turns the bearing around, so each point lies reach away from the opponent
			// back toward the origin. With no candidates the aim stays at the origin.
			int facing = candidateSlots[((i << 1) + 1)] + 128 & 0xFF;

			int targetX = entity[0] + (MathUtil.sin(facing) * reach >> 16);
			int targetY = entity[1] + (MathUtil.cos(facing) * reach >> 16);
			offsetX += targetX - origin[0];
			offsetY += targetY - origin[1];
		}

		attackCounters[0] = origin[0] + offsetX;
		attackCounters[1] = origin[1] + offsetY;
	}

	private static boolean tryStepToward(int[] origin,
		int distance,
		int cachedSpeed,
		int facing,
		int fov,
		boolean force)
	{
		boolean success = false;
		int otherTeam = origin[12] ^ 1;
		// pathSlots needs 16 slots.
		int idx = MathUtil.min(candidateCount, 8);

		for (int i = 0; i < idx; i++)
		{
			int[] entity = units[otherTeam][candidateSlots[(i << 1)]];
			int angle = candidateSlots[((i << 1) + 1)];
			// Each opponent blocks a sector bounded by points a quarter turn (64 of 256) either
			// side of its bearing, pushed out by its own reach.
			int minusAngle = (angle - 64) & 0xFF;
			int minusSpeed = accumulateSpeed(entity, distance, 256);
			int minusX = entity[0] + (MathUtil.sin(minusAngle) * minusSpeed >> 16);
			int minusY = entity[1] + (MathUtil.cos(minusAngle) * minusSpeed >> 16);
			pathSlots[(i << 1)] = MathUtil.angleOf(minusX - origin[0], minusY - origin[1]);
			int plusAngle = (minusAngle + 128) & 0xFF;
			int plusSpeed = accumulateSpeed(entity, distance, 256);
			int plusX = entity[0] + (MathUtil.sin(plusAngle) * plusSpeed >> 16);
			int plusY = entity[1] + (MathUtil.cos(plusAngle) * plusSpeed >> 16);
			pathSlots[((i << 1) + 1)] = MathUtil.angleOf(plusX - origin[0], plusY - origin[1]);
		}

		int checkA = facing;
		int checkB = facing;
		int bestA;
		int bestB;

		// widen both angles until they leave every blocked sector
		do
		{
			bestA = checkA;
			bestB = checkB;

			for (int i = 0; i < candidateCount && i < 8; i++)
			{
				int va = (i << 1);
				int vb = ((i << 1) + 1);

				if (MathUtil.isInWrappedRange(checkA,
					pathSlots[va],
					pathSlots[vb]))
					checkA = pathSlots[va];

				if (MathUtil.isInWrappedRange(checkB,
					pathSlots[va],
					pathSlots[vb]))
					checkB = pathSlots[vb];
			}
		} while (checkA != bestA && checkB != bestB);

		int deltaA = MathUtil.abs(MathUtil.wrappedDelta(facing, checkA));
		int deltaB = MathUtil.abs(MathUtil.wrappedDelta(facing, checkB));
		// The step counts as clear when at least one escape angle is within a quarter turn of the
		// facing.
		boolean clear = (deltaA > 64 && deltaB > 64) ? false : true;

		if (clear || force)
		{
			int chosenAngle = clear
				? (deltaA < deltaB
					? checkA
					: checkB)
				: facing + (MathUtil.nextSeed() % 32);
			int moveDx = MathUtil.sin(chosenAngle) * cachedSpeed >> 16;
			int moveDy = MathUtil.cos(chosenAngle) * cachedSpeed >> 16;
			attackCounters[0] = origin[0] + moveDx;
			attackCounters[1] = origin[1] + moveDy;
			success = true;
		}

		return success;
	}

	private static int accumulateSpeed(int[] mobData, int range, int cap)
	{
		int total = 0;
		int pos = 0;
		int currentAngle = mobData[23];
		int accel = getSpeedScale(mobData);

		if ((queueIndex & 6) != 0)
			pos = 0 + (CharMetrics.getSpeed(1) >> 1);

		for (; pos < range; pos++)
		{
			if (currentAngle == cap)
			{
				// Once the angle reaches the cap it no longer changes, so the remaining range -
				// pos steps are added at once; for example 360 * 256 >> 8 = 360 per step, and 10
				// steps left add 3600.
				total += (currentAngle * accel >> 8) * (range - pos);
				break;
			}

			currentAngle = stepAngle(currentAngle, cap, mobData[44]);
			total += (currentAngle * accel >> 8);
		}

		return total;
	}

	private static void renderActor(int[] entity, int objectType, int speed, int targetAngle)
	{
		int x = entity[0];
		int y = entity[1];
		int noseHeight = 0;
		int broadside = 384;
		int scale = CharMetrics.leadFrames(targetAngle);
		// Gives which third of the field, centred on x 12311, the ball is in. With fieldSize 6000
		// and the ball at 13000: 3689 / 2000 = 1.
		int targetX = MathUtil.abs((Game.ballPos[0] - (12311 - Game.fieldSize / 2)) / (Game.fieldSize / 3));
		int targetY = MathUtil.min(targetX, 2);

		if(objectType == 1 || objectType == 3)
		{
			if ((speed & 1024) != 0)
			{
				broadside = 512;
				scale = MathUtil.min(scale << 1, CharMetrics.getSpeed(targetAngle));
			}

			// When mirrored, the ball's third picks the side instead of bits 256 and 512.
			if ((!Game.mirrored && (speed & 256) != 0) || (Game.mirrored && targetY == 0))
			{
				x -= broadside;
			}
			else if ((!Game.mirrored && (speed & 512) != 0) || (Game.mirrored && targetY == 2))
			{
				x += broadside;
			}
		}
		else if(objectType == 2)
		{
			scale = MathUtil.min(scale << 1, CharMetrics.getSpeed(targetAngle));
			noseHeight =
				MathUtil.max(targetAngle == 53
					? targetPos[2] - 543
					: targetPos[2] - 486,
					0);
		}

		Trajectory.setup(entity, 1, MathUtil.max(scale, 1),
			entity[0], entity[1], 0, x, y, noseHeight, 0, 0);
	}

	public static final void bindSource(int[] arr, int i)
	{
		Ball.activeEntity = arr;
		moveMode = i;
		aiFrameTimer = Game.baseLayout;
	}

    // Searches outward from the heading's octant for the nearest non-empty slot.
    private static int findFreeSlot(int side, int heading) {
        int offset = 0;
        // Maps a 0..255 heading to one of 8 octants, rounded by half an octant: heading 250 gives
        // (266 & 255) >> 5 = 0. At least one entry in the row must be non-null.
        int start = (heading + 16 & 0xff) >> 5;

        // Checks start + offset first, then start - offset, so ties go to the clockwise side.
        for (; Routes.routeGrid[side][start + offset & 7] == null; offset++) {
            if (Routes.routeGrid[side][start - offset & 7] != null) {
                return start - offset & 7;
            }
        }

        return start + offset & 7;
    }

    public static int[] getPrimaryTarget(int[] unit) {
        int index;
        if (unit == null) {
            return null;
        } else if ((index = unit[32]) == -1) {
            return null;
        } else {
            return units[unit[12]][index];
        }
    }

    public static int[] getSecondaryTarget(int[] unit) {
        int index;
        if (unit == null) {
            return null;
        } else if ((index = unit[33]) == -1) {
            return null;
        } else {
            return units[unit[12]][index];
        }
    }

    public static final void setPrimaryTarget(int[] unit, int[] other) {
        if (other == null) {
            unit[32] = -1;
        } else {
            unit[32] = other[9];
        }
    }

    public static final void setSecondaryTarget(int[] unit, int[] other) {
        // Unlike the primary setter, this needs a non-null other.
        unit[33] = other[9];
    }

    private static void findTarget(int[] unit) {
        int saved = unit[22];
        // The heading is briefly set to 64 or 192 (a quarter turn either way) for the lookup and
        // then restored.
        unit[22] = MathUtil.nextRandom() % 100 < 50 ? 64 : 192;
        int[] found = Game.findRouteEntry(unit, unit[12], 4);
        unit[22] = saved;
        if (found == null) {
            found = Game.findRouteEntryFrom(unit, unit[12], 0, units[unit[12]][0], null);
        }

        if (found != null) {
            unit[32] = found[9];
        }
    }

    public static final void chooseTargets(int[] unit) {
        // The early exits are: cooldown still running, the local ball already holding a target, or
        // an aggressive team.
        if (unit[34] > 0 || unit == Game.localBall && (unit[32] != -1 || unit[33] != -1)
                || ((Team) Game.entities[unit[12]]).isAggressive) {
            return;
        }
        boolean isActiveUnit = unit == pendingPass;
        int side = unit[12];
        int oldPrimary = unit[32];
        int oldSecondary = unit[33];
        unit[32] = -1;
        unit[33] = -1;
        int bestPrimary = Integer.MAX_VALUE;
        int bestSecondary = Integer.MAX_VALUE;
        int heading = unit[22];

        if (isActiveUnit && Game.isSlotBlocked(getFirstFlag(unit[12])) || unit[28] == 10) {
            int dx = 12311 - unit[0];
            int dy;
            if (getFirstFlag(side) == 1) {
                dy = 1543 - unit[1];
            } else {
                dy = 30472 - unit[1];
            }

            heading = MathUtil.angleOf(dx, dy);
        }

        for (int j = 0; j < 11; j++) {
            int[] other;
            if ((other = units[side][j]) != unit && other[52] != 2
                    && (Game.entities[side].lastCommand != null && Game.entities[side].lastCommand != other
                            || Game.entities[side].lastCommand == null)) {
                int wrapped;
                int dist = MathUtil.abs(wrapped = MathUtil.wrappedDelta(heading, other[35] + 128 & 0xff));
                int slotAge = other[36];
                // The signed delta is used, not its absolute value, so at equal age the teammate
                // on the negative side wins. Example: age 10 and delta -20 give 10240 - 5120 =
                // 5120.
                int score = slotAge * 1024 + wrapped * 256;
                if (slotAge < 30) {
                    if (dist < 56 && score < bestPrimary) {
                        bestPrimary = score;
                        unit[32] = other[9];
                    }
                } else if (slotAge < 80 && other[9] != 0 && dist < 32 && score < bestSecondary) {
                    unit[33] = other[9];
                }
            }
        }

        int wrapped;
        int dist;
        if (unit[32] == -1 && unit[33] == -1 && Game.entities[side].lastCommand != null
                && Game.entities[side].lastCommand[52] != 2
                && (dist = MathUtil.abs(wrapped = MathUtil.wrappedDelta(heading,
                        Game.entities[side].lastCommand[35] + 128 & 0xff))) < 56) {
            unit[32] = Game.entities[side].lastCommand[9];
        }

        // The cooldown restarts only when the choice changed and at least one target is set.
        if ((unit[32] != oldPrimary || unit[33] != oldSecondary) && (unit[32] != -1 || unit[33] != -1)) {
            unit[34] = Game.shotCooldown;
        }
    }

    public static final void pickFallbackTarget(int[] unit) {
        int side = unit[12];
        int oldSecondary = unit[33];
        unit[32] = -1;
        unit[33] = -1;
        int bestCost = Integer.MAX_VALUE;
        int heading = unit[22];
        if (Game.isSlotBlocked(getFirstFlag(unit[12])) || unit[28] == 10) {
            int dx = 12311 - unit[0];
            int dy;
            if (getFirstFlag(side) == 1) {
                dy = 1543 - unit[1];
            } else {
                dy = 30472 - unit[1];
            }

            heading = MathUtil.angleOf(dx, dy);
        }

        for (int j = 0; j < 11; j++) {
            int[] other;
            if ((other = units[side][j]) != unit && other[52] != 2) {
                boolean ok = true;
                boolean blocked = Game.isBlocked(other);
                if (getFirstFlag(side) == 1) {
                    if (other[1] > unit[1]) {
                        ok = false;
                    }
                } else if (other[1] < unit[1]) {
                    ok = false;
                }

                if (ok && !blocked) {
                    int targetX = Game.pointerX;
                    int targetY = Game.pointerY;
                    // This writes the pointer bearing into each candidate's slot 35, so the
                    // teammates' stored value changes as a side effect.
                    other[35] = MathUtil.angleOf(targetX - unit[0], targetY - unit[1]) & 0xff;
                    int wrapped = MathUtil.wrappedDelta(heading, other[35] + 128 & 0xff);
                    int age = other[36];
                    if (age < 80 && other[9] != 0 && age * 1024 + wrapped * 256 < bestCost) {
                        unit[33] = other[9];
                    }
                }
            }
        }

        // Primary is always cleared here, but the previous secondary is kept when no candidate
        // qualifies.
        if (unit[33] == -1) {
            unit[33] = oldSecondary;
        }

    }

    private static int rangeForFlags(int flags) {
        int base = 0;
        int range;
        // The first matching flag wins, so the order of these tests sets priority. 0x804 tests two
        // bits, and 65664 is 0x10080.
        if ((flags & 8) != 0 && Game.entities[Game.currentIndex].isBlocked) {
            range = 217;
        } else if ((flags & 2) != 0) {
            range = 384;
        } else if ((flags & 0x804) != 0) {
            range = 486;
        } else if ((flags & 16384) != 0) {
            range = 256;
        } else if ((flags & 1024) != 0) {
            range = 486 + (Game.windBonus >> 1);
        } else if ((flags & 65664) != 0) {
            range = 716;
        } else if ((flags & 512) != 0) {
            range = 128;
        } else {
            range = 0;
        }

        return range;
    }

    // Picks a jittered heading, refreshed every 15 calls, and pushes it out of the cone toward the other unit.
    public static int smoothDirection(int[] unit, int[] other) {
        int v;
        // The countdown and cached heading are static, so all units share one 15-call refresh
        // cycle; each refresh adds a jitter of up to 20 to unit[22].
        if (--holdTimer <= 0) {
            hcTimer = v = unit[22] + MathUtil.nextSeed() % 21;
            holdTimer = 15;
        } else {
            v = hcTimer;
        }

        int angle = MathUtil.angleBetween(unit, other);
        // 262144 is 512 squared: within 512 units the cone is centred a quarter turn off the
        // unit's own heading, on the side where the other unit lies.
        if (MathUtil.squaredDistance(unit, other) < 262144) {
            angle = unit[22] + ((MathUtil.wrappedDelta(unit[22], angle) > 0 ? 1 : -1) << 6);
        }

        int left = angle - 49 & 0xff;
        int right = angle + 49 & 0xff;
        // A heading inside the ±49 cone is snapped to whichever cone edge is nearer the current
        // heading.
        if (MathUtil.isInWrappedRange(v, left, right)) {
            int heading = unit[22];
            v = MathUtil.angleDiff(left, heading) < MathUtil.angleDiff(right, heading) ? left : right;
        }

        return v;
    }

    private static void chaseTarget(int[] unit, int[] other) {
        int dist = MathUtil.squaredDistance(unit, other);
        // -13 is ~12, which clears bits 4 and 8 before they are re-evaluated.
        unit[6] &= -13;
        if (dist < 262144) {
            if (unit[28] == 139 && other[28] == 138) {
                unit[22] = other[22];
            }

            int angle;
            int diff;
            // Only a neighbour 32 to 96 off the heading, roughly abeam, sets a side bit and costs
            // one from slot 23.
            if ((diff = MathUtil.angleDiff(angle = MathUtil.angleBetween(unit, other), unit[22])) > 32 && diff < 96) {
                if (MathUtil.wrappedDelta(unit[22], angle) < 0) {
                    unit[6] |= 8;
                    unit[23]--;
                } else {
                    unit[6] |= 4;
                    unit[23]--;
                }
            }
        }

    }

    private static boolean isBlocked(int[] unit, int[] other, boolean useAnchor) {
        int cx;
        int cy;
        if (useAnchor) {
            cx = defendX;
            cy = defendY;
        } else {
            cx = anchorX;
            cy = anchorY;
        }

        // This is false whenever the unit is nearer the reference point than the other unit;
        // otherwise it tests for a bearing within a quarter turn of the other's.
        if (MathUtil.squaredDistanceTo(unit, cx, cy) < MathUtil.squaredDistanceTo(other, cx, cy)) {
            return false;
        } else {
            int angle;
            int lo = (angle = MathUtil.angleBetweenPoints(cx, cy, other[0], other[1])) - 64 & 0xff;
            int unitAngle;
            if (MathUtil.isInWrappedRange(unitAngle = MathUtil.angleBetweenPoints(cx, cy, unit[0], unit[1]), lo,
                    angle + 64 & 0xff)) {
                return true;
            } else {
                return false;
            }
        }
    }

    private static void updatePosition(int[] unit) {
        int speed = 2560;
        if (Game.currentIndex != unit[12]) {
            speed = 640;
        }

        unit[15] = unit[25];
        unit[16] = unit[26];
        // The offset along slot 60 applies only while y is strictly between 2560 and 29455; the
        // result is then clamped to x 512..24110 and y 512..31503.
        if (unit[16] > 2560 && unit[16] < 29455) {
            unit[15] += MathUtil.sin(unit[60]) * speed >> 16;
            unit[16] += MathUtil.cos(unit[60]) * speed >> 16;
        }

        int[] alias = unit;
        unit[15] = MathUtil.max(alias[15], 512);
        alias[15] = MathUtil.min(alias[15], 24110);
        alias[16] = MathUtil.max(alias[16], 512);
        alias[16] = MathUtil.min(alias[16], 31503);
    }

    public static final int findNearestNeighbor(int[] unit, int side) {
        int best = 1;
        int bestDist = 1073741824;
        boolean found = false;
        // Index 0 is never scanned. The excluded index is also returned when no teammate passes.
        int excluded = localEntity[10] >> 1;

        for (int j = 1; j < 11; j++) {
            int unusedA = 0;
            int unusedB = 0;
            if (units[side][j] != unit && j != excluded) {
                int ballAngle = MathUtil.angleBetween(unit, localEntity);
                int mateAngle = MathUtil.angleBetween(unit, units[side][j]);
                // The bounds are compared unwrapped, so the window is used as a plain range after
                // masking.
                if (units[side][j][52] != 2 && units[side][j][28] != 117 && mateAngle < (ballAngle + 64 & 0xff)
                        && mateAngle > (ballAngle - 64 & 0xff)) {
                    int dx = unit[0] - units[side][j][0];
                    int dy = unit[1] - units[side][j][1];
                    if (dx * dx + dy * dy < bestDist) {
                        bestDist = dx * dx + dy * dy;
                        best = j;
                        // Side effect: this records the last improving candidate and the frame it
                        // was chosen.
                        activeEntity = units[side][j];
                        aiFrameTimer = Game.frameStamp;
                        found = true;
                    }
                }
            }
        }

        if (!found) {
            best = excluded;
        }

        return best;
    }

    private static final int nearestDistance(int x, int y, int side) {
        // -1 marks "no distance yet"; indices 1..10 are scanned and the square root of the
        // smallest squared distance is returned.
        int best = -1;

        for (int j = 1; j < 11; j++) {
            int ox = units[side][j][0];
            int oy = units[side][j][1];
            int dx = ox - x;
            int dy = oy - y;
            int d2;
            if ((d2 = dx * dx + dy * dy) < best || best == -1) {
                best = d2;
            }
        }

        return MathUtil.sqrt(best);
    }

    public static final void applyAvoidance(int[] unit, int[] target, int mode) {
        int scaled;
        int clamped;
        // Speed scales linearly with distance in 8-bit fixed point, clamped to 512..4608. A
        // distance of 5760 gives (5760<<8)/11520 = 128, and 4608*128 >> 8 = 2304.
        int speed = MathUtil.max(
                clamped = MathUtil.min(scaled = 4608 * ((MathUtil.distance(unit, target) << 8) / 11520) >> 8, 4608),
                512);
        int[] dest;
        if (Game.phase != 6 && !dirtyFlag) {
            dest = target;
        } else {
            dest = localEntity;
            // Once phase 6 is seen, enabled stays set and later calls steer by the local entity.
            dirtyFlag = true;
        }

        int angle = MathUtil.angleOf(target[0] - unit[0], target[1] - unit[1]);
        // Modes 2 and 3 stop movement and clear hasTarget. Modes 0 and 1 turn a quarter turn in
        // mirrored directions. Any other mode keeps the direct bearing and leaves hasTarget alone.
        if (mode != 3 && mode != 2) {
            if (mode == 0) {
                if (dest[0] < 12311) {
                    if (getFirstFlag(target[12] ^ 1) == 1) {
                        if (dirtyFlag) {
                            angle -= 64;
                        } else {
                            angle += 64;
                        }
                    } else if (!dirtyFlag) {
                        angle -= 64;
                    } else {
                        angle += 64;
                    }
                } else if (getFirstFlag(target[12] ^ 1) == 1) {
                    if (!dirtyFlag) {
                        angle -= 64;
                    } else {
                        angle += 64;
                    }
                } else if (dirtyFlag) {
                    angle -= 64;
                } else {
                    angle += 64;
                }

                angle &= 255;
                hasTarget = true;
            } else if (mode == 1) {
                if (dest[0] < 12311) {
                    if (getFirstFlag(target[12] ^ 1) == 1) {
                        if (dirtyFlag) {
                            angle += 64;
                        } else {
                            angle -= 64;
                        }
                    } else if (!dirtyFlag) {
                        angle += 64;
                    } else {
                        angle -= 64;
                    }
                } else if (getFirstFlag(target[12] ^ 1) == 1) {
                    if (!dirtyFlag) {
                        angle += 64;
                    } else {
                        angle -= 64;
                    }
                } else if (dirtyFlag) {
                    angle += 64;
                } else {
                    angle -= 64;
                }

                angle &= 255;
                hasTarget = true;
            }
        } else {
            speed = 0;
            hasTarget = false;
        }

        keeperX = MathUtil.sin(angle) * speed >> 16;
        keeperY = MathUtil.cos(angle) * speed >> 16;
        // The output components are quartered.
        keeperX >>= 2;
        keeperY >>= 2;
    }

    public static final void applyFormationOffset(int[] unit, int[] target, int mode) {
        int scaled;
        int clamped;
        // Same scaling: distance 5120 gives 128, and 3072*128 >> 8 = 1536, within 512..3072.
        int speed = MathUtil.max(
                clamped = MathUtil.min(scaled = 3072 * ((MathUtil.distance(unit, target) << 8) / 10240) >> 8, 3072),
                512);
        int baseY = getFirstFlag(Game.currentIndex) == 0 ? 32015 : 0;
        int angle = MathUtil.angleOf(12311 - target[0], baseY - target[1]);
        if (mode != 2 && mode != 3) {
            if (mode == 1) {
                // Mode 1 reverses the bearing by a half turn.
                angle += 128;
                angle &= 255;
            }
        } else {
            speed = 0;
        }

        keeperX = MathUtil.sin(angle) * speed >> 16;
        keeperY = MathUtil.cos(angle) * speed >> 16;
    }

    private static void updateMovement(int[] unit) {
        int angle = 0;
        int magnitude = 0;
        int spare = 0;
        int dist;
        int scaled;
        int clamped;
        int[] leader2;
        if (Game.mode == 1) {
            int[] opponent = Game.getOpponent();
            dist = MathUtil.distance(unit, opponent);
            angle = MathUtil.angleBetween(localEntity, opponent) + 128 & 0xff;
            // The stand-off distance is dist*24 >> 8 clamped to 512..1536; dist 16384 gives 1536.
            // In any mode other than 0 or 1 the result is the local entity's own position.
            magnitude = MathUtil.min(clamped = MathUtil.max(scaled = dist * 24 >> 8, 512), 1536);
            if (Game.turn == 0) {
                angle += 32;
                angle &= 255;
            } else if (Game.turn == 1) {
                angle -= 32;
                angle &= 255;
            }
        } else if (Game.mode == 0) {
            leader2 = Game.leader;
            dist = MathUtil.distance(localEntity, leader2);
            angle = MathUtil.angleBetween(localEntity, leader2) + 128 & 0xff;
            magnitude = MathUtil.min(clamped = MathUtil.max(scaled = dist * 24 >> 8, 768), 1792);
            if (Game.turn == 0 || Game.turn == 1) {
                if ((Game.turn != 0 || leader2[0] <= 12311) && (Game.turn != 1 || leader2[0] >= 12311)) {
                    angle -= 32;
                    angle &= 255;
                } else {
                    angle += 32;
                    angle &= 255;
                }
            }
        }

        unit[15] = localEntity[0] + (MathUtil.sin(angle) * magnitude >> 16);
        unit[16] = localEntity[1] + (MathUtil.cos(angle) * magnitude >> 16);
        // Only y is clamped here.
        unit[16] = MathUtil.max(unit[16], 128);
        unit[16] = MathUtil.min(unit[16], 31887);
    }

    private static void setStance(int[] unit, int dir, int speed) {
        int angle = MathUtil.angleBetween(unit, localEntity);
        if (dir == 0) {
            angle -= 64;
        } else if (dir == 1) {
            angle += 64;
        } else if (dir == 3) {
            angle += 128;
        }

        int a2 = angle & 0xff;
        unit[15] = unit[0] + (MathUtil.sin(a2) * speed >> 16);
        unit[16] = unit[1] + (MathUtil.cos(a2) * speed >> 16);
        // Both headings are taken from target to unit, the reverse of the step just set.
        unit[21] =
                unit[22] = MathUtil.angleOf(unit[0] - unit[15], unit[1] - unit[16]);
    }

    private static boolean inMoveRange(int actor, int x, int y, int z) {
        return inMoveRangeFor(actor, 0, x, y, z);
    }

    private static boolean inMoveRangeFor(int actor, int offset, int x, int y, int z) {
        int index;
        // Side effect: this changes Game's current index before the cursor is read.
        Game.setCurrentIndex(index = Routes.getRouteIndex(actor) + offset);
        int dx;
        int dsq = (dx = Game.cursorPos[0] - x) * dx;
        int dy;
        int dsy = (dy = Game.cursorPos[1] - y) * dy;
        int reach = 217 + localEntity[7];
        int limit;
        if (hasTarget && Settings.isActive()) {
            // This cube is compared against a squared distance, so dashing widens the radius by a
            // factor of sqrt(reach): reach 300 gives about 5196 instead of 300. The cube fits in
            // an int only while reach is at most 1290.
            limit = reach * reach * reach;
        } else {
            limit = reach * reach;
        }

        // The height must also lie within 76 of z, inclusive.
        if (dsq + dsy <= limit && Game.cursorPos[2] >= z - 76 && Game.cursorPos[2] <= z + 76) {
            return true;
        } else {
            return false;
        }
    }

    public static void updateCombatTargets() {
        Team team = Game.entities[Game.currentIndex];
        if (Game.phase != 2 || !isFrozen() || getSecondFlag(Game.currentIndex) != 2) {
            return;
        }

        int[] current = getCurrentRoute();
        int[] r1 = current;
        int[] unusedRoute = current;
        // Only acts when slot 45 exceeds 60; paths are cleared unless the team target's slot 34 is
        // still positive.
        if ((current[45] > 60 ? 1 : 0) != 0) {
            if (Game.entities[Game.currentIndex].target == null
                    || Game.entities[Game.currentIndex].target[34] <= 0) {
                team.clearPaths();
            }

            int[] primary;
            if ((primary = getPrimaryTarget(r1)) != null && isInAttackLane(primary)) {
                team.path = primary;
            }

            int[] secondary;
            if ((secondary = getSecondaryTarget(r1)) != null && isInAttackLane(secondary)
                    && !Game.isSlotBlocked(getFirstFlag(r1[12]))) {
                Game.selectBall(secondary[12] ^ 1);
                copyRange(secondary, Game.formationSpacing, Game.pivot, 182);
                team.waypoints = secondary;
            }

        }
    }

    private static boolean isInAttackLane(int[] unit) {
        int speedY = MathUtil.cos(unit[14]) >> 16;
        int lane;
        // Accepts a target whose lane product is positive and below 2560.
        if ((lane = (Game.targetYs[unit[12] ^ 1] - unit[1]) * speedY) > 0 && lane < 2560) {
            return true;
        } else {
            return false;
        }
    }

    // Intersects the line from the local entity to the target with the horizontal line at the unit's y.
    private static int computeFacingSide(int[] unit) {
        // Coordinates are shifted down by 8 before intersecting; the result is shifted back before
        // it is compared with the unit's x.
        MathUtil.polygon[0][0] = localEntity[0] >> 8;
        MathUtil.polygon[0][1] = localEntity[1] >> 8;
        MathUtil.polygon[1][0] = targetPos[0] >> 8;
        MathUtil.polygon[1][1] = targetPos[1] >> 8;
        MathUtil.polygon[2][0] = 0;
        MathUtil.polygon[2][1] = unit[1] >> 8;
        MathUtil.polygon[3][0] = 24622;
        MathUtil.polygon[3][1] = unit[1] >> 8;
        MathUtil.linesIntersect(0);
        // This returns 256 when the unit is right of the intersection and 512 otherwise.
        if (unit[0] - (MathUtil.intersection[0] << 8) > 0) {
            return 256;
        } else {
            return 512;
        }
    }

    private static boolean isSpecialUnit() {
        int[] current = getCurrentRoute();
        // This is true only for index 0 with one of the listed codes in slot 28.
        if (getCurrentIndex() == 0
                && (current[28] == 29 || current[28] == 15 || current[28] == 90 || current[28] == 80
                        || current[28] == 27 || current[28] == 179 || current[28] == 181 || current[28] == 188
                        || current[28] == 189)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Folds the ball's height into unit[36], which updateAi has just set from the ground distance,
     * so a ball high above a unit does not count as near it.
     */
    private static void updateDistance(int[] unit)
    {
        int dz = localEntity[2] - unit[2];
        unit[36] = MathUtil.sqrt((unit[36] * unit[36] << 16) + dz * dz >> 16);
    }

    /**
     * A restart is set up: its taker (actions 11, 12 and 29 name themselves) has not yet put the
     * ball back in play.
     */
    private static boolean isSetPiece()
    {
        return Game.restartTaker != null;
    }

    /**
     * The match state: 0 while no match is in play. The tackle (59) and the duel (91) run in open
     * play and call fouls only while it is non-zero.
     */
    private static int getSetPieceType()
    {
        return Game.matchState;
    }

    /**
     * Play is halted for a moment: a pause is counting down or the match waits.
     */
    private static boolean isStoppage()
    {
        return Game.pauseTimer > 0 || Game.waiting;
    }

    /**
     * A match state is queued to follow the current action.
     */
    private static boolean isWaitingRestart()
    {
        return Game.nextState != -1;
    }

    private static boolean isBallInFlight()
    {
        return localEntity[2] > 0;
    }

    /**
     * Nobody carries the ball.
     */
    private static boolean isBallLoose()
    {
        return pendingPass == null;
    }

    /**
     * A unit dragging the ball back (bit 0x10000, set by action 32) keeps it from the opponent in
     * front.
     */
    private static boolean isShielding(int[] unit)
    {
        return (unit[6] & 0x10000) != 0;
    }

    /**
     * Snaps the heading to the target point on the unit's next step (bit 64 of unit[17]).
     */
    private static void updateHeading(int[] unit)
    {
        unit[17] |= 64;
    }

    /**
     * The unit lets the ball go: it is no longer held (isFrozen) or carried.
     */
    private static void releaseBall(int[] unit)
    {
        localEntity[6] &= ~32;
        pendingPass = null;
    }
}
