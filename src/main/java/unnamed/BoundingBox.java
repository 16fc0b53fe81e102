package unnamed;

/**
 * Starts empty: min holds the lowest int and max the highest, so the first expand always
 * overwrites both. Note min grows and max shrinks here.
 */
public class BoundingBox extends Ranked {

    protected final Vector3 min;
    protected final Vector3 max;
    protected final Vector3 center;

    public BoundingBox()
    {
        min = new Vector3();
        max = new Vector3();
        center = new Vector3();
        reset();
    }

    protected final void expand(short x, short y, short z)
    {
        if (x > min.x)
        {
            min.x = x;
        }
        if (y > min.y)
        {
            min.y = y;
        }
        if (z > min.z)
        {
            min.z = z;
        }
        if (x < max.x)
        {
            max.x = x;
        }
        if (y < max.y)
        {
            max.y = y;
        }
        if (z < max.z)
        {
            max.z = z;
        }
        // Integer division truncates toward zero; min 3 and max 8 give centre 5.
        center.x = (min.x + max.x) / 2;
        center.y = (min.y + max.y) / 2;
        center.z = (min.z + max.z) / 2;
    }

    protected final void reset()
    {
        min.x = Integer.MIN_VALUE;
        min.y = Integer.MIN_VALUE;
        min.z = Integer.MIN_VALUE;
        max.x = Integer.MAX_VALUE;
        max.y = Integer.MAX_VALUE;
        max.z = Integer.MAX_VALUE;
        center.x = 0;
        center.y = 0;
        center.z = 0;
    }

    public final Vector3 getMin()
    {
        return min;
    }

    public final Vector3 getMax()
    {
        return max;
    }
}
