import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real GameMidlet with the jad's properties on MicroEmulator's headless phone, in the
 * tests' own class loader, then stands in for GameConfig's frame loop: another screen covers the
 * canvas, and once the loop has paused it for good (after its first 50 frames), the tests hand
 * keys to handleKey and paint the frames themselves.
 */
final class Phone {

    static GameConfig config;
    static Graphics screen;

    static void start() throws Exception {
        // The emulator is started once per JVM, and later test classes reuse it.
        if (config != null) {
            return;
        }
        // "--appclassloader system" loads GameMidlet in this class loader, so the tests see the
        // same statics the game uses.
        Headless.main(new String[]{"--device", "phone/device.xml", "--propertiesjad", "target/reveal.jad",
            "--appclassloader", "system", "GameMidlet"});
        // Wait until the canvas is on screen before covering it.
        while (GameConfig.getInstance() == null || !GameConfig.getInstance().isShown()) {
            Thread.sleep(10);
        }
        config = GameConfig.getInstance();
        // Covering the canvas makes the frame loop pause instead of painting.
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).setCurrent(new Form(""));
        // Wait until the loop has paused past its first 50 frames, so that only the tests drive
        // handleKey and paint.
        while (((Integer) get(config, "pauseCount")).intValue() <= 52) {
            Thread.sleep(50);
        }
        // Frames draw into a 176 x 220 off-screen image.
        screen = Image.createImage(176, 220).getGraphics();
    }

    /** A new main menu, as GameConfig makes one when a game goes back to it. */
    static MenuScreen mainMenu() throws Exception {
        GameConfig.state = GameConfig.GAMESTATE_MENU;
        set(config, "menu", new MenuScreen(GameConfig.saveExists));
        return menu();
    }

    static void press(int key) {
        // A press is a key down followed by a key up.
        config.handleKey(key, true);
        config.handleKey(key, false);
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            config.paint(screen);
        }
    }

    static MenuScreen menu() throws Exception {
        return (MenuScreen) get(config, "menu");
    }

    static Game game() throws Exception {
        return (Game) get(config, "game");
    }

    /** The menu's screen: 12 settings, 13 scores, 14 about, 15 help, 16 girls, 17 quit, 18 main, 19 reset. */
    static int screen() throws Exception {
        // state is static on MenuScreen, hence the null object.
        return ((Byte) get(null, "state", MenuScreen.class)).intValue();
    }

    static Object get(Object o, String name) throws Exception {
        return get(o, name, o.getClass());
    }

    /**
     * The class is passed in for static fields, where there is no object to take it from.
     */
    static Object get(Object o, String name, Class c) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    static void call(Object o, String name) throws Exception {
        Method m = o.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(o);
    }
}
