/*
 * Draws a golf score table screen. Sprites are loaded lazily and kept, and fonts are taken from
 * the shared Mobile instance. The static frame (header bands, shaded rows, labels) is rendered
 * once into an off-screen image by buildCachedImage, which also fixes the layout coordinates held
 * in fields. drawContent then reuses those coordinates each frame to overlay a per-player summary,
 * hole numbers, distances, par, per-hole strokes and a colour legend that scrolls back and forth
 * when it does not fit. prepare must run before drawing, because it collects the selected holes
 * and sorts the players by total against par; releaseImages frees the sprites.
 */
package unnamed;

import FendaRio.EASports.Mobile;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most int fields are layout coordinates written by buildCachedImage and read by drawContent, so
 * drawing before a build leaves them at zero.
 */
public final class GameState implements Tickable {
   /**
    * Set to maxColumns by buildCachedImage; scrollRight uses it as the number of hole columns on
    * screen.
    */
   public int visibleRows;
   /**
    * After buildCachedImage this holds the table width in pixels; setMode(0) copies it into
    * scrollY.
    */
   int homeScrollY;
   /**
    * Horizontal offset subtracted from x positions in drawContent; setMode sets it to 0, -1 or
    * homeScrollY.
    */
   public int scrollY;
   /**
    * These four x positions are computed only while cachedImage is null, and drawContent subtracts
    * scrollY from them on each call, so a nonzero scrollY keeps shifting them.
    */
   private int arrowX;
   private int titleX;
   private int boxX;
   private int textX;
   /**
    * Vertical layout: top of the cached image, top of the list box, and top of the legend footer.
    */
   private int topBarY;
   private int listY;
   private int footerY;
   /**
    * X of the four summary header labels; each summary value is centred under its header.
    */
   private int nameX;
   private int col1X;
   private int col2X;
   private int col3X;
   /**
    * Y of the hole-number row, the distance row and the par row in the lower table.
    */
   private int headerRowY;
   private int firstRowY;
   private int secondRowY;
   private int lineHeight;
   /**
    * Number of hole columns that fit across the table at columnWidth each.
    */
   private int maxColumns;
   private int visibleCount;
   /**
    * Width of "000" plus 4, so three-digit values fit in a column.
    */
   private int columnWidth;
   /**
    * Despite its use with widths, this is the height of the list area: 4 + 6 row steps, plus two
    * row steps for each player row beyond the first.
    */
   private int listWidth;
   private int headerHeight;
   private int footerHeight;
   /**
    * Player rows shown per table, between 1 and 2 and no more than categoryCount.
    */
   public int rowCount;
   private Image cachedImage;
   /**
    * Index into holeIndices of the first hole column drawn.
    */
   public int itemScroll;
   /**
    * Index into categoryOrder of the first player row drawn.
    */
   public int rowScroll;
   /**
    * Zero-based hole numbers selected by holeMask, in ascending order; only the first holeCount
    * entries are valid.
    */
   private int[] holeIndices = new int[18];
   public byte holeCount;
   /**
    * Player indices sorted by total against par; only the first categoryCount entries are valid.
    */
   int[] categoryOrder = new int[6];
   public byte categoryCount;
   private ImageResource separatorSprite;
   private ImageResource arrowLeft;
   private ImageResource arrowRight;
   private ImageResource arrowDown;
   private ImageResource arrowUp;
   private ImageResource topBar;
   private TextRenderer labelFont;
   private TextRenderer valueFont;
   private TextRenderer glyphFont;
   private ImageResource backgroundSprite;
   private ImageResource logoSprite;
   private ImageResource bottomSprite;
   private ImageResource creationHeader;
   private ImageResource spareSprite;
   /**
    * Scratch buffer reused for every number drawn; each use clears it with setLength(0).
    */
   private StringBuffer textBuffer = new StringBuffer(26);
   private StringBuffer titleText;
   /**
    * One marquee per visible player row, used to draw player names that may be wider than their
    * column.
    */
   private MarqueeText[] rowScrollers;
   private int screenWidth = 180;
   private int screenHeight = 320;
   public int mode;
   public boolean dirty;
   /**
    * Legend scrolling state: pixel shift, whether the legend is wider than its space, direction,
    * and a pause counter used at each end.
    */
   private int columnScroll = 0;
   private boolean overflowing = false;
   private boolean scrollingBack = false;
   private int scrollPause = 0;

   /**
    * Returns without drawing if settings are missing or a resource fails to load, and draws
    * nothing in mode 1. Mode 5 shows a framed popup with a title, "hole N" and a text whose
    * placeholders take a height value and Mobile.scratchBuffer; any other mode draws the full
    * table.
    */
   public final void drawOverlay(Mobile mobile, Graphics graphics, boolean useSecondaryText) {
      if (mobile.settings == null) {
         return;
      }
      if (!this.loadResources(mobile.settings.mode)) {
         return;
      }
      if (mobile.settings.mode != 1) {
         if (mobile.settings.mode == 5) {
            this.drawBackground(graphics, 0);
            // Starts at three line heights; one is taken off when a primary text exists, then the
            // laid-out text height is added.
            int height = this.valueFont.lineHeight * 3;
            // currentSlot % 5 picks one of five parts; its originX is the text used when the
            // primary lookup returns -1.
            short fallbackId = mobile.soundManager.parts[mobile.settings.currentSlot % 5].originX;
            short textId;
            if (!useSecondaryText) {
               textId = mobile.soundManager.getNormal((byte) (mobile.settings.currentSlot % 5), mobile.settings.holeIndex, mobile.settings.shotIndex);
            } else {
               textId = mobile.soundManager.parts[mobile.settings.currentSlot % 5].originY;
            }

            StringBuffer text;
            if (textId != -1) {
               text = mobile.textTable.strings[textId];
               height -= this.valueFont.lineHeight;
            } else {
               // With neither text available, only the background drawn above remains.
               if (fallbackId == -1) {
                  return;
               }
               text = mobile.textTable.strings[fallbackId];
            }

            this.valueFont.setBounds(114, this.screenHeight);
            int value = mobile.computeStat(mobile.soundManager.getHeightValue((byte) (mobile.settings.currentSlot % 5), mobile.settings.holeIndex, mobile.settings.shotIndex), 4, mobile.settings.unitSystem);
            mobile.textBuffer.setText(text).replaceInt(value).replaceString(Mobile.scratchBuffer);
            this.valueFont.setBounds(165, this.screenHeight);
            // The body is laid out at a 165-pixel width, which fits inside the 174-pixel frame
            // drawn at x 3.
            height += this.valueFont.layoutText(mobile.textBuffer.buffer);
            int centerX = this.screenWidth >> 1;
            // With the 320-pixel height this centre is 141, so the block sits slightly above the
            // middle of the screen.
            int centerY = (this.screenHeight >> 1) - 19;
            // The frame extends 4 pixels above the text block and 14 below it.
            Painter.drawFrame(graphics, 3, centerY - (height >> 1) - 4, 174, height + 8 + 10, 1, 30);
            this.labelFont.draw(graphics, mobile.getOptionText(mobile.settings.mode), centerX, centerY - (height >> 1), 4096);
            int offset = this.valueFont.lineHeight;
            this.textBuffer.setLength(0);
            // The hole label shows holeIndex + 1, so a zero-based index of 0 reads as 1.
            this.textBuffer.append(mobile.textTable.strings[32]).append(" ").append(mobile.settings.holeIndex + 1);
            this.labelFont.draw(graphics, this.textBuffer, centerX, centerY - (height >> 1) + offset, 4096);
            // The body starts one and a half lines below the hole label.
            offset += this.valueFont.lineHeight + this.valueFont.lineHeight / 2;
            this.valueFont.drawAt(graphics, centerX, centerY - (height >> 1) + offset, 4096);
            return;
         }
         this.drawContent(mobile, graphics);
      }
   }

   /**
    * Mode 0 restores the scroll from homeScrollY and resets every row marquee, so rowScrollers
    * must already exist, which means buildCachedImage has run. Mode 2 sets scrollY to -1 and makes
    * drawContent rebuild the cached image on each call. Mode 1 zeroes the scroll.
    */
   public final void setMode(int mode) {
      this.mode = mode;
      if (this.mode == 0) {
         this.scrollY = this.homeScrollY;
         this.dirty = false;

         for (int i = 0; i < this.rowScrollers.length; ++i) {
            this.rowScrollers[i].reset();
         }
         return;
      }
      if (this.mode == 2) {
         this.scrollY = -1;
         return;
      }
      if (this.mode == 1) {
         this.scrollY = 0;
         this.dirty = false;
      }
   }

   public final void scrollLeft() {
      --this.itemScroll;
      if (this.itemScroll < 0) {
         this.itemScroll = 0;
      }

   }

   /**
    * Clamps itemScroll to 0..holeCount - visibleRows; the lower bound is checked last, so with
    * fewer holes than columns the result is 0. Example: 9 holes and 6 columns give a maximum of 3.
    */
   public final void scrollRight() {
      ++this.itemScroll;
      if (this.itemScroll > this.holeCount - this.visibleRows) {
         this.itemScroll = this.holeCount - this.visibleRows;
      }

      if (this.itemScroll < 0) {
         this.itemScroll = 0;
      }

   }

   public final void scrollUp() {
      --this.rowScroll;
      if (this.rowScroll < 0) {
         this.rowScroll = 0;
      }

   }

   /**
    * Same clamping as scrollRight, against categoryCount - rowCount: with 4 players and 2 rows,
    * rowScroll stays within 0..2.
    */
   public final void scrollDown() {
      ++this.rowScroll;
      if (this.rowScroll > this.categoryCount - this.rowCount) {
         this.rowScroll = this.categoryCount - this.rowCount;
      }

      if (this.rowScroll < 0) {
         this.rowScroll = 0;
      }

   }

   /**
    * Fills categoryOrder with the player indices whose clubMask bit is set, then exchange-sorts
    * them by strokes over par.
    */
   public final void sortCategories(Mobile mobile) {
      this.categoryCount = 0;

      // Example: totals 0:+2, 1:-1, 2:+2 with active player 2 start as [0,1,2]. The first pass
      // swaps 0 and 1, giving [1,0,2]. The second pass swaps 0 and 2 on the tie, giving [1,2,0].
      for (int i = 0; i < 6; ++i) {
         // slot 5 is only considered when it is the active player
         if (i == 5 && mobile.settings.gridWidth != 5) {
            ++i;
         }

         if ((mobile.settings.clubMask & 1 << i) != 0) {
            this.categoryOrder[this.categoryCount] = i;
            ++this.categoryCount;
         }
      }

      // Indexed by player index rather than sorted position, so swaps need no parallel swap of
      // totals; seven slots cover indices up to 6.
      int[] totals = new int[7];

      for (int i = 0; i < this.categoryCount; ++i) {
         totals[this.categoryOrder[i]] = this.totalBefore(mobile, this.categoryOrder[i]);
      }

      // lowest total first; on a tie the active player moves ahead
      for (int i = 0; i < this.categoryCount; ++i) {
         for (int j = i + 1; j < this.categoryCount; ++j) {
            if (totals[this.categoryOrder[i]] > totals[this.categoryOrder[j]] || this.categoryOrder[j] == mobile.settings.gridWidth && totals[this.categoryOrder[i]] == totals[this.categoryOrder[j]]) {
               int swap = this.categoryOrder[i];
               this.categoryOrder[i] = this.categoryOrder[j];
               this.categoryOrder[j] = swap;
            }
         }
      }

   }

   /**
    * Re-sorts, then sets one bit per player tied with the leader's total, stopping at the first
    * player with a different total. Example: sorted players 3, 0, 1 with totals -1, -1, +2 give
    * mask 1<<3 | 1<<0 = 9. With no players it returns 0.
    */
   public final short groupMask(Mobile mobile) {
      this.sortCategories(mobile);
      short mask = 0;
      int leaderTotal = 0;

      for (int i = 0; i < this.categoryCount; ++i) {
         if (i == 0) {
            mask |= 1 << this.categoryOrder[i];
            leaderTotal = this.totalBefore(mobile, this.categoryOrder[i]);
         } else {
            int total;
            if ((total = this.totalBefore(mobile, this.categoryOrder[i])) != leaderTotal) {
               return mask;
            }

            mask |= 1 << this.categoryOrder[i];
            leaderTotal = total;
         }
      }

      return mask;
   }

   /**
    * Loads each resource only while its field is null and returns false at the first failure.
    * Anything loaded before the failure is kept, so the next call resumes with what is still
    * missing. Modes 1 and 5 need only the separator sprite besides the fonts and background; other
    * modes need the arrows, bars, logo, header and glyph font.
    */
   private boolean loadResources(int viewType) {
      Mobile mobile = Mobile.getInstance();
      // Fonts come from the shared Mobile instance and are sized to the full screen; releaseImages
      // does not clear them, so they are fetched once.
      if (this.labelFont == null) {
         this.labelFont = mobile.fontMain;
         if (this.labelFont == null) {
            return false;
         }

         this.labelFont.setBounds(this.screenWidth, this.screenHeight);
      }

      if (this.valueFont == null) {
         this.valueFont = mobile.paletteFont;
         if (this.valueFont == null) {
            return false;
         }

         this.valueFont.setBounds(this.screenWidth, this.screenHeight);
      }

      if (this.backgroundSprite == null) {
         this.backgroundSprite = (ImageResource) ResourceManager.load(ResourceManager.TYPE_IMAGE, "menu_bg.raw");
         if (this.backgroundSprite == null) {
            return false;
         }
      }

      if (viewType != 1 && viewType != 5) {
         if (this.arrowLeft == null) {
            this.arrowLeft = (ImageResource) ResourceManager.load(ResourceManager.TYPE_IMAGE, "arwl.raw");
            if (this.arrowLeft == null) {
               return false;
            }
         }

         if (this.topBar == null) {
            this.topBar = (ImageResource) ResourceManager.load(ResourceManager.TYPE_IMAGE, "topbar.raw");
            if (this.topBar == null) {
               return false;
            }
         }

         if (this.arrowRight == null) {
            this.arrowRight = (ImageResource) ResourceManager.load(ResourceManager.TYPE_IMAGE, "arwr.raw");
            if (this.arrowRight == null) {
               return false;
            }
         }

         if (this.arrowDown == null) {
            this.arrowDown = (ImageResource) ResourceManager.load(ResourceManager.TYPE_IMAGE, "arwd.raw");
            if (this.arrowDown == null) {
               return false;
            }
         }

         if (this.arrowUp == null) {
            this.arrowUp = (ImageResource) ResourceManager.load(ResourceManager.TYPE_IMAGE, "arwu.raw");
            if (this.arrowUp == null) {
               return false;
            }
         }

         if (this.logoSprite == null) {
            this.logoSprite = (ImageResource) ResourceManager.load(ResourceManager.TYPE_IMAGE, "scorecard_logo.raw");
            if (this.logoSprite == null) {
               return false;
            }
         }

         if (this.bottomSprite == null) {
            this.bottomSprite = (ImageResource) ResourceManager.load(ResourceManager.TYPE_IMAGE, "scorecard_bot.raw");
            if (this.bottomSprite == null) {
               return false;
            }
         }

         if (this.creationHeader == null) {
            this.creationHeader = (ImageResource) ResourceManager.load(ResourceManager.TYPE_IMAGE, "creation_header.raw");
            if (this.creationHeader == null) {
               return false;
            }
         }

         if (this.glyphFont == null) {
            // The glyph font is built with palette entry 53 taken from the packaged palette file.
            byte[] data = ResourceStore.loadPackageEntry("/pal.bin");
            byte[] palette = ImageResource.extractPalette(data, 53);
            this.glyphFont = new TextRenderer("font",
                    "!\"#$%'.;0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz,:-()`=*/?\u00a1\u00b0\u00bf\u00c0\u00c1\u00c4\u00c8\u00c9\u00ca\u00d3\u00d6\u00dc\u00df\u00e0\u00e1\u00e4\u00e7\u00e8\u00e9\u00ea\u00cc\u00cd\u00ce\u00f1\u00f2\u00f3\u00f4\u00f6\u00f9\u00fa\u00fb\u00fc&@+<>[]_{}\\^\u00a9\u00ae\u2122\u00e2\u00eb\u00ef'\u00da",
                    1, palette);
            if (this.glyphFont == null) {
               return false;
            }

            this.glyphFont.padding = 0;
         }
      } else if (this.separatorSprite == null) {
         this.separatorSprite = (ImageResource) ResourceManager.load(ResourceManager.TYPE_IMAGE, "sk_line.raw");
         if (this.separatorSprite == null) {
            return false;
         }
      }

      return true;
   }

   /**
    * Collects garbage around loading to free memory, chooses the title string for the mode, and
    * drops cachedImage so the next drawContent rebuilds it. It then collects the selected holes
    * and sorts the players. visibleCount here uses the previous holeCount; buildCachedImage
    * recomputes it after the holes are collected.
    */
   public final boolean prepare(Mobile mobile) {
      System.gc();
      if (!this.loadResources(mobile.settings.mode)) {
         return false;
      }
      this.visibleCount = Math.min(this.holeCount, this.maxColumns);
      int titleId;
      switch (mobile.settings.mode) {
      case 1:
         titleId = 431;
         break;
      case 2:
         titleId = 429;
         break;
      case 3:
         titleId = 105;
         break;
      case 4:
         titleId = 106;
         break;
      case 5:
         titleId = 433;
         break;
      default:
         titleId = 104;
         break;
      }

      this.titleText = mobile.textTable.strings[titleId];
      this.cachedImage = null;
      this.setMode(1);
      this.holeCount = 0;

      // Bits 0 to 17 of holeMask select holes, giving ascending holeIndices, which totalBefore and
      // the score loop depend on.
      for (int i = 0; i < 18; ++i) {
         if ((mobile.settings.holeMask & 1 << i) != 0) {
            this.holeIndices[this.holeCount] = i;
            ++this.holeCount;
         }
      }

      this.sortCategories(mobile);
      System.gc();
      return true;
   }

   /**
    * Releases each loaded sprite and nulls its field so loadResources reloads it later; the fonts
    * and glyph font stay in place.
    */
   public final void releaseImages() {
      ResourceManager.release(this.arrowLeft);
      ResourceManager.release(this.topBar);
      ResourceManager.release(this.arrowRight);
      ResourceManager.release(this.arrowDown);
      ResourceManager.release(this.arrowUp);
      ResourceManager.release(this.separatorSprite);
      ResourceManager.release(this.backgroundSprite);
      ResourceManager.release(this.logoSprite);
      ResourceManager.release(this.bottomSprite);
      ResourceManager.release(this.creationHeader);
      ResourceManager.release(null);
      this.arrowLeft = null;
      this.topBar = null;
      this.arrowRight = null;
      this.arrowDown = null;
      this.arrowUp = null;
      this.separatorSprite = null;
      this.backgroundSprite = null;
      this.logoSprite = null;
      this.bottomSprite = null;
      this.creationHeader = null;
      this.spareSprite = null;
   }

   /**
    * Computes the table layout, picks the starting hole column and player row, creates the row
    * marquees, draws the static frame into a 180x320 image, and returns only the horizontal band
    * from topBarY that holds the table. Fonts are drawn with zero padding while building and set
    * back to padding 2 at the end.
    */
   private Image buildCachedImage(Mobile mobile, boolean unused) {
      this.labelFont.padding = 0;
      this.valueFont.padding = 0;
      // Example: a name label 40 wide and 6-pixel arrows give 62; with "000" at 15 the column
      // width is 19. With a 6-pixel up arrow, (180-62-8-6)/19 = 5 columns, and the width becomes
      // 62+95 = 157.
      this.homeScrollY = 10 + this.labelFont.measureWidth(mobile.textTable.strings[122]) + (this.arrowLeft.width << 1);
      this.columnWidth = this.labelFont.stringWidth("000") + 4;
      this.maxColumns = (180 - this.homeScrollY - 8 - this.arrowUp.width) / this.columnWidth;
      this.visibleCount = Math.min(this.holeCount, this.maxColumns);
      this.visibleRows = this.maxColumns;
      this.homeScrollY += this.maxColumns * this.columnWidth;
      this.rowCount = 1;
      this.lineHeight = this.labelFont.maxBaseline;
      this.headerHeight = 4 + this.lineHeight;
      this.footerHeight = this.headerHeight;
      int rowStep = this.lineHeight + 4;
      this.listWidth = 4 + rowStep * 6;
      // Spare rows after the header, footer, six base rows, top header sprite and 38 pixels. An
      // odd count above 1 is rounded down, then halved, because each extra player row appears in
      // both tables. Example: 5 becomes 4 and adds 2 rows, and the cap then brings rowCount to 2.
      int extraRows = (320 - this.headerHeight - this.footerHeight - this.listWidth - this.creationHeader.height - 38) / rowStep;
      if (extraRows > 1 && extraRows % 2 != 0) {
         --extraRows;
      }

      this.rowCount += extraRows >> 1;
      this.rowCount = Math.min(this.rowCount, this.categoryCount);
      this.rowCount = Math.min(this.rowCount, 2);
      this.listWidth += (this.rowCount - 1) * rowStep << 1;

      // start the hole columns just before the current hole
      for (int i = 0; i < this.holeCount; ++i) {
         // Example: with holes 0..17 selected and a tally of 5, hole index 4 matches, so
         // itemScroll starts at 3 before clamping.
         if (mobile.settings.getTally() == this.holeIndices[i] + 1) {
            this.itemScroll = i - 1;
            if (this.itemScroll > this.holeCount - this.visibleRows) {
               this.itemScroll = this.holeCount - this.visibleRows;
            }

            if (this.itemScroll < 0) {
               this.itemScroll = 0;
            }
            break;
         }
      }

      for (int i = 0; i < this.categoryCount; ++i) {
         // Scrolls the player rows so the active player is on the first visible row when the clamp
         // allows.
         if (mobile.settings.gridWidth == this.categoryOrder[i]) {
            this.rowScroll = i;
            if (this.rowScroll > this.categoryCount - this.rowCount) {
               this.rowScroll = this.categoryCount - this.rowCount;
            }

            if (this.rowScroll < 0) {
               this.rowScroll = 0;
            }
            break;
         }
      }

      if (this.cachedImage == null) {
         this.arrowX = (180 - this.bottomSprite.width) / 2 + 6;
         this.titleX = (180 - this.topBar.width) / 2;
         this.boxX = (180 - this.homeScrollY) / 2;
         this.textX = this.boxX + 4;
      }

      // Centres the table vertically in the space left by the header sprite, the softkey line and
      // one text line; the shift applies after the subtraction.
      this.topBarY = 320 - this.creationHeader.height - mobile.softkeyLine.height - this.lineHeight - 4 - this.listWidth >> 1;
      this.listY = this.topBarY + this.headerHeight + 2 + 2;
      this.footerY = this.listY + this.listWidth + 2;
      // Marquees start at a quarter of the inner table width; drawContent resets their width
      // before each use.
      int scrollerWidth = (this.homeScrollY - 10) / 4;
      this.rowScrollers = new MarqueeText[this.rowCount];

      for (int i = 0; i < this.rowCount; ++i) {
         this.rowScrollers[i] = new MarqueeText();
         this.rowScrollers[i].setWidth(scrollerWidth);
      }

      Image image = Image.createImage(180, 320);
      Graphics graphics = image.getGraphics();
      this.drawBackground(graphics, 0);
      graphics.setClip(0, 0, 180, 320);
      this.topBar.drawAt(graphics, this.titleX, this.topBarY);
      graphics.setColor(14409955);
      graphics.fillRoundRect(this.boxX, this.listY, this.homeScrollY - 1, this.listWidth + 4, 10, 10);
      graphics.setColor(8224123);
      graphics.drawRoundRect(this.boxX, this.listY, this.homeScrollY - 1, this.listWidth + 4, 10, 10);
      TextRenderer font = this.labelFont;
      int y = this.listY + 2;
      int x = this.boxX + 2;
      // The header row width minus the four labels is split into three equal gaps between them.
      int gap = this.homeScrollY - 8;
      gap -= font.measureWidth(mobile.textTable.strings[50]);
      gap -= font.measureWidth(mobile.textTable.strings[268]);
      gap -= font.measureWidth(mobile.textTable.strings[269]);
      gap -= font.measureWidth(mobile.textTable.strings[121]);
      gap /= 3;
      graphics.setColor(5537436);
      graphics.fillRoundRect(x, y, this.homeScrollY - 4, this.lineHeight + 4, 10, 10);
      graphics.setClip(0, 0, 180, 320);
      y += 2;
      x += 2;
      this.nameX = x;
      font.draw(graphics, mobile.textTable.strings[50], x, y, 2048);
      x += font.measureWidth(mobile.textTable.strings[50]) + gap;
      this.col1X = x;
      font.draw(graphics, mobile.textTable.strings[268], x, y, 2048);
      x += font.measureWidth(mobile.textTable.strings[268]) + gap;
      this.col2X = x;
      font.draw(graphics, mobile.textTable.strings[269], x, y, 2048);
      x += font.measureWidth(mobile.textTable.strings[269]) + gap;
      this.col3X = x;
      font.draw(graphics, mobile.textTable.strings[121], x, y, 2048);
      font.measureWidth(mobile.textTable.strings[121]);
      graphics.setColor(13291477);

      // Shades every odd player row in the summary table; row 0 stays unshaded.
      for (int i = 0; i < this.rowCount; ++i) {
         y += this.lineHeight + 4;
         if (i % 2 != 0) {
            graphics.fillRect(this.boxX + 2, y, this.homeScrollY - 4, this.lineHeight + 4);
         }
      }

      // The lower table starts one line plus 6 pixels below the last summary row, with the
      // hole-number header first.
      int rowY = y + (this.lineHeight + 6);
      int rowX = this.boxX + 2;
      TextRenderer smallFont = this.valueFont;
      graphics.setColor(5537436);
      graphics.fillRoundRect(rowX, rowY, this.homeScrollY - 4, this.lineHeight + 4, 10, 10);
      graphics.setClip(0, 0, 180, 320);
      rowY += 2;
      rowX += 2;
      this.headerRowY = rowY;
      this.labelFont.draw(graphics, mobile.textTable.strings[111], rowX, rowY, 2048);
      rowY += this.lineHeight + 4;
      this.firstRowY = rowY;
      smallFont.draw(graphics, mobile.textTable.strings[122], rowX, rowY, 2048);
      rowY += this.lineHeight + 4;
      this.secondRowY = rowY;
      graphics.setColor(13291477);
      graphics.drawRect(-2, -2, 1, 1);
      graphics.fillRect(this.boxX + 2, rowY - 1, this.homeScrollY - 4, this.lineHeight + 4);
      smallFont.draw(graphics, mobile.textTable.strings[110], rowX, rowY, 2048);

      for (int i = 0; i < this.rowCount; ++i) {
         rowY += this.lineHeight + 4;
         if (i % 2 != 0) {
            graphics.fillRect(this.boxX + 2, rowY - 1, this.homeScrollY - 4, this.lineHeight + 4);
         }
      }

      this.labelFont.padding = 2;
      this.valueFont.padding = 2;
      int height = this.listWidth + this.footerHeight + this.headerHeight + 4;
      // Crops the list, header and footer band starting at topBarY; drawContent draws it back at
      // the same y.
      return Image.createImage(image, 0, this.topBarY, 180, height, 0);
   }

   /**
    * Builds the cached frame on the first call and rebuilds it on every call while mode is 2. It
    * then draws the summary rows, then the hole number, distance, par and per-player stroke rows
    * for the visible columns, and finally the legend. A failed build is caught and only triggers
    * garbage collection.
    */
   public final void drawContent(Mobile mobile, Graphics graphics) {
      if (this.cachedImage == null) {
         try {
            this.cachedImage = this.buildCachedImage(mobile, false);
         } catch (Throwable e) {
            System.gc();
         }
      }

      this.arrowX -= this.scrollY;
      this.titleX -= this.scrollY;
      this.boxX -= this.scrollY;
      this.textX -= this.scrollY;
      if (this.mode == 2) {
         this.cachedImage = this.buildCachedImage(mobile, false);
      }

      this.drawBackground(graphics, 0);
      this.labelFont.padding = 0;
      this.valueFont.padding = 0;
      // Anchor 17 is HCENTER|TOP, so the 180-wide image is centred on x 90.
      graphics.drawImage(this.cachedImage, 90, this.topBarY, 17);
      this.creationHeader.drawAt(graphics, 0, 0);
      this.valueFont.draw(graphics, this.titleText, (180 - this.topBar.width) / 2 + this.valueFont.measureWidth(this.titleText) / 2 + this.titleX, this.topBarY + 2 + 1, 4352);

      // summary table: name, position, holes played, total against par
      int x = this.nameX - this.scrollY;
      int y = this.listY + 8 + this.lineHeight;
      for (int row = 0; row < this.rowCount; ++row) {
         int player;
         // A row is drawn only when the sorted player index is not negative.
         if ((player = this.categoryOrder[this.rowScroll + row]) >= 0) {
            StringBuffer name = mobile.getStatusText(player);
            int nameWidth = this.labelFont.measureWidth(mobile.textTable.strings[122]) + 2;
            this.rowScrollers[row].setWidth(nameWidth);
            this.rowScrollers[row].setAlignment(1);
            TextRenderer font = this.valueFont;
            this.rowScrollers[row].draw(graphics, font, name, x, y, 2048);
            this.rowScrollers[row].setAlignment(2);

            int colX = this.col1X - this.scrollY;
            this.textBuffer.setLength(0);
            // The position column shows the 1-based rank, rowScroll + row + 1.
            this.textBuffer.append(this.rowScroll + row + 1);
            int textWidth = this.valueFont.measureWidth(this.textBuffer);
            int headerWidth = this.labelFont.measureWidth(mobile.textTable.strings[268]);
            // Each value is centred under its header by half the width difference.
            font.draw(graphics, this.textBuffer, colX + ((headerWidth - textWidth >> 1) - this.scrollY), y, 0);

            colX = this.col2X - this.scrollY;
            this.textBuffer.setLength(0);
            this.textBuffer.append(mobile.settings.getLevelTally(player));
            textWidth = this.valueFont.measureWidth(this.textBuffer);
            headerWidth = this.labelFont.measureWidth(mobile.textTable.strings[269]);
            font.draw(graphics, this.textBuffer, colX + (headerWidth - textWidth >> 1), y, 0);

            colX = this.col3X - this.scrollY;
            int total = this.totalBefore(mobile, player);
            this.textBuffer.setLength(0);
            this.textBuffer.append(total);
            textWidth = this.valueFont.measureWidth(this.textBuffer);
            headerWidth = this.labelFont.measureWidth(mobile.textTable.strings[121]);
            font.draw(graphics, this.textBuffer, colX + (headerWidth - textWidth >> 1), y, 2048);
         }

         x = this.nameX - this.scrollY;
         y += this.lineHeight + 4;
      }

      int oneDigitWidth = this.valueFont.stringWidth("0");
      int twoDigitWidth = this.valueFont.stringWidth("00");
      int threeDigitWidth = this.valueFont.stringWidth("000");
      int nameColumnWidth = this.labelFont.measureWidth(mobile.textTable.strings[122]);
      int holesOffset = nameColumnWidth + this.arrowLeft.width + 6;
      int cellX = this.textX + holesOffset - this.scrollY;
      int rowY = this.headerRowY;
      // first is capped so that first + visibleCount does not pass 18.
      int first = this.itemScroll;
      if (first > 18 - this.visibleCount) {
         first = 18 - this.visibleCount;
      }

      TextRenderer font = this.valueFont;

      // hole numbers
      for (int i = 0; i < this.visibleCount; ++i) {
         // Centres the hole number in a three-digit cell: numbers above 9 use the two-digit width.
         // Example: widths 15 and 10 give a 2-pixel shift.
         int digitX = cellX + (threeDigitWidth - (this.holeIndices[first + i] + 1 > 9 ? twoDigitWidth : oneDigitWidth) >> 1);
         this.textBuffer.setLength(0);
         this.textBuffer.append(this.holeIndices[first + i] + 1);
         this.labelFont.draw(graphics, this.textBuffer, digitX, rowY, 2048);
         cellX = this.textX + holesOffset + (this.columnWidth * (i + 1) - this.scrollY);
      }

      // hole distances
      rowY = this.firstRowY;
      cellX = this.textX + holesOffset - this.scrollY;
      for (int i = 0; i < this.visibleCount; ++i) {
         this.textBuffer.setLength(0);
         // Distance comes from terrainGrid, indexed by aimDirection2 and the hole index, and is
         // converted with computeStat using the golfer's unit system.
         short distance = mobile.profileStore.session.terrainGrid[mobile.profileStore.session.golfer.settings.aimDirection2][this.holeIndices[first + i]];
         this.textBuffer.append((short) mobile.profileStore.session.golfer.computeStat(distance, 0, mobile.profileStore.session.golfer.settings.unitSystem));
         font.draw(graphics, this.textBuffer, cellX, rowY, 2048);
         cellX = this.textX + holesOffset + (this.columnWidth * (i + 1) - this.scrollY);
      }

      // par per hole
      rowY = this.secondRowY;
      cellX = this.textX + holesOffset - this.scrollY;
      // Par is a single digit, so it is shifted by half the width difference between three digits
      // and one.
      int parShift = threeDigitWidth - oneDigitWidth >> 1;
      for (int i = 0; i < this.visibleCount; ++i) {
         int parX = cellX + parShift;
         this.textBuffer.setLength(0);
         this.textBuffer.append(mobile.profileStore.getByteAt(this.holeIndices[first + i]));
         font.draw(graphics, this.textBuffer, parX, rowY, 2048);
         cellX = this.textX + holesOffset + (this.columnWidth * (i + 1) - this.scrollY);
      }

      // strokes per player and hole
      int scoreY = this.secondRowY + this.lineHeight + 4;
      int scoreNameX = this.textX - this.scrollY;
      for (int row = 0; row < this.rowCount; ++row) {
         int player;
         if ((player = this.categoryOrder[this.rowScroll + row]) >= 0) {
            StringBuffer name = mobile.getStatusText(player);
            this.rowScrollers[row].setWidth(nameColumnWidth + 2);
            this.rowScrollers[row].setAlignment(1);
            TextRenderer rowFont = this.valueFont;
            this.rowScrollers[row].draw(graphics, rowFont, name, scoreNameX, scoreY, 1);
            this.rowScrollers[row].setAlignment(2);
            int scoreX = this.textX + holesOffset - this.scrollY;

            for (int col = 0; col < this.visibleCount; ++col) {
               int hole = this.holeIndices[first + col] + 1;
               byte strokes = mobile.settings.cellValues[player][hole - 1];
               byte par = mobile.profileStore.getByteAt(hole - 1);
               // Stops at the first hole this player has not played. Hole numbers are 1-based, so
               // a hole equal to the holes played is still drawn. This relies on holeIndices being
               // ascending.
               if (hole > mobile.settings.getLevelTally(player)) {
                  break;
               }

               int strokesWidth;
               if (strokes > 9) {
                  this.textBuffer.setLength(0);
                  this.textBuffer.append(strokes);
                  strokesWidth = this.valueFont.measureWidth(this.textBuffer);
               } else {
                  strokesWidth = oneDigitWidth;
               }

               // No box is drawn for a score equal to par. A score of 1 takes the first colour
               // pair even when it is under par, other scores under par take the second, and those
               // over par take the third. The legend labels 123, 379 and 380 use the same pairs in
               // that order.
               if (strokes != par) {
                  int fillColor;
                  int borderColor;
                  if (strokes == 1) {
                     fillColor = 14862595;
                     borderColor = 10523653;
                  } else if (strokes < par) {
                     fillColor = 10454406;
                     borderColor = 7430747;
                  } else {
                     fillColor = 9739936;
                     borderColor = 5070440;
                  }

                  graphics.setColor(fillColor);
                  graphics.fillRoundRect(scoreX + 1, scoreY, this.columnWidth - 4 - 3, this.lineHeight, 5, 5);
                  graphics.setColor(borderColor);
                  graphics.drawRoundRect(scoreX + 1, scoreY, this.columnWidth - 4 - 4, this.lineHeight, 5, 5);
               }

               this.textBuffer.setLength(0);
               this.textBuffer.append(strokes);
               rowFont.draw(graphics, this.textBuffer, scoreX + (threeDigitWidth - strokesWidth >> 1), scoreY, 2048);
               scoreX = this.textX + holesOffset + (this.columnWidth * (col + 1) - this.scrollY);
            }
         }

         scoreNameX = this.textX - this.scrollY;
         scoreY += this.lineHeight + 4;
      }

      this.labelFont.padding = 2;
      this.valueFont.padding = 2;

      // colour legend below the table, scrolled back and forth when it does not fit
      int boxSize = this.footerHeight - 4;
      // Legend width is three boxes, each with a 2-pixel gap, plus the three label widths.
      int legendWidth = (boxSize + 2) * 3;
      legendWidth += this.labelFont.measureWidth(mobile.textTable.strings[123]);
      legendWidth += this.labelFont.measureWidth(mobile.textTable.strings[379]);
      legendWidth += this.labelFont.measureWidth(mobile.textTable.strings[380]);
      int legendLeft = Math.max(2, this.arrowX);
      int room = this.arrowX + this.homeScrollY - (legendLeft + this.logoSprite.width) - 1 - legendWidth - 6;
      // Labels are spaced by half the spare room, or by 2 when the legend does not fit.
      int spacing = room < 0 ? 2 : room / 2;
      int legendX = legendLeft + this.logoSprite.width + 2 + this.columnScroll - 1;
      int legendY = this.footerY + (this.footerHeight - boxSize >> 1);
      this.bottomSprite.drawAt(graphics, this.arrowX - 1, legendY);
      graphics.setClip(this.arrowX + 8, 0, this.bottomSprite.width - 11, this.screenHeight);
      if (this.arrowX + this.homeScrollY - (legendLeft + this.logoSprite.width) - legendWidth < 0) {
         this.overflowing = true;
      } else {
         this.overflowing = false;
         this.columnScroll = 0;
      }

      // While the legend overflows, columnScroll grows until legendX is more than 2 pixels past
      // its start, pauses about a dozen frames, then shrinks until the right end fits, pauses
      // again, and repeats.
      if (this.overflowing) {
         if (this.scrollingBack) {
            if (legendX + legendWidth < this.arrowX + this.homeScrollY - 6) {
               if (this.scrollPause > 10) {
                  this.scrollingBack = false;
                  this.scrollPause = 0;
               } else {
                  ++this.scrollPause;
               }
            } else {
               --this.columnScroll;
            }
         } else if (legendX > legendLeft + this.logoSprite.width + 2) {
            if (this.scrollPause > 10) {
               this.scrollingBack = true;
               this.scrollPause = 0;
            } else {
               ++this.scrollPause;
            }
         } else {
            ++this.columnScroll;
         }
      }

      ++legendY;
      // The label offset uses the font image height when present, otherwise the sprite tile
      // height, halved.
      int textOffset = this.footerHeight - ((((AssetLoader) this.labelFont).image != null ? this.labelFont.image.height : (int) this.labelFont.sprite.tileHeight) >> 1) - 2;
      int boxOffset = this.footerHeight - boxSize >> 1;
      graphics.setColor(14862595);
      graphics.fillRoundRect(legendX, legendY + boxOffset, boxSize, boxSize + 1, 5, 5);
      graphics.setColor(10523653);
      graphics.drawRoundRect(legendX, legendY + boxOffset, boxSize, boxSize, 5, 5);
      int labelX = legendX + (boxSize + 2);
      this.valueFont.draw(graphics, mobile.textTable.strings[123], labelX, legendY + textOffset, 2048);
      int nextX = labelX + (spacing + this.labelFont.measureWidth(mobile.textTable.strings[123]) - 1);
      graphics.setColor(10454406);
      graphics.fillRoundRect(nextX, legendY + boxOffset, boxSize, boxSize + 1, 5, 5);
      graphics.setColor(7430747);
      graphics.drawRoundRect(nextX, legendY + boxOffset, boxSize, boxSize, 5, 5);
      labelX = nextX + (boxSize + 2);
      this.valueFont.draw(graphics, mobile.textTable.strings[379], labelX, legendY + textOffset, 2048);
      nextX = labelX + (spacing + this.labelFont.measureWidth(mobile.textTable.strings[379]) - 1);
      graphics.setColor(9739936);
      graphics.fillRoundRect(nextX, legendY + boxOffset, boxSize, boxSize + 1, 5, 5);
      graphics.setColor(5070440);
      graphics.drawRoundRect(nextX, legendY + boxOffset, boxSize, boxSize, 5, 5);
      labelX = nextX + (boxSize + 2);
      this.valueFont.draw(graphics, mobile.textTable.strings[380], labelX, legendY + textOffset, 2048);
      // Restores the full-screen clip set for the legend before drawing the logo.
      graphics.setClip(0, 0, 180, 320);
      this.logoSprite.drawAt(graphics, legendLeft - this.scrollY, this.footerY + 2 - (this.logoSprite.height - this.footerHeight >> 1));
   }

   // strokes over par for the player across the selected holes already played
   private int totalBefore(Mobile mobile, int player) {
      int total = 0;

      for (int i = 0; i < this.holeCount && this.holeIndices[i] < mobile.settings.getLevelTally(player); ++i) {
         total += mobile.settings.cellValues[player][this.holeIndices[i]] - mobile.profileStore.getByteAt(this.holeIndices[i]);
      }

      return total;
   }

   public final void drawBackground(Graphics graphics, int unused) {
      // The second parameter is not used; the background always fills from the origin.
      this.backgroundSprite.drawAt(graphics, 0, 0);
   }

}
