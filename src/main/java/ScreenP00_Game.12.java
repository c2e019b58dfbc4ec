import javax.microedition.lcdui.Graphics;

/**
 * Land event screen for one turn. Which branch runs depends on mode (build or harvest), phase, and
 * whether currentPlayer is the local player.
 */
public class ScreenP00_Game extends BaseScreen {
    public static boolean paused = false;

    //地图显示
    public MapView mapView;

    public String caption;

    //左右选择按钮
    public Button btnLeft;
    //木头
    public static Box boxTree;
    public Button btnRight;
    //鱼
    public static Box boxWater;
    //矿石
    public static Box boxStone;
    public Button btnFinish;
    public static Box boxIcon;
    public Button btnMessage;
    public Button btnOk;
    public Box boxPanel;
    public Button btnBack;

    //当前玩家
    public static byte currentPlayer = 0;
    //本机玩家
    public byte localPlayer = 0;

    //角色提示
    public String messagePlayer;
    //建造提示是否还在显示
    public boolean isShowMsg;
    //建造花费
    public static int buildCost;
    //0: 建造, 1: 收获
    public int mode;
    //是否接受操作
    public boolean ready;
    //所有玩家
    public static Player[] players;
    //选中的土地
    public static Player selectedCell;
    /**
     * Step counter for the current mode. The same number means different steps in paintPlayerTurn
     * and paintAiTurn, so reset it when mode or turn changes.
     */
    public int phase;

    /**
     * 根据角色设置房主的对话
     */
    private void setOwnerSpeech(Player player) {
        switch (player.roleId) {
            case 1:
                messagePlayer = "\u7b97\u4f60\u4fbf\u5b9c\u70b9!";
                break;
            case 2:
                messagePlayer = "\u6709\u65f6\u95f4\u6765\u5750\u5750!";
                break;
            case 3:
                messagePlayer = "\u4eba\u5bb6\u771f\u80fd\u5e72!";
                break;
            case 4:
                messagePlayer = "\u771f\u6709\u6210\u5c31\u611f!";
                break;
            case 5:
                messagePlayer = "\u522b\u6253\u8fd9\u623f\u5b50\u4e3b\u610f";
                break;
            default:
                return;
        }
    }

    /**
     * Called every frame once the last dialog has closed. The message keeps being drawn until
     * RandomUtil.roll(25) returns true, and then the turn ends.
     */
    private void drawMsg(Graphics graphics) {
        drawMessage(graphics, messagePlayer);
        if (RandomUtil.roll(25)) {
            finishAction();
        }
    }

    /**
     * 土地已建成时进入收获模式，否则进入建造模式
     */
    private void updateMode() {
        if (selectedCell.buildState == 2) {
            mode = 1;
        } else {
            mode = 0;
        }
    }

    /**
     * Keys are read only on the local player's turn. Other turns advance only through paintAiTurn.
     */
    private void keyInput() {
        if (currentPlayer == localPlayer) {
            landKeyInput();
        }
    }

    /**
     * Rendering also moves the state machine forward, so skipping a frame's paint pauses the turn.
     */
    private void drawLandEvent(Graphics graphics) {
        if (currentPlayer == localPlayer) {
            paintPlayerTurn(graphics);
            return;
        }
        paintAiTurn(graphics);
    }

    /**
     * 根据状态调整如何动作
     */
    private void landKeyInput() {
        switch (mode) {
            case 0:
                if (!ready) {
                    return;
                }
                switch (phase) {
                    case 0:
                        if (BaseScreen.isKeyPressed(0x50000) || BaseScreen.isKeyPressed(32)) {
                            // Money equal to buildCost is allowed. For example, money 100 with
                            // cost 100 passes and leaves 0 after the build. With less money the
                            // player speaks and phase stays 0, so the dialog remains open.
                            if (players[currentPlayer].money < buildCost) {
                                setPlayerSpeech((byte) 4);
                                return;
                            }
                            phase = 1;
                            players[currentPlayer].setAction((byte) 1);
                        }
                        // 0x20000 goes to phase 6, which closes the dialog and ends the turn
                        // without building or charging.
                        if (BaseScreen.isKeyPressed(0x20000)) {
                            phase = 6;
                        }
                        return;
                    case 2:
                        // The isShowMsg check also stops a second confirm from building again
                        // while the previous message is still showing.
                        if ((BaseScreen.isKeyPressed(0x50000) || BaseScreen.isKeyPressed(32)) && !isShowMsg) {
                            isShowMsg = true;
                            phase = 3;
                            // With fortune 4 the cell is not built and no money is taken. Phase 4
                            // later sends this case to the failure dialog in phase 7.
                            if (players[currentPlayer].fortune != 4) {
                                selectedCell.build();
                                players[currentPlayer].money -= buildCost;
                            }
                        }
                        if (BaseScreen.isKeyPressed(0x20000)) {
                            phase = 6;
                        }
                        return;
                    default:
                        return;
                }
            case 1:
                if (!ready) {
                    return;
                }
                switch (phase) {
                    case 0:
                        if (BaseScreen.isKeyPressed(0x50000) || BaseScreen.isKeyPressed(32)) {
                            phase = 1;
                        }
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    private void paintPlayerTurn(Graphics graphics) {
        switch (mode) {
            case 0:
                switch (phase) {
                    case 0:
                        // openDialog returns true once the dialog is open. Content is drawn only
                        // from then on, so the text never appears on a half-open dialog.
                        if (openDialog(graphics)) {
                            drawDialogBack(graphics);
                            drawDialogIcon(graphics);
                            drawTextLine(graphics, "\u662f\u5426\u5efa\u9020\u623f\u5c4b\uff1f", 0);
                            drawTextLine(graphics, new StringBuffer("\u82b1\u8d39\uff1a").append(buildCost).toString(), 1);
                        }
                        break;
                    case 1:
                        // Phase 2 is reached only after closeDialog reports the dialog fully
                        // closed. Phase 2 then reopens it to show the resource picture.
                        if (closeDialog(graphics)) {
                            phase = 2;
                        }
                        break;
                    case 2:
                    case 3:
                        if (openDialog(graphics)) {
                            drawDialogBack(graphics);
                            drawDialogIcon(graphics);
                            // resourceType 1, 2 and 3 each draw their own box. Other values show
                            // the dialog without a picture.
                            switch (selectedCell.resourceType) {
                                case 1:
                                    boxTree.paint(graphics, BaseScreen.screenWidth >> 1, (BaseScreen.screenHeight >> 1) + 15);
                                    break;
                                case 2:
                                    boxWater.paint(graphics, (BaseScreen.screenWidth >> 1) + 20, (BaseScreen.screenHeight >> 1) - 5);
                                    break;
                                case 3:
                                    boxStone.paint(graphics, BaseScreen.screenWidth >> 1, (BaseScreen.screenHeight >> 1) + 20);
                                    break;
                                default:
                                    break;
                            }
                            // Phase 3 keeps the picture up until RandomUtil.roll(5) clears
                            // isShowMsg. The following frame moves to phase 4.
                            if (phase == 3) {
                                if (!isShowMsg) {
                                    phase = 4;
                                } else if (RandomUtil.roll(5)) {
                                    isShowMsg = false;
                                }
                            }
                        }
                        break;
                    case 4:
                        if (closeDialog(graphics)) {
                            // The fortune decides the exit: 4 shows the failed build in phase 7,
                            // and everything else goes to phase 5.
                            if (players[currentPlayer].fortune == 4) {
                                phase = 7;
                            } else {
                                phase = 5;
                            }
                        }
                        break;
                    case 5:
                        // Fortune 1 demolishes the cell that was just built and then routes
                        // through phase 8 to show the speech. Every other fortune ends the turn
                        // once RandomUtil.roll(25) returns true.
                        if (players[currentPlayer].fortune == 1) {
                            if (openDialog(graphics)) {
                                drawTextLine(graphics, "\u6076\u9b54\u9644\u4f53", 0);
                                drawTextLine(graphics, "\u62c6\u9664\u6240\u6709\u5efa\u7b51", 1);
                                players[currentPlayer].setAction((byte) 2);
                                // demolish and the phase change happen in the same frame, so the
                                // cell is demolished only once even though this branch runs every
                                // frame.
                                if (RandomUtil.roll(25)) {
                                    selectedCell.demolish();
                                    setFortuneSpeech(players[currentPlayer]);
                                    phase = 8;
                                }
                            }
                        } else if (RandomUtil.roll(25)) {
                            finishAction();
                        }
                        break;
                    case 6:
                        if (closeDialog(graphics)) {
                            finishAction();
                        }
                        break;
                    case 7:
                        if (openDialog(graphics)) {
                            drawTextLine(graphics, "\u8870\u795e\u9644\u8eab", 0);
                            drawTextLine(graphics, "\u623f\u5c4b\u5efa\u9020\u5931\u8d25", 1);
                            players[currentPlayer].setAction((byte) 2);
                            // The speech is set before phase 8 so drawMsg has messagePlayer ready
                            // when the dialog has closed.
                            if (RandomUtil.roll(25)) {
                                setFortuneSpeech(players[currentPlayer]);
                                phase = 8;
                            }
                        }
                        break;
                    case 8:
                        if (closeDialog(graphics)) {
                            drawMsg(graphics);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (phase) {
                    case 0:
                        if (openDialog(graphics)) {
                            drawDialogBack(graphics);
                            // Harvest has no cost or confirm check. The line shown depends on
                            // resourceType, and other types show only the dialog back.
                            players[currentPlayer].setAction((byte) 1);
                            switch (selectedCell.resourceType) {
                                case 1:
                                    drawTextLine(graphics, new StringBuffer(String.valueOf(getPlayerName(currentPlayer))).append(":").toString(), 0);
                                    drawTextLine(graphics, "\u4eca\u5929\u780d\u4e86\u597d\u591a\u6728\u5934\u54e6!", 1);
                                    break;
                                case 2:
                                    drawTextLine(graphics, new StringBuffer(String.valueOf(getPlayerName(currentPlayer))).append(":").toString(), 0);
                                    drawTextLine(graphics, "\u4eca\u5929\u6355\u4e86\u597d\u591a\u9c7c\u54e6!", 1);
                                    break;
                                case 3:
                                    drawTextLine(graphics, new StringBuffer(String.valueOf(getPlayerName(currentPlayer))).append(":").toString(), 0);
                                    drawTextLine(graphics, "\u4eca\u5929\u91c7\u4e86\u597d\u591a\u77ff\u77f3\u54e6!", 1);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 1:
                        // Harvest phase 1 comes only from the key handler. Fortune 1 demolishes
                        // the cell here too, and the other fortunes close and end the turn.
                        if (players[currentPlayer].fortune == 1) {
                            if (openDialog(graphics)) {
                                drawTextLine(graphics, "\u6076\u9b54\u9644\u4f53", 0);
                                drawTextLine(graphics, "\u62c6\u9664\u6240\u6709\u5efa\u7b51", 1);
                                players[currentPlayer].setAction((byte) 2);
                                if (RandomUtil.roll(25)) {
                                    selectedCell.demolish();
                                    setFortuneSpeech(players[currentPlayer]);
                                    phase = 2;
                                }
                            }
                        } else if (closeDialog(graphics)) {
                            finishAction();
                        }
                        break;
                    case 2:
                        if (closeDialog(graphics)) {
                            drawMsg(graphics);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void paintAiTurn(Graphics graphics) {
        switch (mode) {
            case 0:
                switch (phase) {
                    case 0:
                        // money, build and phase 1 are all changed in the frame where the dialog
                        // opens. Phase 0 is then left at once, so the cost is charged only once.
                        if (openDialog(graphics)) {
                            drawDialogBack(graphics);
                            players[currentPlayer].money -= buildCost;
                            if (players[currentPlayer].fortune != 4) {
                                selectedCell.build();
                                players[currentPlayer].setAction((byte) 1);
                            }
                            phase = 1;
                        }
                        break;
                    case 1:
                        // The return value is ignored here, so the text is drawn even while the
                        // dialog is still opening.
                        openDialog(graphics);
                        switch (selectedCell.resourceType) {
                            case 1:
                                drawTextLine(graphics,
                                        new StringBuffer(String.valueOf(getPlayerName(currentPlayer)))
                                        .append("\u5efa\u9020\u4f10\u6728\u573a\uff01").toString(), 0);
                                drawTextLine(graphics, new StringBuffer("\u82b1\u8d39\uff1a").append(buildCost).toString(), 1);
                                break;
                            case 2:
                                drawTextLine(graphics,
                                        new StringBuffer(String.valueOf(getPlayerName(currentPlayer)))
                                        .append("\u5efa\u9020\u6e14\u8239\uff01").toString(), 0);
                                drawTextLine(graphics, new StringBuffer("\u82b1\u8d39\uff1a").append(buildCost).toString(), 1);
                                break;
                            case 3:
                                drawTextLine(graphics,
                                        new StringBuffer(String.valueOf(getPlayerName(currentPlayer)))
                                        .append("\u5efa\u9020\u91c7\u77ff\u573a\uff01").toString(), 0);
                                drawTextLine(graphics, new StringBuffer("\u82b1\u8d39\uff1a").append(buildCost).toString(), 1);
                                break;
                            default:
                                break;
                        }
                        // The AI has no key to confirm, so the build message stays until
                        // RandomUtil.roll(25) returns true.
                        if (RandomUtil.roll(25)) {
                            phase = 2;
                        }
                        break;
                    case 2:
                        // Fortune 4 shows the build failure and its speech before phase 3 closes
                        // the dialog. Other fortunes close and end the turn.
                        if (players[currentPlayer].fortune == 4) {
                            openDialog(graphics);
                            drawTextLine(graphics, "\u8870\u795e\u9644\u8eab", 0);
                            drawTextLine(graphics, "\u623f\u5c4b\u5efa\u9020\u5931\u8d25", 1);
                            players[currentPlayer].setAction((byte) 2);
                            if (RandomUtil.roll(25)) {
                                setFortuneSpeech(players[currentPlayer]);
                                phase = 3;
                            }
                        } else if (closeDialog(graphics)) {
                            finishAction();
                        }
                        break;
                    case 3:
                        if (closeDialog(graphics)) {
                            drawMsg(graphics);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (phase) {
                    case 0:
                        openDialog(graphics);
                        // The AI harvest waits on ready like the player input does. The dialog
                        // still opens each frame while it waits.
                        if (!ready) {
                            return;
                        }
                        drawDialogBack(graphics);
                        players[currentPlayer].setAction((byte) 1);
                        switch (selectedCell.resourceType) {
                            case 1:
                                drawTextLine(graphics, new StringBuffer(String.valueOf(getPlayerName(currentPlayer))).append(":").toString(), 0);
                                drawTextLine(graphics, "\u4eca\u5929\u780d\u4e86\u597d\u591a\u6728\u5934\u54e6!", 1);
                                break;
                            case 2:
                                drawTextLine(graphics, new StringBuffer(String.valueOf(getPlayerName(currentPlayer))).append(":").toString(), 0);
                                drawTextLine(graphics, "\u4eca\u5929\u6355\u4e86\u597d\u591a\u9c7c\u54e6!", 1);
                                break;
                            case 3:
                                drawTextLine(graphics, new StringBuffer(String.valueOf(getPlayerName(currentPlayer))).append(":").toString(), 0);
                                drawTextLine(graphics, "\u4eca\u5929\u91c7\u4e86\u597d\u591a\u77ff\u77f3\u54e6!", 1);
                                break;
                            default:
                                break;
                        }
                        if (RandomUtil.roll(25)) {
                            phase = 1;
                        }
                        break;
                    case 1:
                        // Same fortune 1 demolition as the player harvest, using phase 2 here as
                        // the closing step.
                        if (players[currentPlayer].fortune == 1) {
                            if (openDialog(graphics)) {
                                drawTextLine(graphics, "\u6076\u9b54\u9644\u4f53", 0);
                                drawTextLine(graphics, "\u62c6\u9664\u6240\u6709\u5efa\u7b51", 1);
                                players[currentPlayer].setAction((byte) 2);
                                if (RandomUtil.roll(25)) {
                                    selectedCell.demolish();
                                    setFortuneSpeech(players[currentPlayer]);
                                    phase = 2;
                                }
                            }
                        } else if (closeDialog(graphics)) {
                            finishAction();
                        }
                        break;
                    case 2:
                        if (closeDialog(graphics)) {
                            drawMsg(graphics);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 根据运势和角色设置玩家对话
     */
    private void setFortuneSpeech(Player player) {
        switch (player.fortune) {
            case 0:
                switch (player.roleId) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        messagePlayer = "\u54c8\uff0c\u62db\u8d22\u8fdb\u5b9d\uff01";
                        break;
                    default:
                        break;
                }
                return;
            case 1:
                switch (player.roleId) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        messagePlayer = "\u600e\u4e48\u4f1a\u8fd9\u6837\uff1f";
                        break;
                    default:
                        break;
                }
                return;
            case 2:
                switch (player.roleId) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        messagePlayer = "\u563f\uff0c\u798f\u795e\u4fdd\u4f51\uff01";
                        break;
                    default:
                        break;
                }
                return;
            case 3:
                switch (player.roleId) {
                    case 1:
                        messagePlayer = "\u54ce~\u5c0f\u59d0\u8eab\u5b50\u4e2b\u9b1f\u547d\uff01";
                        break;
                    case 2:
                        messagePlayer = "\u6211\u4e0d\u662f\u7a77\u4eba";
                        break;
                    case 3:
                        messagePlayer = "\u54ce~\u5c0f\u59d0\u8eab\u5b50\u4e2b\u9b1f\u547d\uff01";
                        break;
                    case 4:
                        messagePlayer = "\u54ce~\u5c0f\u59d0\u8eab\u5b50\u4e2b\u9b1f\u547d\uff01";
                        break;
                    case 5:
                        messagePlayer = "\u6211\u4e0d\u662f\u7a77\u4eba";
                        break;
                    default:
                        break;
                }
                return;
            case 4:
                switch (player.roleId) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        messagePlayer = "\u592a\u8870\u4e86\uff01\uff01";
                        break;
                    default:
                        break;
                }
                return;
            case 5:
                switch (player.roleId) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        messagePlayer = "\u54c7\uff01\u597d\u68d2\uff01";
                        break;
                    default:
                        break;
                }
                return;
            case 6:
                switch (player.roleId) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        messagePlayer = "\u571f\u5730\u663e\u7075,\u5f52\u6211\u6240\u6709";
                        break;
                    default:
                        break;
                }
                return;
            default:
                return;
        }
    }
}
