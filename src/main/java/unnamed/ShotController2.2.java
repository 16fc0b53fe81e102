package unnamed;

import FendaRio.EASports.Mobile;

/**
 * Shot screen controller: loads its assets in stages through advanceState, then turns key presses
 * and releases into pending screens and actions according to screenMode.
 */
public final class ShotController2
  implements Tickable, Renderable
{
  private ShotTracker shotTracker;
  private StringBuffer statusText;
  private short[] shotValues;
  public Mobile golfer;
  public ShotController cameraModel;
  public Ball2 ballPosition;
  private Vector3 targetPoint;
  public byte screenMode;
  private byte currentLevel;
  public ComponentStack currentShot;
  private static long lastTickTime = 0L;
  public short[][] terrainGrid;
  private int menuIndex;
  public byte aimDirection3;
  protected final Vector3 courseOrigin;
  private LayoutBox closeButton;
  private LayoutBox actionButton;
  
  private static int mTen = FixedPointMath.shiftUp2(10);
  public static final int ACTION_HALF_SPEED = FixedPointMath.toFixed4(-4);
  private static int LOOK_PITCH = FixedPointMath.fromFixed4(-1152);
  public static final int ACTION_THREE_QUARTERS = FixedPointMath.toFixed4(1) / 4 * 3;
  public static final int ACTION_ONE = FixedPointMath.shiftUp2(1);
  
  private static int labelOffset = FixedPointMath.shiftUp2(25);
  private static int columnWidth = 100;
  public static int maxPower = 100;
  
  private static int defaultWidth = 100;
  private static int defaultDepth = 100;
  private static int defaultOffset = 100;
  
  private int ballSize;
  
  boolean finishedLap;
  
  // Loads the shot screen step by step; returns the reached stage, 100 when done, -1 on failure.
  public final int advanceState(long paramLong)
  {
    Mobile localMobile = Mobile.getInstance();
    switch (flagIndex)
    {
    case 0: 
      flagIndex = 3;
      break;
    case 3: 
      ballSpriteAlt = localMobile.fontMain;
      lineFont = localMobile.hudFont;
      
      ballSpriteAlt2 = localMobile.paletteFont;
      smallFont = localMobile.hudFontPalette;
      flagIndex = 6;
      break;
    case 6: 
      aimSprite = ((TileSet)ResourceManager.load(ResourceManager.spriteType, "gui_aim.spr"));
      aimSpriteX = ((TileSet)ResourceManager.load(ResourceManager.spriteType, "gui_aimx.spr"));
      flagSprite = ((TileSet)ResourceManager.load(ResourceManager.spriteType, "gui_flag.spr"));
      aimData = ((TileSet)ResourceManager.load(ResourceManager.spriteType, "gui_up.spr"));
      downArrowSprite = ((TileSet)ResourceManager.load(ResourceManager.spriteType, "gui_down.spr"));
      spinSprite = ((TileSet)ResourceManager.load(ResourceManager.spriteType, "gui_spin.spr"));
      

      new AssetLoader("swing_meter");
      new AssetLoader("swing_fill");
      
      flagIndex = 15;
      break;
    case 15: 
      aimBob = aimSprite.newAnimator("aim_bob");
      aimBob.addListener(this);
      aimBob.restart();
      

      aimBobState = aimSpriteX.newAnimator("aim_bob");
      aimBobState.addListener(this);
      aimBobState.restart();
      

      flagBob = flagSprite.newAnimator("flag_bob");
      flagBob.addListener(this);
      flagBob.restart();
      

      upBob = aimData.newAnimator("up_bob");
      upBob.addListener(this);
      upBob.restart();
      

      downBob = downArrowSprite.newAnimator("down_bob");
      downBob.addListener(this);
      downBob.restart();
      

      flightTimer = spinSprite.newAnimator("s0");
      flightTimer.addListener(this);
      flightTimer.restart();
      
      flagIndex = 20;
      break;
    case 20: 
      ballLieImage = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "ball_lie.raw"));
      // These widths are taken from frame strips: 5 frames across for the lie image, 3 for clubs,
      // 4 for the big ball, 8 for the wind arrows. Later layout uses them, so this stage must run
      // before any drawing that needs them.
      columnWidth = ballLieImage.width / 5;
      
      clubsImage = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "clubs.raw"));
      defaultWidth = clubsImage.width / 3;
      
      ballBigImage = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "ball_big.raw"));
      maxPower = ballBigImage.width / 4;
      
      ResourceManager.load(ResourceManager.imageType, "spinball.raw");
      

      gaugeImage = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "wind_arws.raw"));
      defaultDepth = gaugeImage.width / 8;
      defaultOffset = gaugeImage.height;
      

      distanceIconImage = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "gui_disticon.raw"));
      

      ballIcon = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "load_flag.raw"));
      

      arrowImage = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "feedline.raw"));
      
      barIcon = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "drawShot.raw"));
      
      barIconAlt = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "fadeShot.raw"));
      
      hudTopDividerImage = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "hud_top_divider.raw"));
      
      hudTabsBottomImage = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "hud_tabs_bottom.raw"));
      
      panelFont = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "tc_hud_divider.raw"));
      
      // The clip top is the divider height; the close button, club buttons and aim button centres
      // below all depend on it.
      clipTop = panelFont.height;
      
      countdownBar = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "tc_pause.raw"));
      
      iconE = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "tc_icons.raw"));
      
      cellWidth = (iconE.width / 6);
      cellHeight = iconE.height;
      
      buttonSpriteA = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "tc_arrows_aim_rl.raw"));
      
      buttonSpriteB = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "tc_arrows_aim_ud.raw"));
      
      buttonSpriteC = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "tc_arrows_spin_rl.raw"));
      
      buttonSpriteD = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "tc_arrows_spin_ud.raw"));
      
      buttonSpriteE = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "tc_arrows_sel.raw"));
      
      tcSelWidth = (buttonSpriteE.width / 4);
      tcSelHeight = buttonSpriteE.height;
      
      ResourceManager.load(ResourceManager.imageType, "tc_grid_golfer.raw");
      
      coinImage = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "tc_coin.raw"));
      
      scrollBar = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "tc_pop_up.raw"));
      
      scoreBarImage = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "tc_dis_pow_bar.raw"));
      
      scoreFillImage = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "tc_act_pow_bar.raw"));
      
      scoreMarkerImage = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "tc_indicator.raw"));
      
      iconA = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "tc_turnarrow_l_s.raw"));
      
      iconB = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "tc_turnarrow_l_ns.raw"));
      
      iconC = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "tc_turnarrow_r_s.raw"));
      
      iconD = ((ImageResource)ResourceManager.load(ResourceManager.imageType, "tc_turnarrow_r_ns.raw"));
      
      closeButton = new LayoutBox(2000, 0, 0, 180, clipTop);
      
      actionButton = new LayoutBox(2999, 134, 280, 46, 40);
      
      // Turn buttons run from just above the turn arrow to the bottom edge at 320, so their height
      // is 320 minus that top.
      int i = 304 - iconA.height / 2 - 12;
      
      leftTurnButton = new LayoutBox(2108, 48 - iconA.width / 2 - 6 + 15, i, iconA.width + 6, 320 - i);
      
      leftTurnButton.centerContent(iconA.width, iconA.height);
      
      backButton = new LayoutBox(2109, 132 - iconA.width / 2 - 15, i, iconA.width + 6, 320 - i);
      
      backButton.centerContent(iconC.width, iconC.height);
      
      optionAButton = new LayoutBox(2301, 0, 180 - scrollBar.height / 2, 180, scrollBar.height);
      
      downButton = new LayoutBox(2304, 0, 280 - scrollBar.height, 90, scrollBar.height);
      
      leftButton = new LayoutBox(2302, 0, 282, 60, 38);
      
      cursorState = new LayoutBox(2303, 120, 282, 60, 38);
      

      int j = TouchControls.getSpriteWidth(7);
      int k = TouchControls.getSpriteHeight(7);
      int m = 301 - k / 2;
      // Both buttons take the size of touch sprite 7 and are centred vertically on 301; the second
      // is centred across the 180 wide screen.
      leftButton.setRect(2, m, j, k);
      cursorState.setRect((180 - j) / 2, m, j, k);
      

      leftButton.setVisible(false);
      cursorState.setVisible(false);
      
      // Slots 8 and 9 are left null here, so code that walks this array has to allow for them.
      aimButtons = new LayoutBox[15];
      // n is the centre of the area below the clip top; the up and down aim buttons sit (110 -
      // clipTop) above and below it.
      int n = (320 - clipTop) / 2 + clipTop;
      int i1 = buttonSpriteA.width / 4;
      int i2 = buttonSpriteA.height;
      // Each aim strip holds 4 frames, so one button is a quarter of the strip width or height.
      fitButtonInBounds(aimButtons[0] = new LayoutBox(2100, 20 - i1 / 2, n - i2 / 2, i1, i2), 50, 50);
      fitButtonInBounds(aimButtons[1] = new LayoutBox(2101, 160 - i1 / 2, n - i2 / 2, i1, i2), 50, 50);
      
      i1 = buttonSpriteB.width;
      i2 = buttonSpriteB.height / 4;
      fitButtonInBounds(aimButtons[2] = new LayoutBox(2102, 90 - i1 / 2, n - (110 - clipTop) - i2 / 2, i1, i2), 50, 50);
      fitButtonInBounds(aimButtons[3] = new LayoutBox(2103, 90 - i1 / 2, n + (110 - clipTop) - i2 / 2, i1, i2), 50, 50);
      
      i1 = buttonSpriteC.width / 4;
      i2 = buttonSpriteC.height;
      fitButtonInBounds(aimButtons[4] = new LayoutBox(2104, 20 - i1 / 2, 180 - i2 / 2, i1, i2), 50, 50);
      fitButtonInBounds(aimButtons[5] = new LayoutBox(2105, 160 - i1 / 2, 180 - i2 / 2, i1, i2), 50, 50);
      
      i1 = buttonSpriteD.width;
      i2 = buttonSpriteD.height / 4;
      fitButtonInBounds(aimButtons[6] = new LayoutBox(2106, 90 - i1 / 2, 180 - (110 - clipTop) - i2 / 2, i1, i2), 50, 50);
      fitButtonInBounds(aimButtons[7] = new LayoutBox(2107, 90 - i1 / 2, 180 + (110 - clipTop) - i2 / 2, i1, i2), 50, 50);
      
      i1 = tcSelWidth;
      i2 = tcSelHeight;
      fitButtonInBounds(aimButtons[10] = new LayoutBox(2110, 35 - i1 / 2, 180 - i2 / 2, i1, i2), 50, 50);
      fitButtonInBounds(aimButtons[11] = new LayoutBox(2111, 145 - i1 / 2, 180 - i2 / 2, i1, i2), 50, 50);
      
      fitButtonInBounds(aimButtons[12] = new LayoutBox(2112, 40 - i1 / 2, 270 - i2 / 2, TouchControls.getSpriteWidth(2), TouchControls.getSpriteHeight(2)), 50, 50);
      
      fitButtonInBounds(aimButtons[13] = new LayoutBox(2113, 40 - i1 / 2, 330 - i2 / 2, TouchControls.getSpriteWidth(2), TouchControls.getSpriteHeight(2)), 50, 50);
      

      fitButtonInBounds(aimButtons[14] = new LayoutBox(2114, 20 - i1 / 2, 220 - i2 / 2, i1, i2), 50, 50);
      

      clubButtons = new LayoutBox[6];
      int i3 = cellWidth;
      int i4 = cellHeight;
      clubButtons[0] = new LayoutBox(2200, 0, clipTop, cellWidth, cellHeight);
      clubButtons[1] = new LayoutBox(2201, 0, clipTop, cellWidth, cellHeight);
      clubButtons[2] = new LayoutBox(2202, 0, clipTop, cellWidth, cellHeight);
      
      fitButtonInBounds(clubButtons[3] = new LayoutBox(2203, 5, 300 - clubsImage.height / 2, clubsImage.width / 3, clubsImage.height), clubsImage.width / 3 + 10, 40);
      


      int i5 = 320 - i4;
      fitButtonInBounds(clubButtons[4] = new LayoutBox(2204, 90 - columnWidth / 2 - 8, i5, columnWidth + 16, i4), columnWidth, 40);
      


      fitButtonInBounds(clubButtons[5] = new LayoutBox(2205, 90 - columnWidth / 2, i5, i3, i4), 48, 40);
      


      flagIndex = 25;
      break;
    case 25: 
      flagIndex = 30;
      break;
    case 30: 
      // The old ball is dropped and collected before the new one is built, so both are not held in
      // memory at once.
      ballPosition = null;
      System.gc();
      
      ballPosition = new Ball2(this);
      cameraModel = new ShotController(this);
      
      flagIndex = 35;
      break;
    case 35: 
      // Stays at stage 35 until the ball reports 100, so the ball setup is spread over as many
      // calls as it needs.
      if (ballPosition.loadStep() != 100) {
        flagIndex = 35;
      } else {
        flagIndex = 45;
      }
      break;
    case 45: 
      ShotController localShotController = cameraModel;
      
      // Clubs are only created when absent, so data from an earlier load is kept; the order is
      // always reset to 0..13.
      if (localShotController.clubs == null)
      {
        localShotController.clubs = new ClubData[14];
        for (int i6 = 0; i6 < 14; i6++) {
          localShotController.clubs[i6] = new ClubData();
        }
      }
      for (short s2 = 0; s2 < 14; s2 = (short)(s2 + 1)) {
        localShotController.clubOrder[s2] = s2;
      }
      localShotController.loadClubTable((byte)1);
      flagIndex = 49;
      break;
    case 49: 
      // As above, the old writer is released and collected before its replacement is made.
      collisionSystem = null;
      System.gc();
      
      collisionSystem = new ByteWriter(ResourceManager.getSound());
      flagIndex = 50;
      break;
    }
    System.gc();
    
    // Stages below 50 return here, so only the course-load stages reach the name building and
    // cache load below.
    if (flagIndex < 50) {
      return flagIndex;
    }
    StringBuffer localStringBuffer = new StringBuffer(26);
    // The conditions text is only filled when the flag for the selected course is off; otherwise
    // an empty name goes to the cache load.
    if (!localMobile.settings.flags[localMobile.settings.selected]) {
      CourseConditions.describe(localMobile.settings.selected, localStringBuffer, false);
    }
    if (flagIndex >= 50)
    {
      StringBuffer localStringBuffer2 = new StringBuffer(26);
      // If no name can be built for the selection, loading fails with -1 and flagIndex is left at
      // its current stage.
      if (!Mobile.buildHgoName(localMobile, localMobile.settings.selected, localMobile.settings.getSelection(), localStringBuffer2)) {
        return -1;
      }
      currentShot = null;
      int j;
      // The loader result is halved and added to 50, so stages 50 to 100 track the course load; a
      // result of 100 gives 100, which ends loading. A result of -1 aborts with -1.
      if ((j = localMobile.resourceCache.load(localStringBuffer.toString(), localStringBuffer2.toString(), localMobile.settings.difficulty)) == -1) {
        return -1;
      }
      // flagIndex is only raised to 100 or more once the cache load reports completion; until then
      // each call repeats the load and returns a value between 50 and 99.
      flagIndex = (50 + (j >> 1));
    }
    if (flagIndex >= 100)
    {
      currentLevel = localMobile.settings.level;
      
      courseOrigin.set(localMobile.resourceCache.origin);
      
      idleTicks = 0;
      
      if (localMobile.resourceCache.renderer == null) {
        localMobile.resourceCache.renderer = new CourseRenderer();
      }
      // Difficulty 0, 1 and 2 map to 11, 13 and 15; any other value falls back to 11.
      switch (localMobile.settings.difficulty)
      {
      case 0: 
        localMobile.resourceCache.renderer.prepare(11);
        break;
      case 1: 
        localMobile.resourceCache.renderer.prepare(13);
        break;
      case 2: 
        localMobile.resourceCache.renderer.prepare(15);
        break;
      default: 
        localMobile.resourceCache.renderer.prepare(11);
      }
      ballPosition.placeAt(localMobile.resourceCache.start);
      cameraModel.resetToIdle();

      ShotController2 self = this;
      // Measure the on-screen ball size by projecting two points 40 units apart.
      if (ballSize <= 0)
      {
        Vector3 cl1 = new Vector3();
        Vector3 cl2 = new Vector3();
        
        self.golfer.resourceCache.tracer.setPosition(
                FixedPointMath.scaleUp4(self.courseOrigin.x), 
                FixedPointMath.scaleUp4(self.courseOrigin.y + FixedPointMath.toFixed4(3)), 
                FixedPointMath.scaleUp4(self.courseOrigin.z));
        
        self.golfer.resourceCache.tracer.setRotation(0, FixedPointMath.shiftUp2(90));
        self.golfer.resourceCache.tracer.setScale(FixedPointMath.fromFixed4(256));
        
        cl1.set(self.golfer.resourceCache.origin);
        cl2.set(self.golfer.resourceCache.origin);
        
        // The two points sit 20 units either side of the origin, 40 apart; the projected gap is
        // shifted right by 4, so a 160 pixel gap gives a size of 10.
        cl1.x += 20;
        cl2.x -= 20;
        
        Point n1 = new Point();
        Point n2 = new Point();
        
        self.golfer.resourceCache.project(cl1, n1);
        self.golfer.resourceCache.project(cl2, n2);
        
        self.ballSize = Math.abs(n2.x - n1.x >> 4);
      }
    }
    System.gc();
    return flagIndex;
  }
  
  public final boolean handleKeyPressed(Mobile paramMobile, int paramInt)
  {
    // Keys are ignored in screen mode 1; any other key first resets the follow, tilt, stage and
    // shot mode values.
    if (screenMode == 1) {
      return false;
    }
    autoFollowMode = 0;
    cameraTilt = 0;
    actionStage = 1;
    shotMode = 1;
    // With the cheat on and level 63, keys 1, 5, 2 and 6 each toggle one bit of the button mask
    // and no other handling runs.
    if ((Mobile.cheatEnabled) && (cheatLevel == 63)) {
      switch (paramInt)
      {
      case 1: 
        buttonMask ^= 0x4;
        return true;
      case 5: 
        buttonMask ^= 0x2;
        return true;
      case 2: 
        buttonMask ^= 0x1;
        return true;
      case 6: 
        buttonMask ^= 0x8;
        return true;
      default: 
        return false;
      }
    }
    switch (paramInt)
    {
    case 1: 
    case 50: 
    case 2: 
    case 52: 
    case 5: 
    case 54: 
    case 6: 
    case 56: 
      // Movement keys only note the time of input here.
      lastInputTime = System.currentTimeMillis();
      break;
    case 55: 
    case 57: 
    case -6: 
      switch (screenMode)
      {
      case 8: 
      case 9: 
      case 5: 
      case 6: 
      case 22: 
      case 28: 
        paramMobile.setPendingAction(-6);
        break;
      }
      break;
    case 53: 
    case 8: 
      // The three branches are checked in order and only the first that applies runs; the screen
      // mode switch below runs in every case.
      if (finishedLap && ((cameraModel.animator != null ? cameraModel.animator.frameIndex : (short)0) > 0))
      {
          setPendingScreen(aimDirection2);
          aimDirection2 = 0;
          finishedLap = false;
        }
        else if (hazardHit)
      {
          // Screen 10 is chosen only when all four conditions hold; otherwise a hazard leads to
          // screen 4. In both cases the hazard flag is cleared.
          if ((aimDirection3 != 1) && (clubIndex2 < 256) && (golfer.settings.mode == 1) && (!finishedLap))
          {
            setPendingScreen((byte)10);
            hazardHit = false;
          }
          else
          {
            setPendingScreen((byte)4);
            hazardHit = false;
          }
        }
        else if (screenMode == 10)
      {
          setPendingScreen((byte)18);
          ballInAir = true;
          hazardHit = false;
        }
      switch (screenMode)
      {
      case 5: 
        handleAction(2);
        break;
      case 6: 
        handleAction(3);
        break;
      case 9: 
        handleAction(0);
        break;
      case 22: 
      case 28: 
        paramMobile.setPendingAction(-6);
      }
      break;
    case -7: 
      switch (screenMode)
      {
      case 12: 
      case 14: 
      case 24: 
        break;
      case 5: 
      case 8: 
      case 9: 
        // With menu index 2 this key runs action 11 and returns false, so the caller treats it as
        // not handled.
        if (menuIndex == 2)
        {
          handleAction(11);
          
          lastInputTime = System.currentTimeMillis();
          
          return false;
        }
        break;
      case 22: 
      case 28: 
        // paramInt is -7 in this branch, so this test never holds and the branch returns false.
        if (paramInt == -8)
        {
          paramMobile.setPendingAction(-6);
          return true;
        }
        return false;
      default: 
        return false;
      }
      // Reached only for screens 12, 14 and 24, and for 5, 8 and 9 when the menu index is not 2.
      paramMobile.setPendingAction(-7);
      // paramInt is -7 here, so this return is never taken and the method falls through to return
      // false.
      if (paramInt == -8) {
        return true;
      }
      break;
    case -8: 
      return true;
    }
    return false;
  }
  
  /**
   * Key releases drive most menu actions; the method returns true only for key -8.
   */
  public final boolean handleKeyReleased(Mobile paramMobile, int paramInt)
  {
    switch (paramInt)
    {
    case -8: 
      return true;
    case -7: 
      switch (screenMode)
      {
      case 24: 
      case 35: 
        handleAction(0);
        break;
      case 5: 
      case 6: 
        if (menuIndex == 2) {
          handleAction(10);
        } else {
          handleAction(4);
        }
        break;
      case 9: 
        handleAction(6);
        break;
      case 8: 
        handleAction(6);
        break;
      case 12: 
      case 14: 
        handleAction(0);
      }
      break;
    case -6: 
      switch (screenMode)
      {
      case 5: 
      case 8: 
      case 9: 
        if (menuIndex == 1)
        {
          changeMenuState(0);
        }
        else
        {
          handleAction(8);
        }
        break;
      case 6: 
        handleAction(0);
        break;
      case 22: 
        setPendingScreen((byte)28);
        break;
      case 28: 
        // A locked aim moves to screen 29 and clears the lock; otherwise state is reset and
        // animated before screen 31. Either way held keys are cleared, so a repeat does not fire
        // on the new screen.
        if (aimLocked)
        {
          aimDirection3 = 7;
          setPendingScreen((byte)29);
          aimLocked = false;
        }
        else
        {
          resetState(paramMobile);
          
          applyAnimation(paramMobile);
          
          setPendingScreen((byte)31);
        }
        paramMobile.keyRepeater.clearKeys();
        break;
      }
      break;
    }
    return false;
  }
  
  /**
   * Clears the same values a key press resets, and also the button mask set by the cheat keys.
   */
  public final void reset()
  {
    autoFollowMode = 0;
    cameraTilt = 0;
    actionStage = 1;
    shotMode = 1;
    
    buttonMask = 0;
  }
  

  private TextRenderer smallFont;
  private TextRenderer lineFont;
  private TextRenderer ballSpriteAlt;
  private TextRenderer ballSpriteAlt2;
  private TileSet aimSprite;
  private TileSet aimSpriteX;
  private TileSet flagSprite;
  private TileSet aimData;
  private TileSet downArrowSprite;
  private TileSet spinSprite;
  private SpriteAnimator aimBob;
  private SpriteAnimator aimBobState;
  private SpriteAnimator flagBob;
  private SpriteAnimator upBob;
  private SpriteAnimator downBob;
  private SpriteAnimator flightTimer;
  private ImageResource ballLieImage;
  private ImageResource ballBigImage;
  private ImageResource clubsImage;
  private ImageResource gaugeImage;
  private ImageResource distanceIconImage;
  private ImageResource ballIcon;
  private ImageResource hudTopDividerImage;
  private static ImageResource hudTabsBottomImage;
  private ImageResource arrowImage;
  private ImageResource barIcon;
  private ImageResource barIconAlt;
  private ImageResource panelFont;
  private ImageResource countdownBar;
  private ImageResource buttonSpriteA;
  private ImageResource buttonSpriteB;
  private ImageResource buttonSpriteC;
  private ImageResource buttonSpriteD;
  private ImageResource buttonSpriteE;
  private ImageResource coinImage;
  private ImageResource scrollBar;
  private ImageResource scoreBarImage;
  private ImageResource scoreFillImage;
  private ImageResource scoreMarkerImage;
  private ImageResource iconA;
  private ImageResource iconB;
  private ImageResource iconC;
  private ImageResource iconD;
  private ImageResource iconE;
  private int clipTop;
  private int cellWidth;
  private int cellHeight;
  private int tcSelWidth;
  private int tcSelHeight;
  private LayoutBox leftTurnButton;
  private LayoutBox downButton;
  private LayoutBox backButton;
  private LayoutBox optionAButton;
  private LayoutBox leftButton;
  private LayoutBox cursorState;
  private LayoutBox[] aimButtons;
  private LayoutBox[] clubButtons;
  private int shotMode;
  private String playerName;
  private byte autoFollowMode;
  private byte actionStage;
  private byte buttonMask;
  private int cameraTilt;
  byte swingPhase;
  private long lastInputTime;
  public int clubIndex2;
  boolean ballInAir;
  boolean hazardHit;
  byte aimDirection2;
  int flagIndex;
  private int clubIndex;
  private boolean paused;
  private boolean active = true;
  private boolean aimLocked;
  private boolean aimLocked2;
  private int idleTicks;
  ByteWriter collisionSystem;
  private byte cheatLevel;
}
