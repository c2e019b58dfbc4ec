/*
 * Holds one page of wrapped text in static fields, so only one page is open at a time. open wraps
 * the text and resets the scroll, scroll moves the offset within the text height, draw clips to
 * the view box and paints the lines that overlap it, and close drops the lines so that draw paints
 * nothing.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A static page of scrolling text (menu intro and about, in-game help). */
public class ScrollView {
    public static Vector lines;
    public static int viewX;
    public static int viewY;
    public static int viewWidth;
    public static int viewHeight;
    public static int offset;

    /** Wraps text (lines split at '\n') to width w; icon is not drawn. */
    public static void open(String text, Image icon, int x, int y, int w, int h) {
        viewX = x;
        viewY = y;
        viewWidth = w;
        viewHeight = h;
        offset = 0;
        lines = new Vector();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
                continue;
            }
            // A character that would push the line past w starts a new line first, so no line is
            // wider than w unless one character alone is.
            if (BaseScreen.font.stringWidth(line.toString() + c) > w) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        // Text after the last '\n' still becomes a line; a text ending in '\n' gets no empty last
        // line.
        if (line.length() > 0)
            lines.addElement(line.toString());
    }

    public static void scroll(int dy) {
        int max = lines.size() * BaseScreen.lineHeight() - viewHeight;
        offset += dy;
        if (offset > max)
            offset = max;
        // Clamping to 0 comes last, so text shorter than the view, where max is negative, stays at
        // offset 0.
        if (offset < 0)
            offset = 0;
    }

    public static void close() {
        lines = null;
    }

    public static void draw(Graphics g) {
        if (lines == null)
            return;
        int lh = BaseScreen.lineHeight();
        g.setFont(BaseScreen.font);
        g.setColor(0xffffff);
        g.setClip(viewX, viewY, viewWidth, viewHeight);
        for (int i = 0; i < lines.size(); i++) {
            int y = viewY + i * lh - offset;
            if (y + lh > viewY && y < viewY + viewHeight)
                g.drawString((String) lines.elementAt(i), viewX, y, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);
    }
}
