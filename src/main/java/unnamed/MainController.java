/*
 * Routes platform events to a CareerMenuScreen and reports loading progress through tick. Paint,
 * key and touch events go to the menu, while other event codes stop, disable or re-enable sound.
 * tick scales the menu's own load into 0..49, returns 50 once a HoleRenderer is made as resource
 * cache, then sets up state, models and settings and returns 100.
 */
package unnamed;

import FendaRio.EASports.Mobile;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class MainController
implements SoundPaths, FrameTimer {

    public MainController () {
    	mobile = Mobile.getInstance();
		started = true;
        menu = new CareerMenuScreen ();
    }

    public final boolean handleEvent(MIDlet midlet, int type, int param, Object data) {
        Mobile mobile = (Mobile)midlet;

        switch (type) {
        case 257:
            return true;

        case 65530:
            if (menu != null)
                menu.paintScreen (mobile, (Graphics)data);
            return true;

        case 65531:
        	mobile.gameCanvas.resume(20);
            // Both branches expect data to be an Integer; param 8 with value 1 ends the MIDlet.
            if (param == 8 && ((Integer)data).intValue() == 1) {
                mobile.notifyDestroyed();
                return true;
            } else if (param == 29 && ((Integer) data).intValue() == 1) {
            	if (!menu.confirmed) {
            	    menu.confirmed = true;
            	}
            	
                try {
                    // Product URIs come in pairs per menu entry: panel 0 opens the even index and
                    // panel 1 the odd, so entry 3 uses 6 or 7. Open failures are ignored.
                    if (menu.selectedPanel == 0)
                        CareerMenuScreen.openUrl(mobile, Mobile.productUris[menu.selectedIndex << 1]);
                    else if (menu.selectedPanel == 1)
                        CareerMenuScreen.openUrl(mobile, Mobile.productUris[(menu.selectedIndex << 1) + 1]);
                }
                catch (Exception ex) {
                }

                return true;
            }

            // While the resource cache exists but its state is not 100, param 27 quits if a
            // restart is under way, or else hands input to this controller.
            if (param == 27 && mobile.resourceCache != null && mobile.resourceCache.state != 100) {
                if (this.restarting) {
                    mobile.notifyDestroyed ();
                    return true;
                }

                mobile.inputHandler.enter (this, 20);
            }

            if (menu != null)
                return menu.handleEvent (mobile, param, data);
            return true;

        case 258:
            if (menu != null)
                return menu.handleKeyAction (mobile, param);
            break;

        case 28673:
            return menu.handleKey (mobile, param);

        case 65532:
            if (started)
                ResourceManager.getSound ().stop ();
            return true;

        // Falls through to the code after the switch, as does event 258 when there is no menu.
        case 65535:
            break;

        case 65533:
            ResourceManager.getSound ().stop ();
            ResourceManager.getSound().disableSound ();
            return true;

        case 65534:
        	if (mobile.settings.sound == 1)
        		SoundPlayer.enableSound ();
            TouchControls.getInstance ().clearPending ();
            return true;

        default:
            return false;
        }

        if (menu != null) {
            menu.update (mobile);
            return true;
        }

        // With no menu, a fresh one is built and input is entered for this controller; restarting
        // then turns a later param 27 into an exit until tick reaches 100.
        this.menu = new CareerMenuScreen ();

        if (this.menu == null)
            return false;

        mobile.inputHandler.enter (this, 20);
        this.restarting = true;

        return true;
    }

    public final int tick (long l) {
        int i;

        // Continue the loading progress of the menu
        i = this.menu.loadStep (l);

        if (i == -1)
            return -1;

        // Menu load values below 100 map to 0..49, so a step of 60 reports 30.
        if (i < 100)
            return i >> 1;
        else if (mobile.resourceCache == null) {
            mobile.resourceCache = new HoleRenderer (0, 0, 180, 320);

            if (mobile.resourceCache == null)
                return -1;
               
            return 50;
        } else {
            StringBuffer buf = new StringBuffer (10);

            // A failure to build the name into buf aborts loading with -1.
            if (!Mobile.buildHgoName (mobile, mobile.settings.currentSlot,mobile.settings.getTally(),buf))
                return -1;

            if (i == -1)
                return -1;

            if (i < 100)
            	return 50 + (i >> 1);

            if (mobile.clock == null)
                mobile.clock = new GameState ();

            if (mobile.soundManager == null)
                mobile.soundManager = new ModelData ();

            mobile.settings.save ();
            mobile.settings.load ();

            restarting = false;
			started = true;

            return 100;
        }
    }

    private Mobile mobile;
    public CareerMenuScreen menu;
    private boolean started;
    private boolean restarting = false;
}
