package unnamed;

import com.ea.sdk.SDKMIDlet;

/**
 * Every screen and menu of the soccer MIDlet: the loading screens, the sound prompt, the main
 * menu, the in-match menus and the message panels. A scene is a title with a list of items; a
 * panel is a message queued on top of the scene until it is dismissed.
 */
final class GameUi {
    static final int SOUND_PROMPT = 30;
    static final int MAIN_MENU = 31;
    static final int HELP = 32;
    static final int NAME_ENTRY = 33;
    static final int PLAY = 23;

    static int layoutMode;
    static int overlayFlag;
    static int cursorY;
    static int nextScene = -1;
    static int selectedIndex = -1;
    static int pendingCount;
    static int mode;
    static int currentScene;
    static int sceneType;
    static int choice;
    static boolean exitPending;
    static boolean hasRetry;
    static int[] flagsArray;

    static Assets font;
    static byte[] playerName = new byte[9];
    static int playerNameLength;
    private static int[] panels = new int[8];
    private static int touchedItem = -1;
    private static boolean touching;

    static void init() {
        // Wider than tall gives 1; a square or portrait screen gives 0.
        layoutMode = GameScreen3.platform.getWidth() > GameScreen3.platform.getHeight() ? 1 : 0;
        flagsArray = new int[2];
        playerNameLength = 0;
    }

    /**
     * Phase 2 loads the font the screens draw with, phase 1 the menus and phase 3 the match's own
     * screens; every other step has nothing to load.
     */
    static void runPhase(int phase, int step, int selection) {
        if (phase == 2 && step == 0) {
            font = (Assets) Sprite.load("/sfont.png").getFrameAsset(0);
        } else if (phase == 1 && step == 0) {
            selectedIndex = -1;
        } else if (phase == 3 && step == 0) {
            // Clearing the goal count and the banner means the new match starts with no banner.
            flagsArray[0] = 0;
            flagsArray[1] = 0;
            overlayFlag = 0;
        }
    }

    static void onFinish() {
        if (GameScreen3.state == 0) {
            // Only states 0 and 5 change the scene when a load finishes.
            changeScene(SOUND_PROMPT);
        } else if (GameScreen3.state == 5) {
            changeScene(PLAY);
        }
    }

    static void clear() {
        currentScene = 0;
        sceneType = 0;
        overlayFlag = 0;
        nextScene = -1;
        touchedItem = -1;
    }

    static void changeScene(int id) {
        currentScene = id;
        // Scene 2 opens with sceneType 4, and every other scene with 0.
        sceneType = id == 2 ? 4 : 0;
        cursorY = 0;
        if (id == NAME_ENTRY) {
            TextEntry.begin(0, 8, playerName, playerNameLength);
        }
    }

    /**
     * Every caller passes 9 as the second argument.
     */
    static void showPanel(int panel, int kind) {
        // The kind argument is ignored. The queue holds at most 8 pending panels, and a ninth
        // throws.
        panels[pendingCount++] = panel;
    }

    static void hidePanel() {
        if (pendingCount > 0) {
            // The count drops before the copy, so only the panels behind the front one move up and
            // panels[0] stays the one shown. For example, with 3 pending, slots 1..2 move to 0..1
            // and 2 remain.
            System.arraycopy(panels, 1, panels, 0, --pendingCount);
        }
        // With the last panel gone, a menu reached from a match opens its root.
        if (pendingCount == 0 && exitPending && GameScreen3.state == 4) {
            exitPending = false;
            showExit();
        }
    }

    static void resetPanel() {
        pendingCount = 0;
    }

    static void onExit() {
        overlayFlag = 0;
        nextScene = -1;
        // Unlike changeScene, this keeps cursorY.
        currentScene = MAIN_MENU;
        sceneType = 0;
    }

    static void showExit() {
        GameScreen3.playSound(0, 2);
    }

    static void updateResult() {
        GameScreen3.setState(4);
    }

    private static String[] items() {
        switch (currentScene) {
            case SOUND_PROMPT:
                return new String[] {"Yes", "No"};
            case MAIN_MENU:
                return new String[] {"Play", GameScreen3.isSoundPlaying() ? "Sound: on" : "Sound: off",
                        "Name: " + new String(playerName, 0, playerNameLength), "Help", "Exit"};
            case 1:
            case 2:
            case 3:
            case 9:
                return new String[] {"Continue", GameScreen3.isSoundPlaying() ? "Sound: on" : "Sound: off", "Quit"};
            case 8:
            case 16:
                return new String[] {"Continue"};
            default:
                return new String[0];
        }
    }

    private static String title() {
        switch (currentScene) {
            case SOUND_PROMPT:
                return "Sound?";
            case MAIN_MENU:
                return "Main menu";
            case HELP:
            case 10:
                return "Controls";
            case NAME_ENTRY:
                return "Name";
            case 2:
            case 3:
                return Game.finished ? "Full time" : "Paused";
            case 16:
                return "Stoppage";
            default:
                return String.valueOf(currentScene);
        }
    }

    private static String panelText(int panel) {
        switch (panel) {
            case 14:
                return "Result " + Game.score[0] + " - " + Game.score[1];
            case 19:
                return "You won";
            default:
                return String.valueOf(panel);
        }
    }

    /**
     * Game keys: 1 left, 2 right, 4 up, 8 down, 0x10 fire, 0x40 left soft key (OK), 0x20 right
     * soft key (back).
     */
    static void applyInput(int keys) {
        if (GameScreen3.exitRequested) {
            GameScreen3.exitRequested = false;
            leaveMatch();
            return;
        }
        if (currentScene == NAME_ENTRY) {
            TextEntry.tick();
            // Either soft key (0x60) ends entry, and both keep the edited name.
            if ((keys & 0x60) != 0) {
                TextEntry.finish();
                // The name is capped at 8 bytes, and playerName has one byte spare.
                playerNameLength = TextEntry.copyTo(playerName, 8);
                changeScene(MAIN_MENU);
            }
            return;
        }
        // This check comes after name entry so that TextEntry.tick runs on every frame, even with
        // no keys down.
        if (keys == 0) {
            return;
        }
        if (pendingCount > 0) {
            // While a panel is up, fire or OK dismisses only the front panel, and every other key
            // is swallowed.
            if ((keys & 0x50) != 0) {
                hidePanel();
            }
            return;
        }
        int count = items().length;
        if ((keys & 4) != 0 && count > 0) {
            // Moving up from the first item, or from a negative cursor, wraps to the last. For
            // example, with 3 items 0 becomes 2. Up wins over down, select and back when several
            // bits are set.
            cursorY = (cursorY <= 0 ? count : cursorY) - 1;
        } else if ((keys & 8) != 0 && count > 0) {
            cursorY = (cursorY + 1) % count;
        } else if ((keys & 0x50) != 0) {
            // A negative cursor selects the first item.
            select(cursorY < 0 ? 0 : cursorY);
        } else if ((keys & 0x20) != 0) {
            back();
        }
    }

    private static void back() {
        if (currentScene == HELP) {
            changeScene(MAIN_MENU);
        } else if (GameScreen3.state == 7 || GameScreen3.state == 10) {
            select(0);
        }
    }

    private static void select(int item) {
        switch (currentScene) {
            case SOUND_PROMPT:
                GameScreen3.setSoundEnabled(item == 0);
                GameScreen3.setState(2);
                return;
            case MAIN_MENU:
                selectedIndex = item;
                if (item == 0) {
                    GameScreen3.setState(5);
                } else if (item == 1) {
                    toggleSound();
                    if (GameScreen3.isSoundPlaying()) {
                        // Sound 0 plays only when the toggle has just switched sound on.
                        GameScreen3.playSound(0, 2);
                    }
                } else if (item == 2) {
                    changeScene(NAME_ENTRY);
                } else if (item == 3) {
                    changeScene(HELP);
                } else {
                    // Item 4, and any higher item, stops the main loop.
                    SDKMIDlet.stopLoop();
                }
                return;
            case HELP:
                changeScene(MAIN_MENU);
                return;
            default:
                break;
        }
        // An empty scene ignores item 0. In the in-match menus, item 1 is sound and item 2 is
        // quit.
        if (item == 0 && items().length > 0) {
            resumeMatch();
        } else if (item == 1) {
            toggleSound();
        } else if (item == 2) {
            leaveMatch();
        }
    }

    /**
     * Turning sound off also frees the loaded sounds; playSound loads them again.
     */
    private static void toggleSound() {
        if (GameScreen3.isSoundPlaying()) {
            // The loaded sounds are stopped and freed before sound is marked off.
            GameScreen3.stopAllSounds();
            GameScreen3.setSoundEnabled(false);
        } else {
            GameScreen3.setSoundEnabled(true);
        }
    }

    /**
     * After full time the result is shown through state 11; otherwise play goes on with the scene
     * that was left, and scene 2 goes on as scene 23.
     */
    private static void resumeMatch() {
        if (Game.finished) {
            GameScreen3.setState(11);
            return;
        }
        Game.entities[0].isFlying = false;
        Game.entities[1].isFlying = false;
        // An unset nextScene (-1), or scene 2, resumes as PLAY.
        changeScene(nextScene >= 0 && nextScene != 2 ? nextScene : PLAY);
        GameScreen3.setState(6);
    }

    private static void leaveMatch() {
        GameScreen3.setState(4);
        exitPending = false;
        showExit();
    }

    /**
     * A press or drag picks the item under the finger; the release selects it. The soft keys
     * are the two bottom corners. A release whose press came in play (the on-screen soft key
     * that opened this menu) is dropped.
     */
    static void onTouch(int x, int y, boolean release) {
        int item = -1;
        int count = items().length;
        for (int i = 0; i < count; i++) {
            // Row i is centred on y 130 + 26i and hits from 10 px above it to 13 px below. For
            // example, item 1 covers y 146..169, leaving a 2 px gap between rows that hits
            // nothing.
            if (y >= 130 + i * 26 - 10 && y < 130 + i * 26 + 14) {
                item = i;
            }
        }
        if (!release) {
            touching = true;
            touchedItem = item;
            if (item >= 0) {
                cursorY = item;
            }
            return;
        }
        if (!touching) {
            return;
        }
        touching = false;
        // The bottom 30 px within 50 px of either side edge act as the soft keys. They go through
        // applyInput so they follow the same rules as the keys.
        if (y > GameScreen3.platform.getHeight() - 30 && (x < 50 || x > GameScreen3.platform.getWidth() - 50)) {
            applyInput(x < 50 ? 0x40 : 0x20);
        } else if (pendingCount > 0) {
            hidePanel();
        } else if (item >= 0 && item == touchedItem) {
            select(item);
        }
        touchedItem = -1;
    }

    /**
     * The loading screen: a bar that fills as the steps run.
     */
    static void drawStep(GraphicsContext g, int step, int limit) {
        int w = GameScreen3.platform.getWidth();
        int h = GameScreen3.platform.getHeight();
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        g.setColor(0xFFFFFF);
        g.drawRect(20, h / 2, w - 41, 8);
        // The step is clamped to 0..limit, and limit must not be 0. For example, with w 240 and
        // step 3 of 6, the bar is 196 * 3 / 6 = 98 px.
        g.fillRect(22, h / 2 + 2, (w - 44) * MathUtil.clamp(step, 0, limit) / limit, 5);
        if (font != null) {
            font.drawString(g, "Loading", w / 2, h / 2 - 20, 1);
        }
    }

    /**
     * Over the match (overlayFlag > 0) the scene is drawn in a box; elsewhere it fills the screen.
     */
    static void drawOverlay(GraphicsContext g) {
        int w = GameScreen3.platform.getWidth();
        int h = GameScreen3.platform.getHeight();
        if (overlayFlag > 0) {
            g.setColor(0x202020);
            g.fillRect(20, 60, w - 40, 180);
            g.setColor(0xFFFFFF);
            g.drawRect(20, 60, w - 41, 179);
        } else {
            g.setColor(0x104010);
            g.fillRect(0, 0, w, h);
        }
        // The PLAY scene draws only the backdrop.
        if (font == null || currentScene == PLAY) {
            return;
        }
        font.drawString(g, title(), w / 2, 80, 1);
        if (currentScene == HELP || currentScene == 10) {
            String[] lines = {"2 4 6 8: move", "5: pass", "0: shoot", "5 and 0: lob", "*: sprint", "soft keys: menu"};
            for (int i = 0; i < lines.length; i++) {
                font.drawString(g, lines[i], w / 2, 110 + i * 18, 1);
            }
        } else if (currentScene == NAME_ENTRY) {
            byte[] text = new byte[9];
            TextEntry.copyTo(text, 8);
            // The name is shown up to one past the cursor, at most 9 bytes. trim drops zero bytes
            // and spaces at either end.
            font.drawString(g, new String(text, 0, MathUtil.min(TextEntry.getCursor() + 1, 9)).trim(), w / 2, 130, 1);
        }
        String[] items = items();
        for (int i = 0; i < items.length; i++) {
            if (i == cursorY) {
                g.setColor(0x40A040);
                // The highlight is filled before the label so the label stays visible on top.
                g.fillRect(30, 130 + i * 26 - 4, w - 60, font.getHeight() + 8);
            }
            font.drawString(g, items[i], w / 2, 130 + i * 26, 1);
        }
        if (pendingCount > 0) {
            g.setColor(0);
            g.fillRect(10, 120, w - 20, 60);
            g.setColor(0xFFFFFF);
            g.drawRect(10, 120, w - 21, 59);
            font.drawString(g, panelText(panels[0]), w / 2, 142, 1);
        }
        font.drawString(g, "OK", 4, h - font.getHeight() - 4, 0);
        font.drawString(g, "Back", w - 4, h - font.getHeight() - 4, 8);
    }

    /**
     * The match overlay: the score at the top and the clock, in minutes of a 90-minute match.
     * flagsArray[0] holds the goals already shown, flagsArray[1] the frames the goal banner has
     * left (pausing clears it).
     */
    static void drawHud(GraphicsContext g) {
        int w = GameScreen3.platform.getWidth();
        g.setColor(0);
        g.fillRect(0, 0, w, 16);
        if (font == null) {
            return;
        }
        String name = playerNameLength > 0 ? new String(playerName, 0, playerNameLength) : "Home";
        font.drawString(g, name + " " + Game.score[0] + " - " + Game.score[1] + " Away", 4, 2, 0);
        // The product is formed before dividing so no minutes are lost. For example, ticks 1500
        // with halfTicks 1000 gives 67'.
        font.drawString(g, Game.ticks * 45 / Game.halfTicks + "'", w - 4, 2, 8);
        // Any change in the total starts the banner for 2 * speed frames.
        if (Game.score[0] + Game.score[1] != flagsArray[0]) {
            flagsArray[0] = Game.score[0] + Game.score[1];
            flagsArray[1] = 2 * GameScreen3.speed;
        }
        if (flagsArray[1] > 0) {
            flagsArray[1]--;
            font.drawString(g, "Goal!", w / 2, 60, 1);
        }
    }
}
