/** The player's progress over the world's levels. */
public class Progress {

    public static boolean[] unlocked = new boolean[GameState.LEVEL_COUNT];
    public static boolean[] opened = new boolean[GameState.LEVEL_COUNT];
    public static byte[][] marks = new byte[GameState.LEVEL_COUNT][3];
}
