/*
 * Each paint clears the 176 x 208 canvas to black, then draws every map frame that is not null at
 * the x and y held in that frame's layout row. The update, key and state hooks do nothing.
 */
import javax.microedition.lcdui.Graphics;

/** The stage (type 0): paints the current level's map frames that the loading screen prerendered. */
public class StageScreen extends Screen {

    public StageScreen() {
        type = 0;
    }

    public void setGame(Game game) {
        Screen.game = game;
    }

    public void paint() {
        fillRect(0, 0, 0, 176, 208, 0);
        for (int i = 0; i < MapViewer.frames.length; i++) {
            if (MapViewer.frames[i] != null) {
                // layout rows are indexed like frames, so row i must exist for each frame i that
                // is set.
                graphics.drawImage(MapViewer.frames[i], MapViewer.layout[i][1], MapViewer.layout[i][2], Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public void update() {
    }

    public void release() {
    }

    public void changeState(byte oldState, byte newState) {
    }

    public void keyPressed(int key) {
    }

    public void keyReleased(int key) {
    }
}
