package unnamed;

import FendaRio.EASports.Mobile;

import javax.microedition.lcdui.Graphics;

/**
 * The main menu and its sub-menus, held by MainController. The menu structure is a HoleList: each
 * list is a menu whose id is also the TouchControls layout, and the list's index is the cursor.
 * An item's x is its action, y the action's argument and labelIndex its text row; the item keyed
 * 1 holds the menu's title row.
 */
public final class CareerMenuScreen {
    /** Item actions (Shot.x). */
    private static final int ACT_SUBMENU = 1;
    private static final int ACT_PLAY = 2;
    private static final int ACT_OPTION = 3;
    private static final int ACT_STORE = 4;
    private static final int ACT_EXIT = 5;
    private static final int ACT_LOOK = 6;
    private static final int ACT_BUY = 7;
    private static final int ACT_HELP = 8;
    private static final int ACT_TEXT = 9;
    private static final int ACT_COURSE = 10;
    private static final int ACT_RESUME = 11;
    private static final int ACT_QUIT = 12;

    /** Code of the help selector's answer, handed back to handleEvent. */
    private static final int MSG_HELP = 31;
    /** Help text row of each game mode 0..5, as Mobile.getHelpText. */
    private static final int[] HELP_ROWS = {107, 432, 430, 108, 109, 434};

    /** Menu ids, which are the TouchControls layouts they use. */
    private static final int MENU_ROOT = 0;
    /** The course of the round, between side arrows (layout 3). */
    private static final int MENU_COURSE = 3;
    private static final int MENU_STORE = 12;
    /** The profile: a name and an e-mail address typed on the touch keyboard, two lines a row. */
    private static final int MENU_PROFILE = 22;
    /** The round's own menu, shown while the round is paused; drawn on the main menu's background, as the message boxes draw it. */
    private static final int MENU_PAUSE = 8;

    /** GameInputHandler action code that takes the paused round back to the mode it left. */
    private static final int CODE_RESUME = 9;

    /** GameInputHandler action code for each game mode 0..5. */
    private static final int[] PLAY_CODES = {11, 13, 14, 15, 16, 17};
    /** Text row of each language 1..5 (en, fr, it, de, es), as the intro's list. */
    private static final int[] LANGUAGE_ROWS = {2, 3, 6, 4, 5};
    /** Number of values of each appearance field: gender, hair, skin, shirt, pants, shoes, hat, then the golfer. */
    private static final int[] LOOK_RANGES = {2, 3, 6, 6, 3, 3, 3, 6};

    /** TextRenderer anchors: centred on x, right edge at x. */
    private static final int CENTER = 4096;
    private static final int RIGHT = 8192;

    /** Set when a store box is answered with code 26 and nothing more. */
    public static boolean isDialogOpen;

    public boolean confirmed;
    public int selectedPanel;
    public int selectedIndex;

    public HoleList menu;
    public int scrollTop;
    public int visibleRows = 6;
    public int rowCount;
    public int rowHeight = 20;
    public int listHeight = 120;
    public int maxRows = 6;
    public int scrollOffset;
    public int lineCount;
    public int selectedRow;
    public int marginX = 10;
    public int crnOffsetY = 4;

    public ImageResource frameImage;
    public ImageResource titleImage;
    public ImageResource subtitleImage;
    public ImageResource headerBitmap;
    public ImageResource rowImage;
    public ImageResource cursorImage;
    public ImageResource arrowImage;
    public ImageResource keyImage;
    public ImageResource upBob;
    public ImageResource ballSpriteAlt2;
    private ImageResource arrowUp;
    private ImageResource arrowDown;
    public TextRenderer textRenderer;

    /** Swatch colours [gender][index][r,g,b] for skin (A), shirt (B) and hair (C). */
    public int[][][] paletteA;
    public int[][][] paletteB;
    public int[][][] paletteC;
    public int paletteIndex;
    public byte selectedA;
    public byte selectedB;
    public byte selectedC;

    /** The list entries drawn by paintListEntry: a title and a value each. */
    private StringBuffer[] entryTitle = new StringBuffer[10];
    private StringBuffer[] entryText = new StringBuffer[10];
    private boolean[] entryArrows = new boolean[10];
    private int entryCount;
    /** Item index of each shown row; store items are left out without a store. */
    private int[] rows = new int[16];
    /** Menus entered, so that back returns to the one before. */
    private int[] history = new int[8];
    private int depth;
    private int loadPhase;
    /** Set by onExit: the round was left, and the menu shows the round's menu if the round now waits paused. */
    private boolean roundLeft;
    /** Set when the language changed: update loads the new text table. */
    private boolean reloadText;
    /** The profile name and e-mail address. */
    private static final StringBuffer[] texts = {new StringBuffer(40), new StringBuffer(40)};

    public CareerMenuScreen() {
    }

    /** Loads one part per call; returns the progress 0..100, or -1 if the menu data is missing. */
    public final int loadStep(long time) {
        Mobile mobile = Mobile.getInstance();
        // The phase advances on every call, even past the end: each later call lands in default,
        // returns 100 again and rebuilds the root menu's rows.
        switch (loadPhase++) {
        case 0:
            menu = (HoleList) ResourceManager.load(ResourceManager.TYPE_ANIMATION, "menu.lst");
            if (menu == null) {
                // Back to phase 0, so that the next call tries menu.lst again instead of going on
                // to the images with no menu.
                loadPhase = 0;
                return -1;
            }
            return 10;
        case 1:
            frameImage = loadImage("menu_header.raw");
            titleImage = frameImage;
            subtitleImage = loadImage("mn_title_line.raw");
            headerBitmap = loadImage("topbar.raw");
            return 30;
        case 2:
            rowImage = loadImage("mn_row.raw");
            cursorImage = loadImage("mn_cursor.raw");
            keyImage = loadImage("mn_key.raw");
            return 50;
        case 3:
            arrowImage = loadImage("arwr.raw");
            arrowUp = loadImage("arwu.raw");
            arrowDown = loadImage("arwd.raw");
            return 70;
        case 4:
            upBob = loadImage("menu_header.raw");
            ballSpriteAlt2 = loadImage("menu_bg.raw");
            textRenderer = mobile.fontMain;
            rowHeight = rowImage.height + 2;
            // rowHeight is the row image plus 2 pixels; a row image 18 tall gives rowHeight 20
            // and, with 6 rows, listHeight 120.
            visibleRows = maxRows;
            listHeight = visibleRows * rowHeight;
            buildSwatches();
            return 90;
        default:
            loadPhase = 5;
            menu.selectHole(MENU_ROOT);
            depth = 0;
            buildRows(mobile);
            return 100;
        }
    }

    private static ImageResource loadImage(String name) {
        return (ImageResource) ResourceManager.load(ResourceManager.TYPE_IMAGE, name);
    }

    /** The first colour of each golfer palette in /pal.bin, as the swatch of that choice. */
    private void buildSwatches() {
        paletteA = new int[2][6][3];
        paletteB = new int[2][6][3];
        paletteC = new int[2][3][3];
        byte[] data = ResourceStore.loadPackageEntry("/pal.bin");
        for (int g = 0; g < 2; g++) {
            // Palettes are 25 apart per gender: gender 0 takes 1..6 for A, 7..12 for B and 13..15
            // for C; gender 1 takes 26..31, 32..37 and 38..40.
            fillSwatches(data, paletteA[g], 25 * g + 1);
            fillSwatches(data, paletteB[g], 25 * g + 7);
            fillSwatches(data, paletteC[g], 25 * g + 13);
        }
        // the swatches start on the colours kept in tw.dat
        CourseConditions settings = Mobile.getInstance().settings;
        selectedA = settings.skin;
        selectedB = settings.shirt;
        selectedC = settings.hair;
    }

    private static void fillSwatches(byte[] data, int[][] out, int first) {
        for (int i = 0; i < out.length; i++) {
            byte[] pal = data == null ? null : ImageResource.extractPalette(data, first + i);
            // Without pal.bin, or with a palette shorter than 3 bytes, that swatch keeps the 0,0,0
            // it was created with.
            if (pal != null && pal.length >= 3) {
                // The mask turns a signed byte into 0..255.
                out[i][0] = pal[0] & 255;
                out[i][1] = pal[1] & 255;
                out[i][2] = pal[2] & 255;
            }
        }
    }

    public final HoleList getMenu() {
        return menu;
    }

    // ---------------------------------------------------------------- list entries (intro, options)

    public final void resetScroll() {
        entryCount = 0;
        scrollTop = 0;
    }

    public final void addListEntry(int titleId, int textId, boolean arrows) {
        StringTable table = Mobile.getInstance().textTable;
        addEntry(table.strings[titleId], table.strings[textId], arrows);
    }

    private void addEntry(StringBuffer title, StringBuffer text, boolean arrows) {
        entryTitle[entryCount] = title;
        entryText[entryCount] = text;
        entryArrows[entryCount] = arrows;
        entryCount++;
    }

    /** Draws entry index: its title on the left and its value on the right, between arrows when it is current. */
    public final void paintListEntry(Graphics g, int y, int index) {
        if (index >= entryCount) {
            return;
        }
        Mobile mobile = Mobile.getInstance();
        TextRenderer font = mobile.fontMain;
        // Without a menu, as in the intro, every entry is drawn as current, and so is a lone
        // entry.
        boolean current = menu == null || index == selectedRow || entryCount == 1;
        if (current && cursorImage != null) {
            cursorImage.drawAt(g, 0, y - 4);
        }
        font.draw(g, entryTitle[index], marginX, y, 0);
        TextRenderer valueFont = current ? mobile.paletteFont : font;
        // The value's right edge is 8 pixels inside the right margin: 180 - 10 - 8 = 162.
        int right = 180 - marginX - 8;
        valueFont.draw(g, entryText[index], right, y, RIGHT);
        if (entryArrows[index] && current) {
            g.setColor(0xffffff);
            int middle = y + (font.lineHeight >> 1);
            // The arrows sit 4 pixels outside each end of the value.
            drawArrow(g, right - font.measureWidth(entryText[index]) - 4, middle, -1);
            drawArrow(g, right + 4, middle, 1);
        }
    }

    private static void drawArrow(Graphics g, int x, int y, int dir) {
        for (int i = 0; i < 4; i++) {
            // Four vertical lines, 7, 5, 3 and 1 pixel tall, narrowing towards dir, draw a tip
            // pointing that way.
            g.drawLine(x + dir * i, y - 3 + i, x + dir * i, y + 3 - i);
        }
    }

    /** Draws the up arrow with its right edge at x; returns its width. */
    public final int drawUpArrow(Graphics g, int x, int y) {
        arrowUp.drawAt(g, x - arrowUp.width, y);
        return arrowUp.width;
    }

    /** Draws the down arrow at the bottom of a bar of height h from y, right edge at x; returns its width. */
    public final int drawScrollBar(Graphics g, int y, int h, int x) {
        arrowDown.drawAt(g, x - arrowDown.width, y + h - arrowDown.height);
        return arrowDown.width;
    }

    // ---------------------------------------------------------------- menus

    private int currentMenu() {
        return menu.selected;
    }

    private Shot item(int row) {
        // Shown rows map to items through rows, so rows must be rebuilt whenever the menu or the
        // store page changes.
        return (Shot) menu.holes[menu.selected].items.elementAt(rows[row]);
    }

    /** Rows of the current menu; the store entry is left out without a store, and store rows without their URI. */
    private void buildRows(Mobile mobile) {
        ProfileData list = menu.holes[menu.selected];
        rowCount = 0;
        for (int i = 0; i < list.items.size(); i++) {
            Shot s = (Shot) list.items.elementAt(i);
            if (s.x == ACT_STORE && mobile.storeMode == 0) {
                continue;
            }
            // Two URIs per product page: page 2 with s.y 1 reads productUris[5].
            if (s.x == ACT_BUY && Mobile.productUris[(selectedIndex << 1) + s.y] == null) {
                continue;
            }
            // rows holds 16 entries, so a menu can show at most 16 rows, and the profile menu at
            // most 8 items.
            rows[rowCount++] = i;
            if (menu.selected == MENU_PROFILE) {
                // each entry covers two lines, as the touch rows of this layout count them
                rows[rowCount++] = i;
            }
        }
        // A kept cursor past the end, for instance after store rows are left out, goes back to the
        // first row.
        if (menu.getPar() >= rowCount) {
            menu.setPar(0);
        }
        selectedRow = menu.getPar();
        scrollTop = 0;
        fillEntries(mobile);
        fitScroll();
    }

    /** Option and appearance menus show their rows as list entries (title and value). */
    private void fillEntries(Mobile mobile) {
        resetScroll();
        StringTable table = mobile.textTable;
        CourseConditions settings = mobile.settings;
        for (int r = 0; r < rowCount; r++) {
            Shot s = item(r);
            StringBuffer title = table.strings[s.labelIndex];
            if (s.x == ACT_OPTION) {
                switch (s.y) {
                case 0:
                    addEntry(title, table.strings[settings.sound != 0 ? 28 : 29], true);
                    break;
                case 1:
                    // A language below 1 is shown as language 1.
                    addEntry(title, table.strings[LANGUAGE_ROWS[(settings.language < 1 ? 1 : settings.language) - 1]], true);
                    break;
                default:
                    addEntry(title, table.strings[settings.unitSystem == 0 ? 119 : 120], true);
                    break;
                }
            } else if (s.x == ACT_LOOK) {
                if (s.y == 7) {
                    // a golfer whose sprites are gone gives way to the first one at hand
                    settings.checkIronImages();
                    if (!settings.ironReady[settings.lastLevel]) {
                        settings.findFirstA();
                    }
                }
                // The value is shown counting from 1.
                addEntry(title, new StringBuffer().append(getLook(settings, s.y) + 1), true);
            } else if (s.x == ACT_COURSE) {
                // only the courses at hand are offered: bundled, or downloaded with their picture
                settings.checkPngImages();
                if (!settings.pngReady[settings.lastSlot]) {
                    settings.findFirstB();
                }
                StringBuffer name = new StringBuffer();
                CourseConditions.appendName(settings.lastSlot, name, false);
                // The side arrows appear only when more than one course can be chosen.
                addEntry(title, name, settings.countChecked() > 1);
                // the whole view fits: nothing to scroll
                lineCount = 20;
            }
        }
    }

    private void fitScroll() {
        if (selectedRow < scrollTop) {
            scrollTop = selectedRow;
        }
        // With 6 visible rows and row 8 selected, scrollTop becomes 3 and rows 3..8 are shown.
        if (selectedRow >= scrollTop + visibleRows) {
            scrollTop = selectedRow - visibleRows + 1;
        }
    }

    /** Opens the main menu, forgetting the menus entered before. */
    public final void openRootMenu(Mobile mobile) {
        depth = 0;
        showMenu(mobile, MENU_ROOT);
    }

    /** Enters menu menuId; back returns to the current one. */
    public final void pushMenu(Mobile mobile, int menuId) {
        // Entering the menu already shown adds nothing to history; beyond 8 levels the menu left
        // is not recorded, so back skips it.
        if (menuId != menu.selected && depth < history.length) {
            history[depth++] = menu.selected;
        }
        showMenu(mobile, menuId);
    }

    private void showMenu(Mobile mobile, int menuId) {
        menu.selectHole(menuId);
        // The cursor starts on the first row here; back keeps the par of the menu it returns to.
        menu.setPar(0);
        buildRows(mobile);
        mobile.gameCanvas.requestDraw();
    }

    /** Back: returns to the menu before, or asks whether to exit at the main menu. */
    private void back(Mobile mobile) {
        if (depth > 0) {
            int id = history[--depth];
            menu.selectHole(id);
            buildRows(mobile);
            mobile.gameCanvas.requestDraw();
        } else {
            askExit(mobile);
        }
    }

    private void askExit(Mobile mobile) {
        mobile.sceneManager.showMessage(5, 214, 7, 4);
        mobile.gameCanvas.pushScreen(mobile.sceneManager, 8, new Integer(0));
    }

    // ---------------------------------------------------------------- events from MainController

    /** Entered (65531) with the code of the screen that closed. */
    public final boolean handleEvent(Mobile mobile, int param, Object data) {
        if (menu == null) {
            return true;
        }
        if (param == 30) {
            depth = 0;
            menu.selectHole(MENU_ROOT);
        } else if (param == MSG_HELP) {
            // the mode chosen in the help selector: its help text in an info box
            mobile.sceneManager.showMessage(5, HELP_ROWS[((Integer) data).intValue()], 9, 0);
            mobile.gameCanvas.pushScreen(mobile.sceneManager, 0);
            mobile.gameCanvas.requestDraw();
            return true;
        }
        // The round's menu opens only on the first event after onExit, with code 0, while the
        // round's screen is 34; roundLeft is cleared either way so later events do not open it
        // again.
        boolean paused = roundLeft && param == 0 && mobile.profileStore.isActive()
                && mobile.profileStore.session.getCurrentScreen() == 34;
        roundLeft = false;
        if (paused) {
            pushMenu(mobile, MENU_PAUSE);
        }
        buildRows(mobile);
        mobile.gameCanvas.requestDraw();
        return true;
    }

    /** Key released. */
    public final boolean handleKeyAction(Mobile mobile, int key) {
        // With no rows only -7 passes, so back still works in an empty menu.
        if (menu == null || rowCount == 0 && key != -7) {
            return true;
        }
        switch (key) {
        case 1:
        case 50:
            moveCursor(mobile, -1);
            break;
        case 6:
        case 56:
            moveCursor(mobile, 1);
            break;
        case 2:
        case 52:
            change(mobile, -1);
            break;
        case 5:
        case 54:
        case -444:
            change(mobile, 1);
            break;
        case 8:
        case 53:
        case -6:
            // Select and back are queued on mobile and carried out through handleKey, not done
            // here.
            mobile.setPendingAction(-6);
            break;
        case -7:
            mobile.setPendingAction(-7);
            break;
        case -8:
            // the centre tab deletes the last character typed
            if (currentMenu() == MENU_PROFILE) {
                // The cursor may rest on either line of a profile entry; the item's y picks the
                // buffer, 0 the name and 1 the e-mail address.
                StringBuffer text = texts[item(menu.getPar()).y];
                if (text.length() > 0) {
                    text.setLength(text.length() - 1);
                }
            }
            break;
        default:
            return false;
        }
        mobile.gameCanvas.requestDraw();
        return true;
    }

    /** The soft-key action queued by handleKeyAction: -6 selects, -7 goes back. */
    public final boolean handleKey(Mobile mobile, int action) {
        // Back on the round's menu resumes the round instead of only leaving the menu.
        if (action == -7 && currentMenu() == MENU_PAUSE) {
            resume(mobile);
        } else if (action == -7) {
            back(mobile);
        } else if (action == -6 && rowCount > 0) {
            select(mobile);
        }
        return true;
    }

    private void moveCursor(Mobile mobile, int step) {
        if (currentMenu() == MENU_PROFILE) {
            // Profile entries take two rows, so the cursor moves a whole entry.
            step <<= 1;
        }
        int row = menu.getPar() + step;
        // The cursor wraps: with 4 rows, row 0 and step -2 give row 3.
        if (row < 0) {
            row = rowCount - 1;
        } else if (row >= rowCount) {
            row = 0;
        }
        menu.setPar(row);
        update(mobile);
    }

    /** Left and right: change the value of an option row, or the product page in the store. */
    private void change(Mobile mobile, int step) {
        if (currentMenu() == MENU_STORE) {
            if (Mobile.productCount > 1) {
                // productCount is added so the sum stays non-negative: 3 products, page 0 and step
                // -1 give page 2.
                selectedIndex = (selectedIndex + step + Mobile.productCount) % Mobile.productCount;
                buildRows(mobile);
            }
            return;
        }
        Shot s = item(menu.getPar());
        CourseConditions settings = mobile.settings;
        if (s.x == ACT_OPTION) {
            switch (s.y) {
            case 0:
                settings.sound ^= 1;
                if (settings.sound != 0) {
                    SoundPlayer.enableSound();
                    ResourceManager.getSound().play((byte) 11);
                } else {
                    ResourceManager.getSound().disableSound();
                }
                break;
            case 1:
                // The language cycles over 1..5: language 1 with step -1 gives 5, language 5 with
                // step 1 gives 1.
                settings.language = (byte) ((settings.language - 1 + step + 5) % 5 + 1);
                // keys come on the host's thread: the table is swapped by update, between frames
                reloadText = true;
                break;
            default:
                settings.unitSystem ^= 1;
                break;
            }
            // Each change is saved at once.
            settings.save();
        } else if (s.x == ACT_LOOK) {
            int n = LOOK_RANGES[s.y];
            int v = getLook(settings, s.y);
            if (s.y == 7) {
                // the golfer: only those whose sprites are at hand; 5 is the custom golfer
                settings.checkIronImages();
                // At least one step is taken, and the loop ends only on a ready golfer, so at
                // least one entry of ironReady must be true.
                do {
                    v = (v + step + n) % n;
                } while (!settings.ironReady[v]);
            } else {
                v = (v + step + n) % n;
            }
            setLook(settings, s.y, v);
            settings.save();
        } else if (s.x == ACT_COURSE) {
            int v = settings.lastSlot;
            do {
                // The same over the 6 course slots; at least one slot must be ready.
                v = (v + step + 6) % 6;
            } while (!settings.pngReady[v]);
            settings.lastSlot = (byte) v;
            settings.save();
        } else if (step > 0 && s.x != ACT_EXIT) {
            return;
        }
        fillEntries(mobile);
    }

    private void select(Mobile mobile) {
        Shot s = item(menu.getPar());
        switch (s.x) {
        case ACT_SUBMENU:
            pushMenu(mobile, s.y);
            break;
        case ACT_STORE:
            // The store always opens on the first product page.
            selectedIndex = 0;
            pushMenu(mobile, MENU_STORE);
            break;
        case ACT_PLAY:
            // the mode is kept; the course is chosen next
            mobile.settings.mode = (byte) s.y;
            pushMenu(mobile, MENU_COURSE);
            break;
        case ACT_COURSE:
            // the round starts on the chosen course: GameInputHandler copies lastSlot to currentSlot
            TouchControls.getInstance().clearScreen();
            // PLAY_CODES is indexed by the mode kept by ACT_PLAY, so mode must be 0..5.
            mobile.gameCanvas.pushScreen(mobile.profileStore, PLAY_CODES[mobile.settings.mode], new Integer(1));
            break;
        case ACT_BUY:
            // The item's y is kept for when the purchase box is answered.
            selectedPanel = s.y;
            mobile.sceneManager.showMessage(5, s.labelIndex, 7, 4);
            mobile.gameCanvas.pushScreen(mobile.sceneManager, 29, new Integer(0));
            break;
        case ACT_EXIT:
            askExit(mobile);
            break;
        case ACT_TEXT:
            // a yes/no box; its OK hands the entry to validateProfile (40) or validateEmail (39)
            mobile.sceneManager.showMessage(5, s.labelIndex, 7, 20);
            mobile.gameCanvas.pushScreen(mobile.sceneManager, s.y == 0 ? 40 : 39, new Integer(0));
            break;
        case ACT_HELP:
            // a selector over the six game modes; the answer comes back as MSG_HELP
            mobile.sceneManager.setupMessage(5, s.labelIndex, 9, 11, 0x3f, null);
            mobile.gameCanvas.pushScreen(mobile.sceneManager, MSG_HELP, new Integer(0));
            break;
        case ACT_RESUME:
            resume(mobile);
            break;
        case ACT_QUIT:
            // an OK box; its OK clears the mode and opens the main menu (Painter state 13)
            mobile.sceneManager.showMessage(5, s.labelIndex, 9, 13);
            mobile.gameCanvas.pushScreen(mobile.sceneManager, 0);
            break;
        case ACT_OPTION:
        case ACT_LOOK:
            change(mobile, 1);
            break;
        }
    }

    /** Back to the paused round: the menu before the pause comes back under it, and the round returns to the mode it left. */
    private void resume(Mobile mobile) {
        // Back first takes the round's menu off, so the menu under it is restored before the round
        // takes over.
        back(mobile);
        mobile.gameCanvas.pushScreen(mobile.profileStore, CODE_RESUME, new Integer(0));
    }

    /** Per frame; also called by the touch rows after they move the cursor. */
    public final void update(Mobile mobile) {
        if (menu == null) {
            return;
        }
        if (reloadText) {
            reloadText = false;
            // The entries hold StringBuffers from the old table, so they are refilled after the
            // new table is loaded.
            mobile.loadLocaleText();
            fillEntries(mobile);
        }
        selectedRow = menu.getPar();
        fitScroll();
        if (paletteA != null && currentMenu() == 7) {
            CourseConditions settings = mobile.settings;
            paletteIndex = settings.gender;
            // Settings are written back and saved only when a swatch differs, so the per-frame
            // call does not save every frame.
            if (selectedA != settings.skin || selectedB != settings.shirt || selectedC != settings.hair) {
                settings.skin = selectedA;
                settings.shirt = selectedB;
                settings.hair = selectedC;
                settings.save();
                fillEntries(mobile);
            }
        }
        mobile.gameCanvas.requestDraw();
    }

    private int getLook(CourseConditions settings, int field) {
        switch (field) {
        case 0: return settings.gender;
        case 1: return settings.hair;
        case 2: return settings.skin;
        case 3: return settings.shirt;
        case 4: return settings.pants;
        case 5: return settings.shoes;
        case 6: return settings.hat;
        default: return settings.lastLevel;
        }
    }

    private void setLook(CourseConditions settings, int field, int value) {
        byte v = (byte) value;
        switch (field) {
        // Values are stored as bytes; each field's range comes from LOOK_RANGES in change.
        case 0: settings.gender = v; break;
        // The swatch selection follows the new value; otherwise update would see selectedC differ
        // from settings.hair and write the old swatch back over it.
        case 1: settings.hair = v; selectedC = v; break;
        case 2: settings.skin = v; selectedA = v; break;
        case 3: settings.shirt = v; selectedB = v; break;
        case 4: settings.pants = v; break;
        case 5: settings.shoes = v; break;
        case 6: settings.hat = v; break;
        default: settings.lastLevel = v; break;
        }
    }

    // ---------------------------------------------------------------- drawing

    public final void paintScreen(Mobile mobile, Graphics g) {
        if (menu == null) {
            return;
        }
        int id = currentMenu();
        if ((id == MENU_ROOT || id == MENU_PAUSE) && ballSpriteAlt2 != null) {
            ballSpriteAlt2.drawAt(g, 0, 0);
        } else {
            TouchControls.drawBackground(g);
            upBob.drawAt(g, 0, 0);
        }
        StringTable table = mobile.textTable;
        int title = menu.shotIndexAt(1);
        if (title >= 0) {
            // x 90 is the middle of the 180-pixel width; the title is centred vertically in the
            // title image.
            mobile.fontMain.draw(g, table.strings[title], 90, (titleImage.height - mobile.fontMain.lineHeight) >> 1, CENTER);
        }
        TouchControls.getInstance().refreshScreen();
        TextRenderer font = mobile.fontMain;
        if (id == MENU_ROOT || id == MENU_PAUSE || id == 15 || id == MENU_STORE) {
            int x = 0;
            int y = frameImage.height + 30;
            int shown = Math.min(visibleRows, rowCount);
            if (id == 15) {
                // The rows are centred in the list: listHeight 120 with 3 rows of 20 moves them
                // down by 30.
                y += (listHeight >> 1) - (shown * rowHeight >> 1);
            } else if (id == MENU_STORE) {
                x = 64;
                y = titleImage.height + 30 + headerBitmap.height + textRenderer.lineHeight;
                headerBitmap.drawAt(g, (180 - headerBitmap.width) >> 1, titleImage.height + 30);
                font.draw(g, new StringBuffer(Mobile.productIds[selectedIndex]), 90, titleImage.height + 30 + ((headerBitmap.height - font.lineHeight) >> 1), CENTER);
            }
            for (int i = 0; i < shown; i++) {
                int r = scrollTop + i;
                int ry = y + i * rowHeight - 6;
                if (r == selectedRow) {
                    // The cursor image is cut to the row's size so that it covers the same area as
                    // a row.
                    cursorImage.drawRegion(g, x, ry, rowImage.width, rowHeight, 0, 0);
                } else {
                    rowImage.drawAt(g, x, ry);
                }
                TextRenderer f = r == selectedRow ? mobile.paletteFont : font;
                f.draw(g, table.strings[item(r).labelIndex], x + (rowImage.width >> 1), ry + ((rowHeight - f.lineHeight) >> 1), CENTER);
            }
        } else if (id == MENU_PROFILE) {
            // One entry is two text lines tall: maxBaseline 12 gives 32 pixels.
            int tall = (textRenderer.maxBaseline + 4) << 1;
            for (int r = 0; r < rowCount; r += 2) {
                int ry = titleImage.height + 12 + tall * (r >> 1);
                // Clearing the low bit lights an entry from either of its rows: row 3 lights the
                // entry at row 2.
                boolean current = r == (selectedRow & ~1);
                if (current) {
                    cursorImage.drawRegion(g, 0, ry, 180, tall, 0, 0);
                }
                font.draw(g, table.strings[item(r).labelIndex], marginX, ry + 2, 0);
                TextRenderer f = current ? mobile.paletteFont : font;
                f.draw(g, texts[item(r).y], marginX, ry + 2 + (tall >> 1), 0);
            }
        } else if (id == MENU_COURSE) {
            // the course's name on the row of the side arrows
            int y = 9 + titleImage.height;
            mobile.paletteFont.draw(g, entryText[0], 90, y, CENTER);
            if (entryArrows[0]) {
                // more than one course at hand: the arrows tell that left and right change it
                int half = (mobile.paletteFont.measureWidth(entryText[0]) >> 1) + 4;
                g.setColor(0xffffff);
                drawArrow(g, 90 - half, y + (mobile.paletteFont.lineHeight >> 1), -1);
                drawArrow(g, 90 + half, y + (mobile.paletteFont.lineHeight >> 1), 1);
            }
        } else {
            subtitleImage.drawAt(g, 0, titleImage.height + 30);
        }
        mobile.drawSoftkeys(g, 9, id == MENU_ROOT ? -1 : 12, false);
    }

    // ---------------------------------------------------------------- text entry

    public final int getContentHeight() {
        return listHeight;
    }

    public final boolean isTextEntryItem() {
        return false;
    }

    /** A key of the touch keyboard: the character goes to the profile entry under the cursor. */
    public final void appendChar(Mobile mobile, char c) {
        StringBuffer text = texts[item(menu.getPar()).y];
        // A buffer holds at most 40 characters, its starting capacity; further keys are ignored.
        if (text.length() < 40) {
            text.append(c);
        }
    }

    // ---------------------------------------------------------------- leaving and store

    /** The round is left for the menu (or covered by its loading screen): what was changed is kept. */
    public final void onExit(Mobile mobile) {
        // Settings are saved when the round is left, so changes made during it are kept.
        mobile.settings.save();
        roundLeft = true;
    }

    /** The round leaves for the menu screen, which shows the round's menu: its touch buttons go. */
    public final void leave(Mobile mobile) {
        TouchControls.getInstance().clearScreen();
        mobile.gameCanvas.back();
    }

    /** Hands url to the host (a browser or the store); the MIDlet keeps running. */
    public static void openUrl(Mobile mobile, String url) {
        try {
            mobile.platformRequest(url);
        } catch (Exception ex) {
        }
    }

    public static void openUrl(Mobile mobile, StringBuffer url) {
        openUrl(mobile, url.toString());
    }

    /** An address needs one '@' with text before it and a '.' after it. */
    public static boolean validateEmail(Mobile mobile) {
        String s = texts[1].toString();
        int at = s.indexOf('@');
        boolean ok = at > 0 && at == s.lastIndexOf('@') && s.indexOf('.', at + 2) > 0 && !s.endsWith(".");
        mobile.sceneManager.showMessage(5, ok ? 212 : 213, 19, 0);
        mobile.gameCanvas.pushScreen(mobile.sceneManager, 39);
        mobile.gameCanvas.requestDraw();
        return ok;
    }

    /** A profile name needs at least one character that is not a space. */
    public static boolean validateProfile(Mobile mobile) {
        // A name of only spaces is refused.
        boolean ok = texts[0].toString().trim().length() > 0;
        mobile.sceneManager.showMessage(5, ok ? 212 : 213, 19, 0);
        mobile.gameCanvas.pushScreen(mobile.sceneManager, 40);
        mobile.gameCanvas.requestDraw();
        return ok;
    }
}
