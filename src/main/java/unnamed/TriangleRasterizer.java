/*
 * Draws a palette-indexed 3D scene in software into an ARGB int buffer, then copies that buffer
 * into an offscreen image. renderScene projects every level vertex to screen space and may
 * depth-sort the faces. It hands each face to drawFace, which clips the face's triangles at the
 * camera near plane, culls them by screen box and winding, and fills them as textured or flat
 * spans. drawFace then projects, scales and blits the face's sprites through drawSprite. The
 * scratch vectors and vertex tables are static, so all instances and the static findFaceAt share
 * them, and these calls must not overlap. drawFlushFrame copies the buffer into the image and
 * paintTo shows it at the stored origin.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TriangleRasterizer {

    /**
     * Scratch texture coordinates for the near-clipped polygon. Only their y component is
     * interpolated or copied, and clipping one triangle yields at most four entries.
     */
    private static final Vec2[] __SHADER_TABLE = {new Vec2(), new Vec2(), new Vec2(), new Vec2(), new Vec2(), new Vec2()};
    /**
     * Scratch screen vertices of the near-clipped polygon, filled by drawFace in edge order. Three
     * entries form one triangle, and four form two triangles that share vertex 0.
     */
    private static final Point[] __VERTEX_TABLE = {new Point(), new Point(), new Point(), new Point(), new Point(), new Point()};
    /**
     * Scratch vectors reused by renderScene, drawFace and the static findFaceAt, so none of these
     * may run concurrently.
     */
    private static final Vector3 __p0 = new Vector3();
    private static final Vector3 __p1 = new Vector3();
    private static final Vector3 __p2 = new Vector3();
    private static final Point __pt1 = new Point();
    private static final Point __pt2 = new Point();
    /**
     * Copies of one triangle's three position indices and three texture-coordinate indices,
     * refreshed by drawFace for each triangle.
     */
    private static final short[] __vindices = new short[3];
    private static final short[] __vindices0 = new short[3];
    /**
     * 128 values from FixedMath.nextSeed, indexed by a rolling counter masked to 0x7f, giving
     * each textured span a varying horizontal texture start.
     */
    private static final int[] shadeTable = new int[128];
    public final Graphics frameGraphics;
    private final Image frameImage;
    /**
     * Row-major ARGB frame buffer of width*height entries. The drawing routines index it as y *
     * clip.tag + x, so clip.tag has to equal the buffer width.
     */
    private final int[] pixels;
    /**
     * Current drawing rectangle. Its left, top, right and bottom are inclusive edges, and every
     * drawing routine clips against it.
     */
    private final Bounds clip = new Bounds();
    private final Bounds bounds = new Bounds();
    /**
     * Bitmaps keyed by name hash, filled by loadObject; this class never removes entries.
     */
    private final Hashtable objectCache;
    /**
     * Faces collected for depth sorting. The fixed size of 178 caps how many slots one sorted
     * render can hold.
     */
    private final Ranked[] pendingFaces;
    private final Bounds tempRect = new Bounds();
    /**
     * Faces that renderScene forces to the two ends of the sort order; both are cleared after each
     * render.
     */
    private ComponentStack firstFace;
    private ComponentStack lastFace;
    private Binding materialOverride;
    private int originX;
    private int originY;
    /**
     * Bits for one renderScene call: 1 sorts faces by depth, 2 takes the texture from
     * materialOverride, 4 skips sprites unless 8 is also set, 8 fills triangles with one flat
     * colour and draws sprites as dots, and 0x10 skips the triangles.
     */
    private int renderFlags = 0;
    private StateHolder currentScene;
    private int pendingCount;
    /**
     * 256 opaque ARGB colours read from the palette resource, with the transparent entry set to 0.
     */
    private int palette[];
    /**
     * Palette index that drawSprite treats as see-through. It stays 0 unless the palette has a
     * magenta entry.
     */
    private byte transparentIndex;

    /**
     * Arguments i and j are the on-screen origin used by paintTo, k and l are the buffer width and
     * height, and s names the palette resource. The pixel buffer, the image and a full-size clip
     * are created before the palette is read. The static shadeTable is refilled from
     * FixedMath.nextSeed on every construction.
     */
    public TriangleRasterizer(String s, int i, int j, int k, int l, int i1, byte byte0) {
        bounds.setBounds(0, 0, k, l, k);
        clip.copyFrom(bounds);
        originX = i;
        originY = j;
        objectCache = new Hashtable(26);
        pixels = new int[k * l];
        pendingFaces = new Ranked[178];
        frameImage = Image.createImage(k, l);
        frameGraphics = frameImage.getGraphics();
        readPalette(ResourceStore.loadPackageEntry(s));

        Point point = new Point();
        for (int j1 = 0; j1 < 128; j1++) {
            FixedMath.nextSeed(point);
            shadeTable[j1] = point.x;
        }

    }

    /**
     * Returns the cached bitmap for the resource name, loading it on first use under a key that
     * holds StringHasher.hash of the name. Width is read big-endian from header bytes 5 and 6,
     * height from bytes 7 and 8, and pixel indices start at byte 9. A missing resource returns
     * null and is not cached, so it is looked up again on the next call.
     */
    public final Bitmap loadObject(String s) {
        Object obj = null;
        CacheKey cacheKey = new CacheKey();
        CacheKey cacheKey1 = cacheKey;
        int i = StringHasher.hash(s);
        CacheKey cacheKey2 = cacheKey;
        cacheKey.hash = i;
        Bitmap bitmap;
        if ((bitmap = (Bitmap) objectCache.get(cacheKey1)) != null) {
            return bitmap;
        }
        byte abyte0[] = ResourceStore.loadPackageEntry(s);
        if (abyte0 == null)
            return null;
        short word0 = (short) (abyte0[5] << 8 & 0xff00 | abyte0[6] & 0xff);
        short word1 = (short) (abyte0[7] << 8 & 0xff00 | abyte0[8] & 0xff);
        bitmap = new Bitmap(word0, word1, abyte0, 9);
        objectCache.put(cacheKey1, bitmap);
        return bitmap;
    }

    /**
     * Sets the binding whose bitmap replaces every face texture while render flag 2 is on;
     * renderScene resets it to null at the end of each call.
     */
    public final void clearMaterialOverride(Binding binding) {
        materialOverride = binding;
    }

    /**
     * Expects byte 5 to be 0, otherwise throws, and reads 256 RGB triplets starting at byte 7. The
     * last entry equal to 0xff00ff becomes transparentIndex, and every entry gets alpha 0xff
     * before the transparent one is overwritten with 0. Returns the palette array in place before
     * the call, which is null on the first call; the constructor ignores it.
     */
    private int[] readPalette(byte abyte0[]) {
        if (abyte0[5] != 0)
            throw new RuntimeException("Palette data stream specified less than 256 colors");
        int ai[] = palette;
        // magenta marks the transparent palette entry
        for (int i = 0; i < 768; i += 3)
            if (0xff00ff == ((abyte0[7 + i + 0] << 16) & 0xff0000 | (abyte0[7 + i + 1] << 8) & 0xff00 | abyte0[7 + i + 2] & 0xff))
                transparentIndex = (byte) (i / 3);

        palette = new int[256];
        for (int j = 0; j < 256; j++)
            palette[j] = 0xff000000 | ((255 & abyte0[7 + j * 3 + 0]) << 16) | ((255 & abyte0[7 + j * 3 + 1]) << 8) | (255 & abyte0[7 + j * 3 + 2]);

        // The 255 & mask widens the signed byte, so index 200, stored as -56, still selects entry
        // 200.
        palette[255 & transparentIndex] = 0;
        return ai;
    }

    /**
     * Sets the clip to the rectangle i, j, k, l only when that rectangle lies wholly inside the
     * buffer bounds; otherwise the clip is left unchanged and false is returned. The buffer width
     * is passed as the row stride, so pixel indexing stays correct.
     */
    public final boolean setClipIfInside(int i, int j, int k, int l) {
        tempRect.setBounds(i, j, k, l, k);
        Bounds bounds1 = this.bounds;
        Bounds bounds2 = tempRect;
        Bounds bounds4 = bounds1;
        Bounds bounds5 = tempRect;
        boolean flag;
        if (!(flag = bounds5.left >= bounds4.left && bounds5.top >= bounds4.top && bounds5.right <= bounds4.right && bounds5.bottom <= bounds4.bottom))
            return false;
        clip.setBounds(i, j, k, l, bounds.width);
        return flag;
    }

    public final Bounds getClip() {
        return clip;
    }

    public final Bounds getBounds() {
        return bounds;
    }

    /**
     * Restores the clip to the whole buffer, including its row stride.
     */
    public final void resetClip() {
        clip.copyFrom(bounds);
    }

    /**
     * Scales the sprite's source bitmap to word0 by word1 screen pixels with its top-left corner
     * at point, stepping through the source in 16.16 fixed point. For a 32-pixel-wide source drawn
     * 16 pixels wide, the x step is (32 << 16) / 16 = 0x20000, two texels per screen pixel. Pixels
     * equal to transparentIndex are skipped, and point is moved to the clipped corner. The two
     * sizes are divisors, so callers pass values above zero.
     */
    public final void drawSprite(Display2 display2, Point point, short word0, short word1) {
        int i = 0;
        int j = 0;
        int k = word0;
        int l = word1;
        byte i1 = transparentIndex;
        int j1 = (display2.owner.width << 16) / k;
        int k1 = (display2.owner.height << 16) / l;
        if (point.x < clip.left) {
            if (point.x + k < clip.left)
                return;
            // Clipping on the left advances the source x by the hidden columns times the step and
            // narrows the span. A sprite that lies wholly left of the clip returns early.
            i += (clip.left - point.x) * j1;
            k -= clip.left - point.x;
            point.x = clip.left;
        }
        if (point.y < clip.top) {
            if (point.y + l < clip.top)
                return;
            j += (clip.top - point.y) * k1;
            l -= clip.top - point.y;
            point.y = clip.top;
        }
        if (point.x + k - 1 > clip.right)
            k = clip.right - point.x + 1;
        if (point.y + l - 1 > clip.bottom)
            l = clip.bottom - point.y + 1;
        // Amount to add after each row to reach the next row's first pixel, since i2 has already
        // moved k pixels along the row.
        int l1 = clip.tag - k;
        int i2 = point.y * clip.tag + point.x;
        byte abyte0[] = display2.owner.pixels;
        while (l > 0) {
            int j2 = i;
            // The source row start comes from the integer part of the 16.16 y position.
            int k2 = display2.owner.width * (j >> 16);
            for (int l2 = k - 1; l2 >= 0; l2--) {
                byte byte0;
                if ((byte0 = abyte0[k2 + (j2 >> 16)]) != i1)
                    pixels[i2] = palette[255 & byte0];
                i2++;
                j2 += j1;
            }

            j += k1;
            l--;
            i2 += l1;
        }
    }

    /**
     * Converts every level vertex to screen space, then draws each slot's face: in depth order
     * when flag 1 is set, in slot order otherwise. first and last get the largest and smallest
     * ranks, so they land at the two ends of the sort. Afterwards all per-call state, including
     * materialOverride, is reset, so i, first and last apply to this call only.
     */
    public final void renderScene(StateHolder stateHolder, ComponentStack first, ComponentStack last, int i) {
        // Seeds the per-span texture start sequence from the camera viewport x.
        shadeOffset = stateHolder.mode.viewport.x;
        firstFace = first;
        lastFace = last;
        renderFlags = i;
        currentScene = stateHolder;
        SceneGraph sg = stateHolder.state;
        CellGrid grid = sg.level;
        Vec3[] wp = grid.cells;
        Vector3[] vp = grid.tiles;
        Camera2 cam = currentScene.mode;
        // Each cell is projected into its tile, and the tile is then turned into screen
        // coordinates in place, so drawFace finds screen positions in the tiles.
        for (int n = 0; n < wp.length; n++) {
            cam.projectVertex(wp[n], vp[n]);
            cam.toScreenPoint(vp[n], vp[n]);
        }
        int j = sg.slots.length;
        if ((renderFlags & 1) != 0) {
            for (int k = 0; k < j; k++) {
                ComponentStack ab3 = sg.slots[k];
                cam.projectPoint(ab3.center, __p0);
                // The rank is the negated view-space depth of the face centre.
                ab3.rank = -__p0.z;
                pendingFaces[pendingCount++] = ab3;
            }

            if (null != firstFace)
                firstFace.rank = 0x7fffffff;
            if (null != lastFace)
                lastFace.rank = 0x80000000;
            FixedMath.quickSort(0, pendingCount - 1, pendingFaces);
            for (int l = 0; l < pendingCount; l++) {
                drawFace((ComponentStack) pendingFaces[l]);
                // Entries are cleared after drawing, so the shared array holds no faces between
                // calls.
                pendingFaces[l] = null;
            }

            pendingCount = 0;
        } else {
            for (int i1 = 0; i1 < j; i1++) {
                ComponentStack ab4 = sg.slots[i1];
                drawFace(ab4);
            }

        }
        firstFace = null;
        lastFace = null;
        renderFlags = 0;
        currentScene = null;
        materialOverride = null;
    }

    /**
     * Fills colour i, forced opaque, into a block whose reject test spans x 0 to 180 and y 0 to
     * i1. The fill starts at column j and row k unless the clip edge lies further in. The right
     * end is exclusive: column 180, or clip.right + 1 when the clip is narrower. Rows use
     * bounds.width as the stride.
     */
    public final void fillRect(int i, int j, int k, int l, int i1) {
        int j1 = 180;
        int k1 = i1 + 0;
        if (0 > clip.right || 180 < clip.left || 0 > clip.bottom || k1 < clip.top)
            return;
        if (0 < clip.left)
            j = clip.left;
        if (180 > clip.right)
            j1 = clip.right + 1;
        if (0 < clip.top)
            k = clip.top;
        if (k1 > clip.bottom)
            k1 = clip.bottom + 1;
        int l1 = j1 - j;
        i |= 0xff000000;
        // The outer loop stops when a row start offset reaches the start of row k1.
        int i2 = k1 * bounds.width + j;
        for (int k2 = k * bounds.width + j; k2 < i2; k2 += bounds.width) {
            int l2 = k2 + l1;
            for (int i3 = k2; i3 < l2; i3++)
                pixels[i3] = i;

        }

    }

    /**
     * Copies a k by l block of ARGB source pixels from ai to (i, j), one System.arraycopy per row,
     * clipped to the clip rectangle; k is also the source row stride. For a block at x = -3 with
     * clip.left 0, k1 = 3, so each source row is read from its fourth pixel onward. Pixels are
     * copied as they are, so source alpha is not blended.
     */
    public final void drawPixels(int ai[], int i, int j, int k, int l) {
        int i1 = i + k;
        int j1 = j + l;
        if (i > clip.right || i1 < clip.left || j > clip.bottom || j1 < clip.top)
            return;
        int k1 = 0;
        int l1 = 0;
        if (i < clip.left) {
            k1 = clip.left - i;
            i = clip.left;
        }
        if (i1 > clip.right)
            i1 = clip.right + 1;
        if (j < clip.top) {
            l1 = clip.top - j;
            j = clip.top;
        }
        if (j1 > clip.bottom)
            j1 = clip.bottom + 1;
        int i2 = i1 - i;
        int j2 = l1 * k + k1;
        // Source offset where copying stops: the clipped row count times k past the start.
        int k2 = j2 + (j1 - j) * k;
        int l2 = j * bounds.width + i;
        while (j2 < k2) {
            System.arraycopy(ai, j2, pixels, l2, i2);
            j2 += k;
            l2 += bounds.width;
        }
    }

    /**
     * Copies the whole buffer into frameImage with alpha processing on. Call this before paintTo
     * so the image shows the current frame.
     */
    public final void drawFlushFrame() {
        frameGraphics.drawRGB(pixels, 0, bounds.width, 0, 0, bounds.width, bounds.height, true);
    }

    /**
     * Draws the last flushed frame at the origin given to the constructor; anchor 0 means
     * top-left.
     */
    public final void paintTo(Graphics graphics) {
        graphics.drawImage(frameImage, originX, originY, 0);
    }

    // Finds the face under the entity's x/z position and places the entity on it
    public static ComponentStack findFaceAt(StateHolder stateHolder, Entity entity) {
        int i = 0;
        // flags stays 0 when no face contains the position.
        entity.flags = 0;
        SceneGraph sg = stateHolder.state;
        CellGrid grid = sg.level;
        Vec3[] vertices = grid.cells;
        i = sg.slots.length;
        for (int j = 0; j < i; j++) {
            ComponentStack ab = sg.slots[j];
            // Slots are skipped when x or z lies outside their box.
            if (entity.transform.x > ab.max.x || entity.transform.x < ab.min.x || entity.transform.z > ab.max.z || entity.transform.z < ab.min.z)
                continue;
            int k = ab.ids.data.length;
            short aword0[] = ab.ids.data;
            // Each group of three indices is one triangle, and ab.current holds one normal index
            // per triangle, hence l / 3.
            for (int l = 0; l < k; l += 3) {
                __p0.set(vertices[aword0[l + 0]]);
                __p1.set(vertices[aword0[l + 1]]);
                __p2.set(vertices[aword0[l + 2]]);
                // Point-in-triangle test on the x/z plane. Each 2D cross product compares the
                // entity with one edge, and a positive result on any edge places it outside.
                // Points exactly on an edge therefore count as inside, given one consistent
                // winding of the triangles in x/z.
                if ((__p0.x - __p2.x) * (entity.transform.z - __p2.z) > (__p0.z - __p2.z) * (entity.transform.x - __p2.x) || (__p1.x - __p0.x) * (entity.transform.z - __p0.z) > (__p1.z - __p0.z) * (entity.transform.x - __p0.x) || (__p2.x - __p1.x) * (entity.transform.z - __p1.z) > (__p2.z - __p1.z) * (entity.transform.x - __p1.x))
                    continue;
                short word0 = ab.current.data[l / 3];
                Vec3 vec3 = sg.listener.cells[word0];
                // Solves the face plane for y. With normal n and vertex p0, n.y * y = n.x*(p0.x -
                // x) + n.y*p0.y + n.z*(p0.z - z). The terms are shifted left by 4 before the sum
                // and the quotient is shifted back, which keeps four extra fraction bits through
                // the division by n.y.
                __p0.x -= entity.transform.x;
                __p0.z -= entity.transform.z;
                entity.transform.y = vec3.x * (__p0.x << 4) + vec3.y * (__p0.y << 4) + vec3.z * (__p0.z << 4);
                entity.transform.y /= vec3.y;
                entity.transform.y >>= 4;
                // A result above all three vertices falls back to the mean of their heights.
                if (entity.transform.y > __p0.y && entity.transform.y > __p1.y && entity.transform.y > __p2.y)
                    entity.transform.y = (__p0.y + __p1.y + __p2.y) / 3;
                entity.vector.set(vec3);
                entity.flags = ab.listener.flags;
                return ab;
            }

        }

        return null;
    }

    /**
     * Draws one face. Each triangle is clipped at the near plane into __VERTEX_TABLE, kept only if
     * its screen box touches the clip and it has the accepted winding, and then filled flat or
     * textured. After that, the face's sprites are scaled and drawn unless the flags exclude them.
     */
    private final void drawFace(ComponentStack ab) {
        if ((renderFlags & 0x10) == 0) {
            Vector3[] vector3 = ab.table.tiles;
            Vec3[] vec3 = ab.table.cells;
            ShortArray sba1 = ab.ids;
            Binding binding = ab.listener;
            Bitmap bitmap = ab.listener.listener;
            int i = sba1.size();
            short aword0[] = __vindices;
            short aword1[] = __vindices0;
            // With flag 2, the override binding's bitmap replaces the face texture, so
            // materialOverride has to be set then.
            if ((renderFlags & 2) != 0)
                bitmap = materialOverride.listener;
            Vec2[] vec2 = binding.left.colors;
            int j = 0;
            while (j < i) {
                System.arraycopy(sba1.data, j + 0, aword0, 0, 3);
                System.arraycopy(binding.right.data, j + 0, aword1, 0, 3);
                int k = 0;
                int flag = 0;
                // Walks the three edges from l to j2. An edge that changes side of the near plane
                // emits its crossing point, and an end vertex at or beyond the plane is emitted
                // too. One vertex behind the plane yields four vertices, two behind yield three,
                // and three behind yield none.
                for (int l = 0; l < 3; l++) {
                    int j2;
                    if ((j2 = l + 1) >= 3)
                        j2 = 0;
                    boolean flag1 = vector3[aword0[l]].z >= currentScene.mode.nearClip;
                    boolean flag2 = vector3[aword0[j2]].z >= currentScene.mode.nearClip;
                    Vec2 vec23;
                    Vec2 vec22;
                    Vec2 vec21;
                    int k2;
                    int l2;
                    if (flag1 != flag2) {
                        // edge crosses the near plane: add the intersection point
                        int j1 = vector3[aword0[j2]].z - vector3[aword0[l]].z;
                        k2 = currentScene.mode.nearClip - vector3[aword0[l]].z;
                        currentScene.mode.projectVertex(vec3[aword0[l]], vector3[aword0[l]]);
                        currentScene.mode.projectVertex(vec3[aword0[j2]], vector3[aword0[j2]]);
                        l2 = FixedMath.mulDiv(vector3[aword0[j2]].x - vector3[aword0[l]].x, k2, j1);
                        int i2 = FixedMath.mulDiv(vector3[aword0[j2]].y - vector3[aword0[l]].y, k2, j1);
                        __p0.x = l2 + vector3[aword0[l]].x;
                        __p0.y = i2 + vector3[aword0[l]].y;
                        __p0.z = currentScene.mode.nearClip;
                        currentScene.mode.toScreen(__p0, __VERTEX_TABLE[k]);
                        currentScene.mode.toScreenPoint(vector3[aword0[l]], vector3[aword0[l]]);
                        currentScene.mode.toScreenPoint(vector3[aword0[j2]], vector3[aword0[j2]]);
                        vec23 = __SHADER_TABLE[k];
                        vec22 = vec2[aword1[j2]];
                        vec21 = vec2[aword1[l]];
                        // Only the texture's v coordinate is interpolated, and flat mode skips it.
                        if ((renderFlags & 8) == 0)
                            vec23.y = (short) (FixedMath.mulDiv(vec22.y - vec21.y, k2, j1) + vec21.y);
                        // Marks the triangle as near-clipped; both fill routines then start each
                        // span one pixel further left.
                        flag = 1;
                        k++;
                    }
                    if (flag2) {
                        __VERTEX_TABLE[k].x = vector3[aword0[j2]].x;
                        __VERTEX_TABLE[k].y = vector3[aword0[j2]].y;
                        if ((renderFlags & 8) == 0)
                            __SHADER_TABLE[k].set(vec2[aword1[j2]]);
                        k++;
                    }
                }

                // Fewer than three vertices means the triangle lies wholly behind the near plane
                // and nothing is drawn.
                if (k >= 3) {
                    // Box test: at least one vertex must lie on the inner side of each clip edge.
                    // The last term is a 2D cross product that rejects triangles of the other
                    // winding.
                    if ((__VERTEX_TABLE[0].x >= clip.left || __VERTEX_TABLE[1].x >= clip.left || __VERTEX_TABLE[2].x >= clip.left) && (__VERTEX_TABLE[0].x <= clip.right || __VERTEX_TABLE[1].x <= clip.right || __VERTEX_TABLE[2].x <= clip.right) && (__VERTEX_TABLE[0].y >= clip.top || __VERTEX_TABLE[1].y >= clip.top || __VERTEX_TABLE[2].y >= clip.top) && (__VERTEX_TABLE[0].y <= clip.bottom || __VERTEX_TABLE[1].y <= clip.bottom || __VERTEX_TABLE[2].y <= clip.bottom) && (__VERTEX_TABLE[0].x - __VERTEX_TABLE[1].x) * (__VERTEX_TABLE[2].y - __VERTEX_TABLE[1].y) < (__VERTEX_TABLE[0].y - __VERTEX_TABLE[1].y) * (__VERTEX_TABLE[2].x - __VERTEX_TABLE[1].x))
                        if ((renderFlags & 8) != 0)
                            drawFlatTriangle(__VERTEX_TABLE, palette[bitmap.pixels[0] & 0xff], 0, flag);
                        else
                            drawTexturedTriangle(__VERTEX_TABLE, __SHADER_TABLE, bitmap, 0, flag);
                    // A fourth vertex is drawn as a second triangle from vertices 0, 2 and 3.
                    // Vertex 0 is copied into slot 1 so both fill routines can read three
                    // consecutive entries starting at offset 1.
                    if (k > 3) {
                        __VERTEX_TABLE[1].copyFrom(__VERTEX_TABLE[0]);
                        if ((__VERTEX_TABLE[1].x >= clip.left || __VERTEX_TABLE[2].x >= clip.left || __VERTEX_TABLE[3].x >= clip.left) && (__VERTEX_TABLE[1].x <= clip.right || __VERTEX_TABLE[2].x <= clip.right || __VERTEX_TABLE[3].x <= clip.right) && (__VERTEX_TABLE[1].y >= clip.top || __VERTEX_TABLE[2].y >= clip.top || __VERTEX_TABLE[3].y >= clip.top) && (__VERTEX_TABLE[1].y <= clip.bottom || __VERTEX_TABLE[2].y <= clip.bottom || __VERTEX_TABLE[3].y <= clip.bottom) && (__VERTEX_TABLE[1].x - __VERTEX_TABLE[2].x) * (__VERTEX_TABLE[3].y - __VERTEX_TABLE[2].y) < (__VERTEX_TABLE[1].y - __VERTEX_TABLE[2].y) * (__VERTEX_TABLE[3].x - __VERTEX_TABLE[2].x))
                            if ((renderFlags & 8) != 0)
                                drawFlatTriangle(__VERTEX_TABLE, palette[bitmap.pixels[0] & 0xff], 1, flag);
                            else {
                                // The texture coordinate follows the copied vertex.
                                __SHADER_TABLE[1].set(__SHADER_TABLE[0]);
                                drawTexturedTriangle(__VERTEX_TABLE, __SHADER_TABLE, bitmap, 1, flag);
                            }
                    }
                }
                j += 3;
            }
        }
        // Sprites are drawn when the face has a stack and either flag 4 is off or flag 8 is on.
        if (null != ab.stack && ((renderFlags & 4) == 0 || (renderFlags & 8) != 0)) {
            Point point = __pt1;
            Point point1 = __pt2;
            short word0 = 0;
            int k1 = ab.top;
            Object obj = null;
            Camera2 cam2;
            // nearClip is set to farClip while sprites are projected, and it is restored to j3 on
            // both exit paths below.
            int j3 = (cam2 = currentScene.mode).nearClip;
            cam2.nearClip = cam2.farClip;
            for (int i3 = 0; i3 < k1; i3++) {
                Display2 display = ab.stack[i3];
                cam2.projectPoint(display.viewport, display.clip);
                // The rank is the negated view depth, used when ab.wrap asks for sorting.
                display.rank = -display.clip.z;
            }

            if ('\0' == cam2.getPadChar()) {
                if (ab.wrap)
                    FixedMath.quickSort(0, k1 - 1, ab.stack);
                for (int k3 = 0; k3 < k1; k3++) {
                    Display2 display1 = ab.stack[k3];
                    if (display1.hasFlag(1)) {
                        if (ShotController2.debugMode)
                            ;
                    } else if (cam2.toScreen(display1.clip, point)) {
                        short word1 = 0;
                        short word2 = 0;
                        // Screen size comes from projecting a point one sprite height above the
                        // base (one width when visible is false) and measuring the y difference;
                        // the other side scales in proportion. A 16 by 32 sprite whose top lands
                        // 20 pixels above its base gets word1 = 21 and word2 = 16 * 21 / 32 = 10.
                        if (display1.visible) {
                            __p0.set(display1.viewport);
                            __p0.y += display1.height;
                            cam2.projectPoint(__p0, __p0);
                            if (!cam2.toScreen(__p0, point1))
                                continue;
                            word1 = (short) (point.y - point1.y + 1);
                            if (word1 <= 0)
                                continue;
                            word2 = (short) ((display1.width * word1) / display1.height);
                            if (word2 <= 0)
                                continue;
                        } else {
                            __p0.set(display1.viewport);
                            __p0.y += display1.width;
                            cam2.projectPoint(__p0, __p0);
                            if (!cam2.toScreen(__p0, point1))
                                continue;
                            word2 = (short) (point.y - point1.y + 1);
                            if (word2 <= 0)
                                continue;
                            word1 = (short) ((display1.height * word2) / display1.width);
                            if (word1 <= 0)
                                continue;
                        }
                        // offset moves the anchor by a percentage of the screen size, so x 50 and
                        // y 100 put the base at the bottom centre.
                        point.x -= (word2 * display1.offset.x) / 100;
                        point.y -= (word1 * display1.offset.y) / 100;
                        // Coarse horizontal reject against the camera target rectangle before
                        // drawSprite does its own clipping.
                        if ((point.x >= cam2.target.left || point.x + word2 >= cam2.target.left) && (point.x <= cam2.target.right || point.x - word2 <= cam2.target.right))
                            drawSprite(display1, point, word2, word1);
                    }
                }
                cam2.nearClip = j3;
                return;
            }
            // When getPadChar is not '\0', sprites are drawn in stack order without sorting, sized
            // from their height and centred on their projected base.
            for (int l3 = 0; l3 < k1; l3++) {
                Display2 display2 = ab.stack[l3];
                if (display2.hasFlag(1) || !cam2.toScreen(display2.clip, point))
                    continue;
                __p0.set(display2.viewport);
                __p0.y += display2.height;
                cam2.projectPoint(__p0, __p0);
                if (!cam2.toScreen(__p0, point1))
                    continue;
                short word3 = (short) (point.y - point1.y + 1);
                short word4;
                if ((word4 = (short) ((display2.width * word3) / display2.height)) <= 0)
                    continue;
                if (word3 <= 0)
                    continue;
                // Centres the sprite on the projected point by half its size.
                point.x -= word4 >> 1;
                point.y -= word3 >> 1;
                if ((renderFlags & 8) != 0) {
                    if (display2.hasFlag(2)) {
                        // Flat mode draws a 2 by 2 dot in getMode's colour instead of the bitmap,
                        // and only for sprites with flag 2.
                        int i1 = point.y * clip.tag + point.x;
                        pixels[i1] = display2.getMode();
                        pixels[i1 + 1] = display2.getMode();
                        pixels[i1 + clip.tag] = display2.getMode();
                        pixels[i1 + clip.tag + 1] = display2.getMode();
                    }
                } else {
                    drawSprite(display2, point, word4, word3);
                }
            }

            cam2.nearClip = j3;
        }
    }

    /**
     * Fills the screen triangle apoint[i..i+2] with an affine texture. Each scanline from the top
     * vertex's row to the lowest row, clipped to the clip rows, gets a left and right x and v by
     * linear interpolation along its edges. u instead starts from shadeTable plus the left-clip
     * offset and steps 256, one texel in 8.8, per pixel, so it does not follow the vertices. j
     * widens each span to the left by that many pixels.
     */
    private final void drawTexturedTriangle(Point apoint[], Vec2 avec2[], Bitmap bitmap, int i, int j) {
        int k = apoint[i + 0].x;
        int l = apoint[i + 0].y;
        int i1 = apoint[i + 1].x;
        int j1 = apoint[i + 1].y;
        int k1 = apoint[i + 2].x;
        int l1 = apoint[i + 2].y;
        byte abyte0[] = bitmap.pixels;
        short word0;
        short word1;
        word0 = bitmap.width;
        word1 = bitmap.height;
        // Each v is scaled by -width*height, so masking with j3 below leaves a row offset already
        // multiplied by the width, with 8 fraction bits.
        int i2 = word1 * -word0;
        int j2 = avec2[i + 0].y * i2;
        int k2 = avec2[i + 1].y * i2;
        int l2 = avec2[i + 2].y * i2;
        // Masks for the 8.8 column part and row-offset part of the texel index. They wrap cleanly
        // only for power-of-two sizes; for example, width 64 gives i3 = 63 << 8.
        int i3 = word0 - 1 << 8;
        int j3 = (word1 - 1) * word0 << 8;
        // Rotates the vertices so the smallest y comes first while keeping their cyclic order, so
        // the winding seen by the span test is unchanged.
        if (j1 < l && j1 <= l1) {
            int k3 = l;
            l = j1;
            j1 = l1;
            l1 = k3;
            k3 = k;
            k = i1;
            i1 = k1;
            k1 = k3;
            k3 = j2;
            j2 = k2;
            k2 = l2;
            l2 = k3;
        } else if (l1 < l && l1 <= j1) {
            int l3 = l;
            l = l1;
            l1 = j1;
            j1 = l3;
            l3 = k;
            k = k1;
            k1 = i1;
            i1 = l3;
            l3 = j2;
            j2 = l2;
            l2 = k2;
            k2 = l3;
        }
        int k4 = j1 > l1 ? j1 : l1;
        int j5 = l;
        if (l < clip.top)
            j5 = clip.top;
        if (k4 > clip.bottom)
            k4 = clip.bottom;
        for (int k5 = j5; k5 <= k4; k5++) {
            // u offset when the span is clipped on the left
            int l9 = 0;
            int j6;
            int l6;
            int i7;
            int j7;
            // When the second vertex ends higher than the third, the left edge is the long edge
            // from top to third and the right edge bends at the second vertex; otherwise the left
            // edge bends at the third vertex. With top (10, 0) and third (30, 20), row 5 gives x =
            // 10 + 20 * 5 / 20 = 15.
            if (j1 < l1) {
                int l4 = k;
                int l5 = j2;
                // Equal y values would make the divisor zero, so the start vertex is used as it
                // is.
                if (l1 != l) {
                    l4 += (k1 - k) * (k5 - l) / (l1 - l);
                    l5 += (l2 - j2) * (k5 - l) / (l1 - l);
                }
                j6 = l4;
                l6 = l5;
                if (k5 < j1) {
                    int l7 = k;
                    int k8 = j2;
                    if (j1 != l) {
                        l7 += (i1 - k) * (k5 - l) / (j1 - l);
                        k8 += (k2 - j2) * (k5 - l) / (j1 - l);
                    }
                    i7 = l7;
                    j7 = k8;
                } else {
                    int i8 = i1;
                    int l8 = k2;
                    if (l1 != j1) {
                        i8 += (k1 - i1) * (k5 - j1) / (l1 - j1);
                        l8 += (l2 - k2) * (k5 - j1) / (l1 - j1);
                    }
                    i7 = i8;
                    j7 = l8;
                }
            } else {
                if (k5 < l1) {
                    int i5 = k;
                    int i6 = j2;
                    if (l1 != l) {
                        i5 += (k1 - k) * (k5 - l) / (l1 - l);
                        i6 += (l2 - j2) * (k5 - l) / (l1 - l);
                    }
                    j6 = i5;
                    l6 = i6;
                } else {
                    int i9 = k1;
                    int j9 = l2;
                    if (j1 != l1) {
                        i9 += (i1 - k1) * (k5 - l1) / (j1 - l1);
                        j9 += (k2 - l2) * (k5 - l1) / (j1 - l1);
                    }
                    j6 = i9;
                    l6 = j9;
                }
                int l5 = k;
                int k6 = j2;
                if (j1 != l) {
                    l5 += (i1 - k) * (k5 - l) / (j1 - l);
                    k6 += (k2 - j2) * (k5 - l) / (j1 - l);
                }
                i7 = l5;
                j7 = k6;
            }
            j6 -= j;
            // A span is drawn only when its left end is below its right end and it overlaps the
            // clip columns; the right end is exclusive.
            if (i7 > clip.left && j6 <= clip.right && j6 < i7) {
                // The per-pixel v step is computed before clipping, so the clipped start can be
                // advanced by it.
                int i5 = (j7 - l6) / (i7 - j6);
                if (j6 < clip.left) {
                    l9 = 256 * (clip.left - j6);
                    l6 += i5 * (clip.left - j6);
                    j6 = clip.left;
                }
                if (i7 > clip.right)
                    i7 = clip.right + 1;
                // u for the first pixel is 256 per hidden column plus a table entry chosen by the
                // rolling shadeOffset. shadeOffset advances once for each span that passes the
                // test above.
                int i6 = l9 + shadeTable[shadeOffset & 0x7f];
                shadeOffset++;
                if (j6 < i7) {
                    int i9 = k5 * clip.tag;
                    int j8 = i9 + i7;
                    for (int k9 = i9 + j6; k9 != j8; k9++) {
                        // The texel index is (u column bits | v row-offset bits) >> 8, looked up
                        // through the palette.
                        pixels[k9] = palette[abyte0[(i6 & i3 | l6 & j3) >> 8] & 0xff];
                        i6 += 256;
                        l6 += i5;
                    }

                }
            }
        }

    }

    /**
     * Fills the triangle apoint[j..j+2] with the single ARGB colour i. It walks scanlines with the
     * same vertex rotation and edge interpolation as drawTexturedTriangle, and k widens each span
     * to the left by that many pixels.
     */
    private final void drawFlatTriangle(Point apoint[], int i, int j, int k) {
        int l = apoint[j + 0].x;
        int i1 = apoint[j + 0].y;
        int j1 = apoint[j + 1].x;
        int k1 = apoint[j + 1].y;
        int l1 = apoint[j + 2].x;
        int i2 = apoint[j + 2].y;
        if (k1 < i1 && k1 <= i2) {
            int j2 = i1;
            i1 = k1;
            k1 = i2;
            i2 = j2;
            j2 = l;
            l = j1;
            j1 = l1;
            l1 = j2;
        } else if (i2 < i1 && i2 <= k1) {
            int k2 = i1;
            i1 = i2;
            i2 = k1;
            k1 = k2;
            k2 = l;
            l = l1;
            l1 = j1;
            j1 = k2;
        }
        int l2 = k1 > i2 ? k1 : i2;
        int l3 = i1;
        if (i1 < clip.top)
            l3 = clip.top;
        if (l2 > clip.bottom)
            l2 = clip.bottom;
        for (int i4 = l3; i4 <= l2; i4++) {
            int j4;
            int k4;
            if (k1 < i2) {
                int k3 = l;
                if (i2 != i1)
                    k3 += (l1 - l) * (i4 - i1) / (i2 - i1);
                j4 = k3;
                if (i4 < k1) {
                    int l4 = l;
                    if (k1 != i1)
                        l4 += (j1 - l) * (i4 - i1) / (k1 - i1);
                    k4 = l4;
                } else {
                    int i5 = j1;
                    if (i2 != k1)
                        i5 += (l1 - j1) * (i4 - k1) / (i2 - k1);
                    k4 = i5;
                }
            } else {
                if (i4 < i2) {
                    int j3 = l;
                    if (i2 != i1)
                        j3 += (l1 - l) * (i4 - i1) / (i2 - i1);
                    j4 = j3;
                } else {
                    int i3 = l1;
                    if (k1 != i2)
                        i3 += (j1 - l1) * (i4 - i2) / (k1 - i2);
                    j4 = i3;
                }
                int k5 = l;
                if (k1 != i1)
                    k5 += (j1 - l) * (i4 - i1) / (k1 - i1);
                k4 = k5;
            }
            j4 -= k;
            // Spans outside the clip columns, or whose left end is not below the right end, are
            // skipped; after clipping, the right end is exclusive.
            if (k4 > clip.left && j4 <= clip.right && j4 < k4) {
                if (j4 < clip.left)
                    j4 = clip.left;
                if (k4 > clip.right)
                    k4 = clip.right + 1;
                if (j4 < k4) {
                    int j5 = i4 * clip.tag;
                    int l5 = j5 + k4;
                    for (int l6 = j5 + j4; l6 != l5; l6++)
                        pixels[l6] = i;

                }
            }
        }

    }


    /**
     * Colour of the transparent palette entry, which readPalette sets to 0.
     */
    public final int getTransparentColor() {
        return palette[255 & transparentIndex];
    }

    // Fills the whole pixel buffer with the transparent colour by repeated doubling copies
    public final int[] replicatePixels() {
        // Each pass copies the filled prefix right after itself, doubling it. For 10 pixels the
        // prefix grows 1, 2, 4, 8, and the last call copies the remaining 2.
        pixels[0] = palette[255 & transparentIndex];
        int i = 1;
        do {
            System.arraycopy(pixels, 0, pixels, i, i);
            i <<= 1;
        } while (pixels.length > i << 1);
        System.arraycopy(pixels, 0, pixels, i, pixels.length - i);
        return pixels;
    }

    /**
     * Rolling index into shadeTable, seeded for each render by renderScene and advanced once per
     * drawn span.
     */
    private int shadeOffset = 0;

}
