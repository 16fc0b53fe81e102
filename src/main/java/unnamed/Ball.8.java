package unnamed;

public final class Ball {

	public static final void moveActor(int[] mob, int[] target, int flags)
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
			moveMode = 0;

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
						MathUtil.segmentPoints[0][0] = origin[0];
						MathUtil.segmentPoints[0][1] = origin[1];
						MathUtil.segmentPoints[1][0] = aim[0];
						MathUtil.segmentPoints[1][1] = aim[1];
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
								MathUtil.segmentPoints[2][0] = player[0] - 1072;
								MathUtil.segmentPoints[2][1] = player[1];
								MathUtil.segmentPoints[3][0] = player[0] + 1072;
								MathUtil.segmentPoints[3][1] = player[1];
								boolean crossed = false;

								if (MathUtil.segmentsIntersect(0))
									crossed = true;

								if (!crossed)
								{
									MathUtil.segmentPoints[2][0] = player[0];
									MathUtil.segmentPoints[2][1] = player[1] - 1072;
									MathUtil.segmentPoints[3][0] = player[0];
									MathUtil.segmentPoints[3][1] = player[1] + 1072;

									if (MathUtil.segmentsIntersect(0))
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

						if (MathUtil.distanceBetween(leftX, leftY, 12311, goalY) < MathUtil.distanceBetween(rightX, rightY, 12311, goalY))
						{
							clampedX = leftX;
							clampedY = leftY;
							altX = rightX;
							altY = rightY;
						}
						else
						{
							clampedX = rightX;
							clampedY = rightY;
							altX = leftX;
							altY = leftY;
						}

						// The preferred side is kept only inside x 768..23854 and y 768..31247.
						// Otherwise the other side is tried, and if both fall outside, the
						// unchanged aim point is used.
						if (clampedX < 768 || clampedX > 23854 || clampedY < 768 || clampedY > 31247)
						{
							if (altX >= 768 && altX <= 23854 && altY >= 768 && altY <= 31247)
							{
								clampedX = altX;
								clampedY = altY;
							}
							else
							{
								clampedX = aimPoint[0];
								clampedY = aimPoint[1];
							}
						}

						attackCounters[0] = clampedX;
						attackCounters[1] = clampedY;
					}
					else if (Global.debugEnabled)
					{
						clampedX = -1;
						clampedY = -1;
						altX = -1;
						altY = -1;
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
						curveX = bestScore;
						curveY = activeSlot;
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
			moveMode = 6;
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
		playArenaSound = null;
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
			moveMode = 2;
		else if ((flags & 32) != 0)
			moveMode = 3;
		else if ((flags & 8) != 0 || turn < 21)
			moveMode = 1;
		else if ((flags & 32768) != 0)
			moveMode = 6;
		else if (turn < 85)
			moveMode = 4;
		else
			moveMode = 5;

		switch (moveMode)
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
				else if (moveMode == 3 || moveMode == 6)
				{
					range = 0;
				}
				else
				{
					range = accumulateSpeed(target, time, 360);
				}

				gatherCandidates(target, range << 1, heading, 64);

				if (moveMode == 2)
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
					// Entries are stored as index and angle pairs, so candidateList needs 22
					// slots.
					candidateList[(candidateCount << 1)] = i;
					candidateList[((candidateCount << 1) + 1)] = angle;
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
			int[] entity = units[otherTeam][candidateList[(i << 1)]];
			// Adding 128 turns the bearing around, so each point lies reach away from the opponent
			// back toward the origin. With no candidates the aim stays at the origin.
			int facing = candidateList[((i << 1) + 1)] + 128 & 0xFF;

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
		// edgeAngles needs 16 slots.
		int idx = MathUtil.min(candidateCount, 8);

		for (int i = 0; i < idx; i++)
		{
			int[] entity = units[otherTeam][candidateList[(i << 1)]];
			int angle = candidateList[((i << 1) + 1)];
			// Each opponent blocks a sector bounded by points a quarter turn (64 of 256) either
			// side of its bearing, pushed out by its own reach.
			int minusAngle = (angle - 64) & 0xFF;
			int minusSpeed = accumulateSpeed(entity, distance, 256);
			int minusX = entity[0] + (MathUtil.sin(minusAngle) * minusSpeed >> 16);
			int minusY = entity[1] + (MathUtil.cos(minusAngle) * minusSpeed >> 16);
			edgeAngles[(i << 1)] = MathUtil.angleOf(minusX - origin[0], minusY - origin[1]);
			int plusAngle = (minusAngle + 128) & 0xFF;
			int plusSpeed = accumulateSpeed(entity, distance, 256);
			int plusX = entity[0] + (MathUtil.sin(plusAngle) * plusSpeed >> 16);
			int plusY = entity[1] + (MathUtil.cos(plusAngle) * plusSpeed >> 16);
			edgeAngles[((i << 1) + 1)] = MathUtil.angleOf(plusX - origin[0], plusY - origin[1]);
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
					edgeAngles[va],
					edgeAngles[vb]))
					checkA = edgeAngles[va];

				if (MathUtil.isInWrappedRange(checkB,
					edgeAngles[va],
					edgeAngles[vb]))
					checkB = edgeAngles[vb];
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

		if ((commandFlags & 6) != 0)
			pos = 0 + (Camera.lookupScale(1) >> 1);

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
		int scale = Camera.lookupSpeed(targetAngle);
		// Gives which third of the field, centred on x 12311, the ball is in. With fieldSize 6000
		// and the ball at 13000: 3689 / 2000 = 1.
		int targetX = MathUtil.abs((Game.ballPos[0] - (12311 - Game.fieldSize / 2)) / (Game.fieldSize / 3));
		int targetY = MathUtil.min(targetX, 2);

		if(objectType == 1 || objectType == 3)
		{
			if ((speed & 1024) != 0)
			{
				broadside = 512;
				scale = MathUtil.min(scale << 1, Camera.lookupScale(targetAngle));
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
			scale = MathUtil.min(scale << 1, Camera.lookupScale(targetAngle));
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
		Ball.cachedRoute = arr;
		entityCount = i;
		layoutMode = Game.baseLayout;
	}

	public static int count;

	public static int[] dotTable;

	private static int[] workBuffer;

	public static int[] playArenaSound;

	public static int[][][] units;

	public static int[] localEntity;

	public static short[][] hitCounts;

	public static int[] attackCounters;

	public static int[] targetPos;

	private static int[] scratchBuffer;

	private static byte[] byteTable;

	public static boolean hasTarget;

	public static int currentPlayer;

	public static int attackMode;

	private static int[] commandBuffer;

	private static int commandFlags;

	public static int[] cachedRoute;

	private static int layoutMode;

	public static int entityCount;

	private static int moveMode;

	private static int[] candidateList;

	private static int candidateCount;

	private static int[] edgeAngles;

	public static int bestScore;

	public static int activeSlot;

	private static int repeatMode;

	public static int[] boxBuffer;

	public static int fallbackTarget;

	public static int nextAction;

	public static int clampedX;

	public static int clampedY;

	public static int altX;

	public static int altY;

	public static int[] lastPath;
}
