package unnamed;

/**
 * The match: its state, phase and mode, the clock and the score, the two sides' controllers and
 * the rules that run from kick-off to full time.
 *
 * The pitch is x 0..24622 by y 0..32015 with the centre spot at (12311, 16007). Side 0 defends
 * the goal on y = 0 and side 1 the goal on y = 32015; team t plays on side Ball.getFirstFlag(t).
 * matchState is the match phase: 2 open play, 5 throw-in (the taker holds the ball overhead and
 * faces into the pitch), 17 kick-off, free kick, goal kick or corner (a kick off the ground), 14
 * the keeper's ball in hand, 8 the penalty, 4 full time. phase mirrors it for the readers that use
 * that name.
 */
public final class Game {

    // ---- match phase and mode ----
    public static int matchState;
    public static int phase;
    /** GameScreen3's pause menu picks its scene from this sub-state. */
    public static int subState;
    public static int subPhase;
    public static int playState;
    public static int playPhase;
    public static int stateCode;
    public static int nextState = -1;
    public static int state;
    public static int stage;
    public static int shotPhase;
    public static int lastMode;
    /** 0 friendly, 1 league, 2 training, 3 penalties, 5 challenge. */
    public static int mode;
    public static int gameMode;
    public static int matchMode;
    public static int subMode;
    public static int matchType;
    public static int turn;
    public static boolean waiting;
    public static boolean matchFlag;
    public static boolean finished;
    public static boolean restartFlag;
    public static boolean allowAdjust;
    public static int adjustCount;
    public static boolean inputLocked;
    public static boolean inputEnabled = true;
    public static int lessonStep;
    public static int drillPhase;
    public static int drillType;
    public static boolean hasBonus;
    /** 0 stops play for each foul; under 1 a fouled side that keeps the ball plays on. */
    public static int advantageRule;

    // ---- clock ----
    /** Ticks of play in one half; the match has two halves. */
    public static int halfTicks = 45 * 12;
    public static int ticks;
    public static int half;
    public static int timer;
    public static int pauseTimer;
    public static int frameStamp;
    public static int startTime;
    public static int remaining;
    /** Ticks until a taken restart turns into open play, -1 for none. */
    private static int openPlayIn = -1;
    /** Ticks a restart has waited to be taken. */
    private static int restartWait;

    // ---- score and results ----
    public static int[] score = new int[2];
    public static int[] counts = new int[2];
    public static int current;
    public static int extra;
    public static int highlightCount;
    public static int eventCounter;
    public static int lastEvent = -1;

    // ---- sides ----
    public static Team[] entities;
    public static TeamController[] controllers;
    public static TeamController[] players;
    public static TeamController[] actors;
    public static TeamController[] balls;
    /** The side the player controls; -1 when the computer plays both. */
    public static int userTeam;
    public static int possessingTeam;
    /** The side GameScreen3's stoppage check asks Ball.getSecondFlag about. */
    public static int ballIndex;
    public static int attackingTeam;
    public static int currentTeam;
    public static int currentIndex;
    public static int activeIndex;
    public static int activeSlot;
    public static int activePlayer;
    public static int playerIndex;
    public static int currentPlayer;
    public static int lastTeam;
    public static int statTeam;
    public static int skillLevel = 60;
    public static int fatigueLevel = 2;
    public static int difficulty;

    // ---- units of note ----
    public static int[] primaryKeeper;
    public static int[] secondaryKeeper;
    public static int[] keeper;
    public static int[] restartTaker;
    public static int[] specialPlayer;
    public static int specialTimer;
    public static int[] defaultTarget;
    public static int[] looseTarget;
    public static int[] leader;
    public static int[] localBall;
    public static int[] focusBall;
    public static int[] ballEntity;
    public static int[] target;
    public static int[] activeShot;
    public static int[] lastOrigin;
    public static int[] currentCommand;
    public static int[] cacheBuffer;
    public static int pendingAction;
    public static boolean shotPending;
    public static boolean foulFlag;
    public static boolean isHeld;
    public static boolean pending;
    public static boolean firing;
    public static boolean flagBoost;
    public static boolean fullAim;
    public static boolean mirrored;
    public static int frozen;

    // ---- points on the pitch ----
    public static int[] goalLineY = {0, 32015};
    public static int[] targetYs = {0, 32015};
    public static int goalPostX1;
    public static int goalPostY1;
    public static int goalPostX2;
    public static int goalPostY2;
    /** Width of the goal mouth. */
    public static int courseWidth = 2059;
    public static int halfWidth = 2059;
    public static int fieldSize = 2059;
    public static int screenWidth = 2059;
    public static int[] homePos = new int[3];
    public static int[] spawnPos = new int[2];
    public static int[] predicted = new int[3];
    public static int[] cursorPos = new int[3];
    public static int[] aimPoint;
    public static int[] aimPoints;
    public static int[] ballPos;
    public static int[] targetPos;
    public static int[] destination = new int[2];
    public static int[] fallbackPosition = new int[2];
    public static int[] formationSpacing = new int[83];
    public static int pivot;
    public static int positionSource = 1;
    public static int targetX;
    public static int targetY;
    public static int lineX;
    public static int lineY;
    public static int cameraX;
    public static int cameraY;
    public static int pointerX;
    public static int pointerY;

    // ---- tuning (per-tick values at 12 ticks a second) ----
    public static int gravity = 22;
    public static int friction = 240;
    public static int decayRate = 128;
    public static int decayDivisor = 202;
    public static int acceleration = 24;
    public static int holdTicks = 6;
    public static int baseSpeed = 180;
    public static int lowSpeed = 40;
    public static int speedBase = 320;
    public static int shotSpeed = 420;
    public static int kickSpeed = 700;
    public static int headerSpeed = 420;
    public static int throwSpeed = 1200;
    public static int chipSpeed = 160;
    public static int sideSpeed = 160;
    public static int sidePower = 200;
    public static int liftBoost = 120;
    public static int liftLimit = 400;
    public static int lobLift = 240;
    public static int pushPower = 300;
    public static int diveSpeed = 160;
    public static int baseSpeedNear = 420;
    public static int baseSpeedMid = 520;
    public static int baseSpeedFar = 620;
    public static int topSpeedNear = 560;
    public static int topSpeedMid = 680;
    public static int topSpeedFar = 800;
    public static int speedA = 64;
    public static int speedB = 48;
    public static int speedC = 40;
    public static int stepsA = 1024;
    public static int stepsB = 512;
    public static int speedCap = 3840;
    public static int rangeLow = 160;
    public static int rangeMid = 240;
    public static int rangeHigh = 320;
    public static int rangeFlagged = 200;
    public static int rangeBase0 = 256;
    public static int rangeBase1 = 320;
    public static int rangeBase2 = 384;
    public static int rangeBase3 = 448;
    public static int rangeBase4 = 192;
    public static int rangeBase6 = 640;
    public static int limitScale = 36;
    public static int range = 8960;
    public static int fixedHeight = 486;
    public static int lookAhead = 6;
    public static int headerFrames = 10;
    public static int holdLimit = 36;
    public static int tackleTime = 24;
    public static int duelLimitDefault = 30;
    public static int duelLimitWide = 24;
    public static int duelLimitInside = 40;
    public static int duelLimitCentre = 36;
    public static int delayDefault = 6;
    public static int delayGroupOne = 4;
    public static int delayGroupTwo = 8;
    public static int delayGroupThree = 12;
    public static int shotCooldown = 12;
    public static int windBonus;
    public static int baseLayout = 12;
    public static int gaugeA = 100;
    public static int gaugeB = 100;

    /**
     * Creates the two sides' controllers once; every array name the engine uses refers to the same
     * two objects.
     */
    public static void init() {
        entities = new Team[2];
        for (int t = 0; t < 2; t++) {
            entities[t] = new Team(t);
        }
        // All four names alias entities, so a change made through one is seen through the others.
        controllers = entities;
        players = entities;
        actors = entities;
        balls = entities;
        looseTarget = new int[83];
        // One shared 83-slot array under both names.
        defaultTarget = looseTarget;
        mode = 0;
        gameMode = 0;
        userTeam = 0;
    }

    /**
     * Back to the menus: nothing is in play.
     */
    public static void reset() {
        setMatchState(0);
        if (entities != null) {
            for (int t = 0; t < 2; t++) {
                entities[t].isFlying = false;
                entities[t].isStunned = false;
            }
        }
        subState = 0;
        waiting = false;
        finished = false;
        restartFlag = false;
        allowAdjust = false;
        adjustCount = 0;
    }

    /**
     * Chooses the level a new match is played at (0 the first).
     */
    public static void resetLevel(int level) {
        // Level 0 plays at 60 and each level adds 10: level 3 gives 90.
        skillLevel = 60 + level * 10;
        difficulty = level;
        current = 0;
        extra = 0;
    }

    /**
     * The match loader's last three steps: 0 lines up both squads, 1 resets the engine and the
     * clock, 2 places the teams for the kick-off.
     */
    public static void runStep(int step) {
        if (step == 0) {
            setupTeams();
        } else if (step == 1) {
            Ball.resetState();
            ticks = 0;
            half = 0;
            score[0] = score[1] = 0;
            counts[0] = counts[1] = 0;
            finished = false;
            // a key held when the last match was left is not let go in this one
            entities[0].lastHeld = entities[1].lastHeld = 0;
            // All four names refer to the Ball.targetPos array itself.
            aimPoint = aimPoints = ballPos = targetPos = Ball.targetPos;
            ballEntity = Ball.localEntity;
            localBall = Ball.localEntity;
        } else if (step == 2) {
            kickOff(0);
        }
    }

    /** Fills both teams' units from the squads in GameData. */
    static void setupTeams() {
        Ball.clearPlayerStates();
        for (int t = 0; t < 2; t++) {
            int side = t;
            // bit 0: the side the team defends; bit 1: the team takes the player's input
            Ball.hitCounts[t][0] = (short) (side | (t == userTeam ? 2 : 0));
            for (int i = 0; i < 18; i++) {
                int[] u = Ball.units[t][i];
                int id = GameData.lineups[t][i];
                byte[] p = GameData.player(t, id);
                u[9] = i;
                u[11] = id;
                u[12] = t;
                u[7] = 217;
                u[14] = u[21] = u[22] = side == 0 ? 0 : 128;
                u[28] = 0;
                u[32] = -1;
                u[33] = -1;
                u[55] = p[0];
                // Never below 0, even when p[0] is 0.
                u[50] = MathUtil.max(p[0] - 1, 0);
                for (int k = 0; k < 10; k++) {
                    // p[1..10] go to u[65..74]; the lines after derive working values from them.
                    u[65 + k] = p[1 + k];
                }
                u[38] = u[65];
                u[39] = u[66];
                // Example: u[67] 75 gives 12 + 7 = 19. Integer division drops the rest.
                u[44] = 12 + u[67] / 10;
                u[45] = u[68];
                u[46] = u[69];
                u[47] = u[70];
                // Example: u[71] 81 gives 150 + 40 = 190.
                u[49] = 150 + u[71] / 2;
                u[56] = 0;
                u[48] = 24;
                // the turn per tick of Ball.turnTowardsTarget (halved at a run)
                u[51] = 24;
                u[82] = 25600;
                // bench units wait off the pitch
                u[52] = i < 11 ? 0 : 2;
                int[] home = formationSpot(side, i);
                u[25] = home[0];
                u[26] = home[1];
                u[0] = u[15] = home[0];
                u[1] = u[16] = home[1];
            }
            // Accuracy never drops below 40, whatever the rating.
            entities[t].accuracy = MathUtil.max(40, GameData.teamRating(t));
        }
        primaryKeeper = Ball.units[0][0];
        secondaryKeeper = Ball.units[1][0];
        keeper = primaryKeeper;
    }

    /**
     * Home spot of a slot in a 4-4-2 shape, for a team defending the goal at y = 0 (side 0) or
     * at y = 32015 (side 1).
     */
    static int[] formationSpot(int side, int slot) {
        int x;
        int y;
        if (slot == 0) {
            x = 12311;
            y = 800;
        } else if (slot < 5) {
            // Four across: x 3500, 9374, 15248 and 21122.
            x = 3500 + (slot - 1) * 5874;
            y = 5600;
        } else if (slot < 9) {
            x = 3500 + (slot - 5) * 5874;
            y = 10400;
        } else if (slot < 11) {
            x = slot == 9 ? 9300 : 15322;
            y = 14400;
        } else {
            // Bench slots stand outside the touchline, 1000 apart: slot 11 at (-2000, 13000).
            x = -2000;
            y = 2000 + slot * 1000;
        }
        if (side == 1) {
            // Only pitch slots mirror in x, so the bench stays at x -2000 for both sides. Every
            // slot mirrors in y: side 1's keeper stands at (12311, 31215).
            if (slot < 11) {
                x = 24622 - x;
            }
            y = 32015 - y;
        }
        return new int[] {x, y};
    }

    /**
     * Every unit to its home spot and the ball on the centre spot; team t kicks off.
     */
    public static void kickOff(int t) {
        Trajectory.states[0][8] = 1;
        // Clearing flag 2 drops any trajectory in flight, because that flag sends moveBall to
        // Trajectory.step.
        Ball.localEntity[6] &= ~2;
        for (int k = 0; k < 2; k++) {
            Ball.runGroupOrder(k, 5);
        }
        Ball.clearVelocity(Ball.localEntity);
        Ball.localEntity[0] = 12311;
        Ball.localEntity[1] = 16007;
        Ball.localEntity[2] = 0;
        int[] taker = Ball.units[t][10];
        taker[0] = 12311;
        // The taker stands 400 from the centre spot on the side of the goal its team defends.
        taker[1] = 16007 + (Ball.getFirstFlag(t) == 0 ? -400 : 400);
        // the other forward stands beside the taker to receive the kick-off
        int[] mate = Ball.units[t][9];
        // The mate stands at x 11111, level with the taker.
        mate[0] = 12311 - 1200;
        mate[1] = taker[1];
        // The mate in slot 9 is the only pass target; there is no second one.
        taker[32] = 9;
        taker[33] = -1;
        attackingTeam = t;
        possessingTeam = t;
        restartTaker = taker;
        eventCounter = 1;
        entities[t].requestDelay = 12;
        Ball.setOrder(taker, 0, 0, 12);
        // State 17 is set last, because setMatchState clears restartWait and openPlayIn.
        setMatchState(17);
    }

    /** Sets the match phase under both of its names. */
    static void setMatchState(int s) {
        // Every phase change restarts the wait for a restart and cancels any pending return to
        // open play. setState arms openPlayIn again after this call.
        restartWait = 0;
        openPlayIn = -1;
        matchState = s;
        phase = s;
        playPhase = s;
        // The pause menu sees 0 during open play and the phase itself otherwise.
        subState = s == 2 ? 0 : s;
    }

    /**
     * Moves to state s. a is the number of ticks after which a taken restart becomes open play,
     * b the team the restart is for, c a unit slot; -1 leaves each unchanged.
     */
    public static void setState(int s, int a, int b, int c) {
        setMatchState(s);
        nextState = -1;
        if (b >= 0) {
            // & 1 keeps the team in 0..1, whatever else b carries.
            attackingTeam = b & 1;
        }
        if (s == 2) {
            restartTaker = null;
            openPlayIn = -1;
        } else if (a >= 0) {
            // applyRules counts this down while play is stopped: 0 or 1 gives open play on the
            // next tick, 2 on the tick after.
            openPlayIn = a;
        }
    }

    /**
     * One tick of play: input, the engine, the ball, then the rules.
     */
    public static void update() {
        // Copied every tick, so readers of phase see matchState even where matchState was set
        // directly.
        phase = matchState;
        frameStamp++;
        for (int t = 0; t < 2; t++) {
            entities[t].update();
        }
        // The order matters. contacts sets the touch bits that Ball.updateAi reads and clears in
        // the same tick, and the rules judge the ball after it has moved.
        contacts();
        Ball.updateAi();
        moveBall();
        if (specialTimer > 0) {
            specialTimer--;
        }
        if (pauseTimer > 0) {
            pauseTimer--;
        }
        if (highlightCount > 0) {
            highlightCount--;
        }
        applyRules();
    }

    /**
     * Marks each unit on the pitch that the ball touches (bit 0x20, which Ball's actions read and
     * Ball.updateAi clears after the unit's turn). A unit that has just kicked it (0x40) is left
     * out, as updateAi leaves it out of touchBall.
     *
     * Against the ball's last owner of the other side, whose body a unit meets when their centres
     * are within the unit's reach (unit[7]): an outfield unit standing (0), defending (13) or
     * closing down (93, but not in its tackling stage, unit[60] 2, where it goes for the ball) that
     * meets the dribbler challenges it; both get bit 0x2000 (Ball's actions
     * turn them to 139 and 138) and name each other in unit[57], and the challenger's duel runs
     * tackleTime. A tackle (59) or a challenge (91) on the owner marks for this tick what it
     * meets: 0x1000000 the ball, 0x2000000 the owner (a foul). A unit closing down that is no
     * longer its side's focus stands again, as action 13 leaves it.
     */
    static void contacts() {
        int[] b = Ball.localEntity;
        int[] owner = Ball.getCurrentRoute();
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < 11; i++) {
                int[] u = Ball.units[t][i];
                int reach = u[7] + b[7];
                // A unit off the pitch, a unit that has just kicked, or a ball at height 690 or
                // above never counts as a touch.
                boolean onBall = u[52] != 2 && (u[6] & 0x40) == 0 && b[2] < 690 && MathUtil.squaredDistance(u, b) <= reach * reach;
                if (onBall) {
                    u[6] |= 0x20;
                }
                // The tackle bits last one tick. They are cleared here, before they can be set
                // again below.
                u[6] &= ~0x3000000;
                if (u[28] == 93 && u != entities[t].focus) {
                    Ball.setOrder(u, 0, 0, 0);
                }
                // The keeper (slot 0), units off the pitch and the owner's own side never
                // challenge or tackle the owner.
                if (u[52] == 2 || i == 0 || owner[12] == t) {
                    continue;
                }
                // Only the unit's own reach counts here, unlike the touch test, which adds the
                // ball's.
                boolean meets = MathUtil.squaredDistance(u, owner) <= u[7] * u[7];
                // A challenge needs the owner to be Ball.pendingPass and on the ball (action 9).
                if (meets && owner == Ball.pendingPass && owner[28] == 9 && (u[28] == 0 || u[28] == 13 || u[28] == 93 && u[60] != 2)) {
                    u[6] |= 0x2000;
                    owner[6] |= 0x2000;
                    u[57] = owner[9];
                    owner[57] = i;
                    u[59] = tackleTime;
                }
                if ((u[28] == 59 || u[28] == 91) && (owner[28] == 9 || owner[28] == 138 || owner[28] == 60)) {
                    // Both bits may be set in the same tick; neither is set when the tackle meets
                    // nothing.
                    u[6] |= (onBall ? 0x1000000 : 0) | (meets ? 0x2000000 : 0);
                }
            }
        }
    }

    /** The ball's own flight: a trajectory, or velocity with gravity, bounce and roll. */
    static void moveBall() {
        int[] b = Ball.localEntity;
        // While flag 2 is set, the trajectory moves the ball and the velocity is left untouched.
        if ((b[6] & 2) != 0) {
            Trajectory.step(b, 0);
            return;
        }
        b[0] += b[3];
        b[1] += b[4];
        b[2] += b[5];
        if (b[2] > 0) {
            // Gravity applies only in the air, so a ball resting at z 0 stays there.
            b[5] -= gravity;
        } else {
            b[2] = 0;
            // A landing faster than twice gravity (44) bounces back at half speed; a slower one
            // stops. Example: vz -100 becomes 50.
            b[5] = b[5] < -gravity * 2 ? -b[5] / 2 : 0;
            // 240/256 takes about 6% off each tick on the ground (256 becomes 240). Integer
            // division brings small speeds to 0.
            b[3] = b[3] * friction / 256;
            b[4] = b[4] * friction / 256;
        }
    }

    /** Goals, the ball leaving the pitch, and the clock. */
    static void applyRules() {
        int[] b = Ball.localEntity;
        if (matchState == 2) {
            ticks++;
            if (b[1] < 0 || b[1] > 32015) {
                int end = b[1] < 0 ? 0 : 1;
                // the team defending that end
                int defender = Ball.getFirstFlag(0) == end ? 0 : 1;
                // Within 1029 of the centre line of x (half of 2059) and below height 700 is a
                // goal.
                if (MathUtil.abs(b[0] - 12311) < courseWidth / 2 && b[2] < 700) {
                    goal(defender ^ 1);
                } else {
                    // Bit 0 of b[10] is read as the team that last touched the ball.
                    int last = b[10] & 1;
                    if (last == defender) {
                        // The defenders put it out: the attackers take a corner at the corner flag
                        // on the ball's side.
                        restart(17, defender ^ 1, b[0] < 12311 ? 0 : 24622, end == 0 ? 0 : 32015);
                    } else {
                        // The attackers put it out: the defenders take a goal kick 1500 in from
                        // their line.
                        restart(17, defender, 12311, end == 0 ? 1500 : 30515);
                    }
                }
            } else if (b[0] < 0 || b[0] > 24622) {
                int last = b[10] & 1;
                // Throw-in for the other team where the ball crossed; restart clamps y onto the
                // pitch.
                restart(5, last ^ 1, b[0] < 0 ? 0 : 24622, b[1]);
            }
            // matchState is checked again, so a half never ends on a tick where a goal or the ball
            // leaving changed the phase. The clock waits until play resumes.
            if (ticks >= halfTicks * (half + 1) && matchState == 2) {
                if (half == 0) {
                    half = 1;
                    // Team 1 always kicks off the second half.
                    kickOff(1);
                } else {
                    fullTime();
                }
            }
        } else if (openPlayIn >= 0) {
            if (--openPlayIn <= 0) {
                setState(2, -1, -1, -1);
            }
        } else if (matchState != 4 && matchState != 0 && ++restartWait > 12 * 10) {
            // a restart nobody takes within ten seconds is given up and play goes on; the taker
            // leaves action 12, which would name it the taker again
            if (restartTaker != null) {
                Ball.setOrder(restartTaker, 0, 0, 0);
            }
            setState(2, -1, -1, -1);
        }
    }

    /** Counts a goal for team t and restarts with the other team's kick-off. */
    public static void goal(int t) {
        score[t]++;
        counts[t] = score[t];
        MatchStats.counters[t][0]++;
        logEvent(6, null, null);
        // The side that conceded kicks off.
        kickOff(t ^ 1);
    }

    /**
     * A restart at (x, y) for team t: state 5 a throw-in, 17 a free kick, a goal kick or a
     * corner. The nearest unit of the team takes it.
     */
    public static void restart(int s, int t, int x, int y) {
        int[] b = Ball.localEntity;
        b[6] &= ~2;
        Ball.clearVelocity(b);
        b[0] = MathUtil.clamp(x, 0, 24622);
        b[1] = MathUtil.clamp(y, 0, 32015);
        b[2] = 0;
        // With skip 0 the keeper never takes these restarts. Slot 1 takes the restart when no
        // outfield unit of the team is on the pitch.
        int[] taker = findNearest(b, t, 0);
        if (taker == null) {
            taker = Ball.units[t][1];
        }
        taker[0] = b[0];
        taker[1] = b[1];
        // the nearest team-mate receives, the next one is the long option
        int[] mate = findNearest(taker, t, 0);
        taker[32] = mate[9];
        // findReceiver leaves out the taker and the mate, and falls back to the mate when no one
        // qualifies, so both targets can be the same unit.
        taker[33] = findReceiver(mate, t, 0, taker, mate)[9];
        restartTaker = taker;
        attackingTeam = t;
        eventCounter = 1;
        entities[t].requestDelay = 12;
        Ball.setOrder(taker, 0, 0, 12);
        // Throw-ins are counted in counter 7 and the other restarts in 6.
        MatchStats.counters[t][s == 5 ? 7 : 6]++;
        // Set last, since setMatchState resets restartWait and openPlayIn.
        setMatchState(s);
    }

    /** Full time: play stops and the result is shown. */
    public static void fullTime() {
        setMatchState(4);
        finished = true;
        // 2 is a draw.
        current = score[0] > score[1] ? 0 : score[1] > score[0] ? 1 : 2;
        // the result screens state 11 shows: 2 a win, 1 a draw, 3 a defeat
        GameUi.choice = current == userTeam ? 2 : current == 2 ? 1 : 3;
    }

    /**
     * End of a play tick: requests nobody took lapse (but a restart's taker walking up to the
     * ball, Ball's action 15, reads its side's when it gets there), and at full time both sides
     * stop, so the next tick leaves play for the full-time screen (isTurnOver) and then the result.
     */
    public static void finish() {
        for (int t = 0; t < 2; t++) {
            if (!Team.takesRestart(t) || restartTaker[28] != 15) {
                entities[t].clearInput();
            }
            if (finished) {
                entities[t].isFlying = true;
            }
        }
    }

    /**
     * Keys pressed during play go to the player's side.
     */
    public static void onKeyDown(int keys) {
        // Keys count only during play (GameScreen3 state 6) and only when the player has a side.
        if (entities != null && GameScreen3.state == 6 && userTeam >= 0) {
            entities[userTeam].keysDown |= keys;
            // a soft key opens the match menu (GameScreen3 moves to state 7)
            if ((keys & 0x60) != 0) {
                entities[userTeam].isFlying = true;
            }
        }
    }

    public static boolean isTurnOver() {
        return finished;
    }

    // ---- sides ----

    public static int getUserTeam() {
        return userTeam;
    }

    public static int getHomeTeam() {
        return 0;
    }

    public static int getTurnPlayer() {
        return possessingTeam;
    }

    public static int getElapsedSeconds() {
        return ticks / 12;
    }

    public static int getCurrentTick() {
        return currentTeam;
    }

    public static boolean isControlledTeam(int t) {
        return (Ball.hitCounts[t][0] & 2) != 0;
    }

    public static boolean matchesSlot(int slot, int[] unit) {
        // slot packs index << 1 | team: slot 7 is team 1, index 3.
        return unit != null && unit[12] == (slot & 1) && unit[9] == slot >> 1;
    }

    public static void selectTeam(int t) {
        currentTeam = t;
        // the goal that team t attacks
        targetX = 12311;
        targetY = goalLineY[Ball.getFirstFlag(t) ^ 1];
    }

    public static void selectBall(int t) {
        currentTeam = t;
    }

    public static void setCurrentIndex(int frames) {
        predictBall(frames);
        cursorPos[0] = predicted[0];
        cursorPos[1] = predicted[1];
        cursorPos[2] = predicted[2];
    }

    public static int currentSlot() {
        return spawnPos[0];
    }

    public static int[] getPosition() {
        return Ball.localEntity;
    }

    public static int[] getAimTarget() {
        return entities[attackingTeam].aimTarget;
    }

    /**
     * The flags of the long ball a restart's taker plays on request (Ball hands them to
     * initEntity, as the kick-off's case does): a lob with fire held, else along the ground.
     */
    public static int getShotFlags() {
        // 65536 marks a lob and 1 a ball along the ground.
        return entities[attackingTeam].lobRequested ? 65536 : 1;
    }

    public static int[] getOpponent() {
        int[] carrier = Ball.pendingPass;
        return carrier == null ? null : findNearest(carrier, carrier[12] ^ 1, 0);
    }

    public static boolean hasPossession() {
        return Ball.pendingPass != null;
    }

    /**
     * A unit (packed slot index << 1 | team) has come near the ball: its team is the one at the
     * ball, which the timing meter checks.
     */
    public static void touchBall(int[] unit, int slot) {
        // Only the team bit of the packed slot is kept.
        activeSlot = slot & 1;
    }

    /** The ball is held in a player's hands (ball bit 0x2000). */
    public static boolean isBallHeld() {
        return (Ball.localEntity[6] & 0x2000) != 0;
    }

    /** The ball held in hands is let go; keep leaves it with its holder. */
    public static void forceRelease(boolean keep) {
        Ball.localEntity[6] &= ~0x2000;
        if (!keep) {
            Ball.pendingPass = null;
        }
    }

    // ---- events ----

    /**
     * Match events: 1 a pass is played, 3 a player takes the ball, 5 a foul, 6 a goal, 12 the ball
     * changes side, 13 a tackle wins it, 14 a shot.
     */
    public static void logEvent(int event, int[] a, int[] b) {
        lastEvent = event;
        if (event == 12 && a != null) {
            possessingTeam = a[12];
            attackingTeam = a[12];
        } else if (event == 14 && a != null) {
            MatchStats.counters[a[12]][1]++;
        } else if (event == 1 && a != null) {
            MatchStats.counters[a[12]][2]++;
        } else if (event == 13 && b != null) {
            MatchStats.counters[b[12]][3]++;
        }
    }

    public static void triggerEvent(int event, int[] a, int[] b) {
        logEvent(event, a, b);
    }

    public static void sendEvent(int event, int[] a, int[] b) {
        logEvent(event, a, b);
        if (event == 3 && b != null) {
            possessingTeam = b[12];
            attackingTeam = b[12];
        }
    }

    public static void queueAction(int event, int[] a, int[] b) {
        logEvent(event, a, b);
    }

    public static void recordHighlight(int kind) {
        highlightCount = 12;
    }

    /**
     * A foul by the actor of team on the victim: with the advantage rule the fouled side keeps
     * the ball when it still has it; otherwise it gets a free kick where it happened.
     */
    public static void registerFoul(int[] actor, int team, int[] victim) {
        MatchStats.counters[team][4]++;
        foulFlag = true;
        // The foul is counted either way. Play goes on only when a unit of the other team holds
        // the ball.
        if (advantageRule == 1 && Ball.pendingPass != null && Ball.pendingPass[12] != team) {
            return;
        }
        // The fouled team takes the free kick where the victim stands.
        restart(17, team ^ 1, victim[0], victim[1]);
    }

    public static void playSound(int id) {
        GameScreen3.playSound(id, 0);
    }

    public static void setCamera(int a, int b, int c, int d) {
        cameraX = Ball.localEntity[0];
        cameraY = Ball.localEntity[1];
    }

    public static void refreshView() {
        cameraX = Ball.localEntity[0];
        cameraY = Ball.localEntity[1];
    }

    public static void applyState(boolean on) {
        isHeld = on;
    }

    public static void setFrozen(boolean on) {
        frozen = on ? 1 : 0;
    }

    public static void setPaused(boolean on) {
        waiting = on;
    }

    public static void setShotDone(boolean done) {
        shotPending = done;
    }

    public static void setSpeed(int frames) {
        timer = frames;
    }

    public static void setDecayRate(int frames) {
        // Example: 10 frames give 256 - 80 = 176. The result always stays in 64..240.
        decayRate = MathUtil.clamp(256 - frames * 8, 64, 240);
    }

    public static void syncActor(int[] unit) {
        entities[unit[12]].setFocus(unit);
        activePlayer = unit[12];
    }

    public static void clearSelection(int[] unit) {
        entities[unit[12]].setFocus(null);
    }

    public static void assign(int team, int id, int from, int weeks) {
        // weeks fills bits 6..8 (mask 0x1c0) and the other bits are kept, so weeks is expected in
        // 0..7.
        GameData.tables[id] = (GameData.tables[id] & ~0x1c0) | (weeks << 6);
        lastTeam = team;
    }

    public static void updateDefensiveLine() {
        int t = attackingTeam ^ 1;
        // Starts from the far end and keeps the outfield unit nearest the goal the team defends;
        // the keeper is left out.
        int y = Ball.getFirstFlag(t) == 0 ? 32015 : 0;
        for (int i = 1; i < 11; i++) {
            int[] u = Ball.units[t][i];
            if (Ball.getFirstFlag(t) == 0 ? u[1] < y : u[1] > y) {
                y = u[1];
            }
        }
        lineX = Ball.localEntity[0];
        lineY = y;
    }

    /**
     * Sets the goal posts of the goal defended by side.
     */
    public static void computeGoal(int side) {
        goalPostX1 = 12311 - courseWidth / 2;
        goalPostX2 = 12311 + courseWidth / 2;
        goalPostY1 = goalPostY2 = goalLineY[side];
    }

    /** The ball's place frames ticks ahead, in predicted. */
    public static void predictBall(int frames) {
        int[] b = Ball.localEntity;
        if ((b[6] & 2) != 0) {
            int[] s = Trajectory.states[0];
            // Clamped to the trajectory's last frame s[8], so looking past the end gives where the
            // ball lands.
            Trajectory.interpolate(predicted, 0, MathUtil.min(s[7] + frames, s[8]));
            return;
        }
        int x = b[0];
        int y = b[1];
        int z = b[2];
        int vx = b[3];
        int vy = b[4];
        int vz = b[5];
        // Follows moveBall's steps, except that a landing here stops vertical speed with no
        // bounce.
        for (int i = 0; i < frames; i++) {
            x += vx;
            y += vy;
            z += vz;
            if (z > 0) {
                vz -= gravity;
            } else {
                z = 0;
                vz = 0;
                vx = vx * friction / 256;
                vy = vy * friction / 256;
            }
        }
        predicted[0] = x;
        predicted[1] = y;
        predicted[2] = z;
    }

    // ---- searches ----

    /**
     * The unit of team t nearest to from, skipping from itself and units off the pitch; slot 0
     * (the keeper) only when skip is not 0.
     */
    public static int[] findNearest(int[] from, int t, int skip) {
        int[] best = null;
        int bestD = Integer.MAX_VALUE;
        // A nonzero skip includes the keeper in slot 0.
        for (int i = skip != 0 ? 0 : 1; i < 11; i++) {
            int[] u = Ball.units[t][i];
            if (u == from || u[52] == 2) {
                continue;
            }
            // Offsets are shifted right by 4 before squaring, which keeps the squares small. A
            // 16-unit precision is enough to rank distances. On a tie the lower slot wins.
            int dx = (u[0] - from[0]) >> 4;
            int dy = (u[1] - from[1]) >> 4;
            int d = dx * dx + dy * dy;
            if (d < bestD) {
                bestD = d;
                best = u;
            }
        }
        return best;
    }

    public static int[] findUnit(int[] from, int t, int skip) {
        return findNearest(from, t, skip);
    }

    public static int[] findTarget(int[] from) {
        return findReceiver(null, from[12], 0, from, null);
    }

    /**
     * The best free team-mate of passer to pass to: ahead of the passer towards the goal it
     * attacks, with no opponent near, the nearer the better. Falls back to fallback.
     */
    public static int[] findReceiver(int[] fallback, int t, int skip, int[] passer, int[] avoid) {
        int goalY = goalLineY[Ball.getFirstFlag(t) ^ 1];
        int[] best = fallback;
        int bestScore = Integer.MIN_VALUE;
        for (int i = 1; i < 11; i++) {
            int[] u = Ball.units[t][i];
            if (u == passer || u == avoid || u[52] == 2) {
                continue;
            }
            // gain is positive when u is nearer the attacked goal than the passer, and negative
            // for a backward pass.
            int gain = MathUtil.abs(passer[1] - goalY) - MathUtil.abs(u[1] - goalY);
            // sqrt(d² >> 8) << 4 gives back the distance in world units, to within 16.
            int dist = MathUtil.sqrt(MathUtil.squaredDistance(u, passer) >> 8) << 4;
            int[] o = findNearest(u, t ^ 1, 1);
            // Space is capped at 4096, so openness beyond that adds nothing. With no opponent, a
            // unit counts as fully open.
            int space = o == null ? 4096 : MathUtil.min(MathUtil.sqrt(MathUtil.squaredDistance(u, o) >> 8) << 4, 4096);
            // A pass longer than 12000, or to a unit with an opponent within 900, is never chosen.
            if (dist > 12000 || space < 900) {
                continue;
            }
            // Example: gain 4000, space 3000, dist 6000 gives 2000 + 3000 - 2000 = 3000.
            int s = gain / 2 + space - dist / 3;
            if (s > bestScore) {
                bestScore = s;
                best = u;
            }
        }
        return best;
    }

    public static int[] findRouteEntry(int[] from, int t, int skip) {
        return findReceiver(null, t, skip, from, null);
    }

    public static int[] findRouteEntryFrom(int[] from, int t, int skip, int[] fallback, int[] avoid) {
        return findReceiver(fallback, t, skip, from, avoid);
    }

    // ---- places ----

    /** True when unit stands in the half of the pitch that side defends. */
    public static boolean isInHalf(int[] unit, int side) {
        // A unit exactly on the centre line (16007) is in neither half.
        return side == 0 ? unit[1] < 16007 : unit[1] > 16007;
    }

    /** True when p lies in the last third before the goal that side defends. */
    public static boolean isInAttackZone(int[] p, int side) {
        // 10672 and 21343 are one third and two thirds of 32015.
        return side == 0 ? p[1] < 10672 : p[1] > 21343;
    }

    /** Within shooting range (8960) of the goal that side defends. */
    public static boolean isInShootingRange(int[] p, int side) {
        // Both sides are shifted by 8. The right side is 8960² >> 8 = 313600.
        return MathUtil.squaredDistanceTo(p, 12311, goalLineY[side]) >> 8 < (8960 * 8960 >> 8);
    }

    public static boolean isClear(int[] p, int side) {
        return isInShootingRange(p, side);
    }

    public static boolean isClearFor(int[] unit, int side) {
        return isInShootingRange(unit, side) && !isBlocked(unit);
    }

    /** A shot is on when the carrier of the team attacking side is in range. */
    public static boolean isShotChance(int side) {
        return Ball.pendingPass != null && isInShootingRange(Ball.pendingPass, side);
    }

    /** True when an opponent stands within 1024 of unit. */
    public static boolean isBlocked(int[] unit) {
        int[] o = findNearest(unit, unit[12] ^ 1, 1);
        return o != null && MathUtil.squaredDistance(o, unit) < 1024 * 1024;
    }

    /** True when unit is nearer the goal it attacks than the ball is. */
    public static boolean isForward(int[] unit) {
        int goalY = goalLineY[Ball.getFirstFlag(unit[12]) ^ 1];
        return MathUtil.abs(unit[1] - goalY) < MathUtil.abs(Ball.localEntity[1] - goalY);
    }

    /** True while the keeper of side holds the ball in its box. */
    public static boolean isSlotBlocked(int side) {
        // side is a pitch end; t is the team that plays there.
        int t = Ball.getFirstFlag(0) == side ? 0 : 1;
        return Ball.pendingPass == Ball.units[t][0];
    }

    /** True when unit may move the ball: it is on the pitch and play is open. */
    public static boolean canAct(int[] unit) {
        return unit[52] != 2 && matchState == 2;
    }

    /** True when unit can reach the point p before the ball passes. */
    public static boolean canReach(int[] unit, int[] p) {
        return MathUtil.squaredDistance(unit, p) >> 8 < (2560 * 2560 >> 8);
    }

    /** True when unit stands inside the pitch. */
    public static boolean checkBounds(int[] unit) {
        return unit[0] >= 0 && unit[0] <= 24622 && unit[1] >= 0 && unit[1] <= 32015;
    }

    /** The point lies within half of the near goal's mouth. */
    public static boolean checkPathA(int[] p, int half) {
        return MathUtil.abs(p[0] - 12311) < half && p[1] < 16007;
    }

    public static boolean checkPathB(int[] p, int half) {
        return MathUtil.abs(p[0] - 12311) < half && p[1] >= 16007;
    }

    /** The unit's pass target is still in front of it. */
    public static boolean checkRoute(int[] unit) {
        return unit[32] != -1 || unit[33] != -1;
    }

    public static boolean isOverLimit() {
        // Two halves of halfTicks: 1080 ticks by default.
        return ticks >= halfTicks * 2;
    }

    public static boolean isValidFrame(int[] unit) {
        return unit[52] != 2;
    }
}
