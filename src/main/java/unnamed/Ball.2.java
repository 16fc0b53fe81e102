package unnamed;

public final class Ball {

	public static int frameCount;

	public static int[] blockedTiles;

	public static int[] ballTargets;

	private static int[] loadedTableO;

	public static int[] activeUnit;

	public static int[][][] units;

	public static int[] localEntity;

	public static short[][] hitCounts;

	public static int[] attackCounters;

	public static int[] targetPos;

	public static int[] focusPos;

	public static int[] cacheI;

	public static int[] levelCounts;

	public static int[] shootTarget;

	private static int[] scratchA;

	private static int cooldown;

	public static int currentPlayer;

	private static int pursuitPos;

	public static int attackMode;

	private static int[] commandBuffer;

	public static int[] cachedRoute;

	private static int moveMode;

	public static int bestScore;

	public static int activeSlot;

	public static boolean dashReady;

	public static int[] boxBuffer;

	private static int[] frameBuffer;

	private static int offsetX;

	private static int comboCount;

	private static int recoverTimer;

	private static boolean attackDone;

	private static boolean ambushMode;

	public static int fallbackY;

	public static int nextAction;

	public static int altX;

	public static int altY;

	public static int[] lastPath;

	private static boolean dashing;

	private static int lockCount;


	/**
	 * Applies action code `action` to unit array u. Table lookups, flag bits and the per-action
	 * branch all run in that order. The early u[30] write and the final 0x20/0x40 writes bracket
	 * the branch, so the final ones win. Null u is ignored.
	 */
	public static final void computeSpriteFlags(int[] u, int sx, int sy, int action) {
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
		int actionFlags = loadedTableO[actionSlot + 1];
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
		if (loadedTableO[actionSlot] >= 0) {

			// Get frame for direction if is moving
			frameTmp = loadedTableO[actionSlot];
			switch (frameTmp) {
				default:
					break;
				case 10:
				case 95:
				case 96:
					if (action == 28) {
						int dx = Ball.activeUnit[0] - u[0];
						int dy = Ball.activeUnit[1] - u[1];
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
					if (angleDiff <= 71 || GameState.entities[teamSlot].isDetached && GameState.entities[teamSlot].stateData.getCount() == 2) {
						if (facingDiff < 32) {
							frameTmp = 70;
						} else if (facingDiff > 224) {
							frameTmp = 69;
						}
					}
				}
				setActionState(u, frameTmp);
				if ((loadedTableO[actionSlot + 1] & 0x80) != 0) {
					// Random start frame. getFrameCount must not return 0 here, or the modulo
					// throws.
					u[62] = MathUtil.nextRandom() % CharMetrics.getFrameCount(u[63]);
				}
			}
		}

		if (loadedTableO[actionSlot + 2] >= 0) {
			// The table speed is scaled by Settings.scale/12. A value of 24 gives 24 at scale 12
			// and 12 at scale 6.
			u[30] = (int) (loadedTableO[actionSlot + 2] * (Settings.scale / 12.0));
		}

		if (loadedTableO[actionSlot + 3] >= 0) {
			u[29] = loadedTableO[actionSlot + 3];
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
			if (u[9] != 0 && GameState.state == 2) {
				updatePosition(u);
			}
		}

		if ((actionFlags & 8) != 0) {
			u[25] = sx;
			u[26] = sy;
		}

		if ((actionFlags & 0x10) != 0) {
			GameState.focusBall = u;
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
			GameState.entities[u[12]].handleState(u);
		} else if (action == 59) {
			int frames = CharMetrics.getRange(u[63]);
			frames = MathUtil.max(frames, 3);
			ballTargets = getCurrentRoute();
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
			if (GameState.mode == 1 && GameState.subMode != 4 || GameState.mode == 2 && GameState.state == 2) {
				if (GameState.mode == 2 && GameData.phase == 5) {
					if (GameData.count == 0) {
						GameData.nextPhase = 2;
						GameData.timer = 0;
						CharMetrics.queuedState = 5;
					} else {
						GameData.advance();
					}
				} else {
					if ((GameState.phase == 0 || GameState.phase == 1 || GameState.phase == 2) && GameState.state == 2) {
						GameState.setCamera(1, 6, -1, -1);
					} else {
						GameState.pendingAction = 1;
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
			} else if (GameState.mode != 3) {
				// Falls through to action 26 by a recursive call, which overwrites u[28] again.
				computeSpriteFlags(u, 0, 0, 26);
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
			// Speed shrinks as Settings.scale grows; scale 4 gives 384. Settings.scale must be
			// nonzero for the integer divisions in the later branches.
			int speed = (int) (1536.0 / Settings.scale);
			setFlagAll(u, true);
			u[6] |= 0x1000;
			u[4] = MathUtil.cos(u[14]) * speed >> 16;
		} else if (action == 174) {
			setFlagAll(u, true);
			int speed = (int) (256.0 / Settings.scale);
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
			GameState.entities[u[12]].handleState(u);
		} else if (action == 66) {
			resetState(u);
			u[5] = 512 / Settings.scale;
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
				u[5] = 512 / Settings.scale;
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
				u[5] = 512 / Settings.scale;
				u[21] = u[22] = u[35];
				computeApproachVelocity(u, 0, 512);
				u[6] |= 1;
			} else if (action == 169) {
				u[3] = 0;
				u[4] = 0;
				u[5] = 512 / Settings.scale;
				attackDone = false;
			} else if (action == 170) {
				u[3] = 0;
				u[4] = 0;
				u[5] = 256 / Settings.scale;
				ambushMode = false;
			} else if (action == 166) {
				resetState(u);
			} else if (action == 167) {
				resetState(u);
				u[5] = 512 / Settings.scale;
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
				int speed = (int) (1792.0 / Settings.scale);
				u[6] |= 0x1040;
				u[21] = u[35];
				u[3] = MathUtil.sin(u[35]) * speed >> 16;
				u[4] = MathUtil.cos(u[35]) * speed >> 16;
			} else if (action == 14) {
				int speed = (int) (1024.0 / Settings.scale);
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
				u[59] = Settings.scale + MathUtil.nextRandom() % (Settings.scale * 3);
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
				((GameEntity) GameState.entities[u[12]]).moving = false;
				((GameEntity) GameState.entities[u[12]]).holding = false;
				u[3] = 0;
				u[4] = 0;
				u[6] |= 0x40;
			} else if (action == 9) {
				// frameTmp now holds the previous action for the frame-16 check below.
				frameTmp = prevState;
				new StringBuffer().append("SW: set state dribble ").append(u[9]).toString();
				if (GameState.entities[u[12]].stateData.isFinished() && GameState.currentPlayer != u[12]) {
					GameState.entities[u[12]].stateData.reset();
				}
				u[6] |= 1;
				u[56] = 0;
				setLocked(true);
				activeUnit = u;
				pursuitPos = u[23];
				if (getSecondFlag(u[12]) == 2) {
					GameState.entities[u[12]].handleState(u);
				}
				if ((frameTmp == 32 || frameTmp == 140) && u[63] == 16) {
					u[62] = 5 * CharMetrics.getStep(16);
				}
			} else if (action == 60) {
				u[6] |= 0x40;
			} else if (action == 34) {
				if (getSecondFlag(u[12]) == 0 && CommandSender.send(u)) {
					GameState.entities[u[12]].isPaused = true;
				}
				u[17] = (Renderer.isReady() ? 8 : 4) | 0x40;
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
				lastPath = route;
				computeApproachVelocity(u, 384, 0);
			} else if (action == 77 || action == 78) {
				int angle = MathUtil.angleOf(12311 - u[0], (u[14] == 128 ? 0 : 32015) - u[1]);
				u[21] = angle;
				u[22] = angle;
			} else if (action == 96) {
				dashing = false;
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
				// steerToward runs between the saves and restores of moveMode and attackCounters,
				// so later code sees the values from before the call. u[15]/u[16] are copied
				// before the restore.
				int savedMode = moveMode;
				int[] pv = new int[] { tx, ty };
				int dist = MathUtil.distance(u, pv);
				// pickSpeedDivisor must not return 0 here.
				int speed = dist / pickSpeedDivisor(dist, 0) + Settings.scale / 2;
				speed += CharMetrics.getSpeed(17);
				steerToward(pv, u, speed, 16);
				u[15] = attackCounters[0];
				u[16] = attackCounters[1];
				moveMode = savedMode;
				attackCounters[0] = tx;
				attackCounters[1] = ty;
				u[23] = MathUtil.max(u[23], 256);
				u[17] = 609;
				u[20] = speed;
			} else if (action == 118) {
				int[] opponent = GameState.findUnit(u, teamSlot ^ 1, 0);
				if (opponent != null) {
					opponent[30] = u[30] = MathUtil.nextRandom() % 64;
					computeSpriteFlags(opponent, 0, 0, 120);
				}
			} else if (action == 91) {
				frameTmp = u[12];
				int[] route;
				ballTargets = route = getCurrentRoute();
				u[6] &= 0xfcffffff;
				u[6] &= ~0x400;
				u[6] |= 0x1000;
				if (getSecondFlag(frameTmp) == 0) {
					GameEntity player = GameState.entities[frameTmp];
					int rating = u[46];
					GameState.entities[frameTmp].isDetached = true;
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
				if (hasMomentum(localEntity) && route != null) {
					leadX = route[3];
					leadY = route[4];
				} else {
					leadX = localEntity[3];
					leadY = localEntity[4];
				}
				// Aims at the ball's position 14 ticks ahead. It uses the route's velocity while
				// the ball has momentum.
				int px = localEntity[0] + leadX * 14;
				int py = localEntity[1] + leadY * 14;
				trajAngle = MathUtil.angleOf(px - u[0], py - u[1]);
				if (getSecondFlag(frameTmp) == 2 && GameState.entities[frameTmp].stateData.getCount() == 1 && MathUtil.nextRandom() % 100 < 60) {
					trajAngle += 16;
					GameState.flagBoost = true;
				}
				int vx = MathUtil.sin(trajAngle) * GameState.speedBase >> 16;
				int vy = MathUtil.cos(trajAngle) * GameState.speedBase >> 16;
				u[3] = vx;
				u[4] = vy;
				u[22] = trajAngle;
			} else if (action != 147) {
				if (action == 93) {
					// u[36]<<8 is capped at GameState.range.
					u[58] = MathUtil.min(u[36] << 8, GameState.range);
					u[59] = 999999;
					u[57] = localEntity[10] >> 1;
					u[60] = 1;
					int kind = u[55];
					int delay;
					switch (kind) {
						default:
							delay = GameState.delayDefault;
							break;
						case 1:
						case 5:
							delay = GameState.delayGroupOne;
							break;
						case 2:
						case 4:
						case 14:
							delay = GameState.delayGroupTwo;
							break;
						case 3:
							delay = GameState.delayGroupThree;
							break;
					}
					u[59] = delay;
				} else if (action == 70) {
					if (localEntity[2] >= 384) {
						setActionState(u, 1);
					} else {
						setActionState(u, 2);
					}
					activeUnit = u;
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
						if (GameState.entities[teamSlot ^ 1].stateData.kind == 0 && GameState.entities[teamSlot ^ 1].stateData.getCount() == 3) {
							u[30] >>= 1;
						}
					} else if (action == 81) {
						levelCounts = u;
						shootTarget = u;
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
						GameState.assign(u[12], u[11], GameState.lastTeam, 3);
					} else if (action != 40 && action != 47) {
						if (action == 10) {
							u[6] |= 0x1;
							setUpdateFlag(u);
							setShortRange(u);
							u[17] |= 0x40;
							u[15] = u[18] = attackCounters[0];
							u[16] = u[19] = attackCounters[1];
							if (GameState.isClear(attackCounters, getFirstFlag(u[12] ^ 1))) {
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
							if (moveMode == 1 || moveMode == 4 || moveMode == 3) {
								if (!(moveMode == 1 || moveMode == 3) || attackCounters[2] <= 0 || !Renderer.isReady()) {
									u[17] |= 0x220;
									u[20] = Renderer.getFrames(0);
								} else {
									u[17] = 0;
									u[6] |= 0x1000;
									int frames = Renderer.getFrames(0);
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
							int frames = Renderer.getFrames(0);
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

								if (attackMode == 1) {
									if (frameTmp != 0) {
										setActionState(u, 85);
									} else {
										setActionState(u, 74);
									}
								} else if (attackMode == 0 && GameState.entities[u[12]].stateData.getType() == 3) {
									if (frameTmp != 0) {
										setActionState(u, 89);
									} else {
										setActionState(u, 88);
									}
								} else if (attackMode == 2) {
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
								if (commandBuffer != null) {
									MathUtil.wrappedDelta(u[22], MathUtil.angleBetween(u, commandBuffer));
									setActionState(u, 17);
								}
								u[3] >>= 1;
								u[4] >>= 1;
								int speed = (int) (1024.0 / Settings.scale);
								int vx = MathUtil.sin(u[22]) * speed >> 16;
								int vy = MathUtil.cos(u[22]) * speed >> 16;
								Ball.localEntity[3] = vx;
								Ball.localEntity[4] = vy;
							} else if (action == 191) {
								if (commandBuffer != null) {
									int targetAngle = MathUtil.angleBetween(u, commandBuffer);
									int turn = MathUtil.wrappedDelta(u[22], targetAngle);
									if (turn < 0) {
										setActionState(u, 18);
									} else {
										setActionState(u, 81);
									}
								}

								u[3] >>= 1;
								u[4] >>= 1;
								int speed = (int) (1024.0 / Settings.scale);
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
								int entryFlags = loadedTableO[entryBase + 1];
								int paramBase = (state - 39) * 5;
								if (state >= 112 && state <= 113) {
									paramBase = (state + 18 - 112) * 5;
								}

								if ((entryFlags & 0x80) == 0) {
									// frameTmp now holds the side (0 or 1). Mode 3, and mode 1
									// with subMode 4, force side 1.
									frameTmp = getFirstFlag(u[12]);
									if (GameState.mode == 3 || GameState.mode == 1 && GameState.subMode == 4) {
										frameTmp = 1;
									}
									if (state != 46 && state != 56) {
										if (GameState.fullAim) {
											int aimZone;
											// Splits the aim x into thirds of halfWidth around
											// 12311 and caps the result at 2. With halfWidth 3000
											// the left edge is 10811, so aim 12500 → 1689/1000 =
											// zone 1. halfWidth must be at least 3.
											if ((aimZone = MathUtil.min(MathUtil.abs((GameState.aimPoints[0] - (12311 - GameState.halfWidth / 2)) / (GameState.halfWidth / 3)), 2)) == 0) {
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
										if (GameState.fullAim) {
											aimSide = MathUtil.min(
													MathUtil.abs((GameState.aimPoints[0] - (12311 - GameState.halfWidth / 2)) / (GameState.halfWidth / 3)),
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
								if (!Renderer.isActive(u)) {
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
								u[5] = GameState.lowSpeed;
								u[22] = u[21] = u[35];
							} else if (action == 82 || action == 99) {
								u[23] = 256;
							} else if (action == 100) {
								int heading = u[22];
								int _speed = (int) (3584.0 / Settings.scale);
								u[3] = MathUtil.sin(heading) * _speed >> 16;
								u[4] = MathUtil.cos(heading) * _speed >> 16;
								u[23] = 256;
								u[63] = 44;
							} else if (action == 101 || action == 129) {
								u[23] = 256;
								setActionState(u, 16);
							} else if (action == 127) {
								u[23] = 256;
								int[] target = GameState.findTarget(u);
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
								u[5] += frames * GameState.gravity;
								GameState.setSpeed(frames);
								u[6] |= 0x1000;
							} else if (action == 182) {
								u[30] = Settings.scale / 2;
							} else if (action == 75) {
								if (GameState.canAct(u)) {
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

}
