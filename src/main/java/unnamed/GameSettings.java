/*
 * Holds one global switch, read and written through the class without instances; it starts false.
 */
package unnamed;

public final class GameSettings {

    public static boolean golferSpriteDisabled;
}
