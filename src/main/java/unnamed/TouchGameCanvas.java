/*
 * Turns raw pointer callbacks into two ring-buffer queues, each guarded by its own lock so the
 * callbacks and the polling methods may run on different threads. Packed pointer events (press,
 * release, move, hold) are drained by dispatchEvents, which hit-tests them against the shared list
 * of LayoutBox controls and reports changes through onControlEvent. Fast drags are turned into
 * direction key events and drained by processQueuedKey into handleKey. paintTouchControls draws
 * each visible control through the subclass's paintControl.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Abstract canvas class that handles touch-screen input via both controls and
 * swipe gestures.  Maps touch gestures to direction keys.
 */
public abstract class TouchGameCanvas extends GameCanvas
{
  private final Object lock = new Object();
  /**
   * One slot is always left empty so that queueHead == queueTail means empty, so at most 31 events
   * are held.
   */
  private int[] eventQueue = new int[32];
  private int queueHead = 0;
  private int queueTail = 0;
  private boolean pointerDown;
  private int pointerX;
  private int pointerY;
  private int lastX;
  private int lastY;
  private boolean pointerHeld;
  /**
   * Static, so every canvas instance adds to, clears and hit-tests the same control list.
   */
  private static Vector touchControls = new Vector();
  private boolean changed;
  private boolean anyActive;
  private boolean hasControls;
  private int keyState;
  private int cellX;
  private int cellY;
  private LayoutBox[] activeControls = new LayoutBox[4];
  private boolean[] activeFlags = new boolean[4];
  private LayoutBox[] pendingControls = new LayoutBox[4];
  private LayoutBox[] lastControls = new LayoutBox[4];
  private boolean[] pendingFlags = new boolean[4];
  private boolean[] lastFlags = new boolean[4];
  /**
   * Same ring scheme as eventQueue with 16 slots, so at most 15 pending key events.
   */
  private int[] keyEvents = new int[16];
  private int keyHead = 0;
  private int keyTail = 0;
  private final Object keyLock = new Object();
  private int dragStartX;
  private int dragStartY;
  private long dragStartTime;
  private boolean dragging;
  private boolean dragLocked;
  private int direction;

  public TouchGameCanvas()
  {
    super(false);
    setFullScreenMode(true);
    // Sets a valid drag start time before any press arrives.
    startDrag(0, 0);
  }

  /**
   * Takes the next pointer event and passes it to the touch controls.
   * Returns the event if no control consumed it, otherwise 0.
   */
  protected final int dispatchEvents(int eventMask)
  {
    int event = 0;
    int type;
    // Mask 3 lets nextEvent synthesize hold (type 3) and move (type 2) events from the live
    // pointer position when the queue is empty.
    if ((type = nextEvent(3)) != 0)
    {
      event = type;
      changed = false;
      boolean _active = false;
      keyState = type;
      // Unpacks encodeEvent's layout; for x=100, y=50, type 6 the packed value 1639206 gives
      // (>>14)&1023 = 100 and (>>4)&1023 = 50.
      cellX = (type >> 14) & 1023;
      cellY = (type >> 4) & 1023;
      if (hasControls)
      {
        for (int i = 1; i < 4; i++)
        {
          lastFlags[i] = false;
          activeFlags[i] = false;
          lastControls[i] = pendingControls[i] = null;
        }
      }
      LayoutBox b;
      boolean _in;
      boolean _active2;
      int offset = 0;
      // Pass 0 handles releases and pointers leaving a box and sets selected on them, so pass 1,
      // which handles entering and pressing, cannot re-activate the same box within this dispatch.
      for (; offset <= 1; offset++)
      {
        for (int i = 0; i < touchControls.size(); i++)
        {
          b = ((LayoutBox) touchControls.elementAt(i));
          if (offset == 0)
          {
            b.selected = false;
          }
          if (!b.visible)
          {
            continue;
          }
          _active2 = offset == 1;
          _in = cellX >= b.left && cellX < b.right && cellY >= b.top && cellY < b.bottom;
          if (_in)
          {
            if (_active2)
            {
              // A press (type 6, low bits 0110) inside an inactive box sends 1 and then 4; a move
              // or hold inside sends only 1, and only once, because active is then set.
              if (!b.selected && !b.active)
              {
                b.active = true;
                changed |= onControlEvent(b, (short) 1);
              }
              if ((keyState & 6) == 6)
              {
                b.active = true;
                changed |= onControlEvent(b, (short) 4);
              }
            }
            else if ((keyState & 8) == 8)
            {
              // A release (type 8) inside the box sends 5 and then 2.
              b.active = false;
              changed |= onControlEvent(b, (short) 5);
              changed |= onControlEvent(b, (short) 2);
              b.selected = true;
            }
          }
          else if (!_active2)
          {
            // Moving off an active box sends 2 without 5.
            if (b.active)
            {
              b.active = false;
              changed |= onControlEvent(b, (short) 2);
              b.selected = true;
            }
            if ((keyState & 8) == 8)
            {
              b.active = false;
              b.selected = true;
            }
          }
          // Accumulates over both passes, so any box active after pass 1 makes anyActive true.
          _active |= b.active;
        }
      }
      if (!_active && hasControls)
      {
        for (int i = 1; i < 4; i++)
        {
          activeControls[i] = null;
        }
      }
      anyActive = _active;
      // If any onControlEvent returned true, the event counts as consumed and the caller gets 0.
      if (changed)
      {
        event = 0;
      }
    }
    return event;
  }

  public final void reset()
  {
    synchronized (lock)
    {
      queueTail = 0;
      queueHead = 0;
      lastY = lastX = pointerY = pointerX = 0;
      pointerDown = false;
    }
  }

  // Packs x and y (10 bits each) and the event type (4 bits) into one int.
  private static int encodeEvent(int type, int x, int y)
  {
    return (x & 1023) << 14 | (y & 1023) << 4 | type & 15;
  }

  private void queueEvent(int event)
  {
    synchronized (lock)
    {
      // When the ring is full the new event is dropped rather than overwriting unread ones.
      if ((queueTail + 1) % 32 != queueHead)
      {
        eventQueue[queueTail++] = event;
        queueTail %= 32;
      }
    }
  }

  private int nextEvent(int mask)
  {
    synchronized (lock)
    {
      if (queueHead == queueTail)
      {
        // A move event records the position in lastX/lastY, so the next poll at the same position
        // yields a hold event instead.
        if (pointerDown && mask != 0)
        {
          if (pointerX == lastX && pointerY == lastY)
          {
            if ((mask & 1) != 0)
            {
              return encodeEvent(3, pointerX, pointerY);
            }
          }
          else
          {
            lastX = pointerX;
            lastY = pointerY;
            if ((mask & 2) != 0)
            {
              return encodeEvent(2, pointerX, pointerY);
            }
          }
        }
      }
      else
      {
        int event = eventQueue[queueHead];
        queueHead++;
        queueHead %= 32;
        return event;
      }
    }
    return 0;
  }

  public final boolean isPressed()
  {
    return pointerDown;
  }

  protected void pointerPressed(int x, int y)
  {
    // Ignores a second press until a release has cleared pointerHeld.
    if (!pointerHeld)
    {
      pointerHeld = true;
      pointerDown = true;
      lastX = pointerX = x;
      lastY = pointerY = y;
      queueEvent(encodeEvent(6, x, y));
      startDrag(x, y);
    }
  }

  protected void pointerReleased(int x, int y)
  {
    pointerHeld = false;
    if (dragging || dragLocked)
    {
      dragging = dragLocked = false;
    }
    queueEvent(encodeEvent(8, x, y));
    pointerDown = false;
  }

  protected void pointerDragged(int x, int y)
  {
    pointerDown = true;
    pointerX = x;
    pointerY = y;
    int dx = x - dragStartX;
    int dy = y - dragStartY;
    int distsqr = dx * dx + dy * dy;
    // Only movement beyond 10 pixels from the drag origin is considered.
    if (distsqr > (10 * 10))
    {
      int deltat = (int) (System.currentTimeMillis() - dragStartTime);
      if (deltat == 0)
      {
        return;
      }
      // This is the squared speed in pixels per second (distsqr / deltat² scaled by 1000²),
      // compared with 30². For example dx=20, dy=0 over 100 ms gives 400*1000000/10000 = 40000,
      // which is above 900, so it counts as a swipe.
      int speed = (int) (((long) distsqr * 1000000) / (deltat * deltat));
      if (speed < 30 * 30)
      {
        // A slow drag moves the origin to the current point, so only a fast stroke from a fresh
        // origin triggers a swipe.
        startDrag(x, y);
      }
      else
      {
        boolean moved = false;
        if (!dragging)
        {
          // The first fast movement in a clear direction queues the direction without the flag; a
          // diagonal (0) queues nothing and is retried on the next drag.
          direction = getDirection(dx, dy);
          if (direction != 0)
          {
            dragging = true;
            queueKeyEvent(direction, false);
            moved = true;
          }
        }
        // Once the same stroke passes 100 pixels and still points the same way, the direction is
        // queued again with the flag set, at most once per stroke.
        if (dragging && !dragLocked && distsqr > 100 * 100)
        {
          int newdir = getDirection(dx, dy);
          if (newdir == direction)
          {
            dragLocked = true;
            queueKeyEvent(direction, true);
            moved = true;
          }
        }
      }
    }
  }

  public final void addTouchControl(LayoutBox b)
  {
    if (b == null)
    {
      System.out.println("*** null passed as addTouchControl argument");
    }
    touchControls.addElement(b);
  }

  public final void clearTouchControls()
  {
    // Because the list is static this empties it for every canvas, not just this one.
    touchControls.removeAllElements();
    if (hasControls)
    {
      for (int i = 1; i < 4; i++)
      {
        pendingFlags[i] = false;
      }
      hasControls = false;
    }
  }

  protected final void paintTouchControls(Graphics g)
  {
    for (int i = 0; i < touchControls.size(); i++)
    {
      LayoutBox b = (LayoutBox) touchControls.elementAt(i);
      if (b.visible)
      {
        paintControl(g, b);
      }
    }
  }

  public abstract void paintControl(Graphics g, LayoutBox b);

  public abstract boolean onControlEvent(LayoutBox b, short eventtype);

  /**
   * Reflects only the most recent dispatchEvents call that found an event.
   */
  public final boolean isChanged()
  {
    return anyActive;
  }

  protected final boolean processQueuedKey()
  {
    int key;
    if ((key = pollKeyEvent()) != 0)
    {
      // The low 3 bits carry the direction (1 to 4) and bit value 8 carries the flag set by
      // queueKeyEvent.
      return handleKey(key & 7, (key & 8) == 8);
    }
    return false;
  }

  abstract boolean handleKey(int key, boolean release);

  private void queueKeyEvent(int key, boolean release)
  {
    synchronized (keyLock)
    {
      if (key != 0 && (keyTail + 1) % 16 != keyHead)
      {
        keyEvents[keyTail++] = (key & 7) | (release ? 8 : 0);
        keyTail %= 16;
      }
    }
  }

  private int pollKeyEvent()
  {
    int key = 0;
    synchronized (keyLock)
    {
      if (keyHead != keyTail)
      {
        key = keyEvents[keyHead];
        keyHead++;
        keyHead %= 16;
      }
    }
    return key;
  }

  private void startDrag(int x, int y)
  {
    dragStartX = x;
    dragStartY = y;
    dragLocked = dragging = false;
    dragStartTime = System.currentTimeMillis();
  }

  // Returns the dominant swipe direction (1-4), or 0 if the movement is diagonal.
  private static int getDirection(int x, int y)
  {
    // A direction needs one axis to exceed twice the other: dx=30, dy=10 gives 1 since 30 > 20,
    // while dx=30, dy=20 fails every test and gives 0. Positive x gives 1, negative x 2, positive
    // y 4, negative y 3.
    if (x > Math.abs(y) << 1)
    {
      return 1;
    }
    if (-x > Math.abs(y) << 1)
    {
      return 2;
    }
    if (y > Math.abs(x) << 1)
    {
      return 4;
    }
    if (-y > Math.abs(x) << 1)
    {
      return 3;
    }
    return 0;
  }

  /**
   * Sends each visible active control the same 5-then-2 sequence as a release inside it, without
   * going through the event queue.
   */
  public final void releaseAll()
  {
    for (int i = 0; i < touchControls.size(); i++)
    {
      LayoutBox b = (LayoutBox) touchControls.elementAt(i);
      if (b.visible && b.active)
      {
        b.active = false;
        onControlEvent(b, (short) 5);
        onControlEvent(b, (short) 2);
        System.out.println(b.id);
      }
    }
  }
}
