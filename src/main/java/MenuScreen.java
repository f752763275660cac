/*
 * Draws the game's menus and turns key presses into menu actions, as a state machine kept in the
 * static byte state: main menu, level list, settings, high scores, about and help text, and the
 * quit and reset confirmations. The caller calls paint() once per frame and handleKey() for each
 * key event. handleKey() moves the cursor, switches state and returns a code the caller acts on.
 * paint() first plays a 20-frame intro, then draws the screen for the current state. About and
 * help text is word-wrapped into lineStarts when the screen opens, then scrolled one step per
 * frame while an arrow key is held. Music, images, intro progress and marquee position are static,
 * so every instance shares them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuScreen {
	/**
	 * Number of entries in the level list; only the first unlockedCount of them can be chosen.
	 */
	private static final int optionCount = GameMidlet.levelNames.length;
	/**
	 * Static, so the intro plays once per class load, even when a new MenuScreen is built later.
	 */
	private static boolean introDone = false;
	/**
	 * readOnly marks a scores screen opened through showScores(): the difficulty shown is fixed
	 * and the left softkey reads "done".
	 */
	private boolean hidden, readOnly;
	private final static Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL), boldFont = Font.getFont(
			Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	/**
	 * scrollDir is +1, -1 or 0 and is applied once per paintText() frame, so holding a key scrolls
	 * continuously.
	 */
	private int lineHeight, scrollDir;
	/**
	 * Scroll positions count in steps of scrollFactor pixels: scrollOffset 4 means 20 pixels down
	 * the text.
	 */
	private int scrollFactor = 5, maxScroll = 0, scrollOffset = 0;
	private boolean needsLayout = true;
	private int visibleLines, lineCount;
	/**
	 * lineStarts[k] is the index of the first character of wrapped line k. The entry at lineCount
	 * holds the text length, so line k spans lineStarts[k] up to lineStarts[k + 1].
	 */
	private int[] lineStarts;
	private String text;
	/**
	 * Difficulty index whose scores the scores screen shows.
	 */
	private int slot;

	/**
	 * Counts paint() calls; only the intro reads it.
	 */
	private static int frameCounter = 0;
	private static Image background, panel, cursorImage, iconImage;
	// 12 settings, 13 high scores, 14 about, 15 help, 16 level list,
	// 17 quit confirmation, 18 main menu, 19 reset confirmation
	private static byte state;
	private static MidiPlayer music = new MidiPlayer("/music.mid");
	/**
	 * One shared marquee position, so only one string scrolls at a time; a different string
	 * restarts it.
	 */
	private static int marqueeX = 0, marqueeDir = 1;
	private static String marqueeText = "";
	private static int marqueePause = 0;
	/**
	 * Number of selectable levels at the current difficulty; re-read whenever the difficulty
	 * changes or scores are reset.
	 */
	private int unlockedCount;
	private int cursor;
	/**
	 * When true, a Resume item sits at index 0 of the main menu and every other item moves down
	 * one.
	 */
	private boolean hasResume;

	/**
	 * Always starts on the main menu. The images are loaded only while background is still null,
	 * and a load failure is silently ignored.
	 */
	public MenuScreen(boolean hasResume) {
		hidden = true;
		this.hasResume = hasResume;
		state = 18;
		cursor = 0;
		slot = 0;
		readOnly = false;
		unlockedCount = GameConfig.levelsUnlocked[GameConfig.difficulty];
		lineStarts = new int[100];
		try {
			if (background == null) {
				background = Image.createImage("/m");
				panel = Image.createImage("/m2");
				cursorImage = Image.createImage("/q");
				iconImage = Image.createImage("/l");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * paintScores() then replaces slot with GameConfig.lastDifficulty on every frame while
	 * readOnly holds.
	 */
	public final void showScores() {
		slot = GameConfig.difficulty;
		readOnly = true;
		state = 13;
	}

	/**
	 * Each frame first matches the music to soundOn, starting it looped or stopping it, so
	 * toggling sound anywhere takes effect on the next frame.
	 */
	public final void paint(Graphics g) {
		if (music != null) {
			if (music.isPlaying() && !GameConfig.soundOn)
				music.stop();
			if (!music.isPlaying() && GameConfig.soundOn)
				music.play(-1);
		}
		frameCounter++;
		if (!introDone) {
			paintIntro(g);
			return;
		}
		g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);

		// Leaving the scores screen clears readOnly, so the next visit through the menu can switch
		// difficulty again.
		if (state != 13)
			readOnly = false;
		switch (state) {
		case 16:
		case 12:
		case 18:
			paintMenu(g);
			return;
		case 13:
			paintScores(g);
			return;

		case 15:
		case 14:
			paintText(g);
			return;

		case 17:
		case 19:
			paintConfirm(g);
			break;
		}
	}

	/**
	 * Frames 1 to 9 shrink two white bars away from the screen middle: with a screen height of
	 * 200, frame 5 leaves the top bar 100 - 10*5 = 50 pixels high. Frames 10 to 19 reveal the
	 * panel downward through a clip that grows by screenHeight/20 per frame.
	 */
	private final void paintIntro(Graphics g) {
		if (frameCounter < 10) {
			g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, GameConfig.screenWidth, (GameConfig.screenHeight / 2)
					- (GameConfig.screenHeight / 20) * frameCounter);
			g.fillRect(0, (GameConfig.screenHeight / 2) + (10 * frameCounter),
					GameConfig.screenWidth, GameConfig.screenHeight);
		} else {
			g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
			g.setClip(0, 55, GameConfig.screenWidth, (frameCounter - 10)
					* (GameConfig.screenHeight / 20));
			g.drawImage(panel, GameConfig.screenWidth, 55, Graphics.RIGHT | Graphics.TOP);
		}
		// frameCounter is incremented before this call, so the intro lasts exactly 20 paint()
		// calls.
		if (frameCounter == 20) {
			introDone = true;
		}
	}

	/**
	 * Handles the main menu, level list and settings; item i is drawn at y = 65 + startHeight * i.
	 */
	private final void paintMenu(Graphics g) {
		String helpString = "";
		String rightString = "";
		int startHeight = 16;
		g.drawImage(panel, GameConfig.screenWidth, 55, Graphics.RIGHT | Graphics.TOP);
		g.setColor(0xffff00);
		switch (state) {
		case 18:
			// Six rows of 13 pixels (78) take about the same height as five rows of 16 (80).
			if (hasResume)
				startHeight = 13; // Resume takes up some space
			for (int i = 0; i < 5 + (hasResume ? 1 : 0); i++) {
				drawMenuItem(g, getItemLabel(i), 65 + (startHeight * i),
						cursor == i, true, GameConfig.screenWidth);
			}
			helpString = GameMidlet.selectLabel;
			rightString = GameMidlet.exitLabel;
			break;

		case 16:
			// Levels at or past unlockedCount are drawn greyed.
			for (int i = 0; i < optionCount; i++) {
				drawMenuItem(g, getItemLabel(i), 65 + (startHeight * i),
						cursor == i, i < unlockedCount, GameConfig.screenWidth);
			}
			helpString = GameMidlet.selectLabel;
			rightString = GameMidlet.backText;
			break;

		// The settings title takes row 0; option i goes in row i + 1, half a row lower.
		case 12:
			drawMenuItem(g, GameMidlet.settingsLabel, 65
					+ (startHeight * 0), false, true,
					GameConfig.screenWidth);
			g.setFont(smallFont);
			int optionWidth = panel.getWidth() - 10	- 5;

			for (int i = 0; i < 3; i++) {
				String option = getItemLabel(i);
				int width = smallFont.stringWidth(option);

				// A label wider than the panel's text area goes through the marquee, which moves
				// it only while the cursor is on it.
				if (width > optionWidth + 5) {
					drawMarqueeText(g, option, GameConfig.screenWidth
							- optionWidth - 4,
							65 + (startHeight * (i + 1))
									+ (startHeight / 2) - 3, optionWidth, Graphics.LEFT | Graphics.TOP,
							cursor == i, false);
				} else
					drawMenuItem(g, option, 65 + (startHeight * (i + 1))
							+ (startHeight / 2), cursor == i, true,
							GameConfig.screenWidth);
			}
			helpString = GameMidlet.changeLabel;
			rightString = GameMidlet.backText;
			break;
		}

		GameConfig.drawSoftkeys(g, rightString, helpString);

		// Draw the cursor
		int cursorRight = GameConfig.screenWidth
				- panel.getWidth() - 5;
		int cursorY = 0;
		// Calulate some vertical offset
		if (state == 12)
			cursorY = (cursor + 1) * startHeight + (startHeight / 2);
		else
			cursorY = cursor * startHeight;
		g.drawImage(cursorImage, cursorRight, 65 + cursorY + 1 - 3,
				Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Clips drawing to a window maxwidth wide starting at x. Non-scrolling text is drawn still in
	 * the normal colour. Scrolling text waits 11 calls after a new string appears, then moves one
	 * pixel per call, reversing at each end. With textWidth 120 and maxwidth 100 it turns back
	 * once marqueeX reaches 22. mark aligns the text's start with x; otherwise its end shows
	 * first.
	 */
	public static final void drawMarqueeText(Graphics g, String str, int x,
			int y, int maxwidth, int align, boolean scroll, boolean mark) {
		int textWidth = g.getFont().stringWidth(str);
		g.setClip(x, 0, maxwidth, GameConfig.screenHeight);
		if (!scroll) {
			g.setColor(4, 7, 137);
			g.drawString(str, x, y, align);
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			return;
		}
		g.setColor(0, 0, 255);
		if (!marqueeText.equals(str)) {
			marqueeText = str;
			marqueeX = 0;
			marqueeDir = 1;
			marqueePause = 10;
		}
		// Post-decrement: starting from 10, the checks see 10 down to 0 before the first move.
		if (marqueePause-- < 0)
			marqueeX += marqueeDir;
		if (marqueeDir == 1) {
			if (textWidth - marqueeX < maxwidth - 1)
				marqueeDir = -1;
		} else if (marqueeX < 0)
			marqueeDir = 1;

		if (mark)
			g.drawString(str, x - marqueeX, y, align);
		else
			g.drawString(str, x + marqueeX - (textWidth - maxwidth), y, align);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	/**
	 * Shows a framed box with the title, the difficulty name (with arrows when it can be changed),
	 * the five high scores and the last game's score for slot.
	 */
	private final void paintScores(Graphics g) {
		if (readOnly)
			slot = GameConfig.lastDifficulty;
		Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_SMALL);
		g.setFont(menuFont);
		g.setColor(255, 255, 255);
		g.fillRect(4, 37, GameConfig.screenWidth - 8, 120);
		g.setColor(4, 7, 137);
		g.drawRect(4, 37, GameConfig.screenWidth - 8, 120);

		g.drawString(GameMidlet.hiScoresLabel, GameConfig.screenWidth / 2, 41,
				Graphics.HCENTER | Graphics.TOP);
		g.drawString(
				readOnly ? GameMidlet.difficultyNames[slot] : "<<   "
						+ GameMidlet.difficultyNames[slot] + "   >>",
				GameConfig.screenWidth / 2, 37 + menuFont.getHeight() + 4,
				Graphics.HCENTER | Graphics.TOP);

		g.setFont(smallFont);
		int yPos = 37 + (2 * smallFont.getHeight()) + 6;
		int textHeight = smallFont.getHeight();
		for (int i = 0; i < 5; i++) {
			g.drawString((i + 1) + ".", 20, yPos, Graphics.LEFT | Graphics.TOP);
			g.drawString(Integer.toString(GameConfig.score_hi[slot][i]), GameConfig.screenWidth - 4 - 16, yPos,
					Graphics.RIGHT | Graphics.TOP);
			yPos += textHeight;
		}
		yPos += 5;
		g.drawString(GameMidlet.lastGameLabel, GameConfig.screenWidth / 2, yPos,
				Graphics.HCENTER | Graphics.TOP);
		g.drawString(Integer.toString(GameConfig.score_cur[slot]), GameConfig.screenWidth / 2, yPos
				+ textHeight, Graphics.HCENTER | Graphics.TOP);

		GameConfig.drawSoftkeys(g, readOnly ? GameMidlet.doneLabel : GameMidlet.backText,
				GameMidlet.resetLabel);
	}

	private final void paintText(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(4, 37, GameConfig.screenWidth - 8, 120);
		g.setColor(4, 7, 137);
		g.drawRect(4, 37, GameConfig.screenWidth - 8, 120);

		g.setFont(boldFont);
		g.drawString(
				state == 14 ? GameMidlet.aboutLabel
						: GameMidlet.helpLabel, GameConfig.screenWidth / 2, 45,
				Graphics.HCENTER | Graphics.TOP);

		GameConfig.drawSoftkeys(g, GameMidlet.backText, "");

		g.setColor(4, 7, 137);
		// pages is maxScroll + 1 and the current page is scrollOffset + 1, so the thumb moves one
		// page per scroll step.
		drawScrollbar(g, GameConfig.screenWidth - 4 - 6 - 2, 45 + 3, 6,
				92, maxScroll + 1,
				scrollOffset + 1);
		g.setFont(smallFont);

		int startY = (45 + boldFont.getHeight() + 4);
		// The clip keeps text out of the title area and the space below the box.
		g.setClip(0, startY, GameConfig.screenWidth, (lineHeight * (visibleLines - 3)) + 4);

		int lineOffset = (scrollOffset * scrollFactor)/lineHeight;

		if(state == 15)
		{
			// The help icon sits in the blank lines added in front of the text and scrolls with
			// it until it leaves the top.
			if(startY - (scrollOffset * scrollFactor) > 0)
				g.drawImage(
						iconImage,
						12,
						startY
								- (scrollOffset * scrollFactor),
						Graphics.LEFT | Graphics.TOP);
		}
		
		// Any exception from drawing a line is swallowed, so that line is just skipped.
		for (int i = 0; i < visibleLines - 2; i++) {
			try {
				g.drawSubstring(text, lineStarts[lineOffset
						+ i], lineStarts[lineOffset + i + 1]
						- lineStarts[lineOffset + i], 12, startY
						+ (i * lineHeight)
						- ((scrollOffset * scrollFactor) % lineHeight),
						Graphics.LEFT | Graphics.TOP);
			} catch (Exception e) {
			}
		}

		// Scrolling is applied after drawing, so a change shows on the next frame.
		scrollBy(scrollDir);
	}

	/**
	 * Shared by the quit and reset confirmations; only handleKey() tells them apart.
	 */
	private final void paintConfirm(Graphics g) {
		Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_SMALL);
		g.setFont(menuFont);
		g.setColor(255, 255, 255);
		g.fillRect(10, 90, GameConfig.screenWidth - 20, 40);
		g.setColor(4, 7, 137);
		g.drawRect(10, 90, GameConfig.screenWidth - 20, 40);
		g.drawString(GameMidlet.areYouSure, GameConfig.screenWidth / 2, 110
				- (menuFont.getHeight() / 2), Graphics.HCENTER | Graphics.TOP);

		GameConfig.drawSoftkeys(g, GameMidlet.noLabel, GameMidlet.yesLabel);
	}

	/**
	 * On the main menu without Resume, i is shifted by one, so i = 0 gives New Game. States other
	 * than 18, 12 and 16 return null.
	 */
	private final String getItemLabel(int i) {
		String item = null;
		if (state == 18) {
			switch (i + (hasResume ? 0 : 1)) {
			case 0:
				item = GameMidlet.resumeLabel;
				break;
			case 1:
				item = GameMidlet.newGameLabel;
				break;
			case 2:
				item = GameMidlet.settingsLabel;
				break;
			case 3:
				item = GameMidlet.hiScoresLabel;
				break;
			case 4:
				item = GameMidlet.aboutLabel;
				break;
			case 5:
				item = GameMidlet.helpLabel;
				break;
			}
		} else if (state == 12) {
			switch (i) {
			case 0:
				item = GameMidlet.difficultyLabel
						+ GameMidlet.difficultyNames[GameConfig.difficulty];
				break;
			case 1:
				item = GameMidlet.soundLabel
						+ GameMidlet.onOff[GameConfig.soundOn ? 0 : 1];
				break;
			case 2:
				item = GameMidlet.languageLabel
						+ GameMidlet.languageCodes[GameConfig.language];
				break;
			}
		} else if (state == 16)
			item = GameMidlet.levelNames[i];

		return item;
	}

	/**
	 * Right-aligns the label 4 pixels from screenWidth; the grey for a locked item overrides the
	 * highlight colour.
	 */
	private final void drawMenuItem(Graphics g, String str, int y,
			boolean highlight, boolean unlocked, int screenWidth) {
		Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		g.setFont(menuFont);
		int stringWidth = menuFont.stringWidth(str);
		int x = screenWidth	- 4 - stringWidth;
		// select the color
		if (highlight)
			g.setColor(0, 0, 255);
		else
			g.setColor(4, 7, 137);
		// an item not unlocked yet is greyed out
		if (!unlocked)
			g.setColor(0xaaaaaa);
		g.drawString(str, x, y - 3, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Adds count, then clamps the offset to 0..maxScroll: with maxScroll 10, offset 10 and count
	 * 1, the sum 11 is put back to 10.
	 */
	private final void scrollBy(int count) {
		scrollOffset += count;
		if (scrollOffset + count > maxScroll)
			scrollOffset = maxScroll;
		if (scrollOffset + count < 0)
			scrollOffset = 0;
	}

	/**
	 * Breaks text at spaces, newlines, '-', '.', '@' and ','. At each break character it measures
	 * from the current line start through that character. When a line would reach width, it breaks
	 * after the previous break character; if the line has none, it breaks at the current one,
	 * leaving the over-wide word whole. A newline that fits forces a break and is stored as a
	 * space. visibleLines is height / lineHeight + 2, for example 100 / 12 + 2 = 10.
	 */
	private final void wrapText(Font font, int width, int height) {
		visibleLines = (height / lineHeight) + 2;
		char[] chars = text.toCharArray();
		int prevSpace = -1;
		int lineNo = 1, end = chars.length;
		int i = 0;
		lineStarts[0] = 0;
		int segWidth = 0;

		for (; i < end; i++) {
			int extraChar = 0;
			// Adding the width of a following '-', '.', '@' or ',' keeps that punctuation on the
			// same line as the word before it.
			if ((i + 1 < end)
					&& (chars[i + 1] == '-' || chars[i + 1] == '.'
							|| chars[i + 1] == '@' || chars[i + 1] == ',')) {
				extraChar = font.charWidth(chars[i + 1]);
			}
			if (chars[i] == '\n' || chars[i] == ' ' || chars[i] == '-'
					|| chars[i] == '.' || chars[i] == '@' || chars[i] == ',') {
				segWidth = font.charsWidth(chars, lineStarts[lineNo - 1], i
						+ 1 - lineStarts[lineNo - 1]);
				if ((segWidth + extraChar) >= width) {
					// True when the line already holds an earlier break character, so the break
					// can go right after it.
					if (lineStarts[lineNo - 1] != (prevSpace + 1)) {
						lineStarts[lineNo] = prevSpace + 1;
					} else {
						while (i < end && chars[i] != ' ' && chars[i] != '-'
								&& chars[i] != '.' && chars[i] != '@'
								&& chars[i] != '\n' && chars[i] != ',')
							i++;
						lineStarts[lineNo] = i;
					}
					lineNo++;

					// If the char at start of new line is a space, omit it
					if (chars[lineStarts[lineNo - 1]] == ' ')
						lineStarts[lineNo - 1]++;
				} else if (chars[i] == '\n') {
					chars[i] = ' ';
					lineStarts[lineNo] = i + 1;
					lineNo++;
				}
				// Every break character becomes the last break point, whether or not a line ended
				// here.
				prevSpace = i;
			}
		}
		lineCount = lineNo;
		lineStarts[lineCount] = end;
		// The stored text keeps the newline-to-space replacements, so drawn substrings contain no
		// newlines.
		text = new String(chars);
	}

	/**
	 * Draws an up arrow at the top and a down arrow at the bottom, with a thumb between them. With
	 * height 92 and pages 11, (92 - 30) = 62 gives a thumb 92 - 62*10/11 = 36 high, placed 0
	 * pixels down on page 1 and 56 down on page 11.
	 */
	private final void drawScrollbar(Graphics g, int x, int y, int width,
			int height, int pages, int currentPage) {
		g.setColor(4, 7, 137);
		g.drawLine(x, y + (width / 2), x + width, y + (width / 2));
		g.drawLine(x, y + (width / 2), x + (width / 2), y);
		g.drawLine(x + (width / 2), y, x + width, y + (width / 2));

		g.drawLine(x, y + (height + width / 2), x + width, y
				+ (height + width / 2));
		g.drawLine(x, y + (height + width / 2), x + (width / 2), y
				+ height + width);
		g.drawLine(x + (width / 2), y + height + width, x
				+ width, y	+ (height + (width / 2)));

		int scrollHeight = height / 3;
		g.drawRect(x, y + (width / 2) + (height - scrollHeight)
				* (currentPage - 1) / (pages),
				width, height - (height - scrollHeight) * (pages - 1) / pages);
	}

	/**
	 * Returns 3 to start the level in levelSelected, 4 to resume, 5 to quit and 0 otherwise. The
	 * quit key is checked before the pressed and intro tests, so a press or a release opens the
	 * quit confirmation from any screen.
	 */
	public final int handleKey(int key, int gameAction, boolean pressed) {
		// the quit key opens the quit confirmation from any screen
		if (key == GameConfig.quitKey)
			state = 17;
		if (pressed && introDone) {
			// Star toggles sound on any screen; without a music player, sound is forced off.
			if (key == Canvas.KEY_STAR) {
				if (music != null)
					GameConfig.soundOn = !GameConfig.soundOn;
				else
					GameConfig.soundOn = false;
				return 0;
			}
			switch (state) {
			case 12:
				// The settings cursor wraps within rows 0 to 2.
				if (key == Canvas.KEY_NUM2 || (gameAction == Canvas.UP)) {
					cursor--;
					if (cursor < 0)
						cursor = 2;
				}
				if (key == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
					cursor++;
					if (cursor >= 3)
						cursor = 0;
				}

				// The back-key test keeps a back key that equals one of these keys from also
				// changing a setting.
				if ((key == Canvas.KEY_NUM6 || key == GameConfig.selectKey
						|| key == Canvas.KEY_NUM5
						|| gameAction == Canvas.RIGHT
						|| gameAction == Canvas.FIRE)
						&& key != GameConfig.backKey) {
					switch (cursor) {
					case 0:
						// Difficulty cycles 0, 1, 2 and unlockedCount follows it, so the level
						// list matches the new difficulty.
						GameConfig.difficulty++;
						if (GameConfig.difficulty >= 3)
							GameConfig.difficulty = 0;
						unlockedCount = GameConfig.levelsUnlocked[GameConfig.difficulty];
						break;
					case 1:
						if (music != null)
							GameConfig.soundOn = !GameConfig.soundOn;
						break;
					case 2:
						// Language cycles through 0 to 4; GameMidlet.applyLanguage() runs after
						// each change.
						GameConfig.language++;
						if (GameConfig.language >= 5)
							GameConfig.language = 0;
						GameMidlet.applyLanguage();
						break;
					}
				}
				
				if (key == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
					switch (cursor) {
					case 0:
						GameConfig.difficulty--;
						if (GameConfig.difficulty < 0)
							GameConfig.difficulty = 2;
						unlockedCount = GameConfig.levelsUnlocked[GameConfig.difficulty];
						break;
					case 1:
						if (music != null)
							GameConfig.soundOn = !GameConfig.soundOn;
						break;
					case 2:
						GameConfig.language--;
						if (GameConfig.language < 0)
							GameConfig.language = 4;
						GameMidlet.applyLanguage();
						break;
					}
				}
				// Returns to the main menu with the cursor on Settings (index 2 when Resume is
				// shown) and saves the settings.
				if (key == GameConfig.backKey) {
					cursor = 1;
					if (hasResume)
						cursor++;
					state = 18;
					GameConfig.saveSettings();
				}
				break;

			case 13:
				if (key == GameConfig.selectKey)
					state = 19;
				if ((key == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN))
					scrollDir = 1;
				if ((key == Canvas.KEY_NUM2) || (gameAction == Canvas.UP))
					scrollDir = -1;
				// Switching difficulty on the scores screen wraps within 0 to 2 and is ignored
				// when readOnly.
				if ((key == Canvas.KEY_NUM6) || (gameAction == Canvas.RIGHT))
					if (!readOnly) {
						slot++;
						if (slot >= 3)
							slot = 0;
					}
				if ((key == Canvas.KEY_NUM4) || (gameAction == Canvas.LEFT))
					if (!readOnly) {
						slot--;
						if (slot < 0)
							slot = 2;
					}
				if (key == GameConfig.backKey) {
					// Puts the cursor back on the High scores item; Resume adds one to the index.
					cursor = (hasResume ? 3 : 2);
					needsLayout = true;
					state = 18;
				}
				break;
			case 15:
			case 14:
				if ((key == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN))
					scrollDir = 1;
				if ((key == Canvas.KEY_NUM2) || (gameAction == Canvas.UP))
					scrollDir = -1;
				if (key == GameConfig.backKey) {
					// About is index 3 without Resume and Help one further, so leaving returns the
					// cursor to the item that opened the screen.
					cursor = (hasResume ? 4 : 3);
					cursor += (state == 15) ? 1 : 0;
					state = 18;
				}
				break;
			// Select records the cursor as the chosen level and returns 3; up and down wrap only
			// among the unlocked levels.
			case 16:
				if (((key == GameConfig.selectKey) || (key == Canvas.KEY_NUM5)
						|| (gameAction == Canvas.FIRE))
						&& key != GameConfig.backKey) {
					if (music != null)
						music.stop();
					GameConfig.levelSelected = cursor;
					// The return codes are signals to the caller: 3 starts the level in
					// levelSelected, 4 resumes, 5 quits, and 0 means stay in the menu.
					return 3;
				}
				if (key == Canvas.KEY_NUM2 || (gameAction == Canvas.UP)) {
					cursor--;
					if (cursor < 0)
						cursor = unlockedCount - 1;
				}
				if (key == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
					cursor++;
					if (cursor >= unlockedCount)
						cursor = 0;
				}
				if (key == GameConfig.backKey) {
					// Back puts the cursor on New Game.
					cursor = hasResume ? 1 : 0;
					state = 18;
				}
				break;
			case 18:
				if (((key == GameConfig.selectKey) || (key == Canvas.KEY_NUM5)
						|| (gameAction == Canvas.FIRE))
						&& key != GameConfig.backKey) {
					// Adding one without Resume maps the cursor to the same case numbers as
					// getItemLabel(). New Game opens the level list on the highest unlocked level.
					switch (cursor + (hasResume ? 0 : 1)) {
					case 0:
						if (music != null)
							music.stop();
						return 4;
					case 1:
						cursor = (unlockedCount - 1);
						state = 16;
						break;
					case 2:
						cursor = 0;
						state = 12;
						break;
					case 3:
						// Lays the text out at once. maxScroll counts scroll steps: lineCount 20,
						// visibleLines 10 and lineHeight 12 give (13*12)/5 + 1 = 32.
						needsLayout = true;
						slot = GameConfig.difficulty;
						state = 13;
						break;
					case 4:
						needsLayout = true;
						text = GameMidlet.aboutText;
						state = 14;
						if (needsLayout) {
							lineHeight = smallFont.getHeight();
							if (state == 15) {
								int lines = (iconImage.getHeight()
										/ lineHeight) + 1;
								StringBuffer newText = new StringBuffer();
								for (int i = 0; i < lines; i++)
									newText.append('\n');
								text = newText.append(text).toString();
							}
							wrapText(smallFont, GameConfig.screenWidth - 16 - 8 - 4, 120
									- boldFont.getHeight());
							maxScroll = (((lineCount - visibleLines + 3) * lineHeight) / scrollFactor) + 1;
							scrollOffset = 0;
							needsLayout = false;
						}
						break;
					case 5:
						// Blank lines are put in front of the help text to leave room for the
						// icon: a 30-pixel icon with 12-pixel lines gives 30/12 + 1 = 3 newlines,
						// which wrapText() turns into empty lines.
						needsLayout = true;
						text = GameMidlet.helpText;
						state = 15;
						if (needsLayout) {
							lineHeight = smallFont.getHeight();
							if (state == 15) {
								int lines = (iconImage.getHeight()
										/ lineHeight) + 1;
								StringBuffer newText = new StringBuffer();
								for (int i = 0; i < lines; i++)
									newText.append('\n');
								text = newText.append(text).toString();
							}
							wrapText(smallFont, GameConfig.screenWidth - 16 - 8 - 4, 120
									- boldFont.getHeight());
							maxScroll = (((lineCount - visibleLines + 3) * lineHeight) / scrollFactor) + 1;
							scrollOffset = 0;
							needsLayout = false;
						}
						break;
					}
				}
				// The main-menu cursor wraps over five items, or six with Resume.
				if (key == Canvas.KEY_NUM2 || (gameAction == Canvas.UP)) {
					cursor--;
					if (cursor < 0)
						cursor = 4 + (hasResume ? 1 : 0);
				}
				if (key == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
					cursor++;
					if (cursor >= 5 + (hasResume ? 1 : 0))
						cursor = 0;
				}
				// Back on the main menu asks for quit confirmation rather than leaving at once.
				if (key == GameConfig.backKey) {
					state = 17;
				}
				break;
			// A confirmed reset clears the scores and re-reads unlockedCount; either answer
			// returns to the scores screen.
			case 19:
				if (key == GameConfig.selectKey) {
					GameConfig.resetScores();
					unlockedCount = GameConfig.levelsUnlocked[GameConfig.difficulty];
					state = 13;
				}
				if (key == GameConfig.backKey) {
					state = 13;
				}
				break;
			// Music is stopped and closed before returning 5.
			case 17:
				if (key == GameConfig.selectKey) {
					if (music != null) {
						music.stop();
						music.close();
					}
					return 5;
				}
				if (key == GameConfig.backKey) {
					state = 18;
				}
			}
		} else {
			// A release, or any key during the intro, stops held-key scrolling.
			scrollDir = 0;
		}
		return 0;
	}

	/**
	 * Stops music and scrolling on every call; hidden makes show() restart the music only once
	 * after each hide.
	 */
	public final void hide() {
		scrollDir = 0;
		music.stop();
		if (hidden)
			return;
		hidden = true;
	}

	/**
	 * The constructor sets hidden, so the first show() starts the music when sound is on.
	 */
	public final void show() {
		if (!hidden)
			return;
		hidden = false;
		if (GameConfig.soundOn) {
			music.play(-1);
		}
	}

	/**
	 * Opens the quit confirmation directly; the next handleKey() decides between returning 5 and
	 * going back to the main menu.
	 */
	public final void showExit() {
		state = 17;

	}

}
