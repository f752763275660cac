/**
 * Holds an enemy's position, time and lives; each update() takes 350 off the time, floored at
 * zero, and one life, and zeroes the time once lives run out.
 */
public final class Enemy {
	public int timeLeft;

	public int xPos;

	public int yPos;

	public int lives;

	Enemy(int x) {
		timeLeft = 10000;
		xPos = x;
		lives = 6;
	}

	Enemy(int x, int y, int time, int count) {
		yPos = y;
		xPos = x;
		timeLeft = time;
		lives = count;
	}

	public final void update() {
		timeLeft -= 350;
		if (timeLeft < 0)
			timeLeft = 0;
		lives--;
		if (lives <= 0) {
			timeLeft = 0;
		}
	}
}
