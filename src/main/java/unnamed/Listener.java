/*
 * Callbacks a source invokes with either a string or a short value.
 */
package unnamed;

public interface Listener
{
    void onText(final String text);
    
    void onValue(final short value);
}
