/*
 * Tracks an axis-aligned box around points fed in one at a time through expand, with min and max
 * corners and a midpoint recomputed after every point. reset restores the empty state the
 * constructor sets up, so a box can be reused for a new set of points.
 */
package unnamed;

/**
 * Starts empty: max holds the lowest int and min the highest, so the first expand always
 * overwrites both.
 */
public class BoundingBox extends Ranked {

    protected final Vector3 max;
    protected final Vector3 min;
    protected final Vector3 center;

    public BoundingBox()
    {
        max = new Vector3();
        min = new Vector3();
        center = new Vector3();
        reset();
    }

    /**
     * Each axis widens on its own; center uses integer division, so min 3 and max 10 on an axis
     * give a center of 6.
     */
    protected final void expand(short x, short y, short z)
    {
        if (x > max.x)
        {
            max.x = x;
        }
        if (y > max.y)
        {
            max.y = y;
        }
        if (z > max.z)
        {
            max.z = z;
        }
        if (x < min.x)
        {
            min.x = x;
        }
        if (y < min.y)
        {
            min.y = y;
        }
        if (z < min.z)
        {
            min.z = z;
        }
        center.x = (max.x + min.x) / 2;
        center.y = (max.y + min.y) / 2;
        center.z = (max.z + min.z) / 2;
    }

    protected final void reset()
    {
        max.x = Integer.MIN_VALUE;
        max.y = Integer.MIN_VALUE;
        max.z = Integer.MIN_VALUE;
        min.x = Integer.MAX_VALUE;
        min.y = Integer.MAX_VALUE;
        min.z = Integer.MAX_VALUE;
        center.x = 0;
        center.y = 0;
        center.z = 0;
    }

    /**
     * Returns the live vector itself, so a caller's writes change the box.
     */
    public final Vector3 getMax()
    {
        return max;
    }

    public final Vector3 getMin()
    {
        return min;
    }
}
