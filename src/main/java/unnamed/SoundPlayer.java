/*
 * Plays one sound at a time from resource paths indexed by a byte id, creating a fresh Player for
 * each play and closing the old one first. Static flags gate sound and vibration for all
 * instances. create must run before vibrate, because create fetches the Display.
 */
package unnamed;

import FendaRio.EASports.Mobile;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
	
	private static boolean enabled = true;
	private boolean looping;
	private static boolean soundEnabled;
	private static boolean vibrationEnabled;
	private static Display display;
	private Player player;
	private byte currentSound;
	/**
	 * Indexed by sound id; a null slot plays nothing.
	 */
	private String[] paths = new String[15];
	
	public static SoundPlayer create() {
		SoundPlayer sp = new SoundPlayer();
		soundEnabled = true;
		vibrationEnabled = true;
		display = Display.getDisplay(Mobile.getInstance());
		return sp;
	}
	
	public final void setPaths(String[] newPaths) {
		if (!enabled) return;
		// Copies the array, so later edits to the caller's array leave the paths unchanged.
		paths = new String[newPaths.length];
		System.arraycopy(newPaths, 0, paths, 0, newPaths.length);
	}
	
	public final void release() {
		if (!enabled) return;
		if (isPlaying()) {
			stop();
		}
		
		if (player != null) {
			player.close();
			player = null;
		}
	}

	public final void play(byte id, boolean loop) {
		if (!enabled) return;
		if (!soundEnabled)
			return;
		if (paths[id] == null) return;
		// Playing an id that is already playing does not restart it.
		if (currentSound == id && isPlaying()) return;
		
		currentSound = id;
		if (player != null) release();

		try {
			// The content type follows the file ending: wav or mid.
			if (paths[id].endsWith("wav")) 
				player = Manager.createPlayer(getClass().getResourceAsStream(paths[id]), "audio/x-wav");
			else if (paths[id].endsWith("mid"))
				player = Manager.createPlayer(getClass().getResourceAsStream(paths[id]), "audio/midi");
			
		} catch (Exception e) {
			player = null;
			return;
		}
		
		looping = loop;
		try {
			// -1 loops without end; 1 plays once.
			player.setLoopCount(this.looping ? -1 : 1);
			player.start();
			// Yields and then sleeps 10 ms after start; any throwable from either is ignored.
			try { Thread.yield();
			} catch (Throwable th) {}
			try {
				Thread.sleep(10L);
				return;
			} catch (Throwable th) {
				return;
			}
		} catch (Exception e) {
			return;
		}
	}
	
	public final void play(byte id) {
		if (!enabled)
			return;
		play(id, false);
	}
	
	public final void stop() {
		if (!enabled)
			return;
		// currentSound becomes -1 even if stop throws, so a later play of the same id builds a new
		// player.
		currentSound = -1;
		try {
			player.stop();
			return;
		} catch (Exception e) {
			return;
		}
	}
	
	public final void silence() {
		if (!enabled)
			return;
		stop();
	}
	
	public static void enableSound() {
		soundEnabled = true;
	}
	
	public final void disableSound() {
		// Also stops the current sound; enableSound only lifts the flag and starts nothing.
		soundEnabled = false;
		stop();
	}
	
	public final boolean isPlaying() {
		if (!enabled) return false;
		if (player == null) return false;
		if (player.getState() == Player.STARTED) {
			return true;
		} else {
			return false;
		}
	}
	
	public static void vibrate() {
		if (vibrationEnabled) display.vibrate(200);
	}
	
	public static void enableVibration() {
		vibrationEnabled = true;
	}
	
	public static void disableVibration() {
		vibrationEnabled = false;
	}
}
