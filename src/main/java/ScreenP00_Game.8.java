import javax.microedition.lcdui.Graphics;

public class ScreenP00_Game extends BaseScreen {
  public static boolean pendingReset = false;
  public static boolean paused = false;
  public ActorManager mapView;
  public String title;
  public Camera camera;
  public static Sprite titleSprite;
  public static Sprite buttonSprite;
  public Button beginTurn;
  public static Sprite bgSprite;
  public Button okButton;
  public Button lensPosX;
  public Button lensPosY;
  public Sprite diceSheet;
  public Sprite arrowSheet;
  public Button frameI;
  public Sprite cursorSheet;
  public int mapNodeCount;
  public static int[] waypointOwner;
  public Button frameJ;
  public Sprite panelSheet;
  public Button frameK;
  public Sprite buttonSheet;
  public Button chestImage;
  public Sprite[] chestSprites = new Sprite[2];
  public Button doorImage;
  public Sprite choiceIcon;
  public Button gateImage;
  public Sprite actionIconA;
  public Sprite buyButton;
  public Sprite cancelButton;
  public Sprite actionIconB;
  public Sprite actionIconC;
  public static byte currentPlayer = 0;
  public byte humanPlayer = 0;
  public String dialogText = "你确定要退出游戏吗？";
  public String messageText;
  public boolean actionPending;
  public boolean dialogActive;
  public static final int buttonX = (BaseScreen.screenWidth >> 1) + 2;
  public byte cardType;
  /**
   * Puts the cursor 20 px to the right of the centered "返回主菜单" line.
   */
  public static final int menuButtonX = ((BaseScreen.screenWidth - BaseScreen.textWidth("返回主菜单")) >> 1) + BaseScreen.textWidth("返回主菜单") + 20;
  /**
   * These y values match the two lines in drawRetryPrompt: one line ends 1 px above the middle and
   * the other starts 1 px below it.
   */
  public static final int[] menuButtonYs = { ((BaseScreen.screenHeight >> 1) - BaseScreen.fontHeight()) - 1, (BaseScreen.screenHeight >> 1) + 1 };
  public int menuCursor2;
  public static final int[] btnCoords = { 96, 136 };
  public int colorDisabled;
  public int colorNeutral;
  public int colorEnabled;
  public byte ruleKind;
  public static String[] shopItemNames;
  public byte[] shopItemStates;
  private byte cardIndex;
  private byte targetIndex;
  public boolean[] canUse;
  private byte lastKey;
  public byte[] cardCosts;
  public String hint;
  public static int cellSize = 80;
  public boolean canAct;
  public static Player[] players;
  public int phase;

  private void drawCenteredText(Graphics g, String str){
    actionIconA.draw(g,2,177);
    drawBackdrop(g);
    // The clip matches the 116 px wide text box, so text that is still too wide is cut off at its
    // edges.
    g.setClip(22,193,116,48);
    if (font.stringWidth(str) > 116){
      // split the text into two lines at about half its width
      int len = 0;
      // Grows len until the prefix is at least half the full width. For text 140 px wide, the
      // first line is the shortest prefix reaching 70 px, and the rest goes on the second line.
      while (font.stringWidth(str) >> 1 > font.substringWidth(str, 0, len)){
        len++;
      }
      this.hint = str.substring(0,len);
      int x = (116 - textWidth(this.hint)) / 2;
      drawText(g,this.hint,22+x,217-fontHeight()-1);
      this.hint = str.substring(len,str.length());
      // The second line reuses the first line's x, so both lines start at the same left edge.
      drawText(g,this.hint,22+x,218);
    }
    else{
      int x = (116 - textWidth(str)) / 2;
      drawText(g,str,22+x,217-fontHeight()/2);
    }
  }

  private void drawItemRow(Graphics g){
    // The pressed frame stays until RandomUtil.chance(5) clears it. Only then does the row move on
    // to phase 2.
    if (this.actionPending && RandomUtil.chance(5)){
      this.actionPending = false;
      this.phase = 2;
    }
    // The selected slot must hold a non-negative entry, since it indexes cardNames.
    drawText(g,cardNames[this.cardCosts[this.cardIndex]],(screenWidth - textWidth(cardNames[this.cardCosts[this.cardIndex]])>> 1), ((screenHeight + cellSize)>> 1) - fontHeight());
    for (int i = 0; i < this.cardCosts.length; i++){
      // A negative entry marks an empty slot and is not drawn. Slot i sits at x = 8 + 46*i, so
      // slot 2 is at 100.
      if (this.cardCosts[i] >= 0){
        this.cancelButton.setFrame(0, this.cardCosts[i]);
        this.cancelButton.draw(g,8+(i*46),buttonX);
      }
      if (this.cardIndex == i){
        this.buyButton.setFrame(0,this.actionPending ? 1 : 0);
        this.buyButton.draw(g,8+(i*46)+20,buttonX+50);
      }
    }
  }
  private void startLensSwitch() {
    resetSlide();
    this.camera.advance();
    System.out.println("开始镜头切换!");
  }

  private void onLensSwitchDone() {
    // The state only changes once the camera has reached the current player. Until then this is
    // called again with no effect.
    if (this.camera.reached(players[currentPlayer].posX,players[currentPlayer].posY)) {
      System.out.println("镜头切换成功!");
      // Statuses 1, 2 and 5 go to state 12; every other status returns to state 0.
      if (players[currentPlayer].status == 2 || players[currentPlayer].status == 1 || players[currentPlayer].status == 5)
        changeState((byte) 12);
      else 
        changeState((byte) 0);
    }
  }

  private void onPropertyDestroyed() {
    players[ScreenP00_Game.currentPlayer].setStatus((byte) 2);
    resetTurnState();
    System.out.println(new StringBuffer(String.valueOf(playerName(ScreenP00_Game.currentPlayer))).append(" 破产啦！！！").toString());
  }

  private void advanceOnPress() {
    switch (this.phase) {
    case 0:
      if (keyPressed(327680) || keyPressed(32)) {
        this.phase = 1;
      }
      break;
    }
  }

  private void drawPhaseOne(Graphics g) {
    switch (this.phase) {
    case 0:
      drawBackdrop(g);
      this.cursorSheet.draw(g,screenWidth>>1, screenHeight>>1);
      break;
    case 1:
      if (ScreenP00_Game.currentPlayer == 0){
        changeState((byte) 11);
        break;
      }
      int count = 0,i=0;
      while (i < players.length) {
        if (players[i].bankrupt) count++;
        i++;
      }
      // Two bankrupt players out of the three ends the game through state 10.
      if (count == 2){
        changeState((byte) 10);
        break;
      }
      this.phase = 2;
      players[ScreenP00_Game.currentPlayer].setStatus((byte) 2);
      startTurnFor(players[ScreenP00_Game.currentPlayer]);
      break;
    case 2:
      drawCenteredText(g, this.messageText);
      if (RandomUtil.chance(25)) {
        this.phase = 3;
      }
      break;
    case 3:
      if (drawPanelClosing(g)) {
        drawLeftPanel(g);
        drawMessage(g,"清理" + playerName(ScreenP00_Game.currentPlayer) + "的房产！",2);
        if (RandomUtil.chance(25)) {
          ActorManager.removeActor(ScreenP00_Game.currentPlayer);
          ScreenP00_Game.this.endTurn();
        }
      }
      break;
    }
  }

  private void onVictory() {
    players[0].setStatus((byte) 1);
    setCurrentNpcIndex(0);
    resetTurnState();
    System.out.println(new StringBuffer(String.valueOf(playerName(this.humanPlayer))).append(" 胜利啦！！！").toString());
  }

  private void handleSelectInput() {
    switch (this.phase) {
    case 1:
      if (keyPressed(327680) || keyPressed(32)) {
        this.phase = 2;
        players[0].setStatus((byte) 1);
        startTurnAi(players[0]);
      }
      break;
    case 3:
      if (keyPressed(4096) || keyPressed(4)) {
        this.cardType = (byte)MathUtil.wrap(this.cardType, -1, 2);
      }

      if (keyPressed(8192) || keyPressed(256)) {
        this.cardType = (byte)MathUtil.wrap(this.cardType, 1, 2);
      }

      if ((keyPressed(327680)) || (keyPressed(32)))
        this.phase = 4;
      break;
    }
  }

  private void drawPhaseTwo(Graphics g) {
    switch (this.phase) {
    case 0:
      if (this.camera.reached(players[0].posX, players[0].posY)){
        this.phase = 1;
      }
      break;
    case 1:
      drawBackdrop(g);
      this.arrowSheet.draw(g,screenWidth>>1, screenHeight>>1);
      break;
    case 2:
      drawCenteredText(g, this.messageText);
      if (RandomUtil.chance(25)) {
        this.phase = 3;
      }
      break;
    case 3:
      drawRetryPrompt(g);
      break;
    case 4:
      if (drawPanelOpening(g)) {
        this.phase = 5;
        startTransition();
      }
      break;
    case 5:
      if (isTransitionDone()) {
        switch (this.cardType) {
        case 0:
          // pendingReset is static, so the screen being switched to can read it.
          pendingReset = true;
          paused = false;
          switchScreen("ScreenP00_Game");
          break;
        case 1:
          pendingReset = true;
          switchScreen("ScreenP00_Menu");
          ActorManager.clearActors();
          releaseGameData();
          System.gc();
          break;
        }
        // Moving past this phase keeps the screen switch from running again on the next frame.
        this.phase += 1;
      }
      break;
    }
  }

  private void onDefeat() {
    players[0].setStatus((byte) 2);
    setCurrentNpcIndex(0);
    resetTurnState();
    System.out.println(new StringBuffer(String.valueOf(playerName(this.humanPlayer))).append(" 失败啦！！！").toString());
  }

  private void handleStartInput() {
    switch (this.phase) {
    case 0:
      if (keyPressed(327680) || keyPressed(32))
        this.phase = 1;
      break;
    case 1:
      if (keyPressed(4096) || keyPressed(4)) {
        this.cardType = (byte)MathUtil.wrap(this.cardType, -1, 2);
      }

      if (keyPressed(8192) || keyPressed(256)) {
        this.cardType = (byte)MathUtil.wrap(this.cardType, 1, 2);
      }

      if ((keyPressed(327680)) || (keyPressed(32)))
        this.phase = 2;
      break;
    }
  }

  private void drawPhaseThree(Graphics g) {
    switch (this.phase) {
    case 0:
      drawBackdrop(g);
      this.diceSheet.draw(g,screenWidth>>1, screenHeight>>1);
      break;
    case 1:
      drawRetryPrompt(g);
      break;
    case 2:
      if (drawPanelOpening(g)) {
        this.phase = 3;
        startTransition();
      }
      break;
    case 3:
      if (isTransitionDone()) {
        switch (this.cardType) {
        case 0:
          pendingReset = true;
          paused = false;
          switchScreen("ScreenP00_Game");
          break;
        case 1:
          pendingReset = true;
          switchScreen("ScreenP00_Menu");
          ActorManager.clearActors();
          releaseGameData();
          System.gc();
        }
        this.phase += 1;
      }
      break;
    }
  }

  private void drawRetryPrompt(Graphics g) {
    if (drawPanelClosing(g)) {
      drawText(g,"重新玩这一局？",screenWidth-textWidth("重新玩这一局？")>>1,(screenHeight>>1)-fontHeight()-1);
      drawText(g,"返回主菜单",(screenWidth - textWidth("返回主菜单")) >> 1, (screenHeight >> 1) + 1);
      // cardType is wrapped modulo 2, so it picks one of the two rows drawn above.
      buyButton.draw(g,menuButtonX, menuButtonYs[cardType]);
    }
  }

  private void handleBuyAction() {
    resetTurnState();
    setCurrentNpcIndex(ScreenP00_Game.currentPlayer);
    prepareBuy(players[ScreenP00_Game.currentPlayer]);
    // Statuses 1 and 2 become 2 and reset the player, 3 and 4 become 3 if locked and 1 otherwise,
    // and 5 becomes 4.
    switch (players[ScreenP00_Game.currentPlayer].status) {
    case 1:
    case 2:
      players[ScreenP00_Game.currentPlayer].setStatus((byte) 2);
      players[ScreenP00_Game.currentPlayer].reset();
      return;
    case 3:
    case 4:
      if (players[ScreenP00_Game.currentPlayer].locked)
        players[ScreenP00_Game.currentPlayer].setStatus((byte) 3);
      else
        players[ScreenP00_Game.currentPlayer].setStatus((byte) 1);
      break;
    case 5:
      players[ScreenP00_Game.currentPlayer].setStatus((byte) 4);
      break;
    default:
    }
  }

  private void drawAttackResult(Graphics g) {
    if (this.dialogActive) {
      drawCenteredText(g, this.messageText);
      if (RandomUtil.chance(25))
        switch (players[ScreenP00_Game.currentPlayer].status) {
        case 3:
        case 4:
          // Statuses 3 and 4 count down and go to state 3 without ending the turn. The status
          // drops to 0 once the countdown reaches 0 or less.
          players[ScreenP00_Game.currentPlayer].countdown -= 1;
          if (players[ScreenP00_Game.currentPlayer].countdown <= 0)
            players[ScreenP00_Game.currentPlayer].status = 0;
          changeState((byte) 3);
          break;
        case 5:
          players[ScreenP00_Game.currentPlayer].countdown -= 1;
          if (players[ScreenP00_Game.currentPlayer].countdown <= 0)
            players[ScreenP00_Game.currentPlayer].status = 0;
          // falls through
        case 1:
        case 2:
          endTurn();
          return;

        }
    }
  }

  private void resetCursor(){
    menuCursor2 = 0;
    setPanelBand(60);
  }

  private void handleMenuInput() {
    switch (phase){
    case 0:
      if (canAct){
        if (keyPressed(16384) || keyPressed(16)){
          menuCursor2 = MathUtil.wrap(menuCursor2, -1, 2);
        }
        if (keyPressed(32768) || keyPressed(64)){
          menuCursor2 = MathUtil.wrap(menuCursor2, 1, 2);
        }
        if (keyPressed(327680) || keyPressed(32)){
          this.actionPending = true;
          phase = 1;
        }
        if (keyPressed(131072)){
          changeState((byte) 0);
        }
      }
      break;
    }
  }

  private void drawChoiceMenu(Graphics g) {
    switch (phase){
    case 0:
    case 1:
      if (drawPanelClosing(g)){
        drawLeftPanel(g);
        drawRightPanel(g);
        for (int i = 0; i < 2; i++){
          this.choiceIcon.setFrame(i, 0);
          this.choiceIcon.draw(g, btnCoords[i], 148);

          if (i == menuCursor2){
            buyButton.setFrame(0, actionPending ? 1 : 0);
            buyButton.draw(g, btnCoords[i] + 5, 148+10);
          }
        }
      }
      // Phase 2 starts only after the pressed highlight has cleared, so the press stays visible
      // for at least one frame.
      if (phase == 1){
        if (actionPending){
          if (RandomUtil.chance(5)){
            actionPending = false;
          }
        }
        else{
          phase = 2;
        }
      }
      break;
    case 2:
      if (drawPanelOpening(g)){
        // Cursor 0 turns the current player's shield off and cursor 1 turns it on.
        switch (menuCursor2){
        case 0:
          players[currentPlayer].shielded = false;
          break;
        case 1:
          players[currentPlayer].shielded = true;
          break;
        }
        changeState((byte) 0);
      }
      break;

    }
  }

  private void initShopItems() {
    resetSlide();
    this.ruleKind = 0;
    shopItemNames = new String[]{
      "更换卡片",
        "现金改为100",
        "现金改为100",
        "现金改为100",
        "所有资金改为100",
        "所有资金改为100",
        "所有资金改为100",
        "现金增加1000",
        "现金增加1000",
        "现金增加1000",
        "升级所有房屋",
        "各资源设为500"
    };
    this.shopItemStates = new byte[shopItemNames.length];
    for (int i = 0; i < this.shopItemStates.length; i++){
      this.shopItemStates[i] = 0;
    }
    // Entries tied to a bankrupt player get state -1, so moveShopCursor skips them and drawShop
    // draws them in colorDisabled.
    if (players[1].bankrupt){
      shopItemNames[2] = new StringBuffer(String.valueOf(playerName(1))).append("已破产").toString();
      shopItemNames[5] = new StringBuffer(String.valueOf(playerName(1))).append("已破产").toString();
      shopItemNames[8] = new StringBuffer(String.valueOf(playerName(1))).append("已破产").toString();
      this.shopItemStates[2] = this.shopItemStates[5] = this.shopItemStates[8] = -1;		
    }

    if (players[2].bankrupt){
      shopItemNames[3] = new StringBuffer(String.valueOf(playerName(2))).append("已破产").toString();
      shopItemNames[6] = new StringBuffer(String.valueOf(playerName(2))).append("已破产").toString();  
      shopItemNames[9] = new StringBuffer(String.valueOf(playerName(2))).append("已破产").toString();
      this.shopItemStates[3] = this.shopItemStates[6] = this.shopItemStates[9] = -1;
    }
    // Entries 1-3, 4-6 and 7-9 each map to players 0-2 in order, and the switch in handleShopInput
    // relies on this layout.
    for (int i = 0; i < 3; i++) {
      shopItemNames[(i + 1)] = (playerName(i) + shopItemNames[(i + 1)]);
      shopItemNames[(i + 1 + 3)] = (playerName(i) + shopItemNames[(i + 1 + 3)]);
      shopItemNames[(i + 1 + 3 + 3)] = (playerName(i) + shopItemNames[(i + 1 + 3 + 3)]);
    }
  }

  /**
   * Recurses until it lands on an entry whose state is not negative. It always ends because index
   * 0 is never set to -1, so at least one entry stays selectable.
   */
  private void moveShopCursor(int dir) {
    this.ruleKind = (byte)MathUtil.wrap(this.ruleKind, dir, this.shopItemStates.length);
    if (this.shopItemStates[this.ruleKind] < 0)
      moveShopCursor(dir);
  }

  private void handleShopInput() {
    // While a dialog is active, the slide is reset on every frame of input handling.
    if (dialogActive) { resetSlide(); }
    switch (phase){
    case 0:	
      if (keyPressed(131072)){ 
        changeState((byte) 8);
      }

      if (keyPressed(327680) || keyPressed(32)){		
        phase = 1;
      }
      break;		
    case 1:
      if (keyPressed(4096) || keyPressed(4)){		
        moveShopCursor(-1);
      }

      if (keyPressed(8192) || keyPressed(256)){		
        moveShopCursor(1);
      }
      if (keyPressed(327680) || keyPressed(32)){		
        // Marking the entry 1 before applying it makes drawShop show it in colorEnabled from the
        // next frame.
        this.shopItemStates[this.ruleKind] = 1;

        switch (this.ruleKind){
        case 0:
          for (int i = 0; i < 5; i++){
            players[0].cards[i] = -1;
            addCard(players[0], (byte)randomInt(14));
          }
          collectCards();
          break;

        case 1:
        case 2:
        case 3:{
          // Entries 1-3 map to players[ruleKind - 1], so entry 2 sets players[1].
          players[this.ruleKind - 1].cash = 100;
          break;
               }

        case 4:
        case 5:
        case 6:{
          // Entries 4-6 map to players[ruleKind - 4], so entry 5 resets players[1].
          players[this.ruleKind - 3 - 1].cash = 100;
          players[this.ruleKind - 3 - 1].reserve = 100;
          break;	
               }

        case 7:
        case 8:
        case 9:{
          // Entries 7-9 map to players[ruleKind - 7], so entry 9 adds to players[2].
          players[this.ruleKind - 6 - 1].cash += 1000;
          break;
               }

        case 10:
          Player player;
          for (int i = 0; i < ActorManager.actors.size(); i++) {
            // Every element of ActorManager.actors must be a Player, or this cast throws.
            player = (Player)ActorManager.actors.elementAt(i);
            // Only idle actors (delay 0) get a new delay and a random direction. Every actor gets
            // moveSteps 2.
            if (player.delay == 0) {
              player.delay = 4;
              player.direction = ((byte)randomInt(3));
            }
            player.moveSteps = 2;
          }
          break;
        case 11:
          for (int i = 0; i < 3; i++){
            players[i].resources[0] = 500;
            players[i].resources[1] = 500;
            players[i].resources[2] = 500;
          }
          break;
        }
      }

      if (keyPressed(131072)){		
        changeState((byte) 8);
      }
      break;	
    case 2:
      if (keyPressed(327680) || keyPressed(32)){
        changeState((byte) 8);
      }
      break;	
    }
  }

  private void drawShop(Graphics g) {
    switch (phase){
    case 0:
      // dialogText is overwritten on every frame of this phase, so earlier text does not carry
      // over.
      dialogText = "是否打开测试窗口？";
      g.setColor(0);
      g.fillRect(0,( (screenHeight - fontHeight() ) >> 1) - 3, screenWidth, fontHeight() + 6);
      drawText(g,dialogText, (screenWidth - textWidth(dialogText) >> 1) , (screenHeight - fontHeight()) >> 1);

      drawBackdrop(g);
      drawBorder(g);
      break;
    case 1:
      g.setClip(5, 5, screenWidth - 10, screenHeight - 10);
      // A black line on every second row, clipped 5 px inside the screen edges, darkens the area
      // behind the list.
      for (int i = 0; i < screenHeight/2; i++){
        g.setColor(0);
        g.drawLine(0, i*2, screenWidth, i*2);
      }
      dialogText = "按右软键返回";
      drawText(g,dialogText, (screenWidth - textWidth(dialogText) >> 1) , screenHeight - fontHeight() - 22);

      for(int i = 0; i < shopItemNames.length; i++){
        // Negative states draw in colorDisabled, 0 in colorNeutral and anything higher in
        // colorEnabled.
        int color = shopItemStates[i] < 0 ? colorDisabled : shopItemStates[i] == 0 ? colorNeutral : colorEnabled;
        drawText(g,shopItemNames[i], 40, 15 + i * fontHeight(), 20, color, 16777215);

        if (i == ruleKind){
          buyButton.setFrame(0, actionPending ? 1 : 0);
          buyButton.draw(g, 20, 20 + i * fontHeight() );	
        }
      }
      drawBackdrop(g);
      drawBorder(g);
      if (actionPending){
        if (RandomUtil.chance(5)){
          actionPending = false;
        }
      }	
      break;
    }
  }

  private void initTargets() {
    RandomUtil.reseed();
    phase = 0;
    targetIndex = 0;
    lastKey = 0;
    // One flag per player index; the loop below indexes it by players' positions.
    canUse = new boolean[]{
      true, true, true
    };

    for (int i = players.length - 1; i >= 0; i--){
      // A card whose cost entry is 0 can't target the current player. Entries 10 or 1 can't target
      // a player whose status is 3, 4 or 5.
      boolean cardCopy = (cardCosts[cardIndex] == 0) ? (i == currentPlayer) : ((cardCosts[cardIndex] == 10 || cardCosts[cardIndex] == 1) && (players[i].status == 3 || players[i].status == 4 || players[i].status == 5));
      if (cardCopy){
        canUse[i] = false;
      }

      if (players[i].status == 1 || players[i].status == 2 || players[i].bankrupt){
        canUse[i] = false;
      }

      if (canUse[i]){
        lastKey++;
      }
    }
    // Selects the lowest usable index. If no target is usable, targetIndex stays 0 and
    // moveTargetCursor does nothing.
    if (lastKey > 0){
      for (int i = 0; i < players.length; i++){
        if (canUse[i]){
          targetIndex = (byte)i;
          break;
        }
      }
    }
    resetPanel();
  }

  /**
   * The lastKey guard stops the recursion below from looping forever. initTargets counts usable
   * targets into lastKey, so once it is positive at least one canUse entry is true.
   */
  private void moveTargetCursor(int dir) {
    if (lastKey <= 0) {
      return;
    }

    targetIndex = (byte)MathUtil.wrap(targetIndex, dir, this.canUse.length);
    if (!this.canUse[targetIndex])
      moveTargetCursor(dir);
  }
}
