import javax.microedition.lcdui.Graphics;

public class ScreenP00_Game extends BaseScreen {
    public static boolean soundOn = true;
    public static boolean inputPending = false;
    public static boolean paused = false;
    public static boolean isPaused = false;
    public ActorManager actorManager;
    public String title;
    public int levelIndex;
    public Camera camera;
    public Hud hud;
    public Button cardIconF;
    public Button backdrop;
    public static Sprite bgSprite;
    public Button okButton;
    public static Sprite boatIcon;
    public Button cardIconB;
    public static Sprite cardSprite;
    public Button cardIconA;
    public static Sprite bannerSprite;
    public Button cardAnimA;
    public static Sprite badgeSheet;
    public Button backImage;
    public int mapNodeCount;
    public static int[] waypointOwner;
    public Sprite buttonSheet;
    public Sprite[] chestSprites = new Sprite[2];
    public Sprite markerSprite;
    public static byte currentPlayer = 0;
    public byte humanPlayer = 0;
    public static int frameCounter = 0;
    public int menuIndex = 0;
    public int subState = 0;
    public boolean menuActive = false;
    public int menuOffset = 0;
    public int actionIndex = 0;
    public boolean turnSwitched;
    public boolean actionPending;
    public boolean dialogActive;
    public Player[] itemActors;
    public byte[] cardIds;
    public int[] cardPoints;
    public static boolean hasMoved = false;
    public int itemSlot;
    public final int[] blockedNodes;
    private boolean aiWantsCard;
    public static Player[] players;
    public Player[] godActors;
    private byte[] godTimers;
    private boolean[] godIdle;
    private byte[] godTypes;
    private int[] godNodes;
    public int budget;
    public int phase;
    public boolean moveDone;

    /**
     * An unknown type logs an error but still builds a Player with a null sprite. typeIndex is
     * stored as a byte and later indexes Player.typeNames in getTypeName.
     */
    public static Player createRoleActor(int actorType) {
        Sprite sprite = null;
        switch (actorType) {
            case 1:
                System.out.println("创建角色 —— 钱夫人");
                sprite = LevelLoader.createQfrSprite(LevelLoader.loadTiles("npc_QFR_Tile"));
                break;
            case 2:
                System.out.println("创建角色 —— 阿土伯");
                sprite = LevelLoader.createAtbSprite(LevelLoader.loadTiles("npc_ATB_Tile"));
                break;
            case 3:
                System.out.println("创建角色 —— 孙小美");
                sprite = LevelLoader.createSxmSprite(LevelLoader.loadTiles("npc_SXM_Tile"));
                break;
            case 4:
                System.out.println("创建角色 —— 乌米");
                sprite = LevelLoader.createWmSprite(LevelLoader.loadTiles("npc_WM_Tile"));
                break;
            case 5:
                System.out.println("创建角色 —— 沙隆伯斯");
                sprite = LevelLoader.createSlbsSprite(LevelLoader.loadTiles("npc_SLBS_Tile"));
                break;
            default:
                System.out.println("creat UnitActor err!!!!!!!");
                break;
        }
        Player player = new Player(sprite, 0);
        player.typeIndex = (byte) actorType;
        return player;
    }

    /**
     * Returns null for any type outside 1..5.
     */
    public static Sprite createRoleImage(int actorType) {
        switch (actorType) {
            case 1:
                System.out.println("创建角色头像 —— 钱夫人");
                return LevelLoader.createQfrPortrait(LevelLoader.loadQfrPortraitTiles());

            case 2:
                System.out.println("创建角色头像 —— 阿土伯");
                return LevelLoader.createAtbPortrait(LevelLoader.loadAtbPortraitTiles());

            case 3:
                System.out.println("创建角色头像 —— 孙小美");
                return LevelLoader.createSxmPortrait(LevelLoader.loadSxmPortraitTiles());

            case 4:
                System.out.println("创建角色头像 —— 乌米");
                return LevelLoader.createWmPortrait(LevelLoader.loadWmPortraitTiles());

            case 5:
                System.out.println("创建角色头像 —— 沙隆伯斯");
                return LevelLoader.createSlbsPortrait(LevelLoader.loadSlbsPortraitTiles());

        }
        System.out.println("creat UnitActor err!!!!!!!");
        return null;
    }

    /**
     * Unlike createRoleActor, typeIndex is not set here, and the Player is built with 1 instead of
     * 0.
     */
    public static Player createStatueActor(int actorType) {
        Sprite sprite = null;
        switch (actorType) {
            case 1:
                System.out.println("创建雕像 —— 钱夫人");
                sprite = LevelLoader.createQfrStatue(LevelLoader.loadTiles("sp_DIAOXIANG_Q_Tile"));
                break;
            case 2:
                System.out.println("创建雕像 —— 阿土伯");
                sprite = LevelLoader.createAtbStatue(LevelLoader.loadTiles("sp_DIAOXIANG_ATB_Tile"));
                break;
            case 3:
                System.out.println("创建雕像 —— 孙小美");
                sprite = LevelLoader.createSxmStatue(LevelLoader.loadTiles("sp_DIAOXIANG_SXM_Tile"));
                break;
            case 4:
                System.out.println("创建雕像 —— 乌米");
                sprite = LevelLoader.createWmStatue(LevelLoader.loadTiles("sp_DIAOXIANG_WM_Tile"));
                break;
            case 5:
                System.out.println("创建雕像 —— 沙隆伯斯");
                sprite = LevelLoader.createSlbsStatue(LevelLoader.loadTiles("sp_DIAOXIANG_SLBS_Tile"));
                break;
            default:
                System.out.println("creat UnitActor err!!!!!!!");
                break;
        }
        return new Player(sprite, 1);
    }

    /**
     * The type is picked before the node on each pass. pickGodNode compares against godNodes of
     * the other gods, including ones not yet placed in this loop.
     */
    private void initGods() {
        System.out.println("初始化神仙信息！");
        for (int i = 0; i < 3; i++) {
            godTimers[i] = 20;
            godIdle[i] = false;
            godTypes[i] = pickGodType();
            godActors[i].setFrame(godTypes[i], 0);
            godNodes[i] = pickGodNode(i);
            godActors[i].worldX = Sprite.nodes[godNodes[i]].x;
            godActors[i].worldY = Sprite.nodes[godNodes[i]].y;
            ActorManager.addActor(godActors[i]);
        }
        System.out.println("神仙信息初始化结束！");
    }

    /**
     * Only claimed (idle) gods count down. A respawned god gets a fresh type before its node is
     * picked.
     */
    private void updateGods() {
        for (int i = 0; i < 3; i++) {
            if (!godIdle[i]) {
                continue;
            }
            godTimers[i]--;
            if (godTimers[i] > 0) {
                continue;
            }
            godTypes[i] = pickGodType();
            godTimers[i] = 20;
            godActors[i].setFrame(godTypes[i], 0);
            godIdle[i] = false;
            godNodes[i] = pickGodNode(i);
            godActors[i].worldX = Sprite.nodes[godNodes[i]].x;
            godActors[i].worldY = Sprite.nodes[godNodes[i]].y;
            ActorManager.addActor(godActors[i]);
        }
    }

    /**
     * Only a god still on the board and on the player's exact node counts. Claiming hides it
     * (godIdle = true) until updateGods brings it back after 20 of its own ticks.
     */
    private boolean claimGod(Player player) {
        int i = 0;
        while (i < 3) {
            if (!godIdle[i] && godNodes[i] == player.node) {
                budget = 0;
                godIdle[i] = true;
                player.godIndex = godTypes[i];
                player.godTimer = 5;
                ActorManager.actors.removeElement(godActors[i]);
                return true;
            }
            i++;
        }
        return false;
    }

    // Re-rolls until a free node with a building is found.
    private int pickGodNode(int idx) {
        int i = randomInt(waypointOwner.length);
        for (int j = 0; j < 3; j++) {
            if (j != idx && i == godNodes[j]) {
                return pickGodNode(idx);
            }
        }
        for (int j = 0; j < players.length; j++) {
            if (i == players[j].node) {
                return pickGodNode(idx);
            }
        }
        for (int j = 0; j < 15; j++) {
            if (cardIds[j] > -1 && i == cardPoints[j]) {
                return pickGodNode(idx);
            }
        }
        if (waypointOwner[i] >= 0) {
            System.out.println(new StringBuffer("取得神仙路点 ：").append(i).toString());
            return i;
        } else {
            return pickGodNode(idx);
        }
    }

    /**
     * Rolls 0..6 and re-rolls while a god still on the board has that type. At most 3 of the 7
     * types can be excluded, so a free type always exists.
     */
    private byte pickGodType() {
        byte newType = (byte) randomInt(7);
        byte count = 0;
        for (int i = 0; i < 3; i++) {
            if (!godIdle[i] && newType == godTypes[i]) {
                count++;
            }
        }
        if (count != 0) {
            return pickGodType();
        }
        return newType;
    }

    /**
     * Manhattan distance to gods still on the board and able to build. Example: god at (10,20) and
     * player at (4,25) gives 6 + 5 = 11. Ties keep the lower index because the test is strict.
     * Returns -1 if there is no candidate.
     */
    private int findNearestGod(Player player) {
        int bestIdx = -1;
        int bestDist = 0;
        for (int i = 0; i < godIdle.length; i++) {
            if (!godIdle[i] && godActors[i].canBuild) {
                int dist = Math.abs(godActors[i].worldX - player.worldX)
                        + Math.abs(godActors[i].worldY - player.worldY);
                if (bestIdx == -1 || dist < bestDist) {
                    bestDist = dist;
                    bestIdx = i;
                }
            }
        }
        return bestIdx;
    }

    private void claimNearestGod(Player player) {
        int godIdx = findNearestGod(player);
        if (godIdx >= 0) {
            budget = 0;
            godIdle[godIdx] = true;
            player.godIndex = godTypes[godIdx];
            player.godTimer = 5;
            ActorManager.actors.removeElement(godActors[godIdx]);
        }
    }

    private static boolean isGodAssigned(Player player) {
        return player.godIndex > -1;
    }

    /**
     * Only clears an assigned god. itemType is left as it is.
     */
    private void clearItem(Player player) {
        if (isGodAssigned(player)) {
            player.godIndex = -1;
            player.godTimer = 0;
        }
    }

    /**
     * Every slot is marked empty (-1). Slot 0 keeps id 0 with no node, and hasMoved is set, so the
     * first placement of item 0 waits for the itemActors[0] timer.
     */
    private void resetItemSlots() {
        for (int i = 0; i < 15; i++) {
            cardIds[i] = -1;
            cardPoints[i] = -1;
        }
        hasMoved = true;
        cardIds[0] = 0;
    }

    private int pickItemNode() {
        // Slot 0 is skipped because it is the slot being placed. Unlike pickGodNode, only gods
        // still on the board (not idle) block a node here.
        int i = randomInt(waypointOwner.length);
        for (int j = 1; j < 15; j++) {
            if (cardIds[j] > -1 && i == cardPoints[j]) {
                return pickItemNode();
            }
        }
        for (int j = 0; j < players.length; j++) {
            if (i == players[j].node) {
                return pickItemNode();
            }
        }
        for (int j = 0; j < 3; j++) {
            if (!godIdle[j] && i == godNodes[j]) {
                return pickItemNode();
            }
        }
        if (waypointOwner[i] >= 0) {
            System.out.println(new StringBuffer("取得道具狗的路点 ：").append(i).toString());
            return i;
        } else {
            return pickItemNode();
        }
    }

    /**
     * The target is the built node behind the player, not the player's own node. It is rejected if
     * a card, a god still on the board, or any player occupies it.
     */
    private boolean canPlaceItem(Player player) {
        boolean canPlace = true;
        int targetNode = findBuiltNode(player);
        System.out.println("判断上一个路点是否可以放道具");
        for (int i = 0; i < 15; i++) {
            if (cardIds[i] > -1 && targetNode == cardPoints[i]) {
                canPlace = false;
                break;
            }
        }
        if (canPlace) {
            for (int j = 0; j < 3; j++) {
                if (!godIdle[j] && targetNode == godNodes[j]) {
                    return false;
                }
            }
        }
        if (canPlace) {
            for (int k = 0; k < players.length; k++) {
                if (targetNode == players[k].node) {
                    return false;
                }
            }
        }
        return canPlace;
    }

    private void placeItem(int type) {
        if (type < 0) {
            return;
        }
        switch (type) {
            // Type 0 always lives in slot 0 and goes to a random node, not behind the player.
            // Clearing hasMoved stops the respawn countdown while it is on the board.
            case 0:
                int destNode = pickItemNode();
                itemActors[0].setFrame(type, 0);
                cardIds[0] = 0;
                cardPoints[0] = destNode;
                itemActors[0].worldX = Sprite.nodes[destNode].x;
                itemActors[0].worldY = Sprite.nodes[destNode].y;
                hasMoved = false;
                itemActors[0].bobOffset = -5;
                ActorManager.addActor(itemActors[0]);
                return;
            // Types 3 and 4 become itemSlot (3, or 4 when the node behind the player is in
            // blockedNodes) and then share the slot search below. Slot 0 is never used there. When
            // slots 1..14 are all taken, the item is dropped without being placed.
            case 3:
            case 4:
                chooseItemSlot();
                type = itemSlot;
                // falls through
            case 1:
            case 2:
            case 5:
                for (int k = 1; k < cardIds.length; k++) {
                    if (cardIds[k] >= 0) {
                        continue;
                    }
                    cardIds[k] = (byte) type;
                    itemActors[k].setFrame(type, 0);
                    cardPoints[k] = findBuiltNode(players[currentPlayer]);
                    itemActors[k].worldX = Sprite.nodes[cardPoints[k]].x;
                    itemActors[k].worldY = Sprite.nodes[cardPoints[k]].y;
                    itemActors[k].bobOffset = -5;
                    ActorManager.addActor(itemActors[k]);
                    return;
                }
                return;
        }
    }

    private boolean checkItemPickup(Player player) {
        System.out.println("检测是否碰到道具！");
        // A stunned player only collects items of type 3 or 4 on its node. Any other item on that
        // node stays put and false is returned.
        if (player.stunTurns > 0) {
            int i = 0;
            while (true) {
                if (i >= 15) {
                    return false;
                }
                if ((cardIds[i] == 3 || cardIds[i] == 4)
                        && cardPoints[i] == player.node) {
                    break;
                }
                i++;
            }
            budget = 1;
            player.removed = true;
            cardIds[i] = -1;
            cardPoints[i] = -1;
            ActorManager.actors.removeElement(itemActors[i]);
            return true;
        }
        for (int i = 0; i < 15; i++) {
            if (cardIds[i] < 0 || cardPoints[i] != player.node) {
                continue;
            }
            budget = 1;
            System.out.println(new StringBuffer("碰到道具 ：").append(cardIds[i]).toString());
            switch (cardIds[i]) {
                // Picking up the slot-0 item starts its 30-turn respawn countdown, which
                // updateItemTimers consumes.
                case 0:
                    player.itemType = cardIds[i];
                    itemActors[0].itemTimer = 30;
                    hasMoved = true;
                    break;
                case 1:
                    player.itemType = cardIds[i];
                    break;
                case 2:
                    player.itemType = cardIds[i];
                    player.itemTimer = 30;
                    break;
                case 5:
                    player.itemType = cardIds[i];
                    break;
                case 3:
                case 4:
                    player.removed = true;
                    break;
            }
            cardIds[i] = -1;
            cardPoints[i] = -1;
            ActorManager.actors.removeElement(itemActors[i]);
            return true;
        }
        return false;
    }

    /**
     * After checkItemPickup sets the timer to 30, slot 0 respawns on the 30th call once the
     * counter hits 0.
     */
    private void updateItemTimers() {
        if (hasMoved) {
            itemActors[0].itemTimer--;
            if (itemActors[0].itemTimer <= 0) {
                itemActors[0].itemTimer = 0;
                placeItem(0);
            }
        }
    }

    /**
     * When the type-2 item runs out it becomes type 1 rather than being cleared, and state 16
     * follows.
     */
    private void updateTurnTimer() {
        if (players[currentPlayer].itemType == 2) {
            players[currentPlayer].itemTimer--;
            if (players[currentPlayer].itemTimer <= 0) {
                players[currentPlayer].itemTimer = 0;
                budget = 1;
                players[currentPlayer].itemType = 1;
                changeState((byte) 16);
            }
        }
    }

    private void drawOrbTimer(Graphics g) {
        if (players[currentPlayer].itemType != 2) {
            return;
        }
        if (players[currentPlayer].mode == 1
                || players[currentPlayer].mode == 2) {
            return;
        }
        if (players[currentPlayer].itemTimer <= 0) {
            return;
        }
        // The 22 px disc is drawn one pixel up and left of the 20 px disc, leaving a 1 px ring
        // around it. The disc center is at worldX - camera.x + 20 and worldY - camera.y - 30.
        g.setColor(7488204);
        g.fillArc(
                (players[currentPlayer].worldX - camera.x) + 10 - 1,
                (players[currentPlayer].worldY - camera.y) - 40 - 1,
                22, 22, 0, 360);
        g.setColor(0);
        g.fillArc(
                (players[currentPlayer].worldX - camera.x) + 10,
                (players[currentPlayer].worldY - camera.y) - 40,
                20, 20, 0, 360);
        // Single-digit values are shifted 4 px left. Example: with the disc at x = 100, a 7 is
        // drawn at 106 and a 12 at 110.
        if (players[currentPlayer].itemTimer < 10) {
            drawNumber(g, players[currentPlayer].itemTimer,
                    (((players[currentPlayer].worldX - camera.x) + 10)
                            + 10) - 4,
                    ((players[currentPlayer].worldY - camera.y) - 40) + 5);
        } else {
            drawNumber(g, players[currentPlayer].itemTimer,
                    ((players[currentPlayer].worldX - camera.x) + 10) + 10,
                    ((players[currentPlayer].worldY - camera.y) - 40) + 5);
        }
    }

    // Hands the running timed item over to another player standing on the same node.
    private boolean tryMergePlayer() {
        boolean merged = false;
        if (players[currentPlayer].itemType != 2) {
            return merged;
        }
        if (players[currentPlayer].itemTimer <= 0) {
            return merged;
        }
        for (int i = 0; i < players.length; i++) {
            if (i == currentPlayer
                    || players[i].node != players[currentPlayer].node) {
                continue;
            }
            if (players[i].mode == 1
                    || players[i].mode == 2) {
                continue;
            }
            if (players[i].itemType == 2) {
                continue;
            }
            players[i].itemType = 2;
            players[i].itemTimer = players[currentPlayer].itemTimer;
            players[currentPlayer].itemType = -1;
            players[currentPlayer].itemTimer = 0;
            budget = 2;
            return true;
        }
        return merged;
    }

    private void chooseItemSlot() {
        itemSlot = 3;
        int pivotNode = findBuiltNode(players[currentPlayer]);
        for (int i = 0; i < blockedNodes.length; i++) {
            if (pivotNode == blockedNodes[i]) {
                itemSlot = 4;
                break;
            }
        }
    }

    private void reverseDirection(Player player) {
        player.direction = (byte) (-player.direction);
        computeTarget(player);
        updatePlayerFacing(player);
    }

    private void advanceToTarget(Player player) {
        player.node = player.targetNode;
        computeTarget(player);
    }

    /**
     * Wraps over mapNodeCount, while findBuiltNode wraps over waypointOwner.length.
     */
    private int computeTarget(Player player) {
        player.targetNode = MathUtil.wrap(player.node,
                player.direction, mapNodeCount);
        return player.targetNode;
    }

    // Walks backwards from the player's node until a node with a building is found.
    private static int findBuiltNode(Player player) {
        System.out.println("得到玩家上一个有建筑物的路点");
        int curNode = player.node;
        while (true) {
            int prevNode = curNode;
            curNode = MathUtil.wrap(curNode, -(player.direction),
                    waypointOwner.length);
            int owner = waypointOwner[curNode];
            if (owner >= 0) {
                return curNode;
            }
            curNode = MathUtil.wrap(prevNode, -(player.direction),
                    waypointOwner.length);
        }
    }

    /**
     * dx == 0 takes the else branch. dy == 0 leaves facing unchanged, and setFrame then reuses the
     * previous facing. Mapping: dx>0,dy>0 gives 0; dx>0,dy<0 gives 3; dx<=0,dy>0 gives 1;
     * dx<=0,dy<0 gives 2.
     */
    private void updatePlayerFacing(Player player) {
        player.drawX = Sprite.nodes[player.targetNode].x;
        player.drawY = Sprite.nodes[player.targetNode].y;
        int dx = Sprite.nodes[player.targetNode].x - Sprite.nodes[player.node].x;
        int dy = Sprite.nodes[player.targetNode].y - Sprite.nodes[player.node].y;
        if (dx > 0) {
            if (dy > 0) {
                player.facing = 0;
            }
            if (dy < 0) {
                player.facing = 3;
            }
        } else {
            if (dy > 0) {
                player.facing = 1;
            }
            if (dy < 0) {
                player.facing = 2;
            }
        }
        player.setFrame(player.facing, 0);
    }

    private void finishTurn() {
        advanceTurn();
        changeState((byte) 8);
    }

    private void advanceTurn() {
        // The god countdown runs once per holder's own turn, so godTimer = 5 lasts five of that
        // player's turns. Gods and the slot-0 respawn timer also advance only on unfinished
        // players' turns.
        if (!players[currentPlayer].finished) {
            ActorManager.updateActor(players[currentPlayer]);
            players[currentPlayer].update();
            if (players[currentPlayer].godIndex > -1) {
                players[currentPlayer].godTimer--;
                if (players[currentPlayer].godTimer <= 0) {
                    players[currentPlayer].godIndex = -1;
                }
            }
            updateGods();
            updateItemTimers();
        }
        turnSwitched = true;
        currentPlayer = (byte) MathUtil.wrap(currentPlayer, 1,
                players.length);
        players[currentPlayer].moveWait = 0;
        // Skips players who have already finished.
        if (players[currentPlayer].finished) {
            advanceTurn();
        }
    }

    public static String getTypeName(int playerIdx) {
        if (playerIdx >= 0 && playerIdx < players.length) {
            return Player.typeNames[players[playerIdx].typeIndex];
        }
        return null;
    }

    /**
     * Players in mode 1 or 2 are left untouched. Removing before adding keeps a single entry for
     * the player, and finished players stay out of the list.
     */
    private static void removeCurrentPlayer() {
        if (players[currentPlayer].mode != 2
                && players[currentPlayer].mode != 1) {
            ActorManager.actors.removeElement(players[currentPlayer]);
            if (!players[currentPlayer].finished) {
                ActorManager.addActor(players[currentPlayer]);
                players[currentPlayer].onTop = true;
            }
        }
    }

    private void beginTurn() {
        players[currentPlayer].setState((byte) 0);
        menuOffset = 0;
        moveDone = false;
        setCurrentNpcIndex(currentPlayer);
        resetSlide();
        // Before any turn switch, computer players also start on action 0 without asking the AI.
        if (currentPlayer == humanPlayer || !turnSwitched) {
            actionIndex = 0;
        } else {
            // Computer players decide between rolling and using a card.
            evaluateAiChoice();
            actionIndex = aiWantsCard ? 1 : 0;
        }
        players[currentPlayer].stunTurns = 0;
    }

    private void handleTurnInput() {
        if (currentPlayer == humanPlayer) {
            // actionIndex cycles through 0..3 in both directions.
            if (BaseScreen.isKeyPressed(16384) || BaseScreen.isKeyPressed(16)) {
                actionIndex = MathUtil.wrap(actionIndex, -1, 4);
            }
            if (BaseScreen.isKeyPressed(32768) || BaseScreen.isKeyPressed(64)) {
                actionIndex = MathUtil.wrap(actionIndex, 1, 4);
            }
            if (BaseScreen.isKeyPressed(512)) {
                changeState((byte) 15);
            }
            if (BaseScreen.isKeyPressed(1)) {
                // Counts presses, not frames: state 18 opens on every fifth press.
                frameCounter++;
                if (frameCounter % 5 == 0) {
                    changeState((byte) 18);
                }
            }
            if (BaseScreen.isKeyPressed(2048) && !inputPending) {
                inputPending = true;
                humanPlayer = 4;
                changeState((byte) 0);
                return;
            }
            // Confirmation only sets actionPending. The action itself runs after
            // RandomUtil.waitTicks(5) reports the wait is over.
            if (!actionPending && dialogActive
                    && (BaseScreen.isKeyPressed(327680) || BaseScreen.isKeyPressed(32))) {
                actionPending = true;
            }
            if (actionIndex == 0 && players[0].flag[0]
                    && (BaseScreen.isKeyPressed(4096) || BaseScreen.isKeyPressed(256))) {
                changeState((byte) 17);
            }
            if (!actionPending) {
                return;
            }
            if (RandomUtil.waitTicks(5)) {
                actionPending = false;
            } else {
                return;
            }
            switch (actionIndex) {
                case 0:
                    changeState((byte) 1);
                    return;
                case 1:
                    changeState((byte) 13);
                    return;
                case 2:
                    changeState((byte) 14);
                    return;
                case 3:
                    raiseSlide();
                    menuActive = true;
                    menuOffset = 0;
                    menuIndex = 0;
                    subState = 0;
                    return;
                default:
                    return;
            }
        } else {
            // Computer turn: phase 0 waits 25 ticks for the dialog, then phase 1 waits 5 more
            // before acting on actionIndex 0 or 1. Other indices do nothing.
            switch (phase) {
                case 0:
                    if (RandomUtil.waitTicks(25) && dialogActive) {
                        actionPending = true;
                        phase = 1;
                        RandomUtil.resetWait();
                        return;
                    }
                    return;
                case 1:
                    if (RandomUtil.waitTicks(5)) {
                        actionPending = false;
                    } else {
                        return;
                    }
                    switch (actionIndex) {
                        case 0:
                            changeState((byte) 1);
                            return;
                        case 1:
                            changeState((byte) 13);
                            useState((byte) 10);
                            return;
                        default:
                            return;
                    }
                default:
                    return;
            }
        }
    }

    private void updateOkButton() {
        buttonSheet.setFrame(0, actionIndex);
    }

    private void refreshButtons() {
        resetSlide();
        buttonSheet.setFrame(players[currentPlayer].altSprite ? 2 : 1, 0);
    }

    private void drawTurnButtons(Graphics g) {
        // Chests are drawn only once the buttonSheet animation is done. The two-chest layout is
        // used when altSprite is set, and state 2 follows after 15 ticks.
        if (dialogActive) {
            if (!buttonSheet.isDone()) {
                return;
            }
            if (players[currentPlayer].altSprite) {
                chestSprites[0].draw(g,
                        (BaseScreen.screenWidth >> 1) - 20,
                        (BaseScreen.screenHeight >> 1) + 50);
                chestSprites[1].draw(g,
                        (BaseScreen.screenWidth >> 1) + 20,
                        (BaseScreen.screenHeight >> 1) + 30);
            } else {
                chestSprites[0].draw(g, BaseScreen.screenWidth >> 1,
                        (BaseScreen.screenHeight >> 1) + 40);
            }
            if (RandomUtil.waitTicks(15)) {
                changeState((byte) 2);
            }
        } else {
            resetSlide();
        }
    }

    private void resetPlayerState() {
        players[currentPlayer].anchorX = 0;
        players[currentPlayer].pivot = 0;
        raiseSlide();
    }

}
