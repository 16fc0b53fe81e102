package unnamed;

public final class Ball {
    public static int frameCount;
    public static int[] blockedTiles;
    public static int[] ballTargets;
    public static int[] activeUnit;
    public static int[][][] units;
    public static int[] localEntity;
    public static short[][] hitCounts;
    public static int[] attackCounters;
    public static int[] targetPos;
    public static int[] focusPos;
    public static int[] cacheI;
    private static byte[] byteTable;
    public static int[] cachedRoute;
    private static int layoutMode;
    private static int[] cachedPath;
    public static int bestScore;
    public static int activeSlot;
    public static boolean dashReady;
    public static boolean enabled;
    private static int[] frameBuffer;
    private static int recoverTimer;
    private static int smoothCountdown;
    private static boolean ambushMode;
    public static int fallbackTarget;
    public static int fallbackY;
    public static int anchorX;
    public static int anchorY;
    public static int altX;
    public static int[] lastPath;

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
        boolean isActiveUnit = unit == activeUnit;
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
        if (--smoothCountdown <= 0) {
            recoverTimer = v = unit[22] + MathUtil.nextSeed() % 21;
            smoothCountdown = 15;
        } else {
            v = recoverTimer;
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

    private static void markRetreating(int[] unit, int[] other) {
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

    private static boolean isWithinSector(int[] unit, int[] other, boolean useAnchor) {
        int cx;
        int cy;
        if (useAnchor) {
            cx = anchorX;
            cy = anchorY;
        } else {
            cx = fallbackTarget;
            cy = fallbackY;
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
                        cachedRoute = units[side][j];
                        layoutMode = Game.frameStamp;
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
        if (Game.phase != 6 && !enabled) {
            dest = target;
        } else {
            dest = localEntity;
            // Once phase 6 is seen, enabled stays set and later calls steer by the local entity.
            enabled = true;
        }

        int angle = MathUtil.angleOf(target[0] - unit[0], target[1] - unit[1]);
        // Modes 2 and 3 stop movement and clear dashReady. Modes 0 and 1 turn a quarter turn in
        // mirrored directions. Any other mode keeps the direct bearing and leaves dashReady alone.
        if (mode != 3 && mode != 2) {
            if (mode == 0) {
                if (dest[0] < 12311) {
                    if (getFirstFlag(target[12] ^ 1) == 1) {
                        if (enabled) {
                            angle -= 64;
                        } else {
                            angle += 64;
                        }
                    } else if (!enabled) {
                        angle -= 64;
                    } else {
                        angle += 64;
                    }
                } else if (getFirstFlag(target[12] ^ 1) == 1) {
                    if (!enabled) {
                        angle -= 64;
                    } else {
                        angle += 64;
                    }
                } else if (enabled) {
                    angle -= 64;
                } else {
                    angle += 64;
                }

                angle &= 255;
                dashReady = true;
            } else if (mode == 1) {
                if (dest[0] < 12311) {
                    if (getFirstFlag(target[12] ^ 1) == 1) {
                        if (enabled) {
                            angle += 64;
                        } else {
                            angle -= 64;
                        }
                    } else if (!enabled) {
                        angle += 64;
                    } else {
                        angle -= 64;
                    }
                } else if (getFirstFlag(target[12] ^ 1) == 1) {
                    if (!enabled) {
                        angle += 64;
                    } else {
                        angle -= 64;
                    }
                } else if (enabled) {
                    angle += 64;
                } else {
                    angle -= 64;
                }

                angle &= 255;
                dashReady = true;
            }
        } else {
            speed = 0;
            dashReady = false;
        }

        bestScore = MathUtil.sin(angle) * speed >> 16;
        activeSlot = MathUtil.cos(angle) * speed >> 16;
        // The output components are quartered.
        bestScore >>= 2;
        activeSlot >>= 2;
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

        bestScore = MathUtil.sin(angle) * speed >> 16;
        activeSlot = MathUtil.cos(angle) * speed >> 16;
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

    private static void moveAtAngle(int[] unit, int dir, int speed) {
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

    private static boolean isWithinReach(int actor, int x, int y, int z) {
        return isWithinReach(actor, 0, x, y, z);
    }

    private static boolean isWithinReach(int actor, int offset, int x, int y, int z) {
        int index;
        // Side effect: this changes Game's current index before the cursor is read.
        Game.setCurrentIndex(index = Routes.getRouteIndex(actor) + offset);
        int dx;
        int dsq = (dx = Game.cursorPos[0] - x) * dx;
        int dy;
        int dsy = (dy = Game.cursorPos[1] - y) * dy;
        int reach = 217 + localEntity[7];
        int limit;
        if (dashReady && Settings.isActive()) {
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
}
