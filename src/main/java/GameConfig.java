import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas that runs the frame loop on its own thread, switches between menu and game by
 * the codes their handleKey returns, and keeps settings and the saved game in record stores.
 */
public final class GameConfig
        extends Canvas
        implements Runnable {

    // application's main parameters
    private Display display;
    private GameMidlet midlet;
    private MenuScreen menu;
    private Game game;

    // game states
    public static final int GAMESTATE_NULL = 0;
    public static final int GAMESTATE_GAME = 1;
    public static final int GAMESTATE_MENU = 2;
    public static final int GAMESTATE_EXIT = 3;
    /**
     * Static so other classes can read it; once it is GAMESTATE_EXIT, key handling, painting and
     * the frame loop stop.
     */
    public static int state = GAMESTATE_MENU;

    // screen size
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    // scores
    public static int[][] score_hi = new int[3][5];
    public static int[] score_cur = new int[3];
    public static int[] levelsUnlocked = new int[3];
    // difficulty of the game that ended last, shown by the scores screen it opens
    public static int lastDifficulty = 0;

    // general game variables
    public static int difficulty = 0;
    public static int levelSelected = 0;
    public static int language = 0;
    public static int currentLevel = 0;
    public static boolean soundOn = true;
    public static boolean saveExists = false;
    public static boolean goToReset = false;
    /**
     * Key events are queued here by the UI thread and drained once per frame by run(); events
     * beyond 10 in one frame are dropped.
     */
    private int[] key = new int[10];


    private boolean[] pressed = new boolean[10];
    private int keys = 0;
    private boolean pause = true;
    private int pauseCount = 0;

    // run variable
    public static int selectKey = -4;
    /**
     * Key codes 4 and 1 are folded onto these negative codes in handleKey.
     */
    public static int backKey = -1;
    public static int quitKey = -12;

    //save game
    public static boolean saveGame = false;

    //load screen
    private boolean loadingScreen = false;
    private int loadingPercentage = 0;

    // instance
    private static GameConfig instance = null;

    public GameConfig(Display display, GameMidlet midlet) {
        // get parameters
        this.display = display;
        this.midlet = midlet;

        // Set first so getInstance() already returns this canvas while the rest of the constructor
        // runs.
        instance = this;

        // load settings
        loadSettings();

        GameMidlet.applyLanguage();

        // create menu
        menu = new MenuScreen(saveExists);

        // activate full screen
        this.setFullScreenMode(true);

        // start thread
        new Thread(this).start();
    }

    public final static GameConfig getInstance() {
        return instance;
    }

    public final void keyPressed(int k) {

        if (state == GAMESTATE_EXIT) {
            // exit game
            return;
        }

        // do not do anything if loading is in progress        
        if (!loadingScreen) {
            // get that key
            if (keys < 10) {
                key[keys] = k;
                pressed[keys] = true;
                keys++;
            }
        }
    }

    public final void keyReleased(int k) {

        if (state == GAMESTATE_EXIT) {
            // exit game
            return;
        }

        // do not do anything if loading is in progress
        if (!loadingScreen) {
            // get that key
            if (keys < 10) {
                key[keys] = k;
                pressed[keys] = false;
                keys++;
            }
        }
    }

    protected final void paint(Graphics g) {

        // delete old savegame
        if (saveGame) {

            // Runs on the paint callback when saveGame is set: the stored game is removed and
            // settings are rewritten, once per request because the flag is cleared afterwards.
            System.out.println("Save after level");

            try {
                // delete
                RecordStore.deleteRecordStore("TLM_REEF_Reveal_Game");
                System.out.println("saveGame - new RS opened.");

            } catch (Exception e) {
                // do nothing -> record did not exist
                System.out.println("saveGame - new RS opening aborted.");
            }

            // save the right stuff
            saveSettings();

            //we don't want to save after each level
            saveGame = false;
        }

        // catch all problems here
        try {

            // exit here?
            if (state == GAMESTATE_EXIT) {
                return;
            }

            // get the screen size
            if (screenWidth == 0) {
                // Read on the first paint only and then reused by the static drawing helpers.
                screenWidth = this.getWidth();
                screenHeight = this.getHeight();
            }

            // do not do anything if loading is in progress
            if (loadingScreen) {
                // draw loading screen and exit
                drawLoading(g);
                return;
            }

            // paint each state seperately
            switch (state) {
                case GAMESTATE_NULL:
                    break;

                case GAMESTATE_GAME:
                    // let the GAME paint itself
                    game.paint(g);
                    break;

                case GAMESTATE_MENU:
                    // let the MENU paint itself
                    menu.paint(g);
                    break;
            }

            // error info
        } catch (Exception ex) {
            // draw exception in black screen
            g.setColor(0x000000);
            // Any exception while painting is shown as text on a black area instead of leaving
            // paint.
            g.fillRect(0, 0, 400, 400);
            g.setColor(0xffffff);
            g.drawString("paint: " + ex.toString(), 5, 10, Graphics.TOP | Graphics.LEFT);
        }

    }

    private final void drawLoading(Graphics g) {

        // backround
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // text
        g.setColor(0x0407ff);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString(GameMidlet.loadingLabel + "...", screenWidth / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);

        // progress bar
        g.drawRect(screenWidth / 4, screenHeight / 2 + 10, screenWidth / 2, 10);
        // Multiplies before dividing to keep precision: 240 px wide at 20 percent gives 20 * 120 /
        // 100 = 24 px.
        int w = loadingPercentage * (screenWidth / 2) / 100;
        g.fillRect(screenWidth / 4, screenHeight / 2 + 10, w, 10);

        // footer
        drawSoftkeys(g, " ", " ");
    }

    /**
     * Values below 100 show the loading screen, 100 or more hide it. While it is shown, key events
     * are ignored and the frame loop requests no repaints.
     */
    public final void setLoadProgress(int p) {
        // show
        loadingScreen = true;

        // set
        loadingPercentage = p;

        // check
        if (p >= 100) {
            // hide again
            loadingScreen = false;
        } else {
            // Waits for already queued paints before queuing the one that shows the new value.
            this.serviceRepaints();
            this.repaint();
        }
    }

    public final void handleKey(int k, boolean pressed) {

        if (state == GAMESTATE_EXIT) {
            return;
        }

        // get the action
        int gameAction = 0;
        // getGameAction can throw for codes that are not valid keys; gameAction then stays 0.
        try {
            // getting a game action may fail for some keys
            gameAction = getGameAction(k);
        } catch (Exception ex) {
            // do nothing -> key was not valid
        }

        // map keys 4 and 1 to -4 and -1
        if ((k == -selectKey) || (k == -backKey)) {
            k *= -1;
        }

        // let the current state do all the other keys
        int transition = 0;
        // The active screen returns a transition code: 0 none, 1 back to menu, 2 drop the save and
        // show scores, 3 new game, 4 resume or load, 5 exit.
        switch (state) {
            case GAMESTATE_NULL:
                break;

            case GAMESTATE_GAME:
                transition = game.handleKey(k, gameAction, pressed);
                break;

            case GAMESTATE_MENU:
                transition = menu.handleKey(k, gameAction, pressed);
                break;
        }

        // go to new state?
        switch (transition) {
            case 0:
                // do nothing
                break;

            // The game object is kept, so a later code 4 resumes it without reading the record
            // store. game must be non-null whenever code 1 is returned.
            case 1:
                // go back to the menu

                if (game.isFinished()) {
                    // level finished -> no save game
                    saveExists = false;
                }

                // clean up
                System.gc();

                // initialize the menu again
                menu = new MenuScreen(saveExists);

                // got to reset?
                if (goToReset) {
                    // go to the exit item
                    menu.showExit();
                    goToReset = false;
                }

                // go back to menu
                state = GAMESTATE_MENU;
                break;

            // Clears both the flag and the kept game, so nothing can be resumed from memory.
            case 2:
                // reset savegame
                saveExists = false;

                // delete old level
                game = null;

                // clean up
                System.gc();

                // initialize the menu again (no save game)
                menu = new MenuScreen(false);

                // go to the highscore item                
                menu.showScores();

                // go back to menu
                state = GAMESTATE_MENU;
                break;

            case 3:
                // start new game

                // loading screen
                setLoadProgress(10);

                // delete menu
                menu = null;
                // Both screens are released before gc so their memory is free while the new Game
                // is built.
                game = null;

                // clean up
                System.gc();

                // create new level
                currentLevel = levelSelected;
                setLoadProgress(20);
                game = new Game(levelSelected, difficulty, false);
                // Marked as saved as soon as a level starts; case 1 clears it when the level is
                // finished.
                saveExists = true;
                state = GAMESTATE_GAME;

                // set loading screen off
                game.start();
                setLoadProgress(100);
                break;

            case 4:
                // load game

                // loading screen
                setLoadProgress(10);

                // delete menu
                menu = null;

                // clean up
                System.gc();

                // done
                setLoadProgress(20);

                //create new game if no old one exist
                if (game == null) {
                    // create new level
                    currentLevel = levelSelected;
                    // A game is built and filled from the record store only when none was kept
                    // from case 1. If loading fails, the new game is still started as constructed.
                    game = new Game(levelSelected, difficulty, true);
                    setLoadProgress(90);

                    // load stuff
                    loadGame();
                }
                state = GAMESTATE_GAME;

                // set loading screen off
                game.start();
                setLoadProgress(100);
                break;

            // EXIT is set first so the frame loop returns after this key and later key and paint
            // callbacks do nothing.
            case 5:
                // exit game

                // exit
                state = GAMESTATE_EXIT;

                // save game if level is not finished
                if ((game != null) && (!game.isFinished())) {
                    // save game
                    saveGame();
                }

                // save settings from last run
                saveSettings();

                // remove menu and game
                menu = null;
                game = null;

                // clean up
                System.gc();

                // destroy the microedition and midlet
                midlet.notifyDestroyed();
                break;
        }
    }

    /**
     * Replaces the whole store so the data lands in record 1 of a fresh store, the record loadGame
     * reads. Errors are swallowed.
     */
    private final void saveGame() {

        ByteArrayOutputStream byteArrayOuputStream = null;
        DataOutputStream dos = null;
        RecordStore rs = null;

        //delete all if there is
        try {
            RecordStore.deleteRecordStore("TLM_REEF_Reveal_Game");
        } catch (Exception e) {
        }

        try {
            byteArrayOuputStream = new ByteArrayOutputStream();
            dos = new DataOutputStream(byteArrayOuputStream);

            // open a recordstore
            rs = RecordStore.openRecordStore("TLM_REEF_Reveal_Game", true);

            //get the current game data
            game.save(dos);

            // Put the written data to a byte array
            byte[] data = byteArrayOuputStream.toByteArray();

            // write that byte array to the recordstore
            rs.addRecord(data, 0, data.length);

            // clean up
            byteArrayOuputStream.close();
            dos.close();

            // close record
            rs.closeRecordStore();
        } catch (Exception e) {
            // can not be written
            try {
                rs.closeRecordStore();
            } catch (Exception ex) {
                // do nothing
            }
        }
    }

    /**
     * Reads record 1 into the current game. A missing store leaves rs null and clears saveExists.
     */
    private final void loadGame() {

        // try to read save file
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream is = null;
        RecordStore rs = null;

        // check if version is right
        try {
            // open a recordstore
            rs = RecordStore.openRecordStore("TLM_REEF_Reveal_Game", false);
            // A first record of exactly 100 bytes is discarded: the store is deleted and loading
            // ends as if none existed.
            if (rs.getRecordSize(1) == 100) {
                // delete old save game
                try {
                    rs.closeRecordStore();
                    rs = null;

                    // delete old save game                
                    RecordStore.deleteRecordStore("TLM_REEF_Reveal_Game");

                } catch (Exception e) {
                    // do nothing
                }
            }
        } catch (Exception e) {
        }

        // if Record Store is null exit
        if (rs == null) {
            saveExists = false;
            return;
        }

        try {
            // write all the records into the loadingArray
            byte[] reader = rs.getRecord(1);

            //open the file
            byteArrayInputStream = new ByteArrayInputStream(reader);
            is = new DataInputStream(byteArrayInputStream);

            // level info
            game.load(is);

            // close everything
            rs.closeRecordStore();
            byteArrayInputStream.close();
            is.close();

        } catch (Exception e) {

            try {
                // close everything
                rs.closeRecordStore();
                byteArrayInputStream.close();
                is.close();

            } catch (Exception ex) {
                // do nothing
            }
        }
    }

    /**
     * The locale prefix picks language 0 to 4; a missing or unmatched locale falls back to 0.
     */
    private final void setDefaults() {
        levelSelected = 0;

        // no save game avail
        saveExists = false;

        // sound on
        soundOn = true;

        // determine default language
        String language = System.getProperty("microedition.locale");
        if (language == null) {
            // English
            GameConfig.language = 0;
        } // France
        else if (language.startsWith("fr")) {
            GameConfig.language = 1;
        } // Deutsch
        else if (language.startsWith("de")) {
            GameConfig.language = 2;
        } // Spanish
        else if (language.startsWith("es")) {
            GameConfig.language = 3;
        } // Italian
        else if (language.startsWith("it")) {
            GameConfig.language = 4;
        } else {
            // English
            GameConfig.language = 0;
        }

        // fill high and current scores
        resetScores();
    }

    /**
     * Three levels with five high scores each, filled descending as 3000, 2500, 2000, 1500, 1000;
     * every level gets unlock value 1.
     */
    public final static void resetScores() {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 5; j++) {
                score_hi[i][j] = 3000 - (j * 500);
            }
            //zero current scores
            score_cur[i] = 0;
            //unlock all levels
            levelsUnlocked[i] = 1;
        }
    }

    /**
     * level must be 0 to 2. The list stays descending: each entry below the carried score is
     * swapped with it and the last one falls off. Adding 2200 to 3000, 2500, 2000, 1500, 1000
     * gives 3000, 2500, 2200, 2000, 1500.
     */
    public final static void addScore(int score, int level) {
        // set the last score
        score_cur[level] = score;

        // return if score is lower
        if (score < score_hi[level][4]) {
            return;
        }

        // insert it
        int newscore = score;
        for (int i = 0; i < 5; i++) {
            // A score equal to an entry goes below it; one equal to the lowest entry changes
            // nothing.
            if (newscore > score_hi[level][i]) {
                // exchange
                int tmp = score_hi[level][i];
                score_hi[level][i] = newscore;
                newscore = tmp;
            }
        }
    }

    /**
     * Record layout: two bytes and two booleans (4 bytes), then for each of 3 levels five high
     * scores, the current score and the unlock value as shorts (3 * 7 * 2 = 42), 46 bytes in all.
     * loadSettings rejects any other size, so both methods must change together.
     */
    public final static void saveSettings() {

        ByteArrayOutputStream byteArrayOuputStream = null;
        DataOutputStream dos = null;
        RecordStore rs = null;

        //delete all if there is
        try {
            RecordStore.deleteRecordStore("TLM_REEF_Reveal_Settings");
        } catch (Exception e) {
        }

        //write in new savegame
        try {
            byteArrayOuputStream = new ByteArrayOutputStream();
            dos = new DataOutputStream(byteArrayOuputStream);

            // open a recordstore
            rs = RecordStore.openRecordStore("TLM_REEF_Reveal_Settings", true);

            // write all the data into the stream            
            // general variables
            dos.writeByte((byte) levelSelected);
            // active sound?
            dos.writeBoolean(soundOn);
            // active language?
            dos.writeByte((byte) language);
            dos.writeBoolean(saveExists);
            // high scores
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 5; j++) {
                    // Values outside the short range are truncated when written.
                    dos.writeShort((short) score_hi[i][j]);
                }
                dos.writeShort((short) score_cur[i]);
                dos.writeShort((short) levelsUnlocked[i]);
            }

            // Put the written data to a byte array
            byte[] data = byteArrayOuputStream.toByteArray();

            // write that byte array to the recordstore
            rs.addRecord(data, 0, data.length);

            // clean up
            byteArrayOuputStream.close();
            dos.close();

            // close record
            rs.closeRecordStore();
        } catch (Exception e) {
            // can not be written
            try {
                rs.closeRecordStore();
            } catch (Exception ex) {
                // do nothing
            }
        }
    }

    /**
     * A missing store, one without records or a first record that is not 46 bytes resets to
     * defaults and writes them straight back. Fields are read in the order saveSettings writes them.
     */
    private final void loadSettings() {

        // try to read save file
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream is = null;
        RecordStore rs = null;

        // check if version is right
        try {
            // open a recordstore
            rs = RecordStore.openRecordStore("TLM_REEF_Reveal_Settings", false);
            if (rs.getNumRecords() == 0 || rs.getRecordSize(1) != 46) {
                // delete old save game                
                rs.closeRecordStore();
                rs = null;

                // delete old save game                
                RecordStore.deleteRecordStore("TLM_REEF_Reveal_Settings");
            }
        } catch (Exception e) {
        }

        // if Record Store is null exit
        if (rs == null) {
            // set defaults
            setDefaults();
            saveSettings();
            return;
        }

        try {
            // write all the records into the loadingArray
            byte[] reader = rs.getRecord(1);

            //open the file
            byteArrayInputStream = new ByteArrayInputStream(reader);
            is = new DataInputStream(byteArrayInputStream);

            // general variables
            levelSelected = is.readByte();
            // is sound active?
            soundOn = is.readBoolean();
            // language?
            language = is.readByte();
            // active save game?
            saveExists = is.readBoolean();
            // high scores
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 5; j++) {
                    score_hi[i][j] = is.readShort();
                }
                // current score and unlock level
                score_cur[i] = is.readShort();
                levelsUnlocked[i] = is.readShort();
            }
            // close everything
            rs.closeRecordStore();
            byteArrayInputStream.close();
            is.close();

        } catch (Exception e) {

            try {
                // close everything
                rs.closeRecordStore();
                byteArrayInputStream.close();
                is.close();

            } catch (Exception ex) {
                // do nothing
            }
        }
    }

    /**
     * The labels are drawn in white one pixel up-right and one pixel down-left, then in the text
     * colour on top, giving an outline.
     */
    public final static void drawSoftkeys(Graphics g, String left, String right) {
        // footer
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

        // shadow text
        g.setColor(0xffffff);
        g.drawString(left, 3 + 1, screenHeight - 1 - 1, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(right, screenWidth - 3 + 1, screenHeight - 1 - 1, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawString(left, 3 - 1, screenHeight - 1 + 1, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(right, screenWidth - 1 - 3, screenHeight - 1 + 1, Graphics.RIGHT | Graphics.BOTTOM);

        // footer text
        g.setColor(0x040789);
        g.drawString(left, 3, screenHeight - 1, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(right, screenWidth - 3, screenHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * About 80 ms per frame, sleeping only the remainder; ts starts at 0, so the first frame never
     * sleeps.
     */
    public final void run() {

        long ts = 0,
                speedDelay = 80,
                delta = 0;

        try {
            while (true) {

                // do it right now?
                if (!this.isShown()) {
                    // pause the game for good
                    pause();
                }

                // keep speed delay
                delta = System.currentTimeMillis() - ts;
                // A frame whose work took 30 ms sleeps 50 ms.
                if (delta < speedDelay) {
                    Thread.sleep(speedDelay - delta);
                }

                // remember frame start
                ts = System.currentTimeMillis();

                // response to the keys                
                for (int i = 0; i < keys; i++) {
                    // Events run in arrival order on this thread; the loop ends as soon as one
                    // leads to exit.
                    this.handleKey(key[i], pressed[i]);

                    if (state == GAMESTATE_EXIT) {
                        // exit game
                        return;

                    }
                }

                // set all old keys to null
                keys = 0;

                //pause for 50 rounds -> good start
                pauseCount++;
                // pause starts true, so pause() does nothing for the first 50 frames, about 4
                // seconds at 80 ms; pauseCount equals 50 only once.
                if (pauseCount == 50) {
                    // go back to game
                    pause = false;
                }

                // During loading, setLoadProgress requests its own paints.
                if (!loadingScreen) {
                    // repaint the game
                    this.repaint();
                }
            }
        } catch (Exception e) {
            // Any exception restarts the loop on a fresh thread.
            new Thread(this).start();
        }
    }

    protected final void hideNotify() {
        // hide -> pause game
        pause();
    }

    protected final void showNotify() {
        // show -> resume game
        resume();
    }

    /**
     * The flag makes repeated hide events pause only once.
     */
    final void pause() {
        if (pause) {
            // already paused
            return;
        }

        // pause game
        pause = true;

        // pause menu
        if (menu != null) {
            menu.hide();
        }

        // pause current game
        if (game != null) {
            game.pause();
        }

        // repaint
        this.repaint();
    }

    /**
     * Only the menu is shown again here; a game is not resumed by this method.
     */
    final void resume() {
        if (!pause) {
            // already running
            return;
        }

        // start game
        pause = false;

        // switch display to this canvas
        if (display.getCurrent() != this) {
            // Brings this canvas back if another displayable became current.
            display.setCurrent(this);
        }

        // start menu
        if (menu != null) {
            menu.show();
        }

        // repaint
        this.repaint();
    }
}
