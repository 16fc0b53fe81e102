package unnamed;

import FendaRio.EASports.Mobile;

import javax.microedition.midlet.MIDlet;

/**
 * Transition screen: while it is the top screen key input is locked; it removes itself after the
 * number of frames handed over on enter.
 */
public final class GameScreen implements EventHandler {

	private int remaining;

	public GameScreen() {
	}

	public final boolean isCurrentScreen(Mobile mobile) {
		return mobile.gameCanvas.getTopScreen() == this;
	}

	public final boolean handleEvent(MIDlet midlet, int event, int param, Object obj) {
		switch (event) {
		case 65531:
			// The frame count for this screen comes as an Integer in obj.
			this.remaining = ((Integer) obj).intValue();
			return true;
		case 65535:
			// This runs once per 65535 event. A count of 0 or less removes the screen on the first
			// such event.
			if (--this.remaining <= 0) {
				((Mobile) midlet).gameCanvas.back();
			}
			return true;
		case 65530:
		case 65532:
		case 65533:
		case 65534:
			// These events are reported as handled, which keeps key input from passing through
			// while this screen is on top.
			return true;
		default:
			return false;
		}
	}
}
