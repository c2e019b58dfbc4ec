import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * 主游戏界面
 *
 */
public class ScreenP00_Game extends BaseScreen {

    public static boolean soundOn = true;
    public static boolean inputPending = false;
    public static boolean pendingReset = false;
    public static boolean paused = false;

    public World mainCamera;

    public String title;

    public int turnCount;

    public ImagePack frameA;
    public static Sprite bgSprite;

    public ImagePack frameB;
    public static Sprite digitSprite;

    public ImagePack frameC;
    public static Sprite bannerSprite;

    public ImagePack frameD;
    public static Sprite badgeSheet;

    public ImagePack frameF;
    public static Sprite cardSpriteF;

    public ImagePack frameG;
    public static Sprite cardSpriteG;

    public ImagePack frameI;
    public static Sprite cardIconI;

    public static Sprite cardSpriteJ;

    public ImagePack frameK;
    public static Sprite cardSpriteK;

    public Sprite tabSheet;

    public ImagePack frameU;
    public Sprite arrowSymbol;

    public ImagePack frameW;
    public Sprite infoPanel;

    public int mapSize;
    /**
     * Its length is used as the node count when checking saved SX and DJ positions.
     */
    public static int[] waypointOwner;

    public ImagePack frameY;
    public Sprite panelSheet;

    public ImagePack frameZ;
    public Sprite buttonSheet;

    // 骰子
    public ImagePack frame0;
    public Sprite[] chestSprites = new Sprite[2];

    public ImagePack frame1;
    public Sprite choiceIcon;

    public Sprite gateSprite;

    public Sprite hatSheet;

    public ImagePack frame2;
    public static Sprite buyButton;

    public ImagePack frame3;
    public Sprite buildIcon;

    // 游标
    public Sprite cursorSprite;

    public Sprite levelBadge;

    public static byte currentPlayer = 0;
    public byte humanPlayer = 0;
    public static int frameCounter = 0;
    public boolean menuActive = false;
    public int lastTouchY = 0;

    public int lastCardIndex;
    public int cardOffsetY;
    public int bottomY;

    public static final int panelTop = 55 + BaseScreen.baseY;
    public static final int panelLeft = BaseScreen.baseY;
    /**
     * panelLeft equals baseY, so panelRight is always -10 and badgeOffsetY -36. The head is drawn
     * 10 px above bottomY and the hat 36 px above.
     */
    public static final int panelRight = BaseScreen.baseY - 10 - ScreenP00_Game.panelLeft;
    public static final int badgeOffsetY = ScreenP00_Game.panelRight - 26;

    public int slotX;
    public int slotY;

    public boolean actionPending;
    public boolean dialogOpen;
    public boolean atTarget;
    public boolean dialogActive;

    public static int currentNpcIndex;

    public Actor[] itemActors;
    public byte[] cardIds;
    public int[] cardPoints;

    public static boolean hasMoved = false;

    public static Actor[] players;
    public static Sprite[] npcSprites;

    public Actor[] godActors;
    private byte[] godTimers;
    private boolean[] godIdle;
    private byte[] godTypes;
    private int[] godNodes;

    public static byte gameState2;
    public static Actor activeUnit;
    public int phase;


    /**
     * 存档
     */
    public final void saveGame1() {
        // Nothing is written while hasUnsavedUnits() is false.
        if (!hasUnsavedUnits()) {
            return;
        }
        // Head choices are saved separately and first. loadGame1 rebuilds each player from
        // ScreenP00_Menu.indexOfHead before reading this record.
        ScreenP00_Menu.saveHeadChoices();
        DataOutputStream dos;
        try {
            // Record layout: for each player, the fields below; then each house; 3 SX entries
            // (byte, byte, boolean, int); 15 DJ entries (byte, int); hasMoved,
            // itemActors[0].statusTurns and soundOn; then each UI actor. No counts are stored.
            // loadGame1 must read the same fields in the same order. players.length,
            // hasCard.length, items.length, World.houses and World.uiActors must have the same
            // sizes at load as at save.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            dos = new DataOutputStream(baos);

            for (int i = 0; i < players.length; i++) {
                Util.log("========== SAVE NPC " + i + " start ===========");
                Actor owner = players[i];
                // 保存角色主要信息
                dos.writeBoolean(owner.eliminated);
                dos.writeByte(owner.facing);
                dos.writeInt(owner.pointIndex);
                dos.writeByte(owner.status);
                dos.writeByte(owner.statusTurns);
                dos.writeByte(owner.cardType);
                dos.writeByte(owner.cardTurns);
                dos.writeByte(owner.buffType);
                dos.writeByte(owner.buffTurns);
                dos.writeBoolean(owner.aiControlled);
                for (int j = 0; j < owner.hasCard.length; j++) {
                    dos.writeBoolean(owner.hasCard[j]);
                    dos.writeBoolean(owner.cardActive[j]);
                    dos.writeInt(owner.stats[j]);
                    dos.writeInt(owner.baseStats[j]);
                }
                dos.writeInt(owner.money);
                dos.writeInt(owner.deposit);
                // 保存装备
                for (int j = 0; j < owner.items.length; j++) {
                    dos.writeByte(owner.items[j]);
                }
            }

            for (int i = 0; i < World.houses.size(); i++) {
                Actor house = (Actor) World.houses.elementAt(i);
                // 保存建筑主要信息
                dos.writeByte(house.houseType);
                dos.writeByte(house.houseOwner);
                dos.writeByte(house.houseOwnerId);
                dos.writeByte(house.houseState);
                dos.writeByte(house.houseLevel);
                dos.writeBoolean(house.visible);
                dos.writeBoolean(house.marked);
            }
            for (int i = 0; i < 3; i++) {
                Util.log("========== SAVE SX " + i + " start ===========");
                // 保存 SX 信息

                dos.writeByte(godTypes[i]);
                Util.log("sx id " + godTypes[i]);

                dos.writeByte(godTimers[i]);
                Util.log("sx freezeTime " + godTimers[i]);

                dos.writeBoolean(godIdle[i]);
                Util.log("sx canUpDate " + godIdle[i]);

                dos.writeInt(godNodes[i]);
                Util.log("sx point " + godNodes[i]);

            }

            for (int i = 0; i < 15; i++) {
                Util.log("========== SAVE DJ " + i + " start ===========");
                // 保存 DJ 信息

                dos.writeByte(cardIds[i]);
                Util.log("dj id " + cardIds[i]);

                dos.writeInt(cardPoints[i]);
                Util.log("dj point " + cardPoints[i]);

            }


            dos.writeBoolean(hasMoved);

            // Only the first DJ actor's statusTurns is stored.
            dos.writeByte(itemActors[0].statusTurns);

            dos.writeBoolean(soundOn);


            for (int len = 0; len < World.uiActors.size(); len++) {
                Actor cb = (Actor) World.uiActors.elementAt(len);
                // 保存UI层主要信息

                Util.log("save CB " + len + " visible " + cb.visible);
                dos.writeBoolean(cb.visible);
                dos.writeByte(cb.houseOwner);
                dos.writeByte(cb.houseOwnerId);
            }

            Rms.save(baos, "RichVRMS_Game");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读档
     */
    public final void loadGame1() {
        // A failed read stops loading at that point, and the fields already read keep their new
        // values.
        try {
            DataInputStream dis = Rms.load("RichVRMS_Game");
            for (int i = 0; i < players.length; i++) {
                Util.log("========== Load NPC " + i + " start ===========");
                // 加载角色图片信息
                players[i] = createRoleActor(ScreenP00_Menu.indexOfHead(i) + 1);
                Actor owner = players[i];
                owner.actorId = players[i].actorId;
                npcSprites[i] = createRoleSprite(ScreenP00_Menu.indexOfHead(i) + 1);

                Util.log("NPC " + i + " ,unitActorID = " + owner.actorId);

                // 加载角色主要信息

                owner.eliminated = dis.readBoolean();
                owner.facing = dis.readByte();
                owner.pointIndex = dis.readInt();
                owner.status = dis.readByte();
                owner.statusTurns = dis.readByte();
                owner.cardType = dis.readByte();
                owner.cardTurns = dis.readByte();
                owner.buffType = dis.readByte();
                owner.buffTurns = dis.readByte();
                owner.aiControlled = dis.readBoolean();
                for (int j = 0; j < owner.hasCard.length; j++) {
                    owner.hasCard[j] = dis.readBoolean();
                    owner.cardActive[j] = dis.readBoolean();
                    owner.stats[j] = dis.readInt();
                    owner.baseStats[j] = dis.readInt();
                }
                // useRemoteDice is not stored, so a player holding card 0 comes back with the
                // remote dice switched on, whatever mode it had when saved.
                if (owner.hasCard[0]) {
                    owner.useRemoteDice = true;
                }
                owner.money = dis.readInt();
                owner.deposit = dis.readInt();

                for (int j = 0; j < owner.items.length; j++) {
                    owner.items[j] = dis.readByte();

                }

                // 加载角色状态信息
                owner.posX = Sprite.nodes[owner.pointIndex].x;
                owner.posY = Sprite.nodes[owner.pointIndex].y;

                placeUnit(owner);
                setUnitStart(owner);

                // Players in status 1 or 2, or eliminated, are positioned but not added to the
                // world.
                if (owner.status != 1 && owner.status != 2 && !owner.eliminated) {
                    World.addActor(owner);
                }
            }

            for (int i = 0; i < World.houses.size(); i++) {
                Util.log("================= " + "Load House " + i + " ===============");
                Actor house = (Actor) World.houses.elementAt(i);
                // 加载建筑主要信息
                byte houseType = dis.readByte();
                Util.log("HouseType " + houseType);
                house.houseOwner = dis.readByte();

                // A type-6 record is applied to the unit findHouseUnit returns for the stored
                // owner, not to the house at this index. The owner byte is read first so that unit
                // can be found, and all later fields of the record go to it.
                if (houseType == 6) {
                    house = findHouseUnit(house.houseOwner);
                }

                house.houseType = houseType;
                house.houseOwnerId = dis.readByte();
                house.houseState = dis.readByte();
                house.houseLevel = dis.readByte();
                house.visible = dis.readBoolean();
                house.marked = dis.readBoolean();
            }
            for (int i = 0; i < 3; i++) {
                Util.log("================= " + "Load SX " + i + " ===============");
                // 加载 SX 信息
                Actor sx = godActors[i];

                godTypes[i] = dis.readByte();
                Util.log("SX id " + " " + godTypes[i]);
                godTimers[i] = dis.readByte();
                Util.log("SX freezetime " + " " + godTimers[i]);
                godIdle[i] = dis.readBoolean();
                Util.log("SX update " + " " + godIdle[i]);
                godNodes[i] = dis.readInt();
                Util.log("SX point " + " " + godNodes[i]);
                // A negative type or a node past waypointOwner.length clears the node to -1. Only
                // an entry that is not idle and has type >= 0 is set up. If its node is then out
                // of range, the entry is reset to idle with type and node -1 and is not placed.
                if (godTypes[i] < 0) {
                    godNodes[i] = -1;
                }
                if (godNodes[i] >= waypointOwner.length) {
                    godNodes[i] = -1;
                }
                if (!godIdle[i] && godTypes[i] >= 0) {
                    sx.setup(godTypes[i], 0);
                    if (godNodes[i] >= 0 && godNodes[i] < waypointOwner.length) {
                        sx.posX = Sprite.nodes[godNodes[i]].x;
                        sx.posY = Sprite.nodes[godNodes[i]].y;

                        World.addActor(sx);
                    } else {
                        godIdle[i] = true;
                        godTypes[i] = -1;
                        godNodes[i] = -1;
                    }
                }
            }
            for (int i = 0; i < 15; i++) {
                Util.log("================= " + "Load DJ " + i + " ===============");
                // 加载 DJ 信息
                Actor dj = itemActors[i];
                cardIds[i] = dis.readByte();


                Util.log("dj id " + " " + cardIds[i]);
                cardPoints[i] = dis.readInt();
                Util.log("dj point " + " " + cardPoints[i]);
                // A DJ is placed only when its id is >= 0 and its node lies within waypointOwner.
                // Any other entry is stored back as -1/-1, which marks an empty slot.
                if (cardIds[i] >= 0 && cardPoints[i] >= 0 && cardPoints[i] < waypointOwner.length) {
                    dj.setup(cardIds[i], 0);
                    dj.posX = Sprite.nodes[cardPoints[i]].x;
                    dj.posY = Sprite.nodes[cardPoints[i]].y;
                    dj.drawOffset = -5;
                    World.addActor(dj);
                } else {
                    cardIds[i] = -1;
                    cardPoints[i] = -1;
                }


            }

            hasMoved = dis.readBoolean();

            itemActors[0].statusTurns = dis.readByte();

            soundOn = dis.readBoolean();

            for (int len = 0; len < World.uiActors.size(); len++) {
                Actor cb = (Actor) World.uiActors.elementAt(len);

                // 加载UI层主要信息

                cb.visible = dis.readBoolean();
                cb.houseOwner = dis.readByte();
                cb.houseOwnerId = dis.readByte();


                // Only visible UI actors join the world, but hidden ones still take their three
                // fields in the record.
                if (cb.visible) {
                    Util.log("Load CB " + len);
                    World.addActor(cb);
                }
            }

            // The turn always restarts with player 0, since who was on turn at save time is not
            // stored.
            currentPlayer = 0; // 从第一个角色开始
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Panel slide driven by lastCardIndex: -1 hidden, 0 sliding up, 1 sliding down. Each frame
     * moves cardOffsetY by 6 between -60 and 0, and bottomY by 6 across the 55 px between panelTop
     * and panelLeft. Both take 10 frames, so they reach their ends on the same frame.
     */
    public final void drawSlide(Graphics g, int unitIdx) {
        drawBackground(g);
        switch (lastCardIndex) {
            case -1: {
                dialogActive = false;
                // Resetting here means the next slide always starts from fully hidden.
                cardOffsetY = -60;    //面板高度
                panelSheet.setFrame(0, 0);
                bottomY = panelTop;
                break;
            }
            case 0: {  //上滑

                dialogOpen = false;
                atTarget = false;
                cardOffsetY += 6;
                if (cardOffsetY >= 0) {
                    cardOffsetY = 0;
                    dialogOpen = true;
                }
                panelSheet.paint(g, 0, cardOffsetY);
                drawNpcStats(g, unitIdx);
                if (players[currentPlayer].hasCard[0]) {
                    if (players[currentPlayer].useRemoteDice) {
                        choiceIcon.setFrame(1, 0);
                    } else {
                        choiceIcon.setFrame(0, 0);
                    }
                    choiceIcon.paint(g, 7, bottomY - 78);
                }
                buttonSheet.paint(g, 0, bottomY);
                npcSprites[unitIdx].setFrame(players[unitIdx].headFrame, 0);
                npcSprites[unitIdx].paint(g, 202, panelRight + bottomY);

                if (unitIdx != 0) {
                    hatSheet.paint(g, 212, badgeOffsetY + bottomY);
                }

                drawNpcIcons(g, unitIdx);

                if (gameState2 == 0 && !menuActive) {
                    cursorSprite.setFrame(0, actionPending ? 1 : 0);
                    // Cursor x steps by 40: lastTouchY 0, 1, 2 give 34, 74, 114.
                    cursorSprite.paint(g, 34 + lastTouchY * 40, bottomY - 20);
                }

                // bottomY moves after drawing, so the drawn position lags one step behind.
                bottomY -= 6;
                if (bottomY <= panelLeft) {
                    bottomY = panelLeft;  //上滑高度
                    atTarget = true;
                }
                // dialogActive turns on only after both the top panel and the bottom bar have
                // reached their end positions.
                if (dialogOpen && atTarget) {
                    dialogActive = true;
                }
                break;
            }
            case 1: {  //下拉

                dialogOpen = false;
                atTarget = false;

                cardOffsetY -= 6;
                if (cardOffsetY <= -60) {
                    cardOffsetY = -60;
                    dialogOpen = true;
                }

                panelSheet.paint(g, 0, cardOffsetY);
                drawNpcStats(g, unitIdx);
                if (players[currentPlayer].hasCard[0]) {
                    if (players[currentPlayer].useRemoteDice) {
                        choiceIcon.setFrame(1, 0);
                    } else {
                        choiceIcon.setFrame(0, 0);
                    }
                    choiceIcon.paint(g, 7, bottomY - 78);
                }
                buttonSheet.setFrame(0, lastTouchY);
                buttonSheet.paint(g, 0, bottomY);
                npcSprites[unitIdx].setFrame(players[unitIdx].headFrame, 0);
                npcSprites[unitIdx].paint(g, 202, panelRight + bottomY);

                if (unitIdx != 0) {
                    hatSheet.paint(g, 212, badgeOffsetY + bottomY);
                }
                drawNpcIcons(g, unitIdx);

                if (gameState2 == 0 && !menuActive) {
                    cursorSprite.setFrame(0, actionPending ? 1 : 0);
                    cursorSprite.paint(g, 34 + lastTouchY * 40, bottomY - 20);
                }
                bottomY += 6;
                if (bottomY >= panelTop) {
                    bottomY = panelTop;  //下滑高度
                    atTarget = true;
                }

                // When both ends are reached, the slide returns to -1, which resets the offsets on
                // the next draw.
                if (dialogOpen && atTarget) {
                    lowerSlide();
                    dialogActive = false;
                }
                break;
            }
        }
    }

    private void drawNpcStats(Graphics g, int idx) {
        drawNumber(g, players[idx].stats[0], 60, cardOffsetY + 11);
        drawNumber(g, players[idx].stats[1], 132, cardOffsetY + 11);
        drawNumber(g, players[idx].stats[2], 207, cardOffsetY + 11);
        drawNumber(g, players[idx].money, 139, cardOffsetY + 30);
        drawNumber(g, players[idx].deposit, 214, cardOffsetY + 30);
    }

    // 绘制卡牌效果与状态的图标及剩余回合数
    private void drawNpcIcons(Graphics g, int idx) {
        // Icon rows hang above the bottom bar: the card row at bottomY - 99 and the status row 30
        // px lower. Each turn count sits in a black 20 px disc inside a 22 px coloured disc,
        // leaving a 1 px rim.
        slotX = bottomY - 99;
        slotY = slotX + 11;

        if (players[idx].cardType > -1 && players[idx].cardTurns > 0) {
            cardIconI.setFrame(0, players[idx].cardType);
            cardIconI.paint(g, 135, slotX);  //图标
            g.setColor(0x7242CC);
            g.fillArc(111, slotY - 5 - 1, 22, 22, 0, 360);
            g.setColor(0);
            g.fillArc(112, slotY - 5, 20, 20, 0, 360);

            drawNumber(g, players[idx].cardTurns, 118, slotY);

        }
        // Only statuses 1, 2 and 4 with turns left get an icon, whose frame comes from
        // Actor.statusFrames.
        switch (players[idx].status) {
            case 1:
            case 2:
            case 4:
                if (players[idx].statusTurns > 0) {
                    cardSpriteJ.setFrame(Actor.statusFrames[players[idx].status], 0);
                    cardSpriteJ.paint(g, 135, slotX + 30);
                    g.setColor(0x7242CC);
                    g.fillArc(111, slotY - 5 - 1 + 30, 22, 22, 0, 360);
                    g.setColor(0);
                    g.fillArc(112, slotY - 5 + 30, 20, 20, 0, 360);

                    drawNumber(g, players[idx].statusTurns, 118, slotY + 30);
                }
                break;
            default:
                break;
        }


    }

    /**
     * Only a change to the up slide clears dialogActive; a repeated call during the up slide
     * changes nothing.
     */
    private void resetSlide() {
        if (lastCardIndex != 0) {
            lastCardIndex = 0;
            dialogActive = false;
        }
    }

    /**
     * dialogActive stays on until the down slide finishes.
     */
    private void raiseSlide() {
        if (lastCardIndex != 1) {
            lastCardIndex = 1;
        }
    }

    private void lowerSlide() {
        lastCardIndex = -1;
    }

    private static void setCurrentNpcIndex(int index) {
        currentNpcIndex = index;
    }

    public final void updateGame() {
        // While input is pending, key 2048 clears it, and if player 0 is not on turn humanPlayer
        // also returns to 0. With nothing pending, humanPlayer falls back to 0 whenever player 0
        // is not on turn.
        if (inputPending) {
            if (BaseScreen.isKeyPressed(2048)) {
                if (currentPlayer == 0) {
                    inputPending = false;
                } else {
                    inputPending = false;
                    humanPlayer = 0;
                }
            }
        } else {
            if (humanPlayer != 0 && currentPlayer != 0) {
                humanPlayer = 0;
            }
        }

        updateHover();

        // States 1, 12 and 16 have no update step here.
        switch (gameState2) {
            case 0:
                handleTurnStart();
                break;
            case 1:
                break;
            case 2:
                updateUnitMovement();
                break;
            case 3:
                handleTileEvent();
                break;
            case 4:
                handleMenuKey();
                break;
            case 5:
                handleBankInput();
                break;
            case 6:
                updatePhase2();
                break;
            case 7:
                handleInput2();
                break;
            case 8:
                onLensSwitchDone();
                break;
            case 9:
                advanceOnPress();
                break;
            case 10:
                handleSelectInput();
                break;
            case 11:
                handleStartInput();
                break;
            case 12:
                break;
            case 13:
                handleAwardInput();
                break;
            case 14:
                handleLandInput();
                break;
            case 15:
                handleDiceInput();
                break;
            case 16:
                break;
            case 17:
                pollDirectionKeys();
                break;
            case 18:
                handleChoiceInput();
                break;
        }
    }

    public final void renderGame(Graphics g) {
        // States 2, 3 and 8 draw nothing here, only the common overlay below.
        switch (gameState2) {
            case 0:
                showOpening();
                break;
            case 1:
                paintDiceRoll(g);
                break;
            case 4:
                paintPhase(g);
                break;
            case 5:
                paintBank(g);
                break;
            case 6:
                paintCardInfo(g);
                break;
            case 7:
                renderState2(g);
                break;
            case 9:
                drawPhaseOne(g);
                break;
            case 10:
                drawPhaseTwo(g);
                break;
            case 11:
                drawPhaseThree(g);
                break;
            case 12:
                drawCardAnimation(g);
                break;
            case 13:
                drawTurnResult(g);
                break;
            case 14:
                drawTurnPhase(g);
                break;
            case 15:
                drawReturnHint(g);
                break;
            case 16:
                drawAttackResult(g);
                break;
            case 17:
                drawChoiceMenu(g);
                break;
            case 18:
                if (!menuActive)
                    drawShop(g);
                break;
        }

        // The gate sprite advances one frame per render while input is pending, with no menu and
        // no reset pending.
        if (inputPending && !menuActive && !pendingReset) {
            gateSprite.nextFrame();
            gateSprite.paint(g, BaseScreen.screenWidth - 30, 70);
        }
        BaseScreen.paintOverlay(g);
    }

    /**
     * FSM
     */
    private void changeState(byte nextState) {
        // Every entry resets phase, actionPending, the panel, the buttons and frameCounter, so
        // each state starts from step 0.
        System.out.println("changeToState : " + nextState);
        Util.reset();
        phase = 0;
        actionPending = false;
        resetPanel();

        resetButtons();

        frameCounter = 0;

        switch (nextState) {
            case 0:
                startTurn();

                // A redirect to state 16 must return at once. changeState(16) has already set
                // gameState2, and falling through would overwrite it with 0.
                if (checkArrival(players[currentPlayer])) {
                    changeState((byte) 16);
                    return;
                }

                if (checkRentDue(players[currentPlayer])) {
                    changeState((byte) 16);
                    return;
                }

                break;
            case 1:
                prepareTurn();
                // Status 4 forces a single die showing 1 and drops remote dice. Status 3 skips the
                // roll and goes straight to state 12.
                if (players[currentPlayer].status == 4) {
                    players[currentPlayer].useRemoteDice = false;
                    players[currentPlayer].diceTotal = 1; //骰子为1
                    buttonSheet.setFrame(1, 0);
                    chestSprites[0].setFrame(0, players[currentPlayer].diceTotal - 1);
                } else if (players[currentPlayer].status == 3) {
                    changeState((byte) 12);
                    return;

                } else {
                    //转为 遥控骰子
                    if (currentPlayer != humanPlayer
                            && players[currentPlayer].hasCard[0]
                            && !players[currentPlayer].useRemoteDice
                            && players[currentPlayer].dice1 == 0
                            && randomInt(100) < 50) {
                        // Reached only for a player other than humanPlayer that holds card 0, has
                        // no preset dice1 and wins a 50% draw.
                        players[currentPlayer].useRemoteDice = true;//使用遥控骰子
                    }

                    //遥控骰子
                    if (players[currentPlayer].useRemoteDice) {

                        // A preset dice1 > 0 is used as is, and with remote dice dice2 is added to
                        // it, so both must be set together. Otherwise two dice are rolled.
                        // Math.abs(nextInt() % 6) is 0..5, so each die is 1..6 and the total
                        // 2..12, e.g. 3 + 5 = 8.
                        if (players[currentPlayer].dice1 > 0) {
                            //骰子点数之和
                            players[currentPlayer].diceTotal = (byte) (players[currentPlayer].dice1 + players[currentPlayer].dice2);
                            System.out.println("使用遥控骰子 点数为 ： " + players[currentPlayer].diceTotal);

                            // The chest frame is the face value minus 1, so face 6 shows frame 5.
                            chestSprites[0].setFrame(0, players[currentPlayer].dice1 - 1);
                            chestSprites[1].setFrame(0, players[currentPlayer].dice2 - 1);
                        } else {
                            //骰子0点
                            players[currentPlayer].dice1 = (byte) (Math.abs(Util.random.nextInt() % 6) + 1);
                            players[currentPlayer].dice2 = (byte) (Math.abs(Util.random.nextInt() % 6) + 1);

                            chestSprites[0].setFrame(0, players[currentPlayer].dice1 - 1);
                            chestSprites[1].setFrame(0, players[currentPlayer].dice2 - 1);
                            players[currentPlayer].diceTotal = (byte) (players[currentPlayer].dice1 + players[currentPlayer].dice2);
                        }
                    } else { //普通骰子
                        // Normal dice use one die, 1..6, and only chestSprites[0] is updated.
                        if (players[currentPlayer].dice1 > 0) {
                            players[currentPlayer].diceTotal = players[currentPlayer].dice1;
                            chestSprites[0].setFrame(0, players[currentPlayer].dice1 - 1);
                        } else {
                            players[currentPlayer].diceTotal = (byte) (Math.abs(Util.random.nextInt() % 6) + 1);
                            chestSprites[0].setFrame(0, players[currentPlayer].diceTotal - 1);
                        }

                    }

                }

                break;
            case 2:
                startRoll();
                break;
            case 3:
                refreshScreen();
                // Same redirect as on turn start; returning keeps gameState2 at 16 instead of 3.
                if (checkArrival(players[currentPlayer])) {
                    changeState((byte) 16);
                    return;
                }
                if (checkRentDue(players[currentPlayer])) {
                    changeState((byte) 16);
                    return;
                }
                break;
            case 4:
                handleSelectionKey();
                System.out.println("============ 当前地块信息 ============");
                System.out.println("Now houseType " + activeUnit.houseType);
                System.out.println("Now houseOwnerID " + activeUnit.houseOwnerId);
                System.out.println("Now houseOwner " + activeUnit.houseOwner);
                System.out.println("Now houseLevel " + activeUnit.houseLevel);

                System.out.println("============ 行走至当前地块上的角色信息 ============");
                System.out.println("Now unitActorID " + players[currentPlayer].actorId);
                break;
            case 5:
                resetTurnState();
                break;
            case 6:
                initDeck();
                break;
            case 7:
                enterState();
                break;
            case 8:
                startLensSwitch();
                break;
            case 9:
                onPropertyDestroyed();
                break;
            case 10:
                onVictory();
                break;
            case 11:
                onDefeat();
                break;
            case 12:

                handleBuyAction();

                // Status 1 and 2 count down on each entry. Once statusTurns drops below 0, the
                // player is bankrupted (1) or evicted (2) and the state goes to 8. E.g.
                // statusTurns 0 becomes -1 on the next entry and triggers it. Every other path
                // sets gameState2 here and returns.
                switch (players[currentPlayer].status) {
                    case 1:
                        players[currentPlayer].statusTurns--;
                        if (players[currentPlayer].statusTurns < 0) {
                            bankruptUnit(players[currentPlayer]);
                            changeState((byte) 8);
                            return;
                        }

                        gameState2 = nextState;
                        return;

                    case 2:
                        players[currentPlayer].statusTurns--;
                        if (players[currentPlayer].statusTurns < 0) {
                            evictUnit(players[currentPlayer]);
                            changeState((byte) 8);
                            return;
                        }
                        gameState2 = nextState;
                        return;
                    default:
                        gameState2 = nextState;
                        return;

                }
            case 13:
                beginPurchase();
                break;
            case 14:
                beginBuild();
                break;
            case 15:
                raiseSlide();
                break;
            case 16:
                updateActivePlayer();
                break;
            case 17:
                resetCursor();
                break;
            case 18:
                initShopItems();
                break;
        }
        gameState2 = nextState;
    }

}
