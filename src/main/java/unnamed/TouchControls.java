package unnamed;

import FendaRio.EASports.Mobile;

import javax.microedition.lcdui.Graphics;

/*
 * ############################################################################################
 *
 * 			              ** MAIN TOUCH INTERFACE **
 *
 * 			         Touch controls pipeline
 *
 * Touch to key translation considering screens and focus
 *
 *  ############################################################################################
 */
final public class TouchControls implements SoundPaths {


    /** Definition for the scroll arrows type of button. */
    private static final int TC_ARROWS_0 = 1;
    /** Definition for the scroll arrows up and down type of button. */
    private static final int TC_ARROWS_1 = 2 ;
    /** Definition for the scroll arrows type of button. */
    private static final int TC_ARROW_BLACK = 3;
    /** Definition for the scroll arrows type of button. */
    private static final int TC_ARROW_WHITE = 4;
    private static final int TC_GRID = 5;
    private static final int TC_SIDEKEY = 7;
    private static final int TC_SIDEKEY_ON = TC_SIDEKEY + 1;
    private static final int TC_OPTIONS_BOX = TC_SIDEKEY_ON + 1;
    private static final int TC_OPTIONS_SELECTED_BOX = TC_OPTIONS_BOX + 1;
    private static final int TC_OPTIONS_TITLE_BOX = TC_OPTIONS_SELECTED_BOX + 1;

    private static final int KEY_ACTION = -317;
    private static final int KEY_BACK = -318;
    private static final int KEY_OK = -319;
    private static final int KEY_OPTIONS = -320;
    private static final int KEY_UP = -313;
    private static final int KEY_DOWN = -314;
    private static final int KEY_LEFT = -315;
    private static final int KEY_RIGHT = -316;

    /** Offset for character key button ids. */
    private static final int TC_BUTTON_MENU = 1070;
    /** Offset for list entry button ids. */
    private static final int TC_BUTTON_SWINGMETHOD = 1090;
    /** Definition for the scroll up button. */
    private static final int TC_BUTTON_SCROLL_UP = 1055;
    /** Definition for the scroll down button. */
    private static final int TC_BUTTON_SCROLL_DOWN = 1056;
    /** Definition for the navigation up-left button. */
    private static final int TC_NAV_BTN_UPLEFT = 1057;
    /** Definition for the navigation down-right button. */
    private static final int TC_NAV_BTN_DOWNRIGHT = 1058;
    /** Definition for the left tab button. */
    private static final int TC_NAV_TAB_LEFT = 1052;
    /** Definition for the top bar. */
    private static final int TC_BUTTON_TOPBAR = 1051;
    /** Definition for the middle key button. */
    private static final int TC_NAV_TAB_CENTER = 1053;
    /** Definition for the right tab button. */
    private static final int TC_NAV_TAB_RIGHT = 1054;

    /**
     * Instance of the manager.
     */
    private static TouchControls controls;
    /** Set of touch graphics sprites. */
    private static ImageResource[] sprites;
    /** Set of sprites grid configurations. */
    private static byte[][] spriteGrid;
    /**
     * The current active screen.
     */
    private int activeState = -1;
    /**
     * The id of the button to be focused on the next update.
     */
    private int pointerId = -1;
    /**
     * The id of the currently focused button on the screen.
     */
    private int focusedItem = -1;
    /**
     * Before key event translation, we save the last/currently pressed item to guarantee we parse only if pressed and
     * released in the same place.
     */
    private int selectedControl = -1;
    /**
     * List of options buttons.
     */
    private LayoutBox optionsBtn;
    private LayoutBox backBtn;
    private LayoutBox centerTabBtn;
    /**
     * Scroll up and down buttons - need a reference for updating when content scrolls.
     */
    private LayoutBox scrollUpBtn;
    private LayoutBox scrollDownBtn;
    private LayoutBox leftArrowBtn;
    private LayoutBox rightArrowBtn;
    /** Key code sent when the button 1050 is released. */
    private int backBtnKeyCode = KEY_ACTION;
    private int charsetInd;
   	private int charsetOffset;
    private static String[] charSetBackup;
    /**
     * The array with characters sets for text character keys.
     */
    private static String[] cSets = charSetBackup = new String[] {
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ",
            "abcdefghijklmnopqrstuvwxyz",
            "1234567890",
            ".?!-'`+_=#$%^&*{}/"
        };
    /**
     * Suppress drawing flag. Can be used for optimization of pixel matching (e.g.: there is no reason to call draw if
     * we can already see the control.
     */
    public static boolean noDraw = false;
    private static String[] keyLabels = {
            "A B C",
            "a b c",
            "1 2 3",
            "# $ %",
        };
    /** Set by clearPending to skip the next pending repeat of a held control. */
    private boolean preventBack = false;
    /** Marks if we have at least one new button. Needs to update focus then. */
    private boolean dirty;
    /**
     * Last time when a key has been pressed - used for holding a key and generate continuous pressed callbacks.
     */
    private long lastPressedTime;
    /**
     * The control currently held for key repetition.
     */
    private LayoutBox pressedControl;
    /**
     * The charset selection buttons below the character grid.
     */
    private LayoutBox[] gridButtons;
    /**
     * Key repeat counter, reset on new key events.
     */
    private int repeatCount = 0;

    /**
     * Class constructor. Private to enforce singleton pattern.
     */
    private TouchControls() {
        // initialize the array on the first instance, since the image list will never change after that.
        if (TouchControls.sprites == null) {
            try {
                sprites = new ImageResource[24];
                spriteGrid = new byte[24][];
                loadSprite(TC_ARROWS_0, "/tc_arrows_l_r.png", 4, 1);
                loadSprite(TC_ARROWS_1, "/tc_arrows_u_d.png", 4, 1);
                loadSprite(TC_ARROW_BLACK, "/tc_arrows_black_l_r.png", 4, 1);
                loadSprite(TC_ARROW_WHITE, "/tc_arrows_white_l_r.png", 4, 1);
                loadSprite(TC_GRID, "/tc_black_grid.png", 1, 1);
                loadSprite(TC_GRID + 1, "/tc_kbd_modes.png", 2, 1);
                loadSprite(TC_SIDEKEY, "/tc_sfk.png", 1, 1);
                loadSprite(TC_SIDEKEY_ON, "/tc_sfk_on.png", 1, 1);
                loadSprite(TC_OPTIONS_BOX, "/tc_opt_bg.png", 1, 1);
                loadSprite(TC_OPTIONS_SELECTED_BOX, "/tc_opt_sel_bg.png", 1, 1);
                loadSprite(TC_OPTIONS_TITLE_BOX, "/tc_opt_title_bg.png", 1, 1);
            } catch (Exception ex) {
                System.out.println("TC_LOAD_IMG_ERROR: " + ex);
            }
        }
    }

    /** @return the singleton instace for the class. */
    public static TouchControls getInstance() {
        if (controls == null) {
            controls = new TouchControls();
        }
        return controls;
    }

    // Basic access data and channels.
    /** Game controller reference */
    static Mobile getMobile() {
        return Mobile.getInstance();
    }

    /** Add a touch button to the screen. */
    private static void dispatchButton(LayoutBox btn) {
            ((TouchGameCanvas) getMobile().gameCanvas).addTouchControl(btn);
    }

    /** Fires a key press and realease from the input queue. */
    private static void sendKey(int keyCode) {
            getMobile().gameCanvas.keyPressed(keyCode);
            getMobile().gameCanvas.keyReleased(keyCode);
    }
    /**
     * Retrieves the instance of the current game state. Used here for updating the panels.
     *
     * @return the instance of current game state, or null if not available.
     */
    private static CareerMenuScreen getGameState() {
        try {
            return getMobile().menuManager.menu;
        } catch (Throwable thr) {
            return null;
        }
    }
    /**
     * Retrieves the instance of the current selection state. Used here for updating the panels.
     *
     * @return the instance of current selection state, or null if not available.
     */
    private static HoleList getSelectionState() {
        try {
            return getMobile().menuManager.menu.getMenu();
        } catch (Throwable thr) {
            return null;
        }
    }
    private static void loadSprite(int index, String name, int columns, int rows) {
        // Read through the resource loader like every other image, so the host finds the sheet in the jar.
        sprites[index] = (ImageResource) ResourceManager.load(ResourceManager.TYPE_IMAGE, name);
        // every sheet is registered as a single row.
        spriteGrid[index] = new byte[]{(byte) columns, 1};
    }

    /**
     * Interface to painting and sprite management system. Translates the layout box rect in a region of the spritesheet
     * to draw.
     *
     * @param index the sprite index in the sprite-specific array.
     * @param g the canvas to draw the requested sprite part.
     * @param x paint at (x, y) coordinates.
     * @param y paint at (x, y) coordinates.
     * @param frame the selected frame in the sheet - starting at index 0.
     */
    public static void drawSprite(int index, Graphics g, int x, int y, int frame) {
    	 
        ImageResource img = sprites[index];

        // get the image sheet dimensions.
        byte sw = spriteGrid[index][0], sh = spriteGrid[index][1];

        // calculate the image tile size.
        int rw = img.width / sw;
        int rh = img.height / sh;

        // calculate the location for the region to be cut.
        img.drawRegion(g, x, y, rw, rh, (frame % sw) * rw, (frame / sw) * rh);
    }

    /**
     * Gets the width of a single image in the requested spritesheet.
     *
     * @param index the sprite index in the sprite-specific array.
     */
    public static int getSpriteWidth(int index) {

        ImageResource image = sprites[index];
        return image.width / spriteGrid[index][0];
    }

    /**
     * Gets the height of a single image in the requested spritesheet.
     *
     * @param index the sprite index in the sprite-specific array.
     */

    public static int getSpriteHeight(int index) {
        ImageResource image = sprites[index];
        return image.height / spriteGrid[index][1];
    }

    /**
     * Checks if the specified button / item is touch controller related.
     *
     * @param btn the layoutbox to process.
     * @return true if it is touch, false otherwise.
     */
    private static boolean isTouchButton(LayoutBox btn) {
        if (btn.id < 1000 || btn.id > 1999) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks against the user input flag.
     *
     * @return true if we cannot register key events (transition is running), false otherwise.
     */
    private static boolean isInputLocked() {

        GameScreen equeue = getMobile().eventQueue;
        if (equeue != null) {
            return equeue.isCurrentScreen(getMobile());
        } else {
            return false;
        }
    }

    /**
     * Checks for the active focus containing a given button.
     *
     * @param btn the button to check focus for.
     * @return true if the button has focus.
     */
    private boolean isFocused(LayoutBox btn) {
        if (btn.id == focusedItem) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Forces refresh of whole interface for focused content.
     */
    public final void refreshFocus() {
        // remove the selected item if the canvas is neither changed nor pressed.
        if (!((TouchGameCanvas) getMobile().gameCanvas).isChanged()
                && !((TouchGameCanvas) getMobile().gameCanvas).isPressed()) {
            selectedControl = -1;
        }
    }

    /**
     * Paints a focus rectangle.
     *
     * @param g the graphics context to paint into.
     * @param x the rectangle left.
     * @param y the rectangle top.
     * @param width the rectangle width.
     * @param height the rectangle height.
     */
    private static void drawFocusRect(Graphics g, int x, int y, int width, int height) {
        g.setColor(0xffffff00);
        g.drawRect(x, y, width, height);
    }

    private void drawFocus(Graphics g, LayoutBox btn) {
        if (isFocused(btn)) {
            drawFocusRect(g, btn.x, btn.y, btn.width, btn.height);
        }
    }

    /**
     * Paints a tab icon and label.
     *
     * @param g
     * @param font
     *            the text sprite font to use for painting.
     * @param label
     *            the tab label string.
     * @param location
     *            the location identifier (0 = left, 1 = right, 2 = center).
     */
    public final void drawTabLabel(Graphics g, TextRenderer font, StringBuffer label, int location) {

        int sprW = getSpriteWidth(TC_SIDEKEY);
        int sprH = getSpriteHeight(TC_SIDEKEY);
        int txtW = font.measureWidth(label);

        int xOffset = 0, svtxtW = (sprW - 8);
        int spriteOffset = 0;
        if (txtW > svtxtW) {
            xOffset = txtW - svtxtW;
        }
        // get touch button location.
        int x = 2, y = ((320 - 19) - (sprH / 2));
        if (location == 1) {
            x = ((180 - sprW) - 2);
        }
        if (location == 2) {
            x = ((180 - sprW) / 2);
        }

        if (!noDraw) {
            // check if focused.
            boolean isFocused = (location == 0 && optionsBtn.active)
                    || (location == 1 && backBtn.active)
                    || (location == 2 && centerTabBtn.active);
            if (location != 2) {
                drawSprite((isFocused ? TC_SIDEKEY_ON : TC_SIDEKEY), g, x, y, 0);
            } else {
                if (getMobile().settings.language == 3) {
                    spriteOffset = 9;
                }

                if (getMobile().settings.language == 4) {
                    spriteOffset = 4;
                }

                drawSprite((isFocused ? TC_SIDEKEY_ON: TC_SIDEKEY), g, (x + spriteOffset), y, 0);
            }

            // A label wider than the sprite minus 8 pixels gets a second sprite copy, shifted and
            // clipped to half the tab, so the background stretches to fit.
            if (xOffset > 0) {
                if (location == 0) {
                    int spW = sprW / 2;
                    g.setClip(x + spW, 0, 180, 320);
                } else if (location == 1) {
                    int spW = sprW / 2;
                    g.setClip(0, 0, x + spW, 320);
                    xOffset = -xOffset;
                }
                drawSprite((isFocused ? TC_SIDEKEY_ON : TC_SIDEKEY), g, x + xOffset, y, 0);
                g.setClip(0, 0, 180, 320);
            }
        } else {
            // When drawing is suppressed, only the main font label is drawn, positioned as if the
            // sprite were there.
            font = getMobile().fontMain;
        }

        font.draw(g, label, (x + (sprW + xOffset - txtW) / 2) - 2 + spriteOffset, y + ((sprH - font.measureHeight(label)) / 2) - 1, Graphics.TOP | Graphics.HCENTER);

    }


    /**
     * Draws the standard background sprite for touch screen.
     */
    public static void drawBackground(Graphics g) {
        // get image size.
        int imgH = getSpriteHeight(TC_GRID);
        int imgW = getSpriteWidth(TC_GRID);

        // start from the bottom and tile the background upwards.
        int y = 282 - imgH;
        while (y > -imgH) {
            for (int i = 0; i < 180; i += imgW) {
                sprites[TC_GRID].drawAt(g, i, y);
            }
            y -= imgH;
        }
    }

    /**
     * Paints a button representing a color indicator. The sprite is replaced by a rectangle filled with the palette
     * color and containing a 1-pixel black border. If the color index is active, a "fake" highlight is put on the
     * selected color.
     */
    private void drawColorSwatch(Graphics g, LayoutBox btn) {
        // determine color to fill.
        int green = (btn.id - 1100) / 10;
        int index = (btn.id - 1100) % 10;
        // get the current game state instance. If not available, skip the paint.
        CareerMenuScreen state;
        if ((state = getGameState()) == null) {
            return;
        }

        // determine the current active palette.
        int[][] pal = null;
        boolean framed = false;
        switch (green) {
            case 0: {
                pal = state.paletteA[state.paletteIndex];
                framed = index == state.selectedA;
                break;
            }
            case 1: {
                pal = state.paletteB[state.paletteIndex];
                framed = index == state.selectedB;
                break;
            }
            case 2: {
                pal = state.paletteC[state.paletteIndex];
                framed = index == state.selectedC;
                break;
            }
        }

        // draw the color box.
        g.setColor(pal[index][0], pal[index][1], pal[index][2]);
        g.fillRect(btn.x, btn.y, btn.width, btn.height);
        // frame with black.
        g.setColor(0x000000);
        g.drawRect(btn.x, btn.y, btn.width, btn.height);
        // draw additional highlight if we have the selection.
        if (framed) {
            g.setColor(0xffffee11);
            for (int i = 2; i <= 3; i++) {
                g.drawRect(btn.x - i, btn.y - i, btn.width + (i << 1), btn.height + (i << 1));
            }
        }

    }

    /**
     * Paints a single button.
     *
     * @param g
     *            the graphics context to paint into.
     * @param btn
     *            the button to paint.
     * @return true if the button had been processed, false if it is of no interest for this class.
     */
    public final boolean paintButton(Graphics g, LayoutBox btn) {

        // is it related to touch button?
        if (isTouchButton(btn)) {
            // if the input is locked, do not draw it.
            if (isInputLocked()) {
                return true;
            }

            // reset clip.
            g.setClip(0, 0, 180, 320);

            // get the sprite offset from layer (if any).
            int offset = btn.layer & 1;

            switch (btn.layer & 127) {
                case 1: {
                    // update the buttons state.
                    updateButtons();
                    break;
                }
                case 2: {
                    // if the button is focused, paint a rect.
                    drawFocus(g, btn);
                    break;
                }
                case 4:
                case 5: {
                    // paint icon.
                    drawSprite(TC_ARROWS_0, g, btn.x, btn.y, offset + ((btn.active) ? 2 : 0));
                    break;
                }
                case 6:
                case 7: {
                    // paint icon.
                    drawSprite(TC_ARROWS_1, g, btn.x, btn.y, offset + ((btn.active) ? 2 : 0));
                    break;
                }
                case 8:
                case 9: {
                    // paint icon.
                    drawSprite(TC_ARROW_WHITE, g, btn.x, btn.y, offset + ((btn.active) ? 2 : 0));
                    break;
                }
                case 10: {
                    // fill the touch zone background and draw the separator lines.
                    g.setColor(0x000000 | 0x0f);
                    g.fillRect(btn.x, btn.y, btn.width, btn.height);
                    if (getMobile().sceneManager.skLine == null) {
                        getMobile().sceneManager.skLine = (ImageResource) ResourceManager.load(ResourceManager.TYPE_IMAGE, "sk_line.raw");
                    }
                    ImageResource line = getMobile().sceneManager.skLine;
                    line.drawAt(g, 0, btn.y);
                    line.drawAt(g, 0, btn.y + btn.height);
                    break;
                }
                case 11: {
                    int ch = btn.id - TC_BUTTON_MENU;
                    // Keys whose index is at or past the charset length draw nothing. The digit
                    // set fills exactly 10 keys, so with that set the second row stays blank.
                    if (ch < cSets[charsetInd].length()) {
                        // The key index is shifted by the page offset and wrapped, so paging moves
                        // the labels along the active charset. For example, with 26 letters,
                        // offset 20 and key 8, (20 + 8) % 26 = 2 gives 'C' or 'c'.
                        ch = (charsetOffset + ch) % cSets[charsetInd].length();
                        char c = cSets[charsetInd].charAt(ch);
                        StringBuffer str = new StringBuffer(c + "");
                        // draw character to paint.
                        TextRenderer font = getMobile().fontMain;
                        if (isFocused(btn) && btn.active) {
                            font = getMobile().paletteFont;
                        }
                        font.draw(
                                g,
                                str,
                                btn.x + ((btn.width - font.measureWidth(str)) / 2), btn.y + (btn.height - font.lineHeight) / 2,
                                Graphics.TOP | Graphics.HCENTER);
                        // if focus is for this button, paint a focus rect.
                        drawFocus(g, btn);
                    }
                    break;
                }
                case 12: {
                    int ind = btn.id - 1060;
                    boolean active = (charsetInd == ind);
                    // paint the key state.
                    drawSprite(TC_GRID + 1, g, btn.x, btn.y, ((active) ? 1 : 0));
                    TextRenderer font = (active) ? getMobile().fontMain : getMobile().paletteFont;
                    StringBuffer str = new StringBuffer(keyLabels[ind]);
                    font.draw(
                            g,
                            str,
                            btn.x + ((btn.width - font.measureWidth(str)) / 2), btn.y + (btn.height - font.lineHeight) / 2,
                            Graphics.TOP | Graphics.HCENTER);
                    // paint focus if needed.
                    if (active && (btn.id - 1060) == charsetInd) {
                        // paint a focus rectangle
                        drawFocusRect(g, btn.x, btn.y, btn.width, btn.height);
                    }
                    break;
                }
                case 14:
                case 15: {
                    CareerMenuScreen state = getGameState();
                    // paint row in the touch button.
                    state.paintListEntry(g, btn.y + 4, btn.id - TC_BUTTON_SWINGMETHOD);
                    break;
                }
                case 16: {
                    drawColorSwatch(g, btn);
                    break;
                }
                case 17: {
                    // paint icon.
                    drawTabLabel(g, getMobile().fontMain, getMobile().textTable.strings[422], 2);
                    break;
                }
                case 18:
                case 19: {
                    drawSprite(TC_ARROW_BLACK, g, btn.x, btn.y, offset + ((btn.active) ? 2 : 0));
                    break;
                }
            }

            return true;
        } else {
            // return false to indicate we are not repainting the state.
            return false;
        }
    }

    private void updateButtons() {
        if (activeState == -1) {
            // nothing to update.
            return;
        }

        // Focus changes requested during touch handling are applied here, on the next top bar
        // paint, rather than immediately.
        if (pointerId >= 0) {
            // save the new id as focused item for updating.
            focusedItem = pointerId;
            pointerId = -1;
        }
        // get access to the game state.
        CareerMenuScreen state = getGameState();
        HoleList selectionState = getSelectionState();
        switch (activeState) {
            case 0: // menu
            case 2: // club panel
            case 12: // stats chapter.
            case 24: // caddy advice
            case 1: // instructions.
            case 8: // calibration
            case 10: // best shots.
            case 15: // menu list.
            case 19: { // range.
                // The arrow appears once the list has scrolled past its first row. Some menus use
                // a higher threshold because their first row is not scrollable content.
                boolean show = state.scrollTop > 0;
                if (activeState == 0) {
                    // special check for swing type menu.
                    if (getMobile().settings.swingMode == 1) {
                        show = ( state.scrollTop > 1 );
                    }
                } else if (activeState == 8) {
                    if (selectionState.getPar() == 3 && ( !getMobile().profileStore.isActive() || getMobile().settings.mode == 1 ) ) {
                        show = ( state.scrollTop > 1 );
                    }
                }

                // allow scrolling only if the visible positions are fewer than the items count.
                if (scrollUpBtn != null) {
                    scrollUpBtn.setVisible(show);
                }
                if (scrollDownBtn != null) {
                    scrollDownBtn.setVisible(state.scrollTop + state.visibleRows < state.rowCount);
                }
                break;
            }
            case 3: // golf course map.
            {
                if (scrollUpBtn != null) {
                    scrollUpBtn.setVisible(state.scrollOffset > 0);
                }
                if (scrollDownBtn != null) {
                    // The map view shows 20 lines in total; the down arrow stays visible while
                    // lines remain below the window.
                    scrollDownBtn.setVisible(state.scrollOffset + state.lineCount < 20);
                }
                break;
            }
            case 6:
            case 14: {
                if (scrollUpBtn != null) {
                    scrollUpBtn.setVisible(state.textRenderer.hasPreviousPage());
                }
                if (scrollDownBtn != null) {
                    scrollDownBtn.setVisible(state.textRenderer.hasNextPage());
                }
                break;
            }

            case 9: { // putting.
                GameState clock = getMobile().clock;
                if (clock != null) {
                    // disable scroll for putter.
                    if (getMobile().settings.mode != 1 && getMobile().settings.mode != 5 ) {
                        // enable panning only if we are fully zoomed on the screen.
                        boolean enablePan = ( Math.abs(clock.scrollY) < 20 ) ;
                        // scrollUpBtn and the arrow buttons are used without null checks here and
                        // in case 16, so buildScreen must have created them for this state.
                        scrollUpBtn.setVisible(enablePan && clock.rowScroll > 0);
                        scrollDownBtn.setVisible(enablePan && clock.rowScroll < clock.categoryCount - clock.rowCount);
                        leftArrowBtn.setVisible(enablePan && clock.itemScroll > 0);
                        rightArrowBtn.setVisible(enablePan && clock.itemScroll < clock.holeCount - clock.visibleRows);
                    }
                }
                break;
            }
            case 16:
            case 17: // tournament standings
            case 20:
            case 22: { // tour edit
                // show or hide scroll arrows
                scrollUpBtn.setVisible(state.scrollTop > 0);
                scrollDownBtn.setVisible(state.scrollTop + state.visibleRows < state.rowCount);
                boolean kbd = true;
                // Text entry items hide the character grid and force charsetInd to 2, which hides
                // the page arrows.
                if (state.isTextEntryItem()) {
                    kbd = false;
                    charsetInd = 2;
                }
                // update for grid buttons
                for (int i = 0; i < 4; i++) {
                    gridButtons[i].setVisible(kbd);
                }
                leftArrowBtn.setVisible(charsetInd != 2);
                rightArrowBtn.setVisible(charsetInd != 2);
                break;
            }

            case 18: { // longest drive
                state.update(getMobile());
                break;
            }

            case 23: { // multiple equipment shops.
                scrollUpBtn.setVisible(true );
                scrollDownBtn.setVisible(true);
                break;
            }
        }

        // if there is a long press item, then wait until the event occurs.
        if (lastPressedTime > 0) {
            long time = System.currentTimeMillis() - lastPressedTime;
            if (pressedControl != null && time > 600) {
                LayoutBox btn = pressedControl;
                // reset working data.
                lastPressedTime = 0;
                pressedControl = null;
                // very special case: when pressed we interrupt the repeated call and then we release, cancel the item.
                if (preventBack) {
                    preventBack = false;
                    return;
                }

                // sanity check.
                if (btn != null && btn.visible) {
                    // repeat the event.
                    handleTouch(btn, (short) 1);
                }
            }
        }
    }

    /**
     * Makes sure the currently pressed control is not processed as long as the move has not stopped. We simulate a
     * "cancel" key.
     */
    public final void clearPending() {
        // if there's a pending control, make visually not pressed.
        if (pressedControl != null) {
            // make sure we interrupt it.
            pressedControl.active = false;
        }

        // this will guarantee the interrupted item will not send a release event as well.
        lastPressedTime = 0;
        pressedControl = null;
        // the next pending repeat is skipped.
        preventBack = true;
    }

    /**
     * Called exclusively for a position change (scroll, etc).
     */
    public final void refreshScreen() {
        HoleList state = getSelectionState();
        int current = state.selected;
        // in overlay mode use the overlay screen layout.
        if (getMobile().sceneManager.parent != null) {
            // State 101 is used as the layout id whenever an overlay is present, whatever the list
            // selection.
            current = 101;
        }
        // Only a change of state rebuilds the buttons, so repeated calls for the same state keep
        // the current focus.
        if (current != activeState) {
            // unfocus the previous item.
            clearScreen();
            // rebuild for the new state.
            buildScreen(current);
        }
    }

    /**
     * Called for a state change. No focus, just a hint to keep context and resume.
     *
     * @param newState the new state.
     */
    final void setScreen(int newState) {
        if (newState != activeState) {
            // unfocus the previous item.
            clearScreen();
            // rebuild for the new state.
            buildScreen(newState);
        }
    }

    /**
     * Removes all the buttons in the interface.
     */
    public final void clearScreen() {
            ((TouchGameCanvas) getMobile().gameCanvas).clearTouchControls();
        activeState = -1;
    }

    /**
     * Dynamically builds the buttons for the requested screen.
     */
    private boolean buildScreen(int newState) {
        // reset the existing focus id.
        focusedItem = -1;
        pointerId = -1;
        activeState = -1;
        lastPressedTime = 0;
        pressedControl = null;
        dirty = false;

        selectedControl = -1;

        // remove existing menu buttons.
        scrollDownBtn = scrollUpBtn = null;
        optionsBtn = centerTabBtn = backBtn = null;
        rightArrowBtn = leftArrowBtn = null;
        gridButtons = null;
        // Each rebuild starts on the lowercase charset.
        charsetInd = 1;
        // create the top bar, then the nav buttons.
        dispatchButton(createButton((byte) 1, TC_BUTTON_TOPBAR , -100, -100, 0, 0));
        optionsBtn = createButton((byte) 3, TC_NAV_TAB_LEFT, 0, 282, 95, 38);
        dispatchButton(optionsBtn);
        backBtn = createButton((byte) 3, TC_NAV_TAB_RIGHT, 85, 282, 95, 38);
        dispatchButton(backBtn);

        // cache the game and insert components relative to the current game state.
        CareerMenuScreen state;
        if ((state = getGameState()) != null) {
            try {
                // reference to choose graphics.
                ImageResource rect = null;

                // activeState is set only after the game state is known. If getGameState returns
                // null, it stays at -1 and updateButtons does nothing.
                activeState = newState;
                LayoutBox interactor = null;
                switch (activeState) {
                    case 0: // menu panel.
                    case 2: //club panel
                    case 8: // swing meter calibration
                    case 12: // stats chapter.
                    case 15: //swing method chooser
                    case 19: // range.
                    case 24: { // caddy advice
                        rect = state.frameImage;
                        // add arrow buttons.
                        int y = rect.height + 30;
                        // calculate the valid scrolling list.
                        int height;
                        int rows = Math.min(state.visibleRows, state.rowCount);
                        // calculate the total list height.
                        height = rows * state.rowHeight;

                        int xOff = 0;
                        // put back in the center.
                        if (activeState == 19 || activeState == 24 || activeState == 12 || activeState==2 || activeState == 15 || activeState == 2) {
                            rect = state.titleImage;
                            y = rect.height + 30;
                            if (activeState == 15) {
                                rect = state.frameImage;
                                y = rect.height + 30;
                            }

                            // Centres the row block vertically within listHeight; for example, 3
                            // rows of 20 pixels in a 100-pixel list add 50 - 30 = 20.
                            y += (state.listHeight >> 1) - (height >> 1);

                            // for statistics menu we have a different y position for rows:
                            if (activeState == 12) {
                                rows = 2;
                                xOff = 64;
                                y = state.titleImage.height + 30 + state.headerBitmap.height + state.textRenderer.lineHeight;
                            }

                            // extra x offset for these menus.
                            if (activeState == 24) {
                                xOff = 64;
                            }

                            if (activeState == 2) {
                                xOff = 64;
                            }
                        }

                        int callY = y;
                        int bposY = y;
                        for (int i = 0; i < rows; i++) {
                            // add the button into the list.
                            interactor = createButton((byte) 3, 1000 + i, xOff, callY - 6, state.rowImage.width, state.rowHeight);
                            dispatchButton(interactor);
                            callY += state.rowHeight;
                        }

                        // The scroll arrows sit just above the first row and below the last one,
                        // and start hidden until updateButtons has run.
                        createScrollArrows( bposY - 12 - 5, callY + 5, state.cursorImage.width / 2, false );

                        if (activeState == 12) {
                            // add arrow navigation for the panels.
                            if (Mobile.productCount > 1) {
                                int centerY = state.titleImage.height + 30 + (state.headerBitmap.height / 2);
                                int w = getSpriteWidth(TC_ARROW_BLACK);
                                int X = ((180 - state.headerBitmap.width) / 2) - (w * 2);
                                int Y = centerY;
                                createPageArrows(X, Y);
                            }
                        }

                        break;
                    }
                    case 1: // instructions
                    case 7: // player profile
                    case 10: // calibration
                    case 11: // best shots replay
                    case 13: { // club stats
                        int arrowWidth, arrowHeight;
                        if (activeState == 1) {
                            arrowWidth = getSpriteWidth(TC_SIDEKEY);
                            arrowHeight = getSpriteHeight(TC_SIDEKEY);
                        } else {
                            arrowWidth = state.cursorImage.width;
                            arrowHeight = state.cursorImage.height;
                        }
                        int x = 180 - state.marginX - (state.arrowImage.width >> 1) - 4 - arrowWidth;
                        int y = state.titleImage.height + 30 + state.subtitleImage.height + state.crnOffsetY + (state.arrowImage.height >> 1) + 1;
                        int gap = 2;

                        for (int i = 0; i < state.menu.shotCount(); i++) {
                            // add bg buttons.
                            interactor = createButton((byte) 14, TC_BUTTON_SWINGMETHOD + i, x, y, arrowWidth, arrowHeight);
                            offsetButton(0, 4, interactor);
                            dispatchButton(interactor);
                            // offset the graphics for the next button.
                            y += (state.cursorImage.height + gap);
                        }
                        state.scrollTop = 0;

                        // Colour swatches of the golfer's look, below the rows (which take a tap
                        // themselves): a line each for skin, shirt and hair, one box a colour.
                        if (activeState == 7) {
                            // twice the gap keeps the frame of the chosen colour clear of the others
                            int size = state.arrowImage.width, space = gap << 1;
                            for (int i = 0; i < 3; i++) {
                                int colours = (i == 0 ? state.paletteA : i == 1 ? state.paletteB : state.paletteC)[0].length;
                                int iX = (180 - (size + space) * colours + space) >> 1;
                                y += space;
                                for (int j = 0; j < colours; j++) {
                                    interactor = createButton((byte) 16, 1100 + 10 * i + j, iX, y, size, size);
                                    dispatchButton(interactor);
                                    iX += size + space;
                                }
                                y += size;
                            }
                        }

                        // Add keyboard on screen
                        if (activeState == 10) {
                            // calculate the horizontal layout.
                            int cols = 9, rows = 2;
                            y += state.cursorImage.height + gap;
                            int bw = state.keyImage.width, bh = state.keyImage.height;
                            for (int i = 0; i < rows; i++) {
                                int baseIndex = i * cols;
                                // Centres 9 keys with 1-pixel gaps; for example, 18-pixel keys
                                // give (180 - 162 - 8) / 2 = 5.
                                int iX = (180 - (state.keyImage.width * cols) - (cols - 1)) >> 1;
                                for (int j = baseIndex; j < baseIndex + cols; j++) {
                                    interactor = createButton((byte) 14, j + 1140, iX, y, bw, bh);
                                    offsetButton(0, 4, interactor);
                                    dispatchButton(interactor);
                                    iX += state.keyImage.width + 1;
                                }
                                y += state.cursorImage.height + gap;
                            }
                        }
                        break;
                    }
                    case 3: // golf course map
                    case 6:
                    case 14: { // keyboard input field.

                        int h = getSpriteHeight(TC_ARROWS_1);
                        int y = 9 + state.titleImage.height;
                        createScrollArrows( y - 3, y + state.getContentHeight() + 3, 90, true);

                        if ( activeState == 3 || activeState == 6 ) {
                            createSideArrows( 11, y + (h >> 1) - 2);
                        }
                        break;
                    }
                    case 4:
                    case 5: { // power and direction meters.
                        int btnX = 0, y = 30 - 8 + state.titleImage.height;
                        if (activeState == 4) {
                            y -= 6 * 5;
                        }
                        if (activeState == 5) {
                            y -= 10;
                        }

                        int width = 143;
                        if (activeState == 4) {
                            width += 16;
                        }
                        if (activeState == 5) {
                            width += 24;
                        }

                        btnX = (180 - width) / 2;
                        btnX += 2;

                        y += (getSpriteHeight(TC_ARROWS_1) >> 1) - 2;

                        createSideArrows( btnX , y);

                        break;
                    }
                    case 9: { // putting
                        GameState clock = getMobile().clock;
                        if (clock != null) {
                            if (getMobile().settings.mode != 1 && getMobile().settings.mode != 5 ) {
                                int h = getSpriteHeight(TC_ARROWS_1);
                                // add ring buttons.
                                createScrollArrows(57, 263, 90, true);

                                createPageArrows(11, 263 - h);
                            }
                        }
                        break;
                    }
                    case 16:
                    case 17: // tournament
                    case 20: // calendar.
                    case 22: // tour edit
                    {

                        int h = getSpriteHeight(TC_ARROWS_1);

                        // draw the scrolling arrows.
                        createScrollArrows( state.titleImage.height , 160 - h - 6, 90, true);

                        int width42 = getSpriteWidth(TC_ARROW_WHITE), height42 = getSpriteHeight(TC_ARROW_WHITE);
                        int sprw = getSpriteWidth(TC_GRID + 1), sprh = getSpriteHeight(TC_GRID + 1);

                        int x, y, metalY = 160;

                        dispatchButton(createButton((byte) 10, 1040, 0, metalY, 180, 73));
                        y = metalY + 7;
                        // draw the grid of characters.
                        int prev = TC_BUTTON_MENU;
                        for (int i = 0; i < 2; i++) {
                            x = 7;
                            for (int j = 0; j < 5; j++) {
                                interactor = createButton((byte) 11, prev, x, y, 30, 26);
                                offsetButton(2, 3, interactor);
                                dispatchButton(interactor);
                                prev++;
                                x += 34;
                            }
                            y += 33;
                        }

                        // left and right arrow keys.
                        y = (metalY + 29) - (height42 / 2);
                        leftArrowBtn = createButton((byte) 8, 1068, 1, y, width42, height42);
                        rightArrowBtn = createButton((byte) 9, 1069, 180 - width42 - 1, y, width42, height42);
                        dispatchButton(offsetButton(2, 12, leftArrowBtn));
                        dispatchButton(offsetButton(2, 12, rightArrowBtn));

                        // charset selection buttons.
                        x = (180 - ((sprw + 4) * cSets.length) + 4) / 2;
                        gridButtons = new LayoutBox[4];
                        for (int j = 0; j < 4; j++) {
                            gridButtons[j] = offsetButton(2, 7, createButton(
                                    (byte) 12,
                                    1060 + j,
                                    x + (sprw + 4) * j,
                                    240,
                                    sprw,
                                    sprh));
                            dispatchButton(gridButtons[j]);
                        }

                        // add the center tab button.
                        centerTabBtn = createButton((byte) 17,
                                TC_NAV_TAB_CENTER,
                                60,
                                282,
                                60,
                                38);
                        dispatchButton(centerTabBtn);

                        // list rows, two text lines each.
                        {
                            y = state.titleImage.height + 12;
                            // Each button spans two text lines, so the count is half the visible
                            // rows and the height is twice the line height including 4 pixels of
                            // padding.
                            int count = Math.min(state.visibleRows, state.rowCount) / 2, tall = ((state.textRenderer.maxBaseline + 4) << 1);
                            for (int i = 0; i < count; i++) {
                                // add bg buttons.
                                interactor = createButton((byte) 3, 1130 + i, 0, y + (tall * i), 180, tall);
                                dispatchButton(interactor);
                            }
                        }

                        break;
                    }
                    case 18: { // longest drive
                        for (int i = 0; i < state.getMenu().shotCount(); i++) {
                            int rowH = 28;
                            int y = (i == 0) ? 75 : 99 + rowH * (i - 1);
                            y += 2;
                            int n = TC_BUTTON_SWINGMETHOD + i;
                            int spWitdh = getSpriteWidth(TC_ARROWS_0);
                            int spHeight = getSpriteHeight(TC_ARROWS_0);
                            if (n == TC_BUTTON_SWINGMETHOD) {
                                // Both arrows of a row share one id; handleTouch tells left from
                                // right by layer 4 or 5.
                                leftArrowBtn = createButton((byte) 4, n, 8, y - 2, spWitdh + 40, spHeight + 3);
                                rightArrowBtn = createButton((byte) 5, n, 98, y - 2, spWitdh + 40, spHeight + 3);
                            } else {
                                leftArrowBtn = createButton((byte) 4, n, 8, y -5, spWitdh + 40, spHeight + 8);
                                rightArrowBtn = createButton((byte) 5, n, 98, y -5, spWitdh + 40, spHeight + 8);
                            }

                            leftArrowBtn.centerContent(spWitdh, spHeight);
                            rightArrowBtn.centerContent(spWitdh, spHeight);

                            dispatchButton(leftArrowBtn);
                            dispatchButton(rightArrowBtn);
                        }

                        break;
                    }

                    case 23: {
                        // multiple equipment shops.
                        int gap = getSpriteWidth(TC_ARROWS_1) / 4;
                        int top = state.titleImage.height + 30 - 2;
                        int Y = top + state.subtitleImage.height + state.crnOffsetY;

                        int rows = state.listHeight / (state.textRenderer.maxBaseline + 2);
                        if (rows > state.maxRows) {
                            rows = state.maxRows;
                        }
                        int H = Y + state.arrowImage.height + (rows * (state.textRenderer.maxBaseline + 2)) + 4;
                        createScrollArrows(top, H, (180 - gap) / 2, true);

                        break;
                    }

                    case 102:
                    case 103: {
                        // The low bit of 103 places its button one box height higher than state
                        // 102 does. For example, with h = 40 the button sits at y = 120 instead of
                        // 160.
                        int state2 = activeState & 1;
                        // add a single full width button.
                        int h = getSpriteHeight(TC_OPTIONS_BOX);
                        interactor = createButton((byte) 14, TC_BUTTON_SWINGMETHOD, 0, 160 - state2 * h, 180, h);
                        dispatchButton(interactor);
                        break;
                    }
                }
            } catch (Throwable thr) {
                thr.printStackTrace();
            }
        }
        // dirty is set by every createButton call, so a screen that added buttons gets its
        // visibility refreshed at once.
        if (dirty) {
            updateButtons();
        }

        return dirty;
    }

    private LayoutBox createButton(byte layer, int id, int x, int y, int width, int height) {
        // Any created button marks the screen dirty, even if it is never dispatched.
        dirty = true;
        LayoutBox btn = new LayoutBox(id, x, y, width, height);
        btn.layer = layer;
        return btn;
    }

    /**
     * Creates the scroll up and down arrows at a specific |Y| location both anchored at |centerX| position.
     * @param btnTopY the top arrow's Y position
     * @param btnBottomY the bottom arrow's Y position.
     * @param centerX the X position for both arrows - centered horizontally.
     * @param active the initial visibility of both arrows.
     */
    private void createScrollArrows(int btnTopY, int btnBottomY, int centerX, boolean active ) {
        int w = getSpriteWidth(TC_ARROWS_1);
        int h = getSpriteHeight(TC_ARROWS_1);
        scrollUpBtn = createButton((byte) 6, TC_BUTTON_SCROLL_UP, centerX - (w / 2), btnTopY - h, w, h);
        dispatchButton(offsetButton(12, 6, scrollUpBtn));
        scrollDownBtn = createButton((byte) 7, TC_BUTTON_SCROLL_DOWN, centerX - (w / 2),
                btnBottomY, w, h);
        dispatchButton(offsetButton(12, 6, scrollDownBtn));
        scrollUpBtn.setVisible(active);
        scrollDownBtn.setVisible(active);
    }

    private void createSideArrows( int x, int y ) {
        int w = getSpriteWidth(TC_ARROWS_0);
        int h = getSpriteHeight(TC_ARROWS_0);
        leftArrowBtn = createButton((byte) 4, TC_NAV_BTN_UPLEFT, x, y, w, h);
        rightArrowBtn = createButton((byte) 5, TC_NAV_BTN_DOWNRIGHT, (180 - x) - w, y, w, h);
        dispatchButton(offsetButton(12, 12, leftArrowBtn));
        dispatchButton(offsetButton(12, 12, rightArrowBtn));
    }

    private void createPageArrows( int x, int y ) {
        int w = getSpriteWidth(TC_ARROW_BLACK);
        int h = getSpriteHeight(TC_ARROW_BLACK);
        leftArrowBtn = createButton((byte) 18, TC_NAV_BTN_UPLEFT, x, y, w, h);
        rightArrowBtn = createButton((byte) 19, TC_NAV_BTN_DOWNRIGHT, (180 - x) - w, y, w, h);
        dispatchButton(offsetButton(12, 12, leftArrowBtn));
        dispatchButton(offsetButton(12, 12, rightArrowBtn));
    }

    /**
     * Takes action on the parameters for a specific button press.
     */
    public final boolean handleTouch(LayoutBox btn, short type) {

        // is it related to key touch buttons?
        if (isTouchButton(btn)) {
            // while input is locked only the tab buttons are processed.
            if (isInputLocked()) {
                // During a transition only the left and right tabs react, so back and OK remain
                // usable.
                if (btn.id != TC_NAV_TAB_LEFT && btn.id != TC_NAV_TAB_RIGHT) {
                    return true;
                }
            }

            boolean isPressed = type == 4;
            boolean isReleased = type == 5;
            boolean isLeft = type == 1;
            boolean isRight = type == 2;
            CareerMenuScreen state = getGameState();
            HoleList selectionState = getSelectionState();
            // Id ranges are tested in this order, and the 1060-1064 test must come before the
            // 1070-1089 range. The 1050s and 1068/1069 fall through to the switch.
            if (btn.id >= 1000 && btn.id <= 1039) {
                // menu row.
                int rowIndex = btn.id - 1000 + state.scrollTop;
                // process what would happen if we press the selection key whilst in the menu.
                if (isReleased && selectedControl == btn.id && isFocused(btn)) {
                    sendKey(KEY_ACTION);
                } else if (isPressed) {
                    selectedControl = btn.id;
                    pointerId = btn.id;
                    state.selectedRow = rowIndex;
                    selectionState.setPar(rowIndex);
                    state.update(getMobile());
                }
            } else if (btn.id >= TC_BUTTON_SWINGMETHOD && btn.id <= TC_BUTTON_SWINGMETHOD + 9) {
                // list entry row.
                int ind = btn.id - TC_BUTTON_SWINGMETHOD + state.scrollTop;

                if (isReleased && selectedControl == btn.id && isFocused(btn)) {
                    if (activeState == 18 && ( ind >= 0 )) {
                        if (ind < state.getMenu().shotCount()) {
                            if (btn.layer == 4) {
                                sendKey(KEY_LEFT);
                            } else if (btn.layer == 5) {
                                sendKey(KEY_RIGHT);
                            }
                        }
                    } else {
                        sendKey(-444);
                    }
                } else if (isPressed) {
                    // mark this pointer id for focus
                    pointerId = btn.id;
                    // save the selected control.
                    selectedControl = btn.id;

                    // process the entry but don't issue a key
                    if (selectionState != null) {
                        selectionState.setPar(ind);
                        state.update(getMobile());
                        state.selectedRow = ind;
                    }
                }
            } else if (btn.id >= 1100 && btn.id <= 1129) {
                // color button.
                int green = (btn.id - 1100) / 10;
                byte index = (byte) ((btn.id - 1100) % 10);

                if (isPressed) {
                    // save the selected index in the game, then issue an update.
                    switch (green) {
                        case 0: {
                            state.selectedA = index;
                            break;
                        }
                        case 1: {
                            state.selectedB = index;
                            break;
                        }
                        case 2: {
                            state.selectedC = index;
                            break;
                        }
                    }
                    state.update(getMobile());
                }
            } else if (btn.id >= 1130 && btn.id <= 1139) {
                // double height list row.
                if (isPressed) {
                    // Each row button covers two text lines, so its list row is twice the button
                    // index; 1132 selects row scrollTop + 4.
                    int row = (btn.id - 1130) << 1;
                    state.selectedRow = state.scrollTop + row;
                    selectionState.setPar(state.selectedRow);
                }
            } else if (btn.id >= 1060 && btn.id <= 1064) {
                // charset selection button.
                if (isReleased && selectedControl == btn.id && isFocused(btn)) {
                    pointerId = btn.id;
                }
                if (isPressed) {
                    selectedControl = btn.id;
                    pointerId = btn.id;
                    int ind = btn.id - 1060;
                    // An empty charset leaves the current set active, but the page offset is still
                    // reset.
                    if (cSets[ind].length() > 0) {
                        charsetInd = ind;
                    }
                    charsetOffset = 0;
                }
            } else if (btn.id >= TC_BUTTON_MENU && btn.id <= TC_BUTTON_MENU + 19) {
                // key char button.
                if (isReleased && selectedControl == btn.id && isFocused(btn)) {
                    pointerId = btn.id;
                }
                if (isPressed) {
                    selectedControl = btn.id;
                    pointerId = btn.id;
                    int ind = btn.id - TC_BUTTON_MENU;
                    // The check is inclusive, so an index equal to the charset length passes; the
                    // modulo on the next line then maps it back to position 0 instead of reading
                    // past the end.
                    if (ind <= cSets[charsetInd].length()) {
                        // The pressed key index is shifted by the current page offset and wrapped.
                        // For example, with the 10-character digit set, offset 0 and key 3, the
                        // character is '4'.
                        ind = (charsetOffset + ind) % cSets[charsetInd].length();
                        char c = cSets[charsetInd].charAt(ind);
                        state.appendChar(getMobile(), c);
                    }
                }
            } else if (btn.id >= 1140 && btn.id <= 1158) {
                // on screen keyboard key.
                int ind = btn.id - 1140 + selectionState.shotCount();
                if (isReleased && selectedControl == btn.id && isFocused(btn)) {
                    if (activeState == 18 && ( ind >= 0 )) {
                        if (ind < state.getMenu().shotCount()) {
                            if (btn.layer == 4) {
                                sendKey(KEY_LEFT);
                            } else if (btn.layer == 5) {
                                sendKey(KEY_RIGHT);
                            }
                        }
                    } else {
                        sendKey(-444);
                    }

                } else if (isPressed) {
                    // mark this pointer id for focus
                    pointerId = btn.id;
                    // save the selected control.
                    selectedControl = btn.id;

                    // process the entry but don't issue a key
                    if (selectionState != null) {
                        selectionState.setPar(ind);
                        state.update(getMobile());
                        state.selectedRow = ind;
                    }

                }
            } else {
                switch (btn.id) {
                    case 1050: {
                        if (isReleased) {
                            sendKey(backBtnKeyCode);
                        }
                        break;
                    }
                    case TC_NAV_TAB_LEFT: {
                        handleKeyAction(btn, isPressed, isReleased, KEY_BACK);
                        break;
                    }
                    case TC_NAV_TAB_CENTER: {

                        handleKeyAction(btn, isPressed, isReleased, KEY_OPTIONS);

                        break;
                    }
                    case TC_NAV_TAB_RIGHT: {
                        handleKeyAction(btn, isPressed, isReleased, KEY_OK);
                        break;
                    }
                    // vertical panning arrows.
                    case TC_BUTTON_SCROLL_UP: {
                        if (isLeft) {
                            sendKey(KEY_UP);
                            // for long presses, repeat the event.
                            lastPressedTime = System.currentTimeMillis();
                            pressedControl = btn;
                        }
                        if (isRight) {
                            // for long release, cancel the event.
                            lastPressedTime = 0;
                            pressedControl = null;
                        }
                        break;
                    }
                    case TC_BUTTON_SCROLL_DOWN: {
                        if (isLeft) {
                            sendKey(KEY_DOWN);
                            // for long presses, repeat the event.
                            lastPressedTime = System.currentTimeMillis();
                            pressedControl = btn;
                        }
                        if (isRight) {
                            // for long release, cancel the event.
                            lastPressedTime = 0;
                            pressedControl = null;
                        }
                        break;
                    }
                    // horizontal panning arrows.
                    case TC_NAV_BTN_UPLEFT: {
                        if (isLeft) {
                            sendKey(KEY_LEFT);
                            // for long presses, repeat the event.
                            lastPressedTime = System.currentTimeMillis();
                            pressedControl = btn;
                        }
                        if (isRight) {
                            // for long release, cancel the event.
                            lastPressedTime = 0;
                            pressedControl = null;
                        }
                        break;
                    }
                    case TC_NAV_BTN_DOWNRIGHT: {
                        if (isLeft) {
                            sendKey(KEY_RIGHT);
                            // for long presses, repeat the event.
                            lastPressedTime = System.currentTimeMillis();
                            pressedControl = btn;
                        }
                        if (isRight) {
                            // for long release, cancel the event.
                            lastPressedTime = 0;
                            pressedControl = null;
                        }
                        break;
                    }
                    case 1068: {
                        if (isLeft) {
                            // When the offset is past length - 10 it is first reset to 0, so the
                            // step back lands on the last full page. For example, 26 letters give
                            // (0 + 16) % 26 = 16.
                            if (charsetOffset > cSets[charsetInd].length() - 10) {
                                charsetOffset = 0;
                            }
                            // This steps the page back by 10 characters, adding the length first
                            // to keep the sum non-negative. With 26 letters an offset of 10
                            // becomes 0, and an offset of 0 becomes 16.
                            charsetOffset = (charsetOffset + cSets[charsetInd].length() - 10) % cSets[charsetInd].length();
                        }
                        break;
                    }
                    case 1069: {
                        if (isLeft) {
                            // This advances one page of 10 keys and wraps to 0 once past the end.
                            // For example, 26 letters step through offsets 0, 10, 20 and then back
                            // to 0.
                            charsetOffset += 10;
                            if (charsetOffset >= cSets[charsetInd].length()) {
                                charsetOffset = 0;
                            }
                        }
                        break;
                    }
                }
            }
            return true;
        } else {
            // not a touch button.
            return false;
        }
    }

    /**
     * Forwards the proper keycode from a button press. It doesn't have to depend on the LayoutBox ids.
     *
     * @param btn the layout box button.
     * @param isPressed was pressed?
     * @param isReleased was released?
     * @param keyCode the resulting keycode to forward.
     */
    private void handleKeyAction(LayoutBox btn, boolean isPressed, boolean isReleased, int keyCode) {
        // The key fires on release only if the press began on the same button; the selection is
        // not cleared afterwards.
        if (isReleased && btn.id == selectedControl) {
            sendKey(keyCode);
            return;
        }
        if (isPressed) {
            // since we don't have a "visual" element, we need to guarantee we launch the key code only when pressed and
            // released in the same
            // location. That's why we remember wether we pressed in this button.
            selectedControl = btn.id;
        }
    }

    /**
     * Applies offset to a existing geometry structure, then returns the same reference.
     *
     * @param dx the inflating offset along x axis.
     * @param dy the inflating offset along y axis.
     * @param button the rectangle to modify.
     * @return the same input reference for easier and compact notation in creating code.
     */
    private static LayoutBox offsetButton(int dx, int dy, LayoutBox button) {
        // This widens the touch rectangle on both sides while leaving the drawn x and y alone. For
        // example, dx = 12 adds 24 pixels of width.
        button.left -= dx;
        button.top -= dy;
        button.right += dx;
        button.bottom += dy;
        return button;
    }

    /**
     * Called for directional key events by the combined handler.
     *
     * @param key the direction code (1 and 2 horizontal, 3 and 4 vertical).
     * @param isAlpha alpha key mode flag (not used).
     * @return true if the event has been handled.
     */
    public final boolean handleKeyCode(int key, boolean isAlpha) {
        boolean handled = false;
        // new event, reset speed.
        if (0 != key) {
            repeatCount = 0;
        }

        boolean horizontal = false, process = false, invert = false;
        switch (activeState) {
            case 0:
            case 2:
            case 7:
            case 8:
            case 10:
            case 11:
            case 13:
            case 15: // swing method.
            case 18: //longest drive
            case 19:
            case 24: {
                process = true;
                break;
            }
            case 3:
            case 6:
            case 14: {
                invert = true;
                horizontal = true;
                break;
            }
            case 4:
            case 5: // power and direction meters.
            {
                process = true;
                horizontal = true;
                break;
            }
            case 9: {
                process = true;
                horizontal = true;
                break;
            }

            case 16:
            case 17:
            case 20:
            case 22: {
                process = true;
                horizontal = true;
                break;
            }
        }

        if (process) {
            switch (key) {
                case 3: {
                    sendKey(KEY_UP);
                    handled = true;
                    break;
                }
                case 4: {
                    sendKey(KEY_DOWN);
                    handled = true;
                    break;
                }
            }
        }

        // In the map and text views the vertical keys are swapped, so 3 sends down and 4 sends up.
        if (invert) {
            switch (key) {
                case 3: {
                    sendKey(KEY_DOWN);
                    handled = true;
                    break;
                }
                case 4: {
                    sendKey(KEY_UP);
                    handled = true;
                    break;
                }
            }
        }

        if (horizontal) {
            switch (key) {
                // Code 1 maps to right and code 2 maps to left.
                case 1: {
                    sendKey(KEY_RIGHT);
                    handled = true;
                    break;
                }
                case 2: {
                    sendKey(KEY_LEFT);
                    handled = true;
                    break;
                }
            }
        }

        if (!handled) {
            repeatCount = 0;
        }
        return handled;
    }
}
