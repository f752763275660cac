/*
 * Plays whole games through the same key and frame path the phone uses, with Phone standing in for
 * the device and reaching into GameConfig's static state. Each test starts from reset scores, no
 * saved game and difficulty 0, so New Game leads to the girl list rather than straight into a
 * stored game. The tests then check Game's state changes: play, pause, won and lost, its handleKey
 * return codes, the score sum in end, the unlock rule, and save and load across a simulated
 * restart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game screen, driven through GameConfig.handleKey and paint as the frame loop drives them.
 */
public class GameTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        // Lets the splash screens run out so the tests begin from the menus.
        Phone.frames(20);
    }

    @Before
    public void freshScores() {
        GameConfig.resetScores();
        GameConfig.saveExists = false;
        GameConfig.difficulty = 0;
    }

    /** New Game, then the first girl: the highest unlocked one. */
    private static Game newGame() throws Exception {
        Phone.mainMenu();
        // The first press opens the girl list and the second starts the girl it offers first, the
        // highest unlocked; with saveExists false nothing is resumed.
        Phone.press(GameConfig.selectKey);
        Phone.press(GameConfig.selectKey);
        Phone.frames(1);
        return Phone.game();
    }

    private static void moveLeft(int frames) {
        Phone.press(Canvas.KEY_NUM4);
        Phone.frames(frames);
    }

    @Test
    public void newGameShowsTheBoardAndTheFireBurnsAlongTheRope() throws Exception {
        Game game = newGame();
        assertEquals(GameConfig.GAMESTATE_GAME, GameConfig.state);
        assertEquals(5, game.level.enemy.lives);
        assertTrue(game.level.messageTimer > 0);
        assertEquals("Attempt #", GameMidlet.attemptLabel);
        assertEquals(5, game.level.bulbs.size());

        moveLeft(10);
        Player fire = game.level.player;
        // Difficulty 0 gives a 3 x 3 grid on a 33 x 44 board, whose rope rows are 0, 14, 28 and
        // 43, so the fire runs along the bottom row. (15, 42) is not rope at all, so burn never
        // marks it.
        assertEquals(43, fire.getY());
        assertTrue(fire.getX() < 14);
        assertTrue(game.level.board.burnt[43 * 33 + 15]);
        assertFalse(game.level.board.burnt[42 * 33 + 15]);
    }

    @Test
    public void fiveShootsAFlameThatBurnsAheadOfTheFire() throws Exception {
        Game game = newGame();
        Phone.press(Canvas.KEY_NUM5);
        // shoot adds a Flame only when the fire has a velocity, so a 5 before any move leaves
        // shots empty.
        assertEquals("standing still", 0, game.level.shots.size());

        moveLeft(2);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(1, game.level.shots.size());
        Phone.frames(4);
        int fireX = game.level.player.getX();
        Flame flame = (Flame) game.level.shots.elementAt(0);
        // A flame moves a whole cell a tick against the fire's half cell, so after four frames it
        // is more than one cell ahead.
        assertTrue(flame.getX() < fireX - 1);
        assertTrue(game.level.board.burnt[43 * 33 + fireX - 1]);
    }

    @Test
    public void pauseStopsTheGameAndMenuKeepsItForResume() throws Exception {
        Game game = newGame();
        moveLeft(2);
        Phone.press(GameConfig.selectKey);
        int x = game.level.player.x;
        Phone.frames(5);
        // Game.pause also pauses the Level, so frames still paint but the fire's fixed-point x
        // stays put.
        assertEquals("paused", x, game.level.player.x);

        Phone.press(GameConfig.selectKey);
        Phone.frames(1);
        assertTrue("resumed", game.level.player.x < x);

        Phone.press(GameConfig.selectKey);
        // Select pauses again, and back on the pause screen makes handleKey return 1, sending
        // GameConfig to the menu while it keeps the Game for resuming.
        Phone.press(GameConfig.backKey);
        assertEquals(GameConfig.GAMESTATE_MENU, GameConfig.state);
        Phone.press(GameConfig.selectKey);
        assertEquals(GameConfig.GAMESTATE_GAME, GameConfig.state);
        assertSame(game, Phone.game());
        x = game.level.player.x;
        Phone.frames(1);
        assertTrue("playing again", game.level.player.x < x);
    }

    @Test
    public void clearingTheBoardScoresUnlocksTheNextGirlAndOpensTheScores() throws Exception {
        GameConfig.difficulty = 1;
        Game game = newGame();
        Phone.frames(10);
        burnAll(game.level.board);
        Phone.frames(1);

        assertTrue(game.isFinished());
        int score = GameConfig.score_cur[1];
        // end scores timeLeft + pieces * 100 - timeTaken. Difficulty 1 is a 4 x 4 grid, 16 pieces;
        // timeTaken is 11, one frame in newGame and ten here, because the frame that finds the
        // board cleared calls end before it would count itself. 9650 is the enemy's timeLeft at
        // that point.
        assertEquals(9650 + 16 * 100 - 11, score);
        assertEquals(score, GameConfig.score_hi[1][0]);
        assertEquals(3000, GameConfig.score_hi[1][1]);
        // Girl 0 equals levelsUnlocked[1] - 1, so end raises the count from 1 to 2.
        assertEquals(2, GameConfig.levelsUnlocked[1]);
        assertEquals(1, GameConfig.lastDifficulty);
        Phone.frames(1);
        // end sets saveGame, and the next frame writes the settings and clears it.
        assertFalse("settings saved", GameConfig.saveGame);

        // In the won state any pressed key returns 2, which opens the score screen and drops the
        // game.
        Phone.press(Canvas.KEY_NUM1);
        assertEquals(GameConfig.GAMESTATE_MENU, GameConfig.state);
        assertEquals(13, Phone.screen());
        assertEquals(null, Phone.game());
    }

    @Test
    public void onlyClearingTheLastUnlockedGirlUnlocksAnotherUpToTheLast() throws Exception {
        GameConfig.levelsUnlocked[0] = 3;
        Phone.mainMenu();
        Phone.press(GameConfig.selectKey);
        // Up moves the selection down from girl 2, the highest unlocked, to girl 1.
        Phone.press(Canvas.KEY_NUM2);
        Phone.press(GameConfig.selectKey);
        assertEquals(1, GameConfig.levelSelected);
        burnAll(Phone.game().level.board);
        Phone.frames(1);
        // Girl 1 is not levelsUnlocked[0] - 1, which is 2, so nothing unlocks.
        assertEquals(3, GameConfig.levelsUnlocked[0]);
        Phone.press(GameConfig.selectKey);

        GameConfig.levelsUnlocked[0] = 5;
        Game last = newGame();
        assertEquals(4, GameConfig.levelSelected);
        burnAll(last.level.board);
        Phone.frames(1);
        // Girl 4 is the last unlocked one, yet the count stays 5: the second test in end,
        // levelsUnlocked below levelNames.length, fails for it.
        assertEquals(5, GameConfig.levelsUnlocked[0]);
    }

    @Test
    public void losingEveryLifeOffersTryAgainWithTheSameGirl() throws Exception {
        Game game = newGame();
        game.level.enemy.lives = 1;
        Bulb bulb = (Bulb) game.level.bulbs.elementAt(0);
        bulb.x = game.level.player.x;
        bulb.y = game.level.player.y;
        // One frame lets the bulb meet the fire and take the last life; end then finds the board
        // not cleared and sets the lost state without a score.
        Phone.frames(1);
        assertTrue(game.isFinished());
        assertEquals(0, GameConfig.score_cur[0]);

        // Select in the lost state returns 3, which builds a new Game for the girl in
        // levelSelected.
        Phone.press(GameConfig.selectKey);
        Game again = Phone.game();
        assertNotSame(game, again);
        assertEquals(GameConfig.GAMESTATE_GAME, GameConfig.state);
        assertEquals(0, GameConfig.levelSelected);
        assertEquals(5, again.level.enemy.lives);
        moveLeft(2);
        assertTrue(again.level.player.getX() < 16);
    }

    @Test
    public void exitInTheMiddleOfAGameAndResumeItInTheNextRun() throws Exception {
        GameConfig.difficulty = 2;
        GameConfig.levelsUnlocked[2] = 2;
        Game game = newGame();
        moveLeft(12);
        game.level.enemy.lives = 3;
        // Queues a turn upward that the fire keeps as nextDir until it reaches a junction; save
        // writes that field so the resumed game can finish the turn.
        Phone.press(Canvas.KEY_NUM2);
        Phone.frames(3);
        int x = game.level.player.x, y = game.level.player.y;
        Bulb bulb = (Bulb) game.level.bulbs.elementAt(4);
        int bulbX = bulb.x, bulbVelY = bulb.velY;

        // The quit key sets goToReset and returns 1, so the menu opens on its quit question;
        // confirming it stores the game.
        Phone.press(GameConfig.quitKey);
        assertEquals(17, Phone.screen());
        Phone.press(GameConfig.selectKey);
        assertEquals(GameConfig.GAMESTATE_EXIT, GameConfig.state);
        RecordStore rs = RecordStore.openRecordStore("TLM_REEF_Reveal_Game", false);
        // save writes far more than 100 bytes for a 5 x 5 board with five bulbs.
        assertTrue(rs.getRecordSize(1) != 100);
        rs.closeRecordStore();

        // the next run: its own defaults, then the settings record
        GameConfig.difficulty = 0;
        GameConfig.levelSelected = 0;
        GameConfig.saveExists = false;
        // Reading the settings again stands in for a restart and sets saveExists from the stored
        // game.
        Phone.call(Phone.config, "loadSettings");
        assertTrue(GameConfig.saveExists);
        Phone.set(Phone.config, "game", null);
        Phone.mainMenu();
        Phone.press(GameConfig.selectKey);

        Game resumed = Phone.game();
        assertEquals(GameConfig.GAMESTATE_GAME, GameConfig.state);
        assertEquals(1, GameConfig.levelSelected);
        assertEquals(2, GameConfig.difficulty);
        assertEquals(3, resumed.level.enemy.lives);
        assertTrue(resumed.level.board.burnt[43 * 33 + 12]);
        // The fire started at column 16 and went left, so column 20 was never burnt.
        assertFalse(resumed.level.board.burnt[43 * 33 + 20]);
        assertEquals(x, resumed.level.player.x);
        assertEquals(y, resumed.level.player.y);
        // Bulb 4 is the last one built, the one whose constructor flag is true.
        Bulb circling = (Bulb) resumed.level.bulbs.elementAt(4);
        assertEquals(bulbX, circling.x);
        assertEquals(bulbVelY, circling.velY);
        Phone.frames(1);
        assertTrue("still going left", resumed.level.player.x < x);
        Phone.frames(8);
        assertTrue("turned up where it was asked to", resumed.level.player.y < y);
    }

    @Test
    public void resumeWithoutARecordStartsTheGirlAfresh() throws Exception {
        try {
            RecordStore.deleteRecordStore("TLM_REEF_Reveal_Game");
        } catch (Exception e) {
        }
        GameConfig.saveExists = true;
        Phone.set(Phone.config, "game", null);
        Phone.mainMenu();
        Phone.press(GameConfig.selectKey);
        Game game = Phone.game();
        // With no record to read, saveExists is cleared and the girl starts afresh with all five
        // lives.
        assertFalse(GameConfig.saveExists);
        assertEquals(5, game.level.enemy.lives);
        moveLeft(2);
        assertTrue(game.level.player.getX() < 16);
    }

    /**
     * burn ignores cells that are not rope, so sweeping every cell burns exactly the rope and
     * clears the board on the next update.
     */
    static void burnAll(Board board) {
        for (int y = 0; y < board.getHeight(); y++) {
            for (int x = 0; x < board.getWidth(); x++) {
                board.burn(x, y);
            }
        }
    }
}
