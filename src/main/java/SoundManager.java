/*
 * load reads a sound resource fully into the sounds table under an Integer id. play looks that id
 * up, closes whatever player is open through stop, and starts a new MIDI player on the stored
 * bytes. instance, player, track and loopCount are shared by every caller, and a sound must be
 * loaded before play can find it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Keeps the bytes of each sound once and plays them as MIDI, one track at a time. */
public class SoundManager {

    /**
     * The object that Screen.playMusic and Screen.stopMusic go through.
     */
    public static SoundManager instance = new SoundManager();

    /**
     * Maps an Integer id to a byte[]; entries are only ever added, never removed.
     */
    Hashtable sounds = new Hashtable();
    Player player;
    // The track playing and the loop count it was given (-1 loops for ever); -1 when none plays.
    int track = -1;
    /**
     * stop clears track but not this, so after a stop it still holds the last count played.
     */
    int loopCount;

    public void load(String path, int id) {
        Integer key = new Integer(id);
        // An id already stored and a missing resource both give null, and in both cases the table
        // is left as it was.
        InputStream in = sounds.containsKey(key) ? null : getClass().getResourceAsStream(path);
        if (in == null) {
            return;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            // Copies 512 bytes at a time until read returns -1 at end of stream.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            in.close();
            // On a read failure nothing is stored, so a later load of the id tries again.
            sounds.put(key, out.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play(int id, int loopCount) {
        // Stopping first means that playing an id that was never loaded still silences the current
        // track and leaves track at -1.
        stop();
        byte[] data = (byte[]) sounds.get(new Integer(id));
        if (data == null) {
            return;
        }
        try {
            player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
            player.setLoopCount(loopCount);
            player.start();
            track = id;
            this.loopCount = loopCount;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
        track = -1;
    }
}
