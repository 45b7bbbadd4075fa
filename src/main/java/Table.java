import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/** The game's tables, read from /bin/table.bin, and its texts, read from /bin/text.bin. */
public class Table {

    // [0] start level, [1] start stage, [8] points per unit, [14] chapter count.
    public static int[] config;
    // The level ids (Integer) loaded at a new game.
    public static Vector activeIds;

    /**
     * table.bin: a count and that many config ints, then a count and that many level ids (shorts).
     * text.bin: a group count, then per group a count and that many UTF strings.
     */
    public static void load() {
        try {
            DataInputStream in = new DataInputStream(Table.class.getResourceAsStream("/bin/table.bin"));
            config = new int[in.readShort()];
            for (int i = 0; i < config.length; i++) {
                config[i] = in.readInt();
            }
            activeIds = new Vector();
            for (int i = in.readShort(); i > 0; i--) {
                activeIds.addElement(new Integer(in.readShort()));
            }
            in.close();

            in = new DataInputStream(Table.class.getResourceAsStream("/bin/text.bin"));
            Screen.texts = new String[in.readShort()][];
            for (int i = 0; i < Screen.texts.length; i++) {
                Screen.texts[i] = new String[in.readShort()];
                for (int j = 0; j < Screen.texts[i].length; j++) {
                    Screen.texts[i][j] = in.readUTF();
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
