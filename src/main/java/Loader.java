public class Loader {

    // Checked by the loading screen's last world-map step; nothing sets it yet.
    public static Object loaded;
}
