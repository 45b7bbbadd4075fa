import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Utils {

    /** Graphics.drawRegion, with the same arguments after the Graphics. */
    public static void drawSprite(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
    }
}
