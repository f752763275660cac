/*
 * Runs one round on a 33-by-44 cell board, owning the player, the patrolling bulbs and the list of
 * live flames, advancing them once per update and drawing them in layers. When a bulb's getX/getY
 * differ from the player's by at most 1 on both axes, the round is reset. Any flame within 2 of a
 * bulb is removed. update returns 1 once the board is cleared or the enemy has no lives left, and
 * 0 otherwise, including while paused.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Level {

    Enemy enemy;
    Board board;
    Player player;
    Vector shots = new Vector();
    Vector bulbs = new Vector();
    int bulbCount = 5;
    int messageTimer;
    int tick;
    Image background;
    private static int cellWidth = 33;
    private static int cellHeight = 44;
    private boolean paused = false;

    /**
     * The player and bulbs are created only when reset is true; bulbCount is fixed at 5.
     */
    public Level(Image background, int gridSize, int difficulty, Enemy e, boolean reset) {
        enemy = e;
        this.background = background;
        bulbCount = 5;
        board = new Board(cellWidth, cellHeight, gridSize);
        if (reset) {
            reset();
        }
    }

    /**
     * Puts the player at cell (16, 43) and spreads four ordinary bulbs along the top at x =
     * 33*i/5, i.e. 0, 6, 13 and 19, then adds a fifth bulb built with true at 16; the attempt
     * message shows for the next ten updates.
     */
    private final void reset() {
        player = new Player(board, cellWidth / 2, cellHeight - 1);
        shots.removeAllElements();
        bulbs.removeAllElements();
        for (int i = 0; i < bulbCount - 1; i++) {
            bulbs.addElement(new Bulb(board, cellWidth * i / bulbCount, 0, false));
        }
        Bulb bulb = new Bulb(board, cellWidth / 2, 0, true);
        bulbs.addElement(bulb);
        tick = 0;
        enemy.update();
        messageTimer = 10;
    }

    public final void paint(Graphics g, int screenWidth, int screenHeight) {
        // Blank screen when no lives are left, otherwise draw the board
        if (enemy.lives == 0) {
            g.setColor(0x000000);
            g.fillRect(0, 0, screenWidth, screenHeight);
        } else {
            board.paint(g, screenWidth, screenHeight, background);

            // Then the player
            player.draw(g, screenWidth, screenHeight, cellWidth, cellHeight);

            Bulb bulb;
            for (int i = 0; i < bulbCount; i++) {
                bulb = (Bulb) bulbs.elementAt(i);
                bulb.draw(g, screenWidth, screenHeight, cellWidth, cellHeight);
            }
            Flame s;
            for (int i = 0; i < shots.size(); i++) {
                s = (Flame) shots.elementAt(i);
                s.paint(g, screenWidth, screenHeight, cellWidth, cellHeight);
            }
        }
        String message;
        if (messageTimer > 0) {
            // Lives 4 gives attempt 2, lives 5 gives attempt 1.
            int attempt = (6 - enemy.lives);
            message = GameMidlet.attemptLabel + Integer.toString(attempt);
            if (enemy.lives == 0) {
                message = "";
            }

            // Black text is drawn first, then red one pixel right and down, so the black copy
            // shows as a shadow.
            g.setColor(0x000000);
            g.drawString(message, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.BASELINE);

            g.setColor(0xFF0000);
            g.drawString(message, 1 + (screenWidth >> 1), 1 + (screenHeight >> 1), Graphics.HCENTER | Graphics.BASELINE);
        }
    }

    public final int update() {
        if (paused) {
            return 0;
        }
        player.update();
        // Update the board
        board.update();
        // Update the shots, dropping dead ones
        int i;
        Flame s;
        // Flames may append children during this loop, and those are updated in the same tick
        // because size is reread each pass; the index steps back after a removal so no element is
        // skipped.
        for (i = 0; i < shots.size(); i++) {
            s = (Flame) shots.elementAt(i);
            s.update(shots);
            if (!s.isAlive()) {
                shots.removeElementAt(i--);
            }
        }
        Bulb bulb;
        Flame shot;
        int dx, dy, j;
        for (i = 0; i < bulbCount; i++) {
            // Move 
            bulb = (Bulb) bulbs.elementAt(i);
            bulb.move();
            // Test against player            

            dx = Math.abs(bulb.getX() - player.getX());
            dy = Math.abs(bulb.getY() - player.getY());
            // reset refills bulbs in place with five new bulbs, so the loop carries on over the
            // new ones.
            if (dx <= 1 && dy <= 1) {
                // The bulb hit the player
                reset();
            }
            // Test against shots 
            for (j = 0; j < shots.size(); j++) {
                shot = (Flame) shots.elementAt(j);
                dx = Math.abs(bulb.getX() - shot.getX());
                dy = Math.abs(bulb.getY() - shot.getY());
                // Uses a slack of 2 on each axis, wider than the player test, and steps j back so
                // the next flame is not skipped.
                if (dx <= 2 && dy <= 2) {
                    shots.removeElementAt(j--);
                }
            }
        }
        tick++;
        if (messageTimer > 0) {
            messageTimer--;
        }
        if (isFinished()) {
            return 1;
        } else {
            return 0;
        }
    }

    public final boolean isAlive() {
        if (enemy.lives > 0) {
            return true;
        }
        return false;
    }

    public final void resume() {
        if (!paused) {
            return;
        }
        paused = false;
    }

    public final void pause() {
        if (paused) {
            return;
        }
        paused = true;
    }

    public final void moveUp() {
        player.moveUp();
    }

    public final void moveDown() {
        player.moveDown();
    }

    public final void moveLeft() {
        player.moveLeft();
    }

    public final void moveRight() {
        player.moveRight();
    }

    public final boolean isFinished() {
        if (board.isCleared() || enemy.lives <= 0) {
            return true;
        }
        return false;
    }
}
