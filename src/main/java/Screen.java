import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Base of every screen: what each screen keeps, what all of them share, the hand-over between them
 * and the drawing helpers. Screen types: 0 stage, 1 menu, 2 world map, 3 loading.
 */
public abstract class Screen {

    public byte type;
    public byte state;
    // The state this screen enters when the game loop hands control to it.
    public byte entryState;
    public int tickCount;
    public int phaseTicks;
    public int frame;

    public static Game game;
    // The Graphics being painted.
    public static Graphics graphics;
    public static GameFont font;
    public static String[][] texts;
    // False from a hand-over until the game loop has made the new screen enter its state.
    public static boolean changed;
    public static int timer;
    public static boolean soundEnabled;
    public static long playTime;
    public static int selectedIndex;
    // The level id saved in each of the three save slots, -1 for an empty slot.
    public static int[] slotIds = new int[]{-1, -1, -1};
    public static Image[] logoImages = new Image[17];
    public static Image[] menuImages = new Image[1];
    public static Image[] sheets = new Image[25];
    public static Image[] images = new Image[1];
    public static Image[] backgrounds = new Image[8];
    // The sounds that every menu state change loads: the menu music and the sound-prompt track.
    public static int[] fileNames = new int[]{0, 14};
    public static Unit[] units = new Unit[8];
    public static int[] team = new int[4];
    public static int leaderId;
    public static int teamCount;
    public static int unitsOwned;
    // The world's monsters.
    public static Monster[] monsters;
    public static int selected;
    // The bar: active while a game is under way, the index it shows, and its cursor.
    public static boolean active;
    public static int index;
    public static int lastIndex = -1;
    public static int cursorX;
    public static int cursorY;
    // Each chapter's text, as lines wrapped to the chapter box.
    public static String[][] chapters;

    public abstract void setGame(Game game);

    public abstract void paint();

    public abstract void update();

    public abstract void release();

    public abstract void changeState(byte oldState, byte newState);

    public abstract void keyPressed(int key);

    public abstract void keyReleased(int key);

    public void switchState(byte oldState, byte newState) {
        state = newState;
        changeState(oldState, newState);
    }

    /** Returns null when the resource is absent. */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }

    /** Loads "/dir/id.png" into target[id] for each id. */
    public static void loadImages(Image[] target, int[] ids, String dir) {
        for (int i = 0; i < ids.length; i++) {
            target[ids[i]] = loadImage("/" + dir + "/" + ids[i] + ".png");
        }
    }

    public static void freeImages(Image[] target, int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            target[ids[i]] = null;
        }
    }

    /** The last argument is 0 at every call and not used. */
    public static void fillRect(int color, int x, int y, int width, int height, int unused) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    /** Draws the width x height region of image at (srcX, srcY) with its top left at (x, y). */
    public static void drawImage(Image image, int x, int y, int width, int height, int srcX, int srcY) {
        Utils.drawSprite(graphics, image, srcX, srcY, width, height, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws tile number tile of a sheet cut into width x height tiles, row by row. */
    public static void drawTile(Image sheet, int tile, int x, int y, int width, int height) {
        int columns = sheet.getWidth() / width;
        drawImage(sheet, x, y, width, height, tile % columns * width, tile / columns * height);
    }

    public static void drawBox(int x, int y, int width, int height, int color) {
        fillRect(color, x, y, width, height, 0);
        graphics.setColor(0);
        graphics.drawRect(x, y, width - 1, height - 1);
    }

    public static void drawPanel(int x, int y, int width, int height, int color) {
        drawBox(x, y, width, height, color);
    }

    public static void drawBar(int x, int y, int width, int height, int color) {
        drawBox(x, y, width, height, color);
    }

    public static void drawFrameBorder(int x, int y) {
        graphics.setColor(0x4a2a00);
        graphics.drawRect(x, y, 175 - 2 * x, 207 - 2 * y);
    }

    /** Draws text at (x + offset, y). */
    public static void drawText(String text, int color, int x, int y, int offset, int align) {
        font.draw(text, x + offset, y, align, 0, 0, color, false);
    }

    public static void drawLoading() {
        drawEntry(texts[20][4], 38, 130, 100, true);
    }

    public static void drawWaiting() {
        drawEntry(texts[20][5], 38, 130, 100, true);
    }

    /** A box with its text centred; the marked one is lit. */
    private static void drawEntry(String text, int x, int y, int width, boolean marked) {
        drawBox(x, y, width, 28, marked ? 0xfff872 : 0xc8a060);
        font.draw(text, x + width / 2, y + 7, 2, 1, 0, 0, false);
    }

    public static void drawSaveSlots(int x, int y, boolean marked) {
        for (int i = 0; i < slotIds.length; i++) {
            drawEntry(slotIds[i] < 0 ? texts[20][0] : texts[20][1] + slotIds[i], x + 14, y + 50 + i * 36, 148, marked && i == selectedIndex);
        }
    }

    public static void drawSoundOptions(int x, int y, int cursor) {
        for (int i = 0; i < 2; i++) {
            drawEntry(texts[20][2 + i], x + 44, y + 70 + i * 36, 88, i == cursor);
        }
    }

    public static void drawChapters(int x, int y, int cursor) {
        drawPanel(x + 10, y + 30, 156, 140, 0xf0a04a);
        for (int line = 0; line < chapters[cursor].length; line++) {
            font.draw(chapters[cursor][line], x + 14, y + 35 + line * 16, 0, 1, 0, 0, false);
        }
    }

    public static void initChapters(int count) {
        chapters = new String[count][];
    }

    /** Wraps text into lines no wider than width, as many as height holds at 16 px a line. */
    public static void setChapterText(String text, int width, int height, int chapter) {
        Vector lines = new Vector();
        int start = 0;
        for (int end = 1; end <= text.length() && lines.size() < height / 16; end++) {
            if (end == text.length() || font.stringWidth(text.substring(start, end + 1)) > width) {
                lines.addElement(text.substring(start, end));
                start = end;
            }
        }
        chapters[chapter] = new String[lines.size()];
        lines.copyInto(chapters[chapter]);
    }

    /**
     * A save is record 1 of the record store "save" + slot: the level id (short), the stage (byte)
     * and the play time (long).
     */
    private static DataInputStream openSave(int slot) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore("save" + slot, false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(record));
    }

    public static void readSaves() {
        for (int i = 0; i < slotIds.length; i++) {
            try {
                slotIds[i] = openSave(i).readShort();
            } catch (Exception e) {
                slotIds[i] = -1;
            }
        }
    }

    public static void loadGame(int slot) {
        try {
            DataInputStream in = openSave(slot);
            int level = in.readShort();
            game.gameState.loadLevel(level);
            game.gameState.init(level, in.readByte());
            playTime = in.readLong();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showMoreGames() {
        try {
            game.midlet.platformRequest(game.midlet.getAppProperty("More-Games-URL"));
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void playMusic(int id, int loopCount) {
        SoundManager.instance.play(id, loopCount);
    }

    public static void stopMusic() {
        SoundManager.instance.stop();
    }

    public static void setCursor(int x, int y) {
        cursorX = x;
        cursorY = y;
    }

    public static void setStage(int stage) {
        index = stage;
    }
}
