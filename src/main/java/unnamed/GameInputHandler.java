/*
 * Routes numbered midlet events to a ShotController2 session, which is created on the first 65535
 * event and dropped on some menu codes. A menu code arriving with event 65531 is saved in
 * pendingAction and applied at once if a session exists; otherwise applyMenuAction replays it when
 * the next 65535 event creates one. Paint and key events are forwarded only while a session
 * exists. The handlers cast the midlet to Mobile, so it must be one.
 */
package unnamed;

import FendaRio.EASports.Mobile;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameInputHandler implements SoundPaths, FrameTimer
	{
	public ShotController2 session;
	/**
	 * Last menu code from event 65531, kept so a session created later still receives it.
	 */
	private int pendingAction;

	public final int tick(long gameTime) {
		return this.session.advanceState(gameTime);
	}

	public final byte getByteAt(int index) {
		return this.session.clubLoft[index];
	}

	public final boolean handleEvent(MIDlet midlet, int eventType, int code, Object data) {
		switch (eventType) {
		// An existing session is updated and a redraw is requested; otherwise a new session is
		// created and only pendingAction is applied, with no redraw in this event.
		case 65535: {
			Mobile mobile = (Mobile) midlet;
			if (this.session != null) {
				this.session.update(mobile);
				mobile.gameCanvas.requestDraw();
				return true;
			}
			this.session = new ShotController2();
			this.session.golfer = mobile;
			
			applyMenuAction(mobile, pendingAction);
			
			return true;
		}
		case 65534:
			if (this.session != null) {
				this.session.resetInput();
				this.session.finishShot();
			}
			return true;
		case 65533:
			return true;
		case 65532:
			switch (code) {
			case 1:
				this.session = null;
				return true;
			case -8:
				return true;
			case 8:
				// finishedLap takes priority over hazardHit. A hazard leads to screen 4 when the
				// sub-state is 1, clubIndex2 is at least 256 or hintMode is not 1, and to screen
				// 10 otherwise.
				if ((this.session != null) && ((this.session.finishedLap) || (this.session.hazardHit))) {
					if (this.session.finishedLap) {
						this.session.setPendingScreen(this.session.aimDirection2);

						this.session.aimDirection2 = 0;
						this.session.finishedLap = false;
					} else if (this.session.hazardHit)
						if ((this.session.getSubState() == 1) || (this.session.clubIndex2 >= 256)
								|| (this.session.golfer.settings.hintMode != 1) || (this.session.finishedLap)) {
							this.session.setPendingScreen((byte) 4);
							this.session.hazardHit = false;
						} else {
							this.session.setPendingScreen((byte) 10);
							this.session.hazardHit = false;
						}
					return false;
				}
				// A session on screen 10 moves to 18 with ballInAir set; a code 8 matching neither
				// case falls through to the check below.
				if ((this.session != null) && (this.session.getCurrentScreen() == 10)) {
					this.session.setPendingScreen((byte) 18);
					this.session.ballInAir = true;
					this.session.hazardHit = false;
					return false;
				}
				break;
			}
			// Codes 2 and 28 do nothing further; any other code closes the menu and pushes the
			// game state, but only when the current screen is not 1.
			if ((this.session != null) && (this.session.getCurrentScreen() != 1)) {
				switch (code) {
				case 2:
					break;
				case 28:                	
					break;
				default:
					ResourceManager.getSound().isPlaying();

					((Mobile) midlet).menuManager.menu.onExit((Mobile) midlet);

					this.session.pushGameState();
				}
				return true;
			}
			return true;
		case 65531:
			((Mobile) midlet).gameCanvas.resume(50);
			MainCanvas.busy = false;
			// A session whose flagIndex is below 100 is discarded, and the code is not processed.
			if ((this.session != null) && (this.session.flagIndex < 100)) {
				this.session = null;
				return true;
			}
			// The else belongs to the inner if, so only code 30 reaches either branch. With
			// ballInAir set, two screens are pushed, the second given 25 * (aimDirection2 + 1) +
			// 25, which is 75 when aimDirection2 is 1. Otherwise the canvas goes back and reopens
			// the menu.
			if (code == 30) if (((Mobile) midlet).settings.ballInAir != 0) {
				((Mobile) midlet).gameCanvas.pushScreen(((Mobile) midlet).menuManager, 35);
				((Mobile) midlet).gameCanvas.pushScreen(((Mobile) midlet).eventQueue, 5, new Integer(
						25 * (((Mobile) midlet).settings.aimDirection2 + 1) + 25));
			} else {
				((Mobile) midlet).gameCanvas.back();
				((Mobile) midlet).gameCanvas.pushScreen(((Mobile) midlet).menuManager, code);
			}
			if ((code != 0) && (code != -8)) {
				// data must be an Integer here; code 28 with value 1 is rewritten to 12 before it
				// is stored.
				int i = ((Integer) data).intValue();
				if ((code == 28) && (i == 1)) {
					code = 12;
				}
				
				this.pendingAction = code;
				if (this.session != null) {					
					applyMenuAction((Mobile) midlet, code);
				}
				
				return true;
			}
			ResourceManager.getSound().isPlaying();
			return true;
		case 65530:
			if (this.session != null) {
				this.session.paint((Mobile) midlet, (Graphics) data);
			}
			return true;
		case 257:
			if (this.session != null) {
				// Code -7 on screen 3 closes the menu, pushes the game state and goes back instead
				// of reaching the session.
				if ((this.session.getCurrentScreen() == 3) && (code == -7)) {
					((Mobile) midlet).menuManager.menu.onExit((Mobile) midlet);

					this.session.pushGameState();
					((Mobile) midlet).gameCanvas.back();
					return true;
				}
				return this.session.onKeyPressed((Mobile) midlet, code);
			}
			return false;
		case 28673:
			if (this.session != null) {
				return this.session.handleKeyReleased((Mobile) midlet, code);
			}
			return false;
		case 258:
			if (this.session != null) {
				return this.session.handleKeyPressed((Mobile) midlet, code);
			}
			return false;
		}
		return false;
	}

	public final boolean isActive() {
		if (this.session != null) return true;
		return false;
	}

	/**
	 * Requires a non-null session. Code 9 goes to screen 32 when midlet.ready is set, clearing it,
	 * and to 33 otherwise. Codes 10, 11 and 13 to 17 restore loaded and currentSlot from maxGear
	 * and lastSlot, set sub-state 6, 0, 1, 2, 3, 4 and 5 respectively, then go to screen 29. Code
	 * 12 uses savedDirection as the sub-state without that restore. Other codes change nothing.
	 */
	private void applyMenuAction(Mobile midlet, int menuAction) {
		switch (menuAction) {
		case 9:
			if (!midlet.ready) {
				this.session.setPendingScreen((byte) 33);
				return;
			}
			this.session.setPendingScreen((byte) 32);
			midlet.ready = false;
			break;
		case 10:
			midlet.settings.loaded = midlet.settings.maxGear;
			midlet.settings.currentSlot = midlet.settings.lastSlot;
			this.session.setSubState((byte) 6);
			this.session.setPendingScreen((byte) 29);
			midlet.ready = false;
			return;
		case 11:
			midlet.settings.loaded = midlet.settings.maxGear;
			midlet.settings.currentSlot = midlet.settings.lastSlot;
			this.session.setSubState((byte) 0);
			this.session.setPendingScreen((byte) 29);
			midlet.ready = false;
			break;
		case 13:
			midlet.settings.loaded = midlet.settings.maxGear;
			midlet.settings.currentSlot = midlet.settings.lastSlot;
			this.session.setSubState((byte) 1);
			this.session.setPendingScreen((byte) 29);
			midlet.ready = false;
			break;
		case 14:
			midlet.settings.loaded = midlet.settings.maxGear;
			midlet.settings.currentSlot = midlet.settings.lastSlot;
			this.session.setSubState((byte) 2);
			this.session.setPendingScreen((byte) 29);
			midlet.ready = false;
			break;
		case 15:
			midlet.settings.loaded = midlet.settings.maxGear;
			midlet.settings.currentSlot = midlet.settings.lastSlot;
			this.session.setSubState((byte) 3);
			this.session.setPendingScreen((byte) 29);
			midlet.ready = false;
			break;
		case 16:
			midlet.settings.loaded = midlet.settings.maxGear;
			midlet.settings.currentSlot = midlet.settings.lastSlot;
			this.session.setSubState((byte) 4);
			this.session.setPendingScreen((byte) 29);
			midlet.ready = false;
			break;
		case 17:
			midlet.settings.loaded = midlet.settings.maxGear;
			midlet.settings.currentSlot = midlet.settings.lastSlot;
			this.session.setSubState((byte) 5);
			this.session.setPendingScreen((byte) 29);
			midlet.ready = false;
			break;
		case 12:
			this.session.setSubState(midlet.settings.savedDirection);
			this.session.setPendingScreen((byte) 29);
			midlet.ready = false;
			break;
		default:
			break;
		}
	}
}
