/*
 * Drives one golfer's shot. It keeps an aim heading, which it turns into a sin/cos aim vector, and
 * a 14-entry club table ranked by score against the current target. It also owns the golfer sprite
 * animation that plays the swing. Club changes go through moveClub or selectClub, which pick a
 * shot kind and load the matching sprite set through loadShotAnimation. Heading changes rebuild
 * aimPosition and ask the ball for a preview. The SpriteAnimator calls onValue for each frame it
 * shows and onText when a sequence ends, and those callbacks record or hit the shot and pick the
 * next screen.
 */
package unnamed;

import FendaRio.EASports.Mobile;

import javax.microedition.lcdui.Graphics;

public final class ShotController implements SoundPaths, Listener {
    /**
     * Key of the sprite set now loaded. loadShotAnimation compares the new key against it so that
     * the same set is not loaded twice.
     */
    public String currentAnimKey;

    private Point cursor;
    boolean waiting;
    /**
     * Shot power. While it is nonzero, adjustHeading and moveClub do nothing. onValue replaces it
     * with game.enteredNumber whenever that number is positive.
     */
    public int power;
    public ShotController2 game;
    /**
     * Shot kind stored by loadShotAnimation: 1 and 2 use the iron animation, 3 and 4 the putt, 5
     * sink and 6 miss. onValue and onText branch on it.
     */
    public byte substate;
    public boolean powerMode;
    /**
     * Angle fed to the FixedMath sin and cos lookups.
     */
    int heading;
    ClubData[] clubs;
    /**
     * Maps a selection position to an index into clubs. loadClubTable reorders it by descending
     * score, so clubIndex counts positions, not clubs. Until it is filled, every position maps to
     * club 0.
     */
    public short[] clubOrder;
    public int clubIndex;
    /**
     * x holds sinLookup(heading) and y holds cosLookup(heading). Both are rebuilt every time
     * heading changes.
     */
    public final Point aimPosition;
    public SpriteAnimator animator;
    public AssetLoader sprites;
    /**
     * Animation state, changed only through setAnimState. 0 shows sequence "0", 1 shows "fore" and
     * 2 shows "fore_hold". The values 3 and 4 come from setPowerMode and select no sequence.
     */
    public byte state;
    public boolean done;
    public boolean aimed;
    public int shotCount;
    /**
     * Cleared whenever a new animation state or sprite set begins.
     */
    long stateTime;

    /**
     * The clubs array is not assigned here, so it must be set before any club lookup, preview or
     * loadClubTable call.
     */
    public ShotController(ShotController2 game) {
        this.currentAnimKey = null;
        new Vector3();
        this.cursor = new Point();
        this.clubOrder = new short[14];
        this.aimPosition = new Point();
        this.game = game;
        this.shotCount = 0;
        this.clubIndex = 0;
        this.substate = 0;
        this.currentAnimKey = null;
        this.heading = (short) FixedMath.shiftUp2(90);
        // The aim vector is computed from the initial heading right away, so aimPosition is valid
        // before the first heading change.
        this.aimPosition.y = FixedMath.cosLookup(this.heading);
        this.aimPosition.x = FixedMath.sinLookup(this.heading);
        this.waiting = false;
    }

    /**
     * Listener callback that SpriteAnimator fires with the value of each newly shown frame, and
     * also on restart and addListener. Only state 1, the "fore" swing, acts. Frame value 8
     * releases the shot for substates 1 and 2. Frame value 4 hits a putt in substate 3 or resets
     * the shot in substate 4.
     */
    public final void onValue(short value) {
        // A positive entered number overrides power on every callback, before the shot reads it.
        if (this.game.enteredNumber > 0) {
            this.power = this.game.enteredNumber;
        }

        ClubData club = this.getCurrentClub();
        switch (this.state) {
            case 1:
                switch (this.substate) {
                    case 1:
                        if (value == 8) {
                            // Records the shot with the current sorted club, the aim vector, that
                            // club's loft and the power.
                            this.game.ballPosition.recordShot(club, this.aimPosition, this.getClubDistance(), this.power);
                            if (this.power >= 100) {
                                this.game.collisionSystem.write((byte) 9);
                            } else {
                                this.game.collisionSystem.write((byte) 9);
                            }
                            return;
                        }
                        break;
                    case 2:
                        if (value == 8) {
                            // Sorted clubs 3 to 12 write code 9 to collisionSystem before the shot
                            // is recorded. Club 13 and clubs 0 to 2 record it without writing.
                            switch (this.getSortedClubIndex()) {
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                    this.game.collisionSystem.write((byte) 9);
                                    break;
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                    this.game.collisionSystem.write((byte) 9);
                                    break;
                                case 13:
                            }

                            this.game.ballPosition.recordShot(club, this.aimPosition, this.getClubDistance(), this.power);
                            return;
                        }
                        break;
                    case 3:
                        if (value == 4) {
                            // The putt is hit with 20 added to power at the game's current lie
                            // index. For example, power 35 gives 55.
                            this.game.ballPosition.hitBall(this.power + 20, this.game.lieIndex, false);
                            this.game.collisionSystem.write((byte) 3);
                            return;
                        }
                        break;
                    case 4:
                        if (value == 4) {
                            // On the shot-reset frame, the ball's shot is reset and code 3 is
                            // written, the same code the putt path writes.
                            this.game.ballPosition.resetShot();
                            this.game.collisionSystem.write((byte) 3);
                            return;
                        }
                }
            default:
        }
    }

    /**
     * Called by SpriteAnimator when a sequence runs past its last frame; the name argument is not
     * read. In state 0 it handles the end of the sink (substate 5) and miss (substate 6)
     * animations by choosing the next screen and clearing substate. In state 1 the end of "fore"
     * moves the golfer to the held pose.
     */
    public final void onText(String name) {
        switch (this.state) {
            case 0:
                if (this.substate == 5) {
                    if (this.game.finishedLap) {
                        // After a sink on a finished lap, the stored aimDirection2 becomes the
                        // next screen. aimDirection2 and finishedLap are then cleared so this
                        // hand-off happens once.
                        this.game.setPendingScreen(this.game.aimDirection2);
                        this.game.aimDirection2 = 0;
                        this.game.finishedLap = false;
                        this.substate = 0;
                        return;
                    }
                }

                if (this.substate == 6) {
                    if (this.game.aimDirection3 != 1) {
                        // Screen 10 is chosen only when clubIndex2 is below 256, hintMode is set to
                        // 1, no lap is finished and aimDirection3 is not 1. Every other case ends
                        // on screen 4.
                        if (this.game.clubIndex2 < 256 && this.game.golfer.settings.hintMode == 1 && !this.game.finishedLap) {
                            this.game.setPendingScreen((byte) 10);
                            this.game.hazardHit = false;
                            this.substate = 0;
                            return;
                        }
                    }

                    this.game.setPendingScreen((byte) 4);
                    this.game.hazardHit = false;
                    this.substate = 0;
                    return;
                }
                break;
            case 1:
                // Selecting "fore_hold" restarts the animator. SpriteAnimator.advance then spends
                // any time left over from the finished "fore" sequence on the hold sequence.
                this.setAnimState((byte) 2);
                this.stateTime = 0L;
                break;
            case 2:
            case 3:
            default:
        }

    }

    /**
     * Refused during the swing (state 1). Otherwise it clears aimed and done and records the mode
     * as state 3 or 4. setAnimState stores that only when an animator exists and selects no new
     * sequence for it.
     */
    public final void setPowerMode(boolean powerMode) {
        if (this.state == 1) {
            return;
        }
        this.powerMode = powerMode;
        this.aimed = false;
        this.done = false;
        if (powerMode) {
            this.setAnimState((byte) 3);
        } else {
            this.setAnimState((byte) 4);
        }

    }

    /**
     * Draws the current frame at cursor. Nothing is drawn before a sprite set has loaded.
     */
    public final void render(Graphics graphics) {
        if (this.animator != null) {
            this.animator.draw(graphics, this.cursor.x, this.cursor.y);
        }

    }

    /**
     * Turns the aim by delta heading units, rebuilds aimPosition and always refreshes the ball
     * preview. Does nothing while power is nonzero.
     */
    public final void adjustHeading(int delta, boolean skipPreview) {
        if (this.power != 0) {
            return;
        }
        this.heading += delta;
        this.aimPosition.y = FixedMath.cosLookup(this.heading);
        this.aimPosition.x = FixedMath.sinLookup(this.heading);
        this.updateAim(false);
    }

    /**
     * Sets an absolute heading with no power check, unlike adjustHeading. Passing skipPreview true
     * rebuilds the aim vector without asking ballPosition for a preview.
     */
    public final void setHeading(int heading, boolean skipPreview) {
        this.heading = heading;
        this.aimPosition.y = FixedMath.cosLookup(this.heading);
        this.aimPosition.x = FixedMath.sinLookup(this.heading);
        this.updateAim(skipPreview);
    }

    /**
     * Passes the sorted club, the aim vector, that club's loft and the game's powerPercent to
     * ballPosition.preview.
     */
    public final void updateAim(boolean skipPreview) {
        if (skipPreview) {
            return;
        }
        this.game.ballPosition.preview(this.clubs[this.getSortedClubIndex()], this.aimPosition, this.getClubDistance(), this.game.powerPercent);
    }

    /**
     * Returns the loft of the club at the current sorted position. This value is the distance
     * argument of preview and recordShot.
     */
    private int getClubDistance() {
        return this.clubs[this.getSortedClubIndex()].loft;
    }

    public final ClubData getCurrentClub() {
        return this.clubs[this.getSortedClubIndex()];
    }

    /**
     * Translates the selection position clubIndex into an index into clubs through clubOrder.
     */
    public final int getSortedClubIndex() {
        return this.clubOrder[this.clubIndex];
    }

    /**
     * Steps the selection position with wrap-around over positions 0 to 12. From 12 a step of +1
     * goes to 0, from 11 a step of +2 also lands on 0, and from 0 a step of -1 goes to 12.
     * Position 13 is never reached this way. Does nothing while power is nonzero; afterwards the
     * preview is refreshed.
     */
    public final void moveClub(int step) {
        if (this.power != 0) {
            return;
        }
        if (step > 0) {
            if (this.clubIndex + step >= 13) {
                this.selectClub(0);
            } else {
                this.selectClub((int) ((byte) (this.clubIndex + step)));
            }
        } else if (this.clubIndex + step < 0) {
            this.selectClub(12);
        } else {
            this.selectClub((int) ((byte) (this.clubIndex + step)));
        }

        this.updateAim(false);
    }

    /**
     * Resets the game kind, stores the position and loads the shot animation for the club found
     * there. Sorted clubs 0 to 2 use kind 1, clubs 3 to 12 use kind 2 and club 13 uses kind 3. A
     * sorted index outside 0 to 13 leaves the animation unchanged.
     */
    public final void selectClub(int clubIndex) {
        this.game.setKind((byte) 0);
        this.clubIndex = clubIndex;
        switch (this.getSortedClubIndex()) {
            case 0:
            case 1:
            case 2:
                this.loadShotAnimation((byte) 1);
                return;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                this.loadShotAnimation((byte) 2);
                return;
            case 13:
                // Club 13 is allowed only on the green, surface 3. Otherwise selection falls back to
                // position 12, one level of recursion.
                if (this.game.ballPosition.surface != 3) {
                    this.selectClub(12);
                    return;
                }

                this.loadShotAnimation((byte) 3);
                return;
            default:
        }
    }

    /**
     * Stores the shot kind, then picks an animation key from the golfer's lastLevel and the kind.
     * Kinds 1 and 2 map to iron, 3 and 4 to putt, 5 to sink and 6 to miss, and each level has its
     * own prefix. lastLevel must be 0 to 5 and kind 1 to 6; otherwise the key stays null and the
     * equals call below throws.
     */
    public final void loadShotAnimation(byte substate) {
        this.substate = substate;
        StringBuffer path = new StringBuffer();
        String animKey = null;
        byte kind = substate;
        byte terrain = this.game.golfer.settings.lastLevel;
        switch (terrain) {
            case 0:
                switch (kind) {
                    case 1:
                    case 2:
                        animKey = "tw_iron";
                        break;
                    case 3:
                    case 4:
                        animKey = "tw_putt";
                        break;
                    case 5:
                        animKey = "tw_sink";
                        break;
                    case 6:
                        animKey = "tw_miss";
                }
                break;
            case 1:
                switch (kind) {
                    case 1:
                    case 2:
                        animKey = "vs_iron";
                        break;
                    case 3:
                    case 4:
                        animKey = "vs_putt";
                        break;
                    case 5:
                        animKey = "vs_sink";
                        break;
                    case 6:
                        animKey = "vs_miss";
                }
                break;
            case 2:
                switch (kind) {
                    case 1:
                    case 2:
                        animKey = "ld_iron";
                        break;
                    case 3:
                    case 4:
                        animKey = "ld_putt";
                        break;
                    case 5:
                        animKey = "ld_sink";
                        break;
                    case 6:
                        animKey = "ld_miss";
                }
                break;
            case 3:
                switch (kind) {
                    case 1:
                    case 2:
                        animKey = "rg_iron";
                        break;
                    case 3:
                    case 4:
                        animKey = "rg_putt";
                        break;
                    case 5:
                        animKey = "rg_sink";
                        break;
                    case 6:
                        animKey = "rg_miss";
                }
                break;
            case 4:
                switch (kind) {
                    case 1:
                    case 2:
                        animKey = "pc_iron";
                        break;
                    case 3:
                    case 4:
                        animKey = "pc_putt";
                        break;
                    case 5:
                        animKey = "pc_sink";
                        break;
                    case 6:
                        animKey = "pc_miss";
                }
                break;
            case 5:
                // Level 5 chooses the male or female set from the Mobile instance's settings
                // gender. The palette below reads the golfer's own settings instead.
                if (Mobile.getInstance().settings.gender == 0) {
                    switch (kind) {
                        case 1:
                        case 2:
                            animKey = "m_iron";
                            break;
                        case 3:
                        case 4:
                            animKey = "m_putt";
                            break;
                        case 5:
                            animKey = "m_sink";
                            break;
                        case 6:
                            animKey = "m_miss";
                    }
                } else {
                    switch (kind) {
                        case 1:
                        case 2:
                            animKey = "f_iron";
                            break;
                        case 3:
                        case 4:
                            animKey = "f_putt";
                            break;
                        case 5:
                            animKey = "f_sink";
                            break;
                        case 6:
                            animKey = "f_miss";
                    }
                }
        }

        String key = animKey;
        // The path is the level's prefix followed by '/' and the key. For example, level 0 with
        // kind 1 ends in "/tw_iron".
        this.game.golfer.settings.appendPrefix(this.game.golfer.settings.lastLevel, path, false);
        path.append('/').append(key);
        // If the key matches the loaded set, the current sprites and animator are kept, although
        // substate has already been updated.
        if (key.equals(this.currentAnimKey)) {
            return;
        }
        this.currentAnimKey = key;
        if (this.sprites != null) {
            if (this.animator != null) {
                this.animator = null;
            }

            // The old set is released before the new one is loaded, so the two sets are never held
            // together.
            this.sprites.release();
            this.sprites = null;
        }

        byte[] palette = null;
        if (this.game.golfer.settings.lastLevel == 5) {
            // custom golfer: recolour the sprites from the player's appearance
            CourseConditions settings = this.game.golfer.settings;
            palette = buildPalette(settings.gender, settings.hair, settings.skin, settings.shirt, settings.pants, settings.shoes, settings.hat);
        }

        if (this.sprites == null) {
            // Levels 0 to 4 and a failed buildPalette both pass a null palette to AssetLoader.
            this.sprites = new AssetLoader(path.toString(), palette, (byte) 1);
            System.gc();
        }

        if (this.animator == null) {
            // Always starts from sequence "0". The controller registers itself so it receives
            // frame values and end-of-sequence calls, then returns to idle state 0.
            this.animator = this.sprites.findSequence("0");
            if (this.animator != null) {
                this.animator.addListener(this);
                this.animator.restart();
                this.resetToIdle();
                this.stateTime = 0L;
            }
        }

    }

    /**
     * Copies the coordinates rather than keeping the Point. Ignored until a sprite set is loaded.
     */
    public final void setCursor(Point position) {
        if (this.sprites == null) {
            return;
        }
        this.cursor.x = position.x;
        this.cursor.y = position.y;
    }

    /**
     * Only values 0 to 2 select a sequence, and each selection restarts the animator from frame 0.
     * Any value is stored in state, but nothing changes when no animator exists.
     */
    public final void setAnimState(byte state) {
        if (this.animator == null) {
            return;
        }

        switch (state) {
            case 0:
                this.animator.selectSequence("0");
                break;
            case 1:
                this.animator.selectSequence("fore");
                break;
            case 2:
                this.animator.selectSequence("fore_hold");
        }

        this.state = state;
    }

    /**
     * setPowerMode runs first. During the swing (state 1) it is skipped; otherwise it briefly sets
     * state 3, which setAnimState(0) then overwrites. done ends true even though setPowerMode
     * cleared it.
     */
    public final void reset() {
        this.power = 0;
        this.setPowerMode(true);
        this.setAnimState((byte) 0);
        this.stateTime = 0L;
        this.done = true;
    }

    public final void resetToIdle() {
        this.setAnimState((byte) 0);
        if (this.animator != null) {
            this.animator.selectSequence("0");
        }

    }

    /**
     * Fills the four range fields of clubs 0 to 9 from one of three tables: kind 4, kinds 5, 6 and
     * 10, or every other kind. It then sets the fixed ranges of clubs 10 to 13, the lofts and the
     * club ids, and finally sorts clubOrder. clubs must hold at least 14 entries.
     */
    public final void loadClubTable(byte tableKind) {
        switch (tableKind) {
            case 4:
                this.clubs[0].rangeA = 1073;
                this.clubs[0].rangeB = 763;
                this.clubs[0].rangeC = 2816;
                this.clubs[0].rangeD = 2048;
                this.clubs[1].rangeA = 1211;
                this.clubs[1].rangeB = 852;
                this.clubs[1].rangeC = 2925;
                this.clubs[1].rangeD = 2106;
                this.clubs[2].rangeA = 959;
                this.clubs[2].rangeB = 788;
                this.clubs[2].rangeC = 2764;
                this.clubs[2].rangeD = 2106;
                this.clubs[3].rangeA = 1294;
                this.clubs[3].rangeB = 958;
                this.clubs[3].rangeC = 2926;
                this.clubs[3].rangeD = 2195;
                this.clubs[4].rangeA = 1164;
                this.clubs[4].rangeB = 826;
                this.clubs[4].rangeC = 2780;
                this.clubs[4].rangeD = 2048;
                this.clubs[5].rangeA = 1294;
                this.clubs[5].rangeB = 916;
                this.clubs[5].rangeC = 2633;
                this.clubs[5].rangeD = 1902;
                this.clubs[6].rangeA = 1608;
                this.clubs[6].rangeB = 708;
                this.clubs[6].rangeC = 2487;
                this.clubs[6].rangeD = 1756;
                this.clubs[7].rangeA = 1030;
                this.clubs[7].rangeB = 580;
                this.clubs[7].rangeC = 2341;
                this.clubs[7].rangeD = 1463;
                this.clubs[8].rangeA = 988;
                this.clubs[8].rangeB = 516;
                this.clubs[8].rangeC = 2195;
                this.clubs[8].rangeD = 1317;
                this.clubs[9].rangeA = 926;
                this.clubs[9].rangeB = 350;
                this.clubs[9].rangeC = 2048;
                this.clubs[9].rangeD = 1024;
                break;
            case 5:
            case 6:
            case 10:
                this.clubs[0].rangeA = 76;
                this.clubs[0].rangeB = 54;
                this.clubs[0].rangeC = 201;
                this.clubs[0].rangeD = 146;
                this.clubs[1].rangeA = 75;
                this.clubs[1].rangeB = 53;
                this.clubs[1].rangeC = 182;
                this.clubs[1].rangeD = 131;
                this.clubs[2].rangeA = 53;
                this.clubs[2].rangeB = 43;
                this.clubs[2].rangeC = 153;
                this.clubs[2].rangeD = 117;
                this.clubs[3].rangeA = 431;
                this.clubs[3].rangeB = 59;
                this.clubs[3].rangeC = 975;
                this.clubs[3].rangeD = 137;
                this.clubs[4].rangeA = 388;
                this.clubs[4].rangeB = 51;
                this.clubs[4].rangeC = 926;
                this.clubs[4].rangeD = 128;
                this.clubs[5].rangeA = 431;
                this.clubs[5].rangeB = 57;
                this.clubs[5].rangeC = 877;
                this.clubs[5].rangeD = 118;
                this.clubs[6].rangeA = 536;
                this.clubs[6].rangeB = 44;
                this.clubs[6].rangeC = 829;
                this.clubs[6].rangeD = 109;
                this.clubs[7].rangeA = 343;
                this.clubs[7].rangeB = 36;
                this.clubs[7].rangeC = 780;
                this.clubs[7].rangeD = 91;
                this.clubs[8].rangeA = 329;
                this.clubs[8].rangeB = 32;
                this.clubs[8].rangeC = 731;
                this.clubs[8].rangeD = 82;
                this.clubs[9].rangeA = 308;
                this.clubs[9].rangeB = 21;
                this.clubs[9].rangeC = 682;
                this.clubs[9].rangeD = 64;
                break;
            default:
                this.clubs[0].rangeA = 1534;
                this.clubs[0].rangeB = 1090;
                this.clubs[0].rangeC = 4024;
                this.clubs[0].rangeD = 2926;
                this.clubs[1].rangeA = 1514;
                this.clubs[1].rangeB = 1066;
                this.clubs[1].rangeC = 3657;
                this.clubs[1].rangeD = 2633;
                this.clubs[2].rangeA = 1066;
                this.clubs[2].rangeB = 876;
                this.clubs[2].rangeC = 3072;
                this.clubs[2].rangeD = 2341;
                this.clubs[3].rangeA = 1294;
                this.clubs[3].rangeB = 958;
                this.clubs[3].rangeC = 2926;
                this.clubs[3].rangeD = 2195;
                this.clubs[4].rangeA = 1164;
                this.clubs[4].rangeB = 826;
                this.clubs[4].rangeC = 2780;
                this.clubs[4].rangeD = 2048;
                this.clubs[5].rangeA = 1294;
                this.clubs[5].rangeB = 916;
                this.clubs[5].rangeC = 2633;
                this.clubs[5].rangeD = 1902;
                this.clubs[6].rangeA = 1608;
                this.clubs[6].rangeB = 708;
                this.clubs[6].rangeC = 2487;
                this.clubs[6].rangeD = 1756;
                this.clubs[7].rangeA = 1030;
                this.clubs[7].rangeB = 580;
                this.clubs[7].rangeC = 2341;
                this.clubs[7].rangeD = 1463;
                this.clubs[8].rangeA = 988;
                this.clubs[8].rangeB = 516;
                this.clubs[8].rangeC = 2195;
                this.clubs[8].rangeD = 1317;
                this.clubs[9].rangeA = 926;
                this.clubs[9].rangeB = 350;
                this.clubs[9].rangeC = 2048;
                this.clubs[9].rangeD = 1024;
        }

        // Lofts rise by 4 per club, from shiftUp2(20) at club 0 to shiftUp2(68) at club 12. Club
        // 13 gets shiftUp2(5) and all-zero ranges, and the ids run from 84 to 97.
        this.clubs[0].loft = FixedMath.shiftUp2(20);
        this.clubs[0].clubId = 84;
        this.clubs[1].loft = FixedMath.shiftUp2(24);
        this.clubs[1].clubId = 85;
        this.clubs[2].loft = FixedMath.shiftUp2(28);
        this.clubs[2].clubId = 86;
        this.clubs[3].loft = FixedMath.shiftUp2(32);
        this.clubs[3].clubId = 87;
        this.clubs[4].loft = FixedMath.shiftUp2(36);
        this.clubs[4].clubId = 88;
        this.clubs[5].loft = FixedMath.shiftUp2(40);
        this.clubs[5].clubId = 89;
        this.clubs[6].loft = FixedMath.shiftUp2(44);
        this.clubs[6].clubId = 90;
        this.clubs[7].loft = FixedMath.shiftUp2(48);
        this.clubs[7].clubId = 91;
        this.clubs[8].loft = FixedMath.shiftUp2(52);
        this.clubs[8].clubId = 92;
        this.clubs[9].loft = FixedMath.shiftUp2(56);
        this.clubs[9].clubId = 93;
        this.clubs[10].loft = FixedMath.shiftUp2(60);
        this.clubs[10].rangeA = 850;
        this.clubs[10].rangeB = 172;
        this.clubs[10].rangeC = 1902;
        this.clubs[10].rangeD = 732;
        this.clubs[10].clubId = 94;
        this.clubs[11].loft = FixedMath.shiftUp2(64);
        this.clubs[11].rangeA = 1452;
        this.clubs[11].rangeB = 318;
        this.clubs[11].rangeC = 1682;
        this.clubs[11].rangeD = 439;
        this.clubs[11].clubId = 95;
        this.clubs[12].loft = FixedMath.shiftUp2(68);
        this.clubs[12].rangeA = 356;
        this.clubs[12].rangeB = -224;
        this.clubs[12].rangeC = 1463;
        this.clubs[12].rangeD = 219;
        this.clubs[12].clubId = 96;
        this.clubs[13].loft = FixedMath.shiftUp2(5);
        this.clubs[13].rangeA = 0;
        this.clubs[13].rangeB = 0;
        this.clubs[13].rangeC = 0;
        this.clubs[13].rangeD = 0;
        this.clubs[13].clubId = 97;
        // The target is the lie's speed scale times the squared distance to the hole through
        // mulShift8, which scores each club.
        int target = ShotController2.mulShift8(this.game.ballPosition.ballSpeed, this.game.clubIndex2);

        // order the clubs by descending score for the current target
        for (int i = 0; i < 14; ++i) {
            // Each pass i swaps in any later position whose club scores higher, so after pass i
            // position i holds the best remaining club. For example, scores 3, 7, 5 become 7, 3, 5
            // after pass 0 and 7, 5, 3 after pass 1.
            for (int j = i + 1; j < 14; ++j) {
                if (this.clubs[this.clubOrder[i]].score(target) < this.clubs[this.clubOrder[j]].score(target)) {
                    short swap = this.clubOrder[i];
                    this.clubOrder[i] = this.clubOrder[j];
                    this.clubOrder[j] = swap;
                }
            }
        }

    }

    /**
     * Builds a 768-byte palette for the custom golfer from entries of /pal.bin. Each gender's
     * block spans 25 entries: 1 base, 6 skin, 6 shirt, 3 hair, 3 pants, 3 shoes, then hat. So
     * gender 1 with skin 2 reads entry 25 + 1 + 2 = 28. Any exception while loading or copying
     * yields null.
     */
    public static byte[] buildPalette(byte gender, byte hair, byte skin, byte shirt, byte pants, byte shoes, byte hat) {
        try {
            byte[] out = new byte[768];
            byte[] palette = ResourceStore.loadPackageEntry("/pal.bin");

            // each part's palette lies at a fixed offset inside the table for this gender
            int tableOffset = gender * 24 + gender;
            byte[] basePalette = ImageResource.extractPalette(palette, tableOffset);
            tableOffset++;
            // Choice values past their count land on the next part's entries: skin or shirt above
            // 5, or hair, pants or shoes above 2.
            byte[] skinPalette = ImageResource.extractPalette(palette, tableOffset + skin);
            tableOffset += 6;
            byte[] shirtPalette = ImageResource.extractPalette(palette, tableOffset + shirt);
            tableOffset += 6;
            byte[] hairPalette = ImageResource.extractPalette(palette, tableOffset + hair);
            tableOffset += 3;
            byte[] pantsPalette = ImageResource.extractPalette(palette, tableOffset + pants);
            tableOffset += 3;
            byte[] shoesPalette = ImageResource.extractPalette(palette, tableOffset + shoes);
            tableOffset += 3;
            byte[] hatPalette = ImageResource.extractPalette(palette, tableOffset + hat);
            // Each part contributes only its own byte range: skin 0–95, shirt 96–191, hair
            // 192–287, base 288–383, hat 384–431, shoes 432–479 and pants 480–527. Bytes 528 to
            // 767 stay zero.
            System.arraycopy(skinPalette, 0, out, 0, 96);
            System.arraycopy(shirtPalette, 96, out, 96, 96);
            System.arraycopy(hairPalette, 192, out, 192, 96);
            System.arraycopy(basePalette, 288, out, 288, 96);
            System.arraycopy(hatPalette, 384, out, 384, 48);
            System.arraycopy(shoesPalette, 432, out, 432, 48);
            System.arraycopy(pantsPalette, 480, out, 480, 48);
            return out;
        } catch (Exception e) {
            return null;
        }
    }
}
