package unnamed;

public final class AnimationState {

    public int state = 0;
    public int category = -1;
    long startTime;
    long elapsed;
    long pausedTime;
    long limit;
    private int steps = 1;
    public int level;
    private boolean rising;
    public int group;
    public int[] thresholds = new int[18];
    public int rangeCount;
    public int[] track;
    /** The category the meter was started with. */
    public int kind;
    /** Steps the meter has moved since it started. */
    public int cursor;

    /**
     * Ignored while Game.state is 5 and input is not locked. Category 2 starts at level 0 and
     * moves to state 4 when the ball is more than 3840 from the track; category 1 rises from 0;
     * any other category starts at a random level, below 25 or from 75 to 99, falling in the upper
     * case.
     */
    public final void start(int[] track, int rangeCount, int limit, int category, int group) {

        if (Game.state == 5 && !Game.inputLocked) {

            return;
        }

        this.track = track;
        this.rangeCount = rangeCount;
        this.limit = (long) limit;
        this.category = category;
        this.kind = category;
        this.cursor = 0;
        this.group = group;
        this.state = 1;
        this.startTime = System.currentTimeMillis();
        this.elapsed = 0;
        this.pausedTime = 0;
        this.steps = 1;

        if (this.category == 2) {

            this.level = 0;
            rising = true;
            if (this.track != null && MathUtil.distance(Ball.localEntity, this.track) > 3840) {

                this.state = 4;
            }
        } else if (this.category == 1) {

            this.level = 0;
            rising = true;
        } else {
            int tmp = MathUtil.nextRandom() % 100;

            if (tmp < 50) {
                level = tmp % 25;
                rising = true;
            } else {
                level = 75 + tmp % 25;
                rising = false;
            }
        }
    }

    /**
     * Level moves 5 per step at speed 24, otherwise 8, clamped to 0..100 with direction flipping
     * at each end. Category 1 or 2 releases on reaching the top.
     */
    void update() {

        cursor++;
        if (rising) {
            for (int i = 0; i < steps; i++) {
                level += GameScreen3.speed == 24 ? 5 : 8;
            }

            // Exact match only: with steps of 8 from 0, level hits 40 after five updates; with
            // steps of 5, after eight.
            if (category == 1 && level == 40) {
                steps++;
            }

            if (level > 100) {
                level = 100;
                rising = !rising;

                if (category == 1 || category == 2) {
                    release();
                }
            }
        } else {
            level -= GameScreen3.speed == 24 ? 5 : 8;
            if (level < 0) {
                level = 0;
                rising = !rising;
            }
        }
    }

    public final boolean reset() {

        if (state == 1) {

            state = 0;
            return true;
        }
        return false;
    }

    public final void release() {

        state = 2;

        if (track != null) {

            // track[12] indexes the ball whose 0x190 flag bits are cleared on release.
            Game.balls[track[12]].flags &= ~0x190;
        }

        track = null;
        Game.activeShot = null;
    }

    /**
     * True while the meter is timing (state 1), so that its caller can end the timing where the
     * level stands: GameScreen3 on leaving play, Ball when the side's unit starts to dribble. A
     * released meter has its result already; a waiting one (state 4) has none yet.
     */
    public final boolean isTiming() {
        return state == 1;
    }

    /** Stops the meter at its level so that its result can be read. */
    public final void stop() {
        state = 0;
    }

    /** Ends the meter at once. */
    public final void complete() {
        release();
    }

    /** The meter's result as classify gives it: 2 hit, 3 near miss, 1 miss, 0 running. */
    public final int getCount() {
        return classify();
    }

    public final int getType() {
        return classify();
    }

    public final int getKind() {
        return classify();
    }

    /** The value of the band the level stopped in. */
    public final int getMode() {
        return findRangeValue();
    }

    /**
     * Returns 0 while active (states 1, 3, 4). In state 0, category 1 gives 3 when level lies
     * within 10 outside the band thresholds[3]..thresholds[4], e.g. level 35 with lo 40.
     */
    public final int classify() {

        if (state == 0) {

            if (category == 2) {

                return 2;
            } else if (category == 0) {

                if (findRangeValue() == 1) {

                    return 2;
                }
                if (findRangeValue() == 2) {

                    return 3;
                }

                return 1;
            }

            int lo = thresholds[3];
            int hi = thresholds[4];

            if (findRangeValue() == 2) {

                return 2;
            } else if ((level < lo && lo - level < 10) || (level > hi && level - hi < 10)) {

                return 3;
            }

            return 1;
        } else if (state == 1 || state == 3 || state == 4) {

            return 0;
        }
        return 1;
    }

    public final boolean isActive() {

        return (state == 1 || state == 4) ? true : false;
    }

    /**
     * First matching triple wins; returns 0 when no range contains the level.
     */
    public final int findRangeValue() {

        // thresholds holds triples of (low, high, value)
        for (int i = 0; i < rangeCount; i++) {

            if (level >= thresholds[i * 3] && level <= thresholds[i * 3 + 1]) {

                return thresholds[i * 3 + 2];
            }
        }

        return 0;
    }
}
