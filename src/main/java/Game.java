import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One girl's board: plays its Level with the pause, score and try again screens, and returns
 * GameConfig's transition codes from handleKey.
 */
public final class Game {

    // game states
    private static final int STATE_PLAY = 0;
    private static final int STATE_PAUSE = 1;
    private static final int STATE_WON = 2;
    private static final int STATE_LOST = 3;

    /**
     * A flame's life: it travels seven cells, splits once, and its children go out at their first
     * split point.
     */
    private static final int FLAME_LIFE = 14;

    private int girl;
    private int difficulty;
    /**
     * Starts paused to match the level paused in the constructor; start() moves both into play.
     */
    private int state = STATE_PAUSE;
    // frames played
    private int timeTaken = 0;
    private int score = 0;
    Level level;

    /**
     * load is true when a saved game is read into it next; should that fail, the new game is
     * played.
     */
    public Game(int girl, int difficulty, boolean load) {
        this.girl = girl;
        this.difficulty = difficulty;
        level = new Level(loadPicture(girl), gridSize(difficulty), difficulty, new Enemy(0), true);
        level.pause();
    }

    /**
     * Difficulty 0 plays 3 x 3 tiles, 2 plays 5 x 5.
     */
    private static final int gridSize(int difficulty) {
        // Difficulty 1 gives 4 x 4 = 16 tiles, which end() scores at 100 each.
        return difficulty + 3;
    }

    private static final Image loadPicture(int girl) {
        Image img = null;
        try {
            // Girl 0 loads /g/1.png. A picture that fails to load leaves img null.
            img = Image.createImage("/g/" + (girl + 1) + ".png");
        } catch (IOException e) {
        }
        return img;
    }

    public final void start() {
        // Only a paused game starts, so a won or lost game stays ended.
        if (state == STATE_PAUSE) {
            state = STATE_PLAY;
            level.resume();
        }
    }

    public final void pause() {
        if (state == STATE_PLAY) {
            state = STATE_PAUSE;
            level.pause();
        }
    }

    public final boolean isFinished() {
        return level.isFinished();
    }

    public final void paint(Graphics g) {
        // a paused level does not move
        if (level.update() == 1) {
            end();
        }
        if (state == STATE_PLAY) {
            // Counts one per painted frame while playing; the total is subtracted from the score.
            timeTaken++;
        }
        level.paint(g, GameConfig.screenWidth, GameConfig.screenHeight);

        switch (state) {
            case STATE_PLAY:
                GameConfig.drawSoftkeys(g, "", GameMidlet.pauseLabel);
                break;
            case STATE_PAUSE:
                drawMessage(g, GameMidlet.pauseLabel, "");
                GameConfig.drawSoftkeys(g, GameMidlet.menuLabel, GameMidlet.continueLabel);
                break;
            case STATE_WON:
                drawMessage(g, GameMidlet.congratulationsLabel, GameMidlet.yourScoreLabel + " " + score);
                GameConfig.drawSoftkeys(g, "", GameMidlet.continueLabel);
                break;
            case STATE_LOST:
                GameConfig.drawSoftkeys(g, GameMidlet.menuLabel, GameMidlet.tryAgainLabel);
                break;
        }
    }

    private final void drawMessage(Graphics g, String title, String text) {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor(255, 255, 255);
        g.fillRect(10, 80, GameConfig.screenWidth - 20, 60);
        g.setColor(4, 7, 137);
        g.drawRect(10, 80, GameConfig.screenWidth - 20, 60);
        g.drawString(title, GameConfig.screenWidth / 2, 110 - font.getHeight(), Graphics.HCENTER | Graphics.TOP);
        g.drawString(text, GameConfig.screenWidth / 2, 110, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * A cleared board scores, unlocks the next girl and opens the scores; no lives left offers
     * another try. Either way the stored game is dropped.
     */
    private final void end() {
        level.pause();
        if (level.board.isCleared()) {
            int pieces = gridSize(difficulty) * gridSize(difficulty);
            // E.g. timeLeft 9650, 16 tiles and 11 frames give 9650 + 1600 - 11 = 11239. The result
            // is clamped to 0..Short.MAX_VALUE.
            score = Math.max(0, Math.min(Short.MAX_VALUE, level.enemy.timeLeft + pieces * 100 - timeTaken));
            GameConfig.addScore(score, difficulty);
            GameConfig.lastDifficulty = difficulty;
            // Only clearing the highest unlocked girl, index levelsUnlocked - 1, unlocks one more.
            // The count never goes past the number of level names.
            if ((girl == GameConfig.levelsUnlocked[difficulty] - 1)
                    && (GameConfig.levelsUnlocked[difficulty] < GameMidlet.levelNames.length)) {
                GameConfig.levelsUnlocked[difficulty]++;
            }
            state = STATE_WON;
        } else {
            state = STATE_LOST;
        }
        GameConfig.saveGame = true;
    }

    public final int handleKey(int key, int gameAction, boolean pressed) {
        // Key releases never change anything; 0 means no transition.
        if (!pressed) {
            return 0;
        }
        // This is checked before the state switch, so the quit key works in every state.
        if (key == GameConfig.quitKey) {
            // the menu opens on its quit question
            GameConfig.goToReset = true;
            return 1;
        }
        switch (state) {
            case STATE_PLAY:
                if (key == GameConfig.selectKey) {
                    pause();
                } else if (key == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    level.moveUp();
                } else if (key == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    level.moveDown();
                } else if (key == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    level.moveLeft();
                } else if (key == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    level.moveRight();
                } else if (key == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    shoot();
                }
                break;
            case STATE_PAUSE:
                if (key == GameConfig.selectKey) {
                    start();
                } else if (key == GameConfig.backKey) {
                    return 1;
                }
                break;
            case STATE_WON:
                // Any key on the won screen moves on.
                return 2;
            case STATE_LOST:
                if (key == GameConfig.selectKey) {
                    return 3;
                } else if (key == GameConfig.backKey) {
                    return 1;
                }
                break;
        }
        return 0;
    }

    /**
     * A flame leaves the fire's cell the way the fire goes: the fire moves half a cell a tick, a
     * flame a whole one. A fire standing still shoots nothing.
     */
    private final void shoot() {
        Player p = level.player;
        if (p.velX != 0 || p.velY != 0) {
            level.shots.addElement(new Flame(level.board, p.getX(), p.getY(), p.velX * 2, p.velY * 2, FLAME_LIFE));
        }
    }

    /**
     * Girl, difficulty, lives and time, the burnt rope, then the fire and each bulb: where they are
     * and which way they go. Far more than the 100 bytes that loadGame throws away.
     */
    public final void save(DataOutputStream dos) throws IOException {
        // The field order here must match load exactly, with the same widths: bytes for girl and
        // difficulty, ints for the rest.
        dos.writeByte(girl);
        dos.writeByte(difficulty);
        dos.writeInt(level.enemy.xPos);
        dos.writeInt(level.enemy.yPos);
        dos.writeInt(level.enemy.timeLeft);
        dos.writeInt(level.enemy.lives);
        dos.writeInt(timeTaken);
        for (int i = 0; i < level.board.burnt.length; i++) {
            dos.writeBoolean(level.board.burnt[i]);
        }
        Player p = level.player;
        dos.writeInt(p.x);
        dos.writeInt(p.y);
        dos.writeInt(p.velX);
        dos.writeInt(p.velY);
        dos.writeByte(p.nextDir);
        // Only the first bulbCount bulbs are written, in list order, so load recreates them in the
        // same order.
        for (int i = 0; i < level.bulbCount; i++) {
            Bulb b = (Bulb) level.bulbs.elementAt(i);
            dos.writeInt(b.x);
            dos.writeInt(b.y);
            dos.writeInt(b.velX);
            dos.writeInt(b.velY);
            dos.writeBoolean(b.headingDown);
        }
    }

    /**
     * Reads what save wrote; the game read replaces this one only once all of it is read.
     */
    public final void load(DataInputStream is) throws IOException {
        int girl = is.readByte();
        int difficulty = is.readByte();
        // Java evaluates arguments left to right, so the four ints are read in the order save
        // wrote them: xPos, yPos, timeLeft, lives.
        Enemy enemy = new Enemy(is.readInt(), is.readInt(), is.readInt(), is.readInt());
        int timeTaken = is.readInt();
        Level level = new Level(loadPicture(girl), gridSize(difficulty), difficulty, enemy, false);
        for (int i = 0; i < level.board.burnt.length; i++) {
            level.board.burnt[i] = is.readBoolean();
        }
        int x = is.readInt();
        int y = is.readInt();
        // The player is built at the saved cell, then the exact position with its fraction is put
        // back. The constructor also refills the shared trail with that cell.
        level.player = new Player(level.board, x >> 10, y >> 10);
        level.player.x = x;
        level.player.y = y;
        level.player.velX = is.readInt();
        level.player.velY = is.readInt();
        level.player.nextDir = is.readByte();
        for (int i = 0; i < level.bulbCount; i++) {
            // The last bulb is built in border mode, and the saved velocity then replaces the one
            // the constructor set. lastCellX and lastCellY are not saved, so a path bulb may
            // choose again in its current cell.
            Bulb b = new Bulb(level.board, 0, 0, i == level.bulbCount - 1);
            b.x = is.readInt();
            b.y = is.readInt();
            b.velX = is.readInt();
            b.velY = is.readInt();
            b.headingDown = is.readBoolean();
            level.bulbs.addElement(b);
        }

        this.girl = girl;
        this.difficulty = difficulty;
        this.timeTaken = timeTaken;
        this.level = level;
        // A loaded game waits paused, like a new one.
        level.pause();
        // a new try after this game plays the same girl
        GameConfig.levelSelected = girl;
        GameConfig.difficulty = difficulty;
    }
}
