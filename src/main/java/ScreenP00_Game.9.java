import javax.microedition.lcdui.Graphics;

public class ScreenP00_Game extends BaseScreen {

	public static boolean soundOn = true;
	public static boolean isPaused = false;
	public static boolean isLocked = false;
	public ActorManager mapView;
	public String title;
	public int turnCount;
	public Camera camera;
	public Animation cardAnimation;
	public Animation diceAnimation;
	public Animation moveAnimation;
	public static Sprite digitSprite;
	public Animation buildAnimation;
	public static Sprite numberSprite;
	public Animation destroyAnimation;
	public Animation godAnimation;
	public Animation moneyAnimation;
	// 骰子点数图
	public Sprite[] diceSprites = new Sprite[2];
	public Animation effectAnimation;
	public Sprite bannerSprite;
	public Animation arrowAnimation;
	public Sprite gateSprite;
	public Animation loadingAnimation;
	public static Sprite iconSprite;
	public Animation stateAnimation;
	// 选中标记
	public Sprite buyButton;
	public Sprite frameSprite;
	public Animation turnAnimation;
	public Animation startAnimation;
	public Sprite cardIconSprite;
	public Animation endAnimation;
	public Sprite backgroundSprite;
	public static byte currentPlayer = 0;
	public byte humanPlayer = 0;
	public int optionIndex = 0;
	public int subState = 0;
	public boolean hasSaveSlot;
	public String messageText;
	public boolean actionPending;
	public boolean dialogActive;
	public static byte pendingCard;
	private byte cardIndex;
	private byte targetIndex;
	public boolean[] canUse;
	// 可选目标数量
	private byte targetCount;
	// 玩家持有的卡片编号
	public byte[] heldCards;
	public byte cardCount;
	/**
	 * Copied from centerY once, when the class is initialised. Later changes to centerY do not
	 * reach it.
	 */
	public static int centerY2 = ScreenP00_Game.centerY;
	public boolean canAct;
	public static Player[] players;
	public static Player activeUnit;
	public int phase;

	private void validateCardUse() {
		// Sorts the selected card. Cards 0, 1, 10 and 11 need a target (state 2). The others
		// announce the card (state 4), go to dice choice (state 8) or show why they cannot be used
		// (state 9). An unknown card id leaves the state unchanged.
		switch (heldCards[cardIndex]) {
		case 0:
		case 1:
		case 10:
		case 11:
			setUseCardState((byte) 2);
			break;
		case 2:
			// Sized for three players and indexed by player number, so players.length above three
			// overruns it. The user is never a target of this card.
			canUse = new boolean[] { true, true, true };
			canUse[currentPlayer] = false;
			targetCount = 0;
			for (int i = 0; i < players.length; i++) {
				// Players in status 5, 1 or 2, or eliminated, cannot be targeted.
				if (i != currentPlayer && (players[i].status == 5 || players[i].status == 1
						|| players[i].status == 2 || players[i].eliminated)) {
					canUse[i] = false;
				}
				if (canUse[i]) {
					targetCount++;
				}
			}
			if (targetCount > 0) {
				messageText = playerName(currentPlayer) + "使用了" + cardNames[heldCards[cardIndex]];
				setUseCardState((byte) 4);
			} else {
				messageText = "没人想睡觉！";
				setUseCardState((byte) 9);
			}
			break;
		case 3:
			if (godIndexOf(players[currentPlayer]) >= 0) {
				messageText = playerName(currentPlayer) + "使用了" + cardNames[heldCards[cardIndex]];
				setUseCardState((byte) 4);
			} else {
				messageText = "当前没有神仙可请！";
				setUseCardState((byte) 9);
			}
			break;
		case 4:
			if (hasAttachedGod(players[currentPlayer])) {
				messageText = playerName(currentPlayer) + "使用了" + cardNames[heldCards[cardIndex]];
				setUseCardState((byte) 4);
			} else {
				messageText = "当前没有神仙附体！";
				setUseCardState((byte) 9);
			}
			break;
		case 5: // 摧毁卡片
			// The tile owner becomes the target whose reaction is shown after the destruction.
			targetIndex = activeUnit.owner;
			// Only tile types 1 to 5 that have a building (level 0 or more) can be destroyed. Any
			// other tile, or one at level -1, rejects the card.
			if (activeUnit.tileType != 1 && activeUnit.tileType != 2 && activeUnit.tileType != 3
					&& activeUnit.tileType != 4 && activeUnit.tileType != 5 || activeUnit.buildingLevel <= -1) {
				messageText = "当前地块不能被摧毁！";
				setUseCardState((byte) 9);
			} else {
				messageText = playerName(currentPlayer) + "使用了" + cardNames[heldCards[cardIndex]];
				setUseCardState((byte) 4);
			}
			break;
		case 6:
		case 7:
		case 8:
		case 13:
			if (isPathClear(players[currentPlayer])) {
				messageText = playerName(currentPlayer) + "使用了" + cardNames[heldCards[cardIndex]];
				setUseCardState((byte) 4);
			} else {
				messageText = "后面有东西！";
				setUseCardState((byte) 9);
			}
			break;
		case 9:
			// Statuses 3 and 4 block this card; cards 10 and 1 set them.
			if (players[currentPlayer].status == 3) {
				messageText = "被使用了停留卡，当前卡片不可用";
				setUseCardState((byte) 9);
			} else if (players[currentPlayer].status == 4) {
				messageText = "被使用了乌龟卡，当前卡片不可用";
				setUseCardState((byte) 9);
			} else {
				messageText = playerName(currentPlayer) + "使用了" + cardNames[heldCards[cardIndex]];
				setUseCardState((byte) 8);
			}
			break;
		case 12:
			messageText = playerName(currentPlayer) + "使用了" + cardNames[heldCards[cardIndex]];
			setUseCardState((byte) 4);
			break;
		default:
			return;
		}
	}

	private void setUseCardState(byte state) {
		// Every state change restarts its phase at 0 and resets the panel, so each state begins
		// from its first step.
		this.phase = 0;
		resetPanel();
		switch (state) {
		case 1:
			cardIndex = 0;
			players[currentPlayer].setPose((byte) 0);
			break;
		case 2:
			initTargets();
			break;
		case 5:
			resetSlide();
			playCardDialogue();
			break;
		case 7:
			resetSlide();
			if (targetIndex >= 0) {
				setCurrentNpcIndex(targetIndex);
				players[targetIndex].setPose((byte) 3);
			}
			pickReaction();
			break;
		case 8: // 选择骰子点数
			players[currentPlayer].firstDie = 1;
			setPanelBand(100);
			break;
		case 9:
			resetSlide();
			break;
		default:
			break;
		}

		// Stored only after the switch, so the per-state setup above still sees the previous state
		// in pendingCard.
		pendingCard = state;
		System.out.println("changeUseCardState = " + state);
	}

	private void applyCardEffect() {
		// Called every frame while in state 6. Cards 0 and 11 stay here until the camera arrives;
		// the rest finish on the first call.
		System.out.println(" 使用卡片: " + cardNames[heldCards[cardIndex]]);
		switch (heldCards[cardIndex]) {
		case 0:
			raiseSlide();
			// The fine is taken only on the frame the camera reaches the target, so it is charged
			// once. A target with 1500 pays 150, and one with under 10 pays nothing.
			if (camera.scrollTo(players[targetIndex].mapX, players[targetIndex].mapY)) {
				players[targetIndex].pay(players[targetIndex].money / 10);
				removeCard();
				setUseCardState((byte) 7);
			}
			return;
		case 1:
			if (targetIndex == currentPlayer) {
				players[targetIndex].isTargeted = false;
				players[targetIndex].setPose((byte) 1);
			} else {
				players[targetIndex].isTargeted = true;
				players[targetIndex].setPose((byte) 3);
			}
			// Card 1 sets status 4 for three turns. Card 10 below sets status 3 for one turn.
			players[targetIndex].status = 4;
			players[targetIndex].statusTurns = 3;

			removeCard();
			changeState((byte) 0);
			break;
		case 2:
			canUse = new boolean[] { true, true, true };
			canUse[currentPlayer] = false;
			for (int i = 0; i < players.length; i++) {
				if (i != currentPlayer) {
					// Others already in status 5, 1 or 2 keep their status and its remaining
					// turns.
					if (players[i].status != 5 && players[i].status != 1 && players[i].status != 2) {
						players[i].status = 5;
						players[i].statusTurns = 3;
					} else {
						canUse[i] = false;
					}
				}
			}
			removeCard();
			changeState((byte) 0);
			break;
		case 3:
			attachGod(players[currentPlayer]);
			removeCard();
			players[currentPlayer].setPose((byte) 1);
			setUseCardState((byte) 3);
			return;
		case 4:
			detachGod(players[currentPlayer]);
			removeCard();
			players[currentPlayer].setPose((byte) 1);
			setUseCardState((byte) 3);
			return;
		case 5: // 摧毁卡片
			raiseSlide();
			removeCard();
			setUseCardState((byte) 3);
			return;
		case 6:
			applyStepBonus(5);
			removeCard();
			changeState((byte) 0);
			break;
		case 7:
			applyStepBonus(2);
			removeCard();
			changeState((byte) 0);
			break;
		case 8:
			applyStepBonus(1);
			removeCard();
			changeState((byte) 0);
			break;
		case 9:
			raiseSlide();
			players[currentPlayer].setPose((byte) 1);
			removeCard();
			changeState((byte) 1);
			break;
		case 10:
			if (targetIndex == currentPlayer) {
				players[targetIndex].isTargeted = false;
				players[targetIndex].setPose((byte) 1);
			} else {
				players[targetIndex].isTargeted = true;
				players[targetIndex].setPose((byte) 3);
			}
			players[targetIndex].status = 3;
			players[targetIndex].statusTurns = 1;
			removeCard();
			changeState((byte) 0);
			break;
		case 11:
			raiseSlide();
			// Same wait as the fine card: the god moves only once the camera has arrived.
			if (camera.scrollTo(players[targetIndex].mapX, players[targetIndex].mapY)) {
				transferGod(players[targetIndex]);
				removeCard();
				if (targetIndex == currentPlayer) {
					changeState((byte) 8);
				} else {
					setUseCardState((byte) 7);
				}
			}
			return;
		case 12: // 均分资金
			int totalMoney = 0;
			int aliveCount = 0;
			for (int i = 0; i < players.length; i++) {
				if (!players[i].eliminated) {
					totalMoney += players[i].money;
					aliveCount++;
				}
			}
			// Integer average of the money of players not eliminated, with the remainder dropped:
			// 1000, 2000 and 2500 give 5500 / 3 = 1833 each. At least one player must remain, or
			// the division by zero throws.
			int avgMoney = totalMoney / aliveCount;
			for (int i = 0; i < players.length; i++) {
				if (!players[i].eliminated) {
					players[i].money = avgMoney;
				}
			}

			removeCard();
			changeState((byte) 0);
			break;
		case 13:
			applyStepBonus(3);
			removeCard();
			changeState((byte) 0);
			break;
		default:
			return;
		}
	}

	private void selectActiveUnit() {
		activeUnit = ActorManager.tileAt(players[currentPlayer]);

		// Only the human player gets the card menu. The tile under the current player is fetched
		// for every player.
		if (currentPlayer == humanPlayer) {
			setUseCardState((byte) 1);
			raiseSlide();
			cardIndex = 0;
			cardCount = collectCards();
		}
		resetPanel();
	}

	private void handleUseCardInput() {
		switch (pendingCard) {
		case 1:
			if (cardCount > 0) {
				switch (phase) {
				case 0:
					if (BaseScreen.isKeyPressed(16384) || BaseScreen.isKeyPressed(16)) {
						// Moves the card cursor within the cardCount collected cards.
						cardIndex = (byte) MathUtil.cycle(cardIndex, -1, cardCount);
					}
					if (BaseScreen.isKeyPressed(32768) || BaseScreen.isKeyPressed(64)) {
						cardIndex = (byte) MathUtil.cycle(cardIndex, 1, cardCount);
					}
					if (BaseScreen.isKeyPressed(327680) || BaseScreen.isKeyPressed(32)) {
						actionPending = true;
						phase = 1;
					}
					if (BaseScreen.isKeyPressed(131072)) {
						changeState((byte) 8);
						return;
					}
					return;
				default:
					return;
				}
			}
			return;
		case 2: // 选择卡片目标
			// Keeps target selection from running when nobody can be selected.
			if (targetCount <= 0) {
				messageText = "无法使用卡片";
				setUseCardState((byte) 9);
				return;
			}

			switch (phase) {
			case 0:
				if ((BaseScreen.isKeyPressed(16384) || BaseScreen.isKeyPressed(16)) && canAct) {
					moveTargetCursor(-1);
				}
				if ((BaseScreen.isKeyPressed(32768) || BaseScreen.isKeyPressed(64)) && canAct) {
					moveTargetCursor(1);
				}
				if ((BaseScreen.isKeyPressed(327680) || BaseScreen.isKeyPressed(32)) && canAct) {
					actionPending = true;
					phase = 1;
				}
				if (BaseScreen.isKeyPressed(131072)) {
					setUseCardState((byte) 1);
					break;
				}
				return;
			default:
				break;
			}
			return;
		case 3:
			return;
		case 4:
			switch (phase) {
			case 0:
				if (!BaseScreen.isKeyPressed(327680) && !BaseScreen.isKeyPressed(32)) {
					return;
				}
				phase = 1;
				break;
			default:
				break;
			}
			return;
		case 5:
			return;
		case 6:
			return;
		case 7:
			return;
		case 8:
			switch (phase) {
			case 0:
				if ((BaseScreen.isKeyPressed(16384) || BaseScreen.isKeyPressed(16)) && canAct) {
					// The die value is cycled within the range 1 to 7 as passed. The panel draws
					// six faces and marks the one at firstDie - 1.
					players[currentPlayer].firstDie = (byte) MathUtil.cycleInRange(players[currentPlayer].firstDie, -1, 1, 7);
				}
				if ((BaseScreen.isKeyPressed(32768) || BaseScreen.isKeyPressed(64)) && canAct) {
					players[currentPlayer].firstDie = (byte) MathUtil.cycleInRange(players[currentPlayer].firstDie, 1, 1, 7);
				}
				if ((BaseScreen.isKeyPressed(327680) || BaseScreen.isKeyPressed(32)) && canAct) {
					actionPending = true;
					phase = 1;
				}
				if (BaseScreen.isKeyPressed(131072)) {
					// Cancelling clears the chosen value back to 0 before returning to the card
					// list.
					players[currentPlayer].firstDie = 0;
					setUseCardState((byte) 1);
					return;
				}
				return;

			case 4:
				if ((BaseScreen.isKeyPressed(16384) || BaseScreen.isKeyPressed(16)) && canAct) {
					players[currentPlayer].secondDie = (byte) MathUtil.cycleInRange(players[currentPlayer].secondDie, -1, 1, 7);
				}
				if ((BaseScreen.isKeyPressed(32768) || BaseScreen.isKeyPressed(64)) && canAct) {
					players[currentPlayer].secondDie = (byte) MathUtil.cycleInRange(players[currentPlayer].secondDie, 1, 1, 7);
				}
				if ((BaseScreen.isKeyPressed(327680) || BaseScreen.isKeyPressed(32)) && canAct) {
					actionPending = true;
					phase = 5;
				}
				if (BaseScreen.isKeyPressed(131072)) {
					players[currentPlayer].firstDie = 0;
					players[currentPlayer].secondDie = 0;
					setUseCardState((byte) 1);
					break;
				}
				return;
			default:
				break;
			}
			return;
		case 9:
			// Confirming the message while it is shown breaks out to the return to the card list
			// below.
			if (dialogActive && (BaseScreen.isKeyPressed(327680) || BaseScreen.isKeyPressed(32))) {
				break;
			}
			return;
		default:
			return;
		}
		// Reached only by breaking out of the switch above; returns to the card list.
		setUseCardState((byte) 1);
	}

	private void drawUseCardState(Graphics g) {
		switch (pendingCard) {
		case 1:
			if (cardCount == 0) {
				messageText = "没有卡片可以使用！";
				players[currentPlayer].setPose((byte) 3);
				drawMessageBox(g, messageText, 0);
				// With no cards, the message stays up for a random number of frames before
				// leaving.
				if (RandomUtil.chance(25)) {
					changeState((byte) 0);
				}
				return;
			}
			drawCardPhase(g);
			return;
		case 2:
			drawCardTarget(g);
			return;
		case 3:
			if (soundOn) {
				switch (heldCards[cardIndex]) {
				case 5: // 播放摧毁动画
					// The destroy animation plays only with sound on; without it the tile is
					// destroyed at once. Either way the tile is destroyed before state 7.
					if (updateStage(g, 1, BaseScreen.screenWidth >> 1, BaseScreen.screenHeight >> 1)) {
						activeUnit.destroy();
						setUseCardState((byte) 7);
					}
					return;
				default:
					setUseCardState((byte) 7);
					return;
				}
			}
			if (heldCards[cardIndex] == 5) {
				activeUnit.destroy();
			}
			setUseCardState((byte) 7);
			return;
		case 4:
			switch (phase) {
			case 0:
				drawMessageBox(g, messageText, 0);
				return;
			case 1:
				if (drawPanelOpening(g)) {
					if (heldCards[cardIndex] != 1 && heldCards[cardIndex] != 10 || cardIndex == currentPlayer) {
						setUseCardState((byte) 5);
						break;
					}
					setUseCardState((byte) 6);
					return;
				}
				return;
			default:
				break;
			}
			return;
		case 5:
			if (dialogActive) {
				drawCenteredText(g, messageText);
				if (RandomUtil.chance(25)) {
					setUseCardState((byte) 6);
					return;
				}
			}
			return;
		case 6:
			applyCardEffect();
			return;
		case 7:
			// Only cards 0, 5 and 11 show the target's reaction; the rest end the card use at
			// once.
			switch (heldCards[cardIndex]) {
			case 0:
			case 5:
			case 11:
				if (dialogActive) {
					drawCenteredText(g, messageText);
					if (RandomUtil.chance(25)) {
						changeState((byte) 8);
						return;
					}
				}
				return;
			default:
				changeState((byte) 8);
				return;
			}
		case 8:
			switch (phase) {
			case 0:
			case 1:
				if (drawPanelClosing(g)) {
					drawLeftPanel(g);
					drawRightPanel(g);
					for (int i = 0; i < 6; i++) {
						diceSprites[0].setFrame(0, i);
						// Faces sit 37 px apart from x = 37, so face 3 (i = 2) is at x = 111. The
						// marker is drawn 37 px below it.
						diceSprites[0].draw(g, 37 + 37 * i, centerY2 + 10 + BaseScreen.lineHeight() + 3);
						if (players[currentPlayer].firstDie - 1 == i) {
							buyButton.setFrame(0, actionPending ? 1 : 0);
							buyButton.draw(g, 37 + 37 * i, centerY2 + 10 + BaseScreen.lineHeight() + 3 + 37);
						}
					}
					// After confirming, the move to the next phase waits a random number of frames
					// instead of happening at once.
					if (actionPending && phase == 1 && RandomUtil.chance(5)) {
						actionPending = false;
						phase = 2;
					}
					if (players[currentPlayer].twoDice) {
						BaseScreen.drawText(g, "请选择骰子一点数：", 30, centerY2 + 10);
						return;
					}
					return;
				}
				return;
			case 2:
				if (drawPanelOpening(g)) {
					// With two dice the second choice starts at 1 and continues in phase 4. With
					// one die it is set to 0 and the choice ends in phase 3, which announces the
					// card.
					if (players[currentPlayer].twoDice) {
						players[currentPlayer].secondDie = 1;
						phase = 4;
						return;
					}
					players[currentPlayer].secondDie = 0;
					phase = 3;
					return;
				}
				return;
			case 3:
				setUseCardState((byte) 4);
				return;
			case 4:
			case 5:
				if (drawPanelClosing(g)) {
					drawLeftPanel(g);
					drawRightPanel(g);
					for (int i = 0; i < 6; i++) {
						diceSprites[0].setFrame(0, i);
						diceSprites[0].draw(g, 37 + 37 * i, centerY2 + 10 + BaseScreen.lineHeight() + 3);
						if (players[currentPlayer].secondDie - 1 == i) {
							buyButton.setFrame(0, actionPending ? 1 : 0);
							buyButton.draw(g, 37 + 37 * i, centerY2 + 10 + BaseScreen.lineHeight() + 3 + 37);
						}
					}
					if (actionPending && phase == 5 && RandomUtil.chance(5)) {
						actionPending = false;
						phase = 6;
					}
					if (players[currentPlayer].twoDice) {
						BaseScreen.drawText(g, "请选择骰子二点数：", 30, centerY2 + 10);
						return;
					}
					return;
				}
				return;
			case 6:
				if (drawPanelOpening(g)) {
					phase = 3;
					break;
				}
				return;
			default:
				break;
			}
			return;
		case 9:
			if (dialogActive) {
				drawMessageBox(g, messageText, 0);
				return;
			}
			return;
		case 10:
			switch (phase) {
			case 0:
				if (!dialogActive) {
					resetSlide();
					return;
				}
				if (heldCards[cardIndex] == 5 && soundOn) {
					if (updateStage(g, 1, BaseScreen.screenWidth >> 1, BaseScreen.screenHeight >> 1)) {
						useCard();
						phase = 1;
						return;
					}
					return;
				}
				useCard();
				phase = 1;
				return;
			case 1:
				drawMessageBox(g, messageText, 0);
				if (canAct && RandomUtil.chance(25)) {
					hasSaveSlot = false;
					phase = 2;
					return;
				}
				return;
			case 2:
				if (drawPanelOpening(g)) {
					// Cards 1 and 10 used on oneself end here without dialogue. Everything else
					// plays the card dialogue.
					if (heldCards[cardIndex] != 10 && heldCards[cardIndex] != 1 || targetIndex != currentPlayer) {
						phase = 3;
						playCardDialogue();
						return;
					}
					changeState((byte) 0);
					return;
				}
				return;
			case 3:
				drawCenteredText(g, messageText);
				if (RandomUtil.chance(25)) {
					switch (heldCards[cardIndex]) {
					case 0:
					case 5:
						phase = 4;
						return;
					case 11:
						// Used on oneself, card 11 moves the god at once, with no camera move.
						if (targetIndex == currentPlayer) {
							transferGod(players[targetIndex]);
							changeState((byte) 0);
							return;
						}
						phase = 4;
						return;
					default:
						changeState((byte) 0);
						return;
					}
				}
				return;
			case 4:
				raiseSlide();
				if (camera.scrollTo(players[targetIndex].mapX, players[targetIndex].mapY)) {
					switch (heldCards[cardIndex]) {
					case 11:
						transferGod(players[targetIndex]);
						break;
					default:
						break;
					}
					pickReaction();
					resetSlide();
					setCurrentNpcIndex(targetIndex);
					players[targetIndex].setPose((byte) 3);
					phase = 5;
					return;
				}
				return;
			case 5:
				if (dialogActive) {
					drawCenteredText(g, messageText);
					if (RandomUtil.chance(25)) {
						changeState((byte) 8);
						return;
					}
				}
				return;
			default:
				return;
			}
		default:
			return;
		}
	}

	private void drawCardPhase(Graphics g) {
		switch (phase) {
		case 0:
		case 1:
			if (drawPanelClosing(g)) {
				drawLeftPanel(g);
				drawRightPanel(g);
				drawItemRow(g);
				return;
			}
			break;
		case 2:
			if (drawPanelOpening(g)) {
				phase = 3;
				return;
			}
			break;
		case 3:
			validateCardUse();
			break;
		default:
			break;
		}
	}

	private void drawCardTarget(Graphics g) {
		if (targetCount <= 0) {
			return;
		}
		switch (phase) {
		case 0:
		case 1:
			if (drawPanelClosing(g)) {
				drawLeftPanel(g);
				drawRightPanel(g);
				for (int i = 0; i < players.length; i++) {
					ScreenP00_Menu.cardLayerView.setFrame(0, players[i].characterId - 1);
					// Portraits are 72 px apart from x = 30, so the third player (i = 2) is at x =
					// 174 and its marker at 194. The frame is characterId - 1, so character ids
					// start at 1.
					ScreenP00_Menu.cardLayerView.draw(g, 30 + i * 72, 134);
					if (!canUse[i]) {
						// 不可选目标的遮罩
						ScreenP00_Menu.cardLayerView.setFrame(1, 0);
						ScreenP00_Menu.cardLayerView.draw(g, 30 + i * 72, 134);
					}
					if (i == targetIndex) {
						buyButton.setFrame(0, actionPending ? 1 : 0);
						buyButton.draw(g, 30 + i * 72 + 20, 164);
					}
				}
				g.setFont(BaseScreen.font);
				g.setColor(7144065);
				if (actionPending && RandomUtil.chance(5)) {
					actionPending = false;
					phase = 2;
					return;
				}
			}
			break;
		case 2:
			if (drawPanelOpening(g)) {
				phase = 3;
				return;
			}
			break;
		case 3:
			if (currentPlayer == targetIndex) {
				messageText = playerName(currentPlayer) + "对自己使用" + cardNames[heldCards[cardIndex]];
			} else {
				messageText = playerName(currentPlayer) + "对" + playerName(targetIndex) + "使用"
						+ cardNames[heldCards[cardIndex]];
			}
			setUseCardState((byte) 4);
			break;
		default:
			break;
		}
	}

	private void resetOptions() {
		subState = 0;
		optionIndex = 0;
		raiseSlide();
	}

	private void updateScene() {
		updateSceneContent();
	}

	private void paintScene(Graphics g) {
		paintSceneContent(g);
	}
}
