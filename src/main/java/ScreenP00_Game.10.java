import javax.microedition.lcdui.Graphics;

public class ScreenP00_Game extends BaseScreen {
    public static boolean animationsEnabled = true;
    public static boolean demoMode = false;
    public ActorManager actorManager;
    public String statusText;
    public int frameCounter;
    public Camera camera;
    public MenuScreen menu;
    public Button okButton;
    public static Sprite diceSprite;
    public static Sprite arrowSprite;
    public Button backButton;
    public static Sprite cursorSprite;
    public Button menuButton;
    public static Sprite shadowSprite;
    public Button rollButton;
    public Sprite mapSprite;
    public Sprite panelSprite;
    public Button cardButton;
    public Sprite faceSprite;
    public Button mapButton;
    public Button saveButton;
    public Sprite houseSprite;
    public Sprite cardSprite;
    /**
     * currentPlayer indexes players. localPlayer is compared against it to decide whether input or
     * computer play drives a phase.
     */
    public static byte currentPlayer = 0;
    public byte localPlayer = 0;
    public String message;
    public int cameraState;
    public boolean messageVisible;
    public static int landPrice;
    public static int toll;
    public int payeeIndex;
    public byte cardCount;
    /**
     * players, currentPlayer, currentTile, landPrice and toll are static, so every instance of
     * this screen shares them.
     */
    public static Player[] players;
    public int eventKind;
    public static Player currentTile;
    public int phase;
    public boolean tileEventHandled;

    /**
     * Each direction accepts either of two key codes and scrolls by 8 pixels per call. Several
     * directions can apply in one call, for diagonal movement.
     */
    private void pollDirectionKeys() {
        if (isKeyDown(4096) || isKeyDown(4)) {
            this.camera.scroll(0, -8);
        }
        if (isKeyDown(8192) || isKeyDown(256)) {
            this.camera.scroll(0, 8);
        }
        if (isKeyDown(16384) || isKeyDown(16)) {
            this.camera.scroll(-8, 0);
        }
        if (isKeyDown(32768) || isKeyDown(64)) {
            this.camera.scroll(8, 0);
        }
        // Confirm leaves map browsing by switching to state 8.
        if (isKeyPressed(327680) || isKeyPressed(32)) {
            changeState((byte) 8);
        }
    }

    private static void drawReturnHint(Graphics g2) {
        // Subtraction binds tighter than >>, so x is (screenWidth - textWidth) / 2. For example,
        // 176 and 96 give 40. The y position puts the text 2 pixels above the bottom edge.
        drawText(g2, "按确定键返回", screenWidth - textWidth("按确定键返回") >> 1, screenHeight - fontHeight() - 2);
    }

    /**
     * The camera is adjusted for every eventKind, but only kinds 0–2 resolve the current player.
     */
    private void updateActivePlayer() {
        changeCameraAngle();
        switch (this.eventKind) {
            case 0:
            case 1:
            case 2:
                resolvePlayer(players[currentPlayer]);
                return;
            default:
                return;
        }
    }

    private void drawTurnPhase(Graphics g2) {
        // Nothing is drawn or advanced unless a message is visible.
        if (this.messageVisible) {
            // eventKind: 0 = deity effect, 1 = event with animation, 2 = plain message
            switch (this.eventKind) {
                case 0:
                    switch (this.phase) {
                        case 0:
                            // With animations off, phase 1 is skipped and the message shows at
                            // once.
                            if (animationsEnabled) {
                                this.phase = 1;
                                return;
                            } else {
                                this.phase = 3;
                                return;
                            }
                        case 1:
                            this.phase = 3;
                            return;
                        case 2:
                            if (drawPanelOpening(g2)) {
                                this.phase = 3;
                                return;
                            }
                            return;
                        case 3:
                            drawCenteredText(g2, this.message);
                            // The step advances only when RandomUtil.chance(25) is true, so the
                            // message stays on screen for a varying number of calls.
                            if (RandomUtil.chance(25)) {
                                if (players[currentPlayer].deity == 0) {
                                    // The amount is always a multiple of 100. The +100 offset
                                    // means a zero draw still yields 100.
                                    players[currentPlayer].gainedAmount = (randomInt(9) * 100) + 100;
                                    players[currentPlayer].addMoney(players[currentPlayer].gainedAmount);
                                    this.message = new StringBuffer().append("财神显灵，获得").append(players[currentPlayer].gainedAmount).toString();
                                    players[currentPlayer].setExpression((byte) 1);
                                    this.phase = 4;
                                    return;
                                } else if (players[currentPlayer].deity == 3) {
                                    players[currentPlayer].lostAmount = (randomInt(9) * 100) + 100;
                                    players[currentPlayer].loseMoney(players[currentPlayer].lostAmount);
                                    this.message = new StringBuffer().append("穷神显灵，失去").append(players[currentPlayer].lostAmount).toString();
                                    players[currentPlayer].setExpression((byte) 3);
                                    this.phase = 4;
                                    return;
                                } else if (players[currentPlayer].deity == 4) {
                                    // With fewer than 4 cards, every card is lost. Otherwise
                                    // exactly 3 are cleared in slot order. For example, cards in
                                    // slots 0, 1, 3 and 4 lose slots 0, 1 and 3 and keep slot 4. A
                                    // slot value of -1 marks it empty.
                                    this.cardCount = collectCards();
                                    if (this.cardCount < 4) {
                                        this.message = "衰神显灵，失去所有卡片";
                                        for (int slot = 0; slot < 5; slot++) {
                                            if (players[currentPlayer].cards[slot] >= 0) {
                                                players[currentPlayer].cards[slot] = -1;
                                            }
                                        }
                                    } else {
                                        this.message = "衰神显灵，失去3张卡片";
                                        int removed = 0;
                                        for (int slot = 0; slot < 5; slot++) {
                                            if (players[currentPlayer].cards[slot] >= 0) {
                                                removed++;
                                                players[currentPlayer].cards[slot] = -1;
                                                if (removed >= 3) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    players[currentPlayer].setExpression((byte) 3);
                                    this.phase = 4;
                                    return;
                                } else if (isInDebt(players[currentPlayer])) {
                                    changeState((byte) 16);
                                    return;
                                } else if (ActorManager.tileTypeUnder(players[currentPlayer]) == 7 && !this.tileEventHandled) {
                                    changeState((byte) 5);
                                    return;
                                } else {
                                    changeState((byte) 2);
                                    return;
                                }
                            } else {
                                return;
                            }
                        case 4:
                            if (drawPanelClosing(g2)) {
                                drawMessageBox(g2, this.message, 0);
                                // The message box stays up until a chance roll succeeds. Phase 5
                                // then closes the panel and routes the turn.
                                if (RandomUtil.chance(25)) {
                                    this.phase = 5;
                                    return;
                                }
                                return;
                            }
                            return;
                        case 5:
                            if (drawPanelOpening(g2)) {
                                // Bankruptcy is tested before debt because a bankrupt player must
                                // go to state 9 rather than the debt screen.
                                if (players[currentPlayer].bankrupt) {
                                    changeState((byte) 9);
                                    return;
                                } else if (isInDebt(players[currentPlayer])) {
                                    changeState((byte) 16);
                                    return;
                                } else if (ActorManager.tileTypeUnder(players[currentPlayer]) == 7 && !this.tileEventHandled) {
                                    changeState((byte) 5);
                                    return;
                                } else {
                                    changeState((byte) 2);
                                    return;
                                }
                            } else {
                                return;
                            }
                        default:
                            return;
                    }
                case 1:
                    switch (this.phase) {
                        case 0:
                            if (animationsEnabled) {
                                this.phase = 1;
                                return;
                            } else {
                                this.phase = 2;
                                return;
                            }
                        case 1:
                            // Only events 0, 1 and 5 have an animation, each mapped to its own
                            // stage id. Any other event goes straight to phase 2.
                            switch (players[currentPlayer].pendingEvent) {
                                case 0:
                                    if (updateStage(g2, 4, screenWidth >> 1, screenHeight >> 1)) {
                                        System.out.println("动画播放完毕");
                                        this.phase = 2;
                                        return;
                                    }
                                    return;
                                case 1:
                                    if (updateStage(g2, 0, screenWidth >> 1, screenHeight >> 1)) {
                                        System.out.println("动画播放完毕");
                                        this.phase = 2;
                                        return;
                                    }
                                    return;
                                case 5:
                                    if (updateStage(g2, 3, screenWidth >> 1, screenHeight >> 1)) {
                                        System.out.println("动画播放完毕");
                                        this.phase = 2;
                                        return;
                                    }
                                    return;
                                default:
                                    System.out.println("不播放动画");
                                    this.phase = 2;
                                    return;
                            }
                        case 2:
                            // A blocked event clears its turn count and the flag, and applies no
                            // action for pendingEvent.
                            if (players[currentPlayer].eventBlocked) {
                                players[currentPlayer].eventTurns = 0;
                                players[currentPlayer].setExpression((byte) 3);
                                players[currentPlayer].eventBlocked = false;
                            } else {
                                switch (players[currentPlayer].pendingEvent) {
                                    case 0:
                                        setPlayerAction(players[currentPlayer], (byte) 5);
                                        players[currentPlayer].setExpression((byte) 2);
                                        break;
                                    case 1:
                                        setPlayerAction(players[currentPlayer], (byte) 5);
                                        players[currentPlayer].setExpression((byte) 2);
                                        break;
                                    case 2:
                                        players[currentPlayer].setExpression((byte) 3);
                                        break;
                                    case 5:
                                        setPlayerAction(players[currentPlayer], (byte) 5);
                                        players[currentPlayer].setExpression((byte) 2);
                                        break;
                                }
                            }
                            this.phase = 3;
                            return;
                        case 3:
                            drawCenteredText(g2, this.message);
                            // Events 0, 1 and 5 consume pendingEvent and end the action here.
                            // Event 2 and any other value fall through to the same tile routing
                            // that eventKind 2 uses.
                            if (RandomUtil.chance(25)) {
                                if (!players[currentPlayer].eventBlocked) {
                                    switch (players[currentPlayer].pendingEvent) {
                                        case 0:
                                        case 1:
                                        case 5:
                                            players[currentPlayer].pendingEvent = -1;
                                            finishAction();
                                            return;
                                        case 2:
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                if (ActorManager.tileTypeUnder(players[currentPlayer]) == 7 && !this.tileEventHandled) {
                                    changeState((byte) 5);
                                    return;
                                } else {
                                    changeState((byte) 2);
                                    return;
                                }
                            } else {
                                return;
                            }
                        default:
                            return;
                    }
                case 2:
                    drawCenteredText(g2, this.message);
                    if (RandomUtil.chance(25)) {
                        if (ActorManager.tileTypeUnder(players[currentPlayer]) == 7 && !this.tileEventHandled) {
                            changeState((byte) 5);
                            return;
                        } else {
                            changeState((byte) 2);
                            return;
                        }
                    } else {
                        return;
                    }
                default:
                    return;
            }
        }
    }

    private void handleIdleInput() {
        switch (this.phase) {
            case 0:
                if (currentPlayer == this.localPlayer) {
                    if (isKeyPressed(327680) || isKeyPressed(32)) {
                        // If cash is below landPrice, the purchase is refused here and phase 1 is
                        // never reached.
                        if (players[currentPlayer].cash < landPrice) {
                            applyActionResult((byte) 4);
                            return;
                        }
                        this.phase = 1;
                    }
                    // This key skips the purchase and goes to the closing phase. It is tested even
                    // in a call where confirm has just set phase 1.
                    if (isKeyPressed(131072)) {
                        this.phase = 3;
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void drawPurchaseMenu(Graphics g2) {
        switch (this.phase) {
            case 0:
                if (currentPlayer == this.localPlayer) {
                    if (drawPanelClosing(g2)) {
                        drawLeftPanel(g2);
                        drawRightPanel(g2);
                        drawMessage(g2, new StringBuffer().append("购买地块,花费 ").append(landPrice).toString(), 2);
                        return;
                    }
                    return;
                }
                // Computer players skip the confirmation panel and go straight to the purchase in
                // phase 1.
                this.phase = 1;
                return;
            case 1:
                // Deity effects are checked before the local-player branch, so they override a
                // normal purchase for human and computer players alike. The houseLevel < 2 guard
                // stops an upgrade past level 2.
                if (players[currentPlayer].deity == 2 && currentTile.houseLevel < 2) {
                    if (drawPanelClosing(g2)) {
                        drawMessage(g2, "福神显灵,加", 0);
                        drawMessage(g2, "盖一层房屋", 1);
                        players[currentPlayer].setExpression((byte) 1);
                        if (RandomUtil.chance(25)) {
                            endPurchase(players[currentPlayer]);
                            // This deity grants the land and one house level without deducting
                            // landPrice.
                            players[currentPlayer].buyLand(currentTile, currentPlayer);
                            currentTile.upgradeHouse();
                            this.phase = 2;
                            return;
                        }
                        return;
                    }
                    return;
                } else if (players[currentPlayer].deity == 4) {
                    if (drawPanelClosing(g2)) {
                        drawMessage(g2, "衰神显灵", 0);
                        drawMessage(g2, "投资失败 ", 1);
                        players[currentPlayer].setExpression((byte) 2);
                        if (RandomUtil.chance(25)) {
                            endPurchase(players[currentPlayer]);
                            // This deity charges landPrice but never calls buyLand, so the money
                            // is spent and the tile stays unowned.
                            players[currentPlayer].cash -= landPrice;
                            this.phase = 2;
                            return;
                        }
                        return;
                    }
                    return;
                } else if (players[currentPlayer].deity == 5 && currentTile.houseLevel < 2) {
                    if (drawPanelClosing(g2)) {
                        drawMessage(g2, "天使显灵", 0);
                        drawMessage(g2, "加盖一层房屋", 1);
                        players[currentPlayer].setExpression((byte) 1);
                        if (RandomUtil.chance(25)) {
                            endPurchase(players[currentPlayer]);
                            players[currentPlayer].cash -= landPrice;
                            players[currentPlayer].buyLand(currentTile, currentPlayer);
                            currentTile.upgradeHouse();
                            this.phase = 2;
                            return;
                        }
                        return;
                    }
                    return;
                } else if (players[currentPlayer].deity == 1 && currentTile.houseLevel > -1) {
                    if (drawPanelClosing(g2)) {
                        drawMessage(g2, "恶魔附身", 0);
                        drawMessage(g2, "拆除房屋", 1);
                        players[currentPlayer].setExpression((byte) 2);
                        if (RandomUtil.chance(25)) {
                            // Land type 5 is removed through its linked building. Every other type
                            // loses one house level. The houseLevel > -1 guard means there is a
                            // house to remove.
                            if (currentTile.landType == 5) {
                                ActorManager.removeBuilding(currentTile.linkedId);
                            } else {
                                currentTile.downgradeHouse();
                            }
                            endPurchase(players[currentPlayer]);
                            this.phase = 2;
                            return;
                        }
                        return;
                    }
                    return;
                } else if (currentPlayer == this.localPlayer) {
                    players[currentPlayer].cash -= landPrice;
                    players[currentPlayer].buyLand(currentTile, currentPlayer);
                    players[currentPlayer].setExpression((byte) 1);
                    this.phase = 3;
                    return;
                } else if (drawPanelClosing(g2)) {
                    drawLeftPanel(g2);
                    drawMessage(g2, new StringBuffer().append(Player.characterNames[players[currentPlayer].characterId]).append("购买地块").toString(), 0);
                    drawMessage(g2, new StringBuffer().append("花费：").append(landPrice).toString(), 1);
                    if (RandomUtil.chance(25)) {
                        players[currentPlayer].buyLand(currentTile, currentPlayer);
                        players[currentPlayer].cash -= landPrice;
                        this.phase = 3;
                        return;
                    }
                    return;
                } else {
                    return;
                }
            case 2:
                if (drawPanelOpening(g2)) {
                    drawCenteredText(g2, this.message);
                    if (RandomUtil.chance(25)) {
                        finishAction();
                        return;
                    }
                    return;
                }
                return;
            case 3:
                if (drawPanelOpening(g2)) {
                    finishAction();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * The landType split here must match drawLandAction, so the update and draw paths always
     * handle the same kind of land.
     */
    private void dispatchLandAction() {
        if (currentTile.landType == 6) {
            handleSpecialLand();
        } else if (currentTile.landType == 1 || currentTile.landType == 2 || currentTile.landType == 3) {
            updateIfCurrent();
        } else {
            handleRegularLand();
        }
    }

    /**
     * Keep these branches in step with dispatchLandAction: type 6, then types 1–3, then everything
     * else.
     */
    private void drawLandAction(Graphics g2) {
        if (currentTile.landType == 6) {
            drawSpecialLand(g2);
        } else if (currentTile.landType == 1 || currentTile.landType == 2 || currentTile.landType == 3) {
            drawFarmLand(g2);
        } else {
            drawPlainLand(g2);
        }
    }

    private void drawTollPayment(Graphics g2) {
        switch (this.phase) {
            case 0:
                if (drawPanelClosing(g2)) {
                    drawLeftPanel(g2);
                    drawMessage(g2, new StringBuffer().append(playerName(currentPlayer)).append(":").append(" 付给").toString(), 0);
                    drawMessage(g2, new StringBuffer().append(playerName(currentTile.ownerIndex)).append("过路费：").append(toll).toString(), 1);
                    if (RandomUtil.chance(25)) {
                        // the owner is in hospital, in jail or asleep
                        switch (players[currentTile.ownerIndex].condition) {
                            case 1:
                            case 2:
                            case 5:
                                this.phase = 6;
                                return;
                            default:
                                this.phase = 1;
                                return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case 1:
                if (players[currentPlayer].deity == 0) {
                    drawPanelClosing(g2);
                    drawMessage(g2, "财神显灵", 0);
                    drawMessage(g2, "免付过路费", 1);
                    players[currentPlayer].setExpression((byte) 1);
                    players[currentTile.ownerIndex].setExpression((byte) 3);
                    if (RandomUtil.chance(25)) {
                        this.phase = 4;
                        // Phase 4 reads payeeIndex, so it must be set before that phase runs.
                        this.payeeIndex = currentTile.ownerIndex;
                        settleAccounts(players[currentPlayer], players[currentTile.ownerIndex]);
                        return;
                    }
                    return;
                } else if (players[currentPlayer].deity == 3) {
                    drawPanelClosing(g2);
                    drawMessage(g2, "穷神显灵", 0);
                    drawMessage(g2, "租金双倍", 1);
                    players[currentPlayer].setExpression((byte) 3);
                    players[currentTile.ownerIndex].setExpression((byte) 1);
                    if (RandomUtil.chance(25)) {
                        // The doubling sits inside the chance branch, and that branch always
                        // leaves phase 1 in the same call. So toll is doubled exactly once,
                        // however many calls the panel stays up.
                        toll *= 2;
                        if (players[currentPlayer].cash >= toll) {
                            players[currentPlayer].cash -= toll;
                            players[currentTile.ownerIndex].cash += toll;
                        } else {
                            toll -= players[currentPlayer].cash;
                            players[currentPlayer].cash = 0;
                            // When cash falls short, toll is overwritten with the part cash did
                            // not cover and that remainder is taken from savings. For example, a
                            // toll of 500 against cash of 200 leaves toll at 300 and cuts savings
                            // by 300. Savings that reach zero or below are clamped to 0 and the
                            // player goes bankrupt.
                            players[currentPlayer].savings -= toll;
                            if (players[currentPlayer].savings <= 0) {
                                players[currentPlayer].savings = 0;
                                players[currentTile.ownerIndex].cash += toll;
                                players[currentPlayer].bankrupt = true;
                                changeState((byte) 9);
                                return;
                            }
                        }
                        this.phase = 4;
                        this.payeeIndex = currentTile.ownerIndex;
                        settleAccounts(players[currentPlayer], players[currentTile.ownerIndex]);
                        return;
                    }
                    return;
                } else {
                    drawPanelClosing(g2);
                    drawLeftPanel(g2);
                    drawMessage(g2, new StringBuffer().append(playerName(currentPlayer)).append(":").append(" 付给").toString(), 0);
                    drawMessage(g2, new StringBuffer().append(playerName(currentTile.ownerIndex)).append("过路费：").append(toll).toString(), 1);
                    if (players[currentPlayer].cash >= toll) {
                        players[currentPlayer].cash -= toll;
                        players[currentTile.ownerIndex].cash += toll;
                    } else {
                        toll -= players[currentPlayer].cash;
                        players[currentPlayer].cash = 0;
                        // Same shortfall rule as the doubled toll: cash is emptied first, then
                        // savings pay the remainder now held in toll. Phases 2 and 3 read toll
                        // after this, so they see the reduced figure.
                        players[currentPlayer].savings -= toll;
                        if (players[currentPlayer].savings <= 0) {
                            players[currentPlayer].savings = 0;
                            players[currentTile.ownerIndex].cash += toll;
                            players[currentPlayer].bankrupt = true;
                            changeState((byte) 9);
                            return;
                        }
                    }
                    this.phase = 2;
                    return;
                }
            case 2:
                if (players[currentPlayer].deity == 5 && currentTile.houseLevel < 2) {
                    drawPanelClosing(g2);
                    drawMessage(g2, "天使附身", 0);
                    drawMessage(g2, "升级房屋", 1);
                    players[currentPlayer].setExpression((byte) 2);
                    players[currentTile.ownerIndex].setExpression((byte) 1);
                    if (RandomUtil.chance(25)) {
                        currentTile.upgradeHouse();
                        this.phase = 4;
                        this.payeeIndex = currentTile.ownerIndex;
                        settleAccounts(players[currentPlayer], players[currentTile.ownerIndex]);
                        return;
                    }
                    return;
                } else if (players[currentPlayer].deity == 1 && currentTile.houseLevel > -1 && currentTile.landType != 6) {
                    drawPanelClosing(g2);
                    drawMessage(g2, "恶魔附身", 0);
                    drawMessage(g2, "拆除房屋", 1);
                    players[currentPlayer].setExpression((byte) 1);
                    players[currentTile.ownerIndex].setExpression((byte) 2);
                    if (RandomUtil.chance(25)) {
                        currentTile.downgradeHouse();
                        this.phase = 4;
                        this.payeeIndex = currentTile.ownerIndex;
                        settleAccounts(players[currentPlayer], players[currentTile.ownerIndex]);
                        return;
                    }
                    return;
                } else if (players[currentPlayer].deity == 6 && currentTile.landType != 6) {
                    drawPanelClosing(g2);
                    drawMessage(g2, "土地神附身", 0);
                    drawMessage(g2, "强行占有房屋", 1);
                    players[currentPlayer].setExpression((byte) 1);
                    players[currentTile.ownerIndex].setExpression((byte) 2);
                    if (RandomUtil.chance(25)) {
                        // Settle first, record the payee next, and only then reassign the owner.
                        // settleAccounts and payeeIndex must both see the old owner, because phase
                        // 4 uses payeeIndex to travel to the player who lost the tile.
                        settleAccounts(players[currentPlayer], players[currentTile.ownerIndex]);
                        this.payeeIndex = currentTile.ownerIndex;
                        currentTile.ownerIndex = currentPlayer;
                        currentTile.ownerCharacter = players[currentPlayer].characterId;
                        this.phase = 4;
                        return;
                    }
                    return;
                } else {
                    drawPanelClosing(g2);
                    drawLeftPanel(g2);
                    drawMessage(g2, new StringBuffer().append(playerName(currentPlayer)).append(":").append(" 付给").toString(), 0);
                    drawMessage(g2, new StringBuffer().append(playerName(currentTile.ownerIndex)).append("过路费：").append(toll).toString(), 1);
                    this.phase = 3;
                    return;
                }
            case 3:
                if (drawPanelOpening(g2)) {
                    // When canAfford passes, the camera moves and phase 7 shows the message before
                    // ending. Otherwise the turn ends at once.
                    if (canAfford(players[currentPlayer], toll)) {
                        changeCameraAngle();
                        this.phase = 7;
                        return;
                    }
                    finishAction();
                    return;
                }
                return;
            case 4:
                // The phase waits until advanceCamera reports cameraState 1. Only then does it
                // start travel toward payeeIndex and show the message in phase 5.
                if (drawPanelOpening(g2)) {
                    advanceCamera();
                    if (this.cameraState == 1) {
                        this.phase = 5;
                        StartTravel(this.payeeIndex);
                        changeCameraAngle();
                        return;
                    }
                    return;
                }
                return;
            case 5:
                if (this.messageVisible) {
                    drawCenteredText(g2, this.message);
                    if (RandomUtil.chance(25)) {
                        finishAction();
                        return;
                    }
                    return;
                }
                return;
            case 6:
                if (drawPanelClosing(g2)) {
                    drawLeftPanel(g2);
                    switch (players[currentTile.ownerIndex].condition) {
                        case 1:
                            drawMessage(g2, new StringBuffer().append(playerName(currentTile.ownerIndex)).append("住院中").toString(), 0);
                            drawMessage(g2, "免交过路费", 1);
                            break;
                        case 2:
                            drawMessage(g2, new StringBuffer().append(playerName(currentTile.ownerIndex)).append("在监狱里").toString(), 0);
                            drawMessage(g2, "免交过路费", 1);
                            break;
                        case 5:
                            drawMessage(g2, new StringBuffer().append(playerName(currentTile.ownerIndex)).append("在睡觉").toString(), 0);
                            drawMessage(g2, "免交过路费", 1);
                            break;
                    }
                    if (RandomUtil.chance(25)) {
                        this.phase = 8;
                        return;
                    }
                    return;
                }
                return;
            case 7:
                if (this.messageVisible) {
                    drawCenteredText(g2, this.message);
                    if (RandomUtil.chance(25)) {
                        finishAction();
                        return;
                    }
                    return;
                }
                return;
            case 8:
                // Reached only after a waived toll. Deity effects on the house still apply, but no
                // money moves unless one of them calls settleAccounts. With no matching deity, the
                // turn ends.
                drawPanelClosing(g2);
                if (players[currentPlayer].deity == 5 && currentTile.houseLevel < 2) {
                    drawMessage(g2, "天使附身", 0);
                    drawMessage(g2, "升级房屋", 1);
                    players[currentPlayer].setExpression((byte) 2);
                    players[currentTile.ownerIndex].setExpression((byte) 1);
                    if (RandomUtil.chance(25)) {
                        currentTile.upgradeHouse();
                        this.phase = 4;
                        this.payeeIndex = currentTile.ownerIndex;
                        settleAccounts(players[currentPlayer], players[currentTile.ownerIndex]);
                        return;
                    }
                    return;
                } else if (players[currentPlayer].deity == 1 && currentTile.houseLevel > -1 && currentTile.landType != 6) {
                    drawMessage(g2, "恶魔附身", 0);
                    drawMessage(g2, "拆除房屋", 1);
                    players[currentPlayer].setExpression((byte) 1);
                    players[currentTile.ownerIndex].setExpression((byte) 2);
                    if (RandomUtil.chance(25)) {
                        currentTile.downgradeHouse();
                        this.phase = 4;
                        this.payeeIndex = currentTile.ownerIndex;
                        settleAccounts(players[currentPlayer], players[currentTile.ownerIndex]);
                        return;
                    }
                    return;
                } else if (players[currentPlayer].deity == 6 && currentTile.landType != 6) {
                    drawMessage(g2, "土地神附身", 0);
                    drawMessage(g2, "强行占有房屋", 1);
                    players[currentPlayer].setExpression((byte) 1);
                    players[currentTile.ownerIndex].setExpression((byte) 2);
                    if (RandomUtil.chance(25)) {
                        // Same order as in phase 2: accounts are settled and the payee is recorded
                        // before ownership moves to the current player.
                        settleAccounts(players[currentPlayer], players[currentTile.ownerIndex]);
                        this.payeeIndex = currentTile.ownerIndex;
                        currentTile.ownerIndex = currentPlayer;
                        currentTile.ownerCharacter = players[currentPlayer].characterId;
                        this.phase = 4;
                        return;
                    }
                    return;
                } else {
                    finishAction();
                    return;
                }
            default:
                return;
        }
    }
}
