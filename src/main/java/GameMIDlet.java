import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** Starts the game: one Game, shown full screen, with its loop on a thread of its own. */
public class GameMIDlet extends MIDlet {

    Game game;

    protected void startApp() {
        if (game == null) {
            game = new Game(this);
            new Thread(game).start();
        }
        Display.getDisplay(this).setCurrent(game);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
