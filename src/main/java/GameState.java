import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** The world map (type 2): the levels, the slots they are set up in, and the level being played. */
public class GameState extends Screen {

    public static final int LEVEL_COUNT = 8;

    // One per level id.
    public Level[] levelStates = new Level[LEVEL_COUNT];
    public Vector queue = new Vector();
    public Vector history = new Vector();
    public int focusedLevel = -1;
    public static Slot[] slots = new Slot[4];
    // The level being played.
    public static Level current;

    public GameState() {
        type = 2;
        for (int i = 0; i < levelStates.length; i++) {
            levelStates[i] = new Level();
        }
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new Slot();
        }
    }

    /**
     * /lv/<id>.bin: slot index (byte, -1 for none), anchor (short), tier (byte), then the level's
     * monsters and its party's members, each a count (byte) and per monster its record index (short),
     * its sound id (short) and whether it is targeted (boolean). A party with no members is none.
     */
    public void loadLevel(int id) {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/lv/" + id + ".bin"));
        Level level = levelStates[id];
        try {
            level.id = id;
            level.slotIndex = in.readByte();
            level.anchor = in.readShort();
            level.tier = in.readByte();
            level.monsters = readMonsters(in);
            level.party = new Party();
            level.party.members = readMonsters(in);
            if (level.party.members.length == 0) {
                level.party = null;
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Monster[] readMonsters(DataInputStream in) throws IOException {
        Monster[] list = new Monster[in.readByte()];
        for (int i = 0; i < list.length; i++) {
            list[i] = new Monster();
            list[i].index = in.readShort();
            list[i].soundId = in.readShort();
            list[i].targeted = in.readBoolean();
        }
        return list;
    }

    /** Makes the loaded level current at that stage, with its monsters and its map layout. */
    public void init(int level, int stage) {
        current = levelStates[level];
        current.stage = stage;
        monsters = current.monsters;
        MapViewer.load(level);
        active = true;
    }

    public void setGame(Game game) {
        Screen.game = game;
    }

    public void paint() {
        fillRect(0, 0, 0, 176, 208, 0);
        graphics.drawImage(backgrounds[1], 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].levelId >= 0) {
                drawBox(slots[i].anchor, 40 + slots[i].slotIndex * 40, 16, 16, 0xfff872);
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
