/*
 * Walks the menu screens by key presses through Phone, checking the screen number after each step
 * and the GameConfig and GameMidlet statics the screens change. Before each test the scores,
 * difficulty and language are reset and the main menu is opened. Settings and the quit question
 * are also checked against the settings record store, read back as if by a new run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menus, driven through GameConfig.handleKey as the frame loop drives them.
 */
public class MenuTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        Phone.frames(20);
    }

    @Before
    public void defaults() throws Exception {
        GameConfig.resetScores();
        GameConfig.saveExists = false;
        GameConfig.difficulty = 0;
        GameConfig.language = 0;
        GameMidlet.applyLanguage();
        // Opening the main menu last lets each test count its downward presses from the first
        // item.
        Phone.mainMenu();
    }

    /** Down to the main menu's item and select it. */
    private static void open(int item) {
        for (int i = 0; i < item; i++) {
            Phone.press(Canvas.KEY_NUM8);
        }
        // Item 0 is New Game, 1 settings, 2 high scores, 3 about and 4 help, as the screen numbers
        // asserted after each open show.
        Phone.press(GameConfig.selectKey);
    }

    @Test
    public void newGameOffersOnlyTheUnlockedGirls() throws Exception {
        GameConfig.levelsUnlocked[0] = 3;
        Phone.mainMenu();
        open(0);
        assertEquals(16, Phone.screen());
        Phone.press(Canvas.KEY_NUM8);
        Phone.press(Canvas.KEY_NUM2);
        Phone.press(Canvas.KEY_NUM2);
        // Starting from girl 2, down wraps to girl 0, and up twice goes back through 2 to 1.
        Phone.press(GameConfig.selectKey);
        assertEquals(GameConfig.GAMESTATE_GAME, GameConfig.state);
        assertEquals(1, GameConfig.levelSelected);

        // Clears saveExists, which starting the game may have set, so New Game opens the girl list
        // again.
        GameConfig.saveExists = false;
        Phone.mainMenu();
        open(0);
        Phone.press(Canvas.KEY_NUM8);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals("past the last unlocked girl comes the first", 0, GameConfig.levelSelected);
    }

    @Test
    public void settingsChangeDifficultySoundAndLanguageAndBackSavesThem() throws Exception {
        open(1);
        assertEquals(12, Phone.screen());
        Phone.press(GameConfig.selectKey);
        Phone.press(Canvas.KEY_NUM6);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(0, GameConfig.difficulty);
        Phone.press(Canvas.KEY_NUM4);
        // Left from difficulty 0 wraps round to 2.
        assertEquals(2, GameConfig.difficulty);

        Phone.press(Canvas.KEY_NUM8);
        Phone.press(GameConfig.selectKey);
        assertFalse(GameConfig.soundOn);

        Phone.press(Canvas.KEY_NUM8);
        Phone.press(GameConfig.selectKey);
        assertEquals(1, GameConfig.language);
        assertEquals("Choisir", GameMidlet.selectLabel);
        assertEquals("Paramètres", GameMidlet.settingsLabel);
        Phone.press(Canvas.KEY_NUM4);
        Phone.press(Canvas.KEY_NUM4);
        // Left twice from language 1 goes to 0 and then wraps to 4, the last of the five
        // languages.
        assertEquals(4, GameConfig.language);
        assertEquals("Indietro", GameMidlet.backText);

        Phone.press(GameConfig.backKey);
        assertEquals(18, Phone.screen());

        // the next run reads them back; the record holds no difficulty
        GameConfig.language = 0;
        GameConfig.soundOn = true;
        // Reading the record back restores language and sound but leaves the difficulty as it was,
        // since the record does not store it.
        Phone.call(Phone.config, "loadSettings");
        assertEquals(4, GameConfig.language);
        assertFalse(GameConfig.soundOn);
        assertEquals(2, GameConfig.difficulty);

        // a store left without its record, as by a save cut short, gives the defaults again
        RecordStore.deleteRecordStore("TLM_REEF_Reveal_Settings");
        // An empty store makes loadSettings fall back to the defaults and write a new 46-byte
        // record.
        RecordStore.openRecordStore("TLM_REEF_Reveal_Settings", true).closeRecordStore();
        GameConfig.levelsUnlocked[0] = 0;
        Phone.call(Phone.config, "loadSettings");
        assertEquals(1, GameConfig.levelsUnlocked[0]);
        RecordStore rs = RecordStore.openRecordStore("TLM_REEF_Reveal_Settings", false);
        assertEquals(46, rs.getRecordSize(1));
        rs.closeRecordStore();
    }

    @Test
    public void hiScoresSwitchDifficultyAndResetOnlyWhenSure() throws Exception {
        GameConfig.addScore(2200, 1);
        GameConfig.levelsUnlocked[1] = 4;
        open(2);
        assertEquals(13, Phone.screen());
        Phone.press(Canvas.KEY_NUM6);
        assertEquals(1, Phone.get(Phone.menu(), "slot"));
        Phone.press(Canvas.KEY_NUM4);
        Phone.press(Canvas.KEY_NUM4);
        // Left twice from slot 1 goes to 0 and then wraps to 2.
        assertEquals(2, Phone.get(Phone.menu(), "slot"));
        Phone.frames(1);

        Phone.press(GameConfig.selectKey);
        // Select on the score screen asks whether to reset, and back on that question leaves the
        // scores as they were.
        assertEquals(19, Phone.screen());
        Phone.press(GameConfig.backKey);
        assertEquals(13, Phone.screen());
        assertEquals(2200, GameConfig.score_hi[1][2]);

        Phone.press(GameConfig.selectKey);
        Phone.press(GameConfig.selectKey);
        assertEquals(13, Phone.screen());
        // A second select confirms the reset, which puts back the default table, score_cur and
        // unlocks, undoing the addScore and levelsUnlocked set above.
        assertEquals(2000, GameConfig.score_hi[1][2]);
        assertEquals(0, GameConfig.score_cur[1]);
        assertEquals(1, GameConfig.levelsUnlocked[1]);
        Phone.press(GameConfig.backKey);
        assertEquals(18, Phone.screen());
    }

    @Test
    public void aboutEndsWithTheVersionAndHelpScrollsInEveryLanguage() throws Exception {
        assertTrue(GameMidlet.aboutText.endsWith("Version: 1.0.0"));
        open(3);
        assertEquals(14, Phone.screen());
        Phone.frames(1);
        Phone.press(GameConfig.backKey);
        assertEquals(18, Phone.screen());

        for (int language = 0; language < 5; language++) {
            GameConfig.language = language;
            GameMidlet.applyLanguage();
            Phone.mainMenu();
            open(4);
            assertEquals(15, Phone.screen());
            int last = ((Integer) Phone.get(Phone.menu(), "maxScroll")).intValue();
            assertTrue(last > 0);
            Phone.config.handleKey(Canvas.KEY_NUM8, true);
            // Holding down scrolls the help one step each frame; the extra frames show it stops at
            // maxScroll.
            Phone.frames(last + 5);
            assertEquals(last, Phone.get(Phone.menu(), "scrollOffset"));
            Phone.config.handleKey(Canvas.KEY_NUM8, false);
            Phone.config.handleKey(Canvas.KEY_NUM2, true);
            Phone.frames(2);
            Phone.config.handleKey(Canvas.KEY_NUM2, false);
            Phone.frames(1);
            // Holding up for two frames moves back two steps, and the frame after release adds
            // none.
            assertEquals(last - 2, Phone.get(Phone.menu(), "scrollOffset"));
        }
    }

    @Test
    public void exitAsksFirstThenSavesTheSettingsAndEnds() throws Exception {
        Phone.press(GameConfig.backKey);
        assertEquals(17, Phone.screen());
        Phone.press(GameConfig.backKey);
        assertEquals(18, Phone.screen());

        open(1);
        GameConfig.language = 3;
        RecordStore.deleteRecordStore("TLM_REEF_Reveal_Settings");
        // The quit key opens the quit question even from the settings screen.
        Phone.press(GameConfig.quitKey);
        assertEquals(17, Phone.screen());
        Phone.press(GameConfig.selectKey);
        assertEquals(GameConfig.GAMESTATE_EXIT, GameConfig.state);
        RecordStore rs = RecordStore.openRecordStore("TLM_REEF_Reveal_Settings", false);
        // Byte 2 of the settings record holds the language.
        assertEquals(3, rs.getRecord(1)[2]);
        rs.closeRecordStore();
    }

    @Test
    public void starTogglesTheSound() {
        // Star works from the main menu and flips soundOn on each press.
        Phone.press(Canvas.KEY_STAR);
        assertFalse(GameConfig.soundOn);
        Phone.press(Canvas.KEY_STAR);
        assertTrue(GameConfig.soundOn);
    }
}
