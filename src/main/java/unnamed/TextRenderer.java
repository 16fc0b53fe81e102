/*
 * Draws text with a bitmap font whose glyph metrics come from the inherited pack and whose glyph
 * order is given by the chars string. layoutText word-wraps a StringBuffer to the box set by
 * setBounds, turning spaces into '~' breaks and recording line starts in lineStarts. drawPage
 * copies the visible lines, from firstLine for visibleLineCount lines, into pageChars and passes
 * them to drawChars, which aligns, clips and blits each glyph. setBounds must come before
 * layoutText, since wrapping and paging read the box size, and scroll or layoutText mark the page
 * for rebuilding.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Bitmap font text renderer with word wrapping, alignment and paging; '~' marks a line break.
public final class TextRenderer extends AssetLoader {
    private String glyphChars;
    private int spacing;
    /**
     * The largest glyph y offset plus height, which is the lowest pixel any glyph reaches below
     * the line top.
     */
    public int maxBaseline;
    public int lineHeight;
    /**
     * Half of the largest flags plus widths value over all glyphs.
     */
    public int spaceWidth;
    public int lineCount;
    /**
     * Index of the first line on the current page.
     */
    public int firstLine;
    public int visibleLineCount;
    public int padding;
    /**
     * Box size with padding removed from both sides by setBounds.
     */
    private int boxWidth;
    private int boxHeight;
    private int textHeight;
    private char[] textChars;
    /**
     * Character index where each line begins; entries after the first point at the '~' that ends
     * the previous line, and the entry after the last line holds the text length. Room for 300
     * entries.
     */
    private short[] lineStarts;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private String cachedText;
    private char[] cachedChars;
    private int cachedMaxWidth;
    private char[] pageChars;
    /**
     * Set when the layout or scroll position changes, so drawPage rebuilds pageChars.
     */
    private boolean dirty;
    private int savedBoxWidth;
    private int savedBoxHeight;

    /**
     * Both constructors fix the gap between glyphs at 1 pixel whatever defaultSpacing is.
     */
    public TextRenderer(String s, String chars, int defaultSpacing) {
        super(s);
        initialize(chars, 1);
    }

    public TextRenderer(String s, String chars, int defaultSpacing, byte[] clut) {
        super(s, clut, true);
        initialize(chars, 1);
    }

    private void initialize(String chars, int lineSpacing) {
        // Scans every glyph of the first pack set for the deepest glyph bottom and the widest
        // footprint; lineHeight then adds a 1-pixel gap below the deepest glyph.
        for (int i = 0; i < pack.frameSize; i++) {
            maxBaseline = Math.max(maxBaseline, pack.durations[0][i] + pack.heights[0][i]);
            spaceWidth = Math.max(spaceWidth, pack.flags[0][i] + pack.widths[0][i]);
        }
        glyphChars = chars;
        spacing = lineSpacing;
        lineHeight = maxBaseline + 1;
        spaceWidth >>= 1;
        padding = 2;
        lineStarts = new short[300];
    }

    public final void draw(Graphics g, StringBuffer text, int x, int y, int anchor) {
        String s = text.toString();
        char[] fontBuffer = s.toCharArray();
        drawChars(g, fontBuffer, x, y, anchor, 0);
    }

    /**
     * A lineSpacing of zero or less falls back to lineHeight. The low byte of anchor aligns text
     * in the box: low nibble 1 left, 2 centre, 4 right; bits 0x10 top, 0x20 centre, 0x40 bottom;
     * other values act as left or top with padding.
     */
    private void drawChars(Graphics g, char[] chars, int x, int y, int anchor, int lineSpacing) {
        if (lineSpacing <= 0) {
            lineSpacing = lineHeight;
        }

        // Apply box alignment
        if ((anchor & 0xFF) != 0) {
            int horizAlign = anchor & 0xF;
            int vertAlign = anchor & 0xF0;
            int lineWidth = boxWidth;
            int firstLineWidth = measureLine(chars, 0);
            int p = padding;

            // Horizontal
            switch (horizAlign) {
                case 1: x = x + p; break;
                // Centring uses only the first line's width. Example: boxWidth 100, a first line
                // of 40 and padding 2 move x by 30 + 2.
                case 2: x = x + (lineWidth - firstLineWidth >> 1) + p; break;
                case 4: x = x + (lineWidth - firstLineWidth) + p; break;
                default: x = x + p; break;
            }

            // Vertical
            int contentH = boxHeight;
            int totalH = textHeight;
            int pad = padding;
            switch (vertAlign) {
                // Centres textHeight from layoutText within the box less padding on both sides,
                // then adds the top padding back.
                case 32: y = y + (contentH - (pad << 1) - totalH >> 1) + pad; break;
                case 16: y = y + pad; break;
                // Bottom alignment applies only when the text is shorter than the box; taller text
                // starts at the top.
                case 64: y = (totalH < contentH) ? y + contentH - totalH + pad : y + pad; break;
                default: y = y + pad; break;
            }
        }

        int len = chars.length;
        int drawX = x;
        int drawY = y;
        int charDrawIdx = 0;

        // Remember the current clip
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
        int clipMaxX = clipX + clipWidth;
        int clipMaxY = clipY + clipHeight;

        // Vertical alignment
        if ((anchor & 512) != 0) {
            drawY -= measureHeight(chars) >> 1;
        } else if ((anchor & 1024) != 0) {
            drawY -= measureHeight(chars);
        }

        // Skip characters until reaching clip region
        while (drawY + maxBaseline < clipY && charDrawIdx < len) {
            if (chars[charDrawIdx] == '~') {
                drawY += lineSpacing;
            }
            charDrawIdx++;
        }

        // Horizontal alignment
        if ((anchor & 4096) != 0) {
            drawX -= measureLine(chars, charDrawIdx) >> 1;
        } else if ((anchor & 8192) != 0) {
            drawX -= measureLine(chars, charDrawIdx);
        }

        // Draw characters
        int glyphWidth = 0;
        while (charDrawIdx < len) {
            char c = chars[charDrawIdx];
            if (c == '~') {
                // Newline: skip to next line
                drawX = x;
                drawY += lineSpacing;
                // A line starting below the clip bottom ends drawing.
                if (drawY > clipMaxY) break;
                if ((anchor & 4096) != 0) {
                    drawX -= measureLine(chars, charDrawIdx + 1) >> 1;
                } else if ((anchor & 8192) != 0) {
                    drawX -= measureLine(chars, charDrawIdx + 1);
                }
            } else {
                if (c == ' ') {
                    glyphWidth = spaceWidth;
                } else {
                    // Once drawX passes the clip's right edge, the rest of the line is skipped up
                    // to its '~', so the break is still handled.
                    if (drawX < clipMaxX) {
                        int glyph = glyphIndex(c);
                        // A character missing from the font draws nothing and advances by the last
                        // glyphWidth used.
                        if (glyph >= 0) {
                            glyphWidth = pack.widths[0][glyph];
                            // Only glyphs that overlap the clip horizontally are drawn.
                            if (drawX > -glyphWidth && drawX + glyphWidth > clipX) {
                                super.image.drawRegion(g, drawX, drawY + pack.durations[0][glyph],
                                    glyphWidth, pack.heights[0][glyph], pack.xs[0][glyph], pack.ys[0][glyph]);
                            }
                        }
                    } else {
                        // Skip past this line if beyond clip
                        while (charDrawIdx + 1 < len && chars[charDrawIdx + 1] != '~') {
                            charDrawIdx++;
                        }
                    }
                }
                drawX += glyphWidth + spacing;
            }
            charDrawIdx++;
        }

        // Restore clip
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void drawAt(Graphics g, int x, int y, int anchor) {
        drawPage(g, x, y, anchor, 0);
    }

    public final void drawPage(Graphics g, int x, int y, int anchor, int linePaddingParam) {
        if (pageChars == null || dirty) {
            int strippedChars = 0;
            int lineStartOffset = 0;
            int lastLine = firstLine + visibleLineCount;
            if (firstLine != 0) {
                lineStartOffset = 1;
            }
            pageChars = new char[lineStarts[lastLine] - lineStarts[firstLine] - lineStartOffset];
            for (int i = lineStarts[firstLine] + lineStartOffset; i < lineStarts[lastLine]; i++) {
                pageChars[strippedChars++] = textChars[i];
            }
            dirty = false;
        }
        drawChars(g, pageChars, x, y, anchor, linePaddingParam);
    }

    public final int stringWidth(String s) {
        char[] chars = s.toCharArray();
        return measureLine(chars, 0);
    }

    /**
     * Wraps the text to boxWidth, resets paging to the first line and returns the visible page
     * height. The same text at the same width reuses the cached characters and the lineStarts left
     * by the previous call.
     */
    public final int layoutText(StringBuffer text) {
        String s = text.toString();
        int boxWidth = this.boxWidth;
        // Use cached if text and width configuration match the last layout operation.
        char[] cachedResult;
        if (s.equals(this.cachedText) && this.cachedMaxWidth == boxWidth) {
            cachedResult = this.cachedChars;
        } else {
            short len = (short) s.length();
            int lineLen = 0;
            int lineIdx = 0;
            this.lineStarts[lineIdx++] = 0;
            char[] chars = s.toCharArray();
            for (short charIdx = 0; charIdx < len; charIdx++) {
                // At each space the following word is measured, stopping once it already
                // overflows; if the line, the word and a space together exceed boxWidth, the space
                // becomes '~'. A single word wider than the box is never split.
                if (chars[charIdx] == ' ') {
                    int wordWidth = 0;
                    for (int i = charIdx + 1; i < len && chars[i] != ' ' && chars[i] != '~' && lineLen + wordWidth <= boxWidth; i++) {
                        int glyph = this.glyphIndex(chars[i]);
                        // Characters missing from the font are measured with glyph 0's width.
                        wordWidth += this.pack.widths[0][glyph < 0 ? 0 : glyph] + this.spacing;
                    }
                    if (lineLen + wordWidth + this.spaceWidth + this.spacing > boxWidth) {
                        chars[charIdx] = '~';
                    } else {
                        lineLen += this.spaceWidth + this.spacing;
                    }
                }
                if (chars[charIdx] != '~' && chars[charIdx] != ' ') {
                    int glyph = this.glyphIndex(chars[charIdx]);
                    lineLen += this.pack.widths[0][glyph < 0 ? 0 : glyph] + this.spacing;
                } else if (chars[charIdx] == '~') {
                    lineLen = 0;
                    this.lineStarts[lineIdx++] = charIdx;
                }
            }
            this.lineStarts[lineIdx] = len;
            this.cachedText = s;
            this.cachedChars = chars;
            this.cachedMaxWidth = boxWidth;
            cachedResult = chars;
        }
        textChars = cachedResult;
        lineCount = countLines(textChars);
        visibleLineCount = lineCount;
        textHeight = measureHeight(textChars);
        firstLine = 0;
        // When the text is taller than the box, only the whole lines that fit are shown. Example:
        // boxHeight 50, lineHeight 12 and six lines give visibleLineCount 4 and textHeight 48.
        if (textHeight > boxHeight) {
            visibleLineCount = boxHeight / lineHeight;
            textHeight = visibleLineCount * lineHeight;
        }
        dirty = true;
        return textHeight;
    }

    /**
     * width and height are outer sizes with padding taken from both sides, so width 104 with
     * padding 2 gives boxWidth 100.
     */
    public final void setBounds(int width, int height) {
        boxWidth = width - (padding << 1);
        boxHeight = height - (padding << 1);
    }

    /**
     * saveBounds and restoreBounds keep a single saved box size, so a temporary setBounds can be
     * undone.
     */
    public final void saveBounds() {
        savedBoxWidth = boxWidth;
        savedBoxHeight = boxHeight;
    }

    public final void restoreBounds() {
        boxWidth = savedBoxWidth;
        boxHeight = savedBoxHeight;
    }

    /**
     * Sums widths from index up to the next '~' or the end; every character, the last included,
     * adds spacing after it.
     */
    private int measureLine(char[] chars, int index) {
        int totalWidth = 0;
        for (int i = index; i < chars.length; ) {
            char c = chars[i++];
            int charWidth;
            if (c == ' ') {
                charWidth = spaceWidth;
            } else if (c == '~') {
                return totalWidth;
            } else {
                int glyph = glyphIndex(c);
                charWidth = pack.widths[0][glyph < 0 ? 0 : glyph];
            }
            totalWidth += charWidth + spacing;
        }
        return totalWidth;
    }

    public final int measureWidth(StringBuffer text) {
        String s = text.toString();
        char[] chars = s.toCharArray();
        return measureLine(chars, 0);
    }

    /**
     * One more than the number of '~', so empty input counts as one line.
     */
    private static int countLines(char[] chars) {
        int count = 1;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '~') {
                count++;
            }
        }
        return count;
    }

    public final int measureHeight(char[] chars) {
        int lines = countLines(chars);
        int height = lineHeight * lines;
        return height;
    }

    public final int measureHeight(StringBuffer text) {
        String s = text.toString();
        char[] chars = s.toCharArray();
        return measureHeight(chars);
    }

    /**
     * Looks up c in glyphChars, then its other case, and returns -1 when neither is present.
     */
    public final int glyphIndex(char c) {
        int idx = glyphChars.indexOf(c);
        if (idx >= 0) {
            return idx;
        }
        if (Character.isLowerCase(c)) {
            return glyphChars.indexOf(Character.toUpperCase(c));
        }
        if (Character.isUpperCase(c)) {
            return glyphChars.indexOf(Character.toLowerCase(c));
        }
        return idx;
    }

    public final boolean hasPreviousPage() {
        return firstLine != 0;
    }

    /**
     * True until the page's last line reaches lineCount.
     */
    public final boolean hasNextPage() {
        return firstLine + visibleLineCount != lineCount;
    }

    /**
     * Direction 0 moves up one line and 1 moves down one, clamped to 0 and to lineCount -
     * visibleLineCount; any direction marks the page dirty.
     */
    public final void scroll(byte direction) {
        if (direction == 0) {
            firstLine--;
            if (firstLine < 0) {
                firstLine = 0;
            }
        } else if (direction == 1) {
            firstLine++;
            if (firstLine > lineCount - visibleLineCount) {
                firstLine = lineCount - visibleLineCount;
            }
        }
        dirty = true;
    }
}
