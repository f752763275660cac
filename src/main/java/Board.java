import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The rope grid over the picture: width x height cells, cut into gridSize x gridSize tiles with a
 * rope along every tile edge. A tile is revealed once all the rope around it is burnt.
 */
public final class Board {

    // directions
    private static final byte DIR_UP = 1;
    private static final byte DIR_DOWN = 2;
    private static final byte DIR_LEFT = 4;
    private static final byte DIR_RIGHT = 8;

    int width, height, gridSize;
    /**
     * Rope lines: column x and row y carry rope along their whole length.
     */
    boolean[] ropeColumn, ropeRow;
    /**
     * One entry a cell, indexed y * width + x.
     */
    boolean[] burnt;
    boolean[] revealed;
    int revealedCount = 0;

    // rope images: junction, horizontal, vertical
    Image node, horizontal, vertical;

    public Board(int width, int height, int gridSize) {
        this.width = width;
        this.height = height;
        this.gridSize = gridSize;
        ropeColumn = new boolean[width];
        ropeRow = new boolean[height];
        // The loop runs gridSize + 1 times, so lines go from cell 0 to cell length - 1. With width
        // 33 and gridSize 4 the rope columns are 0, 8, 16, 24 and 32.
        for (int i = 0; i <= gridSize; i++) {
            ropeColumn[edge(i, width)] = true;
            ropeRow[edge(i, height)] = true;
        }
        burnt = new boolean[width * height];
        revealed = new boolean[gridSize * gridSize];

        // the rope's look follows the grid size
        node = ImageBank.loadFrameImage(gridSize - 3);
        // With Game's grid sizes of 3 to 5, this argument runs from 0 to 2.
        horizontal = ImageBank.loadFrameImage(gridSize - 3, 0);
        vertical = ImageBank.loadFrameImage(gridSize - 3, 1);
    }

    /**
     * Cell of the i-th rope line across a side of the given length.
     */
    private final int edge(int i, int length) {
        // gridSize must not be zero. Multiplying before dividing makes i = gridSize land exactly
        // on length - 1, e.g. 3 * 32 / 3 = 32.
        return i * (length - 1) / gridSize;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final boolean inBounds(int x, int y) {
        return x >= 0 && y >= 0 && x < width && y < height;
    }

    private final boolean isRope(int x, int y) {
        return inBounds(x, y) && (ropeColumn[x] || ropeRow[y]);
    }

    public final boolean isJunction(int x, int y) {
        return inBounds(x, y) && ropeColumn[x] && ropeRow[y];
    }

    /**
     * True when the neighbouring cell in direction dir is rope; burnt rope can still be travelled.
     */
    public final boolean canMove(int x, int y, byte dir) {
        switch (dir) {
            case DIR_UP:
                return isRope(x, y - 1);
            case DIR_DOWN:
                return isRope(x, y + 1);
            case DIR_LEFT:
                return isRope(x - 1, y);
            case DIR_RIGHT:
                return isRope(x + 1, y);
        }
        return false;
    }

    public final void burn(int x, int y) {
        if (isRope(x, y)) {
            // Cells off the rope are never marked, so burnt stays false there.
            burnt[y * width + x] = true;
        }
    }

    /**
     * Reveals every tile whose surrounding rope is all burnt.
     */
    public final void update() {
        for (int t = 0; t < revealed.length; t++) {
            // Tiles are numbered row by row: tile t sits in column t % gridSize and row t /
            // gridSize.
            if (!revealed[t] && isBurntAround(t % gridSize, t / gridSize)) {
                revealed[t] = true;
                // The revealed check above counts each tile only once, and isCleared relies on
                // that.
                revealedCount++;
            }
        }
    }

    private final boolean isBurntAround(int tx, int ty) {
        // The border runs inclusively from one rope line to the next. Corners and edges shared
        // with neighbouring tiles must be burnt for both tiles.
        int x0 = edge(tx, width), x1 = edge(tx + 1, width);
        int y0 = edge(ty, height), y1 = edge(ty + 1, height);
        for (int x = x0; x <= x1; x++) {
            if (!burnt[y0 * width + x] || !burnt[y1 * width + x]) {
                return false;
            }
        }
        for (int y = y0; y <= y1; y++) {
            if (!burnt[y * width + x0] || !burnt[y * width + x1]) {
                return false;
            }
        }
        return true;
    }

    public final boolean isCleared() {
        return revealedCount == revealed.length;
    }

    /**
     * The picture shows through revealed tiles, the others are covered; unburnt rope is drawn on top.
     */
    public final void paint(Graphics g, int screenWidth, int screenHeight, Image picture) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        for (int t = 0; t < revealed.length; t++) {
            int sx = edge(t % gridSize, width) * screenWidth / width;
            int sy = edge(t / gridSize, height) * screenHeight / height;
            // Widths are differences of scaled edges, so neighbouring tiles meet without gaps or
            // overlap despite integer rounding.
            int sw = edge(t % gridSize + 1, width) * screenWidth / width - sx;
            int sh = edge(t / gridSize + 1, height) * screenHeight / height - sy;
            if (revealed[t]) {
                g.setClip(sx, sy, sw, sh);
                g.drawImage(picture, 0, 0, Graphics.LEFT | Graphics.TOP);
                // Restores the full-screen clip so later fills and the rope are not cut to this
                // tile.
                g.setClip(0, 0, screenWidth, screenHeight);
            } else {
                g.setColor(0x040789);
                g.fillRect(sx, sy, sw, sh);
            }
        }

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (isRope(x, y) && !burnt[y * width + x]) {
                    // A rope cell that is not a junction is drawn horizontal when its row carries
                    // rope.
                    Image rope = isJunction(x, y) ? node : (ropeRow[y] ? horizontal : vertical);
                    g.drawImage(rope, x * screenWidth / width, y * screenHeight / height, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }
}
