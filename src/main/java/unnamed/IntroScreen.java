/*
 * Runs the start-up sequence through one event dispatcher: a language list (state 0), a sound
 * on/off prompt (state 1), then two full-screen logos (states 2 and 3) before handing control to
 * the menu manager. Code 65531 sets up and picks the first state from the saved language, 258
 * delivers keys, 65535 advances timers once per frame, and 65530 draws with the passed Graphics.
 * Key handling only sets flags, settings and a deadline. The per-frame tick performs the state
 * changes, text reload and logo swaps.
 */
package unnamed;

import FendaRio.EASports.Mobile;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class IntroScreen implements Tickable, EventHandler {
	
	/**
	 * In units of MainCanvas.getFrameDelta(); the first logo waits until elapsed exceeds 4200 of
	 * them, the second until it exceeds 3200.
	 */
	private static int SPLASH_DELAY = 3200;
	private int elapsed;
	/**
	 * Wall-clock time in ms, set one second after the sound choice is confirmed; 0 means no switch
	 * to the logos is pending.
	 */
	private long deadline;
	private byte state;
	private ImageResource logo;
	private ImageResource teamLogo;
	private ImageResource titleLine;
	private TextRenderer renderer;
	private Mobile game;
	private int width;
	private int height;
	/**
	 * Index 0..4 into the language list; it wraps at both ends.
	 */
	private int selected = 0;
	/**
	 * Static, so it is shared by every instance; once the sound choice is confirmed it blocks
	 * further keys on that prompt, and setup resets it.
	 */
	private static boolean introDone = false;
	/** Set by the language key: 65535 loads the chosen text table. */
	private boolean reloadText;
	private ImageResource menuBackground;
	private ImageResource menuHeader;
	
	public IntroScreen() {
		game = Mobile.getInstance();
		elapsed = 0;
	}
	
	private void fillBackground(Graphics g, int color) {
		int width = this.width;
		int height = this.height;
		int c = color;
		Graphics gr = g;
		int lastColor = g.getColor();
		gr.setColor(c);
		gr.fillRect(0, 0, width, height);
		gr.setColor(lastColor);
	}

	public final boolean handleEvent(MIDlet _game, int event, int param,
			Object loadedData) {
		int key;
		Mobile game;
		Graphics g;
		
		switch (event) {
		case 257:
			return true;
			
		// Setup fixes a 180x320 layout and reuses the main font; the language list opens only when
		// the saved language is 0.
		case 65531:
			MainCanvas.busy = true;
			introDone = false;
			game = (Mobile) _game;
			game.settings.load();
			width = 180;
			height = 320;
			
			if (renderer == null) {
				this.renderer = game.fontMain;
			}
			if (titleLine == null)
				titleLine = (ImageResource) ResourceManager.load(
						ResourceManager.TYPE_IMAGE, "mn_title_line.raw");
			renderer.setBounds(width, height);
			
			if (game.settings.language == 0) {
				state = 0; // language selection screen
			} else {
				state = 1; // sound on/off screen
			}
			
			game.gameCanvas.requestDraw();
			
			return true;
			
		// Releases both logo images through the reference-counted manager and nulls the fields, so
		// a repeat of this event releases nothing twice.
		case 65532:
			if (logo != null) {
				ResourceManager.release(logo);
				logo = null;
			}
			if (teamLogo != null) {
				ResourceManager.release(teamLogo);
				teamLogo = null;
			}
			return true;
			
		case 65533:
		case 65534:
			return true;
			
		case 65535:
			game = (Mobile) _game;
			// While the canvas is suspended, no redraw is requested and elapsed does not grow.
			if (game.gameCanvas.suspended) {
				return true;
			} 
			
			game.gameCanvas.requestDraw();
			// Applies the language chosen by key: reloads the text, lays out string 30 and moves
			// on to the sound prompt.
			if (reloadText) {
				reloadText = false;
				game.loadLocaleText();
				renderer.layoutText(this.game.textTable.strings[30]);
				state = 1;
			}

			if (state != 0) {
				elapsed += MainCanvas.getFrameDelta();
				// One second after the sound choice is confirmed (deadline > 0), this moves to the
				// first logo and drops the menu and its images; elapsed restarts at 0, so the logo
				// timer counts from the switch.
				if (state == 1 && deadline > 0L && System.currentTimeMillis() > deadline) {
					deadline = 0L;
					elapsed = 0;
					state = 2;
					this.game.menuManager.menu = null;
					menuBackground = null;
					menuHeader = null;
					TouchControls.getInstance().clearScreen();
				}
				switch (state) {
				case 2:
					// first logo shown long enough: switch to the second one
					if (elapsed > SPLASH_DELAY + 1000) {
						ResourceManager.release(logo);
						logo = null;
						teamLogo = (ImageResource) ResourceManager.load(
								ResourceManager.TYPE_IMAGE, "twlogo.raw");
						state = 3;
						elapsed = 0;
					}
					break;
				case 3:
					// Once the second logo has shown long enough, backs out of this screen and
					// pushes the menu manager.
					if (elapsed > SPLASH_DELAY) {
						game.gameCanvas.back();
						game.gameCanvas.pushScreen(game.menuManager);
					}
					break;
				default:
					break;
				}
				return true;
			} else {
				return true;
			}
			
		case 65530:
			game = (Mobile) _game;
			g = (Graphics) loadedData;
			// Any canvas size other than 180x320 flags a pending resize.
			if (320 != game.gameCanvas.getHeight() || 
					180 != game.gameCanvas.getWidth()) {
				game.gameCanvas.resizePending = true;
			}
			
			// Both prompt states draw over the menu background; the menu object and images are
			// created lazily on the first draw and dropped at the switch to state 2.
			if (state == 0 || state == 1) {
				if (this.game.menuManager.menu == null) {
					this.game.menuManager.menu = new CareerMenuScreen();
				}
				if (menuBackground == null) {
					menuBackground = (ImageResource) ResourceManager.load(
							ResourceManager.TYPE_IMAGE, "menu_bg.raw");
				}
				if (menuHeader == null) {
					menuHeader = (ImageResource) ResourceManager.load(
							ResourceManager.TYPE_IMAGE, "menu_header.raw");
				}
				menuBackground.drawAt(g, 0, 0);
				menuHeader.drawAt(g, 0, 0);
			}
			
			switch (state) {
			case 0:
				if (game.textTable != null) {
					game.menuManager.menu.resetScroll();
					// Maps list position to the id passed to addListEntry; selected 2 gives 6.
					int[] mapping = {2, 3, 6, 4, 5};
					int id = mapping[selected];
					game.menuManager.menu.addListEntry(0, id, true);
					TouchControls.getInstance().setScreen(103);
					game.drawSoftkeys(g, 9, -1, false);
				}
				break;
			case 1:
				game.menuManager.menu.resetScroll();
				// Sound on shows entry 28 and off shows 29, each with 30 as the first argument.
				int soundText = (game.settings.sound != 0) ? 28 : 29;
				game.menuManager.menu.addListEntry(30, soundText, true);
				TouchControls.getInstance().setScreen(102);
				game.drawSoftkeys(g, 9, -1, false);
				break;
			case 2:
				fillBackground(g, 0x00ffffff);
				// Centres the logo because subtraction binds tighter than the shift; a 100-wide
				// logo on the 180-wide screen lands at x 40.
				logo.drawAt(g, width - logo.width >> 1, height - logo.height >> 1);
				break;
			case 3:
				fillBackground(g, 0x00ffffff);
				if (teamLogo != null) {
					teamLogo.drawAt(g, width - teamLogo.width >> 1, height - teamLogo.height >> 1);
				}
				break;
			default:
				break;
			}
			return true;
		case 258:
			game = (Mobile) _game;
			key = param;
			if (state == 1) {
				// After confirmation, further keys on this prompt are ignored until the next
				// setup.
				if (!introDone) {
					switch (key) {
					case -444:
					case 2:
					case 5:
					case 52:
					case 54:
						// Each of these keys toggles sound between 0 and 1 by XOR.
						game.settings.sound ^= 1;
						break;
					case -6:
					case 8:
					case 53:
						// Confirming saves settings, starts or silences audio, loads the first
						// logo and arms the one-second deadline that the tick turns into state 2.
						game.settings.save();
						if (game.settings.sound != 0) {
							SoundPlayer.enableSound();
							ResourceManager.getSound()
									.play((byte) 11);
						} else {
							ResourceManager.getSound()
									.disableSound();
						}
						logo = ((ImageResource) ResourceManager.load(
								ResourceManager.TYPE_IMAGE, "ealogo.raw"));
						deadline = (System.currentTimeMillis() + 1000L);
						introDone = true;
						break;
						
					default:
						break;
					}
				}
			} else if (state == 0) {
				switch (key) {
				case -444:
				case 5:
				case 54:
					// Moves to the next entry, wrapping 4 to 0; the keys below move back, wrapping
					// 0 to 4.
					selected += 1;
					if (selected > 4) {
						selected = 0;
					}
					break;
				case 2:
				case 52:
					selected -= 1;
					if (selected < 0) {
						selected = 4;
					}
					break;
				case -6:
				case 8:
				case 53:
					// Saved languages are 1..5, which keeps 0 free to mean that none has been
					// chosen.
					game.settings.language = (byte) (selected + 1);
					game.settings.save();
					// keys come on the host's thread: the table is swapped by 65535, between frames
					reloadText = true;
					break;

				default:
					break;
				}

			}

			return true;
		}
		
		return false;
	}
}
