package unnamed;

/**
 * projects 3d points onto a 2d viewport
 */

public class Camera2
{
	protected final Point viewport;

	public Camera2(){
		this.viewport = new Point();

		new Vector3();

		this.nearClip = FixedMath.shiftUp8(FixedMath.toFixed4(2));
		this.farClip = FixedMath.shiftUp8(FixedMath.toFixed4(2));
		this.cosYaw = FixedMath.cosLookup(0);
		this.cosPitch = FixedMath.cosLookup(0);

		position.x = 0;
		position.y = 0;
		position.z = 0;

		viewport.x = 0; //yaw
		viewport.y = 0; //pitch
	}

	public final void setPosition (int x, int y, int z) {
		this.position.x = x;
		this.position.y = y;
		this.position.z = z;
	}

	public final void setAngle (int _x, int y) {
		viewport.x = _x;
		viewport.y = y;

		cosYaw = FixedMath.cosLookup (this.viewport.x);
		sinYaw = FixedMath.sinLookup (this.viewport.x);
		cosPitch = FixedMath.cosLookup (this.viewport.y);
		sinPitch = FixedMath.sinLookup (this.viewport.y);
	}

	public final Vector3 getPosition() {
		return this.position;
	}

	public final Point getViewport() {
		return this.viewport;
	}

	public final void setTarget (Bounds target, int fovx, int fovy) {
		this.target = target;
		this.focalX = fovx;
		this.focalY = fovy;
	}

	public final void projectPoint (Vector3 src, Vector3 dst) {
		this.rel.x = FixedMath.shiftUp4 (src.x) - FixedMath.identityCopy (this.position.x);
        this.rel.y = FixedMath.shiftUp4 (src.y) - FixedMath.identityCopy (this.position.y);
        this.rel.z = FixedMath.shiftUp4 (src.z) - FixedMath.identityCopy (this.position.z);

        this.rot.x = (this.cosYaw * this.rel.x - this.sinYaw * this.rel.z) >> 4;
        this.rot.y = -this.rel.y;
        this.rot.z = (this.sinYaw * this.rel.x + this.cosYaw * this.rel.z) >> 4;

        dst.x = this.rot.x;
        dst.y = ((this.cosPitch * this.rot.y - ((this.sinPitch * this.rot.z) >> 4)) >> 4);
        dst.z = ((this.sinPitch * this.rot.y + ((this.cosPitch * this.rot.z) >> 4)) >> 4);
	}

	public final void projectVertex (Vec3 in, Vector3 out) {
		this.rel.x = FixedMath.shiftUp4 (in.x) - FixedMath.identityCopy (this.position.x);
        this.rel.y = FixedMath.shiftUp4 (in.y) - FixedMath.identityCopy (this.position.y);
        this.rel.z = FixedMath.shiftUp4 (in.z) - FixedMath.identityCopy (this.position.z);

        this.rot.x = (this.cosYaw * this.rel.x - this.sinYaw * this.rel.z) >> 4;
        this.rot.y = -this.rel.y;
        this.rot.z = (this.sinYaw * this.rel.x + this.cosYaw * this.rel.z) >> 4;

        out.x = this.rot.x;
        out.y = ((this.cosPitch * this.rot.y - ((this.sinPitch * this.rot.z) >> 4)) >> 4);
        out.z = ((this.sinPitch * this.rot.y + ((this.cosPitch * this.rot.z) >> 4)) >> 4);
	}

	public final void projectWorld (Vector3 src, Vector3 dst) {
		this.rel.x = src.x - this.position.x;
        this.rel.y = src.y - this.position.y;
        this.rel.z = src.z - this.position.z;

        this.rot.x = (this.cosYaw * this.rel.x - this.sinYaw * this.rel.z) >> 4;
        this.rot.y = -this.rel.y;
        this.rot.z = (this.sinYaw * this.rel.x + this.cosYaw * this.rel.z) >> 4;

        dst.x = this.rot.x;
        dst.y = ((this.cosPitch * this.rot.y - ((this.sinPitch * this.rot.z) >> 4)) >> 4);
        dst.z = ((this.sinPitch * this.rot.y + ((this.cosPitch * this.rot.z) >> 4)) >> 4);
	}

	public boolean toScreen (Vector3 view, Point pt) {
		if (view.z < this.nearClip)
			return false;

		pt.x = FixedMath.mulDiv (view.x, this.focalX, view.z) + this.target.centerX;
        pt.y = FixedMath.mulDiv (view.y, this.focalY, view.z) + this.target.centerY;
        return true;
	}

	public boolean toScreenPoint (Vector3 view, Vector3 pt) {
		if (view.z < this.nearClip)
			return false;

		pt.x = FixedMath.mulDiv (view.x, this.focalX, view.z) + this.target.centerX;
        pt.y = FixedMath.mulDiv (view.y, this.focalY, view.z) + this.target.centerY;
        return true;
	}


	public final void setNearClip (int nearClip) {
		this.nearClip = FixedMath.shiftUp8 (nearClip);

		if (this.nearClip <= 0)
			this.nearClip = 1;
	}

	public final void setFarClip (int farClip) {
		this.farClip = FixedMath.shiftUp8 (farClip);
		if (this.farClip <= 0)
			this.farClip = 1;

	}

    public char getPadChar(){
        return '\u0000';
    }

	private Vector3 position = new Vector3();
	protected int nearClip;
	protected int farClip;
	private int sinYaw;
	private int cosYaw;
	private int sinPitch;
	private int cosPitch;
	private int focalX;
	private int focalY;
	protected Bounds target;
	private Vector3 rel = new Vector3();
	private Vector3 rot = new Vector3();
}
