import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The screen base, a full-screen Canvas. GameMIDlet runs the current screen: once a frame update(),
 * then render(Graphics) through paint. Keys are bit masks: bit n is digit key n (0..9), 0x800 '*', 0x1000 UP,
 * 0x2000 DOWN, 0x4000 LEFT, 0x8000 RIGHT, 0x10000 FIRE, 0x20000 right soft key, 0x40000 left
 * soft key; a mask with several bits asks for any of them, and -1 for any key.
 */
public abstract class BaseScreen extends Canvas {
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static BaseScreen current;
    /** Set by the menu to end the program; GameMIDlet then ends the MIDlet. */
    public static boolean exitRequested;
    /** Set by the game screen to leave for the menu; cleared by showScreen. */
    private static boolean leaveRequested;
    public static boolean dirty;
    public static boolean inputEnabled = true;
    public static boolean soundEnabled = true;
    /** Keys held down now. */
    public static int heldKeys;
    /** Keys pressed since the last frame began (written by the key events). */
    public static int newKeys;
    /** Keys pressed for this frame: what isKeyPressed reads. */
    public static int lastKeys;
    public static boolean transitionInit;
    public static boolean fadeIn;
    public static final int FADE_STEPS = 8;
    public static int fadeStep = FADE_STEPS;

    public abstract void update();

    public abstract void render(Graphics g);

    public abstract void onPause();

    public void onResume() { }

    protected void paint(Graphics g) {
        render(g);
    }

    protected void keyPressed(int keyCode) {
        keyDown(keyMask(keyCode));
    }

    protected void keyReleased(int keyCode) {
        keyUp(keyMask(keyCode));
    }

    public int keyMask(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
            return 1 << (keyCode - KEY_NUM0);
        if (keyCode == KEY_STAR)
            return 0x800;
        if (keyCode == -6)
            return 0x40000;
        if (keyCode == -7)
            return 0x20000;
        switch(getGameAction(keyCode)) {
        case UP:
            return 0x1000;
        case DOWN:
            return 0x2000;
        case LEFT:
            return 0x4000;
        case RIGHT:
            return 0x8000;
        case FIRE:
            return 0x10000;
        }
        return 0;
    }

    public static void showScreen(String name) {
        leaveRequested = false;
        try {
            current = (BaseScreen) Class.forName(name).newInstance();
            current.setFullScreenMode(true);
            Display.getDisplay(GameMIDlet.midlet).setCurrent(current);
        }
        catch(ClassNotFoundException e) {
            e.printStackTrace();
        }
        catch(InstantiationException e) {
            e.printStackTrace();
        }
        catch(IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void requestLeave() {
        leaveRequested = true;
    }

    public static boolean isLeaveRequested() {
        return leaveRequested;
    }

    public static void reportError(String where) {
        System.out.println("error in " + where);
    }

    // ---- keys ----

    public static synchronized void keyDown(int mask) {
        heldKeys |= mask;
        newKeys |= mask;
    }

    public static synchronized void keyUp(int mask) {
        heldKeys &= ~mask;
    }

    /** Called by GameMIDlet at the start of every frame. */
    public static synchronized void nextFrame() {
        lastKeys = newKeys;
        newKeys = 0;
    }

    public static boolean isKeyPressed(int mask) {
        return (lastKeys & mask) != 0;
    }

    public static boolean keyHeld(int mask) {
        return (heldKeys & mask) != 0;
    }

    public static synchronized void clearKeys() {
        lastKeys = 0;
        newKeys = 0;
        heldKeys = 0;
    }

    public static boolean canInput() {
        return inputEnabled && isTransitionDone();
    }

    // ---- transitions: a black curtain over fadeStep frames, drawn by drawOverlay ----

    public static void startTransition() {
        transitionInit = true;
        fadeIn = false;
    }

    public static boolean isTransitionDone() {
        return !transitionInit && fadeStep >= FADE_STEPS;
    }

    /** The last drawing call of a frame: the fade in (curtain opening) or out (closing). */
    public static void drawOverlay(Graphics g) {
        if (transitionInit) {
            transitionInit = false;
            fadeStep = 0;
        }
        if (fadeStep >= FADE_STEPS)
            return;
        fadeStep++;
        int h = (fadeIn ? FADE_STEPS - fadeStep : fadeStep) * (screenHeight / 2) / FADE_STEPS;
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, h);
        g.fillRect(0, screenHeight - h, screenWidth, h);
    }

    // ---- text and drawing ----

    public static int lineHeight() {
        return font.getHeight();
    }

    public static int stringWidth(String s) {
        return font.stringWidth(s);
    }

    public static void clearScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /** White text, top-left at (x, y). */
    public static void drawText(Graphics g, String s, int x, int y) {
        g.setFont(font);
        g.setColor(0xffffff);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Text in color with a one-pixel outline in outlineColor. */
    public static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int outlineColor) {
        g.setFont(font);
        g.setColor(outlineColor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /** The left soft key label (confirm) with its bottom-left corner at (x, y). */
    public static void drawLeftCorner(Graphics g, int x, int y) {
        drawText(g, "确定", x + 2, y - 2, Graphics.BOTTOM | Graphics.LEFT, 0xffffff, 0x000000);
    }

    /** The right soft key label (back) with its bottom-right corner at (x, y). */
    public static void drawRightCorner(Graphics g, int x, int y) {
        drawText(g, "返回", x - 2, y - 2, Graphics.BOTTOM | Graphics.RIGHT, 0xffffff, 0x000000);
    }

    public static void drawConfirmKey(Graphics g) {
        drawLeftCorner(g, 0, screenHeight);
    }

    public static void drawBackKey(Graphics g) {
        drawRightCorner(g, screenWidth, screenHeight);
    }
}
