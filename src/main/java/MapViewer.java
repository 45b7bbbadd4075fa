import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/** The current level's map: its sprite sheets, its frames and each frame's layout row. */
public class MapViewer {

    public static Image[] sprites = new Image[0];
    public static Image[] frames = new Image[0];
    // Row i: frame i's values in /man/<id>.ff: sheet, x, y, width, height and, in six-value rows, transform.
    public static short[][] layout;

    /**
     * /man/<id>.ff: a 4-byte header, a count and that many sprite ids (shorts), then a frame count and
     * per frame a value count (byte) and that many values (shorts).
     */
    public static void load(int id) {
        DataInputStream in = new DataInputStream(MapViewer.class.getResourceAsStream("/man/" + id + ".ff"));
        try {
            in.readInt();
            in.skip(in.readShort() * 2);
            layout = new short[in.readShort()][];
            for (int i = 0; i < layout.length; i++) {
                layout[i] = new short[in.readByte()];
                for (int j = 0; j < layout[i].length; j++) {
                    layout[i][j] = in.readShort();
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
