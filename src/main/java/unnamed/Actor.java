/*
 * Turns the shared touch and key state from GameScreen3 into per-frame input flags for this actor,
 * then hands them to Sprite2 through setFlags and super.update. Each update first derives a stance
 * from the game phase and turn, then projects the actor's target and the turn player's 11 ball
 * units to screen points. On the update where a touch begins, Camera hit tests pick a mode; while
 * the touch stays down, that mode ORs bits into the flags. The static getters report mode, subMode
 * and stance as small codes, and all of this state is static, so it is shared by every Actor.
 */
package unnamed;

public final class Actor extends Sprite2
{
  /**
   * Which touch region owns the current press, from 0 to 9; 0 means none. It is only changed
   * through setMode, which also restarts frameCount.
   */
  public static int mode = 0;
  /**
   * Reset to 0 on every update. Modes 2 to 5 and 7 to 9 set it to 1 while the touch stays in its
   * region; mode 6 stores a direction bit that is also ORed into the input.
   */
  public static int subMode = 0;
  /**
   * Aim strength from computeAim: 0 inside the dead zone, (distance << 8) / 70 in the middle band,
   * or 360 at full reach. After more than 10 updates without aiming it drops by 22 per update, and
   * anything under 47 is snapped to 0.
   */
  public static int turnAngle = 0;
  public static int stance = 0;
  /**
   * deltaX and deltaY hold the target's screen position, 12 px above the projected point, as
   * measured on the previous update; touch offsets are taken from it.
   */
  public static int deltaX;
  public static int deltaY;
  /**
   * The flags from the previous update. They are copied into cooldown before being overwritten, so
   * cooldown always lags the newest flags by one update.
   */
  public static int lastFlags;
  /**
   * Counts updates since the last setMode or touch start. It is 0 only on the update that chose
   * the current mode, because setMode runs after the increment.
   */
  private static int frameCount;
  /**
   * Only incremented while turnAngle is above 0 (short-circuit), and zeroed by computeAim.
   */
  private static int idleTicks = 0;
  /**
   * Set when a touch starts inside the 35 px dead zone; while it is set, computeAim sends 0x80
   * instead of steering.
   */
  private static boolean aimLocked;
  private static boolean wasInputActive = false; 
  /**
   * x,y pairs for the turn player's 11 units: slot i uses indexes 2i and 2i+1.
   */
  public static int[] targetPoints = new int[22];
  
  public Actor(int type)
  {
    super(type);
  }
  
  /**
   * Must run once per frame. The stance is decided before the touch handling because the mode
   * choice and several cases read it.
   */
  public final void update()
  {
    // A release recorded while dragging is applied first, so this update already sees the touch as
    // up, at its final position.
    if ((GameScreen3.dragEnabled) && (GameScreen3.pendingRelease)) {
      GameScreen3.touchHeld = false;
      GameScreen3.touchX = GameScreen3.pendingX;
      GameScreen3.touchY = GameScreen3.pendingY;
      GameScreen3.pendingRelease = false;
    }
    int input = GameScreen3.keysHeld;
    
    int touchX = GameScreen3.touchX;
    int touchY = GameScreen3.touchY;
    // True only on the first update after a release: the release update ends with setMode(0),
    // which zeroes frameCount, so later idle updates see 0 here.
    boolean touchEdge = (!GameScreen3.touchHeld) && (frameCount > 0);
    
    // A fresh tap outside drag mode drops any earlier aim lock before computeAim can set it again.
    if ((GameScreen3.touchHeld) && (!GameScreen3.dragEnabled) && (frameCount == 0)) {
      aimLocked = false;
    }
    frameCount += 1;
    
    subMode = 0;
    // Example: turnAngle 128 left alone for 11 updates becomes 106, the next update makes it 84,
    // then 62, then 40, which the snap below turns to 0.
    if ((turnAngle > 0) && (++idleTicks > 10)) {
      turnAngle -= 22;
    }
    // The first matching branch wins: finished game 7, overview camera 4 or 5, listed setup
    // subphases 2, then the turn checks, and otherwise 1.
    if (Game.finished)
    {
      stance = 7;
    }
    else if (Camera.overview)
    {
      if ((Game.phase == 16) || (Game.phase == 7)) {
        stance = 5;
      } else {
        stance = 4;
      }
    }
    else if ((Game.phase == 1) && ((Game.subPhase == 11) || (Game.subPhase == 1) || (Game.subPhase == 2) || (Game.subPhase == 3) || (Game.subPhase == 4)))
    {
      stance = 2;
    }
    else if (Game.getTurnPlayer() == Game.playerIndex)
    {
      if (Game.phase != 2)
      {
        turnAngle = 0;
        // Compares references: stances 2, 3 and 5 apply only when this actor's target is the very
        // object held in Game.target.
        if (target == Game.target)
        {
          if ((Game.phase == 8) && ((Game.subPhase == 13) || (Game.subPhase == 14)) || ((Game.phase == 9) && (Game.remaining == 0))) {
            stance = 3;
          } else if (Game.phase != 8) {
            stance = 2;
          } else {
            stance = 5;
          }
        }
        else {
          stance = 0;
        }
      }
      else
      {
        stance = 0;
      }
    }
    else if ((Game.phase == 8) && (Game.subPhase == 13) && (Game.playerIndex != Game.getTurnPlayer())) {
      stance = 3;
    } else {
      stance = 1;
    }
    GameEntity entity;
    // These offsets use deltaX and deltaY from the previous update, because the target is
    // projected again only below.
    int mouseDeltaX = touchX - deltaX;
    int mouseDeltaY = touchY - deltaY;
    entity = this;
    if (canAct())
    {
     
      if (entity.target != null)
      {
        Camera.project(entity.target[0], entity.target[1], 0);
        deltaX = Camera.screenPos[0] - Camera.cameraX;
        deltaY = Camera.screenPos[1] - Camera.cameraY - 12;
      }
    }
    int i = 0;
    // Must fill targetPoints before the mode 1 handling calls getClosestBall in this same update.
    for (int i3; i < 11; ++i)
    {
      int[] ballPos = Ball.units[Game.getTurnPlayer()][i];
      Camera.project(ballPos[0], ballPos[1], ballPos[2]);
      i3 = Camera.screenPos[0] - Camera.cameraX;
      int i4 = Camera.screenPos[1] - Camera.cameraY - 12;
      targetPoints[(i << 1)] = i3;
      targetPoints[((i << 1) + 1)] = i4;
    }
    if (GameScreen3.touchHeld)
    {
      // Runs only while no mode owns the touch. The regions are tested in a fixed priority order;
      // a top hit that matches neither status leaves mode at 0, so the tests run again next
      // update.
      if (mode == 0)
      {
        frameCount = 0;
        if (Camera.hitTop(touchX, touchY))
        {
          if (getMoveStatus() == 3) {
            setMode(2);
          } else if (getAttackStatus() == 5) {
            setMode(3);
          }
        }
        else if (Camera.hitBottom(touchX, touchY)) {
          setMode(2);
        } else if (Camera.hitLeft(touchX, touchY)) {
          setMode(4);
        } else if (Camera.hitRight(touchX, touchY)) {
          setMode(5);
          GameScreen3.ignoreNextRelease = true;
        } else if (Camera.hitCenter(touchX, touchY)) {
          setMode(7);
        } else if (Camera.hitCorner(touchX, touchY)) {
          setMode(8);
        } else if (Camera.hitEdge(touchX, touchY)) {
          setMode(9);
        } else if ((stance == 2) || (stance == 3)) {
          setMode(6);
        } else {
          setMode(1);
        }
      }
      switch (mode)
      {
      case 1: 
        // Touches lower than y 267 are ignored in mode 1.
        if ((GameScreen3.touchY > 267 ? 1 : 0) == 0)
        {
          if (Game.phase == 2) {
            if (canAct())
            {
              // The first update of the tap picks a pocket or a unit; later updates of the same
              // touch only aim.
              if (frameCount == 0)
              {
                int ballSlot = getClosestBall(GameScreen3.touchX, GameScreen3.touchY, 40);
                int pocketSlot = getClosestPocket(GameScreen3.touchX, GameScreen3.touchY, 40);
                // A pocket within 40 px beats a ball. Pocket 2 issues two actions, pocket 1 issues
                // one.
                if (pocketSlot != -1)
                {
                  if (pocketSlot == 2)
                  {
                    setAction(8, 2);
                    setAction(8, 3);
                  }
                  else if (pocketSlot == 1) {
                    setAction(8, 0);
                    if ((Game.gameMode == 2) && (Inventory.toolId == 3)) {
                      Inventory.triggers[7] = true;
                    }
                  }
                }
                else if ((ballSlot != -1) && (Ball.units[Game.getTurnPlayer()][ballSlot] != target)) {  
                  Ball.setPrimaryTarget(target, Ball.units[Game.getTurnPlayer()][ballSlot]);
                  setAction(8, 0);
                  if ((Game.gameMode == 2) && (Inventory.toolId == 3)) {
                    Inventory.triggers[7] = true;
                  }
                } else {
                  input = computeAim(mouseDeltaX, mouseDeltaY, input);
                }
              }
              else {
                input = computeAim(mouseDeltaX, mouseDeltaY, input);
              }
            }
            else if (Game.playerIndex != Game.getTurnPlayer()) {
              input |= 0x10;
            }
          }
        }
        break;
      case 2: 
        // This mode and modes 3, 4, 5, 7, 8 and 9 follow one pattern: flags are sent and subMode
        // is 1 only while the touch stays in the region where it began; sliding out gives 0.
        if ((Camera.hitTop(touchX, touchY)) || (Camera.hitBottom(touchX, touchY)))
        {
          input |= 0x10;
          subMode = 1;  }

        else {
          subMode = 0;
        }
        
        break;
      case 3: 
        if (Camera.hitTop(touchX, touchY))
        {
          subMode = 1;
          if (getAttackStatus() == 6)
          {
            // With attack status 6, the flag is held back until more than 3 updates into the
            // press.
            if (frameCount > 3) {
              input |= 0x10;
            }
          }
          else
          {
            input |= 0x80;
            if (stance == 3) {
              input |= 0x10;
            }
          }
        }
        else {
          subMode = 0;
        }
        
        break;
      case 4: 
        if (Camera.hitLeft(touchX, touchY))
        {
          subMode = 1;
          if (stance == 4) {
            input |= 0x40;
          } else {
            input |= 0x20;
          }
        } else {
          subMode = 0;
        }
        
        break;
      case 5: 
        if (Camera.hitRight(touchX, touchY))
        {
          subMode = 1;
          input |= 0x40;
        } else {
          subMode = 0;
        }
        
        break;
      case 6: 
        subMode = 0;
        // Only the first matching direction counts; 4, 8, 1 and 2 are distinct bits, and no hit
        // leaves 0.
        if (Camera.hitNorth(touchX, touchY)) {
          subMode = 4;
        } else if (Camera.hitSouth(touchX, touchY)) {
          subMode = 8;
        } else if (Camera.hitEast(touchX, touchY)) {
          subMode = 1;
        } else if (Camera.hitWest(touchX, touchY)) {
          subMode = 2;
        }
        
        input |= subMode;
        
        break;
      case 7: 
        if (Camera.hitCenter(touchX, touchY))
        {
          subMode = 1;
          input |= 0x10;
        } else {
          subMode = 0;
        }
        
        break;
      case 8: 
        if (Camera.hitCorner(touchX, touchY))
        {
          subMode = 1;
          Camera.aimHighlight = true;
        } else {
          subMode = 0;
        }
        
        break;
      case 9: 
        if (Camera.hitEdge(touchX, touchY))
        {
          subMode = 1;
          Camera.powerHighlight = true;
        } else {
          subMode = 0;
        }
        
        break;
      }
      Game.inputEnabled = true;
    }
    else if (wasInputActive != GameScreen3.touchHeld)
    {
      // In phases 13, 16 and 7, releasing over an obstacle or over water sets the same bit in both
      // keysPressed and keyState.
      if ((Game.phase == 13) || (Game.phase == 16) || (Game.phase == 7))
      {
        if (Inventory.hitsObstacle(GameScreen3.touchX, GameScreen3.touchY))
        {
          GameScreen3.keysPressed |= 0x20;
          GameScreen3.keyState |= 0x20;
          Game.inputEnabled = false;
        }
        else if (Inventory.hitsWater(GameScreen3.touchX, GameScreen3.touchY)) {
          GameScreen3.keysPressed |= 0x40;
          GameScreen3.keyState |= 0x40;
        }
      }
      if ((stance == 1) && (touchEdge)) {
        setAction(8, 0);
      }
    }
    else
    {
      Game.inputEnabled = true;
      if (stance == 1) {
        if (touchEdge) {
          setAction(8, 0);
        }
      } else if (stance == 4) {
        if (Camera.hitCorner(touchX, touchY)) {
          Camera.aimHighlight = false;
        } else if (Camera.hitEdge(touchX, touchY)) {
          Camera.powerHighlight = false;
        }
      }
    }
    
   
    if (!GameScreen3.touchHeld) {
      setMode(0);
    }
    if (turnAngle < 47) {
      turnAngle = 0;
    }
    // The order matters: the new flags go to setFlags, cooldown gets the old lastFlags, and only
    // then is lastFlags replaced.
    setFlags(input);
    cooldown = lastFlags;
    lastFlags = input;
    super.update();
    // Drag mode is off only until the first update completes.
    if (!GameScreen3.dragEnabled) {
      GameScreen3.dragEnabled = true;
    }
    wasInputActive = GameScreen3.touchHeld;
  }
  
  /**
   * Restarting frameCount here is what lets modes tell the first update of a press from later
   * ones.
   */
  private static final void setMode(int newMode)
  {
    frameCount = 0;
    mode = newMode;
  }
  
  /**
   * Returns -1 during phase 1 subphases 8 and 9. Otherwise it returns 3 for stance 7 or 2, and 4
   * for stance 1; update picks mode 2 on a top hit when this is 3.
   */
  public static int getMoveStatus()
  {
    if ((Game.phase != 1) || ((Game.subPhase != 8) && (Game.subPhase != 9)))
    {
      if ((stance == 7) || (stance == 2)) {
        return 3;
      }
      if (stance == 1) {
        return 4;
      }
    }
    return -1;
  }
  
  /**
   * Returns subMode while mode 2 owns the touch, 2 while another mode owns it, and 0 with no
   * touch. The other state getters follow the same rule for their own mode.
   */
  public static int getTargetState()
  {
    if (mode == 2) {
      return subMode;
    }
    if (mode != 0) {
      return 2;
    }
    return 0;
  }
  
  /**
   * Uses the same phase guard as getMoveStatus: 5 for stance 0 or 3, 6 for stance 1, otherwise -1.
   */
  public static int getAttackStatus()
  {
    if ((Game.phase != 1) || ((Game.subPhase != 8) && (Game.subPhase != 9)))
    {
      if ((stance == 0) || (stance == 3)) {
        return 5;
      }
      if (stance == 1) {
        return 6;
      }
    }
    return -1;
  }
  
  public static int getWaitState()
  {
    if (mode == 3) {
      return subMode;
    }
    if (mode != 0) {
      return 2;
    }
    return 0;
  }
  
  /**
   * In game mode 5, returns -1 until 200 ms past startTime, with negative elapsed time clamped to
   * 0. Stance 2 or 3 in phase 9 subphases 26 or 27, or phase 6 subphase 17, gives 7. Any listed
   * phase and subphase pair gives 8, whatever the stance.
   */
  public static int getSkillCode()
  {
    if ((Game.gameMode == 5) && (MathUtil.max(Game.getElapsedSeconds() * 1000 - Game.startTime, 0) < 200)) {
      return -1;
    }
    if (((stance != 2) && (stance != 3)) || (((Game.phase != 9) || ((Game.subPhase != 26) && (Game.subPhase != 27))) && ((Game.phase != 6) || (Game.subPhase != 17)))) {
      if (((Game.phase == 1) && ((Game.subPhase == 11) || (Game.subPhase == 1) || (Game.subPhase == 2))) || (((Game.phase == 9) && (Game.subPhase == 28)) || (((Game.phase == 6) && (Game.subPhase == 18)) || ((Game.phase == 8) && (Game.subPhase == 14))))) {
        return 8;
      }
    } else {
      return 7;
    }
    return -1;
  }
  
  public static int getGuardState()
  {
    if (mode == 4) {
      return subMode;
    }
    if (mode != 0) {
      return 2;
    }
    return 0;
  }
  
  public static int getDefendCode()
  {
    // These are the phases in which a release is checked against obstacles and water.
    if ((Game.phase == 13) || (Game.phase == 7) || (Game.phase == 16)) {
      return -1;
    }
    return 9;
  }
  
  public static int getHoldState()
  {
    if (mode == 5) {
      return subMode;
    }
    if (mode != 0) {
      return 2;
    }
    return 0;
  }
  
  public static int getRetreatCode()
  {
    // Only stance 4 yields a code, here 0; getDodgeCode and getPauseCode give 1 and 2 for the same
    // stance.
    if (stance == 4) {
      return 0;
    }
    return -1;
  }
  
  public static int getCastState()
  {
    if (mode == 7) {
      return subMode;
    }
    // Unlike the other state getters, an unlocked camera reports 1 whenever mode 7 does not own
    // the touch.
    if (!Camera.locked) {
      return 1;
    }
    if (mode != 0) {
      return 2;
    }
    return 0;
  }
  
  public static int getDodgeCode()
  {
    if (stance == 4) {
      return 1;
    }
    return -1;
  }
  
  public static int getItemState()
  {
    if (mode == 8) {
      return subMode;
    }
    if (mode != 0) {
      return 2;
    }
    return 0;
  }
  
  public static int getPauseCode()
  {
    if (stance == 4) {
      return 2;
    }
    return -1;
  }
  
  public static int getEndState()
  {
    if (mode == 9) {
      return subMode;
    }
    if (mode != 0) {
      return 2;
    }
    return 0;
  }

  public static boolean canAct()
  {
    // Reduces to two cases: with a trajectory active, true only on the local player's turn; with
    // none active, true only when getFramesLeft(0) is 0.
    if (((Trajectory.isActive()) || (Trajectory.getFramesLeft(0) == 0)) && ((!Trajectory.isActive()) || (Game.playerIndex == Game.getTurnPlayer()))) {
      return true;
    }
    return false;
  }

  // nearest on-screen ball slot within the pick radius, or -1
  private static int getClosestBall(int x, int y, int radius)
  {
    int closest = -1;
    int bestDist = 102400;
    for (int slot = 0; slot < 11; ++slot)
    {
      int dist;
      // Works on squared distances, so no square root is taken: radius 40 accepts a point 30 px
      // away, since 900 < 1600. The strict < keeps the lower slot on ties.
      if (((dist = MathUtil.squaredDistancePoints(x, y, targetPoints[(slot << 1)], targetPoints[((slot << 1) + 1)])) < bestDist) && (dist < radius * radius))
      {
        bestDist = dist;
        closest = slot;
      }
    }
    return closest;
  }

  // nearest of the two selectable pockets (1 and 2) within the pick radius, or -1
  private static int getClosestPocket(int x, int y, int radius)
  {
    int closest = -1;
    int bestDist = 102400;
    for (int slot = 0; slot < 4; ++slot)
    {
      int dist;
      // pocketPoints holds four pairs, but only slots 1 and 2 can be picked.
      if (((slot == 1) || (slot == 2))
          && ((dist = MathUtil.squaredDistancePoints(x, y, Camera.pocketPoints[(slot << 1)], Camera.pocketPoints[((slot << 1) + 1)])) < bestDist)
          && (dist < radius * radius))
      {
        bestDist = dist;
        closest = slot;
      }
    }
    return closest;
  }
  
  /**
   * Turns the offset from the target into a strength and a direction. Example: dx 30 and dy 40
   * give a length of 50, so turnAngle is 12800 / 70 = 182.
   */
  private int computeAim(int dx, int dy, int flags)
  {
    int i3 = MathUtil.sqrt(dx * dx + dy * dy);
    idleTicks = 0;
    // Dead zone: the vector is zeroed, and a touch that starts here locks the aim.
    if (i3 < 35)
    {
      dy = 0;
      dx = 0;
      turnAngle = 0;
      if (frameCount == 0) {
        aimLocked = true;
      }
    }
    else if (i3 < 70)
    {
      turnAngle = (i3 << 8) / 70;
      if (Game.gameMode == 2) {
        Inventory.triggers[0] = true;
      }
    }
    else
    {
      turnAngle = 360;
      flags |= 0x100;
    }
    if (target != null)
    {
      if (aimLocked)
      {
        flags |= 0x80;
      }
      else
      {
        int turnFlag;
        // The turn flag is 0 for the first 3 updates of the mode and 2 after that.
        if (frameCount < 3) {
          turnFlag = 0;
        } else {
          turnFlag = 2;
        }
        setAimAngle(MathUtil.angleOf(dy, dx), turnFlag);
      }
      
    }
    
    return flags;
  }
}
