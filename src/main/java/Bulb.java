import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bulb on the board's rope, in fixed point with 10 fraction bits (1024 units per cell). It
 * either circles the board border or picks random turns at junctions.
 */
public final class Bulb {

    // directions
    private static final byte DIR_UP = 1;
    private static final byte DIR_DOWN = 2;
    private static final byte DIR_LEFT = 4;
    private static final byte DIR_RIGHT = 8;

    Board board;
    /**
     * Units per move, 1024 to a cell. Every assignment in this class leaves one of the two at
     * zero.
     */
    int velX, velY;
    int x, y;
    int lastCellX = -1;
    int lastCellY = -1;

    private static Vector possible = new Vector();
    /**
     * Shared by all bulbs; possible is cleared before each use, so bulbs must be moved one at a
     * time.
     */
    private static Random rand = new Random();
    /**
     * Set true on the top row and false on the bottom row. In path mode it allows only downward
     * turns when true and only upward turns when false, so bulbs sweep down, then up.
     */
    boolean headingDown = true;
    // images
    Image[] frames;
    int frameCount;
    // animation
    int animCount;

    /* === PARAMETERS === */
    boolean always_circle = true;
    /**
     * 400 units is about 0.4 of a cell per move, so a bulb spends two or three moves in each cell.
     */
    int speed = 400;

    /**
     * circle selects border mode, which starts heading left. The first frame is derived from the
     * start position, so bulbs in different columns animate out of step.
     */
    public Bulb(Board board, int x_l, int y_l, boolean circle) {
        // start parameters
        always_circle = circle;

        velX = 0;
        velY = 0;
        if (always_circle) {
            velX = -speed;
        }
        this.board = board;
        // Cell 5 becomes 5120, with the fraction starting at zero.
        x = x_l << 10;
        y = y_l << 10;

        // get the bulb's images
        frames = ImageBank.getEnemyImages();
        frameCount = frames.length;

        // random animation count
        animCount = x * 37;

    }

    public final int getX() {
        return x >> 10;
    }

    public final int getY() {
        return y >> 10;
    }

    public final void draw(Graphics g, int mapwidth, int mapheight, int w, int h) {

        // Scaling happens before the fraction bits are dropped. E.g. mapwidth 240, w 33 and x =
        // 16384 (cell 16) give 240 * 16384 / 33 = 119156, which shifts to pixel 116.
        int screen_x = (int) (mapwidth * x / w) >> 10;
        int screen_y = (int) (mapheight * y / h) >> 10;

        // draw bulb
        g.drawImage(frames[animCount % frameCount], screen_x, screen_y, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * In border mode only the four corner cells change direction, so the bulb runs
     * counter-clockwise: left along the top, down the left, right along the bottom, up the right.
     * canMove is not consulted there, so it must start on the border.
     */
    public final void move() {

        int mc_x = x >> 10;
        int mc_y = y >> 10;

        // turn around at the top and bottom rows
        if (mc_y == 0) {
            // This is updated on every move in both modes. Border mode saves it but never reads
            // it.
            headingDown = true;
        }
        if (mc_y == board.getHeight() - 1) {
            headingDown = false;
        }

        // run
        if (always_circle) {

            // always along the border
            if (mc_x == 0 && mc_y == 0) {
                // left, top
                velX = 0;
                // Corner velocities are set again on every move spent in that cell. The turn keeps
                // whatever fraction the bulb had, so it can happen anywhere within the cell's 1024
                // units.
                velY = speed;

            } else if (mc_x == 0 && mc_y == board.getHeight() - 1) {
                // left, down
                velX = speed;
                velY = 0;

            } else if (mc_x == board.getWidth() - 1 && mc_y == board.getHeight() - 1) {
                // right, down
                velX = 0;
                velY = -speed;

            } else if (mc_x == board.getWidth() - 1 && mc_y == 0) {
                // right, top
                velX = -speed;
                velY = 0;
            }

        } else {

            // junction reached or standing still?
            if (board.isJunction(mc_x, mc_y) || (velX == 0 && velY == 0)) {

                // points to new position?
                if (lastCellX != mc_x || lastCellY != mc_y) {

                    // get new parameters
                    possible.removeAllElements();
                    // Remembering the cell makes the choice once per cell, although the bulb stays
                    // in it for several moves.
                    lastCellX = mc_x;
                    lastCellY = mc_y;

                    // get all possible ways of the path
                    if (velX == 0) {
                        // Horizontal turns are offered only when not moving horizontally, vertical
                        // ones only when not moving vertically; a stopped bulb gets both. With no
                        // option the current velocity is kept.
                        if (board.canMove(mc_x, mc_y, DIR_RIGHT)) {
                            possible.addElement(new Integer(0));
                        }
                        if (board.canMove(mc_x, mc_y, DIR_LEFT)) {
                            possible.addElement(new Integer(1));
                        }
                    }
                    if (velY == 0) {
                        boolean down = board.canMove(mc_x, mc_y, DIR_DOWN);
                        boolean up = board.canMove(mc_x, mc_y, DIR_UP);
                        if (down && headingDown) {
                            possible.addElement(new Integer(2));
                        }
                        if (up && !headingDown) {
                            possible.addElement(new Integer(3));
                        }
                    }

                    // select which direction to go
                    if (possible.size() > 0) {

                        // select a random direction
                        int next = ((Integer) possible.elementAt(Math.abs(rand.nextInt()) % (possible.size()))).intValue();
                        // Codes 0 to 3 stand for right, left, down and up. rand is shared, so a
                        // bulb's pick depends on how many picks other bulbs made before it.
                        switch (next) {

                            case 0:
                                // go to right
                                velX = speed;
                                velY = 0;
                                break;

                            case 1:
                                // go to left
                                velX = -speed;
                                velY = 0;
                                break;

                            case 2:
                                // go to down
                                velX = 0;
                                velY = speed;
                                break;

                            case 3:
                                // go to up
                                velX = 0;
                                velY = -speed;
                                break;
                        }
                    }
                }
            }
        }

        // next animation picture
        animCount++;

        // speed
        x += velX;
        // Nothing checks canMove here. Path mode changes velocity only at junctions, where canMove
        // was consulted, and rope lines run straight between them.
        y += velY;
    }
}
