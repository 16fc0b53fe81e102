package unnamed;

import FendaRio.EASports.Mobile;

import javax.microedition.lcdui.Graphics;

/**
 * The golf ball of one round. A world unit is a sixteenth of a metre, the unit of the hole files
 * and of the clubs' ranges. position is 4-bit fixed point world units; marker, lookAt,
 * restPosition and landingPoint are whole world units. The flight runs in steps of 20 ms, three
 * per update, with its own finer units (world units shifted up by 12). A struck ball flies from
 * the club's carry and loft, drifts with the wind and the side spin, then bounces and rolls by
 * the lie of the ground under it until it stops or drops into the hole.
 */
public final class Ball2 {
    /**
     * Taken off vy every step, in flight units (world units shifted up by 12).
     */
    private static final int GRAVITY = 256;
    private static final int STEPS = 3;
    /** Radius of the cup in 4-bit fixed point world units. */
    private static final int CUP = 32;
    /** Speeds per step, in the flight's units, below which the cup holds the ball. */
    private static final int CAPTURE_SPEED = 2048;
    /** and below which a rolling ball stops. */
    private static final int STOP_SPEED = 128;

    private final ShotController2 game;

    public final Vector3 position = new Vector3();
    public final Vector3 marker = new Vector3();
    public final Point aimPoint = new Point();
    public final Vector3 aimTarget = new Vector3();
    public final Vector3 aimOffset = new Vector3();
    public final Vector3 lookAt = new Vector3();
    public final Vector3 lookTarget = new Vector3();
    public final Vector3 targetVector = new Vector3();
    public final Vector3 lastPosition = new Vector3();
    public final Vector3 restPosition = new Vector3();
    public final Vector3 landingPoint = new Vector3();
    public byte surface;
    public byte state;
    public int bounceCount;
    public int flagIndex;
    public boolean pendingKick;
    public byte shotPower = 100;
    /** Distance scale of the lie in 8-bit fixed point, from shotPower; 256 is a full shot. */
    public int ballSpeed = 256;
    public int spinTimer;
    public int rollLength;
    public int stepCounter;
    public byte direction;
    public boolean resetRequested;
    public Vector3[] segments = new Vector3[0];
    public TileSet sprite;
    public ImageResource shadowSprite;
    public ImageResource labelSprite;
    public SpriteAnimator animator;

    private int px;
    private int py;
    private int pz;
    private int vx;
    private int vy;
    private int vz;
    /** 0 at rest, 1 in the air, 2 rolling. */
    private byte phase;
    private boolean holed;
    /**
     * Planned roll after the first landing, in flight units; spin can drive it negative.
     */
    private int rollTarget;
    private int loadState;
    private final Entity probe = new Entity();
    private final Vector3 scratch = new Vector3();
    private final Vector3 groundPoint = new Vector3();
    private final Vector3 shadowGround = new Vector3();
    private final Point shadowPoint = new Point();
    private String sequence = "b0";

    public Ball2(ShotController2 game) {
        this.game = game;
    }

    /**
     * Loads the ball's sprites one per call and returns 100 once all are in.
     */
    public final int loadStep() {
        // The states are load progress in percent; at 100, further calls do nothing and return
        // 100.
        switch (this.loadState) {
            case 0:
                this.sprite = (TileSet) ResourceManager.load(ResourceManager.TYPE_FONT, "ball.spr");
                this.loadState = 40;
                break;
            case 40:
                this.shadowSprite = (ImageResource) ResourceManager.load(ResourceManager.TYPE_IMAGE, "ball_shadow.raw");
                this.labelSprite = (ImageResource) ResourceManager.load(ResourceManager.TYPE_IMAGE, "ball_marker.raw");
                this.loadState = 80;
                break;
            case 80:
                // Built last, because it needs the sprite from step 0.
                this.animator = this.sprite.newAnimator(this.sequence);
                this.loadState = 100;
        }
        return this.loadState;
    }

    /**
     * Puts the ball at rest on a world point, such as the tee of a new hole.
     */
    public final void placeAt(Vector3 point) {
        this.marker.set(point);
        this.restPosition.set(point);
        this.lookAt.set(point);
        this.landingPoint.set(point);
        this.holed = false;
        this.reset();
    }

    /**
     * Stops the ball where its marker is and clears the state of the last stroke.
     */
    public final void reset() {
        this.phase = 0;
        this.vx = this.vy = this.vz = 0;
        // Whole world units go up 12 bits for the flight, and syncPosition drops 8 of them: marker
        // x 10 gives px 40960 and position x 160.
        this.px = this.marker.x << 12;
        this.py = this.marker.y << 12;
        this.pz = this.marker.z << 12;
        this.syncPosition();
        this.bounceCount = 0;
        this.rollLength = 0;
        this.direction = 0;
        this.flagIndex = 0;
        this.spinTimer = 0;
        this.stepCounter = 0;
        // shotPower 100 gives 256, and 50 gives 128.
        this.ballSpeed = (this.shotPower << 8) / 100;
    }

    /**
     * The cheat key puts the ball back where the current stroke started.
     */
    public final void resetPosition() {
        this.marker.set(this.restPosition);
        this.lookAt.set(this.restPosition);
        this.holed = false;
        this.reset();
    }

    /**
     * Share of a club's distance that the lie allows, in percent.
     */
    public final int getDistanceScale(byte lie) {
        switch (lie) {
            case 4:
                return 90;
            case 7:
                return 70;
            case 5:
            case 6:
            case 10:
                return 80;
            default:
                return 100;
        }
    }

    public final boolean isInHole() {
        return this.holed;
    }

    public final boolean isSettled() {
        return this.phase == 0;
    }

    public final boolean isInHazard() {
        return this.surface == 5 || this.surface == 6 || this.surface == 8 || this.surface == 10;
    }

    public final void setState(byte state) {
        this.state = state;
    }

    /**
     * Places the ball sprite on screen at point (4-bit fixed point) and sizes it by its distance
     * from eye, the camera position in the same units.
     */
    public final void updateSprite(byte state, Vector3 eye, Vector3 point) {
        this.state = state;
        Mobile mobile = this.game.golfer;
        mobile.resourceCache.worldToScreenAlt(point, this.aimPoint);
        int dx = FixedMath.fromFixed4(point.x - eye.x);
        int dz = FixedMath.fromFixed4(point.z - eye.z);
        int distance = FixedMath.isqrt(dx * dx + dz * dz);
        // Distance in whole world units picks the sequence: under 32 b0, under 128 b1, under 512
        // b2, else b3. It is reselected only on a change.
        String name = distance < 32 ? "b0" : distance < 128 ? "b1" : distance < 512 ? "b2" : "b3";
        if (this.animator != null && !name.equals(this.sequence)) {
            this.sequence = name;
            this.animator.selectSequence(name);
        }
    }

    /**
     * Finds the ground under the ball for its shadow.
     */
    public final void updateShadow(Mobile mobile) {
        this.shadowGround.x = FixedMath.fromFixed4(this.position.x);
        this.shadowGround.y = FixedMath.fromFixed4(this.position.y);
        this.shadowGround.z = FixedMath.fromFixed4(this.position.z);
        this.probe.transform.set(this.shadowGround);
        if (mobile.resourceCache.findObjectAt(this.probe) != null) {
            // Without ground under the ball, the shadow stays at the ball's own height.
            this.shadowGround.y = this.probe.transform.y;
        }
        mobile.resourceCache.worldToScreen(this.shadowGround, this.shadowPoint);
    }

    /**
     * Puts the ball on the ground at point (4-bit fixed point).
     */
    public final void snapTo(Mobile mobile, Vector3 point) {
        this.probe.transform.x = FixedMath.fromFixed4(point.x);
        this.probe.transform.y = FixedMath.fromFixed4(point.y);
        this.probe.transform.z = FixedMath.fromFixed4(point.z);
        if (mobile.resourceCache.findObjectAt(this.probe) != null) {
            // Only the height moves; px and pz keep their values.
            this.py = this.probe.transform.y << 12;
            this.syncPosition();
        }
    }

    public final void render(Mobile mobile, Graphics g, boolean guide) {
        // The landing marker shows only once preview or hitBall has laid out a path, and it still
        // shows for a holed ball.
        if (guide && this.segments.length > 0 && mobile.resourceCache.worldToScreenAlt(this.aimOffset, this.shadowPoint)) {
            this.labelSprite.drawAt(g, this.shadowPoint.x - (this.sprite.tileWidth >> 1), this.shadowPoint.y - this.sprite.tileHeight);
        }
        if (this.holed) {
            return;
        }
        this.updateShadow(mobile);
        this.shadowSprite.drawAt(g, this.shadowPoint.x - (this.sprite.tileWidth >> 1), this.shadowPoint.y - this.sprite.tileHeight + 4);
        mobile.resourceCache.worldToScreenAlt(this.position, this.aimPoint);
        this.animator.draw(g, this.aimPoint.x - (this.sprite.tileWidth >> 1), this.aimPoint.y - this.sprite.tileHeight);
    }

    /**
     * Per-frame bookkeeping that runs whatever the screen: the ball animation, the spin
     * indicator running down and a requested return to the marker.
     */
    public final void tick(Mobile mobile) {
        if (this.animator != null) {
            this.animator.advance(MainCanvas.frameDelta);
        }
        // The spin indicator runs down only while the ball is at rest.
        if (this.spinTimer > 0 && this.phase == 0) {
            this.spinTimer--;
        }
        // A request made anywhere is carried out here, on the next frame.
        if (this.resetRequested) {
            this.resetRequested = false;
            this.reset();
        }
    }

    /**
     * Unit direction (256 = 1) for a heading and a pitch in shiftUp2 angle units.
     */
    public final Vector3 computeVelocity(int yaw, int pitch) {
        int cos = FixedMath.cosLookup(pitch);
        // cos(pitch) shortens the level part so the result stays unit length: pitch 0 gives y 0
        // and a level length of 256.
        this.scratch.x = FixedMath.sinLookup(yaw) * cos >> 8;
        this.scratch.z = FixedMath.cosLookup(yaw) * cos >> 8;
        this.scratch.y = FixedMath.sinLookup(pitch);
        return this.scratch;
    }

    /**
     * The direction for yaw and pitch, scaled by a distance; moved by 16/256 of it, as the camera
     * is, it spans that distance in whole world units.
     */
    public final Vector3 pointAt(int yaw, int pitch, int distance) {
        // The result is the shared scratch vector, which the next computeVelocity or pointAt
        // overwrites.
        Vector3 v = this.computeVelocity(yaw, pitch);
        v.x *= distance;
        v.y *= distance;
        v.z *= distance;
        return v;
    }

    /**
     * Dot product of a and b.
     */
    public static int manhattanDistance(Vector3 a, Vec3 b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    /**
     * Debug push along a heading.
     */
    public final void applyKick(int heading, int scale) {
        this.vx += FixedMath.sinLookup(heading) * scale >> 4;
        this.vz += FixedMath.cosLookup(heading) * scale >> 4;
        // A kick from rest starts the ball rolling, not flying.
        if (this.phase == 0) {
            this.phase = 2;
        }
    }

    /**
     * Spin given to a ball in the air before its first bounce: bits 1 and 2 of keys curve it left
     * or right, 4 adds top spin and 8 back spin. direction keeps the bits, 16 when none is held.
     */
    public final void applyInput(int heading, int keys) {
        // Spin takes effect only in flight, before the first bounce.
        if (this.phase != 1 || this.bounceCount > 0) {
            return;
        }
        keys &= 15;
        this.direction = (byte) (keys == 0 ? 16 : keys);
        this.flagIndex = keys;
        if (keys == 0) {
            return;
        }
        this.spinTimer = 8;
        if ((keys & 3) != 0) {
            // With both side bits held, bit 1 wins.
            Point side = this.game.getSideVector((byte) ((keys & 1) != 0 ? 1 : 2));
            this.vx += side.x >> 8;
            this.vz += side.y >> 8;
        }
        if ((keys & 4) != 0) {
            // This is 16 world units in flight units; top and back spin held together cancel.
            this.rollTarget += 16 << 12;
        }
        if ((keys & 8) != 0) {
            this.rollTarget -= 16 << 12;
        }
    }

    /**
     * Strikes a full or part swing. The carry is the club's distance at this power and lie; the
     * launch speed follows from the carry and the loft.
     */
    public final void recordShot(ClubData club, Point aim, int loft, int power) {
        int target = this.game.clubIndex2;
        // Each division truncates before the next factor: distance 200 at power 75 and shotPower
        // 80 gives 150, then 120.
        int carry = club.getDistance(target) * power / 100 * this.shotPower / 100;
        this.restPosition.set(this.marker);
        this.lastPosition.set(this.aimTarget);
        this.holed = false;
        this.bounceCount = 0;
        this.rollLength = 0;
        this.direction = 0;
        this.flagIndex = 0;
        // Dividing before multiplying drops the remainder: roll 20 at power 100 gives 819 * 100 =
        // 81900, not 81920.
        this.rollTarget = (club.getRoll(target) << 12) / 100 * power;
        // Without carry or loft the ball stays at rest, yet the flight screen is still requested.
        if (carry > 0 && loft > 0) {
            int speed = ShotController2.sinScaled(-(GRAVITY >> 4), loft, carry) * 181 >> 4;
            // The loft splits speed into level and upward parts, with 256 = 1.
            int horizontal = speed * FixedMath.cosLookup(loft) >> 8;
            this.vy = speed * FixedMath.sinLookup(loft) >> 8;
            // aim is a unit heading with 256 = 1; its y is the world z.
            this.vx = horizontal * aim.x >> 8;
            this.vz = horizontal * aim.y >> 8;
            this.phase = 1;
        }
        this.ballSpeed = (this.shotPower << 8) / 100;
        this.game.setPendingScreen((byte) 11);
    }

    /**
     * Putts along the aim: power 100 reaches a target whose squared distance (whole world units)
     * is distanceSquared. With preview set only the path to that point is laid out.
     */
    public final void hitBall(int power, int distanceSquared, boolean preview) {
        // A squared distance of 400 is 20 world units, so power 100 gives 819 * 100 = 81900 flight
        // units.
        int reach = (FixedMath.isqrt(distanceSquared) << 12) / 100 * power;
        Point aim = this.game.cameraModel.aimPosition;
        if (preview) {
            this.segments = new Vector3[2];
            this.segments[0] = new Vector3();
            this.segments[0].set(this.position);
            this.segments[1] = new Vector3();
            // Dropping 8 bits turns flight units into position's 4-bit fixed point.
            this.segments[1].x = this.position.x + ((reach >> 8) * aim.x >> 8);
            this.segments[1].y = this.position.y;
            this.segments[1].z = this.position.z + ((reach >> 8) * aim.y >> 8);
            this.aimOffset.set(this.segments[1]);
            return;
        }
        this.restPosition.set(this.marker);
        this.holed = false;
        this.bounceCount = 0;
        this.rollLength = 0;
        this.roll(aim.x, aim.y, reach);
        this.game.setPendingScreen((byte) 14);
    }

    /**
     * Taps the ball toward the hole, a little past it.
     */
    public final void resetShot() {
        Vector3 hole = this.game.aimDirection;
        // The hole is in whole world units; shifting it up 4 bits matches position.
        int dx = (hole.x << 4) - this.position.x;
        int dz = (hole.z << 4) - this.position.z;
        int length = FixedMath.isqrt(dx * dx + dz * dz);
        // A ball already on the hole is sunk, which also keeps a zero length out of the divisions
        // below.
        if (length == 0) {
            this.sink();
            return;
        }
        this.restPosition.set(this.marker);
        // The heading is scaled to 256 = 1, and the reach runs a cup radius past the hole: length
        // 160 gives 192 << 8, which is 12 world units in flight units.
        this.roll((dx << 8) / length, (dz << 8) / length, (length + CUP) << 8);
    }

    /**
     * Lays out the predicted flight of a swing at powerPercent, without wind, and puts its landing
     * point in aimTarget and aimOffset.
     */
    public final void preview(ClubData club, Point aim, int loft, int powerPercent) {
        int carry = club.getDistance(this.game.clubIndex2) * powerPercent / 100 * this.shotPower / 100;
        // Converts whole world units to 4-bit fixed point, the units of position.
        int length = carry << 4;
        this.aimTarget.x = this.position.x + (length * aim.x >> 8);
        this.aimTarget.y = this.position.y;
        this.aimTarget.z = this.position.z + (length * aim.y >> 8);
        this.aimOffset.set(this.aimTarget);
        this.targetVector.set(this.aimTarget);
        if (carry <= 0 || loft <= 0) {
            this.segments = new Vector3[0];
            return;
        }
        // the arc peaks at a quarter of the carry times tan(loft)
        int peak = length * FixedMath.sinLookup(loft) / (FixedMath.cosLookup(loft) << 2);
        this.segments = new Vector3[9];
        for (int i = 0; i <= 8; ++i) {
            Vector3 p = new Vector3();
            p.x = this.position.x + ((length * aim.x >> 8) * i >> 3);
            p.z = this.position.z + ((length * aim.y >> 8) * i >> 3);
            // i * (8 - i) is 0 at both ends and 16 at i = 4, so >> 4 puts exactly peak at the
            // middle point.
            p.y = this.position.y + (peak * i * (8 - i) >> 4);
            this.segments[i] = p;
        }
    }

    /**
     * Point at a distance (4-bit fixed point) along the predicted path; false past its end.
     */
    public final boolean advanceAlongPath(Mobile mobile, int distance, Vector3 from, Vector3 out, int flags) {
        // Fewer than two points give no path, so the result is false.
        for (int i = 1; i < this.segments.length; ++i) {
            Vector3 a = this.segments[i - 1];
            Vector3 b = this.segments[i];
            int dx = b.x - a.x;
            int dy = b.y - a.y;
            int dz = b.z - a.z;
            int length = FixedMath.isqrt(dx * dx + dy * dy + dz * dz);
            if (distance <= length) {
                from.set(a);
                out.x = a.x + FixedMath.mulDiv(dx, distance, length);
                out.y = a.y + FixedMath.mulDiv(dy, distance, length);
                out.z = a.z + FixedMath.mulDiv(dz, distance, length);
                return true;
            }
            distance -= length;
        }
        return false;
    }

    /**
     * Moves a struck ball on by one frame.
     */
    public final void update(Mobile mobile) {
        // Steps stop early once the ball settles, so a settled ball is not moved again this frame.
        for (int i = 0; i < STEPS && this.phase != 0; ++i) {
            this.step(mobile);
        }
        this.syncPosition();
        this.stepCounter++;
    }

    private void step(Mobile mobile) {
        int lastX = this.px;
        int lastZ = this.pz;
        if (this.phase == 1) {
            this.vy -= GRAVITY;
            Point wind = this.game.getWindVector();
            this.vx += wind.x >> 20;
            this.vz += wind.y >> 20;
            this.px += this.vx;
            this.py += this.vy;
            this.pz += this.vz;
            byte lie = this.ground(mobile);
            if (lie == 0) {
                // nothing under the ball: once it falls below the last ground it is lost
                if (this.py < this.groundPoint.y << 12) {
                    this.resetPosition();
                }
            } else if (this.py <= this.groundPoint.y << 12) {
                this.py = this.groundPoint.y << 12;
                if (isLost(lie)) {
                    // in water or out of bounds the stroke is replayed from where it started
                    this.surface = lie;
                    this.resetPosition();
                    return;
                }
                this.land(lie);
            }
        } else {
            this.rollStep(mobile);
        }
        // Displacements are in 4-bit fixed point; rollLength counts flight and roll alike.
        int dx = (this.px - lastX) >> 8;
        int dz = (this.pz - lastZ) >> 8;
        this.rollLength += FixedMath.isqrt(dx * dx + dz * dz);
    }

    private void land(byte lie) {
        this.surface = lie;
        // In the air, the cup holds a ball four times as fast as one rolling in.
        if (this.nearHole() && speedOf(this.vx, this.vz) < CAPTURE_SPEED << 2) {
            this.sink();
            return;
        }
        // The first landing sets landingPoint and turns the flight into the planned roll; later
        // landings only damp it.
        if (this.bounceCount == 0) {
            this.landingPoint.x = this.px >> 12;
            this.landingPoint.y = this.py >> 12;
            this.landingPoint.z = this.pz >> 12;
            // the roll planned by the club, shortened by the lie, replaces the forward speed
            int roll = this.rollTarget / 100 * rollShare(lie);
            int speed = speedOf(this.vx, this.vz);
            if (speed > 0) {
                // A speed of sqrt(2 * friction * roll) runs down by friction each step and stops
                // after about roll: 65520 on surface 3 gives about 1447.
                int rollSpeed = FixedMath.isqrt(2 * friction(lie) * Math.abs(roll));
                if (roll < 0) {
                    rollSpeed = -rollSpeed;
                }
                // Long products keep vx * rollSpeed from overflowing, and the heading is kept.
                this.vx = (int) ((long) this.vx * rollSpeed / speed);
                this.vz = (int) ((long) this.vz * rollSpeed / speed);
            }
        } else {
            // each later hop loses half the forward speed, and the rest of the roll is on the ground
            this.vx >>= 1;
            this.vz >>= 1;
        }
        this.bounceCount++;
        // vy is negative at landing; the flip scales it by bounce/256, and surfaces 5, 6 and 10
        // give 0, which ends the hop.
        this.vy = -this.vy * bounce(lie) >> 8;
        // A rebound under two steps of gravity ends the hops, and the ball rolls.
        if (this.vy < GRAVITY * 2) {
            this.vy = 0;
            this.phase = 2;
        }
    }

    private void rollStep(Mobile mobile) {
        int speed = speedOf(this.vx, this.vz);
        int slow = friction(this.surface);
        // Friction is taken off the speed each step; a ball slower than that stops dead.
        if (speed <= slow) {
            this.vx = this.vz = 0;
        } else {
            this.vx = scale(this.vx, speed - slow, speed);
            this.vz = scale(this.vz, speed - slow, speed);
        }
        Vec3 normal = this.probe.vector;
        // The slope of the sampled ground pulls the ball downhill except on surfaces 5, 6 and 10;
        // normal.y > 0 also keeps the division defined.
        if (normal.y > 0 && this.surface != 5 && this.surface != 6 && this.surface != 10) {
            this.vx += GRAVITY * normal.x / normal.y;
            this.vz += GRAVITY * normal.z / normal.y;
        }
        this.px += this.vx;
        this.pz += this.vz;
        byte lie = this.ground(mobile);
        // Rolling off the ground, into water or out of bounds replays the stroke.
        if (lie == 0 || isLost(lie)) {
            this.surface = lie;
            this.resetPosition();
            return;
        }
        this.surface = lie;
        this.py = this.groundPoint.y << 12;
        if (this.nearHole() && speedOf(this.vx, this.vz) < CAPTURE_SPEED) {
            this.sink();
            return;
        }
        if (speedOf(this.vx, this.vz) < STOP_SPEED) {
            this.settle();
        }
    }

    private void roll(int dirX, int dirZ, int reach) {
        this.surface = this.ground(this.game.golfer);
        // This uses the same speed rule as the first landing, on the surface under the ball, so
        // the ball rolls about reach before friction stops it.
        int speed = FixedMath.isqrt(2 * friction(this.surface) * reach);
        this.vx = speed * dirX >> 8;
        this.vz = speed * dirZ >> 8;
        this.vy = 0;
        this.phase = 2;
    }

    private void settle() {
        this.phase = 0;
        this.vx = this.vy = this.vz = 0;
        this.marker.x = this.px >> 12;
        this.marker.y = this.py >> 12;
        this.marker.z = this.pz >> 12;
        this.lookAt.set(this.marker);
        this.syncPosition();
    }

    private void sink() {
        Vector3 hole = this.game.aimDirection;
        this.px = hole.x << 12;
        this.py = hole.y << 12;
        this.pz = hole.z << 12;
        this.holed = true;
        this.surface = 3;
        this.settle();
    }

    private boolean nearHole() {
        Vector3 hole = this.game.aimDirection;
        int dx = (this.px >> 8) - (hole.x << 4);
        int dz = (this.pz >> 8) - (hole.z << 4);
        // The box test turns away far balls before any square is formed; CUP 32 is two world
        // units.
        return dx > -CUP && dx < CUP && dz > -CUP && dz < CUP && dx * dx + dz * dz < CUP * CUP;
    }

    /**
     * Samples the ground under the ball into groundPoint and probe; returns its surface, 0 where
     * there is none.
     */
    private byte ground(Mobile mobile) {
        this.probe.transform.x = this.px >> 12;
        this.probe.transform.y = this.py >> 12;
        this.probe.transform.z = this.pz >> 12;
        if (mobile.resourceCache.findObjectAt(this.probe) == null) {
            return 0;
        }
        this.groundPoint.set(this.probe.transform);
        // The probe's flags are returned as the surface code.
        return this.probe.flags;
    }

    private void syncPosition() {
        this.position.x = this.px >> 8;
        this.position.y = this.py >> 8;
        this.position.z = this.pz >> 8;
    }

    /**
     * v * a / b rounded to the nearest whole unit, so slow components are not cut to zero.
     */
    private static int scale(int v, int a, int b) {
        int product = v * a;
        // Halves round away from zero: v 3, a 1, b 2 gives 2 rather than 1.
        return (product + (product < 0 ? -(b >> 1) : b >> 1)) / b;
    }

    /**
     * Length of (x, z); fast balls are measured 4 bits coarser to keep the squares in range.
     */
    private static int speedOf(int x, int z) {
        // Below 32768 each, x*x + z*z stays under 2^31, since 2 * 32767^2 is 2147352578.
        if (x > 32767 || x < -32767 || z > 32767 || z < -32767) {
            x >>= 4;
            z >>= 4;
            return FixedMath.isqrt(x * x + z * z) << 4;
        }
        return FixedMath.isqrt(x * x + z * z);
    }

    /**
     * Water, and the out-of-bounds surfaces 14 and above.
     */
    private static boolean isLost(byte lie) {
        return lie == 8 || lie >= 14;
    }

    /**
     * The four lie tables share one grouping: 3; 1 and 2; 5, 6 and 10; and all others.
     */
    private static int friction(byte lie) {
        switch (lie) {
            case 3:
                return 16;
            case 1:
            case 2:
                return 48;
            case 5:
            case 6:
            case 10:
                return 512;
            default:
                return 128;
        }
    }

    private static int bounce(byte lie) {
        switch (lie) {
            case 3:
                return 64;
            case 1:
            case 2:
                return 96;
            case 5:
            case 6:
            case 10:
                return 0;
            default:
                return 48;
        }
    }

    private static int rollShare(byte lie) {
        switch (lie) {
            case 3:
                return 80;
            case 1:
            case 2:
                return 60;
            case 5:
            case 6:
            case 10:
                return 0;
            default:
                return 20;
        }
    }
}
