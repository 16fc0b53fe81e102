/*
 * Plays one named frame sequence from either a tile set or a loaded sprite set. advance adds
 * elapsed time, steps frameIndex and tells each listener the new frame's value, then reports the
 * sequence name once the sequence's full length has passed. load must run first, because it
 * creates the listener list that restart walks.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpriteAnimator {
    private TileSet renderer;
    private AssetLoader sprites;
    private int elapsed;
    public short frameIndex;
    public DataRecord sequence;
    private byte finished;
    private Vector listeners;

    public SpriteAnimator(AssetLoader sprites) {
        this.sprites = sprites;
        this.renderer = null;
    }

    protected SpriteAnimator(TileSet renderer) {
        this.renderer = renderer;
        this.sprites = null;
    }

    public final boolean load(String name) {
        this.listeners = new Vector(2);
        return this.selectSequence(name);
    }

    /**
     * Registers the listener and immediately sends it the current frame value.
     */
    public final void addListener(Listener listener) {
        this.listeners.addElement(listener);
        listener.onValue(this.sequence.values[this.frameIndex]);
    }

    public final void advance(int delta) {
        if (this.finished == 1) {
            return;
        }
        this.elapsed += delta;

        int lastFrame = this.sequence.flags - 1;
        // Each of the sequence.flags frames lasts sequence.count units. For example, with flags 4
        // and count 100, elapsed 250 gives frame 2 and elapsed 430 overflows by 30.
        int targetFrame = Math.min(this.elapsed / this.sequence.count, lastFrame);
        while (this.frameIndex < targetFrame) {
            ++this.frameIndex;
            short value = this.sequence.values[this.frameIndex];

            for (int i = 0; i < this.listeners.size(); ++i) {
                ((Listener) this.listeners.elementAt(i)).onValue(value);
            }
        }

        int overflow;
        // At the end, elapsed is clamped, finished is set and onText is sent. The leftover time is
        // then fed back in, which has an effect only if a listener started a new sequence, since
        // restart clears finished.
        if ((overflow = this.elapsed - this.sequence.flags * this.sequence.count) > 0) {
            this.elapsed -= overflow;
            this.finished = 1;

            for (int i = 0; i < this.listeners.size(); ++i) {
                ((Listener) this.listeners.elementAt(i)).onText(this.sequence.name);
            }

            this.advance(overflow);
        }
    }

    public final void draw(Graphics graphics, int x, int y) {
        if (this.renderer != null) {
            // Tile mode draws the frame value as a tile index. Sprite mode instead looks up
            // offsets and a source region per frame in the pack tables.
            this.renderer.drawTile(graphics, x, y, this.sequence.values[this.frameIndex]);
            return;
        }
        AssetLoader loader = this.sprites;
        short frame = this.sequence.values[this.frameIndex];
        ImageResource image = loader.sprite != null ? loader.sprite.sheet : loader.image;
        int drawX = x + loader.pack.flags[0][frame];
        int drawY = y + loader.pack.durations[0][frame];
        if (loader.sprite != null) {
            drawX -= loader.sprite.offsetX;
            drawY -= loader.sprite.offsetY;
        }

        image.drawRegion(graphics, drawX, drawY, loader.pack.widths[0][frame], loader.pack.heights[0][frame], loader.pack.xs[0][frame], loader.pack.ys[0][frame]);
    }

    public final void restart() {
        this.elapsed = 0;
        this.frameIndex = 0;
        this.finished = 0;
        short value = this.sequence.values[this.frameIndex];

        for (int i = 0; i < this.listeners.size(); ++i) {
            ((Listener) this.listeners.elementAt(i)).onValue(value);
        }

    }

    public final boolean selectSequence(String name) {
        if (this.renderer != null) {
            this.sequence = this.renderer.findAnimation(name);
        } else {
            this.sequence = this.sprites.sprite.findAnimation(name);
        }

        // An unknown name leaves sequence null, so draw and advance must not run until a sequence
        // is found.
        if (this.sequence == null) {
            return false;
        } else {
            this.restart();
            return true;
        }
    }
}
