/** The info bar's measures. */
public class InfoBar {

    // [9]: the skills in each monster record.
    public static int[] stats = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 2};
    // Where the loading screen's percentage text sits.
    public static int baseX = 0;
    public static int offsetY = 0;
}
