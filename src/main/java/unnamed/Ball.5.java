package unnamed;

final public class Ball {
    static private int[] commandBuffer;
    static private int commandFlags;
    static public int frameCount;
    static public int[] ballTargets;
    static public int[][][] units;
    static public int[] localEntity;
    static public short[][] hitCounts;
    static public int[] formationOffsets;
    static public int[] attackCounters;
    static public int[] activeUnit;
    static public int entityCount;
    static private int[] candidateList;
    static public int commandId;
    static private int layoutMode;
    static private boolean attackDone;
    static private boolean ambushMode;
    static public int[] cachedRoute;
    static public int[] cacheI;
    static public int orderCode;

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
    static private boolean isWithinReachAt(int[] passer, int toX, int toY, int toZ) {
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
        activeUnit = null;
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
            cachedRoute = null;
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
                sendAction(dashTarget, 0, 0, 0);
            } else if (v1 != 91) {
                sendAction(dashTarget, 0, 0, 14);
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
                sendAction(unit, 0, 0, 154);
                unit[30] = 2;
                unit[29] = 34;
                sendAction(dashTarget, 0, 0, 14);
            } else {
                sendAction(unit, 0, 0, 9);
                if (unit == cachedRoute && layoutMode > 0) {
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
                        sendAction(units[owner][i], 0, 0, 74);
                    }
                }
            } else if (tactic == 8) {
                clearVelocity(localEntity);
                FrameUpdater.begin();
                // Starts at slot 1, while tactic 1 below includes slot 0. Both send each unit to
                // its stored position in fields 25 and 26.
                for (i = 1; i < 11; ++i) {
                    sendAction(units[owner][i], units[owner][i][25], units[owner][i][26], 71);
                }
            } else if (tactic == 1) {
                clearVelocity(localEntity);
                FrameUpdater.flush();
                for (i = 0; i < 11; ++i) {
                    sendAction(units[owner][i], units[owner][i][25], units[owner][i][26], 71);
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
                    sendAction(units[owner][i], 12311, 16007 + MathUtil.nextRandom() % 750 * (getFirstFlag(owner) == 1 ? 2 : -2), 3);
                    d += 716;
                }
            } else if (tactic == 6) {
                for (i = 0; i < 11; ++i) {
                    sendAction(units[owner][i], 0, 16007, 73);
                }
            } else if (tactic == 5) {
                for (i = 0; i < 11; ++i) {
                    units[owner][i][0] = units[owner][i][25];
                    units[owner][i][1] = units[owner][i][26];
                    sendAction(units[owner][i], 0, 0, 0);
                }
            } else if (tactic == 0) {
                for (i = 0; i < 11; ++i) {
                    sendAction(units[owner][i], 0, 0, 0);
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
        int[] nearestIdleUnit = units[owner][formationOffsets[unitType]];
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
        Game.pendingCommand = command;
        commandBuffer = buffer;
        commandFlags = flags;
        if ((flags & 32) != 0) {
            localEntity[6] |= 8;
        }

        if ((flags & 1) == 0) {
            sendAction(unit, 0, 0, 191);
        } else {
            sendAction(unit, 0, 0, 190);
        }

        // Field 30 is recomputed from field 63 after the action is sent.
        unit[30] = Camera.project(unit[63]);
    }

    private static void abortCommand(int[] unit) {
        sendAction(unit, 0, 0, 38);
        // When the owning team's second flag is set, the entity's target is cleared along with the
        // abort.
        if (getSecondFlag(unit[12]) == 2) {
            Game.entities[unit[12]].setTarget(null);
        }
        unit[30] = Camera.project(unit[63]);
    }

}
