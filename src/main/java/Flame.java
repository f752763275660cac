/*
 * A fire shot that crawls across the Board one cell per update, burning the cell it leaves and
 * drawing itself with Player's shared frames and shadow. Level calls update once per tick and
 * passes its shot list, so a flame can add children to it. While its phase is still counting down,
 * an in-bounds flame dies if the board blocks its direction. Otherwise, after seven moves it
 * splits into fresh flames in each open direction except back the way it came, provided life is
 * still positive, and then dies.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Flame {

    Board board;
    int dx, dy, xFixed, yFixed;
    Image[] frames;
    int frameCount;
    Image shadow;
    int frame;
    boolean alive = true;
    int phase = 7;
    int life;
    int speed = 1024;

    public Flame(Board board, int x, int y, int dx, int dy, int life) {
        this.life = life;
        this.board = board;
        this.dx = dx;
        this.dy = dy;
        // Positions are kept as cell coordinates times 1024, so with speed 1024 a flame advances
        // exactly one cell per update.
        xFixed = x << 10;
        yFixed = y << 10;
        frames = Player.frames;
        frameCount = Player.frameCount;
        shadow = Player.effectImages[0];
    }

    public final int getX() {
        return xFixed >> 10;
    }

    public final int getY() {
        return yFixed >> 10;
    }

    public final void paint(Graphics g, int screenWidth, int screenHeight, int cellWidth, int cellHeight) {
        // Paint
        int sx = (xFixed * screenWidth / cellWidth) >> 10;
        // Pixel position scales the fixed-point value to the screen before dropping the 10
        // fraction bits: xFixed 16<<10 with 33 cells across 176 pixels gives 16*1024*176/33 >> 10
        // = 85, and sy works the same way.
        int sy = (yFixed * screenHeight / cellHeight) >> 10;
        g.drawImage(shadow, sx + 1, sy, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(frames[frame % frameCount], sx, sy, Graphics.HCENTER | Graphics.VCENTER);
    }

    public final boolean isAlive() {
        return alive;
    }

    public final void update(Vector shots) {
        // Cell the flame is currently in
        int x = (xFixed >> 10);
        int y = (yFixed >> 10);
        int moveflags;
        if (board.inBounds(x, y)) {

            // Direction flags: 1 up, 2 down, 4 left, 8 right
            if (dx == 0) {
                if (dy > 0) {
                    moveflags = 2;
                } else {
                    moveflags = 1;
                }
            } else if (dx > 0) {
                moveflags = 8;
            } else {
                moveflags = 4;
            }

            // Phase starts at 7 and drops once per update, so this branch runs on the eighth
            // update; children start in the current cell and inherit the remaining life.
            if (phase == 0) {
                if (life > 0) {
                    // Split
                    if (dx >= 0) {
                        if (board.canMove(x, y, (byte) 8)) {
                            shots.addElement(new Flame(board, x, y, speed, 0, life));
                        }
                    }
                    if (dx <= 0) {
                        if (board.canMove(x, y, (byte) 4)) {
                            shots.addElement(new Flame(board, x, y, -speed, 0, life));
                        }
                    }
                    if (dy >= 0) {
                        if (board.canMove(x, y, (byte) 2)) {
                            shots.addElement(new Flame(board, x, y, 0, speed, life));
                        }
                    }
                    if (dy <= 0) {
                        if (board.canMove(x, y, (byte) 1)) {
                            shots.addElement(new Flame(board, x, y, 0, -speed, life));
                        }
                    }
                }
                alive = false;
            } else {
                // Auto destruct
                if (!board.canMove(x, y, (byte) moveflags)) {
                    alive = false;
                }
            }
        }
        xFixed += dx;
        yFixed += dy;
        board.burn(x, y);
        frame++;
        life--;
        if (phase > 0) {
            phase--;
        }
    }

}
