import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** The game's text: the phone's own font, drawn on Screen.graphics. */
public class GameFont {

    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    public int stringWidth(String text) {
        return font.stringWidth(text);
    }

    /**
     * Draws text with its top at y, left-aligned at x (align 0) or centred on it (align 2), in color,
     * first ringed with outlineColor when outline is set. style is not used: this font has one.
     */
    public void draw(String text, int x, int y, int align, int style, int outlineColor, int color, boolean outline) {
        Graphics g = Screen.graphics;
        int anchor = (align == 2 ? Graphics.HCENTER : Graphics.LEFT) | Graphics.TOP;
        g.setFont(font);
        if (outline) {
            g.setColor(outlineColor);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x, y - 1, anchor);
            g.drawString(text, x, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}
