import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: shows BaseScreen.current, the main menu first, and runs a
 * frame loop (keys for the frame, update, then paint through render) that runs until the menu
 * sets BaseScreen.exitRequested.
 */
public class GameMIDlet extends MIDlet implements Runnable {
    public static GameMIDlet midlet;
    public static MidiPlayer midPlayer;
    public static boolean suspended;
    public static boolean audioOff;
    public static final int FRAME_MS = 50;

    protected void startApp() {
        if (midlet == this) {
            BaseScreen.current.onResume();
            return;
        }
        midlet = this;
        BaseScreen.exitRequested = false;
        BaseScreen.showScreen("ScreenP00_Menu");
        new Thread(this).start();
    }

    protected void pauseApp() {
        BaseScreen.current.onPause();
    }

    protected void destroyApp(boolean unconditional) { }

    public void run() {
        while (!BaseScreen.exitRequested) {
            long start = System.currentTimeMillis();
            try {
                BaseScreen.nextFrame();
                BaseScreen.current.update();
                BaseScreen.current.repaint();
                BaseScreen.current.serviceRepaints();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            long rest = FRAME_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 10 ? rest : 10);
            }
            catch(InterruptedException e) { }
        }
        notifyDestroyed();
    }
}
