import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;

/** Sets MicroEmulator's device up once per JVM; each test starts a Game and ticks its loop itself. */
public abstract class GameTest {

    static Game game;

    @BeforeClass
    public static void setUpDevice() {
        org.microemu.app.Headless.main(new String[]{"--rms", "memory"});
    }

    /** Starts the game and plays it into the main menu: the sound prompt answered "off", the intro run. */
    static MenuScreen startInMenu() {
        game = new Game(new GameMIDlet());
        tickUntil(game.menu, 6);
        game.keyPressed(-7);
        tickUntil(game.menu, 1);
        return game.menu;
    }

    static void tick(int count) {
        for (int i = 0; i < count; i++) {
            game.tick();
        }
    }

    /** Ticks (painting each frame) until the screen is current in that state; returns the ticks taken. */
    static int tickUntil(Screen screen, int state) {
        int ticks = 0;
        while (Game.screen != screen || screen.state != state) {
            if (++ticks > 1000) {
                throw new AssertionError("state " + state + " not reached; at " + Game.screen.state);
            }
            game.tick();
            paint();
        }
        return ticks;
    }

    /** Paints the current screen as the canvas does, into an image. */
    static Image paint() {
        Image image = Image.createImage(176, 208);
        game.paint(image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
