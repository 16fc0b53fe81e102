/*
 * Drives the game as a numbered state machine: the host canvas calls keyPressed, keyReleased and
 * the pointer methods to collect input, tick to advance one frame and paint to draw the current
 * state. Input is gathered into static bit masks between ticks; tick folds them into keysHeld
 * through mapKeys, empties the per-tick masks and then runs the work for the current state,
 * calling setState to move on. States 0, 3 and 5 run a counter-driven step machine that hands each
 * step to GameUi, Camera or Game before entering nextState, state 2 cycles through three logo
 * images, and state 6 runs the game update loop. Nearly all state lives in static fields shared
 * with other classes, and the static sound methods use the cache that the constructor installs.
 */
package unnamed;

/**
 * Top-level game state machine; receives key, pointer and tick events.
 */
public final class GameScreen3 implements CommandSink {
    /**
     * Current state: 0, 3 and 5 run the step machine, 2 shows logos, 6 runs the game update loop,
     * 1, 4, 7 and 10 pass input to GameUi.applyInput, and 11 updates results.
     */
    public static int state;
    /**
     * Phase passed to GameUi.runPhase in states 0 and 3 and for the first six steps of state 5;
     * setState picks 2, 1 or 3 for those states.
     */
    private static int phase;
    /**
     * Step count, set to 16 by each step-machine state; isFinished ends the machine two steps past
     * it.
     */
    private static int stepLimit;
    /**
     * Counter advanced once per tick from -2; only steps 0 to stepLimit-1 do work.
     */
    private static int stepIndex;
    /**
     * State entered when the step machine finishes: 1 after state 0, 4 after state 3, and 6 or 7
     * after state 5.
     */
    private static int nextState;
    /**
     * Default 12; resume copies it into frameTicks.
     */
    public static int speed = 12;
    /**
     * Passed to GameUi.runPhase as its third argument and put back to -1 whenever a step machine
     * finishes.
     */
    public static int selection = -1;
    /**
     * Zeroed at the start of each step tick; if it is nonzero after a step, tick rewinds stepIndex
     * to -1 so step 0 runs again.
     */
    public static int exitFlag;
    public static boolean paused;
    public static boolean tutorialShown = false;
    public static boolean replayFlag;
    /**
     * Starts at -1 and only decrements, so it can reach 0 only after resume has loaded it with a
     * positive speed.
     */
    private static int frameTicks = -1;
    protected static int touchX;
    protected static int touchY;
    protected static boolean touchHeld;
    private static int reserved1 = 0;
    private static int reserved2 = 0;
    /**
     * Static, so each new GameScreen3 replaces the canvas for every user of the class.
     */
    public static GameCanvas2 platform;
    /**
     * Raw key bits pressed since the last tick; tick reads this and keysReleased, then zeroes
     * both.
     */
    public static int keysPressed;
    public static int keysReleased;
    /**
     * Raw key bits currently down: set by keyPressed, cleared by keyReleased and by clearKeys.
     */
    public static int keyState;
    /**
     * Mapped key bits for the current tick, built by mapKeys and passed to GameUi.applyInput;
     * setState zeroes it.
     */
    public static int keysHeld;
    private static int logicTicks = 0;
    private static int tickCount = 0;
    /**
     * When set, pointerReleased swallows exactly one release and clears the flag.
     */
    public static boolean ignoreNextRelease = false;
    private static volatile int volatileCounter = 0;
    public static boolean exitRequested = false;
    /** Ignore the next key-down event. */
    private static boolean ignoreNextKey = false;
    /** Cleared by a press in state 6; while false, releases there are kept as pending. */
    public static boolean dragEnabled = true;
    /** Set when a release in state 6 was kept as pending. */
    public static boolean pendingRelease = false;
    /**
     * Position of the last release held back as pending in state 6.
     */
    public static int pendingX;
    public static int pendingY;
    public static ImageBuffer logo;
    /**
     * Logo on screen in state 2: -1 before the first, 0 to 2 while showing, 3 once finished.
     */
    private static int logoIndex;
    /**
     * Time from GameCanvas2.now, truncated to int, at which the current logo was loaded.
     */
    private static int logoTimer;
    /**
     * Shared SoundCache instance fetched by the constructor; every static sound method goes
     * through it.
     */
    private static SoundCache soundManager;
    /** Extension priority: index 0 = preferred format, index 1 = fallback. */
    private static final String[] SOUND_EXTENSIONS = {".wav", ".mid"};
    /** Loaded state per sound: true once its resource was found. */
    private static boolean[] soundLoaded;
    /**
     * Ticks counted in the current one-second window, restarted once fpsWindowStart is a second
     * old.
     */
    private static int fpsCount;
    private static long fpsWindowStart;
    private static boolean trackFps;

    static {
        String[] alternateExtensions = {".qcp", ".mid"};
        soundLoaded = new boolean[3];
        trackFps = true;
    }

    /**
     * Loads sound data from /snd{index}{ext}, trying each extension in order.
     *
     * @param index sound index
     * @return raw resource bytes, or the data from ResourceReader.readSoundData if none was found
     */
    public static byte[] loadSound(int index) {
        Object data = null;
        // For example, index 2 looks up /snd2.wav and then /snd2.mid, and the first non-null
        // result is returned.
        for (int fmt = 0; fmt < 2; fmt++) {
            String path = new StringBuffer().append("/snd").append(index).append(SOUND_EXTENSIONS[fmt]).toString();
            if ((data = ResourceIndex.loadResourceBytes(path)) != null) {
                soundLoaded[index] = true;
                return (byte[]) data;
            }
        }
        // Reached only when neither file exists; a null result leaves the sound marked not loaded,
        // so playSound will try to load it again.
        soundLoaded[index] = (data = ResourceReader.readSoundData(index)) != null;
        return (byte[]) data;
    }

    /**
     * @param platform the owning canvas
     */
    public GameScreen3(GameCanvas2 platform) {
        GameScreen3.platform = platform;
        GameScreen3.soundManager = SoundCache.getInstance();
        // Registers this instance as the cache's loader; the static sound methods dereference
        // soundManager, so they need this constructor to have run first.
        GameScreen3.soundManager.setLoader(this);
    }

    /**
     * Starts the game: initializes resources, sub-systems, and sound.
     */
    public final void start() {
        GameScreen3.platform.setMode(0);
        // Entity 0 is an Actor and entity 1 a plain Sprite2; both start idle and are stored into
        // Game.entities after Game.init.
        Sprite2 sprite = new Actor(0);
        sprite.isIdle = true;
        GameEntity entity = new Sprite2(1);
        entity.isIdle = true;
        // Any exception stops the fill silently, and start continues with whatever the index holds
        // at that point.
        try {
            ResourceReader chars;
            int count;
            // The read count is divided by 4 to give the number of values read, and half of that
            // becomes entryCount; e.g. a count of 64 gives 16 values and 8 entries.
            ResourceIndex.entryCount = (count = (chars = new ResourceReader(0)).readCount() >> 2) >> 1;
            ResourceIndex.hashTable = new int[count];
            for (int i = 0; i < count; i++) {
                ResourceIndex.hashTable[i] = chars.readValue();
            }
        } catch (Exception ignored) {
        }
        // Builds a 256-entry table from 64 stored little-endian 16-bit values; when the file is
        // missing the table stays at its default zeros.
        byte[] src = ResourceIndex.loadResourceBytes("/sintab.bin");
        int[] sinValues = new int[256];
        if (src != null) {
            int out = 0;
            // Each half writes 128 entries: the first half as read, the second half the same
            // values negated.
            for (int half = 0; half < 2; half++) {
                int stepDir = 2;
                int pos = 0;
                for (int n = 0; n < 128; n++) {
                    int value;
                    // Entry 64 of each half is fixed at 0x10000 rather than read; the read
                    // position then walks backwards, so entries 65 to 127 reuse stored values 63
                    // down to 1 in mirror order.
                    if (n == 64) {
                        value = 0x10000;
                        stepDir = -stepDir;
                    } else {
                        value = (src[pos] & 0xFF) | (src[pos + 1] & 0xFF) << 8;
                    }
                    if (half == 1) {
                        value = -value;
                    }
                    sinValues[out++] = value;
                    pos += stepDir;
                }
            }
            System.gc();
        }
        MathUtil.sinTable = sinValues;
        // Layout used below: bytes 0 to 15 hold eight base/delta pairs, bytes 16 to 23 a 64-bit
        // step mask read from the high bit down, and bytes 24 to 31 are copied unchanged into the
        // table's last eight slots.
        byte[] atanData = ResourceIndex.loadResourceBytes("/atan.bin");
        byte[] atanTable = new byte[520];
        System.arraycopy(atanData, 24, atanTable, 512, 8);
        int offset = 0;
        // Each pair fills one 64-byte segment: entry n is base plus delta times the number of set
        // mask bits before position n, so base 5, delta 2 and mask bits 1, 0, 1 give 5, 7, 7, 9;
        // the sums are truncated to a byte.
        for (int entry = 0; entry < 16; entry += 2) {
            byte base = atanData[entry];
            byte delta = atanData[entry + 1];
            int start = offset;
            byte first = base;
            byte[] bits = atanData;
            byte[] target = atanTable;
            int value = first;
            // bitIndex and bit start over for every pair, so all eight segments step on the same
            // mask bytes.
            int bitIndex = 16;
            int bit = 7;
            for (int n = 0; n < 64; n++) {
                target[n + start] = (byte) value;
                if ((bits[bitIndex] & (1 << bit)) != 0) {
                    value += delta;
                }
                if (--bit < 0) {
                    bit = 7;
                    bitIndex++;
                }
            }
            offset += 64;
        }
        System.gc();
        MathUtil.rangeTable = atanTable;
        MathUtil.polygon = new int[4][2];
        MathUtil.intersection = new int[9];
        Game.init();
        Game.entities[0] = sprite;
        Game.entities[1] = (Sprite2) entity;
        GameData.init();
        GameData.load();
        Ball.loadTables();
        Trajectory.states = new int[2][13];
        GameUi.init();
        // Enters step-machine state 0, which ends in state 1 after 20 ticks, then selects each of
        // the three sounds in the cache.
        setState(0);
        for (int i = 0; i < 3; i++) {
            GameScreen3.soundManager.select(i);
        }
    }

    /**
     * Key-up handler. Adds keys to the released mask.
     *
     * @param keys the key bits
     */
    public final void keyReleased(int keys, long time) {
        // States 3 and 5 drop releases, just as keyPressed drops presses there.
        if (GameScreen3.state == 3) {
            return;
        }
        if (GameScreen3.state == 5) {
            return;
        }
        // Releases wait in keysReleased until the next tick, where in state 6 a key both pressed
        // and released within one tick still counts as held.
        GameScreen3.keysReleased |= keys;
        GameScreen3.keyState &= ~keys;
    }

    /**
     * Key-down handler. Adds keys to the pressed and held masks and routes them to
     * Game.onKeyDown.
     *
     * @param keys the key bits
     */
    public final void keyPressed(int keys, long time) {
        // resume() sets this flag, so the first key press after it is swallowed.
        if (GameScreen3.ignoreNextKey) {
            GameScreen3.ignoreNextKey = false;
            return;
        }
        if (GameScreen3.state == 3) {
            return;
        }
        if (GameScreen3.state == 5) {
            return;
        }
        // keysPressed accumulates every press until tick zeroes it, so the check below also
        // catches the two keys when they are pressed separately within one tick.
        GameScreen3.keysPressed |= keys;
        GameScreen3.keyState |= keys;
        // bit 0x20 is dropped while 0x1000 is pressed too
        if ((GameScreen3.keysPressed & 32) != 0 && (GameScreen3.keysPressed & 4096) != 0) {
            GameScreen3.keysPressed &= -33;
            GameScreen3.keyState &= -33;
        }
        Game.onKeyDown(keys);
    }

    /**
     * Renders the current state to the GraphicsContext.
     *
     * @param g the GraphicsContext buffer
     */
    public final void paint(GraphicsContext g) {
        // Assets.prepare runs for every state, including those that then draw nothing.
        Assets.prepare(g);
        switch (GameScreen3.state) {
            case 0:
            // States 0 and 3 draw the current step against stepLimit; states 1 and 4 fall through
            // to the shared overlay draw below.
            case 3:
                GameUi.drawStep(g, GameScreen3.stepIndex, GameScreen3.stepLimit);
                return;
            case 1:
            case 4:
                break;
            case 2: {
                GraphicsContext gc;
                (gc = g).setColor(0xFFFFFF);
                // Clears the whole 180 by 320 area to white before any logo is drawn.
                gc.fillRect(0, 0, 180, 320);
                if (GameScreen3.logo != null) {
                    gc.setClip(0, 0, 180, 320);
                    int y = 160;
                    // For logo 1 outside layout mode 1, y moves down by 10.25% of the image height
                    // and the clip keeps 79.5% of it; e.g. height 200 gives y 180, clip top 80 and
                    // clip height 159.
                    if (GameScreen3.logoIndex == 1 && GameUi.layoutMode != 1) {
                        y += GameScreen3.logo.image.getHeight() * 205 / 1000 / 2;
                        gc.setClip(0, y - GameScreen3.logo.image.getHeight() / 2, 180, GameScreen3.logo.image.getHeight() * 795 / 1000);
                    }
                    gc.drawImage(GameScreen3.logo, 90, y, 3);
                }
                return;
            }
            case 5:
                GameUi.drawStep(g, GameScreen3.stepIndex, GameScreen3.stepLimit);
                if (GameScreen3.tutorialShown) {
                    GameUi.overlayFlag = 1;
                    GameUi.drawOverlay(g);
                    return;
                }
                return;
            case 6:
                // An exception while drawing the game view is swallowed, and the frame keeps
                // whatever was drawn before it.
                try {
                    Camera.draw(g);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 7:
            case 10:
                // States 7 and 10 draw the game view under the overlay only while overlayFlag is
                // positive; tick sets it to 1 in these states.
                if (GameUi.overlayFlag > 0) {
                    try {
                        Camera.draw(g);
                    } catch (Exception e) {
                    }
                }
                break;
            // State 11 and unknown states draw nothing after Assets.prepare.
            case 11:
                return;
            default:
                return;
        }
        GameUi.drawOverlay(g);
    }

    /**
     * Transitions to a new state and runs its entry logic.
     *
     * @param newState the new state
     */
    public static void setState(int newState) {
        int prev = GameScreen3.state;
        // Mapped keys are cleared on every transition.
        GameScreen3.keysHeld = 0;
        GameScreen3.state = newState;
        switch (newState) {
            case 0:
                // Step machine setup: stepIndex -2 gives two idle ticks before step 0, steps 0 to
                // 15 run on ticks 2 to 17, and isFinished fires on tick 20, entering nextState.
                GameScreen3.stepIndex = -2;
                GameScreen3.phase = 2;
                GameScreen3.stepLimit = 16;
                GameScreen3.nextState = 1;
                break;
            case 2:
                // Resetting logoIndex to -1 makes the next state-2 tick clear the UI and load logo
                // 0 at once.
                GameScreen3.logoIndex = -1;
                GameScreen3.logo = null;
                GameUi.showPanel(9, 9);
                break;
            case 3:
                Sprite.mirrored = 0;
                GameUi.resetPanel();
                GameScreen3.stepIndex = -2;
                GameScreen3.phase = 1;
                GameScreen3.stepLimit = 16;
                GameScreen3.nextState = 4;
                // Sound is released on entering states 3 and 5, before their steps run.
                GameScreen3.soundManager.releaseCurrent();
                break;
            case 4:
                if (GameScreen3.logo != null) {
                    GameScreen3.logo = null;
                }
                GameUi.cursorY = -1;
                // Coming from state 8 keeps the current level; every other way into state 4 resets
                // level 0.
                if (prev != 8) {
                    Game.resetLevel(0);
                }
                GameUi.onExit();
                // showExit runs only while exitPending is false; entering state 6 sets it.
                if (!GameUi.exitPending) {
                    GameUi.showExit();
                }
                break;
            case 5:
                Sprite.mirrored = 0;
                GameUi.resetPanel();
                GameScreen3.stepIndex = -2;
                GameScreen3.phase = 3;
                GameScreen3.exitFlag = 0;
                GameScreen3.stepLimit = 16;
                // hasRetry decides where this machine ends: state 7 instead of state 6.
                if (GameUi.hasRetry) {
                    GameScreen3.nextState = 7;
                } else {
                    GameScreen3.nextState = 6;
                }
                // tutorialShown is set again at step 5 of this machine, from which point paint
                // draws the overlay too.
                GameScreen3.tutorialShown = false;
                GameScreen3.replayFlag = false;
                GameScreen3.soundManager.releaseCurrent();
                break;
            case 6:
                GameUi.exitPending = true;
                break;
            case 7:
                // Only when leaving play does this clear nextScene and stop a meter that is still
                // timing, so the pause neither runs it out nor loses its level.
                if (prev == 6) {
                    GameUi.nextScene = -1;
                    for (int i = 0; i < 2; i++) {
                        if (Game.entities[i].stateData.isTiming()) {
                            Game.entities[i].stateData.stop();
                        }
                    }
                }
                // Mode 3 shows scene 3; mode 2 with selectedIndex -1 requests exit and hides the
                // panel, and mode 2 with a selection shows scene 9.
                if (Game.mode == 3 || Game.mode == 2) {
                    if (Game.mode == 3) {
                        GameUi.changeScene(3);
                    } else if (GameUi.selectedIndex == -1) {
                        exitRequested = true;
                        GameUi.hidePanel();
                    } else if (Game.mode == 2) {
                        GameUi.changeScene(9);
                    } else if (GameUi.pendingCount == 0) {
                        GameUi.changeScene(3);
                    } else {
                        GameUi.changeScene(8);
                    }
                } else if (Game.mode == 3 || Game.mode == 5 || (Game.mode == 1 && GameUi.mode == 2)) {
                    if (prev == 6) {
                        GameUi.nextScene = GameUi.currentScene;
                    }
                    if (Game.mode == 5) {
                        if (!Game.waiting) {
                            GameUi.changeScene(3);
                        }
                    } else if (GameUi.pendingCount == 0) {
                        GameUi.changeScene(3);
                    } else {
                        GameUi.changeScene(8);
                    }
                } else if (GameUi.sceneType == 4) {
                    if (prev == 6) {
                        GameUi.nextScene = (GameUi.currentScene == 2) ? 23 : GameUi.currentScene;
                    }
                    GameUi.changeScene(2);
                } else {
                    if (prev == 6) {
                        GameUi.nextScene = GameUi.currentScene;
                    }
                    // Remaining cases, tested in order: subState 4 or 15 gives scene 3, an ended
                    // turn gives scene 2, and a non-null jumpTargets picks scene 3 or 8 by
                    // pendingCount.
                    if (Game.subState == 4 || Game.subState == 15) {
                        GameUi.changeScene(3);
                    } else if (Game.isTurnOver()) {
                        GameUi.changeScene(2);
                    } else {
                        if (Ball.jumpTargets != null) {
                            if (GameUi.pendingCount == 0) {
                                GameUi.changeScene(3);
                            } else {
                                GameUi.changeScene(8);
                            }
                        } else {
                            // For example, subState 1 with counts[current] plus extra equal to 0
                            // gives scene 3 even when nothing is pending; the subStates listed
                            // below, or pendingCount 0, give scene 2, and anything else gives
                            // scene 1.
                            int total = Game.counts[Game.current] + Game.extra;
                            if (Game.subState == 1 && total == 0) {
                                GameUi.changeScene(3);
                            } else if (Game.subState == 3 || Game.subState == 5 || Game.subState == 6 || Game.subState == 10 || Game.subState == 11 || Game.subState == 14 || Game.subState == 17 || GameUi.pendingCount == 0) {
                                GameUi.changeScene(2);
                            } else {
                                GameUi.changeScene(1);
                            }
                        }
                    }
                }
                break;
            case 8:
                // State 8 has no entry work; leaving it for state 4 skips the level reset.
                return;
            case 10:
                // Records scene 23 as the one to return to before switching to scene 16.
                GameUi.nextScene = 23;
                GameUi.changeScene(16);
                break;
            case 11:
                // Choice 2 shows panel 19 and then panel 14, choices 1 and 3 show only panel 14,
                // and any other choice shows no panel.
                switch (GameUi.choice) {
                    case 2:
                        GameUi.showPanel(19, 9);
                        // fall through
                    case 1:
                        break;
                    case 3:
                        break;
                    default:
                        return;
                }
                GameUi.showPanel(14, 9);
                break;
            default:
                break;
        }
    }

    /**
     * Advances one tick. Builds the held-key mask, dispatches per-frame updates
     * for the current state and updates the frame counter.
     *
     * @param time the tick time
     */
    public final void tick(long time) {
        // resume() loads this counter with speed. State 4 resets the level on the tick it reaches 0,
        // which is speed ticks after resume().
        GameScreen3.frameTicks--;
        // active text entry rewrites the key state
        if (TextEntry.isActive()) {
            // While text entry is active it rewrites the key state, strips 0x1000 from it and
            // makes it this tick's presses, so keys still down count as pressed on every tick.
            GameScreen3.keyState = TextEntry.handleKey(GameScreen3.keyState);
            if ((GameScreen3.keyState & 4096) != 0) {
                GameScreen3.keyState &= ~4096;
            }
            GameScreen3.keysPressed = GameScreen3.keyState;
        }
        // Outside state 6 only presses since the last tick are mapped, so a key acts on the tick
        // its press arrives.
        if (GameScreen3.state != 6) {
            GameScreen3.keysHeld = mapKeys(GameScreen3.keysPressed);
        } else {
            if (Game.subState == 13) {
                GameScreen3.logicTicks++;
                GameScreen3.tickCount++;
            }
            // Scenes 21, 15 and 20 map presses only, as the other states do.
            if (GameUi.currentScene == 21 || GameUi.currentScene == 15 || GameUi.currentScene == 20) {
                GameScreen3.keysHeld = mapKeys(GameScreen3.keysPressed);
            } else {
                // Elsewhere in state 6, keys still down count on every tick, and a key pressed and
                // released within the same tick still counts once because both masks hold it.
                GameScreen3.keysHeld = mapKeys(GameScreen3.keyState | (GameScreen3.keysPressed & GameScreen3.keysReleased));
                // Outside subStates 7, 16, 19 and 13 the mapped bits 0x40 and 0x20 (raw 0x20 and
                // 0x40) are removed; pause treats the same subStates specially.
                if (GameScreen3.state == 6 && Game.subState != 7 && Game.subState != 16 && Game.subState != 19 && Game.subState != 13) {
                    if ((GameScreen3.keysHeld & 64) != 0) {
                        GameScreen3.keysHeld &= -65;
                    }
                    if ((GameScreen3.keysHeld & 32) != 0) {
                        GameScreen3.keysHeld &= -33;
                    }
                }
                // While allowAdjust holds and adjustCount is 0, 1 or 2, mapped 0x10 is dropped and
                // raw 0x10 and 0x1000 are cleared from keyState; the count rises on each such tick
                // whether or not the key was down.
                if (Game.allowAdjust && Game.adjustCount < 3) {
                    if ((GameScreen3.keysHeld & 16) != 0) {
                        GameScreen3.keysHeld &= -17;
                        GameScreen3.keyState = (GameScreen3.keyState & ~16) & ~4096;
                    }
                    Game.adjustCount++;
                }
            }
        }
        // The per-tick masks are emptied only after mapping, so events arriving from now on count
        // toward the next tick.
        GameScreen3.keysPressed = 0;
        GameScreen3.keysReleased = 0;
        switch (GameScreen3.state) {
            // step-machine states
            case 0:
            case 3:
            case 5:
                // From -2 the index reaches 0 on the second tick, where the UI, camera and game
                // are reset before the step runs.
                GameScreen3.stepIndex++;
                GameScreen3.exitFlag = 0;
                if (GameScreen3.stepIndex == 0) {
                    switch (GameScreen3.state) {
                        case 0:
                        case 3:
                        case 5:
                            GameUi.clear();
                            Camera.reset();
                            Game.reset();
                            break;
                        default:
                            break;
                    }
                    // A nonzero exitFlag after the reset rewinds to -1, skipping this tick's step
                    // and repeating step 0 on the next tick.
                    if (GameScreen3.exitFlag != 0) {
                        GameScreen3.stepIndex = -1;
                    }
                }
                // A finished machine resets selection, tells GameUi and enters nextState;
                // isFinished is tested before each step runs, so steps 16 and 17 are idle.
                if (isFinished()) {
                    selection = -1;
                    GameUi.onFinish();
                    setState(GameScreen3.nextState);
                } else if (GameScreen3.stepIndex >= 0 && GameScreen3.stepIndex < GameScreen3.stepLimit) {
                    switch (GameScreen3.state) {
                        case 0:
                        case 3:
                            GameUi.runPhase(GameScreen3.phase, GameScreen3.stepIndex, selection);
                            break;
                        case 5:
                            // State 5 splits its 16 steps: 0 to 5 run the phase, 6 to 12 call
                            // Camera.step with 0 to 6 (step 9 gives Camera.step(3)), and 13 to 15
                            // call Game.runStep with 0 to 2.
                            if (GameScreen3.stepIndex < 6) {
                                GameUi.runPhase(GameScreen3.phase, GameScreen3.stepIndex, selection);
                                if (GameScreen3.stepIndex == 5) {
                                    GameUi.changeScene(10);
                                    GameScreen3.tutorialShown = true;
                                }
                            } else if (GameScreen3.stepIndex < 13) {
                                Camera.step(GameScreen3.stepIndex - 6);
                            } else if (GameScreen3.stepIndex < 16) {
                                Game.runStep(GameScreen3.stepIndex - 13);
                            }
                            Thread.yield();
                            break;
                        default:
                            break;
                    }
                }
                // A nonzero exitFlag set during any later step also rewinds to -1, so the machine
                // starts again from step 0.
                if (GameScreen3.exitFlag != 0 && GameScreen3.stepIndex > 0) {
                    GameScreen3.stepIndex = -1;
                }
                break;
            case 7:
            case 10:
                // States 7 and 10 force overlayFlag to 1, which makes paint draw the game view
                // under the overlay, then share input handling with states 1 and 4.
                GameUi.overlayFlag = 1;
                // fall through
            case 1:
            case 4:
                if (GameScreen3.state == 4 && GameScreen3.frameTicks == 0) {
                    Game.resetLevel(0);
                }
                GameUi.applyInput(GameScreen3.keysHeld);
                // Clears keyState and keysHeld after GameUi has seen them.
                clearKeys();
                break;
            case 2: {
                int nextMod = -1;
                // Milliseconds since the current logo was loaded, compared as int.
                int delta = ((int) GameCanvas2.now()) - GameScreen3.logoTimer;
                if (GameScreen3.logoIndex < 0) {
                    GameUi.clear();
                }
                // each logo stays for 3 seconds
                if (delta > 3000 || GameScreen3.logoIndex < 0) {
                    GameScreen3.logoIndex++;
                    if (GameScreen3.logoIndex != 3) {
                        GameScreen3.logo = null;
                    }
                    // Collects garbage after dropping the previous logo and before loading the
                    // next.
                    System.gc();
                    if (GameScreen3.logoIndex >= 3) {
                        nextMod = 3;
                    } else {
                        GameScreen3.logo = ResourceIndex.loadResource("/logo" + GameScreen3.logoIndex + ".png");
                    }
                    GameScreen3.logoTimer = (int) GameCanvas2.now();
                }
                if (nextMod >= 0) {
                    setState(3);
                }
                break;
            }
            case 6:
                GameUi.applyInput(GameScreen3.keysHeld);
                // pause marks both entities flying, so the first tick in state 6 after a pause
                // enters state 7.
                if (Game.entities[0].isFlying || Game.entities[1].isFlying) {
                    setState(7);
                } else if (Game.entities[0].isStunned || Game.entities[1].isStunned) {
                    {
                        // A stun leads to state 10 only when Ball.getSecondFlag for the current
                        // ball is 2; both flags are cleared either way, so each stun is handled
                        // once.
                        if (Ball.getSecondFlag(Game.ballIndex) == 2) {
                            setState(10);
                        }
                        Game.entities[0].isStunned = false;
                        Game.entities[1].isStunned = false;
                    }
                } else {
                    // Normal ticks run game logic, then the camera, then Game.finish, in that
                    // order.
                    Game.update();
                    Camera.update();
                    Game.finish();
                    break;
                }
                break;
            case 11:
                GameUi.updateResult();
                break;
            default:
                break;
        }
        // frames counted per one-second window
        if (trackFps) {
            long now;
            // When the window is a second old the count restarts at 0 and this tick is counted as
            // the first of the new window.
            if ((now = System.currentTimeMillis()) - GameScreen3.fpsWindowStart >= 1000L) {
                GameScreen3.fpsCount = 0;
                GameScreen3.fpsWindowStart = System.currentTimeMillis();
            }
            GameScreen3.fpsCount++;
        }
    }

    /**
     * Pauses the game: stops sound, clears the camera and remembers the scene to return to.
     */
    public final void pause() {
        GameScreen3.soundManager.releaseCurrent();
        Camera.clear();
        GameUi.nextScene = -1;
        // No scene is recorded outside state 6, in subStates 7, 16, 19 and 13, or in mode 5 while
        // waiting, so nextScene stays -1.
        if (GameScreen3.state != 6 || Game.subState == 7 || Game.subState == 16 || Game.subState == 19 || Game.subState == 13 || (Game.mode == 5 && Game.waiting)) {
            // nothing to remember in these states
        } else if (GameUi.sceneType != 4) {
            // Unless sceneType is 4, clears flagsArray[1], marks both entities flying so the next
            // tick in state 6 enters state 7, and records the current scene.
            GameUi.flagsArray[1] = 0;
            GameEntity first;
            first = Game.entities[0];
            Game.entities[1].isFlying = true;
            first.isFlying = true;
            GameUi.nextScene = GameUi.currentScene;
        } else {
            // With sceneType 4, scene 2 is recorded as 23, matching setState(7).
            if (GameUi.currentScene == 2) {
                GameUi.nextScene = 23;
                return;
            }
            GameUi.nextScene = GameUi.currentScene;
        }
    }

    /**
     * Resumes the game with its input state reset: the first key after it is swallowed.
     */
    public final void resume() {
        GameScreen3.ignoreNextKey = true;
        // overlayFlag 3 is positive, so states 7 and 10 keep drawing the game view under the
        // overlay.
        GameUi.overlayFlag = 3;
        clearKeys();
        GameScreen3.keysReleased = 0;
        GameScreen3.frameTicks = GameScreen3.speed;
        // Clears both Camera input-ignore flags, as a release outside state 6 also does.
        Camera.ignoreTouch = false;
        Camera.ignoreDrag = false;
        if (GameScreen3.state == 6) {
            Game.restartFlag = true;
        }
    }

    /**
     * Stops the game: resets the UI, camera and game.
     */
    public final void stop() {
        // Performs the same three resets as step 0 of each step machine.
        GameUi.clear();
        Camera.reset();
        Game.reset();
    }

    /**
     * Checks whether the step machine has run past its last step.
     *
     * @return true when stepIndex reached stepLimit + 2
     */
    public static boolean isFinished() {
        // With stepLimit 16 this is true from stepIndex 18 on, two ticks after the last working
        // step 15.
        return GameScreen3.stepIndex >= GameScreen3.stepLimit + 2;
    }

    /**
     * Touch-down handler. Records touch position and sets touchHeld.
     *
     * @param x touch x coordinate
     * @param y touch y coordinate
     */
    public final void pointerPressed(int x, int y, long time) {
        // In state 6 a press is only recorded: GameUi is not told, and dragEnabled is cleared so
        // the matching release can be held back.
        if (GameScreen3.state == 6) {
            GameScreen3.touchHeld = true;
            GameScreen3.touchX = x;
            GameScreen3.touchY = y;
            GameScreen3.dragEnabled = false;
            return;
        }
        GameUi.onTouch(x, y, false);
        GameScreen3.touchHeld = true;
        GameScreen3.touchX = x;
        GameScreen3.touchY = y;
    }

    /**
     * Touch-up handler. In state 6 the release is kept as pending while dragEnabled is false.
     *
     * @param x touch x coordinate
     * @param y touch y coordinate
     */
    public final void pointerReleased(int x, int y, long time) {
        if (GameScreen3.ignoreNextRelease) {
            GameScreen3.ignoreNextRelease = false;
            return;
        }
        if (GameScreen3.state == 6) {
            // With dragEnabled false, touchHeld stays true and touchX/touchY keep the press
            // position while the release coordinates go to pendingX/pendingY.
            if (GameScreen3.dragEnabled) {
                GameScreen3.touchHeld = false;
                GameScreen3.touchX = x;
                GameScreen3.touchY = y;
            } else {
                GameScreen3.pendingRelease = true;
                GameScreen3.pendingX = x;
                GameScreen3.pendingY = y;
            }
            return;
        }
        GameScreen3.touchHeld = false;
        GameScreen3.touchX = x;
        GameScreen3.touchY = y;
        // Outside state 6 a release clears both Camera ignore flags before GameUi receives it as a
        // release.
        Camera.ignoreTouch = false;
        Camera.ignoreDrag = false;
        GameUi.onTouch(x, y, true);
    }

    /**
     * Touch-drag handler. Updates touchX/touchY and sets touchHeld.
     *
     * @param x touch x coordinate
     * @param y touch y coordinate
     */
    public final void pointerDragged(int x, int y, long time) {
        // Unlike presses and releases, drags reach GameUi.onTouch in every state, state 6
        // included.
        GameScreen3.touchHeld = true;
        GameScreen3.touchX = x;
        GameScreen3.touchY = y;
        GameUi.onTouch(x, y, false);
    }

    /**
     * Translates raw key bits into the game's key bits.
     *
     * @param keys raw key state bitmask
     * @return mapped key bitmask
     */
    private static int mapKeys(int keys) {
        int result = 0;
        // Raw bits 1, 2, 4 and 8 become 4, 8, 1 and 2; raw 0x20 and 0x40 swap to 0x40 and 0x20;
        // raw 0x200, 0x8000, 0x800, 0x2000 and 0x1000 give the same bits as raw 1, 2, 4, 8 and
        // 0x10.
        if ((keys & 1) != 0) result = 4;
        if ((keys & 2) != 0) result |= 8;
        if ((keys & 4) != 0) result |= 1;
        if ((keys & 8) != 0) result |= 2;
        if ((keys & 0x10) != 0) result |= 0x10;
        if ((keys & 0x20) != 0) result |= 0x40;
        if ((keys & 0x40) != 0) result |= 0x20;
        if ((keys & 0x80) != 0) result |= 0x80;
        if ((keys & 0x20000) != 0) result |= 0x100;
        if ((keys & 0x200) != 0) result |= 4;
        if ((keys & 0x8000) != 0) result |= 8;
        if ((keys & 0x800) != 0) result |= 1;
        if ((keys & 0x2000) != 0) result |= 2;
        if ((keys & 0x1000) != 0) result |= 0x10;
        if ((keys & 0x80000) != 0) result |= 0x200;
        if ((keys & 0x800000) != 0) result |= 0x400;
        // Only in state 6, four raw bits add two-bit combinations; e.g. raw 0x100 gives 5, that is
        // 4 and 1 together, while outside state 6 it gives nothing.
        if (GameScreen3.state == 6) {
            if ((keys & 0x100) != 0) result |= 5;
            if ((keys & 0x400) != 0) result |= 6;
            if ((keys & 0x4000) != 0) result |= 9;
            if ((keys & 0x10000) != 0) result |= 10;
        }
        return result;
    }

    /**
     * Clears all held key state.
     */
    public static void clearKeys() {
        // keysPressed and keysReleased are left as they are.
        GameScreen3.keyState = 0;
        GameScreen3.keysHeld = 0;
    }
    // =====================================================================
    // sound methods
    // =====================================================================

    /**
     * Plays a sound if sound is enabled and the sound was loaded.
     *
     * @param id    sound ID
     * @param flags 2: loop forever, 8: volume 1
     */
    public static void playSound(int id, int flags) {
        // The id indexes a 3-element array, so ids outside 0–2 throw.
        // A sound unloaded by stopAllSounds is loaded again here.
        if (GameScreen3.soundManager.isEnabled() && (GameScreen3.soundLoaded[id] || loadSound(id) != null)) {
            // Reached only with sound enabled and data present; with sound disabled, loadSound is
            // not attempted.
            if ((flags & 2) == 2) {
                GameScreen3.soundManager.setLoops(-1);
            } else {
                GameScreen3.soundManager.setLoops(1);
            }
            if ((flags & 8) == 8) {
                GameScreen3.soundManager.setVolume(1);
            } else {
                GameScreen3.soundManager.setVolume(0);
            }
            GameScreen3.soundManager.switchTo(id);
        }
    }

    /**
     * Stops current audio.
     */
    public static void stopSound() {
        GameScreen3.soundManager.releaseCurrent();
    }

    /**
     * Enables or disables sound.
     *
     * @param enabled true to enable sound, false to disable
     */
    public static void setSoundEnabled(boolean enabled) {
        GameScreen3.soundManager.setEnabled(enabled);
    }

    /**
     * Returns whether sound is enabled.
     */
    public static boolean isSoundPlaying() {
        return GameScreen3.soundManager.isEnabled();
    }

    /**
     * Reads the flag that loadSound sets and stopAllSounds clears.
     */
    public static boolean isSoundLoaded(int index) {
        return GameScreen3.soundLoaded[index];
    }

    /**
     * Releases all audio resources and marks every sound as not loaded.
     */
    public static void stopAllSounds() {
        GameScreen3.soundManager.releaseCurrent();
        for (int i = 0; i < 3; i++) {
            GameScreen3.soundManager.evict(i);
            GameScreen3.soundLoaded[i] = false;
        }
    }
}
