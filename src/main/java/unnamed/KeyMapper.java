/*
 * Abstract canvas base whose queueEvent normalises raw key codes for subclasses, so their key
 * handlers see one set of codes whether a key came from the keypad or the touchscreen.
 */
package unnamed;

public abstract class KeyMapper extends TouchGameCanvas
{
	public KeyMapper(boolean suppressCheck)
	{
	}

	// digit keys are dropped (0); touchscreen key codes (-301 and below)
	// are mapped to key codes and game actions
	public final int queueEvent(int keyCode)
	{
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return 0;
		}

		// For example, -317 becomes FIRE and -301 becomes KEY_NUM0, -444 passes through unchanged,
		// and any other code at or below -301 throws IllegalArgumentException.
		if (keyCode <= -301) {
			switch (keyCode) {
			case -444:
				return -444;

			case -320:
				return -8;

			case -319:
				return -7;

			case -318:
				return -6;

			case -317:
				return FIRE;

			case -316:
				return RIGHT;

			case -315:
				return LEFT;

			case -314:
				return DOWN;

			case -313:
				return UP;

			case -312:
				return KEY_POUND;

			case -311:
				return KEY_STAR;

			case -310:
				return KEY_NUM9;

			case -309:
				return KEY_NUM8;

			case -308:
				return KEY_NUM7;

			case -307:
				return KEY_NUM6;

			case -306:
				return KEY_NUM5;

			case -305:
				return KEY_NUM4;

			case -304:
				return KEY_NUM3;

			case -303:
				return KEY_NUM2;

			case -302:
				return KEY_NUM1;

			case -301:
				return KEY_NUM0;

			default:
				throw new IllegalArgumentException("Invalid TS keycode: " + keyCode);
			}

		}

		// Codes above -301 that are not digit keys come back unchanged.
		return keyCode;
	}
}
