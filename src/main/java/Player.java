import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Moves one map cell at a time on the board's rope. Positions are fixed point with 10
 * fraction bits, so 1024 units are one cell and getX/getY return the cell.
 */
public final class Player {

    // directions
    private static final byte DIR_UP = 1;
    private static final byte DIR_DOWN = 2;
    private static final byte DIR_LEFT = 4;
    private static final byte DIR_RIGHT = 8;

    Board board;
    int velX, velY;
    /**
     * Holds the queued direction, 0 for none. Only the move methods set it, and this class never
     * clears it.
     */
    byte nextDir = 0;
    int x, y;
    /**
     * Static, so every Player shares the fire frames. Each constructor sets frameCount again.
     */
    public static Image[] frames;
    public static int frameCount;

    // animation
    int animCount;

    // trail
    int trailMaxlen = 10;
    int trailIndex = 0;
    /**
     * Shared by all fires as a ring buffer of recent positions; its length must equal
     * trailMaxlen. Each entry packs a column in the high bits and a row in the low 10 bits.
     */
    public static int[] trailXY = new int[10];
    public static Image[] effectImages = null;

    // cooldown after block reach
    int cooldown = 0;

    // movement
    int speed = 512;

    public Player(Board board, int x_l, int y_l) {
        // start parameters
        this.board = board;
        velX = 0;
        velY = 0;
        x = x_l << 10;
        y = y_l << 10;

        // get the fire's images
        if (frames == null) {
            // Fire frames are loaded once and cached in the static field; the effect images are
            // fetched again for every new fire.
            frames = ImageBank.getPieceImages();
        }
        frameCount = frames.length;
        effectImages = ImageBank.getTileImages();

        // fill trail
        for (int i = 0; i < trailMaxlen; i++) {
            // Every slot starts at the start cell in quarter cells, so the shared trail shows
            // nothing left over from an earlier fire.
            trailXY[i] = (x >> 8 << 10) + (y >> 8);
        }

    }

    /**
     * Rounds down to the cell: x = 3583 is still cell 3.
     */
    public final int getX() {
        return x >> 10;
    }

    public final int getY() {
        return y >> 10;
    }

    /**
     * mapwidth/w and mapheight/h scale board cells to screen pixels.
     */
    public final void draw(Graphics g, int mapwidth, int mapheight, int w, int h) {

        // draw trail
        int trail_n = trailIndex;
        // trail_n starts at the newest entry, so i = 1 is the oldest and i = 9 the one just before
        // the newest. Only i = 8 and i = 9 are drawn.
        for (int i = 0; i < trailMaxlen; i++) {
            int trail_x = trailXY[trail_n] >> 10;
            int trail_y = trailXY[trail_n] & 0x3FF;
            // Trail entries are in quarter cells, so the scaled value is divided by 4.
            trail_x = (mapwidth * trail_x / w >> 2) + 1;
            trail_y = (mapheight * trail_y / h >> 2);
            if (i == 8) {
                g.drawImage(effectImages[2], trail_x, trail_y, Graphics.HCENTER | Graphics.VCENTER);
            } else if (i == 9) {
                g.drawImage(effectImages[1], trail_x, trail_y, Graphics.HCENTER | Graphics.VCENTER);
            }
            trail_n++;
            if (trail_n >= trailMaxlen) {
                trail_n = 0;
            }
        }

        // draw fire
        int screen_x = (int) (mapwidth * x / w) >> 10;
        // Scaling happens before the 10 fraction bits are dropped, so motion within a cell still
        // moves the sprite.
        int screen_y = (int) (mapheight * y / h) >> 10;

        // draw shadow
        g.drawImage(effectImages[0], screen_x + 1, screen_y, Graphics.HCENTER | Graphics.VCENTER);

        // draw fire
        g.drawImage(frames[animCount % frameCount], screen_x, screen_y, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Per tick: cancel motion the current cell blocks, apply the queued direction if the cell
     * allows it, otherwise stop at a junction, then move, report the cell and record the trail.
     */
    public final void update() {

        // get map position
        int map_y = y >> 10;
        // The cell is taken before moving, so the checks and burn() use the cell the fire was in
        // at the start of the tick.
        int map_x = x >> 10;

        // check if the fire stays inside the boundaries of the board
        if ((velX > 0) && !board.canMove(map_x, map_y, DIR_RIGHT)) {
            // Only the neighbouring cell is checked, so the fire stops wherever it is within its
            // cell. With speed 512 that is a whole or half cell.
            velX = 0;
        }
        if ((velX < 0) && !board.canMove(map_x, map_y, DIR_LEFT)) {
            velX = 0;
        }
        if ((velY > 0) && !board.canMove(map_x, map_y, DIR_DOWN)) {
            velY = 0;
        }
        if ((velY < 0) && !board.canMove(map_x, map_y, DIR_UP)) {
            velY = 0;
        }

        // check if there is a command to execute
        if (nextDir != 0) {
            // we have a direction
            if (board.canMove(map_x, map_y, nextDir)) {
                // nextDir is never cleared here, so a request stays pending until a cell allows it
                // and is reapplied afterwards. While it is set, the junction stop below never
                // runs.
                switch (nextDir) {
                    // The check used the cell from the start of the tick, so a turn can begin from
                    // anywhere inside that cell.
                    case DIR_LEFT:
                        // go to left
                        velX = -speed;
                        velY = 0;
                        break;
                    case DIR_RIGHT:
                        // go to right
                        velX = speed;
                        velY = 0;
                        break;
                    case DIR_UP:
                        // go to up
                        velX = 0;
                        velY = -speed;
                        break;
                    case DIR_DOWN:
                        // go to down
                        velX = 0;
                        velY = speed;
                        break;
                }
            }
        } else if (board.isJunction(map_x, map_y) && (cooldown == 0)) {

            // junction reached -> stop engine!
            velX = 0;
            velY = 0;
            // Decremented in this same tick, so the next two ticks cannot stop again; at 512 per
            // tick that is one cell of travel.
            cooldown = 3;
        }

        // let's move baby
        x += velX;
        y += velY;

        // let the board burn the current cell
        board.burn(map_x, map_y);

        // increase animation counter
        animCount++;

        // cooldown decrease
        if (cooldown > 0) {
            cooldown--;
        }

        // update trail position
        trailIndex++;
        // The index is advanced before writing, so trailIndex always points at the newest
        // entry.
        if (trailIndex >= trailMaxlen) {
            trailIndex = 0;
        }
        // Stores the position in quarter cells, e.g. column 3 (x = 3072) becomes 12 << 10. y >> 8
        // must stay below 1024, so rows must be under 256.
        trailXY[trailIndex] = ((x >> 8 << 10) + (y >> 8));
    }

    // movement methods
    public final void moveUp() {
        // climb up
        nextDir = DIR_UP;
    }

    /**
     * These methods only queue a direction; update() applies it once the current cell permits.
     */
    public final void moveDown() {
        // climb down
        nextDir = DIR_DOWN;
    }

    public final void moveLeft() {
        // go left
        nextDir = DIR_LEFT;
    }

    public final void moveRight() {
        // go right
        nextDir = DIR_RIGHT;
    }
}
