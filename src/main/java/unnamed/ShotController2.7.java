package unnamed;

import FendaRio.EASports.Mobile;

public final class ShotController2 implements SoundPaths, Listener {

    public static final int ACTION_HALF_SPEED = FixedMath.toFixed4(-4);

    public ShotController cameraModel;
    
    protected final Vector3 aimDirection;
    public Ball2 ballPosition;
    private Vector3 aimPoint2;
    public final Point aimVector;
    private Vector3 aimEnd;
    public final Vector3 targetPoint;
    private Vector3 ballSpot;
    public int powerPercent;
    private TileSet aimSprite;
    public int lieIndex;
    public int clubIndex2;

    byte state;

    private boolean paused;
    
    boolean ballInAir;
    
    boolean hazardHit;

    private static long lastTime = 0L;

    public short[][] terrainGrid;

    private Entity aimVector2;

    private static int LOOK_PITCH = FixedMath.fromFixed4(-1152);
    private static int HEIGHT_OFFSET = FixedMath.toFixed4(-4);
    private static int DISTANCE_OFFSET = FixedMath.shiftUp2(25);
    
    private final Point ballScreenPoint;
    
    private int flagBits;
    private int lastDelta;
    
    private int cellWidth;
    
    private byte cameraMode;
    private byte autoFollowMode;
    private byte actionStage;
    private int pendingReset;
    private int cameraTilt;
    private final Vector3 deltaVec;
    private final Vector3 upVec;
    private final Vector3 dropPoint;
    private final Vec3 ballRenderer;
    private final Point pathVector;
    private final Vector3 focusPoint;
    private final Vector3 probe;
    private int sweepX;
    private int pitchAngle;
    private int aimBias;
    private int aimLength;
    
    public static final int ACTION_THREE_QUARTERS = FixedMath.toFixed4(1) / 4 * 3;
    public static final int ANGLE_STEP = FixedMath.shiftUp2(1);
    
    private static int MIN_SWING = FixedMath.shiftUp2(45);
    private static int MAX_SWING = FixedMath.shiftUp2(135);

    private void moveCamera(Mobile component, int pitchDelta, int yawDelta) {
        probe.set(this.targetPoint);
        int prevX = this.sweepX;
        int prevY = this.pitchAngle;
        this.flagBits = 0;

        this.sweepX += yawDelta;
        this.pitchAngle += pitchDelta;

        int sin = FixedMath.sinLookup(-this.aimVector.x);
        int cos = FixedMath.cosLookup(-this.aimVector.x);

        // Rotates the (sweepX, pitchAngle) offset by the negated camera yaw into world X/Z; the >>
        // 8 removes the lookup table's fixed-point scale, so sin and cos must share that scale.
        int worldX = ((this.sweepX * cos) - (this.pitchAngle * sin)) >> 8;
        int worldZ = ((this.sweepX * sin) + (this.pitchAngle * cos)) >> 8;

        this.targetPoint.x = worldX + this.focusPoint.x;
        this.targetPoint.z = worldZ + this.focusPoint.z;

        // Club and power are re-chosen only when the target actually moved; a zero-delta call just
        // revalidates the current spot.
        if(yawDelta != 0 || pitchDelta != 0) {
            this.lieIndex = scaledDistanceSquared(this.ballPosition.position, this.targetPoint);
            // Try to find a club that covers the distance
            ShotController cm = this.cameraModel;
            int dist = this.lieIndex;
            int club = this.clubIndex2;
            int clubDist = cm.getCurrentClub().getDistance(club);
            // Power is the target distance as a percentage of the club's reach, e.g. sqrt of dist
            // giving 150 against a club distance of 200 yields 75.
            int percent = FixedMath.fromFixed4(FixedMath.sqrtFixed8(dist) * 100) / clubDist;
            
            // Over full power: fall back to the previous club
            if(percent > 100 && cm.clubIndex > 0) {
                cm.moveClub(-1);
                clubDist = cm.getCurrentClub().getDistance(club);
                percent = FixedMath.fromFixed4(FixedMath.sqrtFixed8(dist) * 100) / clubDist;
            } else {
                // Otherwise take the next club if it still reaches
                int nextIdx = cm.clubIndex + 1;
                // Index 12 is the last club position this code will step to; going past it would
                // read beyond clubOrder.
                if(nextIdx <= 12) {
                    int nextClubDist = cm.clubs[cm.clubOrder[nextIdx]].getDistance(club);
                    int nextPercent = FixedMath.fromFixed4(FixedMath.sqrtFixed8(dist) * 100) / nextClubDist;
                    // The next club is taken only if it reaches the target at no more than full
                    // power, so the chosen club is the farthest-indexed one that still covers the
                    // distance.
                    if(nextPercent <= 100) {
                        cm.selectClub(nextIdx);
                        percent = nextPercent;
                    }
                }
            }
            
            this.powerPercent = percent;

            // Still over full power after the club change: clamp to 100 and undo this move so the
            // target never sits beyond the club's reach.
            if(this.powerPercent > 100) {
                this.powerPercent = 100;
                this.targetPoint.set(probe);
                this.sweepX = prevX;
                this.pitchAngle = prevY;
            }
        }

        this.deltaVec.x = FixedMath.fromFixed4(this.targetPoint.x - this.ballPosition.position.x);
        this.deltaVec.z = FixedMath.fromFixed4(this.targetPoint.z - this.ballPosition.position.z);

        // The + 1 keeps the scale above zero so the direction check below still sees a nonzero
        // vector when the target is very close to the ball.
        int scale = (FixedMath.sqrtFixed8(((this.deltaVec.x * this.deltaVec.x) + (this.deltaVec.z * this.deltaVec.z))) >> 4) + 1;

        this.pathVector.x = mulDiv(this.deltaVec.x, scale, 8);
        this.pathVector.y = mulDiv(this.deltaVec.z, scale, 8);

        this.upVec.z = FixedMath.cosLookup(this.aimVector.x);
        this.upVec.x = FixedMath.sinLookup(this.aimVector.x);
        this.upVec.y = 0;

        this.ballRenderer.x = (short) this.pathVector.x;
        this.ballRenderer.y = 0;
        this.ballRenderer.z = (short) this.pathVector.y;

        // The sign of this product against the aim direction tells whether the target lies ahead
        // of or behind the ball.
        int dot = Ball2.manhattanDistance(this.upVec, this.ballRenderer);

        // Target may not move behind the aim direction
        if(dot < 0) {
            this.targetPoint.set(probe);
            this.sweepX = prevX;
            this.pitchAngle = prevY;
        }

        updateBallLie(component);

        // The screen-bounds clamp only runs when the camera mode is not blocking; in blocking mode
        // the target is instead copied to ballSpot at the end.
        if(!isBlocking(this.cameraMode)) {
            component.resourceCache.project(this.targetPoint, this.ballScreenPoint);

            // Keep the aim sprite on screen
            boolean outOfBounds = (
                ((this.ballScreenPoint.x < 0) && (yawDelta < 0 || pitchDelta < 0))
                    || (((this.ballScreenPoint.x + this.aimSprite.tileWidth) > 180) && (yawDelta > 0 || pitchDelta < 0))
                    || ((((this.ballScreenPoint.y + this.aimSprite.tileHeight) > 295) && (pitchDelta < 0))
                    || (this.ballScreenPoint.y < 20) && (pitchDelta > 0))
            );

            if(outOfBounds) {
                this.targetPoint.set(probe);
                this.sweepX = prevX;
                this.pitchAngle = prevY;
            }
        }

        // From here the target is final for this call; the aim path, heading and aim state are
        // rebuilt from it.
        this.ballPosition.aimPoint.set(this.targetPoint);

        this.deltaVec.x = FixedMath.fromFixed4(this.targetPoint.x - this.ballPosition.position.x);
        this.deltaVec.z = FixedMath.fromFixed4(this.targetPoint.z - this.ballPosition.position.z);

        // Unlike the earlier check, no + 1 here, so a target on the ball gives a zero path vector.
        int finalScale = FixedMath.sqrtFixed8(((this.deltaVec.x * this.deltaVec.x) + (this.deltaVec.z * this.deltaVec.z))) >> 4;
        this.pathVector.x = mulDiv(this.deltaVec.x, finalScale, 8);
        this.pathVector.y = mulDiv(this.deltaVec.z, finalScale, 8);
        this.cameraModel.aimPosition.copyFrom(this.pathVector);
        ShotController cm = this.cameraModel;
        cm.heading = FixedMath.atan2Angle(cm.aimPosition.x, cm.aimPosition.y);
        cm.updateAim(false);

        if(isBlocking(this.cameraMode)) {
            this.ballSpot.set(this.targetPoint);
        }
    }

    private void rotateCamera(Mobile component, int arcDelta, int swingDelta) {
        int prevX = this.targetPoint.x;
        int prevZ = this.targetPoint.z;
        int prevY = this.targetPoint.y;
        int prevBias = this.aimBias;
        int prevLength = this.aimLength;

        this.aimBias -= swingDelta;
        this.aimLength += arcDelta;

        // Swing angle is clamped to MIN_SWING..MAX_SWING, i.e. 45 to 135 in shiftUp2 angle units,
        // around the heading.
        if(this.aimBias > MAX_SWING) this.aimBias = MAX_SWING;
        else if(this.aimBias < MIN_SWING) this.aimBias = MIN_SWING;

        // Arc length stays within 235..8000 so the target can neither collapse onto the ball nor
        // run past this limit.
        if(this.aimLength > 8000) this.aimLength = 8000;
        else if(this.aimLength < 235) this.aimLength = 235;

        int sin = FixedMath.sinLookup(this.aimBias - this.cameraModel.heading);
        int cos = FixedMath.cosLookup(this.aimBias - this.cameraModel.heading);

        this.targetPoint.x = ((this.aimLength * cos) >> 8) + this.ballPosition.position.x;
        this.targetPoint.z = ((this.aimLength * sin) >> 8) + this.ballPosition.position.z;

        this.dropPoint.x = FixedMath.fromFixed4(this.targetPoint.x);
        this.dropPoint.y = FixedMath.fromFixed4(this.targetPoint.y);
        this.dropPoint.z = FixedMath.fromFixed4(this.targetPoint.z);

        // The height is sampled at the previous target y, then replaced by the terrain height at
        // the new x/z.
        this.targetPoint.y = FixedMath.shiftUp4(component.resourceCache.terrain.heightAt(this.dropPoint, this.aimDirection));

        this.aimVector2.transform.set(this.dropPoint);
        component.resourceCache.resolve(this.aimVector2);
        this.dropPoint.set(this.aimVector2.transform);
        this.ballRenderer.set(this.aimVector2.vector);

        // flags other than 3 means the resolved spot is not acceptable; every changed field is
        // restored and the follow camera is reset.
        if(this.aimVector2.flags != 3) {
            this.aimBias = prevBias;
            this.aimLength = prevLength;
            this.targetPoint.x = prevX;
            this.targetPoint.z = prevZ;
            this.targetPoint.y = prevY;
            this.autoFollowMode = 0;
            this.cameraTilt = 0;
            this.actionStage = 1;
            this.pendingReset = 1;
        }

        component.resourceCache.project(this.targetPoint, this.ballScreenPoint);

        // When the target leaves the screen horizontally, the camera is turned to face it and the
        // target is re-placed straight ahead at 90 units of swing.
        if(this.ballScreenPoint.x < 0 || this.ballScreenPoint.x > 180) {
            this.probe.x = FixedMath.fromFixed4(this.targetPoint.x - this.ballPosition.position.x);
            this.probe.z = FixedMath.fromFixed4(this.targetPoint.z - this.ballPosition.position.z);
            this.cameraModel.setHeading(FixedMath.atan2Angle(this.probe.x, this.probe.z), true);

            ShotController cm = this.cameraModel;
            orbitToAngle(cm.heading);

            this.aimBias = FixedMath.shiftUp2(90);

            sin = FixedMath.sinLookup(this.aimBias - this.cameraModel.heading);
            cos = FixedMath.cosLookup(this.aimBias - this.cameraModel.heading);

            // Pull the target in until it lands on a valid spot
            do {
                this.aimLength--;
                this.targetPoint.x = ((this.aimLength * cos) >> 8) + this.ballPosition.position.x;
                this.targetPoint.z = ((this.aimLength * sin) >> 8) + this.ballPosition.position.z;

                this.dropPoint.x = FixedMath.fromFixed4(this.targetPoint.x);
                this.dropPoint.y = FixedMath.fromFixed4(this.targetPoint.y);
                this.dropPoint.z = FixedMath.fromFixed4(this.targetPoint.z);

                this.targetPoint.y = FixedMath.shiftUp4(component.resourceCache.terrain.heightAt(this.dropPoint, this.aimDirection));

                this.aimVector2.transform.set(this.dropPoint);
                component.resourceCache.resolve(this.aimVector2);
                this.dropPoint.set(this.aimVector2.transform);
                this.ballRenderer.set(this.aimVector2.vector);
            } while(this.aimVector2.flags != 3);

            this.ballPosition.updateShadow(component);
            this.cameraModel.aimAt(this.ballPosition.aimTarget);
            component.resourceCache.terrain.rotate(this.aimDirection, component.resourceCache, -this.aimVector.x);
            component.resourceCache.project(this.targetPoint, this.ballScreenPoint);
        }

        this.deltaVec.x = FixedMath.fromFixed4(this.ballPosition.position.x);
        this.deltaVec.y = FixedMath.fromFixed4(this.ballPosition.position.y);
        this.deltaVec.z = FixedMath.fromFixed4(this.ballPosition.position.z);

        this.dropPoint.x = FixedMath.fromFixed4(this.targetPoint.x);
        this.dropPoint.y = FixedMath.fromFixed4(this.targetPoint.y);
        this.dropPoint.z = FixedMath.fromFixed4(this.targetPoint.z);

        int heightFrom = component.resourceCache.terrain.heightAt(this.dropPoint, this.aimDirection);
        int heightTo = component.resourceCache.terrain.heightAt(this.deltaVec, this.aimDirection);

        this.targetPoint.y = FixedMath.shiftUp4(heightFrom);
        // Positive lastDelta means the target is higher than the ball.
        this.lastDelta = heightFrom - heightTo;

        // The stored lie value is a squared distance, so any caller comparing it must compare
        // against squared lengths.
        this.lieIndex = distanceSquared(this.deltaVec, this.dropPoint);
        this.ballPosition.setAim(100, this.lieIndex, true);
        this.ballPosition.snapTo(component, this.ballPosition.position);
    }

    /**
     * The ball position is saved in aimPoint2 before setPosition so moveWithCollision can start
     * from it; the result is whether that move succeeded.
     */
    public final boolean aimAtDirection(int swingAngle, int club, int aimZone, int lieIndex, int aimType) {
        this.aimPoint2.set(this.ballPosition.position);
        this.setPosition(club, aimZone);
        this.aimEnd.set(this.ballPosition.pointAt(this.aimVector.x, this.aimVector.y, swingAngle));
        return this.moveWithCollision(this.aimEnd, FixedMath.toFixed4(1), 0, lieIndex, 1);
    }

    private void orbitToAngle(int angle) {
        this.aimPoint2.set(this.ballPosition.position);
        // Camera height follows the terrain height in aimDirection.y, shifted by 4 into the same
        // fixed-point units as positions.
        this.aimPoint2.y = this.aimDirection.y << 4;
        this.setPosition(angle, DISTANCE_OFFSET);
        this.aimEnd.set(this.ballPosition.pointAt(this.aimVector.x, this.aimVector.y, LOOK_PITCH));
        // The camera sits DISTANCE_OFFSET back along the angle and looks down at LOOK_PITCH; 15 is
        // passed where aimAtDirection passes the caller's lieIndex.
        this.moveWithCollision(this.aimEnd, FixedMath.toFixed4(1), 0, 15, 1);
    }
}
