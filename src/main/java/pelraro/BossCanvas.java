/*
 * Runs a key-timing punching game on one MIDP canvas, steered by a state machine held in the state
 * field. A thread in run() sleeps frameDelay milliseconds and then calls update(), which moves the
 * timed states forward and asks for repaints. paint() draws according to the same state, and
 * keyPressed() changes state on input. A round opens a random door, scores each press of 7, 8, 9,
 * * or # against that door, and ends on the hit meter or the timer; the score is then ranked and
 * the stage may move up or down. The top three scores persist as one 12-byte record through
 * SaveStore, and a GameTicker is started for each round and told to stop when the round ends or
 * the player leaves it.
 */
package pelraro;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

/**
 * Serves as the game's display and its frame driver: it is the Runnable whose loop calls update(),
 * the Canvas whose paint() renders each state, and the CommandListener for the boss-name TextBox.
 */
class BossCanvas extends Canvas implements Runnable, CommandListener {
    SaveStore store;
    PelraRo midlet;
    GameTicker ticker;
    List settingsList;
    TextBox nameBox;
    Random random;
    Command okCommand;
    Command backCommand;
    Image[] cursorImages;
    Image defenceImage;
    Image gateImage;
    Image gateOpenImage;
    Image[] iconImages;
    Image leftImage;
    Image leftHookImage;
    Image backgroundImage;
    Image[] bossFrames;
    Image[] playImages;
    Image rightHookImage;
    Image titleImage;
    Image uppercutImage;
    Image waitBossImage;
    Image[] numpadTiles;
    Image spareImage;
    Image unusedImage;
    Display display;
    /**
     * STATE_NONE is the value before the first tick; update() moves it to STATE_LOGO, and paint()
     * moves STATE_LOGO on to STATE_PRELOAD.
     */
    static final int STATE_NONE = -1;
    static final int STATE_PRELOAD = 0;
    static final int STATE_SPLASH = 1;
    static final int STATE_MENU = 2;
    static final int STATE_LEVEL_SELECT = 3;
    static final int STATE_SCORES = 4;
    static final int STATE_LOGO = 6;
    static final int STATE_NAME_ENTRY = 7;
    static final int STATE_TITLE = 8;
    static final int STATE_INSTRUCTIONS = 9;
    static final int STATE_SPARE_10 = 10;
    static final int STATE_CREDITS = 11;
    static final int STATE_SPARE_12 = 12;
    static final int STATE_SPARE_13 = 13;
    static final int STATE_SPARE_14 = 14;
    static final int STATE_DOOR_FLASH = 15;
    static final int STATE_NEW_GAME = 16;
    static final int STATE_STAGE_INTRO = 21;
    static final int STATE_PLAYING = 22;
    static final int STATE_STAGE_CLEAR = 23;
    static final int STATE_GAME_OVER = 24;
    static final int STATE_KNOCKOUT = 26;
    /**
     * Raw negative key codes, compared directly against keyCode rather than against game actions,
     * so they work even though getGameAction maps them to no action.
     */
    static final int KEY_BACK = -20;
    static final int KEY_SELECT = -21;
    /**
     * Pause in milliseconds for the door-flash step between two open-door periods, as opposed to
     * stageDelay, which sets how long a door stays open.
     */
    static final int SLOW_DELAY = 350;
    int spareCounterA;
    /**
     * Holds one of the STATE_ values.
     */
    int state;
    /**
     * Door number from 1 to doorLevel + 3 that is open now; 1 to 5 map to keys 7, 8, 9, * and #
     * from left to right.
     */
    int targetKey;
    /**
     * Sleep time of the run() loop, so it sets the pace of every timed state: 300 in menus,
     * stageDelay while a door is open, SLOW_DELAY during the flash.
     */
    int frameDelay;
    /**
     * Round balance that starts at 41, gains 1 per correct punch and loses 2 per wrong one; 0 or
     * less ends the round, and 80 or more triggers the knockout.
     */
    int hitMeter;
    int score;
    int frame;
    int spareCounterP;
    /**
     * Pose chosen by the last punch: 1 to 3 are strike images, 4 and 5 are defence, 0 means the
     * idle pose picked from hitMeter. paintBossPose draws it once and then clears it.
     */
    int bossPose;
    int menuIndex;
    int spareCounterK;
    /**
     * Step counter of the knockout animation, 0 to 10, moved on by one per tick in update().
     */
    int roundFrame;
    int spareCounterX;
    int spareCounterO;
    int spareCounterS;
    int hits;
    int[] topScores;
    int width;
    int height;
    int centerX;
    /**
     * Tick counter of the stage intro; paint() draws something only at 1, 4, 8 and 11, and
     * update() starts the round at 11.
     */
    int transitionPhase;
    int spareCounterZ;
    int stage;
    /**
     * Round clock, reset to 0 when a round starts; a value of 80 or more ends the round, and the
     * red bar in paintHitBars shrinks as it grows.
     */
    int timer;
    int scrollOffset;
    /**
     * Difficulty from 0 to 2; the round uses doorLevel + 3 doors and the matching key set, and the
     * value adds 100 points per level to the score.
     */
    int doorLevel;
    /**
     * Open-door time for the current stage, worked out at intro phase 11 and copied back into
     * frameDelay after each door flash.
     */
    int stageDelay;
    int misses;
    /**
     * Snapshot of doorLevel and speedLevel taken on entering the level screen, so that the back
     * key can undo changes made there.
     */
    int savedDoorLevel;
    int originX;
    int originY;
    int settingsRow;
    /**
     * Speed setting from 0 to 9; each step takes 10 ms off stageDelay and adds 15 points to the
     * score.
     */
    int speedLevel;
    int savedSpeedLevel;
    /**
     * Boss skin chooser, 0 or 1; 1 adds the "_w" suffix to every stage image file name.
     */
    int altSkin;
    boolean running;
    boolean ready;
    boolean paused;
    boolean spareFlagW;
    boolean spareFlagFor;
    boolean spareFlagY;
    boolean nameEntered;
    /**
     * True while loadStageImages is running, which switches paintBossSelect from the boss chooser
     * to the progress bar.
     */
    boolean loadingImages;
    int loadProgress;
    char keyChar;
    int inputCount;
    String bossName;
    static final String[] studioNameChars = {"S", "a", "m", "p", "l", "e", " ", "S", "t", "u", "d", "i", "o/"};
    static final String[] titleChars = {"D", "E", "M", "O", "-", "L", "I", "N", "K"};
    static final String[] instructionLines = {
        "On opening game you", "will be asked for", "the name of your", "boss. Type it in.", 
        "Then the game", "starts. You punch", "your boss pressing", "keys 7,8,9,* and #.", 
        "Your boss will open", "each doors and the", "doors are sequenced", "from 7 to # by left", 
        "to right featured", "in the bottom of", "the screen. To get", "to the next level", 
        "you need a hit rate", "over 85%."
    };
    static String[] creditLines = {"Sample Studio", "Programmer :", "Alex Ray,Doe", "Designer :", "Sam Jo,Roe"};
    static final String[] settingsItems = {"Sound on", "Vibrate on"};
    static final String[] mainMenuItems = {"New game", "Level", "High scores", "Instructions", "Credits", "Exit"};
    static final String[] continueMenuItems = {"Continue", "New game", "Level", "High scores", "Instructions", "Credits", "Exit"};
    /**
     * Points at either mainMenuItems or continueMenuItems, and menuIndex indexes into it; the
     * "Continue" list is set only when a round is left through the select key.
     */
    String[] menuItems;
    byte[][] spareBuffers;

    public BossCanvas(Display display, PelraRo midlet) {
        super();
        this.random = new Random();
        this.okCommand = new Command("OK", 1, 1);
        this.backCommand = new Command("Back", 1, 3);
        this.cursorImages = new Image[2];
        this.iconImages = new Image[2];
        this.bossFrames = new Image[8];
        this.playImages = new Image[5];
        this.numpadTiles = new Image[5];
        this.state = BossCanvas.STATE_NONE;
        this.topScores = new int[3];
        this.stage = 1;
        this.doorLevel = 2;
        this.frameDelay = 300;
        this.running = true;
        this.keyChar = 0;
        this.bossName = "";
        this.spareBuffers = new byte[6][];
        this.ready = true;
        this.display = display;
        this.midlet = midlet;
        this.setCommandListener(this);
        // Layout assumes a fixed height of 160 whatever the canvas reports, with a 120×120 panel
        // centred in width × 160. For a width of 176, centerX is 88, originX is 28 and originY is
        // 20.
        this.width = this.getWidth();
        this.height = 160;
        this.menuItems = BossCanvas.mainMenuItems;
        this.centerX = this.width >> 1;
        // Subtraction binds tighter than the shift, so this is (width - 120) / 2.
        this.originX = this.width - 120 >> 1;
        this.originY = this.height - 120 >> 1;
        // The name box takes at most 8 characters with no input constraints (constraint 0).
        this.nameBox = new TextBox("Input boss's name", "", 8, 0);
        this.nameBox.addCommand(this.okCommand);
        this.nameBox.addCommand(this.backCommand);
        this.nameBox.setCommandListener(this);
        // Open the store once, creating it if it does not exist yet
        try {
            // The first block only makes sure the store can be opened; it tries SaveStore(false),
            // then SaveStore(true) if that throws, and closes whatever was opened.
            try {
                this.store = new SaveStore(false);
            }
            catch (Exception ex) {
                try {
                    this.store = new SaveStore(true);
                }
                catch (Exception ex2) {}
            }
        }
        finally {
            try {
                this.store.close();
                this.store = null;
            }
            catch (Exception ex3) {}
        }
        // Reopens the store to load scores; the finally block closes it again, so the store field
        // is null between uses.
        try {
            this.store = new SaveStore(false);
            final byte[] array = new byte[12];
            // A non-empty store gives its record 1 as three packed scores; an empty store gets a
            // zeroed 12-byte record instead, and topScores stays at 0, 0, 0.
            if (!this.store.isEmpty()) {
                final byte[] data = this.store.readRecord(1);
                // Each score is stored as four big-endian bytes
                for (int i = 0; i < this.topScores.length; ++i) {
                    // Masking each shifted byte stops sign extension, so a byte of 0x80 adds 128
                    // instead of setting the upper bits. For example, bytes 00 00 01 2C decode to
                    // 300.
                    this.topScores[i] = ((data[i * 4] << 24 & 0xFF000000) | ((data[i * 4 + 1] << 16) & 0xFF0000) | ((data[i * 4 + 2] << 8) & 0xFF00) | (data[i * 4 + 3] & 0xFF));
                }
            }
            else {
                this.store.addRecord(array);
            }
        }
        catch (Exception ex4) {}
        finally {
            try {
                this.store.close();
                this.store = null;
            }
            catch (Exception ex5) {}
        }
        // doorLevel is set to 2 earlier in the constructor, but the game starts at level 0 from
        // this point.
        this.doorLevel = 0;
        // Choice type 2 makes this a multiple-choice list; in this class its OK command reaches
        // commandAction, which only acts when the source is nameBox.
        this.settingsList = new List("Settings", 2, BossCanvas.settingsItems, null);
        this.settingsList.addCommand(this.okCommand);
        this.settingsList.setCommandListener(this);
    }
    
    public void stop() {
        this.running = false;
    }
    
    /**
     * Both commands only act for nameBox: OK keeps the typed name and moves to the title screen,
     * and Back clears the name and returns to the menu. Each sets the canvas current again,
     * because the TextBox was covering it.
     */
    public void commandAction(final Command command, final Displayable displayable) {
        if (command == this.okCommand) {
            if (displayable == this.nameBox) {
                this.state = BossCanvas.STATE_TITLE;
                this.bossName = this.nameBox.getString();
                this.display.setCurrent(this);
                this.frame = 0;
                this.repaint(0, 0, this.width, this.height);
            }
        }
        else if (command == this.backCommand && displayable == this.nameBox) {
            this.bossName = "";
            this.nameBox.setString("");
            this.state = BossCanvas.STATE_MENU;
            this.display.setCurrent(this);
            this.repaint(0, 0, this.width, this.height);
        }
    }
    
    /**
     * Drives every timed state: each pass sleeps frameDelay milliseconds and then runs one
     * update() unless the canvas is hidden. Exceptions are swallowed so that one failing tick does
     * not end the loop; only stop() ends it.
     */
    public void run() {
        while (this.running) {
            try {
                Thread.sleep(this.frameDelay);
                if (!this.paused) {
                    this.update();
                }
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Freezes both the frame loop and the round's GameTicker while the canvas is hidden;
     * showNotify lifts both flags and forces a full repaint.
     */
    public void hideNotify() {
        this.paused = true;
        if (this.ticker != null) {
            this.ticker.paused = true;
        }
    }
    
    public void showNotify() {
        this.paused = false;
        this.repaint(0, 0, this.width, this.height);
        if (this.ticker != null) {
            this.ticker.paused = false;
        }
    }
    
    /**
     * Draws only; each branch reads state and the counters that update() advances. The one
     * exception is STATE_LOGO, which moves to STATE_PRELOAD after drawing, so image loading starts
     * on the tick after the logo has been painted once.
     */
    public void paint(final Graphics g) {
        switch (this.state) {
            case BossCanvas.STATE_SPLASH: {
                this.paintSplash(g);
                break;
            }
            case BossCanvas.STATE_MENU: {
                this.paintMenu(g);
                break;
            }
            case BossCanvas.STATE_LEVEL_SELECT: {
                this.paintLevelSelect(g);
                break;
            }
            case BossCanvas.STATE_SCORES: {
                this.paintHighScores(g);
                break;
            }
            case BossCanvas.STATE_LOGO: {
                this.paintLogo(g);
                this.state = BossCanvas.STATE_PRELOAD;
                break;
            }
            case BossCanvas.STATE_TITLE: {
                this.paintTitle(g);
                break;
            }
            case BossCanvas.STATE_INSTRUCTIONS: {
                this.paintInstructions(g, BossCanvas.instructionLines);
                break;
            }
            case BossCanvas.STATE_CREDITS: {
                this.paintCredits(g);
                break;
            }
            case BossCanvas.STATE_DOOR_FLASH: {
                this.paintDoorFlash(g);
                break;
            }
            case BossCanvas.STATE_NEW_GAME: {
                this.paintBossSelect(g);
                break;
            }
            case BossCanvas.STATE_STAGE_INTRO: {
                // Intro phases 1 and 8 show the idle boss, phase 4 overlays a "Stage n" banner,
                // and phase 11 adds the hit and timer bars just before play begins.
                if (this.transitionPhase == 1) {
                    g.drawImage(this.backgroundImage, 0, 0, 20);
                    g.drawImage(this.waitBossImage, this.centerX, this.height - 56, 0x21);
                    break;
                }
                if (this.transitionPhase == 4) {
                    g.drawImage(this.backgroundImage, 0, 0, 20);
                    g.drawImage(this.waitBossImage, this.centerX, this.height - 56, 0x21);
                    g.setColor(16777215);
                    g.fillRect(15, 17, this.width - 30, 30);
                    g.setColor(0);
                    g.drawRect(14, 16, this.width - 29, 31);
                    // Font face 32 is proportional and style 0 is plain; anchor 0x11 centres the
                    // text horizontally on centerX with its top at y.
                    g.setFont(Font.getFont(32, 0, 0));
                    g.drawString("Stage " + this.stage, this.centerX, 26, 0x11);
                    break;
                }
                if (this.transitionPhase == 8) {
                    g.drawImage(this.backgroundImage, 0, 0, 20);
                    g.drawImage(this.waitBossImage, this.centerX, this.height - 56, 0x21);
                    break;
                }
                if (this.transitionPhase == 11) {
                    g.drawImage(this.backgroundImage, 0, 0, 20);
                    g.drawImage(this.waitBossImage, this.centerX, this.height - 56, 0x21);
                    this.paintHitBars(g);
                    break;
                }
                break;
            }
            case BossCanvas.STATE_PLAYING: {
                this.paintPlaying(g);
                break;
            }
            case BossCanvas.STATE_STAGE_CLEAR: {
                this.paintClear(g);
                break;
            }
            case BossCanvas.STATE_GAME_OVER: {
                this.paintGameOver(g);
                break;
            }
            case BossCanvas.STATE_KNOCKOUT: {
                g.drawImage(this.backgroundImage, 0, 0, 20);
                // Knockout combination: each tick shows the next frame of a fixed punch sequence,
                // ending on the winning pose at frames 9 and 10.
                switch (this.roundFrame) {
                    case 1: {
                        g.drawImage(this.waitBossImage, this.centerX, this.height - 56, 0x21);
                        break;
                    }
                    case 2: {
                        g.drawImage(this.waitBossImage, this.centerX, this.height - 56, 0x21);
                        break;
                    }
                    case 3: {
                        g.drawImage(this.uppercutImage, this.centerX, this.height - 56, 0x21);
                        break;
                    }
                    case 4: {
                        g.drawImage(this.playImages[1], this.centerX, this.height - 56, 0x21);
                        break;
                    }
                    case 5: {
                        g.drawImage(this.leftHookImage, this.centerX, this.height - 56, 0x21);
                        break;
                    }
                    case 6: {
                        g.drawImage(this.leftImage, this.centerX, this.height - 56, 0x21);
                        break;
                    }
                    case 7: {
                        g.drawImage(this.rightHookImage, this.centerX, this.height - 56, 0x21);
                        break;
                    }
                    case 8: {
                        g.drawImage(this.leftImage, this.centerX, this.height - 56, 0x21);
                        break;
                    }
                    case 9:
                    case 10: {
                        g.drawImage(this.playImages[0], this.centerX, this.height - 56, 0x21);
                        break;
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Scores a key against the three-door layout (keys 7, 8, 9). It returns 1 on a hit, 0 on a
     * miss and -1 for a key outside this layout, and it sets bossPose as a side effect: the left
     * door gives pose 1, the middle pose 2 and the right pose 3. A wrong 7 gives defence pose 5,
     * any other wrong key pose 4.
     */
    private int matchKeysLevel0(final int keyCode) {
        switch (keyCode) {
            case 56: {
                if (this.targetKey == 2) {
                    this.bossPose = 2;
                    return 1;
                }
                this.bossPose = 4;
                return 0;
            }
            case 57: {
                if (this.targetKey == 3) {
                    this.bossPose = 3;
                    return 1;
                }
                this.bossPose = 4;
                return 0;
            }
            case 55: {
                if (this.targetKey == 1) {
                    this.bossPose = 1;
                    return 1;
                }
                this.bossPose = 5;
                return 0;
            }
            default: {
                return -1;
            }
        }
    }
    
    /**
     * Four-door layout adds '*' (42) as door 4; here '*' becomes the rightmost door and takes
     * right-hook pose 3, while 9 falls back to pose 2.
     */
    private int matchKeysLevel1(final int keyCode) {
        switch (keyCode) {
            case 56: {
                if (this.targetKey == 2) {
                    this.bossPose = 2;
                    return 1;
                }
                this.bossPose = 4;
                return 0;
            }
            case 57: {
                if (this.targetKey == 3) {
                    this.bossPose = 2;
                    return 1;
                }
                this.bossPose = 4;
                return 0;
            }
            case 55: {
                if (this.targetKey == 1) {
                    this.bossPose = 1;
                    return 1;
                }
                this.bossPose = 5;
                return 0;
            }
            case 42: {
                if (this.targetKey == 4) {
                    this.bossPose = 3;
                    return 1;
                }
                this.bossPose = 4;
                return 0;
            }
            default: {
                return -1;
            }
        }
    }
    
    /**
     * Five-door layout adds '#' (35) as door 5 with pose 3; the three middle doors (8, 9, *) all
     * give pose 2.
     */
    private int matchKeysLevel2(final int keyCode) {
        switch (keyCode) {
            case 56: {
                if (this.targetKey == 2) {
                    this.bossPose = 2;
                    return 1;
                }
                this.bossPose = 4;
                return 0;
            }
            case 57: {
                if (this.targetKey == 3) {
                    this.bossPose = 2;
                    return 1;
                }
                this.bossPose = 4;
                return 0;
            }
            case 55: {
                if (this.targetKey == 1) {
                    this.bossPose = 1;
                    return 1;
                }
                this.bossPose = 5;
                return 0;
            }
            case 42: {
                if (this.targetKey == 4) {
                    this.bossPose = 2;
                    return 1;
                }
                this.bossPose = 4;
                return 0;
            }
            case 35: {
                if (this.targetKey == 5) {
                    this.bossPose = 3;
                    return 1;
                }
                this.bossPose = 4;
                return 0;
            }
            default: {
                return -1;
            }
        }
    }
    
    /**
     * Picks the key table for the current doorLevel, so a key like '#' scores nothing (returns -1)
     * on levels 0 and 1 and leaves hits, misses and hitMeter untouched.
     */
    private int matchKey(final int keyCode) {
        switch (this.doorLevel) {
            case 0: {
                return this.matchKeysLevel0(keyCode);
            }
            case 1: {
                return this.matchKeysLevel1(keyCode);
            }
            case 2: {
                return this.matchKeysLevel2(keyCode);
            }
            default: {
                return -1;
            }
        }
    }
    
    /**
     * Handles input for every state. The key is first converted to a game action (UP 1, LEFT 2,
     * RIGHT 5, DOWN 6, FIRE 8); any other key keeps its raw code in gameAction, so the inner
     * switches on 1, 2, 5 and 6 only react to directions.
     */
    public void keyPressed(int keyCode) {
        int gameAction;
        // If getGameAction throws for a key code, the press is ignored completely.
        try {
            gameAction = this.getGameAction(keyCode);
        }
        catch (Exception ex) {
            return;
        }
        // Only the direction and fire actions are used; anything else is handled by key code
        switch (gameAction) {
            case 1:
            case 2:
            case 5:
            case 6:
            case 8: {
                break;
            }
            default: {
                gameAction = keyCode;
                break;
            }
        }
        switch (this.state) {
            case BossCanvas.STATE_SPLASH: {
                this.menuIndex = 0;
                this.state = BossCanvas.STATE_MENU;
                // Once the menu is reached the title image is not drawn again, so its reference is
                // released.
                this.titleImage = null;
                break;
            }
            case BossCanvas.STATE_MENU: {
                if (keyCode == BossCanvas.KEY_SELECT) {
                    // The chosen item is matched by its text, so the same code serves both menu
                    // lists even though "Continue" shifts the indexes by one.
                    final String s = this.menuItems[this.menuIndex];
                    if (s.equals("Continue")) {
                        // "Continue" goes straight back to the intro without resetting stage,
                        // scores or counters, so the round restarts at the current stage.
                        this.state = BossCanvas.STATE_STAGE_INTRO;
                        break;
                    }
                    if (s.equals("New game")) {
                        this.stage = 1;
                        this.inputCount = 0;
                        this.keyChar = '\0';
                        this.nameEntered = false;
                        this.state = BossCanvas.STATE_NEW_GAME;
                        this.altSkin = 0;
                        this.frame = 0;
                        break;
                    }
                    if (s.equals("Level")) {
                        this.state = BossCanvas.STATE_LEVEL_SELECT;
                        this.settingsRow = 0;
                        this.savedDoorLevel = this.doorLevel;
                        this.savedSpeedLevel = this.speedLevel;
                        this.repaint(0, 0, this.width, this.height);
                        break;
                    }
                    if (s.equals("High scores")) {
                        this.state = BossCanvas.STATE_SCORES;
                        this.repaint(0, 0, this.width, this.height);
                        break;
                    }
                    if (s.equals("Instructions")) {
                        this.state = BossCanvas.STATE_INSTRUCTIONS;
                        this.scrollOffset = 0;
                        this.repaint(0, 0, this.width, this.height);
                        break;
                    }
                    if (s.equals("Credits")) {
                        this.state = BossCanvas.STATE_CREDITS;
                        this.repaint(0, 0, this.width, this.height);
                        break;
                    }
                    if (s.equals("Exit")) {
                        this.midlet.destroyApp(true);
                        break;
                    }
                    break;
                }
                else {
                    switch (gameAction) {
                        case 1: {
                            // Up and down move the highlight and stop at the first and last item;
                            // there is no wrap-around.
                            if (this.menuIndex > 0) {
                                --this.menuIndex;
                                break;
                            }
                            break;
                        }
                        case 6: {
                            if (this.menuIndex < this.menuItems.length - 1) {
                                ++this.menuIndex;
                                break;
                            }
                            break;
                        }
                    }
                    break;
                }
            }
            case BossCanvas.STATE_LEVEL_SELECT: {
                // Back restores the values saved on entry, while select keeps the changes; both
                // return to the menu.
                if (keyCode == BossCanvas.KEY_BACK) {
                    this.doorLevel = this.savedDoorLevel;
                    this.speedLevel = this.savedSpeedLevel;
                    this.state = BossCanvas.STATE_MENU;
                    this.repaint(0, 0, this.width, this.height);
                    break;
                }
                if (keyCode == BossCanvas.KEY_SELECT) {
                    this.state = BossCanvas.STATE_MENU;
                    this.repaint(0, 0, this.width, this.height);
                }
                switch (gameAction) {
                    case 1: {
                        if (this.settingsRow > 0) {
                            --this.settingsRow;
                        }
                        this.repaint(0, 0, this.width, this.height);
                        break;
                    }
                    case 6: {
                        if (this.settingsRow < 1) {
                            ++this.settingsRow;
                        }
                        this.repaint(0, 0, this.width, this.height);
                        break;
                    }
                    case 2: {
                        // Row 0 adjusts doorLevel within 0 to 2, row 1 adjusts speedLevel within 0
                        // to 9; left lowers, right raises, and both stop at the limits.
                        if (this.settingsRow == 0) {
                            if (this.doorLevel > 0) {
                                --this.doorLevel;
                            }
                        }
                        else if (this.settingsRow == 1 && this.speedLevel > 0) {
                            --this.speedLevel;
                        }
                        this.repaint(0, 0, this.width, this.height);
                        break;
                    }
                    case 5: {
                        if (this.settingsRow == 0) {
                            if (this.doorLevel < 2) {
                                ++this.doorLevel;
                            }
                        }
                        else if (this.settingsRow == 1 && this.speedLevel < 9) {
                            ++this.speedLevel;
                        }
                        this.repaint(0, 0, this.width, this.height);
                        break;
                    }
                }
                break;
            }
            case BossCanvas.STATE_SCORES:
            case BossCanvas.STATE_CREDITS: {
                if (keyCode == BossCanvas.KEY_SELECT) {
                    this.state = BossCanvas.STATE_MENU;
                    this.repaint(0, 0, this.width, this.height);
                    break;
                }
                break;
            }
            case BossCanvas.STATE_TITLE: {
                this.state = BossCanvas.STATE_STAGE_INTRO;
                break;
            }
            case BossCanvas.STATE_INSTRUCTIONS: {
                if (keyCode == BossCanvas.KEY_SELECT) {
                    this.state = BossCanvas.STATE_MENU;
                    this.repaint(0, 0, this.width, this.height);
                    break;
                }
                switch (gameAction) {
                    case 1: {
                        if (this.scrollOffset > 0) {
                            --this.scrollOffset;
                        }
                        this.repaint(0, 0, this.width, this.height);
                        break;
                    }
                    case 6: {
                        // 18 instruction lines with 6 visible give scrollOffset a range of 0 to
                        // 12.
                        if (this.scrollOffset < BossCanvas.instructionLines.length - 6) {
                            ++this.scrollOffset;
                        }
                        this.repaint(0, 0, this.width, this.height);
                        break;
                    }
                }
                break;
            }
            case BossCanvas.STATE_PLAYING: {
                // Only 7, 8, 9, * and # are scored, and only in STATE_PLAYING, so presses during
                // the door flash are not counted. Every press while one door is open is scored
                // against the same targetKey: two correct presses give +2 to hitMeter, and one
                // wrong press gives -2.
                switch (keyCode) {
                    case 35:
                    case 42:
                    case 55:
                    case 56:
                    case 57: {
                        final int matchKey = this.matchKey(keyCode);
                        if (matchKey == 1) {
                            ++this.hits;
                            ++this.hitMeter;
                            break;
                        }
                        if (matchKey == 0) {
                            this.hitMeter -= 2;
                            ++this.misses;
                            break;
                        }
                        break;
                    }
                }
                // Select leaves the round for the menu: it stops the ticker, swaps in the list
                // with "Continue" and restores the 300 ms menu pace.
                if (keyCode == BossCanvas.KEY_SELECT) {
                    if (this.ticker != null && this.ticker.isAlive()) {
                        this.ticker.running = false;
                    }
                    this.state = BossCanvas.STATE_MENU;
                    this.menuIndex = 0;
                    this.menuItems = BossCanvas.continueMenuItems;
                    this.frameDelay = 300;
                    this.repaint(0, 0, this.width, this.height);
                    break;
                }
                break;
            }
            case BossCanvas.STATE_DOOR_FLASH: {
                if (keyCode != BossCanvas.KEY_SELECT) {
                    break;
                }
                if (this.ticker != null && this.ticker.isAlive()) {
                    this.ticker.running = false;
                }
                this.state = BossCanvas.STATE_MENU;
                this.menuIndex = 0;
                this.menuItems = BossCanvas.continueMenuItems;
                this.frameDelay = 300;
                this.repaint(0, 0, this.width, this.height);
                break;
            }
            case BossCanvas.STATE_NEW_GAME: {
                // Select loads the chosen skin's images at once (the progress bar is painted in
                // between), and only then shows the name box; loadingImages is cleared afterwards
                // so that the chooser draws normally next time.
                if (keyCode == BossCanvas.KEY_SELECT) {
                    this.loadStageImages();
                    this.state = BossCanvas.STATE_NAME_ENTRY;
                    this.bossName = "";
                    this.removeCommand(this.backCommand);
                    this.nameBox.setString("");
                    this.display.setCurrent(this.nameBox);
                    this.loadingImages = false;
                    this.loadProgress = 0;
                    break;
                }
                if (keyCode == BossCanvas.KEY_BACK) {
                    this.state = BossCanvas.STATE_MENU;
                    this.repaint(0, 0, this.width, this.height);
                }
                switch (gameAction) {
                    case 1:
                    case 6: {
                        // Up and down both toggle between the two bosses; the mask keeps altSkin
                        // at 0 or 1.
                        ++this.altSkin;
                        this.altSkin &= 0x1;
                        break;
                    }
                }
                break;
            }
            case BossCanvas.STATE_STAGE_CLEAR: {
                // Keys are ignored until the clear animation has run for five ticks; after that
                // any key returns to the main list, which has no "Continue".
                if (this.frame > 4) {
                    this.spareCounterP = 0;
                    this.frame = 0;
                    this.menuIndex = 0;
                    this.menuItems = BossCanvas.mainMenuItems;
                    this.state = BossCanvas.STATE_MENU;
                    this.repaint(0, 0, this.width, this.height);
                    break;
                }
                break;
            }
            case BossCanvas.STATE_GAME_OVER: {
                // The results screen ignores keys until frame 11, when the hit and miss lines are
                // already up. Then the next stage's intro starts, unless stage has reached 6,
                // which leads to the clear screen instead.
                if (this.frame > 10) {
                    this.menuIndex = 0;
                    this.frame = 0;
                    this.transitionPhase = 0;
                    this.frameDelay = 300;
                    if (this.stage < 6) {
                        this.state = BossCanvas.STATE_STAGE_INTRO;
                        break;
                    }
                    this.state = BossCanvas.STATE_STAGE_CLEAR;
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Shows the two boss icons 50 px apart with a cursor that blinks each tick (frame & 1) next to
     * the chosen one. While loading, it instead draws a progress bar whose segment count grows by
     * one on every paint.
     */
    void paintBossSelect(final Graphics g) {
        if (!this.loadingImages) {
            this.paintPanel(g);
            g.setFont(Font.getFont(0, 1, 0));
            g.drawString("Select the boss", this.centerX, this.originY + 1, 0x11);
            for (int i = 0; i < 2; ++i) {
                g.drawImage(this.iconImages[i], this.centerX, this.originY + 30 + i * 50, 0x11);
            }
            g.drawImage(this.cursorImages[this.frame & 0x1], this.originX + 10, this.originY + 40 + this.altSkin * 50, 20);
        }
        else {
            g.setColor(255);
            g.drawRect(this.originX + 9, this.originY + 100, 101, 11);
            // loadStageImages asks for ten repaints of the bar region, so ten 10-px segments fill
            // the 100-px inside of the frame drawn at width 101; the red part of the colour goes
            // from 255 down to 219 at segment 9.
            ++this.loadProgress;
            for (int i = 0; i < this.loadProgress; ++i) {
                g.setColor(255 - (i << 2), 33, 33);
                g.fillRect(this.originX + 10 + i * 10, this.originY + 101, 10, 10);
            }
        }
    }
    
    /**
     * Draws two 80-px slider boxes, doors near the top quarter and speed near the bottom quarter,
     * each with a cursor on the row selected by settingsRow.
     */
    void paintLevelSelect(final Graphics g) {
        this.paintPanel(g);
        g.setFont(Font.getFont(0, 0, 8));
        int rowY = (this.height >> 2) + 4;
        g.setColor(16777215);
        g.fillRect(this.originX + 20, rowY, 80, 16);
        // Door bar lengths are 24, 50 and 76 px for levels 0 to 2, and speed bar lengths run from
        // 6 px (level 0) to 78 px (level 9), all inside the 78-px inside of the box; green rises 2
        // per pixel.
        int barLength = 26 * (this.doorLevel + 1) - 2;
        int x = 0;
        while (x < barLength) {
            g.setColor(170, (x > 127) ? 255 : (x << 1), 170);
            g.drawLine(this.originX + 21 + x, rowY + 2, this.originX + 21 + x, rowY + 13);
            ++x;
        }
        if (this.settingsRow == 0) {
            g.drawImage(this.cursorImages[0], this.originX + 3, rowY, 20);
        }
        g.setColor(65280);
        g.drawString("Doors " + (this.doorLevel + 1) + "/" + 3, this.originX + 6, rowY + 22, 20);
        // With height 160 the door row sits at y 44 and the speed row at y 100.
        rowY = (this.height >> 2) * 3 - 20;
        g.setColor(16777215);
        g.fillRect(this.originX + 20, rowY, 80, 16);
        barLength = 8 * (this.speedLevel + 1) - 2;
        x = 0;
        while (x < barLength) {
            g.setColor(170, 170, (x > 127) ? 255 : (x << 1));
            g.drawLine(this.originX + 21 + x, rowY + 2, this.originX + 21 + x, rowY + 13);
            ++x;
        }
        g.setColor(65280);
        g.drawString("Speed " + (this.speedLevel + 1) + "/" + 10, this.originX + 6, rowY + 22, 20);
        if (this.settingsRow == 1) {
            g.drawImage(this.cursorImages[0], this.originX + 3, rowY, 20);
        }
    }
    
    void paintCredits(final Graphics g) {
        this.paintPanel(g);
        g.setFont(Font.getFont(0, 1, 0));
        for (int i = 0; i < BossCanvas.creditLines.length; ++i) {
            g.drawString(BossCanvas.creditLines[i], this.width >> 1, 40 + i * 18, 0x11);
        }
    }
    
    /**
     * Draws six lines starting at scrollOffset, 16 px apart, with a scroll bar at the panel's
     * right edge. The caller must keep scrollOffset at most lines.length - 6, or the loop reads
     * past the array.
     */
    void paintInstructions(final Graphics g, final String[] lines) {
        this.paintPanel(g);
        g.drawLine(this.originX + 117, this.originY + 15, this.originX + 117, this.originY + 115);
        g.setFont(Font.getFont(0, 0, 8));
        for (int i = this.scrollOffset; i < this.scrollOffset + 6; ++i) {
            g.drawString(lines[i], this.originX + 2, this.originY + 15 + (i - this.scrollOffset) * 16, 20);
        }
        // Scroll bar thumb
        final int thumbHeight = 100 / (lines.length - 5);
        if (this.scrollOffset < lines.length - 6) {
            g.fillRect(this.originX + 116, this.originY + 16 + this.scrollOffset * thumbHeight, 3, thumbHeight);
            return;
        }
        g.fillRect(this.originX + 116, this.originY + 115 - thumbHeight, 3, thumbHeight);
    }
    
    /**
     * Advances the state machine by one tick. Startup goes NONE to LOGO to PRELOAD to SPLASH; a
     * round goes STAGE_INTRO to PLAYING, which alternates with DOOR_FLASH until it ends in
     * GAME_OVER directly or through KNOCKOUT.
     */
    public void update() {
        switch (this.state) {
            case BossCanvas.STATE_NONE: {
                this.repaint(0, 0, this.width, this.height);
                this.state = BossCanvas.STATE_LOGO;
                break;
            }
            case BossCanvas.STATE_LOGO: {
                this.repaint(0, 0, this.width, this.height);
                break;
            }
            case BossCanvas.STATE_PRELOAD: {
                try {
                    // The one-second pause keeps the logo on screen before loading. If loadImages
                    // throws, state stays at PRELOAD, so the load is tried again on the next tick.
                    Thread.sleep(1000L);
                    this.loadImages();
                }
                catch (Exception ex) {
                    System.out.println(ex);
                }
                this.frameDelay = 300;
                this.transitionPhase = 0;
                this.frame = 0;
                this.repaint(0, 0, this.width, this.height);
                break;
            }
            case BossCanvas.STATE_MENU: {
                this.repaint(0, 0, this.width, this.height);
                ++this.frame;
                break;
            }
            case BossCanvas.STATE_NEW_GAME: {
                // During skin loading the full-screen repaint is skipped; loadStageImages repaints
                // only the bar region itself.
                if (!this.loadingImages) {
                    this.repaint(0, 0, this.width, this.height);
                }
                ++this.frame;
                break;
            }
            case BossCanvas.STATE_STAGE_INTRO: {
                ++this.transitionPhase;
                if (this.transitionPhase == 1) {
                    this.repaint(0, 0, this.width, this.height);
                    break;
                }
                if (this.transitionPhase == 4) {
                    this.repaint(0, 0, this.width, this.height);
                    break;
                }
                if (this.transitionPhase == 8) {
                    this.repaint(0, 0, this.width, this.height);
                    break;
                }
                if (this.transitionPhase == 11) {
                    // Open-door time shrinks by 50 ms per stage and by 10 ms per speed step; for
                    // example, stage 3 at speed 5 gives 600 - 50 = 550 ms. A stage outside 1 to 5
                    // keeps the previous stageDelay.
                    if (this.stage == 5) {
                        this.stageDelay = 500 - this.speedLevel * 10;
                    }
                    else if (this.stage == 4) {
                        this.stageDelay = 550 - this.speedLevel * 10;
                    }
                    else if (this.stage == 3) {
                        this.stageDelay = 600 - this.speedLevel * 10;
                    }
                    else if (this.stage == 2) {
                        this.stageDelay = 650 - this.speedLevel * 10;
                    }
                    else if (this.stage == 1) {
                        this.stageDelay = 700 - this.speedLevel * 10;
                    }
                    // Each round starts from a middle meter of 41, with 39 more needed for a
                    // knockout and 41 lost for a game over.
                    this.hitMeter = 41;
                    this.hits = 0;
                    this.frame = 0;
                    this.misses = 0;
                    this.repaint(0, 0, this.width, this.height);
                    this.state = BossCanvas.STATE_PLAYING;
                    this.transitionPhase = 0;
                    this.timer = 0;
                    this.frameDelay = this.stageDelay;
                    // randomInRange excludes its upper bound, so this picks 1 to doorLevel + 3,
                    // one of the doors shown.
                    this.targetKey = this.randomInRange(1, this.doorLevel + 4);
                    // Any ticker still alive from an earlier round is told to stop before a fresh
                    // one is started with this canvas.
                    if (this.ticker != null && this.ticker.isAlive()) {
                        this.ticker.running = false;
                    }
                    this.ticker = new GameTicker(this);
                    this.ticker.start();
                    break;
                }
                break;
            }
            case BossCanvas.STATE_DOOR_FLASH: {
                // The flash lasts SLOW_DELAY; this tick then opens a new random door (it may be
                // the same one) and brings back the stage's open-door time.
                this.targetKey = this.randomInRange(1, this.doorLevel + 4);
                this.frameDelay = this.stageDelay;
                this.state = BossCanvas.STATE_PLAYING;
                this.repaint(0, 0, this.width, this.height);
                // serviceRepaints makes the open door appear before the next sleep starts, so the
                // whole open-door period is visible.
                this.serviceRepaints();
                break;
            }
            case BossCanvas.STATE_PLAYING: {
                // End checks run in order: an empty meter loses, a full meter (80) leads to the
                // knockout, and a timer of 80 ends the round with the meter as it stands.
                // Otherwise the door closes for a flash, during which paintDoorFlash shows the
                // pose from the last punch.
                if (this.hitMeter <= 0) {
                    this.frameDelay = 300;
                    this.bossPose = 0;
                    this.hitMeter = 0;
                    this.state = BossCanvas.STATE_GAME_OVER;
                    this.frame = 0;
                    this.ticker.running = false;
                    this.repaint(0, 0, this.width, this.height);
                    break;
                }
                if (this.hitMeter >= 80) {
                    this.frameDelay = 300;
                    this.bossPose = 0;
                    this.roundFrame = 0;
                    // No repaint is asked for here; the knockout's first tick only moves
                    // roundFrame from 0 to 1, and drawing begins at frame 1.
                    this.state = BossCanvas.STATE_KNOCKOUT;
                    this.ticker.running = false;
                    break;
                }
                if (this.timer >= 80) {
                    this.ticker.running = false;
                    this.bossPose = 0;
                    this.frame = 0;
                    this.state = BossCanvas.STATE_GAME_OVER;
                    this.frameDelay = 300;
                    this.repaint(0, 0, this.width, this.height);
                    break;
                }
                this.frameDelay = BossCanvas.SLOW_DELAY;
                this.state = BossCanvas.STATE_DOOR_FLASH;
                this.repaint(0, 0, this.width, this.height);
                break;
            }
            case BossCanvas.STATE_STAGE_CLEAR: {
                ++this.frame;
                if (this.frame < 11) {
                    this.repaint(0, 0, this.width, this.height);
                    break;
                }
                break;
            }
            case BossCanvas.STATE_GAME_OVER: {
                // Scoring, ranking and the stage change run only on the first results tick; later
                // ticks just repaint and advance frame, which drives the staged reveal in
                // paintGameOver.
                if (this.frame == 0) {
                    // Score adds 2 per hit, subtracts 3 per miss, and adds 50 per stage, 100 per
                    // door level, 15 per speed step and the unused timer. Example: 30 hits, 5
                    // misses, stage 2, door level 1, speed 3 and timer 50 give 60 - 15 + 100 + 100
                    // + 30 + 45 = 320.
                    this.score = 2 * this.hits - 3 * this.misses + this.stage * 50 + this.doorLevel * 100 + (80 - this.timer) + this.speedLevel * 15;
                    this.recordScore();
                    // A meter of 48 or less drops a stage (not below 1), 68 or more raises one (up
                    // to 6), and values in between keep the stage; the same thresholds pick the
                    // message in paintGameOver.
                    if (this.hitMeter <= 48) {
                        if (this.stage > 1) {
                            --this.stage;
                        }
                    }
                    else if (this.hitMeter >= 68 && this.stage < 6) {
                        ++this.stage;
                    }
                }
                this.repaint(0, 0, this.width, this.height);
                ++this.frame;
                break;
            }
            case BossCanvas.STATE_KNOCKOUT: {
                // Frames 1 to 9 are painted one per 300 ms tick; when frame 10 is reached the
                // state switches to the results screen, with frame reset so that scoring runs.
                if (this.roundFrame > 0 && this.roundFrame < 10) {
                    this.repaint(0, 0, this.width, this.height);
                }
                else if (this.roundFrame == 10) {
                    this.state = BossCanvas.STATE_GAME_OVER;
                    this.frameDelay = 300;
                    this.frame = 0;
                    this.repaint(0, 0, this.width, this.height);
                    break;
                }
                ++this.roundFrame;
                break;
            }
        }
    }
    
    /**
     * Plays a short win animation keyed on frame, which update() raises up to 11; frames 2–3, 4–5,
     * 6–7 and 8 or more each show one image, and frame 10 adds the "clear" overlay. The overlay
     * image is loaded again on each paint, and a load failure just leaves it out.
     */
    void paintClear(final Graphics g) {
        g.drawImage(this.backgroundImage, 0, 0, 20);
        if (this.frame > 1 && this.frame < 4) {
            g.drawImage(this.playImages[2], this.centerX, this.height - 56, 0x21);
        }
        else if (this.frame > 3 && this.frame < 6) {
            g.drawImage(this.playImages[1], this.centerX, this.height - 56, 0x21);
        }
        else if (this.frame > 5 && this.frame < 8) {
            g.drawImage(this.playImages[0], this.centerX, this.height - 56, 0x21);
        }
        else if (this.frame > 7) {
            g.drawImage(this.playImages[4], this.centerX, this.height - 56, 0x21);
        }
        if (this.frame == 10) {
            try {
                final Image image = Image.createImage("/clear.png");
                g.drawImage(image, this.centerX, this.height >> 1, 3);
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Loads the images needed before a skin is chosen. playImages[2] is loaded here for the splash
     * screen, and loadStageImages later replaces it with the chosen skin's version. Setting
     * STATE_SPLASH last means a failure part-way leaves the state at PRELOAD.
     */
    void loadImages() throws Exception {
        System.out.println(1);
        System.out.println(1);
        this.backgroundImage = Image.createImage("/main.png");
        System.out.println(1);
        this.playImages[2] = Image.createImage("/playimg2_2.png");
        System.out.println(1);
        for (int i = 0; i < this.cursorImages.length; ++i) {
            this.cursorImages[i] = Image.createImage("/cursor" + i + ".png");
        }
        System.out.println(1);
        this.titleImage = Image.createImage("/title.png");
        System.out.println(1);
        this.gateImage = Image.createImage("/gate.png");
        System.out.println(1);
        this.gateOpenImage = Image.createImage("/gateopen.png");
        for (int j = 0; j < this.iconImages.length; ++j) {
            this.iconImages[j] = Image.createImage("/icon" + j + ".png");
        }
        // Cut the key labels out of the vertical numpad strip
        final Image image = Image.createImage("/numpad.png");
        // Each tile is 5×5; drawing the strip shifted up by 5k puts rows 5k to 5k + 4 into tile k,
        // so tile 3 takes rows 15 to 19. Tile i labels door i + 1.
        for (int k = 0; k < this.numpadTiles.length; ++k) {
            this.numpadTiles[k] = Image.createImage(5, 5);
            this.numpadTiles[k].getGraphics().drawImage(image, 0, -5 * k, 20);
        }
        this.state = BossCanvas.STATE_SPLASH;
    }
    
    /**
     * Replaces all skin-dependent images with the chosen skin's files, dropping the old references
     * and calling System.gc() first. After each load it repaints only the 102×12 bar region and
     * waits for that paint, which moves the progress bar in paintBossSelect one segment forward.
     */
    void loadStageImages() {
        String s = "";
        if (this.altSkin == 1) {
            s = "_w";
        }
        this.defenceImage = null;
        this.leftImage = null;
        this.leftHookImage = null;
        for (int i = 0; i < 5; ++i) {
            this.playImages[i] = null;
        }
        this.rightHookImage = null;
        this.uppercutImage = null;
        this.waitBossImage = null;
        System.gc();
        this.loadingImages = true;
        try {
            this.defenceImage = Image.createImage("/defence" + s + ".png");
            this.repaint(this.originX + 9, this.originY + 100, 102, 12);
            this.serviceRepaints();
            this.leftImage = Image.createImage("/left" + s + ".png");
            this.repaint(this.originX + 9, this.originY + 100, 102, 12);
            this.serviceRepaints();
            this.leftHookImage = Image.createImage("/lefthook" + s + ".png");
            this.repaint(this.originX + 9, this.originY + 100, 102, 12);
            this.serviceRepaints();
            for (int i = 0; i < 5; ++i) {
                this.playImages[i] = Image.createImage("/playimg2_" + i + s + ".png");
                this.repaint(this.originX + 9, this.originY + 100, 102, 12);
                this.serviceRepaints();
            }
            this.rightHookImage = Image.createImage("/righthook" + s + ".png");
            this.repaint(this.originX + 9, this.originY + 100, 102, 12);
            this.serviceRepaints();
            // uppercut and waitboss share a single progress step, which keeps the total at ten
            // repaints, one per bar segment.
            this.uppercutImage = Image.createImage("/uppercut" + s + ".png");
            this.waitBossImage = Image.createImage("/waitboss" + s + ".png");
            this.repaint(this.originX + 9, this.originY + 100, 102, 12);
            this.serviceRepaints();
        }
        catch (Exception ex) {}
    }
    
    /**
     * The logo is loaded at paint time and not kept; if it cannot be loaded, the screen is left as
     * it is.
     */
    void paintLogo(final Graphics g) {
        try {
            g.drawImage(Image.createImage("/logo.png"), this.width >> 1, this.height >> 1, 3);
        }
        catch (Exception ex) {}
    }
    
    void paintSplash(final Graphics g) {
        g.drawImage(this.backgroundImage, 0, 0, 20);
        g.drawImage(this.playImages[2], this.centerX, this.height - 56, 0x21);
        g.drawImage(this.titleImage, this.centerX, 10, 0x11);
        g.setColor(13434624);
        g.setFont(Font.getFont(0, 1, 0));
        g.drawString("www.samplestudio.example", this.width >> 1, this.height - 30, 0x11);
    }
    
    /**
     * Shared backdrop for the panel screens: the background, a 120×120 box at the origin, soft-key
     * labels chosen by state, and the current menu item's text as a heading. The title and
     * boss-choice screens get no heading, and the title screen gets no "Back".
     */
    void paintPanel(final Graphics g) {
        g.drawImage(this.backgroundImage, 0, 0, 20);
        g.setColor(39168);
        g.fillRect(this.originX, this.originY, 120, 120);
        g.setColor(0);
        g.setFont(Font.getFont(0, 1, 0));
        if (this.state == BossCanvas.STATE_LEVEL_SELECT) {
            // Anchor 0x28 puts the label at the bottom-right corner and 0x24 at the bottom-left,
            // so the two soft-key labels sit in opposite corners.
            g.drawString("Ok", this.width, this.height, 0x28);
        }
        else if (this.state == BossCanvas.STATE_NEW_GAME) {
            g.drawString("Select", this.width, this.height, 0x28);
        }
        if (this.state != BossCanvas.STATE_TITLE) {
            if (this.state == BossCanvas.STATE_LEVEL_SELECT || this.state == BossCanvas.STATE_NEW_GAME) {
                g.drawString("Back", 0, this.height, 0x24);
            }
            else {
                g.drawString("Back", this.width, this.height, 0x28);
            }
        }
        g.setColor(65280);
        if (this.state != BossCanvas.STATE_TITLE && this.state != BossCanvas.STATE_NEW_GAME) {
            g.drawString(this.menuItems[this.menuIndex], this.width >> 1, this.originY + 2, 0x11);
        }
        g.drawRect(this.originX, this.originY, 119, 119);
    }
    
    /**
     * Lists the items 18 px apart from y 20, highlighting menuIndex. The cursor uses bit 1 of
     * frame, so it changes every second tick (600 ms at the menu pace).
     */
    void paintMenu(final Graphics g) {
        g.drawImage(this.backgroundImage, 0, 0, 20);
        g.setFont(Font.getFont(0, 3, 0));
        for (int i = 0; i < this.menuItems.length; ++i) {
            if (i == this.menuIndex) {
                g.setColor(16724736);
            }
            else {
                g.setColor(39219);
            }
            g.drawString(this.menuItems[i], this.width >> 1, 20 + i * 18, 0x11);
        }
        // Anchor 6 centres the cursor vertically on originY + 7 + 18 × menuIndex; with originY at
        // 20 that is 7 px below the top of the item's text row.
        g.drawImage(this.cursorImages[(this.frame & 0x2) >> 1], this.originX + 1, this.originY + 7 + this.menuIndex * 18, 6);
        g.setColor(0);
        g.setFont(Font.getFont(0, 1, 0));
        g.drawString("Select", this.width, this.height, 0x28);
    }
    
    void paintHighScores(final Graphics g) {
        this.paintPanel(g);
        g.setFont(Font.getFont(0, 0, 0));
        for (int i = 0; i < this.topScores.length; ++i) {
            g.drawString((i + 1) + ". " + this.topScores[i] + " damages.", this.originX + 2, this.originY + 30 + i * 20, 20);
        }
    }
    
    /**
     * The boss image tracks the meter during play: below 48 it shows the waiting pose, 48 to 67
     * one pose and 68 or more another, the same bands the results screen uses.
     */
    void paintPlaying(final Graphics g) {
        g.drawImage(this.backgroundImage, 0, 0, 20);
        this.paintDoors(g, this.doorLevel, this.targetKey);
        this.paintHitBars(g);
        if (this.hitMeter < 48) {
            g.drawImage(this.waitBossImage, this.centerX, this.height - 56, 0x21);
        }
        else if (this.hitMeter < 68) {
            g.drawImage(this.playImages[1], this.centerX, this.height - 56, 0x21);
        }
        else {
            g.drawImage(this.playImages[0], this.centerX, this.height - 56, 0x21);
        }
    }
    
    /**
     * Draws the screen between two open doors: every door shut (paintDoors only opens one in
     * STATE_PLAYING) and the pose left by the last punch.
     */
    void paintDoorFlash(final Graphics g) {
        g.drawImage(this.backgroundImage, 0, 0, 20);
        this.paintDoors(g, this.doorLevel, this.targetKey);
        this.paintHitBars(g);
        this.paintBossPose(g);
    }
    
    /**
     * Draws two vertical bars that both end at y = height - 44 (116 when height is 160). The blue
     * meter grows upward one line per point, so 41 points reach y 76; the red timer bar spans 80 -
     * timer lines, so it shrinks from the top as the timer climbs. A meter at 0 or below draws
     * nothing.
     */
    void paintHitBars(final Graphics g) {
        int y = this.height - 44;
        int i = 0;
        while (i < this.hitMeter) {
            g.setColor(0, 0, 255 - i);
            g.drawLine(this.originX + 111, y - i, this.originX + 113, y - i);
            ++i;
        }
        y = this.height - 123;
        for (int j = this.timer; j < 80; ++j) {
            g.setColor(255 - j, 0, 0);
            g.drawLine(this.originX + 6, y + j, this.originX + 8, y + j);
        }
    }
    
    /**
     * Draws the pose once and then resets bossPose to 0, so a punch is shown only in the flash
     * that follows it; with no punch (pose 0) the idle image is chosen from hitMeter as in
     * paintPlaying.
     */
    void paintBossPose(final Graphics g) {
        switch (this.bossPose) {
            case 0: {
                if (this.hitMeter < 48) {
                    g.drawImage(this.waitBossImage, this.centerX, this.height - 56, 0x21);
                }
                else if (this.hitMeter < 68) {
                    g.drawImage(this.playImages[1], this.centerX, this.height - 56, 0x21);
                }
                else {
                    g.drawImage(this.playImages[0], this.centerX, this.height - 56, 0x21);
                }
                return;
            }
            case 1: {
                g.drawImage(this.leftHookImage, this.centerX, this.height - 56, 0x21);
                break;
            }
            case 2: {
                g.drawImage(this.uppercutImage, this.centerX, this.height - 56, 0x21);
                break;
            }
            case 3: {
                g.drawImage(this.rightHookImage, this.centerX, this.height - 56, 0x21);
                break;
            }
            case 4: {
                g.drawImage(this.defenceImage, this.centerX, this.height - 56, 0x21);
                break;
            }
            case 5: {
                g.drawImage(this.defenceImage, this.centerX, this.height - 56, 0x21);
                break;
            }
        }
        this.bossPose = 0;
    }
    
    /**
     * openDoor is the 1-based open door. Spacing of 50, 33 or 25 px keeps the last
     * door near originX + 110: three doors sit at +10, +60 and +110, and five run from +10 to +110
     * in steps of 25. The open door shows only in state 22, so every door is shut during the
     * flash.
     */
    void paintDoors(final Graphics g, final int doorLevel, final int openDoor) {
        // doorCount of 3 to 5 stays within the five numpad tiles; each shut door also gets its key
        // label drawn 2 px below the door's top.
        final int doorCount = 3 + doorLevel;
        int spacing = (doorLevel == 0) ? 50 : ((doorLevel == 1) ? 33 : 25);
        for (int i = 0; i < doorCount; ++i) {
            if (openDoor == i + 1 && this.state == BossCanvas.STATE_PLAYING) {
                g.drawImage(this.gateOpenImage, this.originX + 10 + spacing * i, this.height - 14, 0x11);
            }
            else {
                g.drawImage(this.gateImage, this.originX + 10 + spacing * i, this.height - 14, 0x11);
                g.drawImage(this.numpadTiles[i], this.originX + 10 + spacing * i, this.height - 12, 0x11);
            }
        }
    }
    
    /**
     * Shows the name from the text box, which may be empty if OK was pressed with nothing typed.
     */
    void paintTitle(final Graphics g) {
        this.paintPanel(g);
        g.setFont(Font.getFont(32, 0, 8));
        g.drawString("Kill your boss!!", this.centerX, this.originY + 10, 0x11);
        g.drawString(this.bossName, this.centerX, this.originY + 50, 0x11);
        g.drawString("Press any key", this.centerX, this.originY + 100, 0x11);
    }
    
    /**
     * Picks a verdict and pose from the final hitMeter (48 or less, below 68, or higher) and shows
     * the boss name in a box at the top. Then, as frame grows, it reveals a results box after
     * frame 5, hits after 7, misses after 9 and the score after 11.
     */
    void paintGameOver(final Graphics g) {
        g.drawImage(this.backgroundImage, 0, 0, 20);
        g.setColor(16711680);
        g.setFont(Font.getFont(0, 1, 0));
        if (this.hitMeter <= 48) {
            g.drawString("You are fired!", this.centerX, this.height, 0x21);
            g.drawImage(this.playImages[2], this.centerX, this.height - 56, 0x21);
        }
        else if (this.hitMeter < 68) {
            g.drawString("I feel terrible", this.centerX, this.height, 0x21);
            g.drawImage(this.playImages[3], this.centerX, this.height - 56, 0x21);
        }
        else {
            g.drawString("You're the boss", this.centerX, this.height, 0x21);
            g.drawImage(this.playImages[4], this.centerX, this.height - 56, 0x21);
        }
        g.setColor(0);
        g.fillRect(this.originX, 5, 120, 25);
        g.setColor(16711680);
        g.drawRect(this.originX, 5, 119, 24);
        g.setColor(16777215);
        g.drawString(this.bossName, this.centerX, 10, 0x11);
        if (this.frame > 5) {
            g.setColor(0);
            g.fillRect(this.originX + 5, this.originY + 35, 110, 60);
            g.setColor(16711680);
            g.drawRect(this.originX + 5, this.originY + 35, 109, 59);
            g.setColor(16777215);
            g.setFont(Font.getFont(0, 0, 8));
            if (this.frame > 7) {
                g.drawString("Hit : " + this.hits, this.originX + 10, this.originY + 40, 20);
            }
            if (this.frame > 9) {
                g.drawString("Miss : " + this.misses, this.originX + 10, this.originY + 60, 20);
            }
            if (this.frame > 11) {
                g.drawString("Score : " + this.score, this.originX + 10, this.originY + 80, 20);
            }
        }
    }
    
    /**
     * Returns a value from min up to max - 1, taken from the absolute value of nextInt() modulo
     * the span. For min 1 and max 6 the result is 1 to 5. max must be greater than min, or the
     * modulo divides by zero.
     */
    int randomInRange(final int min, final int max) {
        int value = this.random.nextInt();
        if (value < 0) {
            value = -value;
        }
        return value % (max - min) + min;
    }
    
    /**
     * Inserts the score into the descending top three, shifting lower entries down; a score equal
     * to an entry does not displace it. Example: [500, 300, 100] with 350 becomes [500, 350, 300].
     * The table is saved after every call, changed or not.
     */
    void recordScore() {
        if (this.score > this.topScores[0]) {
            final int n = this.topScores[0];
            final int n2 = this.topScores[1];
            this.topScores[0] = this.score;
            this.topScores[1] = n;
            this.topScores[2] = n2;
        }
        else if (this.score > this.topScores[1]) {
            final int n3 = this.topScores[1];
            this.topScores[1] = this.score;
            this.topScores[2] = n3;
        }
        else if (this.score > this.topScores[2]) {
            this.topScores[2] = this.score;
        }
        this.saveScores();
    }
    
    /**
     * Packs each score as four big-endian bytes, the layout the constructor decodes, and
     * overwrites record 1. Storage errors are dropped, so the in-memory table may be ahead of the
     * store.
     */
    void saveScores() {
        final byte[] array = new byte[12];
        for (int i = 0; i < this.topScores.length; ++i) {
            array[i * 4] = (byte)(this.topScores[i] >> 24);
            array[i * 4 + 1] = (byte)(this.topScores[i] >> 16);
            array[i * 4 + 2] = (byte)(this.topScores[i] >> 8);
            array[i * 4 + 3] = (byte)this.topScores[i];
        }
        try {
            this.store = new SaveStore(false);
            this.store.setRecord(1, array);
        }
        catch (Exception ex) {}
        finally {
            try {
                if (this.store != null) {
                    this.store.close();
                }
            }
            catch (Exception ex2) {}
        }
    }
}
