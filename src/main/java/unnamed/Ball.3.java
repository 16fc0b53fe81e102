package unnamed;

/**
 * Per-frame action logic for units. All state is static and shared by every unit and both sides.
 * units is indexed [side][slot]: slots 1..10 are the ones scanned on the pitch, 11..17 are
 * searched as the bench, and slot 0 is only read directly.
 */
public final class Ball {
  public static int frameCount;
  public static int[] blockedTiles;
  public static int[] ballTargets;
  private static int[] actionAnimations;
  public static int[] activeUnit;
  public static int[][][] units;
  public static int[] localEntity;
  public static short[][] hitCounts;
  public static int[] formationOffsets;
  public static int[] attackCounters;
  public static int[] targetPos;
  public static int[] focusPos;
  public static int[] cachedValues;
  public static int[] levelCounts;
  public static int[] shootTarget;
  private static int[] hitTable;
  private static byte[] byteTable;
  public static boolean hasTarget;
  private static int cooldown;
  public static int currentPlayer;
  private static int pursuitPos;
  public static int attackMode;
  private static int[] commandBuffer;
  private static int commandFlags;
  public static int[] cachedRoute;
  public static int entityCount;
  private static int[] candidateList;
  private static int candidateCount;
  private static int[] cachedPath;
  public static int bestScore;
  public static int activeSlot;
  public static boolean dashReady;
  public static boolean enabled;
  private static int aimTimer;
  public static int[] boxBuffer;
  private static int[] frameBuffer;
  private static int offsetX;
  private static int comboCount;
  private static int recoverTimer;
  private static boolean attackDone;
  private static boolean ambushMode;
  public static boolean frameReady;
  public static int fallbackTarget;
  public static int fallbackY;
  public static int anchorX;
  public static int anchorY;
  public static int farX;
  public static int farY;
  public static int markIndex;
  public static int nextAction;
  public static int commandId;
  public static int flankY;
  public static int backX;
  public static int backY;
  public static int altX;
  public static int altY;
  public static int[] lastPath;
  private static boolean dashing;
  private static int[] activeEntity;
  private static int lockCount;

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
      if (Trajectory.isFollowing(actor)) {
        actor[6] |= 1;
        Trajectory.step(actor, 1);
        if (!Trajectory.isFollowing(actor)) {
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
            if (Game.gameMode == 4 && (hitTable[row + 4] & 0x40) != 0) {
              if (Game.pauseTimer <= 0) {
                Game.pauseTimer = 20;
              }
            } else {
              // With neither 0x80 nor 0x04 set, go straight to the row's own next action.
              if ((hitTable[row + 4] & 0x84) == 0) {
                setAction(actor, 0, 0, hitTable[row + 2]);
                break apply;
              }
              // Flag 0x800: action 90 runs first, except in game mode 3 or sub-mode 4, and the
              // reach test picks 29 or 26 as its follow-up. The follow-up is written even when 90
              // was not set.
              if ((hitTable[row + 4] & 0x800) != 0) {
                if (Game.gameMode != 3 && Game.subMode != 4) {
                  setAction(actor, 0, 0, 90);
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
                setAction(actor, 0, 0, 29);
              } else {
                setAction(actor, 0, 0, 26);
              }
            }
          } else if (actor[30] == CharMetrics.impactFrame(actor[63]) && Game.matchState == 2 && !isStoppage()) {
            // Direction sign for the chip and side kicks. When following a path it comes from the
            // path's step paths[1][3]; otherwise it comes from the actor's [3]. A positive value
            // counts as forward.
            int movingForward = Trajectory.isFollowing(actor) ? Trajectory.paths[1][3] > 0 ? 1 : 0 : actor[3] > 0 ? 1 : 0;
            // 0xd000 is 0x8000 | 0x4000 | 0x1000. Each of these touches cancels a running
            // trajectory before the velocity is changed below.
            if ((hitTable[row + 4] & 0xd000) != 0) {
              if (Trajectory.isActive()) {
                Trajectory.finish(localEntity, 0);
              }
              clearFlags();
            }
            // Read before any change, so the push for flag 0x40000 scales from the incoming [4].
            int ballSpeedY = localEntity[4];
            if (reached) {
              if ((hitTable[row + 4] & 0x1000) != 0) {
                localEntity[5] += Game.liftBoost;
                localEntity[5] = MathUtil.min(localEntity[5], Game.liftLimit);
              }
              if ((hitTable[row + 4] & 0x20000) != 0) {
                localEntity[5] += Game.lobLift;
                // 235 >> 8 keeps about 92 percent: 1000 becomes 917.
                localEntity[4] = localEntity[4] * 235 >> 8;
              }
              if ((hitTable[row + 4] & 0x4000) != 0) {
                localEntity[3] = movingForward != 0 ? Game.chipSpeed : -Game.chipSpeed;
                // The sine is shifted down 7 and divided by GameScreen3.speed, so a larger speed
                // factor gives a smaller per-frame value.
                localEntity[4] = (MathUtil.sin(actor[22] + 128) >> 7) / GameScreen3.speed;
              }
              if ((hitTable[row + 4] & 0x8000) != 0) {
                localEntity[3] = movingForward != 0 ? Game.sideSpeed : -Game.sideSpeed;
                localEntity[4] = MathUtil.sin(actor[22] + 128) * Game.sidePower >> 16;
              }
              if ((hitTable[row + 4] & 0x40000) != 0) {
                // Push strength is a quarter of the incoming [4] in size, but at least
                // Game.pushPower. Example: incoming -2000 with pushPower 300 gives 500.
                int push = MathUtil.max(MathUtil.abs(ballSpeedY >> 2), Game.pushPower);
                localEntity[4] = MathUtil.sin(actor[22]) * push >> 16;
              }
            }
            if ((hitTable[row + 4] & 0x2000) != 0) {
              setCurrentEntity(actor);
            }
            if (reached) {
              if ((hitTable[row + 4] & 0x9000) != 0) {
                clearFlags();
              }
              // A non-negative entry +3 takes focus from both controllers and switches to that
              // action. A negative entry leaves the actor in the hit.
              if (hitTable[row + 3] >= 0) {
                Game.controllers[0].setFocus(null);
                Game.controllers[1].setFocus(null);
                setTarget(actor, team);
                setAction(actor, 0, 0, hitTable[row + 3]);
                break apply;
              }
            }
          }
          // With flag 0x80000 the launch waits for the impact frame. Without it, a reachable ball
          // is launched on any frame where flag 0x80 is set. The test also runs when the branches
          // above fell through without break apply.
          if (((hitTable[row + 4] & 0x80000) == 0 || actor[30] == CharMetrics.impactFrame(actor[63]))
              && (hitTable[row + 4] & 0x80) != 0 && reached) {
            clearVelocity(localEntity);
            launchBall(actor, localEntity, 0, 2);
            setTarget(actor, team);
            if ((hitTable[row + 4] & 0x100000) != 0) {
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
            setAction(actor, 0, 0, 26);
            result = true;
          } else {
            // The two keepers keep their heading; everyone else turns to [35].
            if (actor != Game.primaryKeeper && actor != Game.secondaryKeeper) {
              actor[22] = actor[35];
            }
            if ((actor[6] & 0x2000) != 0) {
              setAction(actor, 0, 0, 139);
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
                setAction(actor, actor[25], actor[26], 71);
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
            setAction(actor, 0, 0, actor[29]);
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
          activeUnit = actor;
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
              // pursuitPos is one static for every unit and is copied into [23] below. An opponent
              // ahead lowers it by 22 a frame but never below 47; a lower value is raised to 47.
              pursuitPos = MathUtil.max(pursuitPos -= 22, 47);
            } else if (Actor.turnAngle > pursuitPos) {
              pursuitPos += MathUtil.min(Actor.turnAngle - pursuitPos, accel);
            } else if (Actor.turnAngle > 0) {
              pursuitPos -= MathUtil.min(pursuitPos - Actor.turnAngle, 22);
            } else if (actor[63] != 67 && Game.controllers[team].moveDirection >= 0 || Game.controllers[team].sprinting) {
              pursuitPos += accel;
            } else {
              pursuitPos -= 22;
            }
            int maxSpeed;
            if ((actor[17] & 0x200) != 0) {
              maxSpeed = 375;
            } else if (actor[56] < GameScreen3.speed * 3 / 2) {
              maxSpeed = 256;
            } else {
              maxSpeed = 300;
            }
            pursuitPos = MathUtil.clamp(pursuitPos, 0, maxSpeed);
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
              pursuitPos = MathUtil.max(pursuitPos -= 22, 47);
            } else {
              // Here pursuitPos grows by [44] each frame, sign-extended from its low 24 bits, with
              // no turn easing.
              pursuitPos += actor[44] << 8 >> 8;
            }
            int accel = 0;
            int maxSpeed;
            if ((actor[17] & 0x200) != 0) {
              maxSpeed = 375;
            } else {
              maxSpeed = 300;
            }
            pursuitPos = MathUtil.clamp(pursuitPos, 0, maxSpeed);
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
              pursuitPos = 0;
              actor[23] = 0;
              setAnimation(actor, 67);
              Game.controllers[team].stopRequested = false;
            }
            actor[23] = pursuitPos;
            int turn;
            if ((turn = MathUtil.turnDelta(localEntity[11], actor[21])) != 0) {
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
                setAction(units[1][9], 0, 0, 9);
              }
              Game.matchState = 2;
            } else {
              setAction(actor, 0, 0, 71);
            }
          } else {
            // The unit is no longer getCurrentRoute(). It takes 14 if still within reach, else 71.
            // A human side also drops focus and releases the timer.
            if (actor != getCurrentRoute()) {
              if (isWithinReach(actor)) {
                setAction(actor, 0, 0, 14);
              } else {
                setAction(actor, 0, 0, 71);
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
                    && MathUtil.angleDiff(passer[22], MathUtil.angleTo(passer, mate)) < 21) {
                  passTo(passer, mate, 1, -1);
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
                  if (pressed != 0 && MathUtil.random() % 13 == 0) {
                    passTo(actor, Game.findNearest(actor, actor[12], 0), 1, -1);
                  }
                  break;
                }
              }
              return true;
            }
            setAction(actor, 0, 0, 138);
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
          if (isBallControlled()) {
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
                || MathUtil.distSq(actor, localEntity) <= 128 || localEntity[2] >= 384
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
                    // fits wins and clears cachedRoute. Only 66 and 77 clear passRequested.
                    if (Game.isInHalf(actor, getSide(side ^ 1))) {
                      if (isHighEnergy(kicker) && inMoveRange(23, kicker[18], kicker[19], 256)) {
                        setAction(kicker, kicker[18], kicker[19], 92);
                        cachedRoute = null;
                        started = 1;
                        break attempt;
                      }
                      if (isVeryHighEnergy(kicker) && inMoveRange(20, kicker[18], kicker[19], 486)) {
                        setAction(kicker, 0, 0, 96);
                        cachedRoute = null;
                        started = 1;
                        break attempt;
                      }
                      if (inMoveRange(15, kicker[18], kicker[19], 486)) {
                        setAction(kicker, 0, 0, 66);
                        Game.controllers[side].passRequested = false;
                        cachedRoute = null;
                        started = 1;
                        break attempt;
                      }
                    }
                    if (inMoveRange(21, kicker[18], kicker[19], 128)) {
                      setAction(kicker, 0, 0, 77);
                      Game.controllers[side].passRequested = false;
                      cachedRoute = null;
                      started = 1;
                    } else {
                      started = 0;
                    }
                  }
                  if (started != 0) {
                    return result;
                  }
                } else if (!((GameEntity) Game.controllers[team]).shootRequested && currentPlayer != -1
                    && actor[36] < 8 && localEntity[2] < 243) {
                  // Without a shot request, a unit with [36] below 8 and ball [2] below 243 takes
                  // action 34 at speed 180. currentPlayer becomes -1, so this fires once until it
                  // is set again.
                  setAction(actor, 0, 0, 34);
                  actor[23] = 180;
                  currentPlayer = -1;
                  return result;
                }
              } else {
                actor[20] = Trajectory.framesLeft(0);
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
                    if (Game.isInHalf(actor, getSide(side ^ 1))) {
                      // Here 92 and 96 also need attackCounters[2] to equal exactly 256 or 486.
                      // Failing those tests, action 161 is tried.
                      if (isHighEnergy(kicker) && attackCounters[2] == 256) {
                        if (inMoveRange(23, kicker[18], kicker[19], 256)) {
                          setAction(kicker, 0, 0, 92);
                          cachedRoute = null;
                          started = 1;
                          break attempt;
                        }
                      } else if (isVeryHighEnergy(kicker) && attackCounters[2] == 486) {
                        if (inMoveRange(20, kicker[18], kicker[19], 486)) {
                          setAction(kicker, 0, 0, 96);
                          cachedRoute = null;
                          started = 1;
                          break attempt;
                        }
                      } else if (inMoveRange(34, kicker[18], kicker[19], 486)) {
                        setAction(kicker, 0, 0, 161);
                        cachedRoute = null;
                        started = 1;
                        break attempt;
                      }
                    }
                    if (inMoveRange(21, kicker[18], kicker[19], 128)) {
                      setAction(kicker, 0, 0, 77);
                      Game.controllers[side].passRequested = false;
                      cachedRoute = null;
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
              setAction(actor, 0, 0, 34);
            }
          } else {
            if (actor[50] == 0) {
              setAction(actor, 0, 0, 26);
              return result;
            }
            if (Game.attackingTeam != team) {
              setAction(actor, 0, 0, 0);
              return result;
            }
            if (activeUnit == null) {
              setAction(actor, 0, 0, 0);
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
                  setAction(nearest, ballX, ballY, 34);
                }
              }
              return result;
            }
            // Apart from the chase set-up, only Game.specialPlayer with a running special timer
            // keeps this action.
            if (actor != Game.specialPlayer || Game.specialTimer <= 0) {
              setAction(actor, 0, 0, 0);
              return result;
            }
          }
          // [50] of 0 tries 160 first, then 170, then 169, with 160 queued after the last two.
          if (actor[50] == 0) {
            if (inMoveRangeFor(18, 1, actor[0], actor[1], 0)) {
              setAction(actor, 0, 0, 160);
              return true;
            }
            if (inMoveRangeFor(1, 1, actor[0], actor[1], 320)) {
              setAction(actor, 0, 0, 170);
              actor[29] = 160;
              return true;
            }
            if (inMoveRangeFor(82, 1, actor[0], actor[1], 486)) {
              setAction(actor, 0, 0, 169);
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
              setAction(kicker, 0, 0, 170);
              if (kicker[9] != 0 && Game.controllers[side].passRequested) {
                kicker[29] = 77;
              }
            } else if (inMoveRange(82, kicker[0], kicker[1], 486)) {
              setAction(kicker, 0, 0, 169);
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
            setAction(actor, 0, 0, actor[29]);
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
            int angle = MathUtil.angleBetween(actor[0], actor[1], 12311, 16007);
            if (findPassTarget(actor) != null) {
              angle = MathUtil.angleTo(actor, findPassTarget(actor));
            }
            actor[22] = angle;
            actor[21] = angle;
            actor[62] = 0;
            // The ball sits 319 behind the actor, against its heading, at height 486 with no
            // vertical speed.
            localEntity[0] = actor[0] - (MathUtil.cos(actor[22]) * 319 >> 16);
            localEntity[1] = actor[1] - (MathUtil.sin(actor[22]) * 319 >> 16);
            localEntity[2] = 486;
            localEntity[5] = 0;
            int facing = actor[22];
            localEntity[11] = facing;
            setAnimation(actor, 35);
            setFlagAll(actor, true);
            // --eventCounter only runs when a shot is requested, because of &&. The kick starts
            // when the count reaches 0.
            if (((GameEntity) Game.controllers[team]).shootRequested && --Game.eventCounter <= 0) {
              setAction(actor, localEntity[0], localEntity[1], 23);
              Game.setState(5, 47, -1, -1);
            }
          } else if (Game.matchState == 17) {
            setAnimation(actor, 47);
            actor[22] = actor[35];
            if (((GameEntity) Game.controllers[team]).shootRequested || Game.controllers[team].lobRequested) {
              setAction(actor, localEntity[0], localEntity[1], 15);
              Game.setState(17, 43, -1, -1);
            }
          } else if (Game.matchState == 1 && Game.lessonStep == 6 || Game.matchState == 14) {
            if (hasReachedTarget(actor)) {
              if (actor[63] != 56) {
                setFlagAll(actor, true);
                setAnimation(actor, 56);
              }
              actor[62] = 1;
            } else if (actor[63] != 11) {
              setFlagAll(actor, true);
              setAnimation(actor, 11);
            }
            actor[22] = actor[14];
            localEntity[5] = 0;
            // The ball sits half of ([7] + localEntity[7]) along the heading, at height 358.
            localEntity[0] = actor[0] + (MathUtil.cos(actor[22]) * (actor[7] + localEntity[7]) >> 16) / 2;
            localEntity[1] = actor[1] + (MathUtil.sin(actor[22]) * (actor[7] + localEntity[7]) >> 16) / 2;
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
                setAction(actor, localEntity[0], localEntity[1], 173);
              } else {
                setAction(actor, localEntity[0], localEntity[1], 174);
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
                setAction(actor, localEntity[0], localEntity[1], 18);
                Game.setState(6, 19, -1, -1);
              }
            }
          } else if (Game.matchState == 9) {
            actor[22] = actor[35];
            if (Game.lessonStep != 25) {
              if (Game.lessonStep != 27 && Game.lessonStep != 26) {
                if (Game.lessonStep == 28) {
                  updateDrill(actor);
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
                        setAction(actor, localEntity[0], localEntity[1], 141);
                        Game.setState(9, 29, -1, -1);
                      }
                    } else if (Game.drillPhase == 0 && Game.controllers[team].passRequested
                        && !((GameEntity) Game.controllers[team]).assisted) {
                      setAction(actor, localEntity[0], localEntity[1], 142);
                      actor[23] = 256;
                      Game.setState(9, 30, -1, -1);
                    }
                  }
                }
              } else {
                updateDrill(actor);
                if (hasReachedTarget(actor)) {
                  resetState(actor);
                  setAnimation(actor, 0);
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
              setAction(actor, localEntity[0], localEntity[1], 63);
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
              setAction(actor, 0, 0, 0);
              result = true;
            } else if (actor == Game.controllers[team].focus) {
              if (Game.matchState == 2) {
                if ((actor[6] & 0x2000) != 0) {
                  setAction(actor, 0, 0, 139);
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
                  setAction(actor, 0, 0, 93);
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
              setAction(actor, 0, 0, 0);
              result = false;
            }
          } else {
            setAction(actor, 0, 0, 0);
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
            setAction(actor, 0, 0, actor[29]);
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
                passTo(actor, units[team][actor[32]], 1, 2);
              }
              ((GameEntity) Game.controllers[team]).shootRequested = false;
            } else if (((GameEntity) Game.controllers[team]).shootRequested && Game.controllers[team].lobRequested) {
              if (actor[33] != -1) {
                passTo(actor, units[team][actor[33]], 65536, 2);
              }
              Game.controllers[team].lobRequested = false;
            } else {
              kickBall(actor, team, 1);
              setAction(actor, 0, 0, 26);
              Game.setState(2, -1, -1, -1);
            }
          }
          return true;
        }
        case 16: {
          int[] actor = unit;
          if (isBallControlled()) {
            setAction(actor, 0, 0, 0);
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
              if ((roll = MathUtil.random() % 100) > 70) {
                power = 4;
              } else if (roll > 40) {
                power = 2;
              } else {
                power = 1;
              }
              passTo(actor, units[team][actor[32]], power, 2);
              Game.controllers[team].throwRequested = false;
            } else if (((GameEntity) Game.controllers[team]).shootRequested) {
              int[] receiver;
              // With no aim target, Game.findReceiver picks one. The 0x20 bit is added to the shot
              // flags.
              if ((receiver = Game.getAimTarget()) == null) {
                receiver = Game.findReceiver(Game.defaultTarget, team, 0, actor, null);
              }
              passTo(actor, receiver, Game.getShotFlags() | 0x20, 2);
            }
            Game.setState(2, -1, -1, -1);
          }
          return true;
        }
        case 21: {
          int[] actor = unit;
          if (Game.matchState == 2) {
            if (Game.subMode != 6) {
              setAction(actor, 0, 0, 0);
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
            setAnimation(actor, 0);
            if (Game.matchState != 9 && Game.matchState != 6) {
              // New target on x 12311 within 3089 of one end: 32015 minus 0..3088 for side 1, and
              // 0..3088 otherwise. Action 1 then returns to 0.
              setAction(actor, 12311, getSide(team) == 1 ? 32015 - MathUtil.random() % 3089 : MathUtil.random() % 3089, 1);
              actor[29] = 0;
            } else {
              actor[22] = actor[35];
              if ((Game.matchState == 9 || Game.matchState == 6) && --actor[59] <= 0) {
                // Next stance change comes after GameScreen3.speed / 2 plus 0..(6 × speed − 1)
                // frames; speed 20 gives 10..129.
                actor[59] = GameScreen3.speed / 2 + MathUtil.random() % (GameScreen3.speed * 6);
                if (actor[60] == 0) {
                  actor[60] = 1;
                  setAnimation(actor, 29);
                } else if (actor[60] == 1) {
                  actor[60] = 0;
                  setAnimation(actor, 30);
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
          int angle = MathUtil.angleBetween(actor[0], actor[1], 12311, 16007);
          if (findPassTarget(actor) != null) {
            angle = MathUtil.angleTo(actor, findPassTarget(actor));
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
            setAction(receiver, 0, 0, 10);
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
            setAction(actor, 0, 0, actor[29]);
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
            setDestination(mover, mover[25], mover[26]);
            actor[17] |= 0x40;
            if (Game.matchState == 8) {
              updateHeading(actor);
            }
            // Walking back at 180 with animation 16 happens unless the unit is at its target, in a
            // stoppage, or in state 2 or 8. At the target, [30] counts down before the unit goes
            // idle. On the way in states 2 and 8, the count is refilled to a quarter of
            // GameScreen3.speed.
            if (!hasReachedTarget(actor) && !isStoppage() && Game.matchState != 2 && Game.matchState != 8) {
              setAnimation(actor, 16);
              setSpeed(actor, 180);
            } else if (hasReachedTarget(actor)) {
              if (--actor[30] <= 0) {
                setAnimation(actor, 5);
                resetState(actor);
              } else {
                setSpeed(actor, 180);
              }
            } else {
              actor[30] = GameScreen3.speed / 4;
              if (actor[63] != 64) {
                setAnimation(actor, 64);
              }
              setSpeed(actor, 180);
            }
          } else {
            resetState(actor);
            setAnimation(actor, 5);
          }
          actor[21] = actor[22] = actor[35];
          Tactics.alignPlayer(team, actor);
          if (Game.subMode != 4) {
            Tactics.holdLine(team, actor);
          }
          // Unless it is this side's own set piece, a held ball is cleared: inside either box it
          // is taken with 29, otherwise it is kicked.
          if ((actor[6] & 0x20) != 0 && (getBallTeam() != team || !isSetPiece())) {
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
              activeUnit = actor;
              setAction(actor, 0, 0, 29);
            } else {
              kickBall(actor, actor[12], 1);
            }
          }
          return false;
        }
        case 27: {
          int team = index;
          int[] actor = unit;
          boolean inHalf = Game.isInHalf(localEntity, getSide(team));
          boolean result;
          // The unit only holds while the other side attacks in open play with the ball in this
          // side's half. A [36] below 3 goes to 28.
          if (Game.attackingTeam != team && Game.matchState == 2 && inHalf) {
            if (actor[36] < 3) {
              setAction(actor, 0, 0, 28);
              result = false;
            } else {
              actor[17] = 68;
              actor[21] = actor[22] = actor[35];
              result = false;
            }
          } else {
            setAction(actor, 0, 0, 26);
            result = false;
          }
          return result;
        }
        case 28: {
          int team = index;
          int[] actor = unit;
          // The ball is tested one step ahead along the heading; cos << 8 >> 16 equals cos >> 8.
          if (unit[30] == CharMetrics.impactFrame(actor[63])
              && canTouchBall(actor, actor[0] + (MathUtil.cos(actor[22]) << 8 >> 16), actor[1] + (MathUtil.sin(actor[22]) << 8 >> 16), actor[2])) {
            setTarget(actor, team);
            attachBall(actor);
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
              setAction(actor, 0, 0, 29);
            } else {
              setAction(actor, 0, 0, 26);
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
          localEntity[0] = actor[0] + (MathUtil.cos(snapped) * actor[7] >> 16);
          localEntity[1] = actor[1] + (MathUtil.sin(snapped) * actor[7] >> 16);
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
                setAnimation(actor, 11);
              }
            }
          } else if (actor[63] != 56) {
            setAnimation(actor, 56);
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
            // actionAnimations holds 4 entries per action; the first is the animation id.
            int slot = actor[29] << 2;
            int anim;
            if ((anim = actionAnimations[slot]) > 0 && CharMetrics.impactFrame(anim) > 0) {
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
            framesLeft = Trajectory.framesLeft(0);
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
              setAction(actor, 0, 0, actor[29]);
            } else {
              setAction(actor, 0, 0, 26);
            }
          } else {
            int adjust = 0;
            // Actions 39..58 read hitTable with the same row layout as above. Flag 0x10000 adds a
            // frame, and sub-mode 4 takes 4 off except for action 39.
            if (actor[29] >= 39 && actor[29] <= 58) {
              int row = (actor[29] - 39) * 5;
              if ((hitTable[row + 4] & 0x10000) != 0) {
                adjust = 1;
              }
              if (Game.subMode == 4 && actor[29] != 39) {
                adjust -= 4;
              }
            }
            if (framesLeft + adjust <= window) {
              setAction(actor, 0, 0, actor[29]);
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
                localEntity[3] = MathUtil.cos(actor[22] & 0xff) * (Game.throwSpeed >> 2) >> 16;
                localEntity[4] = MathUtil.sin(actor[22] & 0xff) * (Game.throwSpeed >> 2) >> 16;
              }
              int stepX = MathUtil.cos(actor[22]) << 7;
              int stepY = MathUtil.sin(actor[22]) << 7;
              actor[0] += stepX >> 16;
              actor[1] += stepY >> 16;
              Game.controllers[team].moveDirection = -1;
              resetState(actor);
            } else if (actor[62] > CharMetrics.frameDelay(actor[63]) * 3) {
              Game.controllers[team].moveDirection = actor[62] * CharMetrics.frameDelay(48);
              actor[23] = 100;
              actor[6] |= 0x10000;
              if ((actor[6] & 0x800000) == 0) {
                localEntity[3] = MathUtil.cos(actor[22] + 128 & 0xff) * pullSpeed >> 16;
                localEntity[4] = MathUtil.sin(actor[22] + 128 & 0xff) * pullSpeed >> 16;
              }
            }
            if (--actor[30] <= 0) {
              if ((actor[6] & 0x800000) == 0) {
                actor[22] = actor[21] = localEntity[11];
                setAction(actor, 0, 0, 9);
                actor[6] &= ~0x10000;
              } else {
                setAction(actor, 0, 0, 34);
              }
            }
            result = true;
          } else {
            setAction(actor, 0, 0, 0);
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
            moveTowardTarget(actor);
            setSpeed(actor, 256);
            updateHeading(actor);
          }
          chooseAction(actor);
          if (!isBallControlled()) {
            setAction(actor, 0, 0, 0);
          }
          if (!hasReachedTarget(actor)) {
            if (inMoveRange(22, actor[15], actor[16], 0)) {
              setAction(actor, actor[15], actor[16], 175);
              return false;
            }
            if (inMoveRange(77, actor[15], actor[16], 217)) {
              setAction(actor, actor[15], actor[16], 176);
              return false;
            }
          }
          if (inMoveRange(80, actor[15], actor[16], 0)) {
            setAction(actor, 0, 0, 168);
          } else if (inMoveRange(1, actor[15], actor[16], 320)) {
            setAction(actor, 0, 0, 170);
          } else if (inMoveRange(82, actor[15], actor[16], 486)) {
            setAction(actor, 0, 0, 169);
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
            if (!isBallControlled() && actor[31] % 100 < 30) {
              actor[17] |= 0x200;
            }
            if (actor[50] == 0) {
              if (inMoveRange(18, actor[0], actor[1], 0)) {
                setAction(actor, 0, 0, 160);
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
                  int ballTeam = getBallTeam();
                  if (Game.attackingTeam != ballTeam) {
                    Game.logEvent(12, owner, null);
                  }
                  setTarget(actor, actor[12]);
                }
              }
              result = false;
            }
          } else {
            setAction(actor, 0, 0, actor[29]);
            result = true;
          }
          return result;
        }
        case 36: {
          int[] actor = unit;
          if (--unit[30] <= 0) {
            setAction(actor, 0, 0, actor[29]);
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
            int turn = MathUtil.max(limited = MathUtil.min(delta = MathUtil.turnDelta(actor[22], actor[14]), 32), -32);
            actor[21] = actor[22] += turn;
          }
          if (actor[30] == CharMetrics.impactFrame(actor[63])) {
            int x = actor[0];
            int y = actor[1];
            // The shot only fires if this unit touched last and the ball is touchable up to 576.
            if ((localEntity[10] & 1) == team && localEntity[10] >> 1 == actor[9] && canTouchBall(actor, x, y, 576)) {
              setCurrentEntity(actor);
              int zone = pickShotZone(actor, team, attackMode);
              shoot(actor, aimShot(actor, team, zone >> 2, zone & 3));
              actor[6] |= 0x40;
              activeEntity = actor;
              lockCount = 10;
              Game.shotPending = false;
            } else {
              actor[29] = 14;
            }
          }
          if (actor[30] == 0) {
            setAction(actor, 0, 0, actor[29]);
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
            setAction(actor, 0, 0, 26);
            result = false;
          } else {
            Tactics.alignPlayer(team, actor);
            // Within 2560 of the ball in y, the unit stops, plays 55 and cuts the countdown to at
            // most half of GameScreen3.speed.
            if (MathUtil.abs(actor[1] - localEntity[1]) < 2560) {
              resetState(actor);
              setAnimation(actor, 55);
              actor[30] = MathUtil.min(actor[30], GameScreen3.speed / 2);
            } else if (hasReachedTarget(actor)) {
              setAnimation(actor, 5);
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
            setAction(owner, 0, 0, reaction);
            // 262144 is 512 squared.
            if ((actor[6] & 0x20) == 0 && MathUtil.distSq(actor, localEntity) < 262144) {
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
                setAction(owner, 0, 0, reaction);
              }
              int heading = actor[22];
              localEntity[11] = heading;
              int[] carrier = getCurrentRoute();
              int ballTeam = getBallTeam();
              if (Game.attackingTeam != ballTeam) {
                Game.logEvent(12, carrier, null);
              }
              setTarget(actor, team);
              kickBall(actor, team, 4);
              if (getSecondFlag(team) == 2) {
                Game.controllers[team].setFocus(actor);
              }
              // The tackle ends in 60 with 34 queued and a 3-frame count. These values are written
              // after setAction and replace its own.
              setAction(actor, 0, 0, 60);
              actor[29] = 34;
              actor[30] = 3;
              resetState(actor);
              setAnimation(actor, 62);
              return true;
            }
            actor[29] = 34;
          }
          if (actor[30] <= 0) {
            setAction(actor, 0, 0, actor[29]);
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
            setAction(actor, 0, 0, actor[29]);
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
            attackMode = 4;
            int zone = pickShotZone(actor, team, 4);
            // pickShotZone packs two fields, zone >> 2 and zone & 3; zone 9 gives 2 and 1.
            shoot(actor, aimShot(actor, team, zone >> 2, zone & 3));
            actor[6] |= 0x40;
          }
          if (actor[30] <= 0) {
            setAction(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 67: {
          int[] actor = unit;
          if (--unit[30] <= 0) {
            setAction(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 68: {
          int[] actor = unit;
          unit[17] = 2;
          if (hasReachedTarget(actor)) {
            resetState(actor);
            setAnimation(actor, 0);
            actor[21] = actor[35];
          } else {
            setAnimation(actor, 16);
          }
          if (Game.matchState == 2 && --actor[30] <= 0) {
            setAction(actor, 0, 0, 0);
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
            if (Game.attackingTeam == team && Game.isInAttackZone(localEntity, getSide(team))) {
              if (actor[30] <= 0 && Game.isForward(actor) && Game.gameMode != 2) {
                // The run target sits 640 × sin([14]) >> 16 off the other side's goal line in y.
                int offset = MathUtil.sin(actor[14]) * 640 >> 16;
                setAction(actor, actor[25], Game.goalLineY[team ^ 1] - offset, 105);
              }
            } else {
              setAction(actor, 0, 0, 0);
            }
          } else {
            setAction(actor, 0, 0, 0);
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
            // The unit goes back to 9 if it touched last or plays animation 1. A currentPlayer
            // other than -1 becomes its new heading.
            if ((lastTouch & 1) == team && lastTouch >> 1 == actor[9] || actor[63] == 1) {
              setAction(actor, 0, 0, 9);
              if (currentPlayer != -1) {
                ((GameEntity) Game.controllers[team]).turnLocked = false;
                actor[23] = 100;
                actor[22] = actor[21] = currentPlayer;
                int heading = currentPlayer;
                localEntity[11] = heading;
              }
            } else {
              setAction(actor, 0, 0, 0);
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
            setAction(actor, 0, 0, actor[29]);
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
              setAction(actor, 0, 0, 84);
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
            setAction(unit, 0, 0, unit[29]);
          }
          return status;
        case 76:
          if (Game.matchState != 12) {
            setAction(unit, 0, 0, unit[29]);
          }
          return status;
        case 77: {
          int team = index;
          int[] actor = unit;
          unit[30]--;
          actor[22] = actor[35];
          if (actor[30] == CharMetrics.impactFrame(actor[63])) {
            int x = actor[0] + (MathUtil.cos(actor[22]) * 307 >> 16);
            int y = actor[1] + (MathUtil.sin(actor[22]) * 307 >> 16);
            resetState(actor);
            if (canTouchBall(actor, x, y, 0)) {
              setCurrentEntity(actor);
              actor[30] = GameScreen3.speed;
              attackMode = 5;
              int zone = pickShotZone(actor, team, 5);
              shoot(actor, aimShot(actor, team, zone >> 2, zone & 3));
              actor[6] |= 0x40;
            }
          }
          if (actor[30] <= 0) {
            setAction(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 78:
          if (--unit[30] <= 0) {
            setAction(unit, 0, 0, unit[29]);
          }
          return status;
        case 79: {
          int pending = 0;
          int blocked = 0;
          Game.findNearest(localEntity, index ^ 1, 0);
          // In this side's half, unless it is this side's own set piece, a held ball is stopped
          // and the unit moves on to [29]. Elsewhere a reachable held ball is kicked in game mode
          // 2, or passed to the nearest teammate.
          if (Game.isInHalf(localEntity, getSide(index)) && (index != Game.attackingTeam || getSetPieceType() == 0)) {
            if ((unit[6] & 0x20) != 0) {
              clearVelocity(localEntity);
              setAction(unit, 0, 0, unit[29]);
              return status;
            }
          } else if ((unit[6] & 0x20) != 0 && isWithinReach(unit)) {
            clearVelocity(localEntity);
            setTarget(unit, index);
            if (Game.gameMode == 2) {
              kickBall(unit, index, 1);
              return status;
            }
            passTo(unit, Game.findNearest(unit, index, 0), 1, -1);
            return status;
          }
          if (Game.hasPossession() && !Tactics.isInPosition(unit) || isSetPiece() || Game.matchState != 2) {
            setAction(unit, 0, 0, 26);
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
              setAction(actor, 0, 0, 90);
              actor[29] = 29;
              setFlagAll(actor, true);
            } else {
              setAction(actor, 0, 0, actor[29]);
            }
          } else if (Game.matchState == 2) {
            // 220/256 a frame: 1000 becomes 859.
            actor[3] = actor[3] * 220 >> 8;
            actor[4] = actor[4] * 220 >> 8;
            if (isWithinReach(actor)) {
              setTarget(actor, team);
              attachBall(actor);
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
            setAction(unit, 0, 0, 0);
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
            int zone = pickShotZone(actor, team, attackMode);
            shoot(actor, aimShot(actor, team, zone >> 2, zone & 3));
            Game.shotPending = false;
            Game.setState(2, -1, -1, -1);
            actor[0] = actor[15];
            actor[1] = actor[16];
          }
          if (actor[30] == 0) {
            setAction(actor, 0, 0, actor[29]);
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
            setAction(actor, 0, 0, actor[29]);
          }
          if (Game.attackingTeam != team) {
            setAction(actor, 0, 0, 71);
          }
          return false;
        }
        case 90:
          break;
        case 91: {
          int team = index;
          int[] actor = unit;
          if (Game.matchState != 2) {
            setAction(actor, 0, 0, 0);
            break;
          }
          if (getSetPieceType() != 0 && ((actor[6] & 0x1000000) != 0 || (actor[6] & 0x2000000) != 0) && Game.advantageRule == 0) {
            int reaction;
            if ((actor[6] & 0x2000000) == 0 && (getSecondFlag(team) != 2 || !Game.controllers[team].autoPlay)) {
              reaction = 14;
            } else {
              Game.registerFoul(actor, team, ballTargets);
              reaction = 72;
            }
            int roll;
            // Rolls of 81..99 under advantage rule 3 or 4, with the listed conditions, give
            // reaction 81. hitCounts[statTeam][19] must be 0 and is then raised, so this fires
            // only once while it stays raised.
            if ((roll = MathUtil.random() % 100) > 80 && (Game.advantageRule == 3 || Game.advantageRule == 4)
                && Inventory.competition != 4 && getSecondFlag(Game.primaryKeeper[12]) == 2 && ballTargets[28] != 81
                && hitCounts[Game.statTeam][19] == 0 && Inventory.teamStatus[Game.primaryKeeper[12]] != 3
                && (Inventory.competition != 1 || Inventory.round != 2 || ballTargets[11] != Inventory.captainId)) {
              reaction = 81;
              hitCounts[Game.statTeam][19]++;
              if (Inventory.competition == 1 && Inventory.round == 2) {
                int role = ballTargets[55];
                int replacement = Inventory.lineups[0][ballTargets[11]];
                int bench = 0;
                int side = ballTargets[12];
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
              setAction(ballTargets, 0, 0, reaction);
              if ((actor[6] & 0x20) == 0 && MathUtil.distSq(actor, localEntity) < 262144) {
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
            kickBall(actor, team, 0);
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
            if (canTouchBall(actor, actor[0] + (MathUtil.cos(actor[22]) * 384 >> 16), actor[1] + (MathUtil.sin(actor[22]) * 384 >> 16), 256)) {
              setCurrentEntity(actor);
              attackMode = 4;
              int zone = pickShotZone(actor, team, 4);
              shoot(actor, aimShot(actor, team, zone >> 2, zone & 3));
              actor[6] |= 0x40;
            }
          } else if (actor[30] < CharMetrics.impactFrame(actor[63]) - 4) {
            actor[3] = actor[3] * 200 >> 8;
            actor[4] = actor[4] * 200 >> 8;
          }
          if (actor[30] <= 0) {
            setAction(actor, 0, 0, actor[29]);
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
            setAction(actor, 0, 0, 139);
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
              setAction(actor, 0, 0, 0);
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
                      self[15] = anchorX;
                      self[16] = anchorY;
                    } else {
                      self[15] = fallbackTarget;
                      self[16] = fallbackY;
                    }
                  } else if (MathUtil.distSqTo(localEntity, farX, farY) < MathUtil.distSqBetween(fallbackTarget, fallbackY, farX, farY)) {
                    self[15] = backX;
                    self[16] = backY;
                  } else {
                    self[15] = farX;
                    self[16] = farY;
                  }
                  if (checkFlag(actor, 0)) {
                    setAnimation(actor, 0);
                    actor[23] = 0;
                  } else if (!isBallControlled() && !isBallInFlight() && !isBallLoose() && (isSetPiece() || getSetPieceType() != 0)) {
                    actor[23] = 360;
                  } else {
                    actor[23] = 256;
                  }
                  // 147456 is 384 squared.
                  if (MathUtil.distSqTo(actor, anchorX, anchorY) < 147456) {
                    int[] rival = opponent;
                    int angle;
                    // Both units are held at 180 when the opponent faces within 16 steps of this
                    // unit and moves at 47. stalled then skips chooseAction and keeps the [35]
                    // heading.
                    if ((MathUtil.angleDiff(angle = MathUtil.angleTo(rival, actor), rival[22]) < 16 ? 1 : 0) != 0
                        && opponent[23] == 47) {
                      opponent[23] = 180;
                      actor[23] = 180;
                      stalled = 1;
                      if (actor[63] != 64) {
                        setAnimation(actor, 64);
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
                  int from = (angle = MathUtil.angleTo(localEntity, target)) - 64 & 0xff;
                  int selfAngle;
                  // Inside the half circle (±64 steps) on the opponent's side of the ball, the
                  // unit goes to (commandId, flankY) at 360.
                  if ((MathUtil.inArc(selfAngle = MathUtil.angleTo(localEntity, self), from, angle + 64 & 0xff) ? 1 : 0) != 0) {
                    actor[15] = commandId;
                    actor[16] = flankY;
                    actor[23] = 360;
                    actor[17] |= 1;
                    break;
                  }
                  actor[17] = 4;
                  // A [36] of 0 or 1 always tackles with 59. A [36] of 2 tackles 1 time in 24. A
                  // [36] of 2 or 3 that does not tackle starts a duel (91 against 60) 1 time in
                  // 96. A [36] of 4 or more does neither.
                  if (actor[36] << 8 > 320 && (actor[36] << 8 > 640 || MathUtil.random() % 24 != 0)) {
                    if (actor[36] << 8 <= 896 && MathUtil.random() % 96 == 0) {
                      setAction(actor, 0, 0, 91);
                      setAction(opponent, 0, 0, 60);
                    }
                    break;
                  }
                  setAction(actor, 0, 0, 59);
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
              actor[22] = MathUtil.angleBetween(actor[0], actor[1], actor[15], actor[16]);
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
                angle = MathUtil.angleOf(toucher[0] + (MathUtil.cos(toucher[22] + 16) << 1 >> 8) - actor[0] >> 8,
                    toucher[1] + (MathUtil.sin(toucher[22] + 16) << 1 >> 8) - actor[1] >> 8);
              } else {
                angle = MathUtil.angleOf(toucher[0] + (MathUtil.cos(toucher[22] - 16) << 1 >> 8) - actor[0],
                    toucher[1] + (MathUtil.sin(toucher[22] - 16) << 1 >> 8) - actor[1]);
              }
              actor[21] = angle;
              actor[17] = 4352;
            }
          } else {
            setAction(actor, 0, 0, 0);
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
            dashing = true;
            actor[30] = GameScreen3.speed;
            attackMode = 4;
            int zone = pickShotZone(actor, team, 4);
            shoot(actor, aimShot(actor, team, zone >> 2, zone & 3));
            actor[6] |= 0x40;
          }
          if (dashing) {
            actor[3] = actor[3] * 200 >> 8;
            actor[4] = actor[4] * 200 >> 8;
          }
          if (actor[30] < 14) {
            resetState(actor);
          }
          if (actor[30] <= 0) {
            setAction(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 99: {
          int[] actor = unit;
          unit[17] = 1;
          if (hasReachedTarget(actor)) {
            setAnimation(actor, 0);
            actor[3] = 0;
            actor[4] = 0;
          }
          if (blockedTiles[28] == 100 && hasReachedTarget(actor)) {
            setAnimation(actor, 0);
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
            setAction(actor, 0, 0, 100);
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
            setAction(unit, 0, 0, 26);
            return true;
          }
          if ((unit[6] & 0x20) != 0) {
            if (isWithinReach(unit)) {
              setTarget(unit, index);
              clearVelocity(localEntity);
              resetState(unit);
              // Below height 243 the ball is caught with 80; higher, with 29.
              setAction(unit, 0, 0, localEntity[2] < 243 ? 80 : 29);
            }
            return status;
          }
          if (!isSetPiece() && Game.matchState == 2 && activeUnit == null) {
            // Intersect the ball's projected path with the goal line
            MathUtil.segments[0][0] = localEntity[0];
            MathUtil.segments[0][1] = localEntity[1];
            // Projects the ball Game.lookAhead frames ahead.
            MathUtil.segments[1][0] = localEntity[0] + localEntity[3] * Game.lookAhead;
            MathUtil.segments[1][1] = localEntity[1] + localEntity[4] * Game.lookAhead;
            int goalY = unit[1] < 16007 ? 0 : 32015;
            // The goal segment spans x 6641..17981, the same span as the boxes in action 26.
            MathUtil.segments[2][0] = 6641;
            MathUtil.segments[2][1] = goalY;
            MathUtil.segments[3][0] = 17981;
            MathUtil.segments[3][1] = goalY;
            if (MathUtil.intersects(0)) {
              // The unit stands 128 inside the line, at y 128 or 31887.
              setDestination(unit, MathUtil.hitPoint[0], goalY == 0 ? 128 : 31887);
              int frames = (goalY - localEntity[1]) / localEntity[4];
              if (checkFlag(unit, 16384) && unit[5] == 0) {
                int height = localEntity[5];
                // Height grows by [5] on each of frames + 1 steps, with no gravity term. A dive
                // starts when it lands between 486 and 936 while this unit's [5] is 0.
                for (int n = 0; n < frames; n++) {
                  height += localEntity[5];
                }
                if (height > 486 && height < 936) {
                  unit[5] = Game.diveSpeed;
                  setAnimation(unit, 53);
                }
              }
            } else if (action == 103 || !MathUtil.intersects(1)) {
              // Action 103, taken from the start of the call, gives up at once with no hit; 102
              // gives up only if intersects(1) also fails.
              setAction(unit, 0, 0, 26);
            }
            if (unit[5] == 0) {
              chooseAction(unit);
            }
            return status;
          }
          setAction(unit, 0, 0, 26);
          return status;
        case 105: {
          int team = index;
          int[] actor = unit;
          unit[17] = 1;
          chooseAction(actor);
          if (Game.isForward(actor)) {
            int offset = MathUtil.sin(actor[14]) * 640 >> 16;
            actor[16] = Game.goalLineY[team ^ 1] - offset;
          }
          if (hasReachedTarget(actor)) {
            resetState(actor);
            actor[30]--;
            if (actor[30] == 0) {
              setAction(actor, 0, 0, actor[29]);
            }
          }
          return false;
        }
        case 114: {
          int[] actor = unit;
          unit[30]--;
          if (actor[30] <= 0) {
            setAction(actor, 0, 0, actor[29]);
          }
        }
        case 172: {
          int team = index;
          int[] actor = unit;
          unit[30]--;
          if (actor[30] == CharMetrics.impactFrame(actor[63]) && isWithinReach(actor)) {
            localEntity[6] &= ~0x2120;
            localEntity[6] |= 4;
            int goalY = getSide(team) == 0 ? 28926 : 3089;
            int distance = MathUtil.distanceTo(localEntity, 12311, goalY);
            setCurrentEntity(actor);
            int speed = distance / computeSteps(distance, 0);
            Trajectory.setup(localEntity, 0, speed, localEntity[0], localEntity[1], localEntity[2], 12311, goalY, 486, 0, 0);
          }
          if (actor[30] <= 0) {
            setAction(actor, 0, 0, actor[29]);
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
                setAction(actor, 0, 0, 0);
              } else {
                setAction(actor, 0, 0, 149);
              }
            } else if (--actor[30] <= 0) {
              switch (MathUtil.random() % 2) {
                case 0:
                  setAction(actor, 0, 0, 146);
                  break;
                case 1:
                  setAction(actor, 0, 0, 148);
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
                setAnimation(actor, 27);
              }
            } else if (actor[63] != 28) {
              setAnimation(actor, 28);
            }
            actor[30] = 80;
          } else if (actor[30] < 56 && actor[63] != 0) {
            setAnimation(actor, 0);
          }
          if (hasReachedTarget(actor)) {
            actor[3] = 0;
            actor[4] = 0;
          }
          if (Game.matchState == 2 && (localEntity[6] & 0xc) == 0) {
            setAction(actor, 0, 0, actor[29]);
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
            setAction(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 121: {
          int[] actor = unit;
          unit[17] = 1;
          if (hasReachedTarget(actor)) {
            setAnimation(actor, 0);
            actor[3] = 0;
            actor[4] = 0;
          }
          return false;
        }
        case 122: {
          int team = index;
          int[] actor = unit;
          if (focusPos[0] <= 0) {
            setAction(actor, 0, 0, 123);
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
            setAction(actor, 0, 0, actor[29]);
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
            int remaining = Trajectory.framesLeft(0);
            if ((localEntity[6] & 8) == 0) {
              setAction(actor, 0, 0, 26);
            } else if (remaining <= 2) {
              setAction(actor, 0, 0, actor[29]);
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
            setAnimation(actor, 11);
          } else {
            actor[22] = actor[21] = actor[35];
          }
          if (--actor[30] <= 0) {
            setAction(actor, 0, 0, actor[29]);
          }
          return false;
        }
        case 126: {
          int[] actor = unit;
          if ((unit[6] & 0x20) != 0 && (localEntity[6] & 0x1000) != 0) {
            int angle = actor[14] + MathUtil.nextRandom() % 32 & 0xff;
            int minSpeed = (int) (4096.0 / GameScreen3.speed);
            int maxSpeed = (int) (6579.2 / GameScreen3.speed);
            int speed = minSpeed + MathUtil.random() % (maxSpeed - minSpeed);
            int vx = MathUtil.cos(angle) * speed >> 16;
            int vy = MathUtil.sin(angle) * speed >> 16;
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
            setAction(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 127:
          status = true;
          unit[17] = 1025;
          if (hasReachedTarget(unit)) {
            setAction(unit, 0, 0, 0);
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
            setAction(actor, 0, 0, 128);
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
            activeUnit = actor;
            chooseTargets(actor);
            opponent[59] = Game.tackleTime / 2;
            Game.controllers[team].setFocus(actor);
            if (getSecondFlag(team) == 0) {
              ((CommandSender) Game.controllers[team]).steer(actor);
            }
            if ((actor[6] & 0x20) != 0) {
              if (getSecondFlag(team) == 0) {
                actor[22] = angleToward(actor, opponent);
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
              setAction(actor, 0, 0, 9);
              result = true;
            } else if (getCurrentRoute() != actor) {
              // Someone else has the ball: the unit stays only if that is the rival or a unit in
              // 139.
              if (getCurrentRoute()[28] != 139 && getCurrentRoute() != opponent) {
                setAction(actor, 0, 0, 0);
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
            setAction(actor, 0, 0, 9);
            result = true;
          }
          return result;
        }
        case 139: {
          int team = index;
          int[] actor = unit;
          int human = getSecondFlag(team) == 2 ? 1 : 0;
          int ballDist = MathUtil.distSq(actor, localEntity);
          int rivalDist = Integer.MAX_VALUE;
          int ballAngle = 255;
          int[] opponent;
          if ((opponent = findOpponent(actor)) != null) {
            rivalDist = MathUtil.distSq(actor, opponent);
            ballAngle = MathUtil.angleTo(opponent, localEntity);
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
                int angle = MathUtil.angleTo(actor, opponent);
                // A nudge pushes the rival 51 away along the line between them.
                opponent[0] += MathUtil.cos(angle) * 51 >> 16;
                opponent[1] += MathUtil.sin(angle) * 51 >> 16;
                ((GameEntity) Game.controllers[team]).nudgePending = false;
              }
              if (((GameEntity) Game.controllers[team]).breakPending) {
                ((GameEntity) Game.controllers[team]).breakPending = false;
                // A break refills this unit's timer to Game.tackleTime. The rival goes to 9 when
                // within reach, or to 34 with 0x200.
                actor[59] = Game.tackleTime;
                if (isWithinReach(opponent)) {
                  setAction(opponent, 0, 0, 9);
                } else {
                  setAction(opponent, 0, 0, 34);
                  opponent[6] |= 0x200;
                }
                return true;
              }
            }
            int side;
            // The target is 307 from the rival, 42 steps to the side of the ball direction toward
            // which the rival's [14] lies.
            if (MathUtil.turnDelta(ballAngle, opponent[14]) > 0) {
              side = ballAngle + 42 & 0xff;
            } else {
              side = ballAngle - 42 & 0xff;
            }
            actor[15] = opponent[0] + (MathUtil.cos(side) * 307 >> 16);
            actor[16] = opponent[1] + (MathUtil.sin(side) * 307 >> 16);
            actor[22] = MathUtil.angleTo(actor, localEntity);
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
                setAction(actor, 0, 0, 13);
              } else {
                setAction(actor, 0, 0, 93);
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
                    if (MathUtil.random() % 100 < 70) {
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
                  setAction(actor, 0, 0, 59);
                  actor[29] = 34;
                  actor[30] = 3;
                  if (Game.attackingTeam != team) {
                    Game.logEvent(12, opponent, null);
                  }
                  setAction(opponent, 0, 0, 14);
                } else if (challenge != 0) {
                  setAction(actor, 0, 0, 91);
                  setAction(opponent, 0, 0, 60);
                }
              } else if (rivalDist > 262144) {
                if (human != 0) {
                  setAction(actor, 0, 0, 13);
                } else {
                  setAction(actor, 0, 0, 93);
                }
              }
              return true;
            }
          } else {
            setAction(actor, 0, 0, 0);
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
            localEntity[3] = MathUtil.cos(actor[22] + 128 & 0xff) * pullSpeed >> 16;
            localEntity[4] = MathUtil.sin(actor[22] + 128 & 0xff) * pullSpeed >> 16;
            if (--actor[30] <= 0) {
              actor[22] = actor[21] = localEntity[11];
              attachBall(actor);
              resetState(actor);
              setAction(actor, 0, 0, 9);
            }
          } else {
            setAction(actor, 0, 0, 0);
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
          if (canTouchBall(actor, actor[0] + (MathUtil.cos(actor[22] + 128 & 0xff) << 8 >> 16),
              actor[1] + (MathUtil.sin(actor[22] + 128 & 0xff) << 8 >> 16), 0)) {
            localEntity[10] = actor[9] << 1 | team;
            if (Game.controllers[team].passRequested) {
              releaseBall(actor);
              Game.controllers[team].passRequested = false;
              Game.shotPending = true;
            } else if (Game.controllers[team].throwRequested) {
              int roll;
              int power;
              if ((roll = MathUtil.random() % 100) > 70) {
                power = 4;
              } else if (roll > 40) {
                power = 2;
              } else {
                power = 1;
              }
              passTo(actor, units[team][actor[32]], power, 2);
              Game.controllers[team].throwRequested = false;
            } else if (((GameEntity) Game.controllers[team]).shootRequested) {
              int[] receiver;
              if ((receiver = Game.getAimTarget()) == null) {
                receiver = Game.findReceiver(Game.defaultTarget, team, 0, actor, null);
              }
              passTo(actor, receiver, Game.getShotFlags(), 2);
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
            setAnimation(actor, 0);
            actor[22] = actor[35];
            if (Game.matchState != 9 && Game.matchState != 6) {
              setAction(actor, 12311, getSide(team) == 1 ? 32015 - MathUtil.random() % 3089 : MathUtil.random() % 3089, 1);
              actor[29] = 0;
            } else if (--actor[59] <= 0) {
              actor[59] = GameScreen3.speed / 2 + MathUtil.random() % (GameScreen3.speed * 6);
              if (actor[60] == 0) {
                actor[60] = 1;
                setAnimation(actor, 30);
              } else if (actor[60] == 1) {
                actor[60] = 0;
                setAnimation(actor, 29);
              }
              setStance(actor, (new int[]{0, 1, 2, 3})[actor[60]], 768);
            }
          }
          return false;
        }
        case 144: {
          int[] actor = unit;
          int angle = MathUtil.angleOf(12311 - localEntity[0], 16007 - localEntity[1]);
          actor[15] = localEntity[0] + (MathUtil.cos(angle) * 3404 >> 16);
          actor[16] = localEntity[1] + (MathUtil.sin(angle) * 3404 >> 16);
          actor[17] = 1;
          if (hasReachedTarget(actor)) {
            resetState(actor);
            if (Game.matchState != 9 && Game.matchState != 6) {
              setAction(actor, 0, 0, 0);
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
            setAnimation(actor, 0);
            if (Game.matchState != 9 && Game.matchState != 6) {
              setAction(actor, 12311, getSide(team) == 0 ? 32015 - MathUtil.random() % 3089 : MathUtil.random() % 3089, 1);
              actor[29] = 0;
            } else {
              actor[22] = actor[35];
              actor[23] = 0;
              if ((Game.matchState == 9 || Game.matchState == 6) && --actor[59] <= 0) {
                actor[59] = GameScreen3.speed / 2 + MathUtil.random() % (GameScreen3.speed * 6);
                if (actor[60] == 2) {
                  actor[60] = 3;
                  setAnimation(actor, 64);
                } else if (actor[60] == 3) {
                  actor[60] = 2;
                  setAnimation(actor, 61);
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
          if (checkFlag(actor, 65536)) {
            if (actor[59] > 0) {
              setAnimation(actor, 0);
              resetState(actor);
              actor[22] = actor[35];
            }
            if (Game.matchState != 9 && Game.matchState != 6) {
              setAction(actor, 0, 0, 0);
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
                  if (getSide(team) == 0) {
                    step = -21;
                  }
                  base = 192;
                } else {
                  if (getSide(team) == 1) {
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
                  actor[15] = homeX + (MathUtil.cos(angle) << 11 >> 16);
                  // The y offset uses >> 18, so it is a quarter of the x offset, giving a path
                  // flattened along y.
                  actor[16] = homeY + (MathUtil.sin(angle) << 11 >> 18);
                  actor[59] = 0;
                } else {
                  actor[60] = 2;
                  // After 6 waypoints the unit goes home for speed..(3 × speed − 1) frames, then
                  // takes 116.
                  actor[59] = GameScreen3.speed + MathUtil.random() % (GameScreen3.speed << 1);
                  actor[15] = homeX;
                  actor[16] = homeY;
                }
              } else if (actor[60] == 2) {
                setAction(actor, 0, 0, 116);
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
              setAnimation(actor, 0);
              resetState(actor);
              actor[22] = actor[35];
            }
            if (Game.matchState != 9 && Game.matchState != 6) {
              setAction(actor, 0, 0, 0);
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
                  actor[59] = GameScreen3.speed + MathUtil.random() % (GameScreen3.speed << 1);
                  actor[15] = homeX;
                  actor[16] = homeY;
                } else {
                  int angle = angles[actor[58]];
                  actor[15] = homeX + (MathUtil.cos(angle) * 1280 >> 16);
                  actor[16] = homeY + (MathUtil.sin(angle) * 1280 >> 16);
                  actor[59] = 0;
                }
              } else if (actor[60] == 2) {
                setAction(actor, 0, 0, 116);
                return false;
              }
            }
          }
          chooseAction(actor);
          return false;
        }
        case 149:
          if (isBallControlled() && !isSetPiece()) {
            return status;
          }
          setAction(unit, 0, 0, 0);
          return status;
        case 150: {
          int[] actor = unit;
          chooseAction(unit);
          if (hasReachedTarget(actor)) {
            resetState(actor);
          } else {
            moveTowardTarget(actor);
          }
          return false;
        }
        case 151: {
          int[] actor = unit;
          if (Game.matchState != 17 && Game.matchState != 14 && Game.matchState != 10 && (localEntity[6] & 4) != 0) {
            setAction(actor, 0, 0, 0);
          }
          actor[17] = 8193;
          actor[23] = 180;
          if (hasReachedTarget(actor)) {
            resetState(actor);
            actor[22] = actor[35];
            setAnimation(actor, 0);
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
          if (actor[30] == CharMetrics.impactFrame(actor[63]) && opponent != null && isBallControlled()
              && (!((GameEntity) Game.controllers[team ^ 1]).shootRequested && !Game.controllers[team ^ 1].dodgeRequested)
              && MathUtil.distSq(actor, opponent) < 293764) {
            if (opponent[28] == 10) {
              actor[29] = 10;
            }
            opponent[35] = opponent[35] + 32 & 0xff;
            setAction(opponent, 0, 0, 60);
            opponent[30] = Trajectory.framesLeft(0) + CharMetrics.totalFrames(2);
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
            setAction(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 160:
        case 180: {
          int team = index;
          int[] actor = unit;
          unit[30]--;
          if (actor[30] == CharMetrics.impactFrame(actor[63])) {
            int x = actor[0] + (MathUtil.cos(actor[22]) << 8 >> 16);
            int y = actor[1] + (MathUtil.sin(actor[22]) << 8 >> 16);
            int z = actor[2];
            if (actor[28] == 180) {
              // Action 180 looks for the ball 153 higher.
              z += 153;
            }
            if (canTouchBall(actor, x, y, z)) {
              setTarget(actor, team);
              kickBall(actor, team, 1);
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
            setAction(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 161: {
          int team = index;
          int[] actor = unit;
          unit[30]--;
          actor[21] = actor[22] = actor[14];
          if (actor[30] == CharMetrics.impactFrame(actor[63])) {
            if (canTouchBall(actor, actor[0] + (MathUtil.cos(actor[22]) << 8 >> 16), actor[1] + (MathUtil.sin(actor[22]) << 8 >> 16), 576)) {
              setCurrentEntity(actor);
              attackMode = 4;
              int zone = pickShotZone(actor, team, 4);
              shoot(actor, aimShot(actor, team, zone >> 2, zone & 3));
              actor[6] |= 0x40;
            }
          } else if (actor[30] < CharMetrics.impactFrame(actor[63]) - 4) {
            actor[3] = actor[3] * 200 >> 8;
            actor[4] = actor[4] * 200 >> 8;
          }
          if (actor[30] <= 0 && actor[2] == 0) {
            setAction(actor, 0, 0, actor[29]);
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
            if ((receiver = findPassTarget(actor)) != null) {
              sendBall(localEntity, receiver, 1);
              setAction(receiver, 0, 0, 10);
              actor[6] |= 0x40;
            } else {
              kickForward(actor);
            }
            Game.controllers[team].skillRequested = false;
          }
          if (actor[30] <= 0) {
            setAction(actor, 0, 0, actor[29]);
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
            if ((receiver = findPassTarget(actor)) != null) {
              sendBall(localEntity, receiver, 4);
              setAction(receiver, 0, 0, 10);
              actor[6] |= 0x40;
            } else {
              kickForward(actor);
            }
            Game.controllers[team].skillRequested = false;
          }
          if (actor[30] <= 0) {
            setAction(actor, 0, 0, actor[29]);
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
              if ((receiver = findPassTarget(actor)) != null) {
                Game.controllers[team].chipShot = true;
                sendBall(localEntity, receiver, 1024);
                setAction(receiver, 0, 0, 10);
                actor[6] |= 0x40;
                Game.controllers[team].chipShot = false;
              } else {
                kickForward(actor);
              }
              Game.controllers[team].skillRequested = false;
            }
          }
          if (actor[30] <= 0) {
            setAction(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 166: {
          int team = index;
          int[] actor = unit;
          unit[30]--;
          if (actor[30] == CharMetrics.impactFrame(actor[63]) && isWithinReach(actor)) {
            setCurrentEntity(actor);
            kickBall(actor, team, 2);
          }
          if (actor[30] <= 0) {
            setAction(actor, 0, 0, actor[29]);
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
            kickBall(actor, team, 3);
          }
          if (actor[30] <= 0) {
            setAction(actor, 0, 0, actor[29]);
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
              cachedRoute = actor;
            }
            setTarget(actor, team);
            clearVelocity(localEntity);
          }
          if (actor[30] <= 0) {
            setAction(actor, 0, 0, 9);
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
          // attackDone makes the header fire once; this method only ever sets it.
          if (!attackDone && actor[30] == CharMetrics.impactFrame(actor[63]) && isWithinReach(actor)) {
            attackDone = true;
            actor[30] = Game.headerFrames;
            if (actor[29] == 77) {
              actor[30] = Game.headerFrames - CharMetrics.leadFrames(21);
            }
            if (Game.controllers[team].passRequested || Game.controllers[team].dodgeRequested
                || ((GameEntity) Game.controllers[team]).shootRequested) {
              cachedRoute = actor;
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
              Game.computeGoal(getSide(team ^ 1));
              angle = MathUtil.angleBetween(actor[0], actor[1], Game.goalPostX1, Game.goalPostY1);
            }
            localEntity[3] = MathUtil.cos(angle) * power >> 16;
            localEntity[4] = MathUtil.sin(angle) * power >> 16;
            // Lift is the sine of 50 (of 256 steps) times power.
            localEntity[5] = MathUtil.sin(50) * power >> 16;
            actor[6] |= 0x40;
          }
          if (actor[30] <= 0) {
            clearFlags();
            setAction(actor, 0, 0, actor[29]);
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
          // ambushMode is the same one-shot latch for this kick.
          if (!ambushMode && actor[30] == CharMetrics.impactFrame(actor[63])) {
            ambushMode = true;
            if (isWithinReach(actor)) {
              actor[30] = GameScreen3.speed / 4;
              if (actor[29] == 77) {
                actor[30] -= CharMetrics.leadFrames(21);
              }
              if (Game.controllers[team].passRequested || Game.controllers[team].dodgeRequested
                  || ((GameEntity) Game.controllers[team]).shootRequested) {
                cachedRoute = actor;
              }
              setTarget(actor, team);
              int power = Game.kickSpeed;
              if (actor[29] == 160) {
                power >>= 1;
              }
              // All ball flags are cleared before the kick.
              localEntity[6] = 0;
              localEntity[3] = MathUtil.cos(actor[22]) * power >> 16;
              localEntity[4] = MathUtil.sin(actor[22]) * power >> 16;
              localEntity[5] = MathUtil.sin(30) * power >> 16;
              actor[6] |= 0x40;
            }
          }
          if (actor[30] <= 0) {
            setAction(actor, 0, 0, actor[29]);
          }
          return true;
        }
        case 171: {
          int[] actor = unit;
          unit[17] = 1;
          int distance = actor[58];
          int[] self = actor;
          Game.computeGoal(getSide(actor[12]));
          // Places the unit on a circle around the goal midpoint, radius [58] but at least 481, at
          // angle [35]. Position and target are both set, so the unit does not walk there.
          int radius = MathUtil.max(distance, 481);
          self[0] = self[15] = (Game.goalPostX1 + Game.goalPostX2 >> 1) + (MathUtil.cos(self[35]) * radius >> 16);
          self[1] = self[16] = (Game.goalPostY1 + Game.goalPostY2 >> 1) + (MathUtil.sin(self[35]) * radius >> 16);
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
              localEntity[1] = actor[1] + (409 * MathUtil.sin(actor[14]) >> 16);
              localEntity[2] = actor[2] + 204;
              dashReady = false;
              sendBall(localEntity, receiver, 1024);
              setAction(receiver, 0, 0, 10);
              Game.controllers[team].clearInput();
              Game.setState(2, -1, -1, -1);
            } else if (actor[30] > CharMetrics.impactFrame(actor[63])) {
              setFlagAll(actor, true);
            }
            if (actor[30] <= 0) {
              setAction(actor, 0, 0, actor[29]);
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
            localEntity[1] = actor[1] + (140 * MathUtil.sin(actor[14]) >> 16);
            localEntity[2] = actor[2] + 460;
            sendBall(localEntity, receiver, 1);
            setAction(receiver, 0, 0, 10);
            Game.setState(2, -1, -1, -1);
            Game.controllers[team].clearInput();
          } else if (actor[30] > CharMetrics.impactFrame(actor[63])) {
            setFlagAll(actor, true);
          }
          if (actor[30] <= 0) {
            setAction(actor, 0, 0, actor[29]);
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
            if (canTouchBall(actor, actor[0] + (MathUtil.cos(actor[22]) * 384 >> 16), actor[1] + (MathUtil.sin(actor[22]) * 384 >> 16), actor[2])) {
              kickBall(actor, team, 0);
            }
          } else if (actor[30] < CharMetrics.impactFrame(actor[63])) {
            actor[3] >>= 1;
            actor[4] >>= 1;
          }
          if (actor[30] == 0) {
            setAction(actor, 0, 0, actor[29]);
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
            int x = actor[0] + (MathUtil.cos(actor[22]) << 8 >> 16);
            int y = actor[1] + (MathUtil.sin(actor[22]) << 8 >> 16);
            if (canTouchBall(actor, x, y, actor[2])) {
              localEntity[0] = x;
              localEntity[1] = y;
              // 200/256 of the shot power.
              int power = getShotPower() * 200 >> 8;
              localEntity[3] = MathUtil.cos(actor[22]) * power >> 16;
              localEntity[4] = MathUtil.sin(actor[22]) * power >> 16;
              kickBall(actor, team, 6);
            }
          } else if (actor[30] < CharMetrics.impactFrame(actor[63])) {
            actor[3] >>= 1;
            actor[4] >>= 1;
          }
          if (actor[30] == 0) {
            setAction(actor, 0, 0, actor[29]);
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
            moveTowardTarget(actor);
            updateHeading(actor);
            setSpeed(actor, 360);
          }
          if (!isBallControlled()) {
            setAction(actor, 0, 0, 26);
          } else if (!inMoveRange(12, actor[15], actor[16], 716) && !inMoveRange(12, actor[15], actor[16], 563)
              && !inMoveRange(12, actor[15], actor[16], 409)) {
            if (inMoveRange(54, actor[15], actor[16], 307)) {
              Game.predictBall(CharMetrics.totalFrames(54) - CharMetrics.impactFrame(54));
              actor[15] = Game.predicted[0];
              actor[16] = Game.predicted[1];
              setAction(actor, actor[15], actor[16], 179);
            } else if (inMoveRange(83, actor[15], actor[16], 0)) {
              Game.predictBall(CharMetrics.leadFrames(83));
              actor[15] = Game.predicted[0];
              actor[16] = Game.predicted[1];
              setAction(actor, actor[15], actor[16], 181);
            }
          } else {
            Game.predictBall(CharMetrics.leadFrames(12));
            setDestination(actor, Game.predicted[0], Game.predicted[1]);
            setAction(actor, actor[15], actor[16], 178);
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
            if (canTouchBall(actor, actor[0] + (MathUtil.cos(actor[22]) << 8 >> 16), actor[1] + (MathUtil.sin(actor[22]) << 8 >> 16), actor[2])) {
              setCurrentEntity(actor);
              kickBall(actor, team, 5);
            }
          } else if (actor[30] < CharMetrics.impactFrame(actor[63])) {
            actor[3] >>= 1;
            actor[4] >>= 1;
          }
          if (actor[30] == 0) {
            setAction(actor, 0, 0, actor[29]);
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
              attachBall(actor);
              setFlagAll(actor, true);
              localEntity[2] = 230;
            }
          }
          if (actor[30] == 0) {
            setAction(actor, 0, 0, actor[29]);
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
            if (canTouchBall(actor, actor[0] + (MathUtil.cos(actor[22]) * 384 >> 16), actor[1] + (MathUtil.sin(actor[22]) * 384 >> 16),
                actor[2] + 243)) {
              setTarget(actor, team);
              actor[29] = 29;
            }
          } else if (actor[30] < CharMetrics.impactFrame(actor[63])) {
            actor[3] = actor[3] * 200 >> 8;
            actor[4] = actor[4] * 200 >> 8;
            if (actor[29] == 29) {
              resetState(actor);
              attachBall(actor);
              setFlagAll(actor, true);
            }
          }
          if (actor[30] == 0) {
            setAction(actor, 0, 0, actor[29]);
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
              moveTowardTarget(actor);
              setSpeed(actor, 256);
              updateHeading(actor);
            }
          } else if (--actor[30] == 0) {
            if (Game.isForward(actor)) {
              setAction(actor, 0, 0, 105);
            } else {
              setAction(actor, 0, 0, 71);
            }
          }
          return false;
        }
        case 183: {
          int[] actor = unit;
          if (!isBallControlled()) {
            if (Game.hasPossession()) {
              setAction(actor, 0, 0, 34);
            } else {
              setAction(actor, 0, 0, 0);
            }
          } else {
            actor[22] = MathUtil.angleOf(actor[3], actor[4]);
            if (inMoveRange(77, actor[18], actor[19], 217)) {
              setAction(actor, actor[18], actor[19], 176);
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
            setAction(actor, 0, 0, 0);
            result = false;
          } else {
            if (opponent != null) {
              // The unit stands 498 from the opponent, on the side away from the ball.
              int angle = MathUtil.angleTo(opponent, localEntity) + 128 & 0xff;
              actor[15] = opponent[0] + (MathUtil.cos(angle) * 498 >> 16);
              actor[16] = opponent[1] + (MathUtil.sin(angle) * 498 >> 16);
              if (opponent[28] != 10) {
                setAction(actor, 0, 0, 0);
                return false;
              }
            } else {
              Game.updateDefensiveLine();
              actor[15] = Game.lineX;
              actor[16] = Game.lineY;
              if (isSetPiece()) {
                setAction(actor, 0, 0, 0);
                return false;
              }
            }
            if (hasReachedTarget(actor)) {
              actor[22] = actor[35];
              resetState(actor);
              // The block starts only on the exact frame the trajectory's remaining frames equal
              // animation 63's length plus the lead frames of 2.
              if (opponent != null && Trajectory.isActive()
                  && Trajectory.framesLeft(0) == CharMetrics.totalFrames(63) + CharMetrics.leadFrames(2)) {
                opponent[6] &= ~1;
                setAction(actor, opponent[0], opponent[1], 153);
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
          if (isBallControlled()) {
            setAction(actor, 0, 0, 0);
          }
          return false;
        }
        case 188: {
          int[] actor = unit;
          Game.predictBall(10);
          if (hasReachedTarget(actor)) {
            resetState(actor);
            setAnimation(actor, 5);
          } else {
            moveTowardTarget(actor);
          }
          if (isSetPiece()) {
            setAction(actor, 0, 0, 71);
          }
          if (MathUtil.distSqTo(actor, actor[15], actor[16]) < 6553600) {
            if (!inMoveRange(53, actor[15], actor[16], 716) && !inMoveRange(53, actor[15], actor[16], 563)
                && !inMoveRange(53, actor[15], actor[16], 409)) {
              if (inMoveRange(54, actor[15], actor[16], 307)) {
                Game.predictBall(CharMetrics.leadFrames(54));
                actor[15] = Game.predicted[0];
                actor[16] = Game.predicted[1];
                setAction(actor, actor[15], actor[16], 179);
              } else if (inMoveRange(83, actor[15], actor[16], 0)) {
                Game.predictBall(CharMetrics.leadFrames(83));
                actor[15] = Game.predicted[0];
                actor[16] = Game.predicted[1];
                setAction(actor, actor[15], actor[16], 181);
              }
            } else {
              Game.predictBall(CharMetrics.leadFrames(53));
              setDestination(actor, Game.predicted[0], Game.predicted[1]);
              setAction(actor, actor[15], actor[16], 189);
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
            setAction(actor, 0, 0, actor[29]);
          }
          return false;
        }
        case 190:
        case 191: {
          int team = index;
          int[] actor = unit;
          unit[30]--;
          if (actor[30] == CharMetrics.impactFrame(actor[63]) && commandBuffer != null
              && (actor == getCurrentRoute() || Game.controllers[team].skillRequested)) {
            setCurrentEntity(actor);
            Game.controllers[team].skillRequested = false;
            sendBall(localEntity, commandBuffer, commandFlags);
            actor[6] |= 0x40;
            // Flag 0x40 in commandFlags drops focus instead. Otherwise the receiver gets 183 when
            // flag 8 is set and more than 10 trajectory frames remain, and 10 in every other case.
            if ((commandFlags & 0x40) == 0) {
              if (commandBuffer != Game.defaultTarget) {
                if ((commandFlags & 8) != 0 && Trajectory.isActive() && Trajectory.framesLeft(0) > 10) {
                  setAction(commandBuffer, 0, 0, 183);
                } else {
                  setAction(commandBuffer, 0, 0, 10);
                }
              }
              if (getSecondFlag(team) == 2 && actor == Game.controllers[team].focus && commandBuffer != Game.defaultTarget) {
                Game.controllers[team].setFocus(commandBuffer);
              }
            } else {
              Game.controllers[team].setFocus(null);
            }
          }
          if (actor[30] == 0) {
            setAction(actor, 0, 0, actor[29]);
            if (getSecondFlag(team) == 2 && actor == Game.controllers[team].focus && commandBuffer != Game.defaultTarget) {
              Game.controllers[team].setFocus(commandBuffer);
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
            setAction(actor, 0, 0, actor[29]);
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
        setAction(actor, 0, 0, actor[29]);
      }
      return true;
    }
    // Only break finish gets here: cases 24, 25, 86, 144 and 192. It skips the shared countdown
    // above and returns false. A plain break (90, 91) goes through the countdown and returns true.
    status = false;
    return status;
  }
}
