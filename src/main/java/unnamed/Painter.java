/*
 * Runs a modal message box: it holds one message's settings, draws it over the screen beneath it
 * and turns soft-key choices into screen-stack changes. setupMessage, which showMessage and
 * showMessageWithFlags call, stores the text index, state, flags and parent and clears the layout
 * flag. handleEvent then takes integer event codes: 65531 loads the images it draws with, 258
 * moves the choice cursor or records a pending action on Mobile, 28673 stores a command that 65535
 * carries out by state, 65530 draws the parent and then the box, and 65532 clears the settings and
 * releases images. drawFrame is a static helper that draws a boxed panel from corner images.
 */
package unnamed;

import FendaRio.EASports.Mobile;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class Painter implements Tickable, EventHandler {
    /**
     * The index matches drawFrame's style argument: style 0 uses the first name, 1 the second and
     * 2 the third.
     */
    private static String[] BOX_IMAGE_NAMES = {"box2_crnA.raw", "box2_crnB.raw", "box2_crnC.raw"};
    private int panelHeight;
    private int panelWidth;
    private boolean layoutDone;
    /**
     * Set by event 28673 and carried out, then reset to 0, by event 65535; only -6 and -7 lead to
     * an action.
     */
    private int pendingCommand;
    /**
     * True only while the parent is drawing inside event 65530.
     */
    public boolean dispatching;
    private TextRenderer font;
    ImageResource skLine;
    private ImageResource titleLine;
    /**
     * Shared by every instance and loaded lazily by drawFrame.
     */
    private static ImageResource[] boxImages = new ImageResource[3];
    private ImageResource ballImage;
    private ImageResource arrowLeft;
    private ImageResource arrowRight;
    /**
     * Chooses the text substitution, layout, drawing, soft keys and what a pending command does.
     */
    private int state;
    private int itemIndex;
    private int menuOffset;
    /**
     * Bit set of allowed cursor positions in states 10 and 11; in states 2 and 3 it is also put
     * into the text as a number.
     */
    private int selectionMask;
    private StringBuffer text;
    private int flags;
    private TextFormatter textBuffer;
    private int msgCode;
    private Object msgData;
    public EventHandler parent;
    /**
     * Bit index from 0 to 31 into selectionMask; in states 10 and 11 it only stops on set bits.
     */
    private int cursor;
    private int textHeight;
    /**
     * Height of the text plus any title, ball image or extra line; used to centre the box
     * vertically.
     */
    private int totalHeight;
    public boolean active;
    /**
     * Set by close; while set and the parent is profileStore, the background is drawn without the
     * up sprite.
     */
    private boolean closing;
    private ImageResource skGame;

    public Painter() {
        this.dispatching = false;
        this.textBuffer = new TextFormatter(100);
        this.textHeight = 0;
        this.totalHeight = 0;
        this.panelHeight = 180;
        this.panelWidth = 320;
    }

    /**
     * Returns true when the event was handled; unknown codes return false.
     */
    public final boolean handleEvent(final MIDlet midlet, final int event, final int value, final Object data) {
        switch (event) {
            case 257: {
                return true;
            }
            case 258: {
                final Mobile mobile = (Mobile)midlet;
                // Values -6, 53 and 8 all record -6 on Mobile and -7 records -7; none of them
                // changes this box directly, and all return false.
                switch (value) {
                    case -6: {
                        mobile.setPendingAction(-6);
                        return false;
                    }
                    case 53: {
                        mobile.setPendingAction(-6);
                        return false;
                    }
                    case 2: {
                        switch (this.state) {
                            case 10:
                            case 11: {
                                // Steps down to the previous set bit, wrapping from 0 to 31: with
                                // mask 0b1010 and cursor 1 it checks 0, then 31 down to 4, and
                                // stops at 3. selectionMask must have a bit set here or the loop
                                // never ends.
                                do {
                                    --this.cursor;
                                    if (this.cursor < 0) {
                                        this.cursor = 31;
                                    }
                                } while ((this.selectionMask & 1 << this.cursor) == 0x0);
                                return false;
                            }
                            default: {
                                return false;
                            }
                        }
                    }
                    case 8: {
                        mobile.setPendingAction(-6);
                        return false;
                    }
                    case 5: {
                        switch (this.state) {
                            case 10:
                            case 11: {
                                // Steps up to the next set bit, wrapping from 31 to 0; with mask
                                // 0b1010 and cursor 1 it stops at 3.
                                do {
                                    ++this.cursor;
                                    if (this.cursor > 31) {
                                        this.cursor = 0;
                                    }
                                } while ((this.selectionMask & 1 << this.cursor) == 0x0);
                                return false;
                            }
                            default: {
                                return false;
                            }
                        }
                    }
                    case -7: {
                        mobile.setPendingAction(-7);
                        return false;
                    }
                    case -8: {
                        return true;
                    }
                    default: {
                        return false;
                    }
                }
            }
            case 28673: {
                // Only stored here; event 65535 acts on it.
                this.pendingCommand = value;
                return true;
            }
            case 65532: {
                Logger.log("*** LEAVE msgBox");
                // Resets the message settings and releases every image loaded by event 65531
                // except skGame, which stays loaded for later messages.
                this.active = false;
                this.itemIndex = 0;
                this.menuOffset = 0;
                this.selectionMask = 0;
                this.text = null;
                this.flags = 0;
                this.cursor = 0;
                this.cursor = 0;
                if (this.skLine != null) {
                    ResourceManager.release(this.skLine);
                    this.skLine = null;
                }
                if (this.titleLine != null) {
                    ResourceManager.release(this.titleLine);
                    this.titleLine = null;
                }
                if (this.ballImage != null) {
                    ResourceManager.release(this.ballImage);
                    this.ballImage = null;
                }
                if (this.arrowLeft != null) {
                    ResourceManager.release(this.arrowLeft);
                    this.arrowLeft = null;
                }
                if (this.arrowRight != null) {
                    ResourceManager.release(this.arrowRight);
                    this.arrowRight = null;
                }
                this.parent = null;
                return true;
            }
            case 65531: {
                this.active = true;
                this.msgCode = value;
                this.msgData = data;
                // After a leave the cursor is 0, so this step wraps and lands on the highest set
                // bit; with mask 0b101 it stops at 2.
                switch (this.state) {
                    case 10:
                    case 11: {
                        do {
                            --this.cursor;
                            if (this.cursor < 0) {
                                this.cursor = 31;
                            }
                        } while ((this.selectionMask & 1 << this.cursor) == 0x0);
                        break;
                    }
                }
                final Mobile mobile2 = (Mobile)midlet;
                // Without Mobile's main font the event is refused before any image is loaded.
                if (this.font == null) {
                    this.font = mobile2.fontMain;
                    if (this.font == null) {
                        return false;
                    }
                }
                // Each image is loaded only if not already held, so repeated entries reuse them.
                if (this.skLine == null) {
                    this.skLine = (ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "sk_line.raw");
                }
                if (this.titleLine == null) {
                    this.titleLine = (ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "mn_title_line.raw");
                }
                if (this.ballImage == null) {
                    this.ballImage = (ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "ball_big.raw");
                }
                if (this.arrowLeft == null) {
                    this.arrowLeft = (ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "arwl.raw");
                }
                if (this.arrowRight == null) {
                    this.arrowRight = (ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "arwr.raw");
                }
                if (this.skGame == null) {
                    this.skGame = (ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "tc_sk_game.raw");
                }
                TouchControls.getInstance().refreshFocus();
                return true;
            }
            case 65530: {
                // The parent paints first so the box is drawn on top of it, and dispatching marks
                // that window; when the parent is Mobile's inputHandler, menuManager is painted in
                // its place.
                if (this.parent != null) {
                    this.dispatching = true;
                    if (this.parent == ((Mobile)midlet).inputHandler) {
                        ((Mobile)midlet).menuManager.handleEvent(midlet, event, value, data);
                    }
                    else {
                        this.parent.handleEvent(midlet, event, value, data);
                    }
                    this.dispatching = false;
                }
                this.active = true;
                final Mobile mobile = (Mobile)midlet;
                final Graphics graphics = (Graphics)data;
                // A background is drawn when the parent is menuManager, or profileStore while
                // closing; the up sprite is swapped for ballSpriteAlt2 when menu item 0 or 8 is
                // selected, and left out while closing.
                if (this.parent == mobile.menuManager || (this.parent == mobile.profileStore && this.closing)) {
                    final int selected = mobile.menuManager.menu.menu.selected;
                    ImageResource upBob = mobile.menuManager.menu.upBob;
                    if (selected == 0 || selected == 8) {
                        upBob = mobile.menuManager.menu.ballSpriteAlt2;
                    }
                    TouchControls.getInstance();
                    TouchControls.drawBackground(graphics);
                    if (!this.closing && upBob != null) {
                        upBob.drawAt(graphics, 0, 0);
                    }
                    TouchControls.getInstance().refreshScreen();
                }
                // skGame is placed so that its bottom edge sits at y 320.
                if (this.parent == mobile.profileStore && this.state != 15) {
                    this.skGame.drawAt(graphics, 0, 320 - this.skGame.height);
                }
                // Measure the message text once per message
                if (this.itemIndex != -1 && !this.layoutDone) {
                    this.textHeight = 0;
                    this.totalHeight = 0;
                    // The first bound, 180 - 16 - 6 = 158, is 6 less than the 164-pixel frame
                    // width used below.
                    this.font.setBounds(this.panelHeight - 16 - 6, this.panelWidth);
                    final StringBuffer buffer = mobile.textTable.strings[this.itemIndex];
                    // States 2, 3 and 5 fill placeholders from selectionMask and text; state 3
                    // does both, the number first.
                    switch (this.state) {
                        case 3: {
                            this.textBuffer.setText(buffer).replaceInt(this.selectionMask).replaceString(this.text);
                            break;
                        }
                        case 2: {
                            this.textBuffer.setText(buffer).replaceInt(this.selectionMask);
                            break;
                        }
                        case 5: {
                            this.textBuffer.setText(buffer).replaceString(this.text);
                            break;
                        }
                        case 7: {
                            // State 7 adds its title's height and then falls through to add the
                            // ball image height plus 10, as states 8 and 9 do.
                            this.text = mobile.textTable.strings[221];
                            this.totalHeight += this.font.layoutText(this.text);
                        }
                        case 8:
                        case 9: {
                            this.totalHeight += this.ballImage.height + 10;
                            this.textBuffer.setText(buffer);
                            break;
                        }
                        case 10:
                        case 11: {
                            // States 10 and 11 reserve 15 more pixels for the choice line and fall
                            // through to the plain text case; a text height of 40 gives a
                            // totalHeight of 55.
                            this.totalHeight += 15;
                        }
                        default: {
                            this.textBuffer.setText(buffer);
                            break;
                        }
                    }
                    this.textHeight = this.font.layoutText(this.textBuffer.buffer);
                    this.totalHeight += this.textHeight;
                    // The layout stays cached until setupMessage clears layoutDone.
                    this.layoutDone = true;
                }
                // Centre point: x = 180 >> 1 = 90 and y = 320 >> 1 = 160.
                final int n2 = this.panelHeight >> 1;
                final int n3 = this.panelWidth >> 1;
                // Flag 0x4 draws a style-0 frame at x 8, 164 wide and totalHeight plus font
                // padding tall, centred in 320: totalHeight 100 and padding 10 give y = (320 -
                // 110) >> 1 = 105; style 0 draws no header, so the 18 has no effect.
                if ((this.flags & 0x4) != 0x0) {
                    drawFrame(graphics, 8, this.panelWidth - (this.totalHeight + this.font.padding) >> 1, this.panelHeight - 16, this.totalHeight + this.font.padding, 0, 18);
                }
                switch (this.state) {
                    case 8:
                    case 9: {
                        this.font.layoutText(this.textBuffer.buffer);
                        // The message is drawn at y = 160 + (totalHeight >> 1) - textHeight, and
                        // the ball strip goes one image height above that.
                        this.font.drawAt(graphics, n2, n3 + (this.totalHeight >> 1) - this.textHeight, 4096);
                        // A missing ball image ends the event here, so no soft keys are drawn in
                        // that frame.
                        if (this.ballImage == null) {
                            return true;
                        }
                        // Flags are tested in the order 0x8, 0x10, 0x20; the first one set picks a
                        // strip maxPower wide starting at x maxPower, 2 * maxPower or 3 * maxPower
                        // in the ball image, centred on x 90, and with none set no ball is drawn.
                        if ((this.flags & 0x8) != 0x0) {
                            this.ballImage.drawRegion(graphics, n2 - (ShotController2.maxPower >> 1), n3 + (this.totalHeight >> 1) - this.textHeight - this.ballImage.height, ShotController2.maxPower, this.ballImage.height, ShotController2.maxPower, 0);
                            break;
                        }
                        if ((this.flags & 0x10) != 0x0) {
                            this.ballImage.drawRegion(graphics, n2 - (ShotController2.maxPower >> 1), n3 + (this.totalHeight >> 1) - this.textHeight - this.ballImage.height, ShotController2.maxPower, this.ballImage.height, ShotController2.maxPower << 1, 0);
                            break;
                        }
                        if ((this.flags & 0x20) != 0x0) {
                            this.ballImage.drawRegion(graphics, n2 - (ShotController2.maxPower >> 1), n3 + (this.totalHeight >> 1) - this.textHeight - this.ballImage.height, ShotController2.maxPower, this.ballImage.height, ShotController2.maxPower * 3, 0);
                            break;
                        }
                        break;
                    }
                    case 7: {
                        // The title and the message are each laid out again right before their own
                        // draw, the title at the top of the block.
                        this.font.layoutText(this.text);
                        this.font.drawAt(graphics, n2, n3 - (this.totalHeight >> 1) + 1, 4352);
                        this.font.layoutText(this.textBuffer.buffer);
                        this.font.drawAt(graphics, n2, n3 + (this.totalHeight >> 1) - this.textHeight, 4096);
                        if (this.ballImage == null) {
                            return true;
                        }
                        if ((this.flags & 0x8) != 0x0) {
                            this.ballImage.drawRegion(graphics, n2 - (ShotController2.maxPower >> 1), n3 + (this.totalHeight >> 1) - this.textHeight - this.ballImage.height, ShotController2.maxPower, this.ballImage.height, ShotController2.maxPower, 0);
                            break;
                        }
                        if ((this.flags & 0x10) != 0x0) {
                            this.ballImage.drawRegion(graphics, n2 - (ShotController2.maxPower >> 1), n3 + (this.totalHeight >> 1) - this.textHeight - this.ballImage.height, ShotController2.maxPower, this.ballImage.height, ShotController2.maxPower << 1, 0);
                            break;
                        }
                        if ((this.flags & 0x20) != 0x0) {
                            this.ballImage.drawRegion(graphics, n2 - (ShotController2.maxPower >> 1), n3 + (this.totalHeight >> 1) - this.textHeight - this.ballImage.height, ShotController2.maxPower, this.ballImage.height, ShotController2.maxPower * 3, 0);
                            break;
                        }
                        break;
                    }
                    case 11: {
                        this.font.layoutText(this.textBuffer.buffer);
                        // The message goes at the top of the block and the choice label at its
                        // bottom, with arrows 50 pixels either side of x 90.
                        this.font.drawAt(graphics, n2, n3 - (this.totalHeight >> 1) - 2, 4096);
                        // State 11 turns the cursor into a label through getHelpText, state 10
                        // below through getMenuText.
                        final StringBuffer label = mobile.getHelpText(this.cursor);
                        this.font.draw(graphics, label, n2, n3 + (this.totalHeight >> 1) - this.font.padding, 4096);
                        this.arrowLeft.drawAt(graphics, n2 - 50, n3 + (this.totalHeight >> 1) - 5);
                        this.arrowRight.drawAt(graphics, n2 + 50, n3 + (this.totalHeight >> 1) - 5);
                        break;
                    }
                    case 10: {
                        this.font.layoutText(this.textBuffer.buffer);
                        this.font.drawAt(graphics, n2, n3 - (this.totalHeight >> 1) - 2, 4096);
                        final StringBuffer label = mobile.getMenuText(this.cursor);
                        this.font.draw(graphics, label, n2, n3 + (this.totalHeight >> 1) - this.font.padding, 4096);
                        this.arrowLeft.drawAt(graphics, n2 - 50, n3 + (this.totalHeight >> 1) - 5);
                        this.arrowRight.drawAt(graphics, n2 + 50, n3 + (this.totalHeight >> 1) - 5);
                        break;
                    }
                    default: {
                        // The wrap width is set again here because the font is Mobile's shared
                        // fontMain.
                        this.font.setBounds(this.panelHeight - 16 - 6, this.panelWidth);
                        this.font.layoutText(this.textBuffer.buffer);
                        this.font.drawAt(graphics, n2, n3 - (this.totalHeight >> 1) - 2, 4096);
                        break;
                    }
                }
                // Soft-key arguments by state: 4, 5, 17, 18 and 20 use a fixed 7 and 8, 10 and 11
                // use menuOffset with 12, 14 puts menuOffset second, and every other state puts it
                // first with -1.
                switch (this.state) {
                    case 18:
                    case 17:
                    case 5:
                    case 4:
                    case 20: {
                        mobile.drawSoftkeys(graphics, 7, 8, false);
                        break;
                    }
                    case 10:
                    case 11: {
                        mobile.drawSoftkeys(graphics, this.menuOffset, 12, false);
                        break;
                    }
                    case 14: {
                        mobile.drawSoftkeys(graphics, -1, this.menuOffset, false);
                        break;
                    }
                    default: {
                        mobile.drawSoftkeys(graphics, this.menuOffset, -1, false);
                        break;
                    }
                }
                return true;
            }
            case 65535: {
                final Mobile mobile3 = (Mobile)midlet;
                // In state 16 event 65535 is also passed on to the parent.
                if (this.state == 16) {
                    this.parent.handleEvent(midlet, 65535, 0, MainCanvas.emptyArg);
                }
                TouchControls.getInstance().refreshFocus();
                // A stored command is carried out once and then cleared, whatever the state.
                if (this.pendingCommand != 0) {
                    switch (this.pendingCommand) {
                        case -6: {
                            // On -6 the state picks the screen-stack change; state 14 does
                            // nothing, and any state not listed clears Mobile's pendingAction and
                            // goes back.
                            switch (this.state) {
                                case 1: {
                                    mobile3.menuManager.menu.openRootMenu(mobile3);
                                    mobile3.gameCanvas.back();
                                    break;
                                }
                                case 15: {
                                    mobile3.gameCanvas.popScreens(2);
                                    break;
                                }
                                case 18: {
                                    // Clears the whole stack, then opens menu 15 and pushes
                                    // menuManager.
                                    mobile3.gameCanvas.popScreens(mobile3.gameCanvas.getScreenCount());
                                    mobile3.menuManager.menu.pushMenu(mobile3, 15);
                                    mobile3.gameCanvas.pushScreen(mobile3.menuManager);
                                    break;
                                }
                                case 12: {
                                    mobile3.gameCanvas.popScreens(2);
                                    // The transition screen waits 25 * (aimDirection2 + 1) + 25
                                    // frames, as after GameInputHandler's code 30: 50 to 100.
                                    mobile3.gameCanvas.pushScreen(mobile3.eventQueue, 5, new Integer(25 * (mobile3.settings.aimDirection2 + 1) + 25));
                                    break;
                                }
                                case 13: {
                                    // The mode resets to 0 and every screen but the bottom one is
                                    // popped before the root menu opens.
                                    mobile3.settings.mode = 0;
                                    mobile3.gameCanvas.popScreens(mobile3.gameCanvas.getScreenCount() - 1);
                                    mobile3.menuManager.menu.openRootMenu(mobile3);
                                    break;
                                }
                                case 19: {
                                    // Coming from profileStore, action 35 runs only if going back
                                    // leaves menuManager on top.
                                    if (this.parent == mobile3.profileStore) {
                                        mobile3.gameCanvas.back();
                                        if (mobile3.gameCanvas.getTopScreen() == mobile3.menuManager) {
                                            mobile3.gameCanvas.handleAction(35);
                                        }
                                    }
                                    else {
                                        mobile3.gameCanvas.back();
                                    }
                                    break;
                                }
                                case 9: {
                                    if (!mobile3.statBoostDisabled) {
                                        // Message 373 in mode 0, otherwise 374.
                                        final int n4 = (mobile3.settings.mode == 0) ? 373 : 374;
                                        // showMessage sets parent to the top screen, so the
                                        // current parent is saved here and put back after the
                                        // scene is pushed.
                                        final EventHandler parent = this.parent;
                                        mobile3.gameCanvas.handleAction(9);
                                        this.showMessage(5, n4, -1, 18);
                                        mobile3.gameCanvas.pushScreen(mobile3.sceneManager, 30);
                                        this.parent = parent;
                                    }
                                    else {
                                        mobile3.gameCanvas.back();
                                    }
                                    break;
                                }
                                case 10:
                                case 11: {
                                    // The chosen bit index goes back to the screen below as an
                                    // Integer, together with msgCode.
                                    mobile3.gameCanvas.popScreen(this.msgCode, new Integer(this.cursor));
                                    break;
                                }
                                case 17: {
                                    mobile3.gameCanvas.popScreen(this.msgCode, this.msgData);
                                    break;
                                }
                                case 21: {
                                    mobile3.gameCanvas.popScreens(2);
                                    mobile3.menuManager.menu.pushMenu(mobile3, 22);
                                    break;
                                }
                                case 4:
                                case 5: {
                                    // msgData must be an Integer in states 4 and 5; a nonzero
                                    // value is passed back as it is, and zero passes back 1,
                                    // except that message 26 only sets
                                    // CareerMenuScreen.isDialogOpen and goes back.
                                    if (((Integer)this.msgData).intValue() != 0) {
                                        mobile3.gameCanvas.popScreen(this.msgCode, this.msgData);
                                        break;
                                    }
                                    if (this.msgCode == 26) {
                                        CareerMenuScreen.isDialogOpen = true;
                                        mobile3.gameCanvas.back();
                                        break;
                                    }
                                    mobile3.gameCanvas.popScreen(this.msgCode, new Integer(1));
                                    break;
                                }
                                case 20: {
                                    // Goes back first; msgCode 39 and 40 then run a
                                    // CareerMenuScreen check, 41 opens msgData as a URL, and any
                                    // other code pops two screens and opens menu 22.
                                    mobile3.gameCanvas.back();
                                    switch (this.msgCode) {
                                        case 39: {
                                            CareerMenuScreen.validateEmail(mobile3);
                                            break;
                                        }
                                        case 40: {
                                            CareerMenuScreen.validateProfile(mobile3);
                                            break;
                                        }
                                        case 41: {
                                            CareerMenuScreen.openUrl(mobile3, (StringBuffer)this.msgData);
                                            break;
                                        }
                                        default: {
                                            mobile3.gameCanvas.popScreens(2);
                                            mobile3.menuManager.menu.pushMenu(mobile3, 22);
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 14: {
                                    break;
                                }
                                default: {
                                    mobile3.pendingAction = 0;
                                    mobile3.gameCanvas.back();
                                    break;
                                }
                            }
                            break;
                        }
                        case -7: {
                            // On -7, states 4, 5, 10, 11, 14, 17, 18 and 20 go back and state 16
                            // runs action 34; other states ignore it.
                            switch (this.state) {
                                case 4:
                                case 5:
                                case 10:
                                case 11:
                                case 14:
                                case 17:
                                case 18:
                                case 20: {
                                    mobile3.gameCanvas.back();
                                    break;
                                }
                                case 16: {
                                    mobile3.gameCanvas.handleAction(34);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    this.pendingCommand = 0;
                }
                return true;
            }
            case 65534: {
                // Events 65534 and 65533 are accepted with no effect.
                return true;
            }
            case 65533: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    public final void showMessage(final int n, final int n2, final int n3, final int n4) {
        // Shows a message with mask 0 and no text.
        this.setupMessage(n, n2, n3, n4, 0, null);
    }

    public final void showMessageWithFlags(final int n, final int n2, final int n3, final int n4, final int n5) {
        // Takes the text index from n2 and the mask from n5, with flags 5 (frame bit 0x4 set),
        // menu offset 19 and state 2, so the mask fills the text's number placeholder.
        this.setupMessage(5, n2, 19, 2, n5, null);
    }

    public final void setupMessage(final int flags, final int itemIndex, final int menuOffset, final int state, final int selectionMask, final StringBuffer text) {
        this.closing = false;
        // Clearing layoutDone makes the next 65530 event measure the new text.
        this.layoutDone = false;
        final Mobile instance = Mobile.getInstance();
        this.flags = flags;
        this.itemIndex = itemIndex;
        this.menuOffset = menuOffset;
        this.state = state;
        this.selectionMask = selectionMask;
        if (text == null) {
            this.text = null;
        }
        else {
            // The text is copied, so later changes to the caller's buffer do not show in the box.
            this.text = new StringBuffer(text.toString());
        }
        // Text index 214 always reports to menuManager; any other message takes as parent the
        // screen on top of the stack at the time of this call.
        if (itemIndex == 214) {
            this.parent = instance.menuManager;
        }
        else {
            this.parent = instance.gameCanvas.getTopScreen();
        }
    }

    public final void close() {
        // Only marks the box as closing; its settings stay until event 65532.
        TouchControls.getInstance().setScreen(104);
        this.closing = true;
    }

    // Draws a filled box with image corners; style selects the corner set and header color
    public static void drawFrame(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        // n and n2 are the top-left corner, n3 and n4 the width and height, n5 the style and n6
        // the header height; a style outside 0 to 2 draws nothing.
        if (n5 < 0 || n5 >= 3) {
            return;
        }
        // All three corner images are loaded the first time slot 0 is empty; a style whose image
        // did not load draws nothing.
        if (Painter.boxImages[0] == null) {
            for (int i = 0; i < 3; ++i) {
                if (Painter.boxImages[i] == null) {
                    Painter.boxImages[i] = (ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, Painter.BOX_IMAGE_NAMES[i]);
                }
            }
        }
        final ImageResource imageResource;
        if ((imageResource = Painter.boxImages[n5]) == null) {
            return;
        }
        final int n7 = imageResource.width >> 1;
        final int n8 = imageResource.height >> 1;
        graphics.setColor(216, 217, 219);
        // Three fills cover the inside but not the corner squares: with 8 x 8 corners and a frame
        // at (8, 105) sized 164 x 110, the middle band is (9, 113, 162, 94).
        graphics.fillRect(n + 1, n2 + n8, n3 - 2, n4 - (n8 << 1));
        graphics.fillRect(n + n7, n2 + 1, n3 - (n7 << 1), n8 - 1);
        graphics.fillRect(n + n7, n2 + n4 - n8, n3 - (n7 << 1), n8 - 1);
        graphics.setColor(64, 96, 119);
        // Border lines run between the corners on each of the four sides.
        graphics.drawLine(n + n7, n2, n + n3 - n7 - 1, n2);
        graphics.drawLine(n + n7, n2 + n4 - 1, n + n3 - n7 - 1, n2 + n4 - 1);
        graphics.drawLine(n, n2 + n8, n, n2 + n4 - n8 - 1);
        graphics.drawLine(n + n3 - 1, n2 + n8, n + n3 - 1, n2 + n4 - n8 - 1);
        switch (n5) {
            case 1: {
                graphics.setColor(80, 94, 105);
                break;
            }
            case 2: {
                graphics.setColor(165, 46, 12);
                break;
            }
        }
        // Styles 1 and 2 fill a header band n6 tall, 3 pixels in from the top left; style 0 has
        // none.
        if (n5 != 0) {
            graphics.fillRect(n + 3, n2 + 3, n3 - 6, n6);
        }
        // Each corner image holds the four corners in a 2 x 2 grid, so a 16 x 16 image gives 8 x 8
        // corners, each drawn from its own quadrant.
        imageResource.drawRegion(graphics, n, n2, n7, n8, 0, 0);
        imageResource.drawRegion(graphics, n + n3 - n7, n2, n7, n8, n7, 0);
        imageResource.drawRegion(graphics, n, n2 + n4 - n8, n7, n8, 0, n8);
        imageResource.drawRegion(graphics, n + n3 - n7, n2 + n4 - n8, n7, n8, n7, n8);
    }
}
