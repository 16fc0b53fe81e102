package unnamed;

public final class Ball {
   public static int frameCount;
   private static int lastPhase;
   public static int[] ballTargets;
   private static int[] loadedTableO;
   public static int[] activeUnit;
   public static int[][][] units;
   public static int[] localEntity;
   public static short[][] hitCounts;
   public static int[] attackCounters;
   public static int[] targetPos;
   private static byte[] byteTable;
   private static short[] paletteOffsets;
   public static int attackMode;
   public static int entityCount;
   public static int bestScore;
   public static int activeSlot;
   public static boolean enabled;
   private static int aimTimer;
   private static int[] frameBuffer;
   private static int offsetX;
   private static int comboCount;
   private static int offsetZ;
   public static int fallbackTarget;
   public static int altY;
   private static int[] markerTable;

   /**
    * True only for codes 8, 9, 10, 11 and 17.
    */
   private static boolean isAttackCode(int code) {
      return code == 11 || code == 9 || code == 10 || code == 8 || code == 17;
   }

   // Picks the shot target for the given code and side; returns the shot flags.
   private static int computeSpriteFlags(int[] shotData, int entityIndex, int code, int side) {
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
      if (attackMode == 2) {
         flags |= 2;
      }

      // XOR with 1 pairs the units, so entity 0 targets unit 1 and entity 3 targets unit 2; only
      // row 0 of that unit is read.
      int[] targetData = units[entityIndex ^ 1][0];
      // frameBuffer holds two ints per code: the sprite id, then the sprite flags. For example,
      // code 5 reads entries 10 and 11.
      int tblIdx = code << 1;
      copyValues(targetData, markerTable, 0, 9);
      int spriteId = frameBuffer[tblIdx];
      int spriteFlags;
      // Only the first matching bit in this chain places the target: 1, 2, 8, 16, 0x800, 32, 64,
      // 128, 256, 512, 1024, 8192, then 16384. Bit 4096 is tested afterwards and can combine with
      // any of them.
      if (((spriteFlags = frameBuffer[tblIdx + 1]) & 1) != 0) {
         int frameIdx = spriteId << 2;
         int lookId = loadedTableO[frameIdx];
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
         int offset = Camera.getAdvance(lookId) - Camera.getBearing(lookId);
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

         renderActor(markerTable, 1, actorFlags, lookId);
         Trajectory.interpolate(markerTable, 1, offset);
         // byteTable has eight entries per code, chosen by the slot. The entry times 3 indexes an
         // (x, y, z) triple in paletteOffsets. For example, code 2 and slot 3 read byteTable[19];
         // if that holds 5, the triple is at 15, 16 and 17.
         int idx = byteTable[(code << 3) + offsetIdx] * 3;
         offsetX = paletteOffsets[idx];
         comboCount = paletteOffsets[idx + 1];
         offsetZ = paletteOffsets[idx + 2];
         targetPos[0] = markerTable[0] + offsetX;
         targetPos[1] = markerTable[1] + comboCount;
         targetPos[2] = markerTable[2] + offsetZ;
      } else if ((spriteFlags & 2) != 0) {
         int targetYx = Game.mode != 3 && (Game.mode != 1 || Game.subMode != 4)
            ? targetData[14]
            : 128;
         int lookIdx = loadedTableO[spriteId << 2];
         int slot = findFreeSlot(lookIdx, targetYx);
         int offsetx = Camera.getAdvance(lookIdx) - Camera.getBearing(lookIdx);
         renderActor(markerTable, 2, 0, lookIdx);
         Trajectory.interpolate(markerTable, 1, offsetx);
         int idxx = byteTable[(code << 3) + slot] * 3;
         offsetX = paletteOffsets[idxx];
         // Only the X and Z offsets apply here, and the marker height is replaced by
         // Game.fixedHeight before the offset is added.
         comboCount = 0;
         offsetZ = paletteOffsets[idxx + 2];
         markerTable[2] = Game.fixedHeight;
         targetPos[0] = markerTable[0] + offsetX;
         targetPos[1] = markerTable[1] + comboCount;
         targetPos[2] = markerTable[2] + offsetZ;
      } else if ((spriteFlags & 8) != 0) {
         int targetYx = Game.mode != 3 && (Game.mode != 1 || Game.subMode != 4)
            ? targetData[14]
            : 128;
         int lookId = loadedTableO[spriteId << 2];
         int slot = findFreeSlot(lookId, targetYx);
         int idxxx = byteTable[(code << 3) + slot] * 3;
         offsetX = paletteOffsets[idxxx];
         comboCount = paletteOffsets[idxxx + 1];
         offsetZ = paletteOffsets[idxxx + 2];
         targetPos[0] = markerTable[0] + offsetX;
         targetPos[1] = markerTable[1] + comboCount;
         targetPos[2] = markerTable[2] + offsetZ;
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
         // Bit 2 makes launchProjectile skip its normal range cap; attackMode 6 still caps at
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
         // This assignment replaces the flags, so any bit 2 set from attackMode is dropped. Bit 1
         // makes launchProjectile scale the travel time by 332/256 and cap it at Game.limitScale.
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
         if (lastPhase == 0 && Game.players[entityIndex].unit.getKind() != 2) {
            // When lastPhase is 0 and the unit kind is not 2, the depth is raised to at least 121.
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
         // Bit 16384 makes launchProjectile add GameScreen3.speed to the travel time.
         flags |= 16384;
      }

      if ((spriteFlags & 4096) != 0) {
         int distance;
         // A target beyond 4096 is moved to exactly 4096 along the same bearing, and its height is
         // halved. Bit 4096 then makes launchProjectile add clampDistance >> 5 to the speed.
         if ((distance = MathUtil.distance(localEntity, targetPos)) > 4096) {
            int angle = MathUtil.angleBetween(localEntity, targetPos);
            targetPos[0] = localEntity[0] + (MathUtil.sin(angle) << 12 >> 16);
            targetPos[1] = localEntity[1] + (MathUtil.cos(angle) << 12 >> 16);
            targetPos[2] >>= 1;
            flags |= 4096;
         }

         if (attackMode == 0 && Game.players[entityIndex].unit.getMode() == 0) {
            // The height scales with level: level 50 gives 50 * 936 / 100 = 468.
            targetPos[2] = Game.players[entityIndex].unit.level * 936 / 100;
         }
      }

      // Only a non-zero sprite id is recorded in targetData[29].
      if (frameBuffer[tblIdx] != 0) {
         setRange(targetData, 0, 0, 31);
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

   private static void launchProjectile(int[] src, int flags) {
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
      activeUnit = null;
      Game.players[src[12]].moving = false;
      int clampDistance;
      if ((flags & 2) != 0) {
         if (attackMode == 6) {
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
      if (attackMode == 0 || attackMode == 3) {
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
      } else if (attackMode == 1) {
         travelTime += GameScreen3.speed >> 1;
      }

      if (attackMode == 3 && Game.frozen == 0) {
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

         // Stages 0 to 2 reach this point. They pass bestScore and activeSlot on to the
         // trajectory.
         attackCounters[2] = 486;
         applyFormationOffset(localEntity, Game.homePos, Game.stage);
         param1 = bestScore;
         param2 = activeSlot;
      } else if (attackMode == 4) {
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

      resetMotion();
      setCurrentEntity(src);
      // The two horizontal components come from angleArg scaled by distanceScale. The vertical
      // component uses the per-type constant in speed as its angle.
      localEntity[3] = MathUtil.sin(angleArg) * distanceScale >> 16;
      localEntity[4] = MathUtil.cos(angleArg) * distanceScale >> 16;
      localEntity[5] = MathUtil.sin(speed) * distanceScale >> 16;
      Game.players[entityIdx].moving = false;
      Game.players[entityIdx].ready = false;
      activeUnit = null;
      Game.setShotDone(false);
   }
}
