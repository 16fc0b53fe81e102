/*
 * Integer math helpers on a 256-step circle: sin and cos read a lookup table, angleOf turns a
 * vector into an angle on the same scale, and angleDiff, wrappedDelta and isInWrappedRange compare
 * angles modulo 256. It also holds a shared random generator, an integer square root, distance
 * helpers and a segment intersection test that reads the static polygon array and writes the
 * static intersection array.
 */
package unnamed;

public final class MathUtil {

    static int[] sinTable;
    static byte[] rangeTable;
    public static int[][] polygon;
    public static int[] intersection;
    private static long seed;

    /**
     * Sets the shared static tables to null, discarding any that were set.
     */
    public MathUtil()
    {
        sinTable = null;
        rangeTable = null;
    }
    
    public static int sin(int in)
    {
        return sinTable[in & 255];
    }
    
    /**
     * A quarter turn is 64 steps, so cos reads the sin table 64 steps ahead.
     */
    public static int cos(int in)
    {
        return sinTable[in + 64 & 255];
    }
    
    /**
     * Folds the vector into one octant and records the fold in q: 256 for negative x, 128 for
     * negative y, 64 when the axes were swapped so that deltaX is the smaller. (deltaX << 6) /
     * deltaY then picks one of the 64 entries for that octant; for (3, -6), q is 128 and the index
     * is 128 + 32 = 160. Equal magnitudes read entry 512 + 0, 2, 4 or 6. Any exception yields 0.
     */
    public static int angleOf(int deltaX, int deltaY)
    {
        int res = 0;
        try {
            int q = 0;
            if (deltaX < 0) {
                q = 256;
                deltaX = -deltaX;
            }
            if (deltaY < 0) {
                q |= 128;
                deltaY = -deltaY;
            }
            if (deltaX == deltaY) {
                res = rangeTable[512 + (q >> 6)] & 0xff;
            } else {
                if (deltaY < deltaX) {
                    q |= 64;
                    int tmp = deltaX;
                    deltaX = deltaY;
                    deltaY = tmp;
                }
                if (deltaY == 0) {
                    res = rangeTable[q] & 0xff;
                } else {
                    res = rangeTable[q + ((deltaX << 6) / deltaY)] & 0xff;
                }
            }
        } catch (Exception e) {
        }
        return res;
    }
    
    public static int nextSeed()
    {
        // nextSeed and nextRandom step the same 64-bit state; this returns bits 16 to 47.
        seed = seed * 1103515245l + 12345l;
        return (int) (seed >> 16);
    }
    
    public static int randomInRange(int a, int b)
    {
        // Gives a value in [a, b) when b > a: with a = 5, b = 10 and a draw of -13, 13 % 5 = 3
        // gives 8. Equal bounds divide by zero.
        return a + abs(nextSeed()) % (b - a);
    }
    
    public static int nextRandom()
    {
        seed = seed * 1103515245l + 12345l;
        // Masked to 30 bits, so the result is never negative.
        return ((int) (seed >> 16)) & 0x3fffffff;
    }
    
    /**
     * Newton's iteration stops once the guess stops shrinking: for 10 it goes 10, 5, 3, 3 and
     * returns 3, the floor root. Zero and negative input return 1, so distance between equal
     * points is 1.
     */
    public static int sqrt(int n)
    {
        if (n <= 0) {
            return 1;
        }
        int a = n;
        int b;
        do {
            b = a;
            a = (b + n / b) >> 1;
        } while (a < b && a > 0);
        return a;
    }
    
    public static int max(int a, int b)
    {
        if (a > b) {
            return a;
        }
        return b;
    }
    
    public static int min(int a, int b)
    {
        if (a < b) {
            return a;
        }
        return b;
    }
    
    public static int clamp(int in, int min, int max)
    {
        return max(min(in, max), min);
    }
    
    public static int angleDiff(int d1, int d2)
    {
        int diff;
        if ((diff = d1 - d2) < 0) {
            diff = -diff;
        }
        // Differences past half a turn are folded back: 250 and 10 differ by 240, which gives 255
        // - 240 = 15.
        if (diff > 128) {
            diff = 255 - diff;
        }
        return diff;
    }

    public static boolean isInWrappedRange(int in, int from, int to)
    {
        final int wIn;
        // Measures in and to as steps upward from from, mod 256, so the range can cross 0: from
        // 250 to 5 with in = 2 gives 8 <= 11, true. Both ends are inclusive.
        if (((wIn = in - from) & 0xFF) <= ((to - from) & 0xFF)) {
            return true;
        } else {
            return false;
        }
    }
    
    public static int abs(int in)
    {
        if (in > 0) {
            return in;
        }
        return -in;
    }
    
    /**
     * Points 0-1 and 2-3 of polygon form two segments. A zero determinant means parallel or
     * collinear lines and gives false; type 1 then accepts any crossing of the infinite lines.
     * Otherwise the crossing point is found with truncating division, written to intersection even
     * when the test fails, and checked against both segments' x and y spans, ends included.
     */
    public static boolean linesIntersect(int type)
    {
        long x1 = polygon[0][0];
        long y1 = polygon[0][1];
        long x2 = polygon[1][0];
        long y2 = polygon[1][1];
        long x3 = polygon[2][0];
        long y3 = polygon[2][1];
        long x4 = polygon[3][0];
        long y4 = polygon[3][1];
        long denom;
        if (((denom = (((x1 - x2) * (y3 - y4)) - ((y1 - y2) * (x3 - x4)))) == 0)) {
            return false;
        }
        if (type == 1) {
            return true;
        }
        long a = ((x1 * y2) - (y1 * x2));
        long b = ((x3 * y4) - (y3 * x4));
        long xNum = ((a * (x3 - x4)) - (b * (x1 - x2)));
        long yNum = ((a * (y3 - y4)) - (b * (y1 - y2)));
        intersection[0] = (int) (xNum / denom);
        intersection[1] = (int) (yNum / denom);
        if (((intersection[0] >= polygon[0][0] && intersection[0] <= polygon[1][0])
                || (intersection[0] <= polygon[0][0] && intersection[0] >= polygon[1][0]))
                && ((intersection[1] >= polygon[0][1] && intersection[1] <= polygon[1][1])
                || (intersection[1] <= polygon[0][1] && intersection[1] >= polygon[1][1]))
                && ((intersection[0] >= polygon[2][0] && intersection[0] <= polygon[3][0])
                || (intersection[0] <= polygon[2][0] && intersection[0] >= polygon[3][0]))
                && ((intersection[1] >= polygon[2][1] && intersection[1] <= polygon[3][1])
                || (intersection[1] <= polygon[2][1] && intersection[1] >= polygon[3][1]))) {
            return true;
        } else {
            return false;
        }
    }
    
    public static int wrappedDelta(int a, int b)
    {
        int delta;
        // Signed shortest step from a to b, within -128..128: a = 250 and b = 5 give -245, which
        // is corrected to 11.
        if ((delta = (b & 255) - (a & 255)) >= 0) {
            if (delta > 128) {
                delta -= 256;
            }
        } else {
            if (delta < -128) {
                delta += 256;
            }
        }
        return delta;
    }
    
    public static int angleBetween(int[] a, int[] b)
    {
        return angleOf(b[0] - a[0], b[1] - a[1]);
    }
    
    public static int angleBetweenPoints(int ax, int ay, int bx, int by)
    {
        return angleOf(bx - ax, by - ay);
    }
    
    public static int squaredDistance(int[] a, int[] b)
    {
        int dX = b[0] - a[0];
        int dY = b[1] - a[1];
        return dX * dX + dY * dY;
    }
    
    public static int squaredDistanceTo(int[] a, int bx, int by)
    {
        int dx = bx - a[0];
        int dy = by - a[1];
        return dx * dx + dy * dy;
    }
    
    public static int squaredDistancePoints(int ax, int ay, int bx, int by)
    {
        int dX = bx - ax;
        int dY = by - ay;
        return dX * dX + dY * dY;
    }
    
    public static int distance(int[] a, int[] b)
    {
        return sqrt(squaredDistance(a, b));
    }
    
    public static int distanceTo(int[] a, int b, int c)
    {
        return sqrt(squaredDistanceTo(a, b, c));
    }

    //Rect
    public static boolean pointInRect(int x, int y, int rex, int rey, int rewidth, int reheight)
    {
        // Both edges are inclusive, so a width of w covers w + 1 columns.
        if ((x >= rex && x <= rex + rewidth) && (y >= rey && y <= rey + reheight)) {
            return true;
        } else {
            return false;
        }
    }
}
