/*
 * Passes single bytes on to a SoundPlayer, and negative bytes are dropped without reaching the
 * player.
 */
package unnamed;

public final class ByteWriter {

    private SoundPlayer out = null;

    public ByteWriter(SoundPlayer out) {

        this.out = out;
    }

    public final void write(byte b) {

        if(b < 0) {

            return;
        }

        out.play(b);
    }
}
