import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The canvas and its loop: each tick updates the current screen, then paints it; keys go to it. */
public class Game extends Canvas implements Runnable {

    public static Screen screen;
    // Ticks so far.
    public int frame;
    public boolean quitRequested;
    public GameMIDlet midlet;
    public LoadScreen screenManager = new LoadScreen();
    public GameState gameState = new GameState();
    public StageScreen stageScreen = new StageScreen();
    public MenuScreen menu = new MenuScreen();

    public Game(GameMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        Table.load();
        Screen.font = new GameFont();
        screenManager.setGame(this);
        gameState.setGame(this);
        stageScreen.setGame(this);
        menu.setGame(this);
        screenManager.switchTo(null, menu, (byte) 7);
    }

    public void run() {
        while (!quitRequested) {
            tick();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        midlet.notifyDestroyed();
    }

    public void tick() {
        screen.update();
        // A screen that has just taken over enters its state before it is first painted.
        if (!Screen.changed) {
            Screen.changed = true;
            screen.switchState(screen.state, screen.entryState);
        }
        frame++;
        repaint();
        serviceRepaints();
    }

    protected void paint(Graphics g) {
        Screen.graphics = g;
        screen.paint();
    }

    protected void keyPressed(int key) {
        screen.keyPressed(key);
    }

    protected void keyReleased(int key) {
        screen.keyReleased(key);
    }

    /** Draws the lines one under another, centred in the box (x, y, width, height). */
    public void drawTextLines(String[] lines, int x, int color, int lineHeight, int y, int width, int height, int anchor) {
        Screen.graphics.setColor(color);
        int top = y + (height - lines.length * lineHeight) / 2;
        for (int i = 0; i < lines.length; i++) {
            Screen.graphics.drawString(lines[i], x + width / 2, top + i * lineHeight, anchor);
        }
    }
}
