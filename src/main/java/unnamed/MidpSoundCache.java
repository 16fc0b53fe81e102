/*
 * Implements SoundCache with the MIDP media API. Clip bytes become a Player whose content type
 * comes from the first byte, and the player is realized and prefetched on selection. start2 and
 * stop then manage its life cycle. Construction records in ready whether the platform lists
 * audio/x-wav as supported. Most media calls swallow exceptions, so a failure shows up only as a
 * null player or an unchanged currentId.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidpSoundCache extends SoundCache {

    MidpSoundCache() {
        String[] supported = Manager.getSupportedContentTypes(null);
        for (int i = 0; i < supported.length; i++) {
            if (supported[i].equals("audio/x-wav")) {
                super.ready = true;
                break;
            }
        }
    }
    
    protected final Object decode(byte[] audioBytes) {
        String type = null;
        
        // Chooses the type from the leading byte. 'R' is taken as WAV (x-wav when that type is
        // supported, wav otherwise), '#' as AMR and 'M' as MIDI; any other byte yields null.
        switch (audioBytes[0]) {
            case 0x52: /* 'R' */
                type = (super.ready ? "audio/x-wav" : "audio/wav");
                break;
            case 0x23: /* '#' */
                type = "audio/amr";
                break;
            case 0x4d: /* 'M' */
                type = "audio/midi";
                break;
            default:
                break;
        }

        if (type == null) {
            return null;
        }
        
        Player player = null;
        try {
            ByteArrayInputStream inStream;
            // If createPlayer throws, player stays null and callers get no sound.
            player = Manager.createPlayer((inStream = new ByteArrayInputStream(audioBytes)), type);
            inStream.close();
        
        } catch (Exception e) {}
                
        return player;
    }
    
    /**
     * Realize and prefetch up front to cut start latency; failures leave the player as decoded.
     * A player replaced by another one is closed.
     */
    public final void select(int id) {
        Object previous = super.getPlayer();
        // The base select returns early for the current id; the player is then unchanged and is
        // kept open.
        super.select(id);
        if (previous != null && previous != super.getPlayer()) {
            try {
                ((Player) previous).close();
            } catch (Exception e) {}
        }
        try {
            Player player;
            player = (Player) super.getPlayer();
            // If realize throws, prefetch is skipped too, since both sit inside the outer try.
            player.realize();
            try {
                player.prefetch();
            } catch (Exception e) {}
        } catch (Exception e) {}
    }
    
    protected final void start2(int id) {
        Object player;
        if ((player = super.getPlayer()) == null)
            return;
        
        // Rewinds before each start so a replay begins at the start; the loop count comes from
        // setLoops.
        try {
            ((Player) player).setLoopCount(loops);
            ((Player) player).setMediaTime(0L);
        } catch (Exception e) {}
        
        try {
            ((Player) player).start();
            ((VolumeControl) ((Player)player).getControl("VolumeControl")).setLevel(super.getUsagePercent());
            // currentId is set only if start and the volume call both succeed, so after a failure
            // isPlaying reports false.
            super.currentId = id;
        } catch (Exception e) {}
    }
    
    protected final void stop(int id) {
        // With no clip started there is nothing to stop.
        if (super.currentId == -1)
            return;
        
        Object player;
        if ((player = super.getPlayer()) == null)
            return;
        
        // Stops, frees and closes the player; if any step throws, both currentId and the player
        // field are kept.
        try {
            if (((Player)player).getState() == Player.STARTED) {
                ((Player)player).stop();
            }
            
            if (((Player)player).getState() == Player.PREFETCHED) {
                ((Player)player).deallocate();
            }
            
            ((Player)player).close();
            super.player = null;
        } catch (Exception e) {
            return;
        }
        
        super.currentId = -1;
    }

    protected final boolean isPlaying() {
        // A started player counts as playing only while currentId is set.
        if (super.currentId == -1) {
            return false;
        } else if (((Player) super.getPlayer()).getState() == Player.STARTED) {
                return true;
        } 
        
        return false;
    }
}
