package unnamed;

/**
 * The view of the pitch that follows the play, and the touch buttons drawn over it. World units
 * are pitch units (0..24622 across, 0..32015 along); a pixel is 64 units, and screenPos is a
 * point in pitch pixels, which cameraX and cameraY scroll onto the screen. The player's side
 * plays up the screen, so the view turns round when it defends the far end.
 */
final class Camera {
    static final int PITCH_W = 24622;
    static final int PITCH_H = 32015;
    static final int MARGIN = 16;
    static final int BAR = 267;
    /** Shirt colour of each side, written into the players' palette. */
    static final int[] TEAM_COLOURS = {0xD02020, 0x2040D0};

    static int[] screenPos = new int[2];
    static int cameraX;
    static int cameraY;
    static boolean ignoreTouch;
    static boolean ignoreDrag;
    static boolean overview;
    static boolean aimHighlight;
    static boolean powerHighlight;
    static boolean locked;
    static int[] pocketPoints = new int[8];
    /** Debug marks that Ball leaves while Global.debugEnabled: a pass aim and a blocker. */
    static int cursorX;
    static int cursorY;
    static int cursorPrevX;
    static int cursorPrevY;
    static int blockedPlayer = -1;
    static int blockingTeam;

    static Sprite grass;
    static Sprite players;
    static Sprite ball;

    static void project(int x, int y, int z) {
        // Each case mirrors one axis, so switching ends turns the view by half a turn; normally y
        // is mirrored, putting y 0 at the bottom.
        if (flipped()) {
            x = PITCH_W - x;
        } else {
            y = PITCH_H - y;
        }
        // There are 64 units to a pixel past a 16-pixel margin, so x 6400 lands at 116; height
        // lifts the point up the screen.
        screenPos[0] = MARGIN + (x >> 6);
        screenPos[1] = MARGIN + (y >> 6) - (z >> 6);
    }

    static boolean flipped() {
        return Ball.getFirstFlag(Game.userTeam) == 1;
    }

    /**
     * The match loader's steps 0..6: the grass, the two sides' players (one palette row each),
     * the ball, then the view is centred.
     */
    static void step(int n) {
        // Steps 3 to 5 load nothing.
        switch (n) {
            case 0:
                grass = Sprite.load("/sgrass.png");
                break;
            case 1: {
                byte[] palettes = new byte[6];
                for (int i = 0; i < 6; i++) {
                    // Byte i is channel i % 3 (red, green, blue) of side i / 3, so 0xD02020 gives
                    // 0xD0, 0x20, 0x20.
                    palettes[i] = (byte) (TEAM_COLOURS[i / 3] >> (16 - (i % 3) * 8));
                }
                players = Sprite.loadWithBytes("/splayer.spr", palettes, 0, 1, 2, false);
                break;
            }
            case 2:
                ball = Sprite.load("/sball.spr");
                break;
            case 6:
                reset();
                break;
            default:
                break;
        }
    }

    static void reset() {
        // The view starts at the pitch centre less a fixed offset: 16 + 192 - 90 = 118 across, 16
        // + 250 - 160 = 106 down.
        cameraX = MARGIN + (PITCH_W >> 7) - 90;
        cameraY = MARGIN + (PITCH_H >> 7) - 160;
        overview = false;
        locked = true;
        aimHighlight = false;
        powerHighlight = false;
    }

    /**
     * Pausing drops touches until the game resumes (GameScreen3.stop clears the flags).
     */
    static void clear() {
        ignoreTouch = true;
        ignoreDrag = true;
        aimHighlight = false;
        powerHighlight = false;
    }

    /**
     * The view eases towards the ball, kept inside the pitch and its margin. The pockets are the
     * own goal, the ball, the far goal and the centre spot on the screen.
     */
    static void update() {
        int w = GameScreen3.platform.getWidth();
        int h = GameScreen3.platform.getHeight();
        project(Ball.localEntity[0], Ball.localEntity[1], 0);
        int tx = MathUtil.clamp(screenPos[0] - w / 2, 0, 2 * MARGIN + (PITCH_W >> 6) - w);
        int ty = MathUtil.clamp(screenPos[1] - h / 2, 0, 2 * MARGIN + (PITCH_H >> 6) - h);
        // The view closes a quarter of the gap each update; integer division leaves up to 3 pixels
        // unclosed, which is why locked accepts a gap under 4.
        cameraX += (tx - cameraX) / 4;
        cameraY += (ty - cameraY) / 4;
        locked = MathUtil.abs(tx - cameraX) < 4 && MathUtil.abs(ty - cameraY) < 4;
        int end = Ball.getFirstFlag(Game.userTeam);
        int[][] points = {{PITCH_W / 2, Game.goalLineY[end]}, Ball.localEntity, {PITCH_W / 2, Game.goalLineY[end ^ 1]}, {PITCH_W / 2, PITCH_H / 2}};
        for (int i = 0; i < 4; i++) {
            project(points[i][0], points[i][1], 0);
            // Pockets are stored in screen pixels as x, y pairs, in the order listed above.
            pocketPoints[i << 1] = screenPos[0] - cameraX;
            pocketPoints[(i << 1) + 1] = screenPos[1] - cameraY;
        }
    }

    static void draw(GraphicsContext g) {
        int w = GameScreen3.platform.getWidth();
        int h = GameScreen3.platform.getHeight();
        g.setClip(0, 0, w, h);
        int tw = grass.getFrameWidth(0);
        int th = grass.getFrameHeight(0);
        // Starting at minus the remainder makes the tiled grass scroll with the camera pixel by
        // pixel.
        for (int y = -(cameraY % th); y < h; y += th) {
            for (int x = -(cameraX % tw); x < w; x += tw) {
                grass.drawFrame(g, x, y, 0, 0, 0, 0);
            }
        }
        g.setColor(0xFFFFFF);
        line(g, 0, 0, PITCH_W, 0);
        line(g, 0, PITCH_H, PITCH_W, PITCH_H);
        line(g, 0, 0, 0, PITCH_H);
        line(g, PITCH_W, 0, PITCH_W, PITCH_H);
        line(g, 0, PITCH_H / 2, PITCH_W, PITCH_H / 2);
        for (int end = 0; end < 2; end++) {
            int y0 = end == 0 ? 0 : PITCH_H;
            // At each end the outer box reaches 5973 units into the pitch, and the goal sits 1200
            // units behind the line.
            int y1 = end == 0 ? 5973 : PITCH_H - 5973;
            line(g, 5016, y0, 5016, y1);
            line(g, 19606, y0, 19606, y1);
            line(g, 5016, y1, 19606, y1);
            int y2 = end == 0 ? -1200 : PITCH_H + 1200;
            line(g, 10986, y0, 10986, y2);
            line(g, 13636, y0, 13636, y2);
            line(g, 10986, y2, 13636, y2);
        }
        project(PITCH_W / 2, PITCH_H / 2, 0);
        // Centre circle of radius 52 pixels around the projected spot.
        g.drawArc(screenPos[0] - cameraX - 52, screenPos[1] - cameraY - 52, 104, 104, 0, 360);
        for (int team = 0; team < 2; team++) {
            for (int i = 0; i < 11; i++) {
                int[] unit = Ball.units[team][i];
                project(unit[0], unit[1], 0);
                players.drawFrame(g, screenPos[0] - cameraX, screenPos[1] - cameraY, 0, team, 0x21, 0);
            }
        }
        project(Ball.localEntity[0], Ball.localEntity[1], Ball.localEntity[2]);
        ball.drawFrame(g, screenPos[0] - cameraX, screenPos[1] - cameraY, 0, 0, 3, 0);
        if (Global.debugEnabled) {
            g.setColor(0xFFFF00);
            project(cursorX, cursorY, 0);
            g.drawRect(screenPos[0] - cameraX - 3, screenPos[1] - cameraY - 3, 6, 6);
            if (blockedPlayer >= 0) {
                int[] unit = Ball.units[blockingTeam][blockedPlayer];
                project(unit[0], unit[1], 0);
                g.drawRect(screenPos[0] - cameraX - 6, screenPos[1] - cameraY - 14, 12, 16);
            }
        }
        drawButtons(g, w, h);
        GameUi.drawHud(g);
    }

    private static void line(GraphicsContext g, int x0, int y0, int x1, int y1) {
        project(x0, y0, 0);
        int sx = screenPos[0] - cameraX;
        int sy = screenPos[1] - cameraY;
        project(x1, y1, 0);
        g.drawLine(sx, sy, screenPos[0] - cameraX, screenPos[1] - cameraY);
    }

    /**
     * The bar below y 267 holds, from the left: the left soft key, fire, the two action buttons
     * (top and bottom) and the right soft key; the top corners are the aim and power buttons.
     */
    private static void drawButtons(GraphicsContext g, int w, int h) {
        g.setColor(0x000000);
        g.fillRect(0, BAR, w, h - BAR);
        g.setColor(0xFFFFFF);
        g.drawRect(0, BAR, 39, h - BAR - 1);
        g.drawRect(40, BAR, 49, h - BAR - 1);
        g.drawRect(90, BAR, 49, (h - BAR) / 2 - 1);
        g.drawRect(90, BAR + (h - BAR) / 2, 49, (h - BAR) / 2 - 1);
        g.drawRect(140, BAR, w - 141, h - BAR - 1);
        g.setColor(aimHighlight ? 0xFFFF00 : 0x808080);
        g.drawRect(0, 16, 29, 29);
        g.setColor(powerHighlight ? 0xFFFF00 : 0x808080);
        g.drawRect(w - 30, 16, 29, 29);
    }

    private static boolean in(int x, int y, int left, int top, int right, int bottom) {
        // ignoreTouch blocks every button; right and bottom are exclusive.
        return !ignoreTouch && x >= left && x < right && y >= top && y < bottom;
    }

    static boolean hitLeft(int x, int y) {
        return in(x, y, 0, BAR, 40, 400);
    }

    static boolean hitCenter(int x, int y) {
        return in(x, y, 40, BAR, 90, 400);
    }

    static boolean hitTop(int x, int y) {
        // (267 + 320) / 2 is 293, so top takes y 267 to 292 and bottom takes 293 on.
        return in(x, y, 90, BAR, 140, (BAR + 320) / 2);
    }

    static boolean hitBottom(int x, int y) {
        return in(x, y, 90, (BAR + 320) / 2, 140, 400);
    }

    static boolean hitRight(int x, int y) {
        return in(x, y, 140, BAR, 400, 400);
    }

    static boolean hitCorner(int x, int y) {
        return in(x, y, 0, 16, 30, 46);
    }

    static boolean hitEdge(int x, int y) {
        return in(x, y, 150, 16, 400, 46);
    }

    /**
     * The pitch above the bar is a pad split into four quarters around its centre. East is game
     * key 1 and west game key 2, as for the keys, so east is the quarter on the screen's left.
     */
    static boolean hitNorth(int x, int y) {
        // The pad's centre is (90, 133); north lies above both diagonals through it.
        return pad(x, y) && y - BAR / 2 < -MathUtil.abs(x - 90);
    }

    static boolean hitSouth(int x, int y) {
        return pad(x, y) && y - BAR / 2 > MathUtil.abs(x - 90);
    }

    static boolean hitEast(int x, int y) {
        // Only east uses >=, so the centre and the diagonals on its side count as east.
        return pad(x, y) && 90 - x >= MathUtil.abs(y - BAR / 2);
    }

    static boolean hitWest(int x, int y) {
        return pad(x, y) && x - 90 > MathUtil.abs(y - BAR / 2);
    }

    private static boolean pad(int x, int y) {
        // The pad needs both ignoreDrag and ignoreTouch clear, and it ends where the bar begins.
        return !ignoreDrag && in(x, y, 0, 0, 400, BAR);
    }
}
