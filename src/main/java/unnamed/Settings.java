package unnamed;

public final class Settings
{
    /**
     * Holds a single global level shared by all callers.
     */
    private static int level = 12;
    
    public static int getLevel() {
        return Settings.level;
    }
    
    public static void setLevel(int level) {
        Settings.level = level;
    }
}
