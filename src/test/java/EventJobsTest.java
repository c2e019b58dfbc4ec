/*
 * Drives players[0] through board events with keys and then checks what changed. Each test calls
 * start for a fresh game and uses placeMe so that the preset die ends the walk on the node under
 * test. It presses fire, polls currentState, phase and panelOpen through waitFor, and then asserts
 * on money, waypoint, status, cards and messageText. Private game arrays are reached by reflection
 * in hidden and god, and nextRandom fixes one draw of the shared generator so that a chance event
 * can be chosen. Tests that span turns call turnEnds and then myTurn, because the opponents'
 * sleeping turns must pass before players[0] can act again.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Test;

/**
 * Jobs 18-21, 25 and 26: the shop (buy cards, trade resources, leave), the quiz, chance events,
 * gods, hazards and status turns. The gods start off the board and the two opponents sleep
 * through their turns, so only what a test sets up happens to players[0].
 */
public class EventJobsTest extends GameTestBase {
    /**
     * start replaces this with the screen of each new game, so every helper works on the current
     * test's game.
     */
    static ScreenP00_Game game;

    static Player me() {
        // players is static on the screen class, so this is slot 0 of whichever game is running;
        // call it only after start.
        return ScreenP00_Game.players[0];
    }

    static int state() {
        return ScreenP00_Game.currentState;
    }

    static Object hidden(String name) throws Exception {
        // getDeclaredField finds private fields of ScreenP00_Game itself, and setAccessible lets
        // get read them. An array comes back as the live array, so writing its elements changes
        // the game.
        Field f = ScreenP00_Game.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(game);
    }

    static void start() throws Exception {
        game = newGame();
        godsOff(game);
        // The loop starts at 1 so players[0] keeps its status. The other two get status 5 for 100
        // turns, which the class comment says makes them sleep through their turns.
        for (int i = 1; i < 3; i++) {
            ScreenP00_Game.players[i].status = 5;
            ScreenP00_Game.players[i].statusTurns = 100;
        }
    }

    /** Puts god slot i of the given type on node. */
    static void god(int i, int type, int node) throws Exception {
        ((boolean[]) hidden("godIdle"))[i] = false;
        ((byte[]) hidden("godTypes"))[i] = (byte) type;
        ((int[]) hidden("godNodes"))[i] = node;
        // The actor takes the node's screen coordinates and is handed back to ActorManager,
        // because godsOff removed it from ActorManager.actors.
        game.godActors[i].posX = ActorManager.nodes[node].posX;
        game.godActors[i].posY = ActorManager.nodes[node].posY;
        ActorManager.addPlayer(game.godActors[i]);
    }

    /** Puts players[0] on node facing the next one, with its die preset to steps. */
    static void placeMe(int node, int steps) throws Exception {
        place(game, me(), node, steps);
    }

    /** The next RandomUtil.random.nextInt() returns value; later calls are random again. */
    static void nextRandom(final int value) {
        // The shared generator is replaced with a subclass and is not restored afterwards, so
        // later code draws from this plain Random once the preset value is spent.
        RandomUtil.random = new Random() {
            boolean used;

            public int nextInt() {
                // With nextRandom(33), the first nextInt returns 33 and sets the flag, and every
                // later call goes to Random.
                if (used)
                    return super.nextInt();
                used = true;
                return value;
            }
        };
    }

    static void myTurn() throws Exception {
        // The 40 s limit leaves room for both opponents' turns to play out. The HUD must also be
        // shown before keys reach the turn menu.
        waitFor("my turn", 40000, () -> ScreenP00_Game.currentPlayer == 0 && state() == 0 && game.hudShown);
    }

    static void turnEnds() throws Exception {
        // This only waits for the turn to leave players[0]; it does not wait for anything the next
        // player does.
        waitFor("end of my turn", 20000, () -> ScreenP00_Game.currentPlayer != 0);
    }

    static void toShop() throws Exception {
        // From node 17 with 3 steps the walk ends on waypoint 20, where the shop menu (shopState
        // 0, phase 0) must be open before any key is sent.
        placeMe(17, 3);
        fire();
        waitFor("shop menu", 20000, () -> state() == 6 && game.shopState == 0 && game.phase == 0 && game.panelOpen);
        assertEquals(20, me().waypoint);
    }

    /** Rolls from node 0 onto the quiz at node 5, answers right or wrong, returns the cash change. */
    static int quiz(boolean right) throws Exception {
        // From node 0 with 5 steps the walk ends on node 5. eventCellKind 0 there marks the quiz,
        // while the chance cell in another test gives 1.
        placeMe(0, 5);
        fire();
        waitFor("question", 20000, () -> state() == 7 && game.phase == 0 && game.panelOpen);
        assertEquals(0, game.eventCellKind);
        int cash = me().money;
        // Right is pressed exactly when (correctAnswer == 1) equals right. For example, right=true
        // with correctAnswer 1 presses it, and right=false with correctAnswer 0 presses it. The
        // assertion below then checks that chosenAnswer matches what was asked for.
        if ((game.correctAnswer == 1) == right)
            right();
        assertEquals(right, game.chosenAnswer == game.correctAnswer);
        fire();
        waitFor("result", 5000, () -> game.phase == 2);
        fire();
        // State 9 is reached in the bankrupt case, so the wait also ends there and the cash change
        // is still returned.
        waitFor("end of my turn or bankrupt", 20000, () -> ScreenP00_Game.currentPlayer != 0 || state() == 9);
        return me().money - cash;
    }

    @Test
    public void buyCardsAtTheShopThenLeave() throws Exception {
        start();
        // Three cards and two -1 slots, so the buy panel should report 2 free slots.
        me().cards = new byte[] {0, 1, 2, -1, -1};
        toShop();
        fire(); // 买卡片
        waitFor("buy panel", 5000, () -> game.shopState == 1 && game.phase == 0 && game.panelOpen);
        assertEquals(2, game.freeCardSlots);
        fire();
        waitFor("card strip", 5000, () -> game.phase == 2 && game.panelOpen);
        // The card shown at deckIndex is the one the next fire buys. It is read before buying
        // because the sale removes it from the deck.
        final byte card = game.deck[game.deckIndex];
        final int cash = me().money;
        fire();
        waitFor("bought", 3000, () -> me().money != cash);
        assertEquals(cash - CardPrice.priceOf(card), me().money);
        // The bought card goes into the first empty slot, index 3.
        assertEquals(card, me().cards[3]);
        assertEquals(ScreenP00_Game.getTypeName(0) + "购买了" + ScreenP00_Game.cardNames[card], game.messageText);
        for (int i = 0; i < game.deck.length; i++)
            assertTrue("sold card left the deck", game.deck[i] != card);
        assertEquals(1, game.freeCardSlots);

        // 100 is too little for the next card. The refusal message appears while money and slot 4
        // stay unchanged.
        me().money = 100;
        fire();
        waitFor("refused", 3000, () -> "所携带金钱不够！".equals(game.messageText));
        assertEquals(100, me().money);
        assertEquals(-1, me().cards[4]);

        rightSoft(); // back to the shop menu
        waitFor("shop menu again", 5000, () -> game.shopState == 0 && game.phase == 0 && game.panelOpen);
        // A second right soft key leaves the shop, and the turn ends without buying.
        rightSoft(); // leave the shop
        turnEnds();
        assertEquals(-1, me().cards[4]);
    }

    @Test
    public void tradeResourcesAtTheShop() throws Exception {
        start();
        // Only wood (index 0) is held, so the give list opens on it.
        me().resources = new int[] {5, 0, 0};
        toShop();
        right();
        fire(); // 交换资源
        waitFor("trade panel", 5000, () -> game.shopState == 2 && game.phase == 0 && game.panelOpen);
        fire(); // give wood, the only resource held
        waitFor("target list", 5000, () -> game.phase == 2 && game.panelOpen);
        fire(); // take fish, the first target
        waitFor("amount", 5000, () -> game.phase == 4);
        // Two up presses set the amount to 2. The result {3, 2, 0} shows that 2 wood became 2
        // fish, one for one.
        up();
        up();
        fire();
        waitFor("traded", 3000, () -> me().resources[0] != 5);
        assertArrayEquals(new int[] {3, 2, 0}, me().resources);
        assertEquals(ScreenP00_Game.getTypeName(0) + "用2木材换取了2鱼", game.messageText);
    }

    @Test
    public void answerTheQuiz() throws Exception {
        start();
        // A right answer gives +200 and a wrong one gives -200.
        assertEquals(200, quiz(true));
        myTurn();
        assertEquals(-200, quiz(false));
        // A loss the cash cannot cover comes from the deposit; when that runs out, bankrupt.
        myTurn();
        // A 200 loss takes all 150 in cash and the remaining 50 from the deposit, leaving money 0
        // and deposit 50.
        me().money = 150;
        me().deposit = 100;
        quiz(false);
        assertEquals(0, me().money);
        assertEquals(50, me().deposit);
        assertFalse(me().bankrupt);
        myTurn();
        // With the cash spent and only 50 left in the deposit, the next 200 loss cannot be
        // covered, so the player is bankrupt and state 9 follows.
        quiz(false);
        assertTrue(me().bankrupt);
        assertEquals(9, state());
    }

    @Test
    public void chanceEventPaysOrJails() throws Exception {
        start();
        int cash = me().money;
        placeMe(60, 3);
        // Node 60 with 3 steps ends on the chance cell at 63. The fixed draw 33 picks the event
        // that pays 3000.
        nextRandom(33);
        fire();
        waitFor("chance", 20000, () -> state() == 7);
        assertEquals(1, game.eventCellKind);
        assertEquals(63, me().waypoint);
        assertEquals("彩票中奖，获得３０００", game.messageText);
        assertEquals(cash + 3000, me().money);
        turnEnds();

        myTurn();
        placeMe(60, 3);
        // The draw 31 picks the jail event: status 2 for 3 turns, a move to waypoint 42, and
        // removal from the drawn actors.
        nextRandom(31);
        fire();
        waitFor("chance", 20000, () -> state() == 7);
        assertEquals("随地吐痰，拘留三天", game.messageText);
        assertEquals(2, me().status);
        assertEquals(3, me().statusTurns);
        assertEquals(42, me().waypoint);
        assertFalse(ActorManager.actors.contains(me()));
        // Setting statusTurns to 0 makes the next status turn the last one. After it the player is
        // back on the board at 42 and has the turn again.
        me().statusTurns = 0; // the last jail turn
        turnEnds();
        waitFor("released", 40000, () -> me().status == 0);
        assertEquals(42, me().waypoint);
        assertTrue(ActorManager.actors.contains(me()));
        assertEquals(0, ScreenP00_Game.currentPlayer);
    }

    @Test
    public void godOfWealthJoinsThePlayer() throws Exception {
        start();
        // God type 0 on node 4 is met by a 4-step walk from node 0. The god then rides with the
        // player as deity 0 for 5 turns, and its actor leaves the board.
        god(0, 0, 4); // 财神
        final int cash = me().money;
        placeMe(0, 4);
        fire();
        waitFor("god met", 20000, () -> state() == 16);
        assertEquals(0, me().deity);
        assertEquals(5, me().deityTurns);
        assertFalse(ActorManager.actors.contains(game.godActors[0]));
        waitFor("blessing", 10000, () -> me().money != cash);
        int gain = me().money - cash;
        // The blessing is a multiple of 100 from 100 to 900.
        assertTrue(gain >= 100 && gain <= 900 && gain % 100 == 0);
        assertEquals("财神显灵，获得" + gain, game.messageText);
        waitFor("lot dialog", 10000, () -> state() == 4 && game.panelOpen);
        rightSoft(); // don't buy
        turnEnds();
        // One turn end counts one deity turn off, 5 down to 4.
        assertEquals(4, me().deityTurns);
    }

    @Test
    public void mineSendsToHospitalAndTurnsAreSatOut() throws Exception {
        start();
        // Item slot 1 set to type 1 on node 2 sits mid-walk. The 4-step walk stops there and the
        // slot is cleared to -1.
        game.itemSlotTypes[1] = 1; // a mine on node 2
        game.itemSlotNodes[1] = 2;
        placeMe(0, 4);
        fire();
        waitFor("hit", 20000, () -> state() == 16);
        assertEquals(2, me().waypoint);
        assertEquals(-1, game.itemSlotTypes[1]);
        // Being hit leads to status 1 at waypoint 83 for 5 turns, off the drawn actors.
        waitFor("hospital", 10000, () -> me().status == 1);
        assertEquals("真倒霉！", game.messageText);
        assertEquals(83, me().waypoint);
        assertEquals(5, me().statusTurns);
        assertFalse(ActorManager.actors.contains(me()));
        turnEnds();

        // With statusTurns set to 1, the next status turn (state 12) brings it to 0. The status
        // itself clears only at the following turn, when the player is back on the board at 83.
        me().statusTurns = 1;
        waitFor("status turn", 40000, () -> ScreenP00_Game.currentPlayer == 0 && state() == 12);
        turnEnds();
        assertEquals(1, me().status);
        assertEquals(0, me().statusTurns);
        assertEquals(83, me().waypoint);

        myTurn();
        assertEquals(0, me().status);
        assertEquals(83, me().waypoint);
        assertTrue(ActorManager.actors.contains(me()));
    }

    @Test
    public void roadblockStopsTheWalkAndACarriedBombExplodes() throws Exception {
        start();
        // An item of type 3 on node 2 stops a 5-step walk at node 2.
        game.itemSlotTypes[1] = 3;
        game.itemSlotNodes[1] = 2;
        placeMe(0, 5);
        fire();
        waitFor("lot dialog", 20000, () -> state() == 4 && game.panelOpen);
        assertEquals("walk stopped at the roadblock", 2, me().waypoint);
        assertEquals("有够倒霉！！", game.messageText);
        rightSoft();
        turnEnds();

        myTurn();
        // The bomb is carried from node 2 on a 4-step walk. It goes off at node 4 and sends the
        // player to the same hospital state as the mine, and the item is cleared once the turn
        // ends.
        me().itemType = 2; // a time bomb with 2 steps left
        me().itemTimer = 2;
        placeMe(2, 4);
        fire();
        waitFor("explosion", 20000, () -> state() == 16);
        assertEquals(4, me().waypoint);
        waitFor("hospital", 10000, () -> me().status == 1);
        assertEquals(5, me().statusTurns);
        turnEnds();
        assertEquals(-1, me().itemType);
        assertEquals(83, me().waypoint);
    }

    @Test
    public void poorAndUnluckyGods() throws Exception {
        start();
        // God type 3 on node 4 takes cash, and the message states how much was lost.
        god(0, 3, 4); // 穷神
        final int cash = me().money;
        placeMe(0, 4);
        fire();
        waitFor("curse", 20000, () -> me().money != cash);
        assertEquals("穷神显灵，失去" + (cash - me().money), game.messageText);
        waitFor("lot dialog", 10000, () -> state() == 4 && game.panelOpen);
        rightSoft();
        turnEnds();

        myTurn();
        god(1, 4, 6); // 衰神
        // placeMe(4, 2) lands on the type 4 god at node 6. The three held cards in slots 0, 1 and
        // 3 are lost, so only card 3 in slot 4 stays, and the god rides along as deity 4.
        me().cards = new byte[] {0, 1, -1, 2, 3};
        placeMe(4, 2);
        fire();
        waitFor("cards lost", 20000, () -> me().cards[3] < 0);
        assertArrayEquals(new byte[] {-1, -1, -1, -1, 3}, me().cards);
        assertEquals("衰神显灵，失去3张卡片", game.messageText);
        assertEquals(4, me().deity);
        waitFor("lot dialog", 10000, () -> state() == 4 && game.panelOpen);
        rightSoft();
        turnEnds();

        myTurn(); // the top panel shows the god carried: head_state row 0, a frame a god
        // The HUD god icon frame follows the deity type, 4 here.
        assertEquals(4, ScreenP00_Game.godIconSprite.frameIndex);
    }

    @Test
    public void turtleAndStayStatusTurns() throws Exception {
        start();
        // Status 4 cuts the 5-step roll to a single step, so the walk ends on node 1 and
        // statusTurns goes from 2 to 1.
        me().status = 4; // 乌龟: one step a roll
        me().statusTurns = 2;
        placeMe(0, 5);
        fire();
        waitFor("lot dialog", 20000, () -> state() == 4 && game.panelOpen);
        assertEquals(1, me().waypoint);
        assertEquals(4, me().status);
        assertEquals(1, me().statusTurns);
        rightSoft();
        turnEnds();

        myTurn();
        // Status 3 with one turn left skips the roll and goes through state 12 to the lot dialog
        // on the same node, then clears the status.
        me().status = 3; // 停留: no roll, the tile again
        me().statusTurns = 1;
        fire();
        waitFor("status turn", 5000, () -> state() == 12);
        waitFor("lot dialog", 20000, () -> state() == 4);
        assertEquals(1, me().waypoint);
        assertEquals(0, me().status);
    }
}
