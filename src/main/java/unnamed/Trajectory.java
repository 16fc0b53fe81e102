/*
 * Moves balls along precomputed arcs. setup stores a start point, displacement, curvature and
 * launch velocity in a states slot and flags the ball; step is then called once per frame to
 * advance time, place the ball through interpolate and take its velocity from the movement. When
 * the elapsed frames reach the duration, finish clears the flag and either stops the ball or
 * leaves it with its last velocity. The get accessors read end values from slot 0.
 */
package unnamed;

/**
 * Projectile trajectory controller.
 * Each slot of states holds a 13-int motion state.
 */
public final class Trajectory {

    // Motion state indices
    // [0] startX, [1] startY, [2] startZ
    // [3] totalDX, [4] totalDY
    // [5] totalDZ
    // [6] initial vertical velocity
    // [7] elapsed frames
    // [8] duration frames
    // [9] curvatureX
    // [10] curvatureY
    // [11] prevX, [12] prevY
    // Bit 2 of ball[6] marks a ball that follows a trajectory.
    public static int[][] states;

    /**
     * The trajectory reaches (endPixelX, endPixelY, endZ) exactly at frame duration. duration must
     * be non-zero, and GameScreen3.speed as well.
     */
    public static void setup(int[] ball, int index, int duration,
                              int startX, int startY, int startZ,
                              int endPixelX, int endPixelY, int endZ,
                              int curvX, int curvY) {
        if (endPixelX < -256 || endPixelX > 24878
                || endPixelY < -256 || endPixelY > 32271) {
            new StringBuffer().append("TRAJECTORY: BALL SET OUT OF PITCH  X:")
                    .append(endPixelX).append("  Y:").append(endPixelY).toString();
        }

        // Curvature is subtracted here because interpolate adds it back in full at the last frame,
        // so the path ends on the given point.
        int dx = (endPixelX - curvX) - startX;
        int dy = (endPixelY - curvY) - startY;
        int dz = endZ - startZ;

        int[] state = states[index];
        state[0] = startX;
        state[1] = startY;
        state[2] = startZ;
        state[3] = dx;
        state[4] = dy;
        state[5] = dz;
        state[7] = 0;
        state[8] = duration;
        state[9] = curvX;
        state[10] = curvY;
        state[11] = startX;
        state[12] = startY;

        ball[6] |= 2;
        // The launch velocity is chosen so interpolate's quadratic z formula gives dz at t =
        // duration, apart from integer rounding.
        state[6] = (dz * GameScreen3.speed / duration) + 3278 * duration / (2 * GameScreen3.speed);
        if (ball == Ball.localEntity) {
            // Only the local ball gets an immediate straight-line velocity of displacement per
            // frame.
            ball[3] = dx / duration;
            ball[4] = dy / duration;
        }
    }

    public static void step(int[] ball, int index) {
        int[] state = states[index];
        state[7]++;
        // The position before this frame is saved so velocity can be taken from the movement
        // interpolate produces.
        state[11] = ball[0];
        state[12] = ball[1];

        interpolate(ball, index, state[7]);

        ball[3] = ball[0] - state[11];
        ball[4] = ball[1] - state[12];
        ball[5] = (state[6] - state[7] * 3278 / GameScreen3.speed) / GameScreen3.speed;

        if (state[7] >= state[8]) {
            finish(ball, index);
        }
    }

    public static void interpolate(int[] ball, int index, int t) {
        int[] state = states[index];
        int duration = state[8];
        if (t < duration) {
            // The curve term grows as t squared over duration squared, with 8 fractional bits so
            // small curvatures survive integer division, and reaches the full curvature at t =
            // duration.
            ball[0] = state[0] + (state[3] * t / duration)
                    + ((((state[9] << 8) / (duration * duration)) * (t * t)) >> 8);
            ball[1] = state[1] + (state[4] * t / duration)
                    + ((((state[10] << 8) / (duration * duration)) * (t * t)) >> 8);
            ball[2] = state[2] + ((state[6] + t * -3278 / (2 * GameScreen3.speed)) * t / GameScreen3.speed);
        } else {
            // From the last frame on, the exact end point is used, without rounding.
            ball[0] = state[0] + state[3] + state[9];
            ball[1] = state[1] + state[4] + state[10];
            ball[2] = state[2] + state[5];
        }
    }

    public static void finish(int[] ball, int index) {
        int[] state = states[index];
        int t = state[7];
        ball[6] &= ~2;
        BallManager.inFlight = false;
        // Slot 1 (a unit) stops where it lands. Other slots keep flying with their final velocities.
        if (index == 1) {
            Ball.clearVelocity(ball);
        } else {
            ball[3] = ball[0] - state[11];
            ball[4] = ball[1] - state[12];
            ball[5] = (state[6] - t * 3278 / GameScreen3.speed) / GameScreen3.speed;
        }
    }

    // Accessors always read slot 0; the argument is ignored
    public static int getX(int ignored) {
        // Start plus displacement, which leaves out the curvature offset stored in state[9].
        return states[0][0] + states[0][3];
    }

    public static int getY(int ignored) {
        return states[0][1] + states[0][4];
    }

    public static int getZ(int ignored) {
        return states[0][2] + states[0][5];
    }

    public static int getDx(int ignored) {
        return states[0][3] / states[0][8];
    }

    public static int getDy(int ignored) {
        return states[0][4] / states[0][8];
    }

    public static int getDz(int ignored) {
        // Vertical velocity at the final frame, the formula step uses with t = duration.
        return (states[0][6] - 3278 * states[0][8] / GameScreen3.speed) / GameScreen3.speed;
    }

    public static boolean isActive() {
        return (Ball.localEntity[6] & 2) != 0;
    }

    public static boolean isActive(int[] ball) {
        return (ball[6] & 2) != 0;
    }

    public static int getFramesLeft(int ignored) {
        return states[0][8] - states[0][7];
    }
}
