import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;

/**
 * Starts the real GameMIDlet once in MicroEmulator's headless device (record stores in memory) and
 * drives it the way a player does: key codes into the current screen's canvas, one key at a time.
 */
public abstract class GameTestBase {
    interface Check {
        boolean ok() throws Exception;
    }

    static boolean started;

    @BeforeClass
    public static void startEmulator() throws Exception {
        if (!started) {
            started = true;
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320",
                "--appclassloader", "system", "GameMIDlet"});
        }
        waitFor("menu", 20000, () -> BaseScreen.current != null);
    }

    static void waitFor(String what, long ms, Check check) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    static void sleep(long ms) throws InterruptedException {
        Thread.sleep(ms);
    }

    /** Presses and releases one key; the game reads it on its next frame. */
    static void key(int keyCode) throws Exception {
        BaseScreen screen = BaseScreen.current;
        screen.keyPressed(keyCode);
        sleep(3 * GameMIDlet.FRAME_MS);
        screen.keyReleased(keyCode);
        sleep(3 * GameMIDlet.FRAME_MS);
    }

    static void action(int gameAction) throws Exception {
        key(BaseScreen.current.getKeyCode(gameAction));
    }

    static void fire() throws Exception { action(Canvas.FIRE); }
    static void left() throws Exception { action(Canvas.LEFT); }
    static void right() throws Exception { action(Canvas.RIGHT); }
    static void up() throws Exception { action(Canvas.UP); }
    static void down() throws Exception { action(Canvas.DOWN); }
    static void leftSoft() throws Exception { key(-6); }
    static void rightSoft() throws Exception { key(-7); }

    static ScreenP00_Menu menu() throws Exception {
        if (!(BaseScreen.current instanceof ScreenP00_Menu))
            BaseScreen.showScreen("ScreenP00_Menu");
        final ScreenP00_Menu menu = (ScreenP00_Menu) BaseScreen.current;
        waitFor("main menu", 5000, () -> menu.screenState == 7 && BaseScreen.isTransitionDone());
        return menu;
    }

    /** From the main menu: new game, the highlighted head, any key, then the loaded board. */
    static ScreenP00_Game newGame() throws Exception {
        menu();
        fire();
        waitFor("head choice", 5000, () -> ((ScreenP00_Menu) BaseScreen.current).screenState == 0);
        fire();
        waitFor("opponents chosen", 20000, () -> ScreenP00_Menu.stage == 6);
        key(Canvas.KEY_NUM5);
        ScreenP00_Game game = game();
        // Keeps the slot-0 item off the board (it would land on a random node after the first
        // turn); tests put the items they need on the board themselves.
        ScreenP00_Game.itemRespawning = false;
        return game;
    }

    /** Waits for the game screen to finish loading and to offer the human's turn menu. */
    static ScreenP00_Game game() throws Exception {
        waitFor("game screen", 5000, () -> BaseScreen.current instanceof ScreenP00_Game);
        final ScreenP00_Game game = (ScreenP00_Game) BaseScreen.current;
        waitFor("loaded turn menu", 30000, () -> game.loaded && game.currentState == 0 && game.hudShown);
        return game;
    }

    /** Puts player p on node, facing the next one as the level load places pieces, its die preset to steps. */
    static void place(ScreenP00_Game game, Player p, int node, int steps) throws Exception {
        p.waypoint = node;
        p.posX = ActorManager.nodes[node].posX;
        p.posY = ActorManager.nodes[node].posY;
        for (String name : new String[] {"computeTarget", "updatePlayerFacing"}) {
            Method m = ScreenP00_Game.class.getDeclaredMethod(name, Player.class);
            m.setAccessible(true);
            m.invoke(game, p);
        }
        p.dice1 = (byte) steps;
    }

    /** Takes the three gods off the board, so that only what a test sets up happens on a landing. */
    static void godsOff(ScreenP00_Game game) throws Exception {
        Field idle = ScreenP00_Game.class.getDeclaredField("godIdle");
        idle.setAccessible(true);
        for (int i = 0; i < 3; i++) {
            ((boolean[]) idle.get(game))[i] = true;
            ActorManager.actors.removeElement(game.godActors[i]);
        }
    }
}
