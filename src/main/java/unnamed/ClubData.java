package unnamed;

/**
 * One club, filled by ShotController.loadClubTable. All ranges are world units (a sixteenth of
 * a metre): rangeC and rangeD are the carry of a full swing far from and close to the target,
 * rangeA and rangeB the roll after landing in the same two cases (negative rolls back).
 * loft is the launch angle in shiftUp2 angle units and clubId the text-table index of its name.
 */
public final class ClubData {
    public int rangeA;
    public int rangeB;
    public int rangeC;
    public int rangeD;
    public int loft;
    public int clubId;

    /**
     * A target of 256 or more selects the far values, 0 the close ones, and values between
     * interpolate.
     */
    private static int blend(int far, int close, int target) {
        if (target > 256) {
            target = 256;
        } else if (target < 0) {
            target = 0;
        }
        // Example: far 3200, close 1600, target 128 gives 1600 + (1600 * 128 >> 8) = 2400. The
        // clamp keeps the result between close and far.
        return close + ((far - close) * target >> 8);
    }

    /**
     * Carry of a full swing in world units (a sixteenth of a metre).
     */
    public final int getDistance(int target) {
        return blend(this.rangeC, this.rangeD, target);
    }

    public final int getRange(int target) {
        return this.getDistance(target);
    }

    /**
     * Roll after landing from a full swing, in world units.
     */
    public final int getRoll(int target) {
        return blend(this.rangeA, this.rangeB, target);
    }

    /**
     * Clubs are ordered by descending score, so the longest club for the target comes first and
     * the putter, whose ranges are all zero, last.
     */
    public final int score(int target) {
        // Same value as getDistance, so ordering by score is ordering by carry.
        return blend(this.rangeC, this.rangeD, target);
    }
}
