import javax.microedition.lcdui.Graphics;

public class ScreenP00_Game extends BaseScreen {
    // Global flags
    public static boolean soundOn = true;
    public static boolean isPaused = false;
    public static boolean paused = false;

    public ActorManager mapView;
    public String title;

    public Camera camera;
    public MenuScreen menu;

    public Button cardIconA;
    public Button cardAnimA;
    public Button cardIconB;
    public static Sprite boatIcon;

    public static Sprite bannerSprite;
    public Button optionButton;
    public static Sprite styleIcon1;
    public Button choiceButton;
    public static Sprite styleIcon2;
    public static Sprite styleIcon3;
    public Sprite buyButton; // Selection cursor
    public Button okButton2;
    public Sprite iconSet;
    public Button bridgeImage;
    public Sprite bridgeSprite;

    public Sprite gameState;

    public static byte currentPlayer = 0; // Current player index
    public byte humanPlayer = 0;

    /**
     * Shared prompt text; on the upgrade screen pickGodType and updateGods overwrite it each
     * frame.
     */
    public String dialogText = "你确定要退出游戏吗？";
    public String messageText;
    /**
     * Set on confirm to show the pressed cursor frame and to block a repeated confirm until
     * renderBuildMenu clears it.
     */
    public boolean actionPending;

    public static int buildCost; // Build cost value

    /**
     * Both sizes come from the screen width, so iconW always equals iconH; with 240 px both are
     * 60.
     */
    public static final int iconW = screenWidth >> 2;
    public static final int iconH = screenWidth >> 2;

    public int pressX, pressY; // Selected upgrade slot and build mode

    /**
     * Gates key handling in the handlers and the panel contents drawn in updateGods.
     */
    public boolean canAct;

    public static Player[] players;
    public static Player activeUnit; // Currently selected unit

    /**
     * Step within the current action. Its numbering is separate for each handler and build mode,
     * and for human and computer turns.
     */
    public int phase;

    // Key masks: 16384/16 previous, 32768/64 next, 327680/32 confirm, 131072 cancel
    private void handleUpgrade() {
        if (currentPlayer == humanPlayer) {
            switch (phase) {
                case 0:
                    break;
                case 1:
                    if (!canAct) {
                        return;
                    }

                    // Movement is handled before confirm, so a move and a confirm in the same
                    // frame act on the new slot.
                    if (isKeyPressed(16384) || isKeyPressed(16)) {
                        pressX = MathUtil.wrap(pressX, -1, 3);
                    }
                    if (isKeyPressed(32768) || isKeyPressed(64)) {
                        pressX = MathUtil.wrap(pressX, 1, 3);
                    }

                    if (isKeyPressed(327680) || isKeyPressed(32)) {
                        // Only slots that are not upgraded yet
                        if (!players[currentPlayer].upgraded[pressX]) {

                            players[currentPlayer].refreshUpgrades();

                            phase = 2;
                        }
                    }
                    // Cancel goes to phase 4, where updateGods waits for the panel to open and
                    // then ends the action.
                    if (isKeyPressed(131072)) {
                        phase = 4;
                    }
                    break;
                case 2:
                    if (!canAct) {
                        return;
                    }

                    // Confirm always returns to phase 1, and the upgrade happens only if
                    // canUpgrade allows it, so a refused upgrade just closes the dialog. Moving
                    // left or right also closes it and moves the cursor one slot.
                    if ((isKeyPressed(327680)) || (isKeyPressed(32))) {

                        if (players[currentPlayer].canUpgrade[pressX]) {

                            players[currentPlayer].upgrade(pressX);
                        }
                        phase = 1;
                    }
                    if ((isKeyPressed(131072))) {

                        phase = 1;
                    }
                    if ((isKeyPressed(16384)) || (isKeyPressed(16))) {

                        pressX = MathUtil.wrap(pressX, -1, 3);
                        phase = 1;
                    }
                    if ((isKeyPressed(32768)) || (isKeyPressed(64))) {

                        pressX = MathUtil.wrap(pressX, 1, 3);
                        phase = 1;
                    }
                    break;
            }
        }
    }

    private void updateGods(Graphics graphics) {
        if (currentPlayer == humanPlayer) {
            switch (phase) {
                case 0:

                    // Phase 0 runs once per visit. It sets the panel band, puts the cursor on slot
                    // 0, and then the break falls through to draw the panels in the same frame.
                    setPanelBand(136);

                    pressX = 0;
                    phase = 1;

                    break;
                // Phase 1 only draws the common panels below; its input is handled by
                // handleUpgrade.
                case 1:
                    break;
                case 2:
                    drawPanelClosing(graphics);
                    if (!canAct) {
                        return;
                    }
                    drawLeftPanel(graphics);

                    drawRightPanel(graphics);

                    pickGodType(graphics);

                    if (!players[currentPlayer].canUpgrade[pressX]) {
                        dialogText = "升级材料不够";
                    } else {
                        dialogText = "是否升级" + Player.upgradeNames[pressX];
                    }

                    // The dialog bar is drawn after pickGodType, so it covers the slot hint at y
                    // 165. Its height of fontHeight() + 6 leaves 3 px above and below text drawn
                    // at 165.
                    graphics.setColor(0);
                    graphics.fillRect(0, 162, screenWidth, fontHeight() + 6);

                    // Subtraction binds tighter than >>, so x = (screenWidth - textWidth) / 2.
                    // With a 240 px screen and 100 px of text, x = 70.
                    drawString(graphics, this.dialogText, screenWidth - stringWidth(this.dialogText) >> 1, 165);
                    return;
                case 3:
                    drawPanelClosing(graphics);
                    if (!canAct) {
                        return;
                    }
                    drawLeftPanel(graphics);

                    drawRightPanel(graphics);
                    pickGodType(graphics);
                    return;
                case 4:
                    if (drawPanelOpening(graphics)) {
                        finishAction();
                    }
                    return;
                default:
                    return;
            }

            drawPanelClosing(graphics);
            if (!canAct) {
                return;
            }
            drawLeftPanel(graphics);
            drawRightPanel(graphics);
            pickGodType(graphics);
        } else {
            switch (phase) {
                case 0:
                    // On a computer turn the flags are refreshed first. Then the first affordable
                    // slot is upgraded, checking 0, 1, 2 in order, so there is at most one upgrade
                    // per turn. If none is affordable, the action ends at once with no message.
                    players[currentPlayer].refreshUpgrades();
                    for (int i = 0; i < 3; i++) {
                        if (players[currentPlayer].canUpgrade[i]) {
                            players[currentPlayer].upgrade(i);
                            messageText = checkItemPickup(currentPlayer) + "升级了" + Player.upgradeNames[i];
                            phase = 1;
                            return;
                        }
                    }
                    // Nothing can be upgraded
                    finishAction();
                    break;
                case 1:
                    drawMessageBox(graphics, messageText, 0);
                    // The message stays until canAct is set and Delay.passed(25) reports the hold
                    // is over.
                    if (canAct && Delay.passed(25)) {
                        finishAction();
                    }
                    break;
                default:
                    return;
            }
        }
    }


    private void pickGodType(Graphics graphics) {

        for (int i = 0; i < 3; i++) {
            gameState.setFrame(0, i);
            // Icons sit at quarter-width steps. With screenWidth 240, iconW is 60 and the three
            // icons land at x 60, 120 and 180.
            gameState.draw(graphics, iconW * (i + 1), 101);
        }


        bridgeSprite.setFrame(0, 0);
        bridgeSprite.draw(graphics, 25, 197);

        bridgeSprite.setFrame(1, 0);
        bridgeSprite.draw(graphics, 88, 202);

        bridgeSprite.setFrame(2, 0);
        bridgeSprite.draw(graphics, 151, 202);


        for (int i = 0; i < 3; i++) {
            if (pressX == i) {


                if (!players[currentPlayer].upgraded[i]) {
                    dialogText = "升级" + Player.upgradeNames[i] + "\u0020需材料:";

                    drawString(graphics, this.dialogText, screenWidth - stringWidth(this.dialogText) >> 1, 165);

                    for (int c = 0; c < 3; c++) {

                        // The three material counts for slot i are drawn at x 72, 136 and 200.
                        drawNumber(graphics, Player.upgradeMaterials[i][c], 72 + 64 * c, 215);

                    }

                } else {
                    dialogText = "此功能已升级";
                    drawString(graphics, this.dialogText, screenWidth - stringWidth(this.dialogText) >> 1, 165);
                }

            }
        }
        buyButton.setFrame(0, actionPending ? 1 : 0);
        // iconH equals iconW, so the cursor lines up with the selected icon.
        buyButton.draw(graphics, iconH * (pressX + 1), 138);
    }

    // Build mode: 0 build a house, 1 add a floor, 2 castle
    private void chooseBuildMode() {
        // The mode comes from the unit's level: -1 means no building, 0 or 1 leaves room for a
        // floor, and anything higher takes the castle path. The castle site is checked only when
        // upgrade slot 2 is owned, matching the upgraded[2] tests in the castle branches.
        if (activeUnit.level == -1) {
            pressY = 0;
        } else if ((activeUnit.level == 0) || (activeUnit.level == 1)) {
            pressY = 1;
        } else {
            pressY = 2;
            if (players[currentPlayer].upgraded[2]) {
                ActorManager.checkCastleSite(players[currentPlayer].position);
            }
        }
    }

    private void updateInput() {
        if (currentPlayer == humanPlayer) {
            handleBuild();
        }
    }

    private void renderBuild(Graphics graphics) {
        if (currentPlayer == humanPlayer) {
            renderBuildMenu(graphics);
        } else {
            renderOpponentBuild(graphics);
        }
    }

    /**
     * Input for the human build turn, chosen first by build mode and then by phase. Timed steps
     * and most spirit effects happen in renderBuildMenu.
     */
    private void handleBuild() {


        switch (pressY) {
            case 0:

                if (!canAct) {
                    break;
                }

                switch (phase) {
                    case 0:


                        if (isKeyPressed(327680) || isKeyPressed(32)) {
                            // With money below buildCost, result 4 is reported and phase stays at
                            // 0. The break leaves the inner switch, so a cancel pressed in the
                            // same frame is ignored. The test is strict, so an exact amount
                            // passes.
                            if (players[currentPlayer].money < buildCost) {
                                applyActionResult((byte) 4);
                                break;
                            }
                            phase = 1;

                            players[currentPlayer].setExpression((byte) 1);
                        }
                        if (isKeyPressed(131072)) {

                            phase = 6;
                        }

                        break;
                    case 1:


                        if ((isKeyPressed(16384)) || (isKeyPressed(16))) {


                            // The style index cycles over Player.styles.length, but
                            // renderBuildMenu places the cursor only for styles 0, 1 and 2.
                            activeUnit.style = (byte) MathUtil.wrap(activeUnit.style, -1, Player.styles.length);
                        }
                        if ((isKeyPressed(32768)) || (isKeyPressed(64))) {


                            activeUnit.style = (byte) MathUtil.wrap(activeUnit.style, 1, Player.styles.length);
                        }


                        if ((isKeyPressed(327680)) || (isKeyPressed(32))) {


                            if (!actionPending) {


                                actionPending = true;

                                phase = 2;
                            }
                        }
                        if (isKeyPressed(131072)) {
                            phase = 6;


                        }
                        break;
                }
                break;
            case 1:
                if (!canAct) {
                    break;
                }

                switch (phase) {
                    case 0:


                        if ((isKeyPressed(327680)) || (isKeyPressed(32))) {
                            if (players[currentPlayer].money < buildCost) {
                                applyActionResult((byte) 4);
                                break;
                            }

                            // In add-floor mode the cost and the floor are applied on confirm.
                            // With spirit 4 neither happens here, and renderBuildMenu phase 1 only
                            // shows the failure. Both cases move on to phase 1.
                            if (players[currentPlayer].spirit != 4) {
                                activeUnit.raise();

                                players[currentPlayer].money -= buildCost;

                                players[currentPlayer].setExpression((byte) 1);
                            }
                            phase = 1;
                        }
                        if (isKeyPressed(131072)) {
                            phase = 1;
                        }
                        break;
                }
                break;
            case 2:
                if (!canAct) {
                    break;
                }

                switch (phase) {
                    case 0:
                        if (players[currentPlayer].upgraded[2]) {


                            if (ActorManager.castleAllowed) {
                                if ((isKeyPressed(327680)) || (isKeyPressed(32))) {
                                    if (players[currentPlayer].money < buildCost) {
                                        applyActionResult((byte) 4);
                                        break;
                                    }


                                    players[currentPlayer].money -= buildCost;

                                    ActorManager.prepareCastle();

                                    // activeUnit now refers to the castle. This is why the
                                    // demolition steps test kind == 5 and remove it by index
                                    // instead of calling demolish.
                                    activeUnit = ActorManager.buildCastle(players[currentPlayer]);

                                    phase = 1;
                                }
                                if (isKeyPressed(131072)) {


                                    phase = 1;

                                }
                            } else if ((isKeyPressed(327680)) || (isKeyPressed(32))) {

                                phase = 1;


                            }
                        } else if ((isKeyPressed(327680)) || (isKeyPressed(32))) {
                            phase = 1;
                        }
                        break;


                }
                break;
        }
    }

    /**
     * Renders the human build turn and advances phase on timed steps. In house mode the cost is
     * charged in phase 4.
     */
    private void renderBuildMenu(Graphics graphics) {


        switch (pressY) {
            case 0:
                switch (phase) {
                    case 0:


                        if (drawPanelClosing(graphics)) {
                            drawLeftPanel(graphics);


                            drawRightPanel(graphics);

                            drawMessage(graphics, "是否建造房屋？", 0);


                            drawMessage(graphics, "花费：" + buildCost, 1);
                        }
                        break;

                    case 1:
                    case 2:

                        if (drawPanelClosing(graphics)) {
                            styleIcon1.setFrame(0, 0);
                            styleIcon1.draw(graphics, screenWidth >> 2, (screenHeight >> 1) + 10);
                            styleIcon2.setFrame(0, 0);
                            styleIcon2.draw(graphics, screenWidth >> 1, (screenHeight >> 1) + 10);
                            styleIcon3.setFrame(0, 0);
                            styleIcon3.draw(graphics, screenWidth - (screenWidth >> 2), (screenHeight >> 1) + 10);

                            buyButton.setFrame(0, actionPending ? 1 : 0);
                            switch (activeUnit.style) {
                                case 0:
                                    buyButton.draw(graphics, screenWidth >> 2, screenHeight >> 1);
                                    break;
                                case 1:
                                    buyButton.draw(graphics, screenWidth >> 1, screenHeight >> 1);
                                    break;
                                case 2:
                                    buyButton.draw(graphics, screenWidth - (screenWidth >> 2), screenHeight >> 1);
                                    break;
                            }

                            // Two-frame handshake with handleBuild. Confirm sets actionPending and
                            // phase 2, and the pressed cursor shows until Delay.passed(5). Then
                            // actionPending clears, and on the next frame phase 3 opens the panel.
                            // The !actionPending guard in handleBuild keeps a second confirm from
                            // restarting this.
                            if (phase == 2) {
                                if (!actionPending) {
                                    phase = 3;
                                } else if (Delay.passed(5)) {
                                    actionPending = false;
                                }
                            }
                        }
                        break;

                    case 3:
                        if (drawPanelOpening(graphics)) {
                            phase = 4;
                        }
                        break;

                    // A new house is paid for here, not when it is confirmed in handleBuild. On
                    // the spirit 4 path the cost is still taken after the message hold, but no
                    // floor is raised.
                    case 4:

                        if (players[currentPlayer].spirit == 4) {
                            if (drawPanelClosing(graphics)) {
                                drawMessage(graphics, "衰神附体", 0);


                                drawMessage(graphics, "建造失败", 1);


                                if (Delay.passed(25)) {


                                    players[currentPlayer].money -= buildCost;

                                    players[currentPlayer].setExpression((byte) 2);

                                    refreshOwner(players[currentPlayer]);

                                    phase = 8;
                                }
                            }

                            break;
                        }
                        players[currentPlayer].money -= buildCost;

                        activeUnit.raise();
                        phase = 5;

                        break;

                    case 5:

                        // The bonus floor is offered only while the level is below 2.
                        if ((players[currentPlayer].spirit == 5) && (activeUnit.level < 2)) {
                            players[currentPlayer].setExpression((byte) 1);
                            phase = 7;
                        }

                        if (players[currentPlayer].spirit == 1) {
                            if (drawPanelClosing(graphics)) {


                                drawMessage(graphics, "恶魔附体", 0);


                                drawMessage(graphics, "拆除所有建筑", 1);


                                if (Delay.passed(25)) {
                                    activeUnit.demolish();


                                    players[currentPlayer].setExpression((byte) 2);

                                    refreshOwner(players[currentPlayer]);
                                    phase = 8;
                                }
                            }
                        } else if (Delay.passed(25)) {
                            finishAction();
                        }
                        break;

                    case 6:

                        if (drawPanelOpening(graphics)) {
                            finishAction();
                        }

                        break;

                    case 7:

                        if (drawPanelClosing(graphics)) {
                            drawMessage(graphics, "天使附身", 0);


                            drawMessage(graphics, "房屋加盖一层", 1);
                            if (Delay.passed(25)) {
                                refreshOwner(players[currentPlayer]);

                                activeUnit.raise();

                                phase = 8;
                            }
                        }
                        break;

                    case 8:
                        if (drawPanelOpening(graphics)) {
                            drawSpeech(graphics);
                        }
                        break;
                }
                break;

            case 1:
                switch (phase) {
                    case 0:
                        if (drawPanelClosing(graphics)) {


                            drawLeftPanel(graphics);
                            drawRightPanel(graphics);
                            drawMessage(graphics, "是否升级房屋？", 0);
                            drawMessage(graphics, "花费：" + buildCost, 1);
                        }
                        break;
                    case 1:
                        // In add-floor mode the spirit effects are applied in this phase. Spirit 5
                        // adds a free floor below level 2. Spirit 4 costs nothing, because
                        // handleBuild skipped both payment and raise.
                        if ((players[currentPlayer].spirit == 5) && (activeUnit.level < 2)) {
                            drawPanelClosing(graphics);


                            players[currentPlayer].setExpression((byte) 1);
                            drawMessage(graphics, "天使附身", 0);
                            drawMessage(graphics, "房屋免费加盖一层", 1);

                            if (Delay.passed(25)) {
                                phase = 2;
                                activeUnit.raise();
                                refreshOwner(players[currentPlayer]);
                            }

                        } else if ((players[currentPlayer].spirit == 4)) {
                            drawPanelClosing(graphics);


                            players[currentPlayer].setExpression((byte) 2);


                            drawMessage(graphics, "衰神附身", 0);
                            drawMessage(graphics, "房屋升级失败", 1);
                            if (Delay.passed(25)) {


                                phase = 2;


                                refreshOwner(players[currentPlayer]);
                            }

                        }
                        if (players[currentPlayer].spirit == 1) {
                            if (drawPanelClosing(graphics)) {
                                drawMessage(graphics, "恶魔附体", 0);
                                drawMessage(graphics, "拆除所有建筑", 1);

                                players[currentPlayer].setExpression((byte) 2);

                                if (Delay.passed(25)) {
                                    activeUnit.demolish();
                                    refreshOwner(players[currentPlayer]);
                                    phase = 2;
                                    break;
                                }
                            }
                        } else if (drawPanelOpening(graphics)) {
                            finishAction();
                        }
                        break;
                    case 2:

                        if (drawPanelOpening(graphics)) {
                            drawCenteredText(graphics, messageText);
                            if (Delay.passed(25)) {
                                // Reaching level 2 assigns the building and moves to the speech
                                // phase instead of ending the action.
                                if (activeUnit.level == 2) {
                                    assignBuilding(players[currentPlayer]);

                                    phase = 4;

                                    break;
                                } else {
                                    finishAction();
                                }
                            }

                        }

                        break;
                    case 3:
                        if ((players[currentPlayer].spirit == 5) && (activeUnit.level < 2)) {
                            drawPanelClosing(graphics);
                            players[currentPlayer].setExpression((byte) 1);
                            drawMessage(graphics, "天使附身", 0);
                            drawMessage(graphics, "房屋免费加盖一层", 1);
                            if (Delay.passed(25)) {
                                phase = 2;

                                activeUnit.raise();

                                refreshOwner(players[currentPlayer]);

                            }
                        } else if (drawPanelOpening(graphics)) {

                            finishAction();

                        }

                        break;
                    case 4:

                        drawSpeech(graphics);
                        break;
                }
                break;
            case 2:
                switch (phase) {
                    case 0:


                        if (drawPanelClosing(graphics)) {
                            drawLeftPanel(graphics);
                            if ((players[currentPlayer].upgraded[2]) && (ActorManager.castleAllowed)) {


                                drawRightPanel(graphics);


                                drawMessage(graphics, "是否建造城堡？", 0);


                                drawMessage(graphics, "花费：" + buildCost, 1);
                            } else {
                                drawMessage(graphics, "房屋已经是最高等级！", 2);
                            }
                        }
                        break;

                    case 1:

                        if (players[currentPlayer].spirit == 1) {
                            if (drawPanelClosing(graphics)) {


                                drawMessage(graphics, "恶魔附体", 0);
                                drawMessage(graphics, "拆除所有建筑", 1);

                                players[currentPlayer].setExpression((byte) 2);
                                if (Delay.passed(25)) {
                                    // A castle (kind 5) is removed through ActorManager by its
                                    // index; any other unit demolishes itself.
                                    if (activeUnit.kind == 5) {
                                        ActorManager.removeCastle(activeUnit.index);
                                    } else {
                                        activeUnit.demolish();
                                    }


                                    refreshOwner(players[currentPlayer]);

                                    phase = 2;
                                    break;
                                }
                            }
                        } else if (drawPanelOpening(graphics)) {
                            // With no demolition, a unit at level 2 is assigned as a building
                            // before the speech; otherwise the action ends.
                            if (activeUnit.level == 2) {
                                assignBuilding(players[currentPlayer]);

                                phase = 3;

                            } else {
                                finishAction();
                            }
                            break;
                        }

                        break;
                    case 2:
                        if (drawPanelOpening(graphics)) {
                            drawSpeech(graphics);
                            break;
                        }

                        break;
                    case 3:
                        drawSpeech(graphics);

                        break;
                }
                break;
        }
    }

    /**
     * Computer build turn. It has no key input, so every step is driven by drawing and Delay
     * holds.
     */
    private void renderOpponentBuild(Graphics graphics) {
        switch (pressY) {
            case 0:
            case 1:

                switch (phase) {
                    // The computer acts within this single frame. A new house gets a random style,
                    // spirit 4 skips the raise, and buildCost is charged in every case.
                    case 0:


                        if (players[currentPlayer].spirit != 4) {
                            if (pressY == 0) {
                                activeUnit.style = (byte) randomInt(3);
                            }

                            activeUnit.raise();


                            players[currentPlayer].setExpression((byte) 1);
                        }

                        players[currentPlayer].money -= buildCost;

                        phase = 1;
                        break;
                    case 1:

                        if (drawPanelClosing(graphics)) {


                            drawLeftPanel(graphics);


                            drawRightPanel(graphics);


                            if (pressY == 0) {
                                drawMessage(graphics, checkItemPickup(currentPlayer) + "建造了房屋", 0);
                            } else if (pressY == 1) {
                                drawMessage(graphics, checkItemPickup(currentPlayer) + "升级了房屋", 0);
                            }
                            drawMessage(graphics, "花费 ：" + buildCost, 1);


                            if (Delay.passed(25)) {
                                phase = 2;

                                break;
                            }
                        }
                        break;


                    case 2:
                        if (players[currentPlayer].spirit == 4) {


                            drawPanelClosing(graphics);
                            if (pressY == 0) {
                                drawMessage(graphics, "衰神附身", 0);
                                drawMessage(graphics, "房屋建造失败", 1);

                            } else if (pressY == 1) {

                                drawMessage(graphics, "衰神附身", 0);
                                drawMessage(graphics, "房屋升级失败", 1);


                            }
                            players[currentPlayer].setExpression((byte) 2);


                            if (Delay.passed(25)) {
                                refreshOwner(players[currentPlayer]);

                                phase = 3;
                            }
                        } else if ((players[currentPlayer].spirit == 5) && (activeUnit.level < 2)) {
                            drawPanelClosing(graphics);
                            drawMessage(graphics, "天使附身", 0);


                            drawMessage(graphics, "房屋加盖一层", 1);


                            players[currentPlayer].setExpression((byte) 1);


                            if (Delay.passed(25)) {
                                refreshOwner(players[currentPlayer]);

                                activeUnit.raise();

                                phase = 3;
                            }
                        }
                        if (players[currentPlayer].spirit == 1) {
                            if (drawPanelClosing(graphics)) {
                                drawMessage(graphics, "恶魔附体", 0);
                                drawMessage(graphics, "拆除所有建筑", 1);


                                players[currentPlayer].setExpression((byte) 2);


                                if (Delay.passed(25)) {
                                    activeUnit.demolish();
                                    refreshOwner(players[currentPlayer]);
                                    phase = 3;
                                    break;
                                }
                            }
                        } else if (drawPanelOpening(graphics)) {


                            finishAction();
                            break;
                        }

                        break;


                    case 3:
                        if (drawPanelOpening(graphics)) {
                            drawCenteredText(graphics, messageText);
                            if (Delay.passed(25)) {
                                if (activeUnit.level == 2) {


                                    // phase is set before assignBuilding, so the next frame shows
                                    // the speech.
                                    phase = 4;

                                    assignBuilding(players[currentPlayer]);
                                    break;
                                }
                                finishAction();
                                break;
                            }
                        }
                        break;
                    case 4:
                        drawSpeech(graphics);
                        break;
                }

                break;
            case 2:

                switch (phase) {
                    case 0:


                        // The computer builds a castle only with money strictly above buildCost,
                        // while the human path refuses only when money is below buildCost, so an
                        // exact amount is enough there.
                        if ((players[currentPlayer].upgraded[2]) && (ActorManager.castleAllowed)
                                && (players[currentPlayer].money > buildCost)) {
                            drawMessageBox(graphics, checkItemPickup(currentPlayer) + "建造了城堡", 0);
                            if (Delay.passed(25)) {


                                players[currentPlayer].money -= buildCost;

                                ActorManager.prepareCastle();


                                activeUnit = ActorManager.buildCastle(players[currentPlayer]);

                                assignBuilding(players[currentPlayer]);


                                phase = 1;
                                break;
                            }
                        } else {
                            // Without the upgrade, a castle site or enough money, no castle is
                            // built. The building is still assigned and phase 1 follows.
                            assignBuilding(players[currentPlayer]);
                            players[currentPlayer].setExpression((byte) 1);
                            phase = 1;
                        }

                        break;

                    case 1:
                        if (players[currentPlayer].spirit == 1) {
                            if (drawPanelClosing(graphics)) {
                                drawMessage(graphics, "恶魔附体", 0);
                                drawMessage(graphics, "拆除所有建筑", 1);


                                players[currentPlayer].setExpression((byte) 2);


                                if (Delay.passed(25)) {


                                    if (activeUnit.kind == 5) {
                                        ActorManager.removeCastle(activeUnit.index);
                                    } else {
                                        activeUnit.demolish();
                                    }


                                    refreshOwner(players[currentPlayer]);
                                    phase = 2;
                                    break;
                                }
                            }
                        } else {


                            phase = 2;
                        }
                        break;
                    case 2:
                        if (drawPanelOpening(graphics)) {


                            phase = 3;
                        }

                        break;
                    case 3:
                        drawSpeech(graphics);
                }

                break;
        }
    }
}
