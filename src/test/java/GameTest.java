import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;

/** Sets MicroEmulator's device up once per JVM; each test starts a Game and ticks its loop itself. */
public abstract class GameTest {

    static Game game;

    @BeforeClass
    public static void setUpDevice() {
        org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--propertiesjad", "game.jad"});
    }

    /** A game past its start, in the menu's state 1. */
    static MenuScreen startInMenu() {
        game = new Game(new GameMIDlet());
        tick(4);
        game.menu.switchState(game.menu.state, (byte) 1);
        return game.menu;
    }

    static void tick(int count) {
        for (int i = 0; i < count; i++) {
            game.tick();
        }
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
