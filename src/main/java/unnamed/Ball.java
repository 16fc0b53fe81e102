package unnamed;

public final class Ball
{
    public static int frameCount;
    public static int[] lastPath;
    public static int[] shootTarget;
    private static int[] adTable3;
    public static int[] pendingPass;
    public static int[][][] units;
    public static int[] localEntity;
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
            if(units[GameState.getUserTeam()][aiObj][75] > maxAIValue)
            {
                maxAIValue = units[GameState.getUserTeam()][aiObj][75];
                // The returned value is the lineup entry, not the slot index.
                bestPlayer = GameData.lineups[0][aiObj];
            }

        return bestPlayer;
    }

    public static final void copyPlayerValues()
    {
        // unit[65..70] of the frameCount lineup entry go to statDisplay[10..15].
        for(int k = 0; k < 6; k++)
            GameData.statDisplay[k + 10] = units[GameState.getUserTeam()][GameData.lineups[0][frameCount]][k + 65];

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
                if(GameState.gameMode == 1 || GameState.gameMode == 6)
                {
                    int drain;
                    if(unit[23] < 180)
                    {
                        drain = 0;
                    } else
                    {
                        // A unit[47] above 80 lowers the level by 2 and one above 60 by 1.
                        // MathUtil.max then keeps the rate at 1 or more.
                        int level = GameState.fatigueLevel;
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
                    if(GameState.phase != 15 && GameState.phase != 7 && GameState.phase != 16 && unit[28] != 141 && unit[28] != 142 && unit[28] != 18 && unit[28] != 23 && unit[28] != 18 && unit[28] != 75)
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
                        GameState.touchBall(unit, ii << 1 | t);
                }
                // A teammate of the current route holder claims the target only while that
                // holder's unit[36] is above 2.
                if((unit[6] & 0x20) != 0 && !stop && ii != 0 && GameState.phase == 2 && (t != getCurrentType() || unit == getCurrentRoute() || t == getCurrentType() && getCurrentRoute()[36] > 2) && isWithinReach(unit))
                {
                    if(GameState.possessingTeam != t)
                        GameState.triggerEvent(12, getCurrentRoute(), null);
                    setTarget(unit, t);
                }
                // 0x20 is cleared every frame, so it must be set again each frame to take effect.
                unit[6] &= ~0x20;
            }

            if(GameState.matchType == 4)
            {
                if(GameState.phase == 2)
                    if(GameState.isBallHeld())
                    {
                        aiEventTimer++;
                        // With == the release fires once per hold. The timer resets only when the
                        // ball is not held.
                        if(aiEventTimer == Settings.fps * 3)
                            GameState.forceRelease(false);
                    } else
                    {
                        aiEventTimer = 0;
                    }
                continue;
            }
            if(candidate == null || GameState.phase != 2)
                continue;
            chooseTargets(candidate);
            if(!GameState.isBallHeld())
            {
                aiEventTimer = 0;
                continue;
            }
            aiEventTimer++;
            if(aiEventTimer > Settings.fps)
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
        new StringBuffer().append("GameLogic.m_controller[team].m_180turn ").append(((TeamController) GameState.controllers[group]).isIdle).toString();
        new StringBuffer().append("GameLogic.m_controller[team].m_crossBallIntoPenaltyArea ").append(GameState.controllers[group].isSpawning).toString();
        new StringBuffer().append("GameLogic.m_controller[team].m_passBall").append(((TeamController) GameState.controllers[group]).isAggressive).toString();
        new StringBuffer().append("GameLogic.m_controller[team].m_microgamePass").append(GameState.controllers[group].isBlocked).toString();
        // Controller flags are tested in this priority order, and each branch clears its own flag
        // so it acts only once.
        if(((TeamController) GameState.controllers[group]).isIdle)
        {
            if(unit[23] != 0)
                setOrder(unit, 0, 0, 32);
            else
                setOrder(unit, 0, 0, 140);
            ((TeamController) GameState.controllers[group]).isIdle = false;
            return;
        }
        if(GameState.controllers[group].isSpawning)
        {
            GameState.controllers[group].isSpawning = false;
            ((TeamController) GameState.controllers[group]).isRetreating = false;
            // x is the same 12311 that resetState puts in localEntity[0]. Only y depends on
            // getFirstFlag(group).
            setOrder(unit, 12311, getFirstFlag(group) == 0 ? 28926 : 3089, 172);
            return;
        }

        if(!((TeamController) GameState.controllers[group]).isAggressive && !GameState.controllers[group].isTargeted && (moveMode != 3 || aiFrameTimer <= 0 || unit != activeEntity))
        {
            if(((TeamController) GameState.controllers[group]).isRetreating || moveMode == 2 && aiFrameTimer > 0 && unit == activeEntity)
            {
                int[] target = null;
                int target2jmp = 0;
                units[group][unit[9]][66]++;
                GameState.triggerEvent(1, units[group][unit[9]], null);
                int isinArea = 0;
                // The first teammate in slots 1..10, other than this unit and not in state 52 ==
                // 2, that passes isAreaValid is taken. Otherwise the secondary or primary target
                // is used, and failing both a wander target on the opposing group is used.
                if(GameState.controllers[group].isBlocked)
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
                    if(GameState.controllers[group].isBlocked && getSecondaryTarget(unit) != null)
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
                        int roll = MathUtil.random() % 100;
                        if(GameState.isInShootingRange(target, getFirstFlag(target[12] ^ 1)))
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
                    target = GameState.looseTarget;
                }
                initEntity(unit, target, k, -1);
                ((TeamController) GameState.controllers[group]).isRetreating = false;
                activeEntity = null;
                // Binding happens only for a long pass (bit 0x20) to a real teammate, never to
                // looseTarget.
                if(getSecondFlag(group) == 0 && target != GameState.looseTarget && (k & 0x20) != 0)
                    bindSource(target, 5);
                return;
            }
            else
            if(GameState.controllers[group].isDead || moveMode == 1 && aiFrameTimer > 0 && unit == activeEntity)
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
            if(GameState.controllers[group].isReady)
            {
                resetIdleState(unit);
                return;
            }
            else
            if(GameState.controllers[group].isWaiting || moveMode == 0 && aiFrameTimer > 0 && unit == activeEntity)
            {
                abortCommand(unit);
                GameState.controllers[group].isWaiting = false;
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
        if(GameState.controllers[group].isTargeted)
            lobFlag = 0;
        int[] receiver;
        if(GameState.controllers[group].isBlocked)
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
            if(GameState.controllers[group].isBlocked && unit[33] != 0 && GameState.controllers[group].stats.accuracy > 50)
            {
                if(GameState.isShotChance(getFirstFlag(group)))
                    lobFlag = 32;
                param1 = lobFlag | 4;
            } else
            {
                param1 = 1;
            }
            // The 0x10 bit marks a pass to the same receiver recorded in facing by the previous
            // isFleeing pass.
            if(GameState.controllers[group].facing == receiver)
                param1 |= 0x10;
            GameState.controllers[group].facing = null;
            if(GameState.controllers[group].isTargeted)
                param1 |= 8;
            initEntity(unit, receiver, param1, -1);
            ((TeamController) GameState.controllers[group]).isAggressive = false;
            ((TeamController) GameState.controllers[group]).isRetreating = false;
            GameState.controllers[group].isTargeted = false;
            activeEntity = null;
            if(((TeamController) GameState.controllers[group]).isFleeing)
            {
                unit[29] = 119;
                GameState.controllers[group].facing = receiver;
                ((TeamController) GameState.controllers[group]).isFleeing = false;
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
                if(unit[64] > Settings.fps / 4)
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
            } else if(unit[28] == 9 && oldTask == 2 && unit[64] < Settings.fps / 3)
            {
                task = 2;
            } else
            {
                if(!((TeamController) GameState.controllers[actualGroup]).isAggressive)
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
}
