/*
 * Drives the game from one thread started in the constructor. Each frame it handles queued keys
 * and events, sends the top screen an update event, and repaints the cached screen when a full
 * draw was requested. Screens are EventHandlers on a stack. Pushing or popping sends 65532 to the
 * outgoing top and 65531 to the incoming one, and either handler can refuse. Key and touch input
 * is normalised and then routed through startDrag or the top screen's session. The static busy
 * flag blocks key dispatch during resize handling and resume.
 */
package unnamed;

import FendaRio.EASports.Mobile;

import java.util.Stack;

import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends KeyMapper implements SoundPaths, Runnable
{
	/**
	 * Set by sizeChanged for any size other than 180x320; while it is set, each loop pass draws a
	 * notice instead of running a frame.
	 */
	public boolean resizePending = false;

	/**
	 * While true, keyPressed and keyReleased drop their events; it is cleared at the start of each
	 * updating frame.
	 */
	public static boolean busy = false;

	/**
	 * The top EventHandler gets every update, paint and key event.
	 */
	private Stack screenStack;

	private Mobile midlet;
	/**
	 * Set by requestDraw and cleared by popScreen; cacheScreen records a screen only while it is
	 * set.
	 */
	private boolean fullDrawRequested;
	/**
	 * Frames run only while true; startDrag(1, ...) clears it and resume sets it again.
	 */
	private boolean updating;
	private EventHandler cachedScreen;
	private Graphics graphics;
	/**
	 * Set by hideNotify and cleared by showNotify; while set, the loop only sleeps 60 ms per pass.
	 */
	public boolean suspended;
	public static MainCanvas instance;

	private long frameStart;

	// argument passed along with events that carry no data of their own
	public static final Integer emptyArg = new Integer(0);

	// screen looked up by the last control or key dispatch
	private EventHandler activeScreen;

	public final Graphics getScreenGraphics() {
		return graphics;
	}

	public final void paint(Graphics graphics1) {
		super.paint(graphics1);
	}

	public final void run()
	{
		try
		{
			// The thread starts inside the constructor; frames need Mobile.gameCanvas set first.
			while (midlet.gameCanvas != this) {
				Thread.sleep(10);
			}
			while (true) {
				if (!suspended) {
					// Sound is silenced and the notice is redrawn on every pass until a 180x320
					// size clears the flag.
					if (resizePending) {
						busy = true;

						ResourceManager.getSound().silence();

						int width = getWidth();
						int i = getHeight();

						if (graphics != null) {
							graphics.setClip(0, 0, width, i);
							graphics.setColor(0);
							graphics.fillRect(0, 0, width, i);
						}

						TextRenderer textRenderer1 = new TextRenderer("font",
								"!\"#$%'.;0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"
								+ "abcdefghijklmnopqrstuvwxyz,:-()`=*/?\u00a1\u00b0\u00bf\u00c0\u00c1\u00c4\u00c8\u00c9\u00ca\u00d3\u00d6\u00dc\u00df"
								+ "\u00e0\u00e1\u00e4\u00e7\u00e8\u00e9\u00ea\u00cc\u00cd\u00ce\u00f1\u00f2\u00f3\u00f4\u00f6\u00f9\u00fa\u00fb\u00fc&@+<>[]_{}\\^\u00a9\u00ae\u2122\u00e2\u00eb\u00ef'\u00da",
								(byte) 1);
						textRenderer1.setBounds(width, i);
						StringTable stringTable;
						if ((stringTable = Mobile.getInstance()
								.getTextTable()) != null) {
							// The notice text is drawn only once the midlet's string table is
							// loaded.
							textRenderer1.layoutText(stringTable.strings[427]);
							textRenderer1.drawAt(graphics, width / 2, i / 2,
									4608);
						}

						flushGraphics();
						repaint();
						serviceRepaints();
					}
					else
					{
						frameStart = System.currentTimeMillis();

						if (updating) {
							busy = false;
							// A true result resets the canvas and skips this frame's event
							// dispatch.
							if (processQueuedKey()) {
								reset();
							} else {
								// Keeps dispatching while the low four bits of the result are 4 or
								// more: 0x15 gives 5 and loops again, 0x13 gives 3 and stops.
								while ((dispatchEvents(3) & 0xf) >= 4) {}

								TouchControls.getInstance()
										.refreshFocus();
							}
							// frameDelta is the real time since the previous frame. A gap over
							// 2600 ms is handled like a return to the foreground, and the value is
							// then capped, so a 5000 ms gap counts as 1000.
							MainCanvas.now = System.currentTimeMillis();
							frameDelta = (int) (now - lastFrameTime);
							lastFrameTime = now;

							if (frameDelta > 2600)
							{
								showNotify();
							}

							frameDelta = Math.min(1000, frameDelta);

							if (!this.screenStack.empty()) {
								// Event 65535 is the per-frame update sent to the top screen.
								this.getTopScreen().handleEvent(this.midlet, 65535, 0, this.emptyArg);

								// The update may have popped the last screen, so the stack is
								// checked again before peeking.
								if (!screenStack.empty()) {
									cacheScreen((EventHandler) screenStack.peek());
								}
							}

							this.updating = true;

							System.currentTimeMillis();


							if (fullDrawRequested && cachedScreen != null) {
								// Always draws into the fixed 180x320 area that sizeChanged
								// accepts, and the touch controls are painted over the screen
								// before the flush.
								graphics.setClip(0, 0, 180, 320);
								cachedScreen.handleEvent(midlet, 65530, 0, graphics);
								paintTouchControls(graphics);
								flushGraphics();
							}

						}

						// Aims for a 60 ms frame: a 20 ms frame sleeps 40 ms, and a frame of 30 ms
						// or more still sleeps 30 ms.
						long elapsed = System.currentTimeMillis() - frameStart;

						try {
							Thread.sleep(Math.max(30, 60 - elapsed));
						} catch (InterruptedException interruptedException) {
						}
					}
				} else {
					try {
						Thread.sleep(60);
					} catch (InterruptedException interruptedException) {
					}
				}
			}
		} catch (Throwable t) {
			// Any error ends the loop and the thread; it is only printed.
			System.out.println(t);
			t.printStackTrace();
		}
	}

	protected final void sizeChanged(int width, int height) {
		if ((width == 180) && (height == 320)) {
			resizePending = false;
			if (graphics != null) {
				graphics.setClip(0, 0, 180, 320);
			}
		} else {
			resizePending = true;
		}
	}

	/**
	 * Sends control code n with argument n1 to the top screen. Only the default case returns the
	 * screen's answer. Code 0 does nothing. Code 1 stops frame updates, sends 65532 and empties
	 * the stack. Codes 2 and 3 send 65533 and 65534, as hideNotify and showNotify do. Other codes,
	 * such as key press 257 and release 258, go straight to the screen.
	 */
	public final synchronized boolean startDrag(int n, int n1)
	{
		EventHandler curEventHandler;
		if (this.screenStack.empty()) {
			return false;
		}

		curEventHandler = this.getTopScreen();

		switch (n) {
		case 0:
			return false;

		case 1:
			updating = false;
			curEventHandler.handleEvent(midlet, 65532, n1, null);
			this.screenStack.removeAllElements();
			return false;
		case 2:
			curEventHandler.handleEvent(midlet, 65533, n1, null);
			return false;
		case 3:
			curEventHandler.handleEvent(midlet, 65534, n1, null);
			return false;
		default:
		{
			boolean retVal = false;

			Mobile mobile = Mobile.getInstance();
			// key press and release events are not passed on
			// while an action is pending
			if (n == 257 || n == 258) {
				if (mobile.pendingAction != 0) {
					// The screen is still cached so a full draw keeps showing it.
					cacheScreen(curEventHandler);
					return retVal;
				}
			}

			retVal = curEventHandler.handleEvent(midlet, n, n1, null);
			cacheScreen(curEventHandler);
			return retVal;
		}
		}
	}

	public final boolean pushScreen(EventHandler eh) {
		return this.pushScreen(eh, 0, this.emptyArg);
	}

	public final boolean pushScreen(EventHandler eh, int n) {
		return this.pushScreen(eh, n, this.emptyArg);
	}

	/**
	 * eh is pushed only if the stack is empty or the current top accepts leaving with 65532, and
	 * eh then accepts entering with 65531. When eh refuses, the old top has already been sent
	 * 65532 but stays in place.
	 */
	public final boolean pushScreen(EventHandler eh, int n, Object obj)
	{
		EventHandler topScreen = null;

		boolean retVal = false;

		//if the stack isn't empty,
		//let the top screen handle
		//the screen exit event
		if (!this.screenStack.empty()) {
			topScreen = this.getTopScreen();
			retVal = topScreen.handleEvent(midlet, 65532, n, obj);
		}

		if (topScreen == null || retVal) {
			if (!eh.handleEvent(midlet, 65531, n, obj)) {
				return false;
			}

			// Stack.push returns its argument, so this succeeds for any non-null eh.
			if (this.screenStack.push(eh) != null) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Pops only when the top screen accepts 65532. The screen now on top then gets 65531, and if
	 * it refuses, the call returns false even though the pop has already happened. An empty stack
	 * returns false.
	 */
	public final boolean popScreen(int n, Object obj) {
		EventHandler topScreen;
		EventHandler prevScreen;

		// Clearing the flag stops the frame loop from painting a cached screen that may just have
		// been popped.
		fullDrawRequested = false;

		if (!this.screenStack.empty()) {
			topScreen = this.getTopScreen();
			if (topScreen.handleEvent(midlet, 65532, n, obj)) {
				this.screenStack.pop();
				if (!this.screenStack.empty()) {
					prevScreen = this.getTopScreen();
					if (!prevScreen.handleEvent(midlet, 65531, n, obj)) {
						return false;
					}
				}

				return true;
			}
		}

		return false;
	}

	public final boolean back()
	{
		return this.popScreen(0, this.emptyArg);
	}

	public final boolean handleAction(int n) {
		return this.popScreen(n, this.emptyArg);
	}

	/**
	 * Pops up to n screens, each only after it accepts 65532. It returns false at the first
	 * refusal or once the stack runs out, and earlier pops stay done. Unlike popScreen, the screen
	 * left on top is not sent 65531; an n of zero or less returns true.
	 */
	public final boolean popScreens(int n)
	{
		EventHandler topScreen;

		for (int i = 0; i < n; ++i) {
			if (this.screenStack.empty()) {
				return false;
			}

			topScreen = this.getTopScreen();
			if (!topScreen.handleEvent(this.midlet, 65532, 0, this.emptyArg)) {
				return false;
			}

			this.screenStack.pop();
		}

		return true;
	}

	public final void resume(int n)
	{
		// Turns frame updates back on after startDrag(1, ...) stopped them.
		this.updating = true;
	}

	public final EventHandler getTopScreen()
	{
		if (this.screenStack.empty()) {
			return null;
		}

		return (EventHandler) this.screenStack.peek();
	}

	public static int frameDelta;

	private static long lastFrameTime;

	private static long now;

	/**
	 * Sets up state and then starts the frame thread, which waits in run() until the midlet's
	 * gameCanvas points here.
	 */
	public MainCanvas(Mobile midlet, int n)
	{
		super(false);

		screenStack = new Stack();
		fullDrawRequested = false;
		updating = true;
		graphics = null;
		suspended = false;

		setFullScreenMode(true);
		this.midlet = midlet;

		int ret = 30;
		ret = Math.max(30, ret);
		updating = true;
		// This one Graphics is kept and used for every frame and notice drawn by the loop.
		graphics = super.getGraphics();
		frameStart = System.currentTimeMillis();
		suspended = false;
		MainCanvas.instance = this;
		new Thread(this).start();
	}

	public static int getFrameDelta() {
		return frameDelta;
	}

	public final int getScreenCount() {
		return this.screenStack.size();
	}

	public final void requestDraw() {
		fullDrawRequested = true;
	}

	/**
	 * Records eh only while a full draw is requested, so the frame loop repaints the screen that
	 * last handled input or an update.
	 */
	private void cacheScreen(EventHandler eh) {
		if (fullDrawRequested) {
			cachedScreen = eh;
		}
	}

	/**
	 * Blocks key dispatch for 500 ms and sends code 3 to the top screen. It then resets
	 * lastFrameTime so the next frameDelta leaves out the time away. run() also calls it after a
	 * frame gap over 2600 ms.
	 */
	public final void showNotify() {
		busy = true;
		try {
			Thread.yield();
			Thread.sleep(500);
		} catch (Exception e) {
		}
		startDrag(3, 0);
		lastFrameTime = System.currentTimeMillis();
		suspended = false;
		busy = false;
	}

	/**
	 * Stops frame updates, sends code 2 to the top screen and silences sound.
	 */
	public final void hideNotify() {
		suspended = true;
		startDrag(2, 0);
		SoundPlayer soundPlayer = ResourceManager.getSound();
		soundPlayer.silence();
	}

	public final void keyPressed(int keyCode) {
		//key codes above the touchscreen range
		//are ignored while isChanged() holds
		if (keyCode > -301 && isChanged()) {
			return;
		}

		int suppressedKeyCode;
		//queueEvent returns 0 for keys that are dropped
		if ((suppressedKeyCode = queueEvent(keyCode)) == 0) {
			return;
		}

		//key codes not in this list are
		//turned into game actions
		if (suppressedKeyCode != UP && suppressedKeyCode != DOWN
				&& suppressedKeyCode != LEFT
				&& suppressedKeyCode != RIGHT && suppressedKeyCode != FIRE
				&& suppressedKeyCode != KEY_NUM0 && suppressedKeyCode != KEY_NUM1
				&& suppressedKeyCode != KEY_NUM2 && suppressedKeyCode != KEY_NUM3
				&& suppressedKeyCode != KEY_NUM4 && suppressedKeyCode != KEY_NUM5
				&& suppressedKeyCode != KEY_NUM6 && suppressedKeyCode != KEY_NUM7
				&& suppressedKeyCode != KEY_NUM8 && suppressedKeyCode != KEY_NUM9
				&& suppressedKeyCode != KEY_STAR
				&& suppressedKeyCode != KEY_POUND && suppressedKeyCode != -6
				&& suppressedKeyCode != -7 && suppressedKeyCode != -8
				&& suppressedKeyCode != 0 && suppressedKeyCode != -444) {

			try {
				// A code with no game action makes getGameAction throw, and the key is then
				// dropped.
				suppressedKeyCode = getGameAction(suppressedKeyCode);
			} catch (Throwable t) {
				return;
			}
		}

		if (!busy) {
			// Sent as code 257 with the translated key as argument.
			startDrag(257, suppressedKeyCode);
		}
	}

	public final void keyReleased(int keyCode) {
		//key codes above the touchscreen range
		//are ignored while isChanged() holds
		if (keyCode > -301 && isChanged()) {
			return;
		}

		int suppressedKeyCode;
		//queueEvent returns 0 for keys that are dropped
		if ((suppressedKeyCode = queueEvent(keyCode)) == 0) {
			return;
		}

		//key codes not in this list are
		//turned into game actions
		if (suppressedKeyCode != UP && suppressedKeyCode != DOWN
				&& suppressedKeyCode != LEFT
				&& suppressedKeyCode != RIGHT && suppressedKeyCode != FIRE
				&& suppressedKeyCode != KEY_NUM0 && suppressedKeyCode != KEY_NUM1
				&& suppressedKeyCode != KEY_NUM2 && suppressedKeyCode != KEY_NUM3
				&& suppressedKeyCode != KEY_NUM4 && suppressedKeyCode != KEY_NUM5
				&& suppressedKeyCode != KEY_NUM6 && suppressedKeyCode != KEY_NUM7
				&& suppressedKeyCode != KEY_NUM8 && suppressedKeyCode != KEY_NUM9
				&& suppressedKeyCode != KEY_STAR
				&& suppressedKeyCode != KEY_POUND && suppressedKeyCode != -6
				&& suppressedKeyCode != -7 && suppressedKeyCode != -8
				&& suppressedKeyCode != 0 && suppressedKeyCode != -444) {

			try {
				suppressedKeyCode = getGameAction(suppressedKeyCode);
			} catch (Throwable t) {
				return;
			}
		}

		if (!busy) {
			// Sent as code 258 with the translated key as argument.
			startDrag(258, suppressedKeyCode);
		}
	}

	/**
	 * The saved clip lives in shared static slots, so each saveClip overwrites the previous save
	 * for every caller.
	 */
	private static int sdX;

	private static int sdY;

	private static int sdW;

	private static int sdH;

	public static void saveClip(Graphics g) {
		sdX = g.getClipX();
		sdY = g.getClipY();
		sdW = g.getClipWidth();
		sdH = g.getClipHeight();
	}

	public static void restoreClip(Graphics g) {
		g.setClip(sdX, sdY, sdW, sdH);
	}

	/**
	 * Application controls are drawn by the top screen's session, reached directly or through a
	 * Painter's parent. TouchControls draws the other controls. When it does not, a white outline
	 * with the id is drawn instead, turning yellow while the box is active.
	 */
	public final void paintControl(Graphics g, LayoutBox box) {
		//The application controls have ids of 2000 and above
		if (box.id >= 2000) {
			activeScreen = getTopScreen();
			if (activeScreen instanceof GameInputHandler) {
				((GameInputHandler) activeScreen).session.paintControl(g, box);
			}
			else if (activeScreen instanceof Painter) {
				((GameInputHandler) ((Painter) activeScreen).parent).session.paintControl(g, box);
			}
			else {
				Logger.log("=== FAILED: Draw " + activeScreen.getClass().toString()
						+ " ctl.id:" + box.id);
			}
		}
		else {
			boolean result = TouchControls.getInstance().paintButton(g, box);
			if (!result) {
				if (activeScreen != null) {
					Logger.log(activeScreen.getClass().toString());
				}
				g.setColor(0xFFFFFF);
				g
						.drawRect(box.x, box.y, box.width,
								box.height);
				g.drawString(box.id + "", box.x + 2,
						box.y + 2, Graphics.TOP | Graphics.LEFT);
				if (box.active) {
					g.setColor(0xFFFF00);
					g.drawRect(box.x, box.y, box.width,
							box.height);
				}
			}
		}
	}

	/**
	 * Application controls are handled by the top screen's session, reached the same way as in
	 * paintControl. Other controls are logged and passed to TouchControls, and false means nobody
	 * handled the event.
	 */
	public final boolean onControlEvent(LayoutBox box, short evt) {
		//IDs 2000 and above are application ones, the rest are system ones
		if (box.id >= 2000) {
			activeScreen = getTopScreen();
			if (activeScreen instanceof GameInputHandler) {
				return ((GameInputHandler) getTopScreen()).session.onControlEvent(
						box, evt);
			}
			else if (activeScreen instanceof Painter) {
				return ((GameInputHandler) ((Painter) activeScreen).parent).session.onControlEvent(
						box, evt);
			}
			else {
				Logger.log("=== FAILED: Process" + activeScreen.getClass().toString());
				return false;
			}
		}
		else {
			// System events are logged by name; for example, id 12 with event 4 logs "12
			// ACTION_PRESS".
			StringBuffer buff = new StringBuffer(box.id + " ");
			switch (evt) {
				case 1:
				buff.append("ENTER");
				break;

				case 2:
				buff.append("LEAVE");
				break;

				case 4:
				buff.append("ACTION_PRESS");
				break;

				case 5:
				buff.append("ACTION_RELEASE");
				break;

				default:
				buff.append("UNKNOWN " + evt);
			}

			Logger.log(buff.toString());

			if (TouchControls.getInstance().handleTouch(box, evt)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A GameInputHandler on top takes the key through its session; otherwise TouchControls may
	 * handle it, and false means neither did.
	 */
	public final boolean handleKey(int keyCode, boolean includeBackForwardKeys) {
		activeScreen = getTopScreen();
		if (activeScreen instanceof GameInputHandler) {
			return ((GameInputHandler) activeScreen).session.handleKey(keyCode,
					includeBackForwardKeys);
		}
		else if (TouchControls.getInstance().handleKeyCode(
				keyCode, includeBackForwardKeys)) {
			return true;
		}

		return false;
	}
}
