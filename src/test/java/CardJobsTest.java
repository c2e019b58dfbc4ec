/*
 * Plays card use, auto-play, losing, winning and the test window through simulated key presses,
 * polling ScreenP00_Game state with waitFor between steps. Each test starts a game, sets money,
 * cards, status or dice directly on the players, then drives the screens and checks the result.
 * The card helpers follow useCardState through the flow: 1 is the card list, 2 the target screen,
 * 4 the announcement, 8 the dice faces and 9 a refusal. The state numbers named in the waits are
 * the ones each step is checked against.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Jobs 22-24 (cards), 27 (auto-play and the computer players), 33/34 (lose/win) and 35 (test window). */
public class CardJobsTest extends GameTestBase {
    /**
     * Usual waitFor limit; waits for computer turns pass 60000 instead.
     */
    static final int T = 30000;

    static Player p(int i) {
        return ScreenP00_Game.players[i];
    }

    static String name(int i) {
        return ScreenP00_Game.getTypeName(i);
    }

    static void turnMenu(final ScreenP00_Game g) throws Exception {
        // humanPlayer is 0 only while the human has control; auto-play sets it to 4, so this also
        // waits for control to come back.
        waitFor("human turn menu", 60000, () -> BaseScreen.current == g && ScreenP00_Game.currentState == 0
            && ScreenP00_Game.currentPlayer == 0 && g.humanPlayer == 0 && g.hudShown);
    }

    /** Gives the human only this card, opens tab 卡片 and picks it; returns once the card's next step shows. */
    static void pickCard(final ScreenP00_Game g, int card) throws Exception {
        pickCard(g, new byte[] {(byte) card, -1, -1, -1, -1}, 0);
    }

    /** Gives the human this hand, opens tab 卡片 and picks the card in the given list place. */
    static void pickCard(final ScreenP00_Game g, byte[] hand, int place) throws Exception {
        // The hand is replaced whole; -1 marks an empty slot.
        p(0).cards = hand;
        // One step right from the turn menu lands on tab 1, the card tab; the assert catches a
        // menu that starts elsewhere.
        right();
        assertEquals(1, g.turnMenuIndex);
        fire();
        waitFor("card list", T, () -> ScreenP00_Game.currentState == 13 && ScreenP00_Game.useCardState == 1 && g.panelOpen);
        for (int i = 0; i < place; i++)
            right();
        fire();
        // Returns on whichever step comes next: target screen, announcement, face picking or
        // refusal.
        waitFor("card chosen", T, () -> ScreenP00_Game.useCardState != 1);
    }

    /** On the target screen: moves the cursor right n times and confirms; returns at the announcement. */
    static void target(final ScreenP00_Game g, int moves) throws Exception {
        waitFor("target screen", T, () -> ScreenP00_Game.useCardState == 2 && g.panelOpen);
        for (int i = 0; i < moves; i++)
            right();
        fire();
        waitFor("announcement", T, () -> ScreenP00_Game.useCardState == 4);
    }

    /** Confirms the announcement "… 使用 …" and waits for the card to take effect and the turn menu. */
    static void confirmAndFinish(ScreenP00_Game g) throws Exception {
        fire();
        turnMenu(g);
    }

    @Test
    public void taxCardTakesATenthFromTheChosenOpponent() throws Exception {
        ScreenP00_Game g = newGame();
        p(1).money = 2000;
        p(2).money = 3005;
        pickCard(g, 0);
        // The target cursor for the tax card starts on player 1, since it never offers yourself.
        target(g, 1); // starts on player 1 (never yourself), one step right is player 2
        assertEquals(name(0) + "对" + name(2) + "使用查税卡", g.messageText);
        confirmAndFinish(g);
        // A tenth of 3005 is 300 in integer division, so 2705 is left and the odd 5 stays with the
        // target.
        assertEquals(2705, p(2).money);
        assertEquals(2000, p(1).money);
        assertEquals(-1, p(0).cards[0]);
    }

    @Test
    public void turtleStayAndTurnBackCardsMarkTheirTarget() throws Exception {
        ScreenP00_Game g = newGame();
        // Place 1 picks card 1, the turtle card, not the first card of the hand.
        pickCard(g, new byte[] {11, 1, -1, -1, -1}, 1);
        target(g, 1); // from yourself to player 1
        assertEquals(name(0) + "对" + name(1) + "使用乌龟卡", g.messageText);
        confirmAndFinish(g);
        assertEquals(4, p(1).status);
        assertEquals(3, p(1).statusTurns);
        assertEquals("嘻，你是属乌龟的", g.messageText); // 孙小美's line to the target

        pickCard(g, 10);
        // With player 1 under the turtle card its place is skipped, so one step right from
        // yourself reaches player 2.
        target(g, 1); // player 1 (turtle) can't be chosen: from yourself to player 2
        assertEquals(name(0) + "对" + name(2) + "使用停留卡", g.messageText);
        confirmAndFinish(g);
        assertEquals(3, p(2).status);
        assertEquals(1, p(2).statusTurns);

        pickCard(g, 11);
        target(g, 0);
        assertEquals(name(0) + "对自己使用转向卡", g.messageText);
        confirmAndFinish(g);
        assertEquals(-1, p(0).direction);
    }

    @Test
    public void selfAndBoardCardsTakeEffect() throws Exception {
        ScreenP00_Game g = newGame();
        pickCard(g, 2);
        assertEquals(name(0) + "使用了冬眠卡", g.messageText);
        confirmAndFinish(g);
        // The hibernation card puts only the other players to sleep, each for three turns.
        assertEquals(0, p(0).status);
        for (int i = 1; i < 3; i++) {
            assertEquals(5, p(i).status);
            assertEquals(3, p(i).statusTurns);
        }

        p(0).money = 1000;
        p(1).money = 2000;
        p(2).money = 2500;
        pickCard(g, 12);
        confirmAndFinish(g);
        for (int i = 0; i < 3; i++)
            assertEquals(1833, p(i).money); // 5500 / 3, remainder dropped

        pickCard(g, 3);
        confirmAndFinish(g);
        assertTrue(p(0).deity >= 0);
        assertEquals(5, p(0).deityTurns);
        pickCard(g, 4);
        confirmAndFinish(g);
        assertEquals(-1, p(0).deity);

        pickCard(g, 8);
        confirmAndFinish(g);
        // The route wraps, so the node behind node 0 is the last one.
        int behind = ScreenP00_Game.waypointOwner.length - 1; // the node behind node 0
        boolean placed = false;
        for (int k = 1; k < 15; k++)
            placed |= g.itemSlotTypes[k] == 1 && g.itemSlotNodes[k] == behind;
        assertTrue("mine behind the player", placed);

        // Gives the lot the player stands on to player 1 with a house, so the missile card has
        // something to take down.
        Player lot = ActorManager.landAt(p(0));
        lot.ownerIndex = 1;
        lot.tier = p(1).characterId;
        lot.level = 1;
        pickCard(g, 5);
        assertEquals(name(0) + "使用了导弹卡", g.messageText);
        confirmAndFinish(g);
        assertEquals(-1, lot.level);
    }

    @Test
    public void remoteDiceRollsTheChosenFaces() throws Exception {
        final ScreenP00_Game g = newGame();
        // With two dice switched on, the face picker asks for two faces.
        p(0).doubleDice = true; // two dice chosen: two faces to pick
        pickCard(g, 9);
        assertEquals(8, ScreenP00_Game.useCardState);
        waitFor("faces", T, () -> g.panelOpen);
        assertEquals(1, p(0).dice1);
        left(); // wraps from 1 to 6
        assertEquals(6, p(0).dice1);
        for (int i = 0; i < 4; i++)
            right(); // wraps to 1, then 2, 3, 4
        assertEquals(4, p(0).dice1);
        fire();
        // phase 4 with the panel back at x 0 is the picker for the second die.
        waitFor("second die", T, () -> g.phase == 4 && ScreenP00_Game.panelX == 0 && g.panelOpen);
        right();
        assertEquals(2, p(0).dice2);
        fire();
        waitFor("announcement", T, () -> ScreenP00_Game.useCardState == 4);
        assertEquals(name(0) + "使用了遥控骰子", g.messageText);
        fire();
        waitFor("roll", T, () -> ScreenP00_Game.currentState == 1);
        // The chosen faces 4 and 2 add up to 6, and from node 0 the walk ends on waypoint 6.
        assertEquals(6, p(0).diceTotal);
        waitFor("walk done", T, () -> ScreenP00_Game.currentState != 1 && ScreenP00_Game.currentState != 2);
        assertEquals(6, p(0).waypoint);
        assertEquals(-1, p(0).cards[0]);
        // the chosen faces steer one roll only
        assertEquals(0, p(0).dice1);
    }

    @Test
    public void autoPlayAndComputerPlayersTakeTheirTurns() throws Exception {
        final ScreenP00_Game g = newGame();
        p(0).cards = new byte[] {-1, -1, -1, -1, -1};
        p(2).cards = new byte[] {-1, -1, -1, -1, -1};
        // Player 1 has 100 against 10000 each for the others, so it can use the card.
        p(1).cards = new byte[] {12, -1, -1, -1, -1}; // 均富卡: usable while both others have 2000 more
        p(0).money = 10000;
        p(1).money = 100;
        p(2).money = 10000;
        int n = freeLot(g, 1);
        // A preset dice1 is taken as the roll, so from node 0 the piece stops on node n.
        p(0).dice1 = (byte) n;
        // The star key switches auto-play on; the human's turn is then played like a computer
        // player's.
        key(Canvas.KEY_STAR);
        assertTrue(ScreenP00_Game.autoPlay);
        assertEquals(4, g.humanPlayer);
        waitFor("own turn played by the computer", 60000, () -> ScreenP00_Game.currentPlayer == 1);
        assertEquals(n, p(0).waypoint);
        assertEquals(0, ActorManager.getCell(n).ownerIndex); // the computer bought it for you
        waitFor("player 1 uses its card", 60000, () -> p(1).cards[0] == -1);
        // After the card all three purses hold the same amount.
        assertEquals(p(0).money, p(1).money);
        assertEquals(p(2).money, p(1).money);
        waitFor("player 1 rolls", 60000, () -> ScreenP00_Game.currentState == 2);
        assertEquals(1, ScreenP00_Game.currentPlayer);
        // A second star press hands control back during player 1's turn.
        key(Canvas.KEY_STAR); // take back control
        assertFalse(ScreenP00_Game.autoPlay);
        assertEquals(0, g.humanPlayer);
        waitFor("player 2 moves", 60000, () -> ScreenP00_Game.currentPlayer == 2 && ScreenP00_Game.currentState == 2);
        turnMenu(g);
        sleep(2000);
        // Two seconds later the game is still in state 0: with auto-play off the human's turn
        // waits for a key.
        assertEquals(0, ScreenP00_Game.currentState); // waits for the human again
    }

    /** The first plain lot from node n on with no god on it (landing on a god would change the toll). */
    static int freeLot(ScreenP00_Game g, int n) {
        // The loop has no upper bound, so callers pass a start with such a node after it.
        for (;; n++) {
            boolean god = false;
            for (int i = 0; i < 3; i++)
                god |= g.godActors[i].posX == g.mapView.nodes[n].posX && g.godActors[i].posY == g.mapView.nodes[n].posY;
            // Tier 0 marks a lot nobody owns.
            if (!god && ActorManager.getCell(n).tier == 0)
                return n;
        }
    }

    /** Makes the lot on node n owner o's, with a house. */
    static void ownLot(int n, int o) {
        Player lot = ActorManager.getCell(n);
        lot.ownerIndex = (byte) o;
        lot.tier = p(o).characterId;
        // Level 0 is one house, so the toll is due.
        lot.level = 0;
    }

    @Test
    public void bankruptHumanLosesAndReturnsToTheMenu() throws Exception {
        ScreenP00_Game g = newGame();
        int n = freeLot(g, 1);
        ownLot(n, 1);
        p(0).money = 0;
        p(0).deposit = 0;
        // Stopping on player 1's lot with no cash and no deposit leaves the deposit at zero after
        // the toll, which makes the player bankrupt.
        p(0).dice1 = (byte) n; // all start on node 0
        fire();
        waitFor("bankrupt", T, () -> ScreenP00_Game.currentState == 9);
        assertTrue(p(0).bankrupt);
        fire();
        waitFor("lose screen", T, () -> ScreenP00_Game.currentState == 11);
        fire();
        waitFor("retry prompt", T, () -> g.phase == 1);
        down();
        // One step down moves the prompt to choice 1, going back to the main menu.
        assertEquals(1, g.retryChoice); // 返回主菜单
        fire();
        waitFor("main menu", T, () -> BaseScreen.current instanceof ScreenP00_Menu);
        menu();
    }

    @Test
    public void twoBankruptOpponentsWinAndRetry() throws Exception {
        final ScreenP00_Game g = newGame();
        int c1 = p(1).characterId;
        // Player 2 is already out, so player 1 going bankrupt leaves player 0 the winner.
        p(2).bankrupt = true;
        int n = freeLot(g, 1);
        ownLot(n, 0);
        p(1).cards = new byte[] {-1, -1, -1, -1, -1};
        p(1).money = 0;
        p(1).deposit = 0;
        p(1).dice1 = (byte) n;
        // Player 0 first stops on a free lot further on and declines it; player 1 then stops on
        // player 0's lot n without money and goes bankrupt.
        p(0).dice1 = (byte) freeLot(g, n + 1);
        fire();
        waitFor("purchase dialog", T, () -> ScreenP00_Game.currentState == 4);
        rightSoft(); // don't buy
        waitFor("player 1 bankrupt", 60000, () -> ScreenP00_Game.currentState == 9);
        assertEquals(1, ScreenP00_Game.currentPlayer);
        assertTrue(p(1).bankrupt);
        fire();
        waitFor("win screen", T, () -> ScreenP00_Game.currentState == 10 && g.phase == 1);
        fire();
        waitFor("retry prompt", T, () -> g.phase == 3);
        down();
        up();
        // Down then up brings the prompt back to choice 0, playing the same game again.
        assertEquals(0, g.retryChoice); // 重新玩这一局？
        fire();
        waitFor("new game screen", T, () -> BaseScreen.current != g);
        game();
        assertFalse(p(1).bankrupt || p(2).bankrupt);
        // The replayed game keeps the characters and clears bankruptcy.
        assertEquals(c1, p(1).characterId);
    }

    @Test
    public void testWindowChangesCashAndResources() throws Exception {
        final ScreenP00_Game g = newGame();
        p(1).bankrupt = true; // its lines are greyed and skipped
        for (int i = 0; i < 5; i++)
            key(Canvas.KEY_NUM0);
        waitFor("test window", T, () -> ScreenP00_Game.currentState == 18);
        assertEquals("是否打开测试窗口？", g.dialogText);
        fire();
        waitFor("list", T, () -> g.phase == 1);
        assertEquals(12, ScreenP00_Game.testItemNames.length);
        // Up from the first line wraps to the last, which gives every player 500 of each resource.
        up(); // wraps to the last line
        fire();
        for (int i = 0; i < 3; i++)
            for (int r = 0; r < 3; r++)
                assertEquals(500, p(i).resources[r]);
        down();
        down();
        fire();
        assertEquals(100, p(0).money);
        down(); // skips line 2 (player 1 bankrupt)
        assertEquals(3, g.testItemIndex);
        int money1 = p(1).money;
        fire();
        assertEquals(100, p(2).money);
        assertEquals(money1, p(1).money);
        assertEquals(1, g.testItemStates[3]);
        rightSoft();
        waitFor("back to the turn", T, () -> ScreenP00_Game.currentState == 0);
    }

    @Test
    public void cardTargetRules() throws Exception {
        final ScreenP00_Game g = newGame();
        // Status 1 is the hospital; the tax card can reach neither that player nor yourself, which
        // leaves only player 2.
        p(1).status = 1; // in hospital: no card reaches it
        pickCard(g, 0); // tax: never yourself
        waitFor("target screen", T, () -> ScreenP00_Game.useCardState == 2 && g.panelOpen);
        assertArrayEquals(new boolean[] {false, false, true}, g.canTarget);
        // Two right soft-key presses back out: target screen to card list, then card list to turn
        // menu.
        rightSoft();
        waitFor("card list", T, () -> ScreenP00_Game.useCardState == 1);
        rightSoft();
        turnMenu(g);
        p(1).status = 0;
        // Status 5 is sleep; the turtle card may still target yourself or player 1.
        p(2).status = 5; // asleep: turtle and stay skip it
        pickCard(g, 1);
        waitFor("target screen", T, () -> ScreenP00_Game.useCardState == 2 && g.panelOpen);
        assertArrayEquals(new boolean[] {true, true, false}, g.canTarget);
    }

    @Test
    public void cardErrorPathsTellWhyACardCannotBeUsed() throws Exception {
        final ScreenP00_Game g = newGame();
        String[] why = {"当前没有神仙附体！", "当前地块不能被摧毁！", "被使用了乌龟卡，当前卡片不可用", "后面有东西！"};
        int[] card = {4, 5, 9, 13};
        // Status 4 on yourself refuses the remote dice; card 4 needs a god and card 5 a lot it may
        // destroy, which the start node is not.
        p(0).status = 4;
        // Standing player 1 on the last node puts someone right behind player 0, refusing card 13.
        p(1).waypoint = ScreenP00_Game.waypointOwner.length - 1; // someone stands behind you
        for (int i = 0; i < card.length; i++) {
            pickCard(g, card[i]);
            waitFor("refusal", T, () -> ScreenP00_Game.useCardState == 9 && g.hudShown);
            assertEquals(why[i], g.messageText);
            fire();
            waitFor("card list", T, () -> ScreenP00_Game.useCardState == 1);
            // A refused card stays in its slot.
            assertEquals(card[i], p(0).cards[0]); // the card is kept
            rightSoft();
            turnMenu(g);
        }
    }
}
