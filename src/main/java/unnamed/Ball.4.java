package unnamed;

public final class Ball {

	public static int frameCount;
	public static int[] blockedTiles;
	public static int[] ballTargets;
	private static int[] loadedTable;
	public static int[] activeUnit;
	public static int[][][] units;
	public static int[] localEntity;
	public static short[][] hitCounts;
	public static int[] attackCounters;
	public static int[] targetPos;
	public static int[] cachedValues;
	private static int[] scratch;
	private static byte[] byteTable;
	private static short[] paletteOffsets;
	public static boolean hasTarget;
	public static int currentPlayer;
	public static int attackMode;
	public static int[] cachedRoute;
	public static int entityCount;
	private static int[] cachedPath;
	public static boolean dashReady;
	public static boolean enabled;
	public static int[] boxBuffer;
	private static int[] frameBuffer;
	private static boolean attackDone;
	public static boolean frameReady;
	public static int nextAction;
	private static int[] activeEntity;
	private static int lockCount;

	public static final void step(int[] entity) {
		// While this entity holds the lock, steering is skipped and velocity halves on every call.
		// The lock is released only after lockCount calls.
		if (activeEntity == entity) {
			--lockCount;
			entity[3] >>= 1;
			entity[4] >>= 1;
			if (lockCount == 0) {
				activeEntity = null;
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

	private static void setFixedSpeed(int[] entity, int speed) {
		entity[17] |= 8192;
		entity[23] = speed;
	}

	private static void setShortRange(int[] entity) {
		entity[17] |= 2048;
	}

	private static boolean tryPathStep(int[] entity) {
		// The first matching reach check wins, so the order decides which state code is set.
		if (isWithinReach(15, entity[0], entity[1], 638)) {
			findTarget(entity);
			setStateCode(entity, 0, 0, 165);
			return true;
		} else if (isWithinReach(15, entity[0], entity[1], 486)) {
			findTarget(entity);
			setStateCode(entity, 0, 0, 165);
			return true;
		} else if (isWithinReach(21, entity[0], entity[1], 128)) {
			setStateCode(entity, 0, 0, 164);
			return true;
		} else if (isWithinReach(17, entity[0], entity[1], 0)) {
			setStateCode(entity, 0, 0, 163);
			return true;
		} else {
			return false;
		}
	}

	private static boolean tryRetreat(int[] entity, int actorIndex) {
		if (isWithinReach(15, entity[0], entity[1], 486)) {
			setStateCode(entity, 0, 0, 167);
			Game.actors[actorIndex].holding = false;
			return true;
		} else if (isWithinReach(18, entity[0], entity[1], 0)) {
			setStateCode(entity, 0, 0, 166);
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
		Game.setDecayRate(frames = Camera.getSpeedAt(entity[63]));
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

	public static final int[] getRouteEntry(int[] entity) {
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

		setStateCode(leader, targetX, targetY, 124);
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
		activeUnit = null;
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

}
