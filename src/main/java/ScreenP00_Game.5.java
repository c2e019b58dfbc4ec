import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Main game screen: moves the current player's piece, resolves the tile it lands on, and runs the
 * bank, card and trade dialogs. Human input is read only when currentPlayer equals humanPlayer;
 * the other players act from the paint methods.
 */
public class ScreenP00_Game extends BaseScreen {

   public static boolean pendingReset = false;
   public static boolean paused = false;
   public ActorManager mapView;
   public String title;
   public int turnCount;
   public Camera camera;
   public Button cardIconA;
   public Button cardAnimA;
   public static Sprite cardSpriteA;
   public static Sprite boatIcon;
   public Button backdrop;
   public static Sprite bannerSprite;
   public Button beginTurn;
   public static Sprite bgSprite;
   public Button okButton;
   public static Sprite cardSpriteE;
   public Button cardIconF;
   public static Sprite cardSpriteF;
   public Button cardIconG;
   public static Sprite cardSpriteG;
   public Button cardIconH;
   public static Sprite cardSpriteH;
   public Button cardIconI;
   public static Sprite cardSpriteI;
   public Button cardIconJ;
   public static Sprite cardSpriteJ;
   public Button cardIconK;
   public Button lensButton;
   public Button menuImage;
   public Sprite menuSprite;
   public Sprite buyButton;
   public Button coinImage;
   public Sprite cancelButton;
   public Sprite iconSet;
   public Button archImage;
   public Sprite actionIcon;
   public static byte currentPlayer = 0;
   public byte humanPlayer = 0;
   public int menuScroll = 0;
   public String messageText;
   public boolean actionPending;
   public static int buildCost;
   public static int cursorY;
   public int hoverIndex;
   public int focusIndex;
   public int[] cardPosX;
   public int cardSpacing;
   /**
    * X positions of the amount cursor, 13 px apart, one per digit of amountUnits at the same
    * index. Index 0 is the units digit at x 149 and index 4 is the ten-thousands digit at x 97.
    */
   public static int[] amountSteps = new int[]{
      0x95, 0x88, 0x7b, 0x6e, 0x61
   };
   public static int amountY = 0x74;
   public int amount;
   public int amountIndex;
   /**
    * Step added or removed per key press at the selected digit. It must stay the same length as
    * amountSteps, because amountIndex wraps over amountSteps.length and then indexes this array.
    */
   public static int[] amountUnits = new int[]{
      0x1, 0xa, 0x64, 0x3e8, 0x2710
   };
   public int choiceIndex;
   public byte cardCount;
   public boolean canAct;
   public boolean choiceMade;
   public static Player[] players;
   public int tradeMode;
   public int penalty;
   public int cardsToBuy;
   public byte[] deck;
   public int deckIndex;
   public int deckPos;
   public int deckEnd;
   public boolean deckEmpty;
   public static Vector messages = new Vector();
   public static int messageDuration = 0x32;
   public static int messageX = 0x32;
   /**
    * Despite the name, this is derived from screenHeight and used as the y of the newest message
    * line.
    */
   public static int hitX = (screenHeight - ScreenP00_Game.cellSize >> 1) - lineHeight() - 6;
   /**
    * Negative, so each older message is drawn one line height plus 1 px higher.
    */
   public static int hitY = (-lineHeight()) - 1;
   public int messageTimer;
   public int streak;
   public boolean[] ownedFlags;
   public boolean[] choiceEnabled;
   public int firstOwned;
   public int choiceHigh;
   public int choiceLow;
   public int choiceIndex2;
   public int choiceExtra;
   public static byte action;
   public static Player activeUnit;
   public int phase;
   public boolean actorMoved;

   /**
    * Advances the current player's piece 2 px along x per frame toward its target and handles
    * arrival. When stepsLeft reaches 0, kind 4 goes to state 12 and every other kind goes to state
    * 3.
    */
   private void moveUnit() {
      camera.centerOn(players[currentPlayer].posX, players[currentPlayer].posY);
      int step;
      if (players[currentPlayer].stepsLeft > 0) {
         // vertical step per 2 horizontal pixels, computed in 8.8 fixed point
         switch (players[currentPlayer].direction) {
            // Cases 0 and 1 move y down, and cases 2 and 3 move y up. Cases 0 and 3 move x right,
            // and cases 1 and 2 move x left. Each axis is clamped on its own so the last step
            // cannot overshoot.
            case 0:
               step = Math.abs(2 * (players[currentPlayer].targetY - players[currentPlayer].posY) * 256
                  / (players[currentPlayer].targetX - players[currentPlayer].posX)) / 256;
               players[currentPlayer].posX += 2;
               players[currentPlayer].posY += step;
               if (players[currentPlayer].posX > players[currentPlayer].targetX) {
                  players[currentPlayer].posX = players[currentPlayer].targetX;
               }
               if (players[currentPlayer].posY > players[currentPlayer].targetY) {
                  players[currentPlayer].posY = players[currentPlayer].targetY;
               }
               break;
            case 1:
               step = Math.abs(2 * (players[currentPlayer].targetY - players[currentPlayer].posY) * 256
                  / (players[currentPlayer].targetX - players[currentPlayer].posX)) / 256;
               players[currentPlayer].posX -= 2;
               players[currentPlayer].posY += step;
               if (players[currentPlayer].posX < players[currentPlayer].targetX) {
                  players[currentPlayer].posX = players[currentPlayer].targetX;
               }
               if (players[currentPlayer].posY > players[currentPlayer].targetY) {
                  players[currentPlayer].posY = players[currentPlayer].targetY;
               }
               break;
            case 2:
               step = 0 - Math.abs(2 * (players[currentPlayer].targetY - players[currentPlayer].posY) * 256
                  / (players[currentPlayer].targetX - players[currentPlayer].posX)) / 256;
               players[currentPlayer].posX -= 2;
               players[currentPlayer].posY += step;
               if (players[currentPlayer].posX < players[currentPlayer].targetX) {
                  players[currentPlayer].posX = players[currentPlayer].targetX;
               }
               if (players[currentPlayer].posY < players[currentPlayer].targetY) {
                  players[currentPlayer].posY = players[currentPlayer].targetY;
               }
               break;
            case 3:
               step = 0 - Math.abs(2 * (players[currentPlayer].targetY - players[currentPlayer].posY) * 256
                  / (players[currentPlayer].targetX - players[currentPlayer].posX)) / 256;
               players[currentPlayer].posX += 2;
               players[currentPlayer].posY += step;
               if (players[currentPlayer].posX > players[currentPlayer].targetX) {
                  players[currentPlayer].posX = players[currentPlayer].targetX;
               }
               if (players[currentPlayer].posY < players[currentPlayer].targetY) {
                  players[currentPlayer].posY = players[currentPlayer].targetY;
               }
               break;
         }
         if (players[currentPlayer].posX == players[currentPlayer].targetX
            && players[currentPlayer].posY == players[currentPlayer].targetY) {
            players[currentPlayer].setAnimation(players[currentPlayer].direction, 0);
            settleUnit(players[currentPlayer]);
            // Only cells with a type above -1 use up a step. After advanceStep, a cleared or
            // blocked result goes to state 16 first, and only then is cell type 7 checked. Type 7
            // is skipped when actorMoved is set.
            if (ActorManager.cellTypeAt(players[currentPlayer]) > -1) {
               players[currentPlayer].stepsLeft--;
               advanceStep();
               if (isCleared(players[currentPlayer])) {
                  changeState((byte) 16);
               } else if (isBlocked()) {
                  changeState((byte) 16);
               } else if (ActorManager.cellTypeAt(players[currentPlayer]) == 7 && !actorMoved) {
                  changeState((byte) 5);
               }
            }
            // Runs on every arrival, whether or not a step was used.
            finishUnit(players[currentPlayer]);
         } else {
            players[currentPlayer].nextFrame();
         }
      } else {
         if (players[currentPlayer].kind == 4) {
            changeState((byte) 12);
         } else {
            changeState((byte) 3);
         }
      }
   }

   /**
    * Only code 4 prepares a message and resets phase. Every code is stored in action, which
    * selects the dialog in paintEventDialog, handleMenuKey and handleSelectionKey.
    */
   private void applyActionResult(byte code) {
      switch (code) {
         case 0x4:
            phase = 0;
            String text;
            if (currentPlayer == humanPlayer) {
               text = "钱不够,请下次再来！";
            } else {
               text = "谁借我点钱吧";
            }
            this.messageText = text;
            players[currentPlayer].setExpression((byte) 3);
            break;
      }
      action = code;
   }

   private void refreshScreen() {
      resetSlide();
   }

   private void handleTileEvent() {
      // buildCost and cursorY are static and are read by the dialogs opened from here, so both are
      // set before any state change.
      activeUnit = ActorManager.landAt(players[currentPlayer]);
      buildCost = activeUnit.price();
      if (activeUnit.ownerIndex > -1) {
         // the owner's flag doubles the toll
         cursorY = (players[activeUnit.ownerIndex].statusFlags[1] ? (activeUnit.toll() << 1) : activeUnit.toll());
      } else {
         cursorY = 0;
      }
      switch (activeUnit.landType) {
         case 0:
            // Unowned land: the human always gets the purchase dialog (code 1). A computer player
            // gets it only if cash covers buildCost, and otherwise gets code 4.
            applyActionResult((currentPlayer == humanPlayer || players[currentPlayer].cash >= buildCost) ? (byte) 1 : (byte) 4);
            changeState((byte) 4);
            return;
         case 6:
            switch (activeUnit.eventType) {
               case 7:
                  if (actorMoved) {
                     endAction();
                     return;
                  } else {
                     changeState((byte) 5);
                     return;
                  }
               case 8:
                  choiceIndex = 0;
                  changeState((byte) 7);
                  return;
               case 9:
                  changeState((byte) 6);
                  return;
               case 10:
                  endAction();
                  return;
               case 11:
                  choiceIndex = 1;
                  changeState((byte) 7);
                  break;
               case 12:
                  endAction();
                  return;
            }
            return;
         // Code 2 is for the player's own land, with a computer player falling back to 4 when it
         // cannot afford buildCost. Code 3 is for land owned by anyone else, or by no one.
         default:
            applyActionResult((currentPlayer == activeUnit.ownerIndex)
               ? (currentPlayer == humanPlayer
               ? (byte) 2
               : (players[currentPlayer].cash < buildCost
               ? (byte) 4
               : (byte) 2))
               : (byte) 3);
            changeState((byte) 4);
            return;
      }
   }

   private void handleSelectionKey() {
      switch (action) {
         case 0x2:
            // Event type 6 takes no action. Types 1 to 3 advance the phase, and every other type
            // resets the icons.
            if (activeUnit.eventType != 6) {
               if (activeUnit.eventType != 1 && activeUnit.eventType != 2 && activeUnit.eventType != 3) {
                  resetIcons();
                  break;
               }
               updatePhase();
               return;
            }
            break;
      }
   }

   private void handleMenuKey() {
      switch (action) {
         case 0x1:
            dispatchLandAction();
            return;
         case 0x2:
            handleIdleInput();
            break;
      }
   }

   private void paintEventDialog(Graphics g) {
      switch (action) {
         case 0x1:
            drawPurchaseMenu(g);
            return;
         case 0x2:
            drawLandAction(g);
            return;
         case 0x3:
            drawTollPayment(g);
            return;
         case 0x4:
            // Phase 0 shows the message until RandomUtil.chance(25) returns true. Phase 1 applies
            // at most one deity effect and then ends the action.
            switch (phase) {
               case 0:
                  drawMessageBox(g, messageText, 0);
                  if (RandomUtil.chance(25)) {
                     phase = 1;
                     return;
                  }
                  break;
               case 1:
                  if (players[currentPlayer].deityType == 5 && activeUnit.level < 2) {
                     // Each branch breaks and retries next frame until the panel has closed and
                     // RandomUtil.chance(25) returns true. The effect and endAction then run in
                     // the same call.
                     if (!drawPanelClosing(g)) {
                        break;
                     }
                     drawMessage(g, "天使附身", 0);
                     drawMessage(g, "房屋加盖一层", 1);
                     if (!RandomUtil.chance(25)) {
                        break;
                     }
                     activeUnit.upgrade();
                  } else if (players[currentPlayer].deityType == 1) {
                     if (!drawPanelClosing(g)) {
                        break;
                     }
                     drawMessage(g, "恶魔附体", 0);
                     drawMessage(g, "拆除所有建筑", 1);
                     if (!RandomUtil.chance(25)) {
                        break;
                     }
                     activeUnit.demolish();
                     players[currentPlayer].setExpression((byte) 2);
                  } else if (players[currentPlayer].deityType == 6
                     && activeUnit.landType == 0) {
                     if (!drawPanelClosing(g)) {
                        break;
                     }
                     drawMessage(g, "土地神附身", 0);
                     drawMessage(g, "强行占有房屋", 1);
                     players[currentPlayer].setExpression((byte) 1);
                     if (!RandomUtil.chance(25)) {
                        break;
                     }
                     activeUnit.ownerIndex = currentPlayer;
                     activeUnit.landType = players[currentPlayer].buildingStyle;
                  }
                  endAction();
                  break;
            }
            break;
      }
   }

   /**
    * Returns the bank dialog to its selection menu with a zero amount. It also sets actorMoved,
    * which in moveUnit and handleTileEvent prevents a second state 5 on a type 7 cell.
    */
   private void resetTurnState() {
      resetSlide();
      actorMoved = true;
      hoverIndex = 0;
      focusIndex = 0;
      amount = 0;
      amountIndex = 0;
   }

   private void handleBankInput() {
      if (currentPlayer == humanPlayer) {
         // hoverIndex 0 is the selection menu. hoverIndex 1 is a deposit and hoverIndex 2 is a
         // withdrawal, as set from focusIndex + 1. Other values draw and read nothing.
         switch (hoverIndex) {
            case 0:
               switch (phase) {
                  case 0:
                     if (isKeyPressed(16384) || isKeyPressed(16)) {
                        focusIndex = MathUtil.wrap(focusIndex, -1, cardPosX.length);
                     }
                     if (isKeyPressed(32768) || isKeyPressed(64)) {
                        focusIndex = MathUtil.wrap(focusIndex, 1, cardPosX.length);
                     }
                     // actionPending switches the button to its pressed frame in paintBank. The
                     // choice is applied only after RandomUtil.chance(5) returns true in phase 1.
                     if (isKeyPressed(327680) || isKeyPressed(32)) {
                        actionPending = true;
                        phase = 1;
                     }
                     if (isKeyPressed(131072)) {
                        if (players[currentPlayer].stepsLeft > 0) {
                           changeState((byte) 2);
                        } else {
                           endAction();
                        }
                     }
                     break;
                  case 1:
                     if (RandomUtil.chance(5)) {
                        hoverIndex = focusIndex + 1;
                        actionPending = false;
                        phase = 0;
                     }
                     break;
               }
               break;
            case 1:
               switch (phase) {
                  case 0:
                     if (isKeyPressed(16384) || isKeyPressed(16)) {
                        // Raising amountIndex moves the cursor left to the next higher digit.
                        amountIndex = MathUtil.wrap(amountIndex, 1, amountSteps.length);
                     }
                     if (isKeyPressed(32768) || isKeyPressed(64)) {
                        amountIndex = MathUtil.wrap(amountIndex, -1, amountSteps.length);
                     }
                     if (isKeyPressed(4096) || isKeyPressed(256)) {
                        amount += amountUnits[amountIndex];
                        // The deposit is capped at the current cash and floored at 0, so the
                        // transfer below cannot go negative.
                        if (amount >= players[currentPlayer].cash) {
                           amount = players[currentPlayer].cash;
                        }
                     }
                     if (isKeyPressed(8192) || isKeyPressed(4)) {
                        amount -= amountUnits[amountIndex];
                        if (amount <= 0) {
                           amount = 0;
                        }
                     }
                     // The transfer happens on confirm, even when amount is 0.
                     if (isKeyPressed(327680) || isKeyPressed(32)) {
                        players[currentPlayer].cash -= amount;
                        players[currentPlayer].deposit += amount;
                        messageText = new StringBuffer().append(playerName(currentPlayer)).append("存入了").append(amount).toString();
                        phase = 1;
                     }
                     if (isKeyPressed(131072)) {
                        resetTurnState();
                     }
                     break;
                  case 1:
                     if (canAct && (isKeyPressed(327680) || isKeyPressed(32))) {
                        phase = 2;
                     }
                     break;
                  case 2:
                     if (choiceMade) {
                        if (players[currentPlayer].stepsLeft > 0) {
                           changeState((byte) 2);
                           break;
                        } else {
                           endAction();
                           break;
                        }
                     }
                     break;
               }
               break;
            case 2:
               switch (phase) {
                  case 0:
                     if (isKeyPressed(16384) || isKeyPressed(16)) {
                        amountIndex = MathUtil.wrap(amountIndex, 1, amountSteps.length);
                     }
                     if (isKeyPressed(32768) || isKeyPressed(64)) {
                        amountIndex = MathUtil.wrap(amountIndex, -1, amountSteps.length);
                     }
                     if (isKeyPressed(4096) || isKeyPressed(256)) {
                        amount += amountUnits[amountIndex];
                        // The withdrawal is capped at the current deposit.
                        if (amount >= players[currentPlayer].deposit) {
                           amount = players[currentPlayer].deposit;
                        }
                     }
                     if (isKeyPressed(8192) || isKeyPressed(4)) {
                        amount -= amountUnits[amountIndex];
                        if (amount <= 0) {
                           amount = 0;
                        }
                     }
                     if (isKeyPressed(327680) || isKeyPressed(32)) {
                        players[currentPlayer].cash += amount;
                        players[currentPlayer].deposit -= amount;
                        messageText = new StringBuffer().append(playerName(currentPlayer)).append("取出了").append(amount).toString();
                        phase = 1;
                     }
                     if (isKeyPressed(131072)) {
                        resetTurnState();
                     }
                     break;
                  case 1:
                     if (canAct && (isKeyPressed(327680) || isKeyPressed(32))) {
                        phase = 2;
                     }
                     break;
                  case 2:
                     if (choiceMade) {
                        if (players[currentPlayer].stepsLeft > 0) {
                           changeState((byte) 2);
                        } else {
                           endAction();
                        }
                     }
                     break;
               }
               break;
         }
      }
   }

   private void paintBank(Graphics g) {
      if (currentPlayer == humanPlayer) {
         switch (hoverIndex) {
            case 0:
               fillScreen(g);
               drawBorder(g);
               iconSet.setFrame(0, 0);
               iconSet.paint(g, 45, 103);
               buyButton.setFrame(0, actionPending ? 1 : 0);
               buyButton.paint(g, cardPosX[focusIndex], cardSpacing);
               return;
            case 1:
               switch (phase) {
                  case 0:
                     iconSet.setFrame(1, 0);
                     iconSet.paint(g, 45, 103);
                     iconSet.setFrame(3, 0);
                     iconSet.paint(g, amountSteps[amountIndex], amountY);
                     drawScore(g, amount);
                     return;
                  case 1:
                     drawMessageBox(g, messageText, 0);
                     return;
                  case 2:
                     drawPanelOpening(g);
                     break;
               }
               return;
            case 2:
               switch (phase) {
                  case 0:
                     iconSet.setFrame(2, 0);
                     iconSet.paint(g, 45, 103);
                     iconSet.setFrame(3, 0);
                     iconSet.paint(g, amountSteps[amountIndex], amountY);
                     drawScore(g, amount);
                     return;
                  case 1:
                     drawMessageBox(g, messageText, 0);
                     return;
                  case 2:
                     drawPanelOpening(g);
                     return;
               }
               return;
         }
      } else {
         // Computer players decide and move the money once, in phase 0. A null messageText means
         // nothing happened, and phase 1 then moves on without a panel.
         switch (phase) {
            case 0:
               String text;
               if (players[currentPlayer].cash > 12000) {
                  if (randomInt(100) < 50) {
                     // Whole thousands above 10000, times 1 to 3, capped at 8000. Example: cash
                     // 13500 gives 3000, 6000 or 9000, and 9000 is capped to 8000.
                     amount = (players[currentPlayer].cash - 10000) / 1000 * 1000 * (randomInt(3) + 1);
                     if (amount > 0) {
                        if (amount > 8000) {
                           amount = 8000;
                        }
                        players[currentPlayer].cash -= amount;
                        players[currentPlayer].deposit += amount;
                        text = new StringBuffer().append(playerName(currentPlayer)).append("存入了").append(amount).toString();
                        messageText = text;
                     }
                  } else {
                     text = null;
                     messageText = text;
                  }
               } else {
                  if (players[currentPlayer].cash < 5000) {
                     // Whole thousands needed to reach 7000, plus randomInt(4) thousands, limited
                     // to the deposit. Example: cash 3200 gives 3000 plus the random part. Cash
                     // from 5000 to 12000 leaves the bank alone.
                     amount = (7000 - players[currentPlayer].cash) / 1000 * 1000 + randomInt(4) * 1000;
                     if (players[currentPlayer].deposit < amount) {
                        amount = players[currentPlayer].deposit;
                     }
                     if (amount > 0) {
                        players[currentPlayer].cash += amount;
                        players[currentPlayer].deposit -= amount;
                        text = new StringBuffer().append(playerName(currentPlayer)).append("取出了").append(amount).toString();
                     } else {
                        text = null;
                     }
                  } else {
                     text = null;
                  }
                  messageText = text;
               }
               phase = 1;
               return;
            case 1:
               if (messageText == null) {
                  if (players[currentPlayer].stepsLeft > 0) {
                     changeState((byte) 2);
                  } else {
                     endAction();
                  }
               } else if (drawPanelClosing(g)) {
                  drawLeftPanel(g);
                  drawMessage(g, messageText, 2);
                  if (RandomUtil.chance(25)) {
                     phase = 2;
                  }
               }
               return;
            case 2:
               if (drawPanelOpening(g)) {
                  if (players[currentPlayer].stepsLeft > 0) {
                     changeState((byte) 2);
                  } else {
                     endAction();
                  }
               }
               return;
         }
      }
   }

   /**
    * Maps choiceIndex2, which counts only enabled entries, to its raw index in choiceEnabled.
    * Example: {false, true, true} with choiceIndex2 1 gives 2. If there is no match, it returns 0.
    */
   private int findSelectedIndex() {
      int index = 0;
      int n = 0;
      for (int i = 0; i < choiceEnabled.length; i++) {
         if (choiceEnabled[i]) {
            if (n == choiceIndex2) {
               index = i;
            }
            n++;
         }
      }
      return index;
   }

   private void paintMessages(Graphics g) {
      if (messages.size() > 0) {
         // Only one message is dropped per frame, so the list shrinks back to 3 over several
         // frames.
         if (messages.size() > 3) {
            messages.removeElementAt(0);
         }

         for (int i = messages.size() - 1; i >= 0; i--) {
            // The shift binds looser than the minus, so this is (screenWidth - width) / 2, which
            // centres each line.
            messageX = (screenWidth - stringWidth((String) messages.elementAt(i)) >> 1);
            drawText(g, (String) messages.elementAt(i), messageX, hitX + ((messages.size() - 1 - i) * hitY));
         }

         // The oldest message expires every messageDuration frames, or 50 with the initial value.
         messageTimer--;
         if (messageTimer <= 0) {
            messages.removeElementAt(0);
            messageTimer = messageDuration;
         }
         return;
      }
   }

   /**
    * Sorts the deck in descending order, so negative entries end up last. If the entry at
    * deckIndex is negative, deckIndex moves to the last non-negative entry, which is the smallest.
    * deckEmpty is set only when no non-negative entry exists. deckIndex must already be within the
    * deck.
    */
   private void sortDice() {
      byte tmp;
      for (int i = 0; i < deck.length - 1; i++) {
         for (int j = i + 1; j < deck.length; j++) {
            if (deck[i] < deck[j]) {
               tmp = deck[j];
               deck[j] = deck[i];
               deck[i] = tmp;
            }
         }
      }

      if (deck[deckIndex] < 0) {
         for (int i = deck.length - 1; i >= 0; i--) {
            if (deck[i] >= 0) {
               deckIndex = i;
               break;
            }
         }
      }

      if (deck[deckIndex] < 0) {
         deckEmpty = true;
      }
   }

   /**
    * Clears the shared dialog state before switching tradeMode, which is assigned last. cardsToBuy
    * counts free slots out of 5.
    */
   private void setPhase(int mode) {
      actionPending = false;
      phase = 0;
      messages.removeAllElements();
      messageTimer = messageDuration;
      cardsToBuy = 5 - collectCards();
      switch (mode) {
         case 0:
            penalty = 0;
            break;
         case 1:
            deckIndex = 0;
            deckPos = 0;
            deckEnd = 4;
            break;
         case 2:
            streak = 0;
            // Sized 3, so a holdings array longer than 3 with a positive entry past index 2 would
            // overflow.
            ownedFlags = new boolean[3];
            for (int i = 0; i < players[currentPlayer].holdings.length; i++) {
               if (players[currentPlayer].holdings[i] > 0) {
                  streak++;
                  ownedFlags[i] = true;
               }
            }

            // firstOwned stays 0 when nothing is held, the same value as when only slot 0 is held.
            firstOwned = 0;
            if (streak > 0) {
               for (int i = 0; i < players[currentPlayer].holdings.length; i++) {
                  if (ownedFlags[i]) {
                     firstOwned = i;
                     break;
                  }
               }
            }

            choiceEnabled = new boolean[]{true, true, true};
            choiceHigh = 0;
            choiceLow = 0;
            choiceIndex2 = 0;
            choiceExtra = 0;
            break;
      }

      tradeMode = mode;
   }

   private void initDeck() {
      deck = new byte[]{
         0x0, 0x1, 0x2, 0x3, 0x4, 0x5, 0x6, 0x7, 0x8, 0x9, 0xa, 0xb, 0xc, 0xd
      };
      deckEmpty = false;
      // Mode 0 leaves deckIndex unchanged, and sortDice relies on it being below 14.
      setPhase(0);
      sortDice();
   }

   private void updatePhase2() {
      if (currentPlayer == humanPlayer) {
         switch (tradeMode) {
            case 0:
               startMode0();
               return;
            case 1:
               startMode1();
               return;
            case 2:
               startMode2();
               break;
         }
      }
   }

   private void paintPhase(Graphics g) {
      if (currentPlayer == humanPlayer) {
         switch (tradeMode) {
            case 0:
               drawMode0(g);
               return;
            case 1:
               drawMode1(g);
               return;
            case 2:
               drawMode2(g);
               break;
         }
      } else {
         switch (phase) {
            case 0:
               if (hasTradable()) {
                  messageText = new StringBuffer().append(playerName(currentPlayer)).append("交换了资源").toString();
                  phase = 1;
               } else {
                  phase = 3;
               }
               return;
            case 1:
               if (drawPanelClosing(g)) {
                  drawLeftPanel(g);
                  drawMessage(g, messageText, 2);
                  if (RandomUtil.chance(25)) {
                     phase = 2;
                  }
               }
               return;
            case 2:
               if (drawPanelOpening(g)) {
                  phase = 3;
               }
               return;
            case 3:
               // Cash is checked once, before the loop, so the total card price can take it below
               // 2000 or under zero. The message reports cardsToBuy as set in setPhase, not the
               // number of slots filled here.
               if (cardsToBuy > 0 && players[currentPlayer].cash > 2000) {
                  messageText = new StringBuffer().append(playerName(currentPlayer)).append(" 购买了").append(cardsToBuy).append("张卡片").toString();
                  // fill every empty card slot with a random card
                  for (int i = 0; i < players[currentPlayer].cards.length; i++) {
                     if (players[currentPlayer].cards[i] < 0) {
                        int cardType = randomInt(14);
                        players[currentPlayer].cards[i] = (byte) cardType;
                        players[currentPlayer].cash -= CardPrice.priceOf(cardType);
                     }
                  }

                  cardCount = collectCards();
                  phase = 4;
               } else {
                  endAction();
               }
               return;
            case 4:
               if (drawPanelClosing(g)) {
                  drawLeftPanel(g);
                  drawMessage(g, messageText, 2);
                  if (RandomUtil.chance(25)) {
                     endAction();
                  }
               }
               return;
         }
      }
   }
}
