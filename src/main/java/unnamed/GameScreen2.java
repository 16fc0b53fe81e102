/*
 * Runs one pushed screen through a single event dispatcher: event 65531 sets it up from its
 * argument and loads the font, background and spinner, 65535 advances it each tick, 65530 paints
 * it, 258 handles keys, and 65532 frees images. enter must run first, since it supplies the
 * FrameTimer the tick reads and resets alpha to 0. alpha climbs to 100 through that timer; until
 * then keys are held back and the spinner shows. The shared state field picks between a background
 * with a random framed message and the Mobile clock overlay, whose scroll animation this screen
 * steps and whose finish makes it leave.
 */
package unnamed;

import FendaRio.EASports.Mobile;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameScreen2 implements Tickable, Listener, EventHandler
{
    /**
     * Set from 0 to 3 by the setup argument; 1 shows the Mobile clock overlay and is chosen only
     * when that clock exists, while other values show the background, with the framed message
     * unless the value is 0.
     */
    private int state;
    private boolean active;
    /**
     * Index into mobile.textTable.strings for the message painted in states 2 and 3.
     */
    private int selected;
    private IntBox random;
    private FrameTimer clock;
    private TextRenderer font;
    private ImageResource background;
    private ImageResource backgroundAlt;
    public TileSet throbber;
    private SpriteAnimator throbberAnim;
    /**
     * Progress read from the FrameTimer; keys wait for 100 and the spinner shows while it is below
     * 100.
     */
    private int alpha;

    public GameScreen2() {
        random = new IntBox();
    }

    public final boolean handleEvent(final MIDlet midlet, final int event, final int arg, final Object o) {

        switch (event) {
            case 65531: {
                do {
                    // Draws again until the index avoids 349 and 351; random is the seed that
                    // FixedMath.nextState advances.
                    selected = 344 + FixedMath.nextState(random) % 8;
                } while (selected == 349 || selected == 351);
                // Without a clock the argument is ignored and the screen falls back to state 0,
                // inactive.
                if (((Mobile)midlet).clock == null) {
                    state = 0;
                    active = false;
                }
                else {
                    switch (arg) {
                        case 18: {
                            ((Mobile)midlet).clock.prepare((Mobile)midlet);
                            state = 1;
                            active = true;
                            break;
                        }
                        case 19: {
                            state = 3;
                            active = true;
                            break;
                        }
                        case 20: {
                            state = 0;
                            active = false;
                            break;
                        }
                        case 21: {
                            state = 2;
                            active = false;
                            break;
                        }
                    }
                }
                // Each resource loads once and is kept across setups; a failed load returns false
                // at once, leaving the later resources unloaded.
                if (this.font == null) {
                    font = ((Mobile)midlet).paletteFont;
                    if (this.font == null) {
                        return false;
                    }
                }
                if (this.background == null) {
                    this.background = (ImageResource)ResourceManager.load(ResourceManager.TYPE_IMAGE, "menu_bg.raw");
                    if (this.background == null) {
                        return false;
                    }
                }
                if (this.throbber == null) {
                    this.throbber = (TileSet)ResourceManager.load(ResourceManager.TYPE_FONT, "throbber.spr");
                    if (this.throbber == null) {
                        return false;
                    }
                    // The screen listens to its own spinner so that onText can restart it.
                    this.throbberAnim = this.throbber.newAnimator("spin");
                    this.throbberAnim.addListener(this);
                }
                return true;
            }
            case 258: {
                // Until alpha reaches 100 keys are swallowed by returning true; once it has,
                // handled keys return false, apart from -8.
                if (alpha == 100) {
                    final Mobile mobile = (Mobile)midlet;
                    final GameScreen2 gs = this;
                    switch (arg) {
                        case -8: {
                            return true;
                        }
                        case 8: case 53: case -6: {
                            // In state 1 a confirm key starts the clock's exit by setting mode 2,
                            // unless that exit is already running or settings mode is 1 or 5;
                            // otherwise it queues pending action -6, which the tick also queues
                            // while mode 2 runs.
                            if (((gs.state == 1) && gs.alpha == 100 && mobile.clock.mode != 2 && mobile.settings.mode != 5 && mobile.settings.mode != 1)) {
                                mobile.clock.setMode(2);
                            }
                            else if (gs.alpha == 100 && (mobile.clock == null || mobile.clock.mode != 2)) {
                                mobile.setPendingAction(-6);
                            }
                        }
                        break;
                        case 50: case 1: {
                            // Scroll keys reach the clock only in state 1, and setup picks state 1
                            // only when the clock exists.
                            if (gs.state == 1) {
                                mobile.clock.scrollUp();
                            }
                        }
                        break;
                        case 52: case 2: {
                            if (gs.state == 1) {
                                mobile.clock.scrollLeft();
                            }
                        }
                        break;
                        case 56: case 6: {
                            if (gs.state == 1) {
                                mobile.clock.scrollDown();
                            }
                        }
                        break;
                        case 54: case 5: {
                            if (gs.state == 1) {
                                mobile.clock.scrollRight();
                            }
                        }
                        break;
                        default:
                        break;
                    }
                    return false;
                }
                return true;
            }
            case 65533: case 65534: case 257: {
                return true;
            }
            case 65530: {
                final Mobile mobile = (Mobile)midlet;
                final GameScreen2 gs = this;
                final Graphics graphics = (Graphics)o;
                // Nothing is painted until setup has loaded both the font and the background.
                if (this.font != null && this.background != null) {
                    int softkeys;
                    if (gs.state != 1) {
                        this.background.drawAt(graphics, 0, 0);
                        if (gs.state != 0) {
                            // Narrows the text bounds for layout; they are put back to 180 by 320
                            // at the end of painting.
                            gs.font.setBounds(144, 320);
                            final int textHeight = gs.font.layoutText(mobile.textTable.strings[gs.selected]);
                            // With lineHeight 16, textHeight 40 and maxBaseline 4 the frame's top
                            // is (320 - 16 - 11 - 44) >> 1 = 124, since the subtractions bind
                            // before the shift.
                            Painter.drawFrame(graphics, 8, 320 - gs.font.lineHeight - 11 - (textHeight + gs.font.maxBaseline) >> 1, 164, textHeight + gs.font.maxBaseline, 0, 18);
                            gs.font.drawAt(graphics, 90, 160 - gs.font.lineHeight, 4608);
                        }
                    }
                    if (gs.state == 1) {
                        mobile.clock.drawOverlay(mobile, graphics, true);
                        // Touch layout 9 is used only when the overlay is fully shown and settings
                        // mode is neither 1 nor 5; every other case uses 104.
                        if (gs.alpha != 100) {
                            TouchControls.getInstance().setScreen(104);
                        }
                        else if (mobile.settings.mode == 1 || mobile.settings.mode == 5) {
                            TouchControls.getInstance().setScreen(104);
                        }
                        else {
                            TouchControls.getInstance().setScreen(9);
                        }
                    }
                    else {
                        TouchControls.getInstance().setScreen(104);
                    }
                    // Softkey set 19 once alpha reaches 100, set 24 before that.
                    if (gs.alpha == 100) {
                        softkeys = 19;
                    }
                    else {
                        softkeys = 24;
                    }
                    mobile.drawSoftkeys(graphics, softkeys, -1, false);
                    if (gs.alpha < 100 && gs.throbberAnim != null) {
                        gs.throbberAnim.draw(graphics, 2, 282 - gs.throbber.tileHeight - 2);
                    }
                    this.font.setBounds(180, 320);
                }
                return true;
            }
            case 65532: {
                final Mobile mobile = (Mobile)midlet;
                final GameScreen2 gs = this;
                // Drops the background and the clock's images; font and spinner stay loaded, so
                // the next setup reloads only the background.
                ResourceManager.release(gs.background);
                gs.background = null;
                ResourceManager.release(null);
                gs.backgroundAlt = null;
                if (mobile.clock != null) {
                    mobile.clock.releaseImages();
                }
                return true;
            }
            case 28673: {
                // Clearing active lets the next tick leave the screen once alpha is 100, outside
                // state 1 or in state 1 with settings mode 1 or 5.
                active = false;
                return false;
            }
            case 65535: {
                final Mobile mobile = (Mobile)midlet;
                final GameScreen2 gs = this;
                try {
                    // alpha is read from the timer only until it reaches 100, then stays there.
                    if (gs.alpha != 100) {
                        gs.alpha = gs.clock.tick(100L);
                    }
                    // Leaves the screen when an inactive non-overlay screen is fully shown, when
                    // the overlay has finished its exit and set dirty, or when an inactive overlay
                    // runs in settings mode 1 or 5; otherwise it animates and asks for a redraw.
                    if ((gs.state != 1 && gs.alpha == 100 && !gs.active) || (gs.state == 1 && gs.alpha == 100 && mobile.clock.dirty) || (gs.state == 1 && gs.alpha == 100 && !gs.active && (mobile.settings.mode == 5 || mobile.settings.mode == 1))) {
                        mobile.gameCanvas.back();
                    }
                    else {
                        if (mobile.clock != null) {
                            if (gs.state == 1 && mobile.clock.mode == 2) {
                                mobile.setPendingAction(-6);
                            }
                            final GameState gameState = mobile.clock;
                            // Mode 0 halves scrollY each tick until it reaches 0, then switches to
                            // mode 1: 64 goes 32, 16, 8, 4, 2, 1, 0.
                            if (gameState.mode == 0) {
                                if (gameState.scrollY != 0) {
                                    gameState.scrollY >>= 1;
                                }
                                else {
                                    gameState.mode = 1;
                                }
                            }
                            // Mode 2 multiplies scrollY by four each tick until it is at or past
                            // -homeScrollY; the dirty flag set then makes the next tick leave the
                            // screen.
                            if (gameState.mode == 2) {
                                if (gameState.scrollY > -gameState.homeScrollY) {
                                    gameState.scrollY <<= 2;
                                }
                                else {
                                    gameState.mode = 1;
                                    gameState.dirty = true;
                                }
                            }
                        }
                        if (gs.throbberAnim != null) {
                            gs.throbberAnim.advance(MainCanvas.getFrameDelta());
                        }
                        mobile.gameCanvas.requestDraw();
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }
    
    public final void enter(final FrameTimer clock, final int transition) {
        final Mobile mobile = Mobile.getInstance();
        this.clock = clock;
        // Resetting alpha restarts the timer-driven progress, so keys wait and the spinner shows
        // again.
        this.alpha = 0;
        // The buttons of the screen underneath go; this screen builds its own when it draws.
        TouchControls.getInstance().clearScreen();
        mobile.gameCanvas.pushScreen(this, transition);
    }

    @Override
    public final void onValue(short value) {
    }

    @Override
    public final void onText(final String text) {
        // Restarts the spinner on each text callback; it needs setup to have created throbberAnim.
        this.throbberAnim.restart();
    }
}
