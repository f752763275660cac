/*
 * Drives the started game through its intro and main menu with key presses, checking which menu
 * screen each item opens.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

    @Test
    public void theIntroRunsThenTheMainMenuOpensItsItemsInOrder() throws Exception {
        Phone.start();
        Phone.press(GameConfig.selectKey);
        assertEquals("keys wait for the intro", 18, Phone.screen());
        // Painting 20 frames lets the intro finish, so keys reach the menu afterwards.
        Phone.frames(20);

        int[] screens = {16, 12, 13, 14, 15};
        for (int item = 0; item < screens.length; item++) {
            // A new menu starts its cursor on the first item, so pressing 8 item times reaches
            // that item.
            Phone.mainMenu();
            for (int i = 0; i < item; i++) {
                Phone.press(Canvas.KEY_NUM8);
            }
            Phone.press(GameConfig.selectKey);
            assertEquals(screens[item], Phone.screen());
        }
        Phone.mainMenu();
        Phone.press(Canvas.KEY_NUM2);
        Phone.press(GameConfig.selectKey);
        assertEquals("up from the first item is the last", 15, Phone.screen());

        // With a kept game, select on the first item returns 4.
        assertEquals("a kept game is resumed first", 4, new MenuScreen(true).handleKey(GameConfig.selectKey, 0, true));
    }
}
