/*
 * Records MIDP key and pointer callbacks in a 512-slot ring buffer, timestamped with wall time
 * minus the MIDlet's total paused time. processEvents drains the buffer in order into the
 * CommandSink. Static bitmasks of held, pressed, repeated and released keys are set by the
 * callbacks and rolled over on each processEvents call. start must run first, because paint does
 * nothing until game and screen exist.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas2 extends Canvas {
  private static GameCanvas2 instance = null;

  private static String pendingText = null;

  private GraphicsContext screen;

  public CommandSink game;

  /**
   * Parallel arrays that share one slot index. queueHead is the next slot to write and queueTail
   * the next to read; when they are equal the queue is empty.
   */
  private int[] eventTypes = new int[512];

  private int[] eventCodes = new int[512];

  private long[] eventTimes = new long[512];

  private int queueHead;

  private int queueTail;

  private static int heldKeys = 0;

  private static int pressedKeys = 0;

  private static int repeatedKeys = 0;

  private static int releasedKeys = 0;

  /**
   * While positive, the input callbacks drop events; each processEvents call lowers it by one.
   */
  private static int inputLockTicks;

  private long startTime;

  private boolean started;

  private int mode;

  private int keyRepeatDelay;

  private int keyRepeatRate;

  private int keyRepeatStep;

  private int lastKey;

  public boolean pointerActive;

  public static long now() {
    return System.currentTimeMillis() - SDKMIDlet.instance.totalPausedMillis;
  }

  private static int[] keyMap = { -6, -1, -7, -3, -5, -4, 42, -2, 35 };

  private boolean[] keyState = new boolean[keyMap.length];

  public GameCanvas2() {
    this.startTime = 0L;
    this.started = false;
    this.mode = 0;

    this.keyRepeatDelay = 5;

    this.keyRepeatRate = 3;

    this.keyRepeatStep = 3;

    this.lastKey = -1;

    this.pointerActive = false;

    this.queueHead = 0;
    this.queueTail = 0;
    instance = this;
  }

  public final void processEvents() {
    if (inputLockTicks > 0)
      inputLockTicks -= 1;
    // Clears keys released since the last call, then adds new presses. releasedKeys keeps only
    // keys that were both pressed and released in the interval, so a quick tap stays held for
    // exactly one call and is cleared on the next.
    heldKeys = (heldKeys & (releasedKeys ^ 0xFFFFFFFF) | pressedKeys);
    releasedKeys = (pressedKeys & releasedKeys);
    pressedKeys = 0;
    repeatedKeys = 0;
    while (this.queueHead != this.queueTail) {
      int type = this.eventTypes[this.queueTail];
      // Key presses and releases are turned into bits through keyToMask; pointer events use the
      // raw packed value in x.
      int data = (this.eventTypes[this.queueTail] == 3)
          || (this.eventTypes[this.queueTail] == 4) ? this.eventCodes[this.queueTail]
          : keyToMask(this.eventCodes[this.queueTail]);
      int x = this.eventCodes[this.queueTail];
      long timestamp = this.eventTimes[this.queueTail];

      this.queueTail += 1;
      if (this.queueTail == 512) {
        this.queueTail = 0;
      }

      if (type == 1) {
        this.game.keyPressed(data, timestamp);
      }

      if (type == 2) {
        this.game.keyReleased(data, timestamp);
      }

      if (type == 5) {
        // Unpacks the coordinates: x from the high 16 bits, y from the low 16.
        this.game.pointerPressed(x >> 16, x & 0xFFFF, timestamp);
      }

      if (type == 6) {
        this.game.pointerReleased(x >> 16, x & 0xFFFF, timestamp);
      }

      if (type == 7)
        this.game.pointerDragged(x >> 16, x & 0xFFFF, timestamp);
    }
  }

  /**
   * Maps key codes to single bits and returns 0 for unknown codes. Digit keys 48 to 57 give 128 <<
   * (key - 48), so key 53 gives 4096.
   */
  private static int keyToMask(int key) {
    if (key == -1024)
      return 67108864;
    if (key == -1024)
      return 134217728;
    if (key == -1024)
      return 268435456;
    if (key == -1024)
      return 536870912;
    if (key == -1024)
      return 1073741824;
    if (key == -1024)
      return -2147483648;
    if (key == -1)
      return 1;
    if (key == -2)
      return 2;
    if (key == -3)
      return 4;
    if (key == -4)
      return 8;
    if (key == -5)
      return 16;
    if (key == -6)
      return 32;
    if (key == -8)
      return 8388608;
    if (key == -7)
      return 64;
    if (key == -13)
      return 2097152;
    if (key == -14)
      return 4194304;
    if (key == -11) {
      return 524288;
    }
    if ((key >= 48) && (key <= 57))
      return 128 << key - 48;
    if (key == 42)
      return 131072;
    if (key == 35)
      return 262144;
    return 0;
  }

  /**
   * Clears every mask and lifts the input lock; setting head to tail empties the queue without
   * touching the arrays.
   */
  public static void reset(int arg) {
    inputLockTicks = 0;

    heldKeys = 0;
    pressedKeys = 0;
    repeatedKeys = 0;
    releasedKeys = 0;
    instance.queueHead = instance.queueTail;
  }

  protected final void keyPressed(int key) {
    if (inputLockTicks > 0)
      return;
    enqueue(1, key, System.currentTimeMillis() - SDKMIDlet.instance.totalPausedMillis);
    pressedKeys |= keyToMask(key);
  }

  protected final void keyReleased(int key) {
    if (inputLockTicks > 0)
      return;
    releasedKeys |= keyToMask(key);
    enqueue(2, key, System.currentTimeMillis() - SDKMIDlet.instance.totalPausedMillis);
  }

  protected final void keyRepeated(int key) {
    if (inputLockTicks > 0)
      return;
    repeatedKeys |= keyToMask(key);
  }

  /**
   * When the buffer is full, the tail moves forward and the oldest event is dropped, so at most
   * 511 events are waiting at once.
   */
  private void enqueue(int type, int code, long timestamp) {
    this.eventTypes[this.queueHead] = type;
    this.eventCodes[this.queueHead] = code;
    this.eventTimes[this.queueHead] = timestamp;
    this.queueHead += 1;
    if (this.queueHead == 512) {
      this.queueHead = 0;
    }
    if (this.queueHead == this.queueTail) {
      this.queueTail += 1;
      if (this.queueTail == 512)
        this.queueTail = 0;
    }
  }

  protected final void pointerReleased(int x, int y) {
    if (inputLockTicks > 0)
      return;
    this.pointerActive = true;
    // Packs both coordinates into one int: (10, 20) becomes (10 << 16) | 20 = 655380.
    enqueue(6, x << 16 | y & 0xFFFF, System.currentTimeMillis()
        - SDKMIDlet.instance.totalPausedMillis);
    this.pointerActive = false;
  }

  protected final void pointerPressed(int x, int y) {
    if (inputLockTicks > 0)
      return;
    this.pointerActive = true;
    enqueue(5, x << 16 | y & 0xFFFF, System.currentTimeMillis()
        - SDKMIDlet.instance.totalPausedMillis);
    this.pointerActive = false;
  }

  protected final void pointerDragged(int x, int y) {
    if (inputLockTicks > 0)
      return;
    enqueue(7, x << 16 | y & 0xFFFF, System.currentTimeMillis()
        - SDKMIDlet.instance.totalPausedMillis);
  }

  /**
   * Draws nothing before start has run or while the MIDlet is paused. Any Exception thrown while
   * drawing ends the frame without reaching the caller.
   */
  protected final void paint(Graphics graphics) {
    if ((this.game == null) || (this.screen == null)) {
      return;
    }
    if (SDKMIDlet.instance.paused)
      return;
    this.screen.setGraphics(graphics);
    try {
      this.pointerActive = true;
      Assets.prepare(this.screen);
      this.game.paint(this.screen);

    } catch (Exception e) {
    }
    this.pointerActive = false;
  }

  /**
   * A second call returns at once. The sink is created and started before full-screen mode is set
   * and the screen is built.
   */
  public final void start() {
    if (this.started) {
      return;
    }
    this.pointerActive = true;

    this.game = new SoundManager(this);
    this.game.start();
    this.pointerActive = false;

    setFullScreenMode(true);
    this.screen = Assets.createScreen();

    this.started = true;
  }

  /**
   * Releases the current sound before pausing the MIDlet.
   */
  protected final void hideNotify() {
    SoundCache.getInstance().releaseCurrent();
    SDKMIDlet.instance.pause();
  }

  protected final void showNotify() {
    SDKMIDlet.instance.resume();
  }

  public final void setMode(int mode) {
    this.mode = mode;
  }

  public final int getHeight() {
    if (this.pointerActive) {
      return super.getHeight();
    }
    return super.getHeight();
  }
}
