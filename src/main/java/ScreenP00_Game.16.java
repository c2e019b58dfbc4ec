import javax.microedition.lcdui.Graphics;

public class ScreenP00_Game extends BaseScreen{

    public static boolean isPaused;
    public static boolean paused;
    public String title;
    public int turnCount;

    public Button cardAnimA;
    public Button backdrop;

    public static Sprite bannerSprite;

    public Button beginTurn;
    public static Sprite bgSprite;
    public Button okButton;
    public static Sprite digitSprite;
    public Sprite buyButton;
    public Button loadAnim;
    public Sprite actionIconB;

    public Button idleAnim;

    public Sprite actionIconC;

    public Button optionE;

    public Sprite shopSprite;

    public static byte currentPlayer;

    public String dialogText = "你确定要退出游戏吗？";

    public String messageText;

    public boolean actionPending;
    public static int[] amountSteps;
    public static int amountY;
    public String cardName;
    public String cardDesc;
    public String cardCost;

    public int pendingIndex;

    private byte cardIndex;
    private byte targetIndex;
    public boolean[] canUse;
    public byte[] cardCosts;
    public byte cardCount;
    public String hint;
    public int hintSize;
    public static int[] grid;
    public static int gridPixel;
    public static final int centerX;
    public static final int centerY;
    public static int centerX2;
    public static int centerY2;
    public static int panelWidth;
    public static int panelHeight;
    public static int cellSize;
    public static int cellPadding;
    public static int cellScale;
    public boolean canAct;
    public boolean choiceMade;
    public static int tensDigit;
    public static int unitDigit;
    public static Player[] players;
    public static Player activeUnit;

    static {
        currentPlayer = 0;
        isPaused = false;
        paused = false;
        amountSteps = new int[] {149, 136, 123, 110, 97};
        amountY = 116;
        // grid holds the x of the two option columns and gridPixel their shared y, both filled by
        // drawTitlePanel.
        grid = new int[2];
        gridPixel = 0;
        centerX = BaseScreen.screenWidth >> 1;
        centerY = BaseScreen.screenHeight >> 1;
        // The panel starts collapsed at the screen centre.
        centerX2 = centerX;
        centerY2 = centerY;
        panelWidth = 0;
        panelHeight = 0;
        cellSize = 80;
        cellPadding = 20;
        // cellScale is the vertical step per frame. For example, 20*80/176 = 9 on a 176-wide
        // screen.
        cellScale = cellPadding * cellSize / BaseScreen.screenWidth;
    }

    // the computer player plays the card at cardIndex
    private void useCard() {
        System.out.println("NPC 使用 " + cardNames[cardCosts[cardIndex]] + " 卡片");
        // cardCosts holds card ids copied from the hand by collectCards, so cardIndex must index
        // it and the switch picks the action by card id.
        switch(cardCosts[cardIndex]) {
        case 0: // '\0'
            // Starts below any balance so a usable player with 0 money can still be picked. Only
            // indices 0 to 2 are checked. On a tie the lower index wins because the comparison is
            // strict. If no index is usable, targetIndex keeps its previous value.
            int wealth = -1;
            for(int i = 0; i < 3; i++) {
                if(canUse[i] && wealth < players[i].money) {
                    wealth = players[i].money;
                    targetIndex = (byte)i;
                }
            }
            // Takes a tenth, rounded down. For example, 250 loses 25, and 9 loses 0.
            int steal = players[targetIndex].money / 10;
            players[targetIndex].money -= steal;
            // Must run before cardIndex or cardCosts change, because removeCard looks up the
            // played card through them.
            removeCard();
            players[currentPlayer].setAction((byte)1);
            messageText = (new StringBuffer(String.valueOf(playerName(currentPlayer)))).append("對").append(playerName(targetIndex)).append("使用查稅卡").toString();
            break;

        case 1: // '\001'
            // Targets the player itself when it is usable. Otherwise it targets the first other
            // usable index. If none is found, targetIndex is left as it was.
            if(!canUse[currentPlayer])
            {
                for(int i = 0; i < canUse.length; i++)
                    if(i != currentPlayer && canUse[i])
                    {
                        targetIndex = (byte)i;
                        break;
                    }
            } else
                targetIndex = currentPlayer;
            players[targetIndex].statusType = 4;
            players[targetIndex].statusTurns = 3;
            removeCard();
            players[currentPlayer].setAction((byte)1);
            if(currentPlayer == targetIndex)
            {
                messageText = (new StringBuffer(String.valueOf(playerName(currentPlayer)))).append("對自己使用烏龜卡").toString();
                players[currentPlayer].usedOnOther = false;
            } else
            {
                messageText = (new StringBuffer(String.valueOf(playerName(currentPlayer)))).append("對").append(playerName(targetIndex)).append("使用烏龜卡").toString();
                players[currentPlayer].usedOnOther = true;
            }
            break;

        case 2: // '\002'
            // This covers every usable player, including the one playing the card.
            for(int i = 0; i < players.length; i++)
                if(canUse[i])
                {
                    players[i].statusType = 5;
                    players[i].statusTurns = 3;
                }

            removeCard();
            players[currentPlayer].setAction((byte)1);
            messageText = (new StringBuffer(String.valueOf(playerName(currentPlayer)))).append("對大家使用冬眠卡").toString();
            break;

        case 3: // '\003'
            claimNearestGod(players[currentPlayer]);
            removeCard();
            players[currentPlayer].setAction((byte)1);
            messageText = (new StringBuffer(String.valueOf(playerName(currentPlayer)))).append("使用请神卡").toString();
            break;

        case 4: // '\004'
            clearItem(players[currentPlayer]);
            removeCard();
            players[currentPlayer].setAction((byte)1);
            messageText = (new StringBuffer(String.valueOf(playerName(currentPlayer)))).append("使用送神卡").toString();
            break;

        case 5: // '\005'
            targetIndex = activeUnit.turnCounter;
            activeUnit.hit();
            removeCard();
            players[currentPlayer].setAction((byte)1);
            messageText = (new StringBuffer(String.valueOf(playerName(currentPlayer)))).append("使用导弹卡").toString();
            break;

        case 6: // '\006'
            placeDevice(5);
            removeCard();
            players[currentPlayer].setAction((byte)1);
            messageText = (new StringBuffer(String.valueOf(playerName(currentPlayer)))).append("使用陷阱卡").toString();
            break;

        case 7: // '\007'
            placeDevice(2);
            removeCard();
            players[currentPlayer].setAction((byte)1);
            messageText = (new StringBuffer(String.valueOf(playerName(currentPlayer)))).append("使用定时炸弹").toString();
            break;

        case 8: // '\b'
            placeDevice(1);
            removeCard();
            players[currentPlayer].setAction((byte)1);
            messageText = (new StringBuffer(String.valueOf(playerName(currentPlayer)))).append("使用地雷卡").toString();
            break;

        case 9: // '\t'
            targetIndex = currentPlayer;
            removeCard();
            players[currentPlayer].setAction((byte)1);
            messageText = (new StringBuffer(String.valueOf(playerName(currentPlayer)))).append("使用骰子卡").toString();
            break;

        case 10: // '\n'
            if(!canUse[currentPlayer])
            {
                for(int i = 0; i < canUse.length; i++)
                    if(i != currentPlayer && canUse[i])
                    {
                        targetIndex = (byte)i;
                        break;
                    }
            } else
                targetIndex = currentPlayer;
            players[targetIndex].statusType = 3;
            players[targetIndex].statusTurns = 1;
            removeCard();
            players[currentPlayer].setAction((byte)1);
            if(targetIndex == currentPlayer)
            {
                messageText = (new StringBuffer(String.valueOf(playerName(currentPlayer)))).append("對自己使用停留卡").toString();
                players[currentPlayer].usedOnOther = false;
            } else
            {
                messageText = (new StringBuffer(String.valueOf(playerName(currentPlayer)))).append("對").append(playerName(targetIndex)).append("使用停留卡").toString();
                players[currentPlayer].usedOnOther = true;
            }
            break;

        case 11: // '\013'
            if(!canUse[currentPlayer])
            {
                for(int i = 0; i < canUse.length; i++)
                    if(i != currentPlayer && canUse[i])
                    {
                        targetIndex = (byte)i;
                        break;
                    }
            } else
                targetIndex = currentPlayer;
            players[currentPlayer].setAction((byte)1);
            removeCard();
            if(currentPlayer == targetIndex)
            {
                messageText = (new StringBuffer(String.valueOf(playerName(currentPlayer)))).append("對自己使用轉向卡").toString();
                players[currentPlayer].usedOnOther = false;
            } else
            {
                messageText = (new StringBuffer(String.valueOf(playerName(currentPlayer)))).append("對").append(playerName(targetIndex)).append("使用轉向卡").toString();
                players[currentPlayer].usedOnOther = true;
            }
            break;

        case 12: // '\f'
            int sum = 0;
            int count = 0;
            for(int i = 0; i < players.length; i++)
                if(!players[i].bankrupt)
                {
                    sum += players[i].money;
                    count++;
                }

            // Needs at least one player who is not bankrupt, since count 0 makes this division
            // throw. The remainder is dropped: 100, 200 and 301 become 200 each, so the total
            // falls from 601 to 600.
            int av = sum / count;
            for(int i = 0; i < players.length; i++)
                if(!players[i].bankrupt)
                    players[i].money = av;

            removeCard();
            messageText = (new StringBuffer(String.valueOf(playerName(currentPlayer)))).append("使用均富卡").toString();
            break;

        case 13: // '\r'
            placeDevice(3);
            removeCard();
            players[currentPlayer].setAction((byte)1);
            messageText = (new StringBuffer(String.valueOf(playerName(currentPlayer)))).append("使用障碍卡").toString();
            break;
        }
    }

    // copies the current player's held cards into cardCosts and returns their number
    private byte collectCards() {
        // There are two passes: the first counts held slots to size the array, and the second
        // copies them in slot order. A negative slot value means empty. cardCount doubles as the
        // write index and ends equal to the count.
        cardCount = 0;
        for(byte i = 0; i < 5; i++)
            if(players[currentPlayer].cards[i] >= 0)
                cardCount++;

        System.out.println("******卡片数量 = " + cardCount + "*******");
        cardCosts = new byte[cardCount];
        cardCount = 0;
        for(byte j = 0; j < 5; j++)
            if(players[currentPlayer].cards[j] >= 0)
            {
                System.out.println("卡片ID : " + players[currentPlayer].cards[j]);
                cardCosts[cardCount] = players[currentPlayer].cards[j];
                cardCount++;
            }

        return cardCount;
    }

    // puts the card into the first free slot; false when all five slots are taken
    private static boolean addCard(Player player, byte cardId)
    {
        // A negative value marks a free slot. The card goes into the lowest free one of the five.
        for(byte i = 0; i < 5; i++)
        {
            if(player.cards[i] >= 0)
                continue;
            player.cards[i] = cardId;
            return true;
        }

        return false;
    }

    private void removeCard()
    {
        // Clears only the first slot with a matching id, so a duplicate of the same card stays in
        // the hand.
        for(byte i = 0; i < 5; i++)
            if(players[currentPlayer].cards[i] == cardCosts[cardIndex])
            {
                players[currentPlayer].cards[i] = -1;
                return;
            }

    }

    public static int randomInt(int bound)
    {
        int value;
        // The remainder lies strictly between -bound and bound, so abs gives 0 to bound-1 even for
        // Integer.MIN_VALUE. bound must not be 0.
        return Math.abs((value = RandomUtil.random.nextInt()) % bound);
    }

    private static void drawMessage(Graphics g, String str, int mode)
    {
        if(str == null)
        {
            System.out.println("str == null err!!!");
            return;
        }
        // Mode 0 draws just above the vertical centre, mode 1 just below it, and mode 2 centred on
        // it. Other modes draw nothing.
        switch(mode)
        {
        case 0: // '\0'
            drawText(g, str, (BaseScreen.screenWidth - BaseScreen.textWidth(str)) >> 1, (BaseScreen.screenHeight >> 1) - BaseScreen.fontHeight() - 2);
            break;

        case 1: // '\001'
            drawText(g, str, (BaseScreen.screenWidth - BaseScreen.textWidth(str)) >> 1, (BaseScreen.screenHeight >> 1) + 2);
            break;

        case 2: // '\002'
            // >> binds looser than -, so this is (screenHeight - fontHeight) / 2.
            drawText(g, str, (BaseScreen.screenWidth - BaseScreen.textWidth(str)) >> 1, BaseScreen.screenHeight - BaseScreen.fontHeight() >> 1);
            break;
        }
    }

    private void drawMessageBox(Graphics g, String str, int mode)
    {
        // Draws and advances the panel frame every call, but the text appears only once the panel
        // has fully expanded.
        drawPanelClosing(g);
        if(!canAct)
            return;
        switch(mode)
        {
        case 0: // '\0'
            drawLeftPanel(g);
            break;

        case 1: // '\001'
            drawRightPanel(g);
            break;

        case 2: // '\002'
            drawLeftPanel(g);
            drawRightPanel(g);
            break;
        }
        g.setFont(font);
        g.setColor(0xffffff);
        // Clips to a band cellSize high centred vertically, (screenHeight - cellSize) / 2 being
        // its top.
        g.setClip(0, BaseScreen.screenHeight - cellSize >> 1, BaseScreen.screenWidth, cellSize);
        int strWidth;
        if((strWidth = font.stringWidth(str)) > BaseScreen.screenWidth - 40)
        {
            // too wide: break the text in two lines near its middle
            int split = 0;
            int w;
            // split ends at the shortest prefix whose width reaches half the full width. Both
            // lines share the first line's x, so the second line is left-aligned with it rather
            // than centred.
            for(w = 0; w < strWidth >> 1; w = font.substringWidth(str, 0, split))
                split++;

            hint = str.substring(0, split);
            hintSize = (BaseScreen.screenWidth - BaseScreen.textWidth(hint)) >> 1;
            drawText(g, hint, hintSize, (BaseScreen.screenHeight >> 1) - BaseScreen.fontHeight() - 2);
            hint = str.substring(split, str.length());
            drawText(g, hint, hintSize, (BaseScreen.screenHeight >> 1) + 2);
        } else
        {
            drawText(g, str, (BaseScreen.screenWidth - BaseScreen.textWidth(str)) >> 1, (BaseScreen.screenHeight - BaseScreen.fontHeight()) >> 1);
        }
    }

    private void drawTitlePanel(Graphics g)
    {
        drawPanelClosing(g);
        if(!canAct)
            return;
        drawLeftPanel(g);
        g.setFont(font);
        g.setColor(0xffffff);
        int strWidth;
        // Same two-line split as in drawMessageBox, placed at a quarter and a half of the band.
        if((strWidth = font.stringWidth(cardName)) > BaseScreen.screenWidth - 40)
        {
            // too wide: break the text in two lines near its middle
            int split = 0;
            int w;
            for(w = 0; w < strWidth >> 1; w = font.substringWidth(cardName, 0, split))
                split++;

            hint = cardName.substring(0, split);
            hintSize = (BaseScreen.screenWidth - BaseScreen.textWidth(hint)) >> 1;
            drawText(g, hint, hintSize, centerY2 + (cellSize >> 2) - (BaseScreen.fontHeight() >> 1));
            hint = cardName.substring(split, cardName.length());
            drawText(g, hint, hintSize, centerY2 + cellSize / 2 - (BaseScreen.fontHeight() >> 1));
        } else
        {
            drawText(g, cardName, (BaseScreen.screenWidth - BaseScreen.textWidth(cardName)) >> 1, centerY2 + cellSize / 3 - (BaseScreen.fontHeight() >> 1));
        }
        dialogText = (new StringBuffer("1，")).append(cardDesc).toString();
        int leftX = ((BaseScreen.screenWidth >> 1) - BaseScreen.textWidth(dialogText)) >> 1;
        int optionY = (centerY2 + (cellSize * 3) / 4) - (BaseScreen.fontHeight() >> 1);
        // Records the x of each option and the row below them. The cursor is drawn from these
        // values, so pendingIndex must be 0 or 1.
        grid[0] = leftX + 10;
        gridPixel = optionY + BaseScreen.fontHeight();
        drawText(g, dialogText, leftX, optionY);
        dialogText = (new StringBuffer("2，")).append(cardCost).toString();
        int rightX = (((BaseScreen.screenWidth >> 1) - BaseScreen.textWidth(dialogText)) >> 1) + (BaseScreen.screenWidth >> 1);
        grid[1] = rightX + 10;
        drawText(g, dialogText, rightX, optionY);
        // Frame 1 is shown while an action is pending, and frame 0 otherwise.
        buyButton.setFrame(0, actionPending != false ? 1 : 0);
        buyButton.draw(g, grid[pendingIndex], gridPixel);
    }

    private static void drawLeftPanel(Graphics g)
    {
        // Evaluates as (screenHeight + cellSize) / 2, the bottom edge of the band.
        drawLeftCorner(g, 0, BaseScreen.screenHeight + cellSize >> 1);
    }

    private static void drawRightPanel(Graphics g)
    {
        drawRightCorner(g, BaseScreen.screenWidth, BaseScreen.screenHeight + cellSize >> 1);
    }

    /**
     * Negative bands are ignored. cellScale is recomputed so the vertical step stays proportional.
     * For example, band 90 on a 176-wide screen gives 20*90/176 = 10.
     */
    private static void setPanelBand(int band)
    {
        if(band < 0)
        {
            return;
        } else
        {
            cellSize = band;
            cellScale = cellPadding * cellSize / BaseScreen.screenWidth;
            return;
        }
    }

    private void resetPanel()
    {
        centerX2 = BaseScreen.screenWidth >> 1;
        centerY2 = BaseScreen.screenHeight >> 1;
        panelWidth = 0;
        panelHeight = 0;
        canAct = false;
        choiceMade = false;
        setPanelBand(90);
    }

    private void shrinkPanel()
    {
        // Moves the corner outwards by cellPadding horizontally and cellScale vertically, clamped
        // at the left edge and the band top. canAct becomes true only when both clamps are
        // reached.
        centerX2 -= cellPadding;
        if(centerX2 <= 0)
            centerX2 = 0;
        panelWidth = BaseScreen.screenWidth - centerX2 * 2;
        centerY2 -= cellScale;
        if(centerY2 <= (BaseScreen.screenHeight - cellSize) / 2)
            centerY2 = BaseScreen.screenHeight - cellSize >> 1;
        panelHeight = BaseScreen.screenHeight - centerY2 * 2;
        canAct = centerX2 <= 0 && centerY2 <= (BaseScreen.screenHeight - cellSize) / 2;
    }

    private void growPanel()
    {
        // Moves the corner back towards the screen centre. choiceMade becomes true once width and
        // height are both 0.
        centerX2 += cellPadding;
        if(centerX2 >= centerX)
            centerX2 = centerX;
        panelWidth = BaseScreen.screenWidth - centerX2 * 2;
        centerY2 += cellScale;
        if(centerY2 >= centerY)
            centerY2 = centerY;
        panelHeight = BaseScreen.screenHeight - centerY2 * 2;
        choiceMade = centerX2 >= centerX && centerY2 >= centerY;
    }

    private boolean drawPanelClosing(Graphics g)
    {
        g.setColor(7488204);
        // Paints a 4-pixel border of that colour around a black interior. The step happens after
        // painting, so what is drawn lags one step behind.
        g.fillRect(centerX2 - 4, centerY2 - 4, panelWidth + 8, panelHeight + 8);
        g.setColor(0);
        g.fillRect(centerX2, centerY2, panelWidth, panelHeight);
        shrinkPanel();
        return canAct;
    }

    private boolean drawPanelOpening(Graphics g)
    {
        // Nothing is painted once the panel has collapsed to the centre.
        if(centerX2 < centerX || centerY2 < centerY)
        {
            g.setColor(7488204);
            g.fillRect(centerX2 - 4, centerY2 - 4, panelWidth + 8, panelHeight + 8);
            g.setColor(0);
            g.fillRect(centerX2, centerY2, panelWidth, panelHeight);
        }
        growPanel();
        return choiceMade;
    }

    // draws the number right-aligned at x, one digit per 9 pixels
    public static void drawNumber(Graphics g, int number, int x, int y)
    {
        // Negative numbers draw nothing. For example, 47 draws 7 at x and 4 at x-9. Larger numbers
        // recurse on number/10, so every extra digit shifts another 9 pixels left. unitDigit and
        // tensDigit are shared scratch that each call overwrites.
        if(number < 0)
            return;
        if(number < 10)
        {
            digitSprite.setFrame(0, number);
            digitSprite.draw(g, x, y);
            return;
        } else
        {
            int value = number;
            unitDigit = value % 10;
            drawNumber(g, unitDigit, x - 0, y);
            value /= 10;
            tensDigit = value;
            drawNumber(g, tensDigit, x - 0 - 9, y);
            return;
        }
    }

    public static void drawScore(Graphics g, int score)
    {
        if(score < 0)
            return;
        int value = score;
        // Always draws five digits with leading zeros and the units at x 149, stepping 13 left per
        // digit. 1234 draws 4 at 149 and 0 at 97. Digits past the fifth are not shown.
        for(int j = 0; j < 5; j++)
        {
            int digit = value % 10;
            value /= 10;
            drawDigit(g, digit, amountSteps[j], amountY + 15);
        }

    }

    public static void drawSmallNumber(Graphics g, int number, int x, int y)
    {
        if(number < 0)
            return;
        int value = number;
        // Three digits, 10 pixels apart leftwards from x, with leading zeros: 7 draws as 007.
        for(int i = 0; i < 3; i++)
        {
            int digit = value % 10;
            value /= 10;
            drawDigit(g, digit, x - i * 10, y);
        }

    }

    public static void drawDigit(Graphics g, int digit, int x, int y)
    {
        // Values outside 0 to 9 draw nothing.
        if(digit < 0 || digit > 9)
        {
            return;
        } else
        {
            digitSprite.setFrame(0, digit);
            digitSprite.draw(g, x, y);
            return;
        }
    }

}
