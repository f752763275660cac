/*
 * Loads the game's shared images from the resource jar. Piece, enemy and tile images are loaded
 * once, at class initialization, into static arrays, while frame images are loaded on demand. In
 * the static block an IOException ends that array's loop, leaving its remaining slots null.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageBank {

    static Image[] pieceImages = new Image[6];
    static Image[] enemyImages = new Image[3];
    static Image[] tileImages = new Image[3];

    static {
        try {
            for (int i = 0; i < 3; i++) {
                tileImages[i] = Image.createImage("/p/t" + (i + 1) + ".png");
            }
        } catch (IOException e) {
        }
        try {
            for (int i = 0; i < 3; i++) {
                enemyImages[i] = Image.createImage("/e/" + (i + 1) + ".png");
            }
        } catch (IOException e) {
        }
        try {
            for (int i = 0; i < 6; i++) {
                pieceImages[i] = Image.createImage("/p/" + (i + 1) + ".png");
            }
        } catch (IOException e) {
        }
    }

    /**
     * Types above 2 are clamped so the resource number is 1 to 3; on a load failure null is
     * returned.
     */
    public final static Image loadFrameImage(int type) {
        Image img = null;
        try {
            if (type > 2) {
                type = 2;
            }
            img = Image.createImage("/f/n" + (type + 1) + ".png");
        } catch (IOException e) {
        }
        return img;
    }

    /**
     * rotated 0 picks the h resource family and any other value picks v; for example, type 5 with
     * rotated 1 loads /f/v3.png.
     */
    public final static Image loadFrameImage(int type, int rotated) {
        Image img = null;
        try {
            if (type > 2) {
                type = 2;
            }
            img = Image.createImage("/f/" + (rotated == 0 ? "h" : "v") + (type + 1) + ".png");
        } catch (IOException e) {
        }
        return img;
    }

    public final static Image[] getPieceImages() {
        return pieceImages;
    }

    public final static Image[] getEnemyImages() {
        return enemyImages;
    }

    public final static Image[] getTileImages() {
        return tileImages;
    }
}
