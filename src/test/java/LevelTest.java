/*
 * Drives Level directly, one update per frame as Game does, without the phone's key or paint loop.
 * Each test builds a fresh level on a blank 176 x 220 picture and either keeps its bulbs or turns
 * them off. The tests follow the fire, the bulbs and the flames cell by cell on the board and read
 * Board's burnt and revealed arrays to see what was burnt and uncovered.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rope board through Level, as Game drives it: one update a frame. On a 4 x 4 grid the rope
 * columns are 0, 8, 16, 24 and 32 and the rope rows 0, 10, 21, 32 and 43.
 */
public class LevelTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    private static Level level(int gridSize, boolean bulbs) {
        Level level = new Level(Image.createImage(176, 220), gridSize, 0, new Enemy(0), true);
        if (!bulbs) {
            // With bulbCount zeroed the level plays without bulbs, so only the fire and any flames
            // move.
            level.bulbCount = 0;
        }
        return level;
    }

    private static void update(Level level, int frames) {
        for (int i = 0; i < frames; i++) {
            level.update();
        }
    }

    private static boolean burnt(Level level, int x, int y) {
        // Board indexes cells y * width + x; the boards built here are 33 cells wide.
        return level.board.burnt[y * 33 + x];
    }

    @Test
    public void theFireFollowsTheRopeTurnsAtAJunctionAndStopsAtTheBorder() {
        Level level = level(4, false);
        level.moveLeft();
        update(level, 2);
        level.moveUp();
        for (int i = 0; i < 200; i++) {
            level.update();
            Player fire = level.player;
            // canMove(x, y + 1, UP) asks isRope(x, y), so this checks that the fire stays on rope
            // every frame.
            assertTrue(level.board.canMove(fire.getX(), fire.getY() + 1, (byte) 1));
        }
        // From column 16 on the bottom row the first junction to the left is column 8, where the
        // queued turn up is taken; the fire then stops at row 0.
        assertEquals(8, level.player.getX());
        assertEquals(0, level.player.getY());
        for (int x = 8; x <= 16; x++) {
            assertTrue(burnt(level, x, 43));
        }
        for (int y = 0; y <= 43; y++) {
            assertTrue(burnt(level, 8, y));
        }
        assertFalse(burnt(level, 7, 43));
        // Column 7 lies past the turn and (9, 42) is not rope, so neither can be burnt.
        assertFalse(burnt(level, 9, 42));
    }

    @Test
    public void aTileIsRevealedOnceAllItsRopeIsBurntAndTheLastFinishesTheLevel() {
        // A 3 x 3 grid puts rope columns at 0, 10, 21, 32 and rows at 0, 14, 28, 43, so tile 0 is
        // bounded by x 0 to 10 and y 0 to 14.
        Level level = level(3, false);
        Board board = level.board;
        for (int x = 0; x <= 10; x++) {
            board.burn(x, 0);
            board.burn(x, 14);
        }
        for (int y = 0; y < 14; y++) {
            board.burn(0, y);
        }
        for (int y = 0; y < 14; y++) {
            board.burn(10, y);
        }
        // Unburning a single border cell of tile 0 is enough for isBurntAround to fail.
        board.burnt[7 * 33 + 10] = false;
        level.update();
        assertFalse(board.revealed[0]);
        board.burn(10, 7);
        board.burn(5, 7);
        assertEquals("inside a tile there is no rope", false, board.burnt[7 * 33 + 5]);
        assertEquals(0, level.update());
        assertTrue(board.revealed[0]);
        assertFalse(board.revealed[1]);
        assertFalse(board.isCleared());

        GameTest.burnAll(board);
        // update returns 1 once every tile is revealed, the code Game.paint answers with end.
        assertEquals(1, level.update());
        assertTrue(level.isFinished());
    }

    @Test
    public void bulbsStayOnTheRopeAndTheFifthCirclesTheBorder() {
        Level level = level(5, true);
        // Fixed-point positions carry the cell in the bits above 10, so this puts the fire a
        // hundred cells off the board, out of every bulb's reach.
        level.player.x = -100 << 10;
        for (int i = 0; i < 4; i++) {
            assertEquals(0, ((Bulb) level.bulbs.elementAt(i)).getY());
        }
        boolean leftTheTop = false;
        for (int frame = 0; frame < 3000; frame++) {
            level.update();
            for (int i = 0; i < 5; i++) {
                Bulb bulb = (Bulb) level.bulbs.elementAt(i);
                int x = bulb.getX(), y = bulb.getY();
                // Both calls ask isRope(x, y) from a neighbour cell.
                assertTrue(level.board.canMove(x, y + 1, (byte) 1) || level.board.canMove(x, y - 1, (byte) 2));
                if (i == 4) {
                    assertTrue(x == 0 || y == 0 || x == 32 || y == 43);
                } else if (y > 0) {
                    leftTheTop = true;
                }
            }
        }
        assertTrue(leftTheTop);
        assertEquals("no bulb touched the fire", 5, level.enemy.lives);
    }

    @Test
    public void aBulbTouchingTheFireRestartsTheAttemptAndTheLastLifeEndsTheLevel() {
        Level level = level(4, true);
        level.moveLeft();
        update(level, 4);
        Bulb bulb = (Bulb) level.bulbs.elementAt(2);
        bulb.x = level.player.x;
        bulb.y = level.player.y;
        level.messageTimer = 0;
        // messageTimer was zeroed just before, so a value above zero afterwards shows the restart
        // message was started by this hit.
        level.update();
        assertEquals(4, level.enemy.lives);
        // The hit costs one life and puts the fire back at its start, (16, 43), and bulb 2 back on
        // the top row.
        assertEquals(16, level.player.getX());
        assertEquals(43, level.player.getY());
        assertEquals(0, ((Bulb) level.bulbs.elementAt(2)).getY());
        assertTrue("Attempt #2 shows", level.messageTimer > 0);

        level.enemy.lives = 1;
        bulb = (Bulb) level.bulbs.elementAt(0);
        bulb.x = level.player.x;
        bulb.y = level.player.y;
        assertEquals(1, level.update());
        assertFalse(level.isAlive());
    }

    @Test
    public void aFlameSplitsSevenCellsOnIntoTheWaysAheadAndItsChildrenGoOut() {
        Level level = level(4, false);
        // A velocity of 1024 is one cell a tick to the right, and a life of 14 is seven cells
        // before the split and seven after.
        level.shots.addElement(new Flame(level.board, 1, 43, 1024, 0, 14));
        update(level, 8);
        // Seven cells on from column 1 the flame reaches the junction at column 8 and splits into
        // the two ways ahead, right and up.
        assertEquals(2, level.shots.size());
        Flame right = (Flame) level.shots.elementAt(0);
        Flame up = (Flame) level.shots.elementAt(1);
        assertTrue(right.dx > 0 && right.dy == 0);
        assertTrue(up.dx == 0 && up.dy < 0);
        for (int x = 1; x <= 8; x++) {
            assertTrue(burnt(level, x, 43));
        }

        update(level, 8);
        assertEquals(0, level.shots.size());
        assertTrue(burnt(level, 8, 36));
        // The upward child goes out after seven cells, 43 - 7 = 36, so row 35 stays unburnt.
        assertFalse(burnt(level, 8, 35));
        assertTrue(burnt(level, 14, 43));
    }

    @Test
    public void aFlameDiesWhereTheRopeEndsAndNearABulb() {
        Level level = level(4, false);
        level.shots.addElement(new Flame(level.board, 2, 43, -1024, 0, 14));
        update(level, 3);
        // Moving left from column 2 the flame runs out of rope at column 0 within three ticks.
        assertEquals(0, level.shots.size());
        assertTrue(burnt(level, 0, 43));

        level = level(4, true);
        Bulb bulb = (Bulb) level.bulbs.elementAt(3);
        level.shots.addElement(new Flame(level.board, bulb.getX(), 0, 1024, 0, 14));
        level.shots.addElement(new Flame(level.board, 16, 43, -1024, 0, 14));
        level.update();
        // The flame started on bulb 3's cell dies at once; the other moves one cell, from 16 to
        // 15.
        assertEquals(1, level.shots.size());
        assertEquals(15, ((Flame) level.shots.elementAt(0)).getX());
    }
}
