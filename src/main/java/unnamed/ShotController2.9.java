package unnamed;

import FendaRio.EASports.Mobile;

import javax.microedition.lcdui.Graphics;

public final class ShotController2 implements SoundPaths, Listener {
   /**
    * Returns a push opposite the wind, scaled by club group: clubs 0-2 use 51, clubs 3-9 use 41
    * and clubs 10-12 use 31. Any other club index yields a zero vector.
    */
   public final Point getWindVector() {
      int wind = 0;
      switch(this.cameraModel.getSortedClubIndex()) {
      case 0:
      case 1:
      case 2:
         wind = 51;
         break;
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
         wind = 41;
         break;
      case 10:
      case 11:
      case 12:
         wind = 31;
         break;
      default:
         break;
      }

      this.offsetVector.x = -(
            (FixedPointMath.sinLookup(this.angle) * FixedPointMath.shiftUp4(this.aimHeading)) * wind
         );
      this.offsetVector.y = -(
            (FixedPointMath.cosLookup(this.angle) * FixedPointMath.shiftUp4(this.aimHeading)) * wind
         );
      // offsetVector is shared, so each call overwrites the point returned by the previous one.
      return this.offsetVector;
   }

   private static int clubOffset = FixedPointMath.shiftUp2(-10);

   public static final int ACTION_HALF_SPEED = FixedPointMath.toFixed4(-4);

   /**
    * dir 1 points 90 degrees to one side of the camera heading and dir 2 to the other, both with
    * length 350. Any other value yields (0, 0).
    */
   public final Point getSideVector(byte dir) {
      this.offsetVector.x = 0;
      this.offsetVector.y = 0;
      switch(dir) {
      case 1:
         this.offsetVector.x
            = FixedPointMath.sinLookup(this.cameraModel.heading + FixedPointMath.shiftUp2(-90)) * 350;
         this.offsetVector.y
            = FixedPointMath.cosLookup(this.cameraModel.heading + FixedPointMath.shiftUp2(-90)) * 350;
         break;
      case 2:
         this.offsetVector.x
            = FixedPointMath.sinLookup(this.cameraModel.heading + FixedPointMath.shiftUp2(90)) * 350;
         this.offsetVector.y
            = FixedPointMath.cosLookup(this.cameraModel.heading + FixedPointMath.shiftUp2(90)) * 350;
      }

      return this.offsetVector;
   }

   private static int LOOK_PITCH = FixedPointMath.fromFixed4(-1152);

   public static final int ACTION_THREE_QUARTERS = FixedPointMath.toFixed4(1) / 4 * 3;

   public static final int ACTION_ONE = FixedPointMath.shiftUp2(1);

   public int lieIndex;

   public int clubIndex2;

   private static int labelOffset = FixedPointMath.shiftUp2(25);

   private static int columnWidth = 100;

   private ImageResource panelFont;

   private ImageResource scoreBarImage;

   private ImageResource scoreFillImage;

   private ImageResource scoreMarkerImage;

   private ImageResource ballLieImage;

   private ImageResource gaugeImage;

   private ImageResource hudTopDividerImage;

   private static ImageResource hudTabsBottomImage;

   private ImageResource distanceIconImage;

   private ImageResource arrowImage;

   private LayoutBox closeButton;

   private LayoutBox cursorState;

   private static long lastTickTime = 0L;

   private TextRenderer lineFont;

   private TextRenderer smallFont;

   private TextRenderer ballSpriteAlt;

   private TextRenderer ballSpriteAlt2;

   private StringBuffer headerBuffer;

   private int maxGear;

   private int aimHeading;

   private int angle;

   byte aimDirection2;

   byte swingPhase;

   public int powerPercent;

   private Point aimPoint;

   public final Point aimVector;

   private final Vector3 deltaVec;

   private final Point offsetVector;

   private static int defaultWidth = 100;

   private static int defaultDepth = 100;

   private static int defaultOffset = 100;

   public byte screenMode;

   private byte cycleIndex;

   protected final Vector3 aimDirection;

   public byte aimDirection3;

   public static int maxPower = 100;

   public IntBox course;

   public short[][] terrainGrid;

   private Entity aimVector2;

   private int clipTop;

   private int cellWidth;

   private int clubBarOffset;

   private int clubBarWidth;

   private int distanceBarWidth;

   private StringBuffer hudText;

   private StringBuffer statusText;

   private int bestLapTime;

   private short[] ballPath;

   private boolean paused;

   private String playerName;

   private int labelWidth;

   private boolean loaded;

   private int ballSize;

   boolean hazardHit;

   private StringBuffer distanceBuffer;

   public ShotController cameraModel;

   private TileSet aimSprite;

   public byte[] clubLoft;

   public Mobile golfer;

   public Ball2 ballPosition;

   /**
    * Picks the lie image frame from the ball's surface. Each frame is columnWidth wide, so the
    * source x offset is the frame number times columnWidth (surface 3 gives 200 with the default
    * width of 100). Surface 1 and any unlisted surface both use frame 0.
    */
   private void drawDistanceBar(Graphics g) {
      int length = 0;
      switch(this.ballPosition.surface) {
      case 1:
         length = 0;
         break;
      case 2:
         length = columnWidth;
         break;
      case 3:
         length = columnWidth << 1;
         break;
      case 4:
      case 7:
      case 13:
         length = columnWidth << 2;
         break;
      case 5:
      case 6:
      case 10:
         length = columnWidth * 3;
         break;
      case 12:
         length = columnWidth * 5;
      }

      this.distanceBarWidth = length;
      this.bestLapTime = 0;
      // Draws one frame-wide slice centred on x = 90; with columnWidth 100 the left edge is 40.
      this.ballLieImage
         .drawRegion(
            g,
            90 - columnWidth / 2,
            295,
            columnWidth,
            this.ballLieImage.height,
            this.distanceBarWidth,
            0
         );
   }

   private void drawHud(Graphics g, boolean m) {
      // The caller's colour is saved here and restored at the end, because the drawing calls below
      // may change it.
      int color = g.getColor();
      this.hudTopDividerImage.drawAligned(g, 0, 0, 20);
      // While the close button is showing, the header always uses cycle 0, and some screen modes
      // below are forced into the height/distance view.
      if (this.closeButton.visible) {
         this.cycleIndex = 0;
      }

      switch(this.cycleIndex) {
      case 0:
         switch(this.aimDirection3) {
         case 1:
         case 5:
            this.headerBuffer.setLength(0);
            this.distanceBuffer.setLength(0);
            this.headerBuffer
               .append(this.golfer.textTable.strings[this.golfer.soundManager.entries[this.golfer.settings.holeIndex].nameId]);
            int v = this.golfer
               .soundManager
               .getProgress((int)this.golfer.settings.seriesIndex, this.golfer.settings.eventIndex, this.golfer.settings.holeIndex);
            int total = this.golfer.soundManager.getTotal(this.golfer.settings.holeIndex);
            this.distanceBuffer.append(v).append('/').append(total);
            break;
         default:
            this.headerBuffer.setLength(0);
            this.distanceBuffer.setLength(0);
            this.headerBuffer.append(this.golfer.textTable.strings[121]);
            this.distanceBuffer.append(this.golfer.settings.statValue);
         }
         break;
      case 1:
         this.headerBuffer.setLength(0);
         this.distanceBuffer.setLength(0);
         this.headerBuffer
            .append(this.golfer.textTable.strings[111])
            .append(" ")
            .append(this.golfer.settings.getStage());
         this.distanceBuffer
            .append(this.golfer.textTable.strings[110])
            .append(" ")
            .append(this.clubLoft[this.golfer.settings.getStage() - 1]);
      }

      StringBuffer header = new StringBuffer(26);
      StringBuffer allClubs = new StringBuffer(26);
      StringBuffer pinX = new StringBuffer(26);
      pinX.append(this.golfer.textTable.strings[111])
         .append(" 00");
      allClubs.append(this.golfer.textTable.strings[110]).append(" 0");
      header.append(this.golfer.textTable.strings[121]).append(" ");
      int w = Math.max(this.smallFont.measureWidth(pinX), this.smallFont.measureWidth(allClubs));
      w = Math.max(this.smallFont.measureWidth(header), w);
      this.ballSpriteAlt2
         .draw(
            g,
            this.headerBuffer,
            10,
            this.hudTopDividerImage.height / 2 - 2,
            2560
         );
      this.ballSpriteAlt2
         .draw(
            g,
            this.distanceBuffer,
            98,
            this.hudTopDividerImage.height / 2 - 2,
            8704
         );
      if (this.closeButton.visible) {
         switch(this.screenMode) {
         case 14:
         case 23:
         case 24:
         case 25:
            m = true;
         }
      }

      // m chooses between two HUD modes. When it is false the wind direction and strength are
      // shown; when it is true the height difference to the aim point and the distance are shown
      // instead.
      if (!m) {
         // The wind's heading is taken relative to the aim. The remainder keeps the sign of h, so
         // h can lie anywhere from just above -360 to just below +360 in shifted degrees.
         int h = this.aimVector.x - this.angle;
         h %= FixedPointMath.shiftUp2(360);
         int wind = 0;
         // Pick one of eight direction frames, rounding to the nearest 45 degrees
         if (h > 0) {
            // In degrees: h = 10 gives (360 - 10 + 22) / 45 = 8, which the check below folds back
            // to frame 0. h = -100 gives (100 + 22) / 45 = 2.
            wind = (FixedPointMath.shiftUp2(360) - Math.abs(h) + FixedPointMath.shiftUp2(22))
               / FixedPointMath.shiftUp2(45);
         } else {
            wind = (Math.abs(h) + FixedPointMath.shiftUp2(22)) / FixedPointMath.shiftUp2(45);
         }

         if (wind > 7) {
            wind = 0;
         }

         int deg = this.aimHeading * 3600;
         // The gauge strip holds eight frames side by side, each defaultDepth wide, so the frame
         // number times defaultDepth is the source x.
         this.gaugeImage
            .drawRegion(g, 100, 0, defaultDepth, defaultOffset, wind * defaultDepth, 0);
         int windy = this.golfer.computeStat(deg, 3, this.golfer.settings.unitSystem);
         this.headerBuffer.setLength(0);
         this.headerBuffer
            .append(windy)
            .append(" ")
            .append(Mobile.scratchBuffer);
         this.smallFont.measureWidth(this.headerBuffer);
         String text = this.headerBuffer.toString();
         this.headerBuffer.setLength(0);
         this.headerBuffer.append(text.toUpperCase());
         this.lineFont
            .draw(
               g,
               this.headerBuffer,
               180 - defaultDepth - 2 + 8,
               this.panelFont.height / 2 - 2,
               8704
            );
      } else {
         // The aim point's terrain height is read first. The ball position is then converted out
         // of fixed point into deltaVec so that both heights come from the same terrain query.
         int height = this.golfer.resourceCache.terrain.computeHeight(this.aimDirection, this.aimDirection);
         this.deltaVec.x = FixedPointMath.fromFixed4(this.ballPosition.position.x);
         this.deltaVec.y = FixedPointMath.fromFixed4(this.ballPosition.position.y);
         this.deltaVec.z = FixedPointMath.fromFixed4(this.ballPosition.position.z);
         int terrainHeight = this.golfer.resourceCache.terrain.computeHeight(this.deltaVec, this.aimDirection);
         int windx = 0;
         int wind2 = this.golfer.computeStat(height - terrainHeight << 4, 2, 1);
         height = Math.abs(
            this.golfer
               .computeStat(FixedPointMath.sqrtFixed8(this.lieIndex), 2, this.golfer.settings.unitSystem)
         );
         StringBuffer features;
         int value;
         int remainder;
         // The distance is split into a whole part and a remainder. Unit system 1 uses a base of
         // 100 and every other setting uses 36. For example, 250 becomes 2 and 50 in the first
         // case, and 7 and 34 in the second.
         if (this.golfer.settings.unitSystem == 1) {
            features = this.golfer.textTable.strings[120];
            value = height / 100;
            remainder = height % 100;
         } else {
            features = this.golfer.textTable.strings[119];
            value = height / 36;
            remainder = height % 36;
         }

         this.headerBuffer.setLength(0);
         this.distanceBuffer.setLength(0);
         this.headerBuffer.append(value).append(features);
         this.distanceBuffer.append(remainder).append(Mobile.scratchBuffer);
         int headerWidth = 0;
         int remarkWidth = 0;
         pinX.setLength(0);
         pinX.append("00").append(features).append(" 00").append(Mobile.scratchBuffer);
         headerWidth = this.smallFont.measureWidth(pinX);
         headerWidth = this.smallFont.measureWidth(this.headerBuffer);
         remarkWidth = this.smallFont.measureWidth(this.distanceBuffer);
         String text = this.headerBuffer.toString();
         this.headerBuffer.setLength(0);
         this.headerBuffer.append(text.toUpperCase());
         text = this.distanceBuffer.toString();
         this.distanceBuffer.setLength(0);
         this.distanceBuffer.append(text.toUpperCase());
         this.lineFont
            .draw(
               g,
               this.headerBuffer,
               130 + windx,
               this.panelFont.height / 2,
               2560
            );
         this.lineFont
            .draw(
               g,
               this.distanceBuffer,
               130 + windx + this.lineFont.measureWidth(this.headerBuffer) + 2,
               this.panelFont.height / 2,
               2560
            );
      }

      // Tiles the bottom tab image across the 180-pixel width. This needs an image width greater
      // than zero or the loop never ends.
      for(int pin = 0; pin < 180; pin += hudTabsBottomImage.width) {
         hudTabsBottomImage
            .drawAligned(g, pin, 320 - hudTabsBottomImage.height, 20);
      }

      if (this.aimDirection3 != 1) {
         int type = this.cameraModel.getSortedClubIndex();
         this.clubBarWidth = 0;
         this.clubBarOffset = 0;
         // Clubs 0-2 get no bar, clubs 3-12 one default width, and club 13 double width. Any other
         // index leaves the width at 0.
         switch(type) {
         case 0:
         case 1:
         case 2:
            this.clubBarWidth = 0;
            break;
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
            this.clubBarWidth = defaultWidth;
            break;
         case 13:
            this.clubBarWidth = defaultWidth << 1;
            break;
         default:
            break;
         }

         if (!this.closeButton.visible) {
            this.drawDistanceBar(g);
         }

         if (this.screenMode != 4 && this.screenMode != 7) {
            int forceDisplay = this.cameraModel.getCurrentClub().getDistance(this.clubIndex2);
            // A club distance of 0 falls back to a value derived from lieIndex, so a figure is
            // always shown.
            if (forceDisplay == 0) {
               forceDisplay = FixedPointMath.sqrtFixed8(this.lieIndex) >> 4;
            }

            int forceDisplayValue = this.golfer
               .computeStat(forceDisplay, 0, this.golfer.settings.unitSystem);
            this.headerBuffer.setLength(0);
            this.distanceBuffer.setLength(0);
            this.headerBuffer
               .append(this.golfer.textTable.strings[this.cameraModel.getCurrentClub().nameId])
               .append(" ");
            this.distanceBuffer.append(forceDisplayValue).append(Mobile.scratchBuffer);
            if (!this.closeButton.visible) {
               String text = this.headerBuffer.toString();
               this.headerBuffer.setLength(0);
               this.headerBuffer.append(text.toUpperCase());
               text = this.distanceBuffer.toString();
               this.distanceBuffer.setLength(0);
               this.distanceBuffer.append(text.toUpperCase());
               this.lineFont
                  .draw(
                     g,
                     this.headerBuffer,
                     2,
                     275,
                     2560
                  );
               this.lineFont
                  .draw(
                     g,
                     this.distanceBuffer,
                     2 + 2 + this.lineFont.measureWidth(this.headerBuffer),
                     275,
                     2560
                  );
            }

            this.headerBuffer.setLength(0);
            this.distanceBuffer.setLength(0);
            switch(this.aimDirection3) {
            case 1:
               // The attempt count is clamped to the hole's limit so the display never reads
               // beyond it, such as 5/4.
               int stroke = this.golfer.settings.getAttemptCount();
               byte maxStroke = this.golfer.soundManager.entries[this.golfer.settings.holeIndex].limit;
               if (stroke > maxStroke) {
                  stroke = maxStroke;
               }

               this.headerBuffer.append(this.golfer.textTable.strings[293]);
               this.distanceBuffer.append(stroke).append('/').append(maxStroke);
               break;
            case 5:
               // This mode shows the upcoming attempt, so it adds one before the same clamp.
               stroke = this.golfer.settings.getAttemptCount() + 1;
               maxStroke = this.golfer.soundManager.entries[this.golfer.settings.holeIndex].limit;
               if (stroke > maxStroke) {
                  stroke = maxStroke;
               }

               this.headerBuffer.append(this.golfer.textTable.strings[126]);
               this.distanceBuffer.append(stroke).append('/').append(maxStroke);
               break;
            default:
               this.headerBuffer.append(this.golfer.textTable.strings[115]).append(" ");
               boolean canPlayBunkers = true;
               // Screen modes 26-28 show the raw stage value; every other mode shows it plus one.
               if (this.screenMode == 26 || this.screenMode == 27 || this.screenMode == 28) {
                  canPlayBunkers = false;
               }

               this.distanceBuffer
                  .append(
                     this.golfer.settings
                           .getStageValue(this.golfer.settings.getStage())
                        + (canPlayBunkers ? 1 : 0)
                  );
            }

            if (!this.closeButton.visible) {
               String text = this.headerBuffer.toString();
               this.headerBuffer.setLength(0);
               this.headerBuffer.append(text.toUpperCase());
               text = this.distanceBuffer.toString();
               this.distanceBuffer.setLength(0);
               this.distanceBuffer.append(text.toUpperCase());
               // The value is right-aligned at x = 178 first, because its width then decides where
               // the right-aligned label ends, 2 pixels to its left.
               this.lineFont
                  .draw(
                     g,
                     this.distanceBuffer,
                     180 - 2,
                     275,
                     8704
                  );
               this.lineFont
                  .draw(
                     g,
                     this.headerBuffer,
                     180
                        - 2
                        - this.lineFont.measureWidth(this.distanceBuffer)
                        - 2,
                     275,
                     8704
                  );
            }
         }
      }

      switch(this.screenMode) {
      case 5:
      case 8:
         this.golfer
            .drawSoftkeys(
               g,
               -1,
               -1,
               true
            );
         break;
      case 6:
      case 9:
         this.golfer
            .drawSoftkeys(
               g,
               -1,
               -1,
               true
            );
      }

      g.setColor(color);
   }

   private void drawPowerMeter(Graphics g) {
      this.scoreBarImage.drawAt(g, 11, 100);
      // Rounds power to the nearest multiple of 5 so the fill moves in 5-pixel steps: 47 becomes
      // 45 and 48 becomes 50. It assumes power stays in 0-100 to match the 100-pixel bar.
      int fillH = (this.cameraModel.power + 2) / 5 * 5;
      // The fill grows upward from the bottom of the bar at y = 200. The source region is offset
      // by the same amount so the image stays anchored to the bottom.
      this.scoreFillImage.drawRegion(g, 11, 100 + (100 - fillH), this.scoreFillImage.width, fillH, 0, 100 - fillH);
      // The marker uses the same rounding, placed one pixel higher (99) so that it sits on the
      // fill line.
      int waterPegStart = (this.powerPercent + 2) / 5 * 5;
      this.scoreMarkerImage.drawAligned(g, 11, 100 + (99 - waterPegStart), 6);
      StringBuffer powerStr = new StringBuffer(26);
      powerStr.append(this.cameraModel.power).append("%");
      // Centres the percentage text horizontally over the bar and vertically on the bar's top
      // edge.
      int pIX = 11 + (this.scoreBarImage.width - this.smallFont.measureWidth(powerStr)) / 2;
      int pIY = 100 - this.smallFont.measureHeight(powerStr) / 2;
      this.smallFont
         .draw(
            g,
            powerStr,
            pIX,
            pIY,
            2560
         );
   }

   private void drawScoreComparison(Graphics g, int offsetX, int par, int uY) {
      int Y = 220;
      int aX = 0;
      int bX = 0;
      // Both values are formatted and measured first, because the layout depends on which of the
      // two labels is wider.
      int tempDistance = this.golfer.computeStat(par, 0, this.golfer.settings.unitSystem);
      this.statusText.setLength(0);
      this.statusText.append(tempDistance).append(Mobile.scratchBuffer);
      aX = this.smallFont.measureWidth(this.statusText);
      int otherDistance = this.golfer.computeStat(uY, 0, this.golfer.settings.unitSystem);
      this.statusText.setLength(0);
      this.statusText.append(otherDistance).append(Mobile.scratchBuffer);
      bX = this.smallFont.measureWidth(this.statusText);
      int heightOfText;
      int gapBetweenLabels;
      // The wider label is drawn flush left, the narrower one is shifted right by the difference
      if (aX > bX) {
         this.labelWidth = aX;
         gapBetweenLabels = aX - bX;
         this.headerBuffer.setLength(0);
         this.golfer.computeStat(par, 0, this.golfer.settings.unitSystem);
         this.headerBuffer.append(tempDistance).append(Mobile.scratchBuffer);
         heightOfText = 0;
         this.distanceIconImage
            .drawRegion(g, offsetX + 180, Y + heightOfText + 2, 16, this.distanceIconImage.height, 0, 0);
         this.smallFont
            .draw(
               g,
               this.headerBuffer,
               offsetX + 180 + 16,
               Y + heightOfText,
               0
            );
         heightOfText += this.smallFont.maxBaseline + 2;
         this.arrowImage.drawAt(g, offsetX + 180, Y + heightOfText);
         heightOfText += 4;
         this.golfer.computeStat(uY, 0, this.golfer.settings.unitSystem);
         this.headerBuffer.setLength(0);
         this.headerBuffer.append(otherDistance).append(Mobile.scratchBuffer);
         this.distanceIconImage
            .drawRegion(g, offsetX + 180 + gapBetweenLabels, Y + heightOfText + 3, 16, this.distanceIconImage.height, 16, 0);
         this.smallFont
            .draw(
               g,
               this.headerBuffer,
               offsetX + 180 + 16 + gapBetweenLabels,
               Y + heightOfText,
               0
            );
         heightOfText += this.smallFont.maxBaseline + 2;
         this.arrowImage
            .drawAt(g, offsetX + 180 + gapBetweenLabels, Y + heightOfText);
      } else {
         this.labelWidth = bX;
         gapBetweenLabels = bX - aX;
         this.headerBuffer.setLength(0);
         this.golfer.computeStat(par, 0, this.golfer.settings.unitSystem);
         this.headerBuffer.append(tempDistance).append(Mobile.scratchBuffer);
         heightOfText = 0;
         this.distanceIconImage
            .drawRegion(
               g,
               offsetX + 180 + gapBetweenLabels,
               Y + heightOfText + 2,
               16,
               this.distanceIconImage.height,
               0,
               0
            );
         this.smallFont
            .draw(
               g,
               this.headerBuffer,
               offsetX + 180 + 16 + gapBetweenLabels,
               Y + heightOfText,
               0
            );
         heightOfText += this.smallFont.maxBaseline + 2;
         this.arrowImage
            .drawAt(g, offsetX + 180 + gapBetweenLabels, Y + heightOfText);
         heightOfText += 4;
         this.headerBuffer.setLength(0);
         this.golfer.computeStat(uY, 0, this.golfer.settings.unitSystem);
         this.headerBuffer.append(otherDistance).append(Mobile.scratchBuffer);
         this.distanceIconImage
            .drawRegion(g, offsetX + 180, Y + heightOfText + 3, 16, this.distanceIconImage.height, 16, 0);
         this.smallFont
            .draw(
               g,
               this.headerBuffer,
               offsetX + 180 + 16,
               Y + heightOfText,
               0
            );
         heightOfText += this.smallFont.maxBaseline + 2;
         this.arrowImage.drawAt(g, offsetX + 180, Y + heightOfText);
      }
   }

   private void drawStatusIcons(Mobile m, Graphics g) {
      int i = 0;
      int index = 0;

      // Collect the text ids of all status flags that are set
      for(int j = 0; j < 32; ++j) {
         // ballPath must hold at least 32 entries. Slots that no set flag fills are reset to 0
         // here.
         this.ballPath[j] = 0;
         // status is the isolated bit value, so each case matches exactly one flag. Bits above
         // 65536 map to text id 0.
         int status = m.settings.statusFlags & 1 << j;
         if (status != 0) {
            int id = 0;
            switch(status) {
            case 1:
               id = 150;
               break;
            case 2:
               id = 161;
               break;
            case 4:
               id = 163;
               break;
            case 8:
               id = 151;
               break;
            case 16:
               id = 152;
               break;
            case 32:
               id = 153;
               break;
            case 64:
               id = 154;
               break;
            case 128:
               id = 155;
               break;
            case 256:
               id = 156;
               break;
            case 512:
               id = 157;
               break;
            case 1024:
               id = 158;
               break;
            case 2048:
               id = 159;
               break;
            case 4096:
               id = 164;
               break;
            case 8192:
               id = 162;
               break;
            case 16384:
               id = 160;
               break;
            case 32768:
               id = 165;
               break;
            case 65536:
               id = 166;
            }

            this.ballPath[index] = (short)id;
            ++index;
         }
      }

      // The panel always has room for 2 to 10 flag rows plus 3 header lines. For example, 4 flags
      // give 7 lines and 15 flags are capped at 13.
      int max = Math.max(2, Math.min(10, index));
      int height = (max + 3) * this.ballSpriteAlt.lineHeight;
      m.clock.draw(g, i);
      // The panel is centred vertically on y = 160, with 3 pixels of padding above.
      Painter.drawPanel(
         g,
         3,
         160 - (height >> 1) - 3,
         174,
         height,
         1,
         (this.smallFont.lineHeight << 1) + 3
      );
      i = 160 - (height >> 1);
      int maxX = 180;
      // Scroll indicators are only drawn when there is something listed. Each indicator narrows
      // the usable width by its own width plus 2.
      if (index > 0) {
         if (this.smallFont.hasPreviousPage()) {
            maxX = 180
               - this.golfer.menuManager.arrows.drawUpArrow(
                  g,
                  180 - 1,
                  i + this.smallFont.lineHeight + 2
               )
               - 2;
         }

         if (this.smallFont.hasNextPage()) {
            int scrollBarX = 180 - 1;
            int scrollBarY = i - 3;
            maxX = 180
               - this.golfer.menuManager.arrows.drawScrollBar(g, scrollBarY, height, scrollBarX) - 2;
         }
      }

      this.smallFont
         .draw(
            g,
            this.golfer.textTable.strings[286],
            maxX >> 1,
            i,
            4096
         );
      i += this.smallFont.lineHeight;
      this.headerBuffer.setLength(0);
      this.headerBuffer.append(this.golfer.textTable.strings[121]).append(": ").append(m.settings.statValue);
      this.smallFont
         .draw(
            g,
            this.headerBuffer,
            maxX >> 1,
            i,
            4096
         );
      i += this.smallFont.maxBaseline + 6;
      // The flag text is rebuilt and laid out only once per loaded signal, then the flag is
      // cleared. Later frames reuse that layout.
      if (this.loaded) {
         this.loaded = false;
         this.hudText.setLength(0);

         for(int j = 0; j < index; ++j) {
            this.hudText
               .append(this.golfer.textTable.strings[this.ballPath[j]]).append(" ");
            this.hudText.append(this.golfer.textTable.strings[287]);
            // '~' separates entries and is not appended after the last one.
            if (j < index - 1) {
               this.hudText.append('~');
            }
         }

         this.ballSpriteAlt.saveBounds();
         // Layout uses a width 20 pixels narrower than the width used for drawing, which leaves a
         // margin for the wrapped lines.
         this.ballSpriteAlt.setBounds(maxX - 20, height - (this.smallFont.lineHeight << 1));
         this.ballSpriteAlt.layoutText(this.hudText);
         this.ballSpriteAlt.restoreBounds();
      }

      this.ballSpriteAlt.saveBounds();
      this.ballSpriteAlt.setBounds(maxX, height - (this.smallFont.lineHeight << 1));
      this.ballSpriteAlt.drawAt(g, maxX >> 1, i, 4352);
      this.ballSpriteAlt.restoreBounds();
      this.cursorState.setVisible(false);
      this.golfer.drawSoftkeys(g, 19, -1, false);
   }

   private void adjustShotVariance(Mobile m, byte g, byte i) {
      // Java's remainder keeps the sign of the state value, so rand lies in -99..99 and the
      // variance can go either way.
      int rand = FixedPointMath.nextState(this.course);
      rand %= 100;
      int var = mulShift8(m.settings.variance, rand);
      // Resetting to the base value before adding the offset keeps variance from accumulating
      // across calls.
      m.settings.statTable[g][i] = m.profileStore.getBaseValue(i);
      m.settings.statTable[g][i] = m.settings.statTable[g][i] + var;
   }

   public final int getStrokeCount() {
      return this.maxGear;
   }
}
