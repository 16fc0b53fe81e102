package unnamed;

public final class Settings
{
    /**
     * Holds a single global level shared by all callers.
     */
    private static int level = 12;
    /**
     * Ball stores this step with a shot; nothing in the tree sets it.
     */
    public static int angleStep;
    private static boolean active;
    
    public static int getLevel() {
        return Settings.level;
    }
    
    public static void setLevel(int level) {
        Settings.level = level;
    }

    /**
     * Ball widens a dashing player's reach while this is on; nothing in the tree turns it on.
     */
    public static boolean isActive() {
        return Settings.active;
    }
}
