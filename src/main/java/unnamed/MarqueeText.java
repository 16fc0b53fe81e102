/*
 * Draws one line of text in a horizontal band, centring it when it fits and otherwise clipping it
 * and sliding it left and back with pauses at the ends. setWidth must be called before draw, since
 * draw compares the text width against scrollRange; reset returns the text to the start and holds
 * it for three seconds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MarqueeText implements Tickable {
    private int offset;
    private int scrollRange;
    private int padding;
    private long nextTickTime;
    private int alignment;
    private boolean reverse = false;
    private long pauseUntil;

    public MarqueeText() {
        this.offset = 0;
        this.padding = 1;
        this.alignment = 2;
        this.reverse = false;
        this.pauseUntil = 0L;
    }
    
    public final void setAlignment(int alignment) {
        if (alignment > 2) {
            alignment = 2;
        }
        this.alignment = alignment;
    }
    
    public final void setWidth(final int width) {
        // Padding is taken from both sides: width 100 with padding 1 gives a range of 98.
        this.scrollRange = width - (this.padding << 1);
    }
    
    public final void reset() {
        this.offset = 0;
        this.nextTickTime = System.currentTimeMillis() + 3000L;
    }
    
    public final int draw(final Graphics graphics, final TextRenderer textRenderer, final StringBuffer sb, int x, int y, int anchor) {
        if (sb == null) {
            return 0;
        }
        boolean clipped = false;
        final int textWidth = textRenderer.measureWidth(sb);
        final int baseline = textRenderer.maxBaseline;
        final int textHeight = textRenderer.measureHeight(sb.toString().toCharArray());
        // Anchor bits 0x200 and 0x400 move y up by half or all of the text height and are stripped
        // before the anchor reaches the renderer.
        if ((anchor & 0x200) != 0x0) {
            y -= textHeight / 2;
            anchor &= ~0x200;
        }
        else if ((anchor & 0x400) != 0x0) {
            y -= textHeight;
            anchor &= ~0x400;
        }
        int flags = anchor | 0x100;
        if (textWidth >= this.scrollRange) {
            // text does not fit: clip and scroll it back and forth
            clipped = true;
            if (flags == 8448) {
                x -= this.scrollRange;
            }
            graphics.setClip(x + this.padding, y, this.scrollRange, textRenderer.lineHeight);
            long currentTimeMillis;
            // Moves at most one pixel per 100 ms, whatever the frame rate.
            if ((currentTimeMillis = System.currentTimeMillis()) > this.nextTickTime) {
                this.nextTickTime = currentTimeMillis + 100L;
                if (!this.reverse) {
                    // Slides left until the text's right end meets the band's right edge, then
                    // slides back until offset returns to 0.
                    if (this.offset + textWidth > this.scrollRange) {
                        --this.offset;
                    }
                    else {
                        this.updateDirection();
                    }
                }
                else if (this.offset < 0) {
                    ++this.offset;
                }
                else {
                    this.updateDirection();
                }
            }
            x += this.offset;
            flags = 2304;
        }
        else if (this.alignment == 2) {
            // Centres fitting text: range 98 and width 60 move x by 19.
            x += this.scrollRange - textWidth >> 1;
            flags = 2048;
        }
        textRenderer.draw(graphics, sb, x + this.padding, y, flags);
        if (clipped) {
            graphics.setClip(0, 0, 180, 320);
        }
        return baseline;
    }
    
    private void updateDirection() {
        // A pauseUntil of -1 means no pause is running: the first call at an end starts a 600 ms
        // pause and the direction flips on the first call after it; because pauseUntil starts at
        // 0, the very first end flips at once.
        if (this.pauseUntil == -1L) {
            this.pauseUntil = System.currentTimeMillis() + 600L;
        }
        else if (this.pauseUntil < System.currentTimeMillis()) {
            this.reverse = !this.reverse;
            this.pauseUntil = -1L;
        }
    }
}
