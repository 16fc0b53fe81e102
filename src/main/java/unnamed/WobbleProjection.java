package unnamed;

public final class WobbleProjection extends Camera2
{
    private int jitter;

    public WobbleProjection() {
        this.jitter = FixedMath.shiftUp8(FixedMath.toFixed4(100));
    }
    
    public final boolean toScreen(final Vector3 vector3, final Point point) {
        if (vector3.z < this.nearClip) {
            return false;
        }
        point.x = FixedMath.mulDiv(vector3.x, this.target.scale, this.jitter) + this.target.centerX;
        point.y = FixedMath.mulDiv(vector3.y, this.target.scale, this.jitter) + this.target.centerY;
        return true;
    }
    
    public final boolean toScreenPoint(final Vector3 vector3, final Vector3 screen) {
        if (vector3.z < this.nearClip) {
            return false;
        }
        screen.x = FixedMath.mulDiv(vector3.x, this.target.scale, this.jitter) + this.target.centerX;
        screen.y = FixedMath.mulDiv(vector3.y, this.target.scale, this.jitter) + this.target.centerY;
        return true;
    }
    
    public final void setJitter(final int value) {
        this.jitter = FixedMath.shiftUp8(value);
    }
    
    public final char getPadChar() {
        return '\u0001';
    }
}
