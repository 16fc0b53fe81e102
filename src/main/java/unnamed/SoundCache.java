/*
 * Keeps raw clip bytes by id in two parallel Vectors, so an id's data sits at the same index in
 * both. Decoding and playback go to subclass hooks that do nothing here. getInstance returns one
 * shared MidpSoundCache. setLoader must be called before selecting an uncached id, because select
 * fetches missing clips from the loader.
 */
package unnamed;

import java.util.Vector;

public class SoundCache {

	private static int DEFAULT_CAPACITY = 100;
	private static final SoundCache INSTANCE = new MidpSoundCache();
	private int size = DEFAULT_CAPACITY;
	protected boolean ready = false;
	protected int currentId = -1;
	protected int loops = 1;
	private int volume = 0;
	private boolean enabled = true;
	private GameScreen3 loader = null;
	protected Object player;
	private Vector cachedData = new Vector();
	private Vector cachedIds = new Vector();
    
    public static final SoundCache getInstance() {
        return INSTANCE;
    }
    
    public final void setVolume(int v) {
    	volume = v;
    }
    
    public final void setLoops(int l) {
    	loops = l;
    }
    
    public final int getUsagePercent() {
    	// With size equal to DEFAULT_CAPACITY this gives 100; MidpSoundCache passes it as the
    	// volume level.
    	return size * 100 / DEFAULT_CAPACITY;
    }
    
    public void select(int id) {
    	
    	byte[] clip = null;
    	// Reselecting the current id keeps the existing player.
    	if (currentId == id) return;
    	if (cachedIds.contains(new Integer(id))) {
    		clip = (byte[]) cachedData.elementAt(cachedIds.indexOf(new Integer(id)));
    	} else {    		
    		clip = loader.loadSound(id);
    		cachedData.addElement(clip);
    		cachedIds.addElement(new Integer(id));
    	}
    	
    	player = decode(clip);
    }
    
    public final void switchTo(int id) {
    	int tempId = id;
    	SoundCache tempPlayer = this;
    	if (enabled) {
    		// A playing clip is left alone only when volume is 1; otherwise the current clip is
    		// stopped, and id is selected and started.
    		if (!tempPlayer.isPlaying() || tempPlayer.volume != 1) {
    			tempPlayer.stop(tempPlayer.currentId);
    			tempPlayer.select(tempId);
    			tempPlayer.start2(tempId);
    		}
    	}
    }

    public final void releaseCurrent() {
    	if (currentId == -1) return;
    	stop(currentId);
    }
    
    public final void setEnabled(boolean enabled) {
    	this.enabled = enabled;
        // Disabling also stops any current clip.
        if (!enabled)
            releaseCurrent();
    }
    
    public final boolean isEnabled() {
    	return enabled;
    }
    
    public final void setLoader(GameScreen3 loader) {
    	this.loader = loader;
    }
    
    protected SoundCache() {
    	new Vector();
    	loader = null;
    }
    
    /**
     * An id that is not cached is left alone.
     */
    public final void evict(int id) {
    	Integer value = new Integer(id);
    	int i = cachedIds.indexOf(value);
    	if (i < 0) return;
    	cachedData.removeElementAt(i);
    	cachedIds.removeElementAt(i);
    }
    
    protected Object decode(byte[] audioBytes) {
        return null;
    }
    
    protected boolean isPlaying() {
        return false;
    }
    
    protected void start2(int id) {}
    
    protected final Object getPlayer() {
        return player;
    }
    
    protected void stop(int id) {}
	
}
