/*
 * Checks the main menu carousel, the in-game pause and settings screens, saving and the ways the
 * program ends, by pressing keys and polling screen fields. The helpers build on one another:
 * menuAt and openPauseMenu reach a screen, pauseItem opens a row of the pause list, and
 * toSaveQuestion walks on to the save question. The tests depend on their name order. i_ reads the
 * game record that an earlier save must have created, and y_ and z_ end the program.
 * waitEndedAndRestart therefore waits for the GameMIDlet.run thread to stop, restarts the MIDlet
 * through the emulator and returns to the main menu.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Menu and system jobs: continue, intro, about, more games, music, quit, suspend, in-game settings,
 * pause menu, help, save and leaving to the menu. Runs in name order: the two jobs that end the
 * program (more games, quit) come last and start it again for whatever runs after them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest extends GameTestBase {

    /** From the turn menu (tab 移动): tab 系统 and OK opens the pause list. */
    static void openPauseMenu(final ScreenP00_Game game) throws Exception {
        // Right steps through the turn menu tabs until the system tab, index 3, is highlighted.
        while (game.turnMenuIndex != 3)
            right();
        fire();
        // The pause list is open when menuActive is set with pauseScreen and subState both 0.
        waitFor("pause menu", 5000, () -> game.menuActive && game.pauseScreen == 0 && game.subState == 0);
    }

    /** In the pause list: moves the hand down n rows and opens that item. */
    static void pauseItem(final ScreenP00_Game game, final int n) throws Exception {
        // The hand starts on row 0, so n down presses should leave it on row n. The assertion
        // fails if a press was lost or the list wrapped.
        for (int i = 0; i < n; i++)
            down();
        assertEquals(n, game.menuIndex);
        fire();
        // pauseScreen takes the number of the row opened: these tests use 1 for saving, 2 for help
        // and 3 for settings.
        waitFor("pause item " + n, 5000, () -> game.pauseScreen == n);
    }

    static byte[] record(String name) throws Exception {
        // With false the store is not created, so a missing store throws
        // RecordStoreNotFoundException instead of returning a record.
        RecordStore rs = RecordStore.openRecordStore(name, false);
        byte[] r = rs.getRecord(1);
        rs.closeRecordStore();
        return r;
    }

    /** Where one page down from the top ends: a page, or the text's end where the font leaves less. */
    static int pageDown() {
        // The smaller of one page (screen height minus 32) and the text's last offset. For
        // example, with a 320-pixel screen the page is 288, but 10 lines of 20 pixels in a
        // 150-pixel view end at 50, so 50 is expected.
        return Math.min(BaseScreen.screenHeight - 32,
            ScrollView.lines.size() * BaseScreen.lineHeight() - ScrollView.viewHeight);
    }

    static ScreenP00_Menu menuAt(int index) throws Exception {
        final ScreenP00_Menu menu = menu();
        // menu() first brings up the carousel, then right is pressed until the wanted item is
        // highlighted.
        while (menu.menuIndex != index)
            right();
        return menu;
    }

    @Test
    public void a_menuIntroScrollsAndCloses() throws Exception {
        // Carousel item 2 opens the intro text in screenState 2.
        final ScreenP00_Menu menu = menuAt(2);
        fire();
        waitFor("intro", 3000, () -> menu.screenState == 2 && ScrollView.lines != null);
        assertEquals("游戏简介", ScrollView.lines.elementAt(0));
        right();
        // One right press moves one page down, and one left press goes back to offset 0.
        assertEquals(pageDown(), ScrollView.offset);
        left();
        assertEquals(0, ScrollView.offset);
        fire();
        // Fire closes the text, and ScrollView.lines is cleared on the way back.
        waitFor("back to carousel", 3000, () -> menu.screenState == 7 && ScrollView.lines == null);
    }

    @Test
    public void b_menuAboutShowsCredits() throws Exception {
        final ScreenP00_Menu menu = menuAt(3);
        fire();
        waitFor("about", 3000, () -> menu.screenState == 3 && ScrollView.lines != null);
        assertEquals("关于我们", ScrollView.lines.elementAt(0));
        assertTrue(ScrollView.lines.contains("移动专用版本"));
        fire();
        waitFor("back to carousel", 3000, () -> menu.screenState == 7 && ScrollView.lines == null);
    }

    @Test
    public void c_menuMusicTurnsOffAndOn() throws Exception {
        // Item 5 is the sound setting. Turning music off drops midPlayer to null, and turning it
        // on creates a new player that must reach STARTED.
        final ScreenP00_Menu menu = menuAt(5);
        assertTrue(MidiPlayer.musicOn);
        fire();
        waitFor("sound setting", 3000, () -> menu.screenState == 5);
        fire();
        waitFor("music off", 3000, () -> !MidiPlayer.musicOn);
        assertNull(GameMIDlet.midPlayer);
        fire();
        waitFor("music on", 3000, () -> MidiPlayer.musicOn && GameMIDlet.midPlayer != null);
        assertEquals(javax.microedition.media.Player.STARTED, GameMIDlet.midPlayer.player.getState());
        rightSoft();
        waitFor("back to carousel", 3000, () -> menu.screenState == 7);
    }

    @Test
    public void d_suspendAndResumeInMenuAndInGame() throws Exception {
        final ScreenP00_Menu menu = menuAt(0);
        // pauseApp suspends the program, so the right press must leave menuIndex at 0. Only the
        // star key resumes, and the music player is started again.
        GameMIDlet.midlet.pauseApp();
        assertTrue(GameMIDlet.suspended);
        right();
        assertEquals("keys but * are ignored while suspended", 0, menu.menuIndex);
        key(Canvas.KEY_STAR);
        waitFor("menu resumed", 3000, () -> !GameMIDlet.suspended);
        assertEquals(javax.microedition.media.Player.STARTED, GameMIDlet.midPlayer.player.getState());
        right();
        // Item 1 is skipped while it is disabled, so one right press gives 1 when a save exists
        // and 2 otherwise.
        assertEquals(1 + (menu.itemEnabled[1] ? 0 : 1), menu.menuIndex);
        left();

        newGame();
        GameMIDlet.midlet.pauseApp();
        assertTrue(GameMIDlet.suspended);
        fire();
        // Fire is pressed while suspended, and the test waits 20 frames so that a roll, if one
        // began, would show as a state other than 0.
        sleep(20 * GameMIDlet.FRAME_MS);       // the call goes on for a while
        assertEquals(0, ScreenP00_Game.currentState);
        key(Canvas.KEY_STAR);
        waitFor("game resumed", 3000, () -> !GameMIDlet.suspended);
        assertEquals(javax.microedition.media.Player.STARTED, GameMIDlet.midPlayer.player.getState());
        fire();
        // After resuming, the same fire press rolls the dice.
        waitFor("dice rolled", 5000, () -> ScreenP00_Game.currentState != 0);
    }

    @Test
    public void e_pauseMenuOpensAndResumes() throws Exception {
        final ScreenP00_Game game = newGame();
        openPauseMenu(game);
        // The right soft key closes the pause list like BACK. The first row closes it too, and the
        // turn menu stays in state 0.
        rightSoft();
        waitFor("closed by BACK", 3000, () -> !game.menuActive && game.hudShown);
        openPauseMenu(game);
        fire();
        waitFor("closed by 继续游戏", 3000, () -> !game.menuActive && game.hudShown);
        assertEquals(0, ScreenP00_Game.currentState);
    }

    @Test
    public void f_helpInGameShowsIntroText() throws Exception {
        final ScreenP00_Game game = newGame();
        openPauseMenu(game);
        // Row 2, help, shows the same text as the main menu intro and pages the same way.
        pauseItem(game, 2);
        assertEquals("游戏简介", ScrollView.lines.elementAt(0));
        right();
        assertEquals(pageDown(), ScrollView.offset);
        fire();
        waitFor("back to the pause list", 3000, () -> game.pauseScreen == 0 && ScrollView.lines == null);
    }

    @Test
    public void g_settingsInGameToggleMusicAndAnimations() throws Exception {
        final ScreenP00_Game game = newGame();
        // Two right presses reach the settings tab, state 14. Its first row toggles music, and the
        // row below toggles soundOn.
        right();
        right();
        fire();
        waitFor("settings tab", 5000, () -> ScreenP00_Game.currentState == 14);
        fire();
        waitFor("music off", 3000, () -> !MidiPlayer.musicOn && GameMIDlet.midPlayer == null);
        fire();
        waitFor("music on", 3000, () -> MidiPlayer.musicOn && GameMIDlet.midPlayer != null);
        assertEquals(javax.microedition.media.Player.STARTED, GameMIDlet.midPlayer.player.getState());
        down();
        fire();
        waitFor("animations off", 3000, () -> !ScreenP00_Game.soundOn);
        rightSoft();
        waitFor("turn menu", 5000, () -> ScreenP00_Game.currentState == 0 && game.hudShown);

        // the same toggles from the pause menu, item 设置游戏
        openPauseMenu(game);
        // Row 3 of the pause list opens the same settings. The right soft key returns to the pause
        // list, which stays active.
        pauseItem(game, 3);
        down();
        fire();
        waitFor("animations on", 3000, () -> ScreenP00_Game.soundOn);
        rightSoft();
        waitFor("back to the pause list", 5000, () -> game.pauseScreen == 0);
        assertTrue(game.menuActive);
    }

    @Test
    public void h_saveWritesBothRecordsInTheSavedLayout() throws Exception {
        final ScreenP00_Game game = newGame();
        Player[] p = ScreenP00_Game.players;
        // These values are changed so that the record read below can be matched against the
        // players.
        p[0].money = 4321;
        p[1].deposit = 777;
        openPauseMenu(game);
        pauseItem(game, 1);
        assertEquals("要保存游戏吗？", game.dialogText);
        fire();
        // The wait ends once the pause list is back and the menu side reports a saved game.
        waitFor("saved", 3000, () -> game.pauseScreen == 0 && ScreenP00_Menu.hasSaveRecord());

        byte[] menuRecord = record("RichVRMS_Menu");
        // The menu record holds 6 bytes, with the five head choices in bytes 1 to 5.
        assertEquals(6, menuRecord.length);
        for (int i = 0; i < 5; i++)
            assertEquals(ScreenP00_Menu.headChoices[i], menuRecord[i + 1]);

        byte[] r = record("RichVRMS_Game");
        assertEquals(SaveStore.SAVED, r[0]);
        DataInputStream in = SaveStore.read("RichVRMS_Game");
        // Each player is laid out as bankrupt flag, facing byte, waypoint int, 7 single bytes, 30
        // bytes of castle data, money int, deposit int and five card bytes, which makes 56 bytes.
        for (int i = 0; i < 3; i++) {
            assertEquals(p[i].bankrupt, in.readBoolean());
            assertEquals(p[i].facing, in.readByte());
            assertEquals(p[i].waypoint, in.readInt());
            in.skipBytes(7);          // status, turns, item, item timer, deity, deity turns, ai
            in.skipBytes(3 * 10);     // 3 x (upgraded, canUpgrade, resource, base)
            assertEquals(p[i].money, in.readInt());
            assertEquals(p[i].deposit, in.readInt());
            for (int j = 0; j < 5; j++)
                assertEquals(p[i].cards[j], in.readByte());
        }
        assertEquals(4321, p[0].money);
        assertEquals(777, p[1].deposit);
        // The remaining bytes must match exactly: 7 per house, 3 x 7, 15 x 5, 3, and 3 per castle.
        // For example, 10 houses and 2 castles give 70 + 21 + 75 + 3 + 6 = 175.
        int rest = ActorManager.houses.size() * 7 + 3 * 7 + 15 * 5 + 3 + ActorManager.castles.size() * 3;
        assertEquals(rest, in.available());

        // with two players out the game is over: nothing more can be saved
        p[1].bankrupt = true;
        // With two players bankrupt, saving is refused, and the stored record stays byte for byte
        // the one written above.
        p[2].bankrupt = true;
        pauseItem(game, 1);
        assertEquals("游戏已结束，不能保存", game.dialogText);
        fire();
        waitFor("back to the pause list", 3000, () -> game.pauseScreen == 0);
        assertArrayEquals(r, record("RichVRMS_Game"));
    }

    /** Pause menu, 返回主菜单, OK on the exit question: waits for the save question. */
    static void toSaveQuestion(final ScreenP00_Game game) throws Exception {
        openPauseMenu(game);
        // From the top row, one up press reaches the row that returns to the main menu, so fire
        // opens the exit question.
        up();
        fire();
        waitFor("exit question", 3000, () -> "你确定要退出游戏吗？".equals(game.dialogText));
        fire();
        waitFor("save question", 3000, () -> "是否要保存游戏？".equals(game.dialogText));
    }

    @Test
    public void i_leaveWithoutSavingShowsTheMenu() throws Exception {
        final ScreenP00_Game game = newGame();
        byte[] before = record("RichVRMS_Game");
        toSaveQuestion(game);
        // The right soft key declines saving. The menu returns, players is cleared and the record
        // is not touched.
        rightSoft();
        menu();
        assertFalse(BaseScreen.exitRequested);
        assertNull(ScreenP00_Game.players);
        assertArrayEquals(before, record("RichVRMS_Game"));
    }

    @Test
    public void j_leaveSavingThenContinueRestoresTheGame() throws Exception {
        final ScreenP00_Game game = newGame();
        Player[] p = ScreenP00_Game.players;
        p[0].money = 6543;
        p[2].deposit = 1234;
        // A card, a waypoint and the owner and level of the first house are changed, so the
        // restore can be checked against values the new game would not have.
        p[1].cards[0] = 9;
        p[1].waypoint = 30;
        Player lot = (Player) ActorManager.houses.elementAt(0);
        lot.ownerIndex = 2;
        lot.level = 1;
        int[] waypoints = {p[0].waypoint, 30, p[2].waypoint};
        toSaveQuestion(game);
        fire();
        final ScreenP00_Menu menu = menu();
        // After the save, the continue item (index 1) is enabled and is one right press away.
        assertTrue(menu.itemEnabled[1]);

        right();
        assertEquals(1, menu.menuIndex);
        fire();
        // Continuing loads the saved heads (stage 6), and key 5 starts the restored game.
        waitFor("saved heads", 5000, () -> menu.screenState == 0 && ScreenP00_Menu.stage == 6);
        key(Canvas.KEY_NUM5);
        game();
        p = ScreenP00_Game.players;
        assertEquals(6543, p[0].money);
        assertEquals(1234, p[2].deposit);
        assertEquals(9, p[1].cards[0]);
        for (int i = 0; i < 3; i++) {
            assertEquals(waypoints[i], p[i].waypoint);
            // posX must come from the restored waypoint's node, and each player must be back among
            // the drawn actors.
            assertEquals(ActorManager.nodes[waypoints[i]].posX, p[i].posX);
            assertTrue(ActorManager.actors.contains(p[i]));
        }
        lot = (Player) ActorManager.houses.elementAt(0);
        assertEquals(2, lot.ownerIndex);
        assertEquals(1, lot.level);
    }

    /** Waits for the frame loop to end the program, then starts the MIDlet again as the phone would. */
    static void waitEndedAndRestart() throws Exception {
        waitFor("frame loop ended", 5000, () -> !frameLoopRunning());
        ((org.microemu.app.Common) org.microemu.MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor("frame loop running", 5000, () -> frameLoopRunning());
        menu();
    }

    static boolean frameLoopRunning() {
        // The frame loop counts as running while any thread's stack holds GameMIDlet.run.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack)
                if (e.getClassName().equals("GameMIDlet") && e.getMethodName().equals("run"))
                    return true;
        return false;
    }

    @Test
    public void y_moreGamesOpensThePageAndEndsTheProgram() throws Exception {
        final ScreenP00_Menu menu = menuAt(4);
        // The page request shows up only on standard output, so output is captured while fire is
        // pressed. The finally restores System.out even if the wait times out.
        java.io.PrintStream out = System.out;
        final java.io.ByteArrayOutputStream seen = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(seen, true));
        try {
            fire();
            waitFor("page requested", 3000, () -> seen.toString().contains("http://portal.example/go/more"));
        } finally {
            System.setOut(out);
        }
        // Opening the page requests exit and leaves the menu in screenState 4. The flag is clear
        // again after the restart.
        assertTrue(BaseScreen.exitRequested);
        assertEquals(4, menu.screenState);
        waitEndedAndRestart();
        assertFalse(BaseScreen.exitRequested);
    }

    @Test
    public void z_quitAsksThenShowsTheLinkPageThenEnds() throws Exception {
        // Item 6 asks before quitting. OK keeps the program and returns to the carousel, while the
        // right soft key opens the link page (exitStage 1), and a second right soft key requests
        // exit.
        final ScreenP00_Menu menu = menuAt(6);
        fire();
        waitFor("exit question", 3000, () -> menu.screenState == 6);
        assertEquals("确认退出", menu.promptText);
        fire();
        waitFor("OK keeps the program", 3000, () -> menu.screenState == 7);
        fire();
        waitFor("exit question", 3000, () -> menu.screenState == 6);
        rightSoft();
        waitFor("link page", 3000, () -> menu.exitStage == 1);
        assertFalse(BaseScreen.exitRequested);
        rightSoft();
        waitFor("exit requested", 3000, () -> BaseScreen.exitRequested);
        waitEndedAndRestart();
    }
}
