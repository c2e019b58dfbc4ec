/*
 * Drives a freshly started game with simulated key presses from the test base, polls
 * ScreenP00_Game.currentState and the panel flags until the expected screen appears, then checks
 * money, deposits, resources and lot fields. The helpers build on each other: startOn creates the
 * game and places player 0 with a preset die, roll fires from the turn menu and waits for the
 * landing dialog, and own edits a lot afterwards. The static game field is replaced by every
 * startOn, so the panel checks always read the latest game.
 */
import static org.junit.Assert.*;


import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Jobs 9-17: the dice, walking, the map view, lots, houses, castles, resource sites, main cities, tolls, the bank. */
public class TurnJobsTest extends GameTestBase {
    static ScreenP00_Game game;

    static Player me() {
        return ScreenP00_Game.players[0];
    }

    /**
     * Board cells come back typed as Player, so lot data such as ownerIndex, level and kind live
     * on that type.
     */
    static Player land(int node) {
        return ActorManager.getCell(node);
    }

    static int state() {
        return ScreenP00_Game.currentState;
    }

    static void waitState(int s, long ms) throws Exception {
        waitFor("state " + s, ms, () -> state() == s);
    }

    /** A new game with players[0] on node from, its die preset to steps (one die). */
    static void startOn(int from, int steps) throws Exception {
        game = newGame();
        godsOff(game);
        place(game, me(), from, steps);
    }

    /** Rolls from the turn menu and waits for the dialog of the lot landed on. */
    static void roll() throws Exception {
        fire();
        // The 20-second limit covers the dice and walking states, which rollMovesThePieceByTheDice
        // sees as 1 and then 2 before 4.
        waitState(4, 20000);
    }

    /** Waits for the dialog panel to open, then confirms. */
    static void panelFire() throws Exception {
        waitFor("panel", 3000, () -> game.panelOpen);
        fire();
    }

    /**
     * Sets tier to the owner's characterId, the same value a purchase writes (see buyAnEmptyLot),
     * and level -1 marks a bought lot with no house yet.
     */
    static void own(int node, int player, int level) {
        Player l = land(node);
        l.ownerIndex = (byte) player;
        l.tier = ScreenP00_Game.players[player].characterId;
        l.level = level;
    }

    @Test
    public void rollMovesThePieceByTheDice() throws Exception {
        startOn(0, 3);
        fire();
        waitState(1, 3000);
        waitState(2, 5000);
        // The preset die is spent by state 2, while the piece is still walking.
        assertEquals("preset die used up", 0, me().dice1);
        waitState(4, 15000);
        assertEquals(3, me().waypoint);
        assertEquals(ActorManager.nodes[3].posX, me().posX);
        assertEquals(ActorManager.nodes[3].posY, me().posY);
        assertEquals(1, ScreenP00_Game.landDialog);
    }

    @Test
    public void switchToTwoDice() throws Exception {
        startOn(0, 1);
        // upgraded[0] is the flag the double-dice upgrade sets in upgradeTheMainCity; with it, up
        // opens the dice panel in state 17.
        me().upgraded[0] = true;
        up();
        waitState(17, 3000);
        waitFor("dice panel", 3000, () -> game.panelOpen);
        right();
        fire();
        waitState(0, 5000);
        assertTrue(me().doubleDice);
        // A second preset die of 2 plus the first die of 1 gives 3 steps, hence waypoint 3.
        me().dice2 = 2;
        waitFor("turn menu", 5000, () -> game.hudShown);
        roll();
        assertEquals(3, me().waypoint);

        // Here double dice start on, and confirming without moving right switches back to one die,
        // so only the preset 2 is walked.
        startOn(0, 2);
        me().upgraded[0] = true;
        me().doubleDice = true;
        key(Canvas.KEY_NUM8);
        waitFor("dice panel", 3000, () -> state() == 17 && game.panelOpen);
        fire();
        waitState(0, 5000);
        assertFalse(me().doubleDice);
        waitFor("turn menu", 5000, () -> game.hudShown);
        roll();
        assertEquals(2, me().waypoint);
    }

    @Test
    public void lookAroundTheMap() throws Exception {
        game = newGame();
        // KEY_NUM9 opens the map view (state 15), where arrows move the camera; leaving it returns
        // to the same player's turn menu, so looking around costs no turn.
        key(Canvas.KEY_NUM9);
        waitState(15, 3000);
        int x = game.camera.x, y = game.camera.y;
        right();
        down();
        assertTrue(game.camera.x > x);
        assertTrue(game.camera.y > y);
        fire();
        waitFor("turn menu again", 10000, () -> state() == 0 && game.hudShown);
        assertEquals(0, ScreenP00_Game.currentPlayer);
    }

    @Test
    public void buyAnEmptyLot() throws Exception {
        startOn(2, 1);
        // With 100 against a 500 price the purchase is refused, the lot stays unowned (-1) and no
        // money is taken.
        me().money = 100;
        roll();
        fire();
        waitFor("no money", 3000, () -> ScreenP00_Game.landDialog == 4);
        assertEquals("钱不够,请下次再来！", game.messageText);
        waitState(8, 10000);
        assertEquals(-1, land(3).ownerIndex);
        assertEquals(100, me().money);

        startOn(2, 1);
        int cash = me().money;
        roll();
        assertEquals(500, ScreenP00_Game.buildCost);
        fire();
        waitState(8, 10000);
        assertEquals(cash - 500, me().money);
        assertEquals(0, land(3).ownerIndex);
        assertEquals(me().characterId, land(3).tier);
    }

    @Test
    public void buildAndUpgradeHousesAndACastle() throws Exception {
        startOn(2, 1);
        // Building on a bare lot asks for a house style first (phase 1), and moving right picks
        // style 1; it costs 500, the price at level -1.
        own(3, 0, -1);
        int cash = me().money;
        roll();
        panelFire();
        waitFor("style choice", 3000, () -> game.phase == 1);
        right();
        fire();
        waitState(8, 15000);
        assertEquals(0, land(3).level);
        assertEquals(1, land(3).style);
        assertEquals(cash - 500, me().money);

        startOn(2, 1);
        // Raising level 1 to 2 costs 1500, the price at level 1.
        own(3, 0, 1);
        cash = me().money;
        roll();
        panelFire();
        waitState(8, 15000);
        assertEquals(2, land(3).level);
        assertEquals(cash - 1500, me().money);

        // Lots 2 and 3 both at level 2 with upgraded[2] set open the castle option; it costs 2000,
        // joins the actors, and hides lot 2.
        startOn(1, 1);
        own(2, 0, 2);
        own(3, 0, 2);
        me().upgraded[2] = true;
        cash = me().money;
        roll();
        assertTrue(ActorManager.castleAllowed);
        panelFire();
        waitState(8, 15000);
        Player castle = (Player) ActorManager.castles.elementAt(0);
        assertTrue(castle.visible);
        assertEquals(0, castle.ownerIndex);
        assertTrue(ActorManager.actors.contains(castle));
        assertFalse(land(2).visible);
        assertEquals(cash - 2000, me().money);
    }

    @Test
    public void buildAndHarvestAResourceSite() throws Exception {
        // A resource lot is priced 750, which matches kind 1 in pricesAndTollsByLevel; after
        // building, buildState is 2 and one harvest of ore lands in resources[2].
        startOn(7, 1);
        own(8, 0, -1);
        int cash = me().money;
        roll();
        assertEquals(750, ScreenP00_Game.buildCost);
        panelFire();
        waitFor("site picture", 5000, () -> game.phase == 2 && game.panelOpen);
        fire();
        waitState(8, 15000);
        assertEquals(2, land(8).buildState);
        assertEquals(cash - 750, me().money);
        assertEquals("ore from the new mine", ActorManager.harvest, me().resources[2]);

        startOn(7, 1);
        own(8, 0, -1);
        // Landing on a finished site switches to landMode 1, which harvests again for free.
        land(8).buildState = 2;
        cash = me().money;
        roll();
        assertEquals(1, game.landMode);
        panelFire();
        waitState(8, 15000);
        assertEquals(cash, me().money);
        assertEquals(ActorManager.harvest, me().resources[2]);
    }

    @Test
    public void upgradeTheMainCity() throws Exception {
        startOn(13, 1);
        // The double-dice upgrade turns {2, 2, 3} into {0, 0, 1}, so it takes two of each
        // material; the next option then finds too little and leaves upgraded[1] false.
        me().resources = new int[] {2, 2, 3};
        roll();
        panelFire();
        waitFor("是否升级双骰子", 3000, () -> game.phase == 2 && "是否升级双骰子".equals(game.dialogText));
        fire();
        waitFor("upgraded", 3000, () -> me().upgraded[0]);
        assertTrue(me().doubleDice);
        assertArrayEquals(new int[] {0, 0, 1}, me().resources);

        right();
        fire();
        waitFor("升级材料不够", 3000, () -> game.phase == 2 && "升级材料不够".equals(game.dialogText));
        fire();
        assertFalse(me().upgraded[1]);
        rightSoft();
        waitState(8, 10000);
    }

    @Test
    public void payAToll() throws Exception {
        startOn(2, 1);
        // A level-0 house owned by player 1 charges 500, moved from the visitor to the owner.
        own(3, 1, 0);
        Player owner = ScreenP00_Game.players[1];
        int cash = me().money, ownerCash = owner.money;
        roll();
        assertEquals(500, ScreenP00_Game.tollDue);
        waitState(8, 20000);
        assertEquals(cash - 500, me().money);
        assertEquals(ownerCash + 500, owner.money);

        startOn(2, 1);
        own(3, 1, 0);
        owner = ScreenP00_Game.players[1];
        // With owner.status 1 no toll changes hands, and the third case gets the same result from
        // deity 0 with turns left.
        owner.status = 1;
        cash = me().money;
        ownerCash = owner.money;
        roll();
        waitState(8, 20000);
        assertEquals(cash, me().money);
        assertEquals(ownerCash, owner.money);

        startOn(2, 1);
        own(3, 1, 0);
        owner = ScreenP00_Game.players[1];
        me().deity = 0;
        me().deityTurns = 5;
        cash = me().money;
        ownerCash = owner.money;
        roll();
        waitState(8, 20000);
        assertEquals(cash, me().money);
        assertEquals(ownerCash, owner.money);
    }

    @Test
    public void depositAndWithdrawAtTheBank() throws Exception {
        // The bank sits on node 28: starting on 27 with a die of 2 the walk stops there in state 5
        // and then goes on to 29.
        startOn(27, 2);
        int cash = me().money, saved = me().deposit;
        fire();
        waitState(5, 15000);
        assertEquals(28, me().waypoint);
        fire();
        waitFor("amount", 3000, () -> game.bankMode == 1);
        // This key sequence sets the amount to 2000, as the deposit and message checks show.
        left();
        left();
        left();
        up();
        key(Canvas.KEY_NUM8);
        fire();
        waitFor("deposited", 3000, () -> me().deposit == saved + 2000);
        assertEquals(cash - 2000, me().money);
        assertTrue(game.messageText.endsWith("存入了2000"));
        waitFor("message", 3000, () -> game.panelOpen);
        fire();
        waitState(4, 15000);
        assertEquals(29, me().waypoint);

        // With a die of 1 the walk ends on the bank, so the turn closes in state 8 after the
        // withdrawal.
        startOn(27, 1);
        fire();
        waitState(5, 15000);
        right();
        fire();
        waitFor("amount", 3000, () -> game.bankMode == 2);
        left();
        left();
        left();
        up();
        fire();
        waitFor("withdrawn", 3000, () -> me().money == 6000);
        assertEquals(4000, me().deposit);
        waitFor("message", 3000, () -> game.panelOpen);
        fire();
        waitState(8, 15000);
    }

    @Test
    public void pricesAndTollsByLevel() {
        // The tables fit price = 500 × (level + 2) and toll = 125 × (level + 2)², e.g. level 1
        // gives 1500 and 125 × 9 = 1125.
        Player lot = new Player(null, 1);
        int[] prices = {500, 1000, 1500, 2000};
        int[] tolls = {125, 500, 1125, 2000};
        for (int level = -1; level <= 2; level++) {
            lot.level = level;
            assertEquals(prices[level + 1], lot.price());
            assertEquals(tolls[level + 1], lot.toll());
        }
        lot.kind = 1;
        lot.level = -1;
        assertEquals(750, lot.price());
        lot.kind = 5;
        assertEquals(4000, lot.price());
    }

    @Test
    public void doubleRentAndBankruptcyByToll() throws Exception {
        startOn(2, 1);
        own(3, 1, 0);
        // Owner upgrade 1 doubles the level-0 toll from 500 to 1000; the visitor's 300 cash goes
        // first and the other 700 comes from the 800 deposit, leaving 100.
        ScreenP00_Game.players[1].upgraded[1] = true;
        me().money = 300;
        me().deposit = 800;
        roll();
        assertEquals(1000, ScreenP00_Game.tollDue);
        waitState(8, 20000);
        assertEquals(0, me().money);
        assertEquals(100, me().deposit);
        assertFalse(me().bankrupt);

        // Without the doubling the toll is 500, more than 300 cash plus 100 deposit, so the player
        // goes bankrupt (state 9) and the deposit is emptied.
        startOn(2, 1);
        own(3, 1, 0);
        me().money = 300;
        me().deposit = 100;
        roll();
        waitState(9, 20000);
        assertTrue(me().bankrupt);
        assertEquals(0, me().deposit);
    }
}
