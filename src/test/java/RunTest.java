/*
 * Starts the game headless in MicroEmulator, with records kept in memory and properties from
 * game.jad, while its loop runs on its own thread. The test thread sends key presses and uses
 * waitFor to poll until the loop reaches the expected screen and state. Emulator messages are
 * captured through a listener, and the last word of each is kept as the requested URL. After exit,
 * the frame counter must stop advancing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The game as MicroEmulator starts it: the MIDlet with its JAD, the loop on its own thread. */
public class RunTest {

    /**
     * Polls every 20 ms, up to 500 times (about 10 s), then asserts both conditions, so a timeout
     * fails showing the actual screen and state.
     */
    static void waitFor(Screen screen, int state) throws InterruptedException {
        for (int i = 0; i < 500 && (Game.screen != screen || screen.state != state); i++) {
            Thread.sleep(20);
        }
        assertSame(screen, Game.screen);
        assertEquals(state, screen.state);
    }

    @Test
    public void midletRunsTheGameAndMoreGamesRequestsTheJadUrl() throws Exception {
        final Vector urls = new Vector();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                // Keeps only the text after the last space. Text with no space is kept whole.
                urls.addElement(text.substring(text.lastIndexOf(' ') + 1));
            }
        });
        org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "--propertiesjad", "game.jad", "GameMIDlet"});
        GameMIDlet midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        Game game = midlet.game;
        waitFor(game.menu, 6);
        assertSame(game, Display.getDisplay(midlet).getCurrent());
        game.keyPressed(-7);
        waitFor(game.menu, 1);

        // Entry 2 is more games.
        game.keyPressed(-4);
        game.keyPressed(-4);
        game.keyPressed(-5);
        // Entry 6, exit, then the exit prompt, where fire opens more games and ends the game.
        game.keyPressed(-3);
        game.keyPressed(-3);
        game.keyPressed(-3);
        game.keyPressed(-5);
        game.keyPressed(-7);
        assertEquals(-8, game.menu.state);
        game.keyPressed(-5);
        // Polls for up to about 2 s, because the menu entry and the exit prompt each request the
        // URL once.
        for (int i = 0; i < 100 && urls.size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, urls.size());
        assertEquals("http://localhost/games", urls.elementAt(0));
        assertEquals("http://localhost/games", urls.elementAt(1));
        // A frame count unchanged after 200 ms shows the game loop has ended.
        int frame = game.frame;
        Thread.sleep(200);
        assertEquals(frame, game.frame);
    }
}
