import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ScreenP00_Game extends BaseScreen {
	public static boolean paused = false;

	public ActorManager mapView;

	public static Sprite boatIcon;
	public static Sprite bannerSprite;
	public Button beginTurn;
	public static Sprite bgSprite;
	public Button okButton;
	public Button cardIconJ;
	public static Sprite cardSpriteJ;
	public Button lensPosX;
	public Button lensPosY;
	public Button menuImage;
	public Sprite menuA;
	public Sprite buyButton;
	public Sprite cancelButton;
	public Sprite bridgeSprite;
	public Sprite actionIconB;
	public static byte currentPlayer = 0;
	public String messageText;
	public boolean actionPending;
	public static int buildCost;
	public static int amountUnits[] = { 1, 10, 100, 1000, 10000 };
	public static int cellSize = 80;
	public boolean canAct;

	public static Player players[];

	public int penalty;
	public String buyLabels[];
	public int buyCosts[];
	public int swapCost;
	public int cardsToBuy;
	public byte deck[];
	public int deckIndex;
	public int deckPos;
	public int deckEnd;
	public static final int dialogY = (screenHeight >> 1) - 40;
	public boolean deckEmpty;
	public static Vector messages = new Vector();
	public int ownedCount;
	public boolean ownedFlags[];
	public boolean choiceEnabled[];
	public int firstOwned;
	public int choiceHigh;
	public int choiceLow;
	public int choiceIndex2;
	public static final int bottomButtonY = (screenHeight - 80) / 2 + 23;
	public int choiceExtra;
	public static int buttonXs[] = { 120, 208 };
	public static int buttonYs[] = { (screenHeight - 80) / 2 + 23, (screenHeight - 80) / 2 + 52 };
	public static final int titleY = (screenHeight >> 1) - 23;
	public static final int subtitleY = (screenHeight - 80) / 2 + 11;
	public int phase;
	public String unitTag;

	// Replaces the current player's resources with the first unlocked exchange row
	// whose sum is below the player's total; the surplus goes to the largest resource.
	private static boolean redistributeResources() {
		int i = 0;
		for (byte idx = 0; idx < 3; idx++) {
			i += players[currentPlayer].resources[idx];
		}

		boolean found = false;
		int rowSums[] = new int[3];
		byte row = 0;
		do {
			if (row >= 3) {
				break;
			}
			byte col = 0;
			do {
				if (col >= 3) {
					break;
				}
				rowSums[row] += Player.exchangeTable[row][col];
				col++;
			} while (true);
			if (!players[currentPlayer].locked[row] && i > rowSums[row]) {
				found = true;
			}
			if (found) {
				// From here on, rowSums holds the chosen row's own values, not sums.
				for (byte c = 0; c < 3; c++) {
					rowSums[c] = Player.exchangeTable[row][c];
				}

				break;
			}
			row++;
		} while (true);
		if (found) {
			// The index of the largest resource is found before the resources are overwritten,
			// because the surplus must go to the player's old largest pile. On a tie, the lowest
			// index wins.
			int k = Math.max(Math.max(players[currentPlayer].resources[0], players[currentPlayer].resources[1]),
					players[currentPlayer].resources[2]);
			for (int l = 0; l < 3; l++) {
				if (players[currentPlayer].resources[l] != k) {
					continue;
				}
				k = l;
				break;
			}

			// Example: resources {5,3,2} total 10 against an unlocked row {2,2,2} with sum 6. The
			// result is {2,2,2} with a surplus of 4 added to index 0, giving {6,2,2}. The strict
			// comparison means the surplus is always above zero here.
			for (int i1 = 0; i1 < 3; i1++) {
				players[currentPlayer].resources[i1] = rowSums[i1];
				i -= rowSums[i1];
			}

			if (i > 0) {
				players[currentPlayer].resources[k] += i;
			}
		}
		return found;
	}

	private void handleMenuInput() {
		if (!canAct) {
			return;
		}
		switch (phase) {
		case 0:
			if (isKeyPressed(16384) || isKeyPressed(16)) {
				penalty = MathUtil.wrap(penalty, -1, buyCosts.length);
			}
			if (isKeyPressed(32768) || isKeyPressed(64)) {
				penalty = MathUtil.wrap(penalty, 1, buyCosts.length);
			}
			if (isKeyPressed(0x50000) || isKeyPressed(32)) {
				actionPending = true;
				phase = 1;
			}
			if (isKeyPressed(0x20000)) {
				cancelDialog();
			}
			break;
		case 1:
		default:
			return;
		}
	}

	private void drawMenuPanel(Graphics g) {
		switch (phase) {
		case 0:
			if (drawPanelClosing(g)) {
				drawLeftPanel(g);
				drawRightPanel(g);
				for (int i = 0; i < buyLabels.length; i++) {
					drawText(g, buyLabels[i], buyCosts[i], swapCost);
				}

				buyButton.setFrame(0, actionPending ? 1 : 0);
				buyButton.draw(g, 20 + buyCosts[penalty], swapCost + fontHeight());
			}
			return;
		case 1:
			drawPanelClosing(g);
			drawLeftPanel(g);
			drawRightPanel(g);
			for (int j = 0; j < buyLabels.length; j++) {
				drawText(g, buyLabels[j], buyCosts[j], swapCost);
			}

			buyButton.setFrame(0, actionPending ? 1 : 0);
			buyButton.draw(g, 20 + buyCosts[penalty], swapCost + fontHeight());
			// Leaves phase 1 on a random frame, so the pressed highlight stays for a varying time
			// before the panel opens.
			if (RandomUtil.chance(5)) {
				actionPending = false;
				phase = 2;
			}
			return;
		case 2:
			if (drawPanelOpening(g)) {
				// The entry at index i is passed on as i + 1.
				setPhase(penalty + 1);
			}
			return;
		}
	}

	private void handleBuyInput() {
		if (!canAct) {
			return;
		}
		switch (phase) {
		case 0:
			if (isKeyPressed(0x50000) || isKeyPressed(32)) {
				if (cardsToBuy > 0) {
					phase = 1;
				} else {
					phase = 3;
				}
			}
			if (isKeyPressed(0x20000)) {
				phase = 3;
			}
			break;

		case 1:
		default:
			return;

		case 2:
			if (isKeyPressed(16384) || isKeyPressed(16)) {
				deckIndex--;
				// Only five slots are visible at a time, deckPos to deckEnd. The window scrolls
				// only when the cursor leaves it.
				if (deckIndex <= 0) {
					deckIndex = 0;
					deckPos = 0;
					deckEnd = deckPos + 4;
				} else if (deckIndex < deckPos) {
					deckPos = deckIndex;
					deckEnd = deckPos + 4;
				}
			}
			if (isKeyPressed(32768) || isKeyPressed(64)) {
				deckIndex++;
				if (deckIndex >= deck.length - 1) {
					deckIndex = deck.length - 1;
					deckEnd = deckIndex;
					deckPos = deckEnd - 4;
				} else if (deckIndex > deckEnd) {
					deckEnd = deckIndex;
					deckPos = deckEnd - 4;
				}
				// A negative entry marks a sold slot. The cursor steps back off it, and the window
				// shrinks by one if it had scrolled.
				if (deck[deckIndex] < 0) {
					deckIndex--;
					if (deckEnd > 4) {
						deckEnd--;
						deckPos = deckEnd - 4;
					}
				}
			}
			if (isKeyPressed(0x50000) || isKeyPressed(32)) {
				if (deckEmpty) {
					phase = 3;
				} else if (cardsToBuy <= 0) {
					phase = 0;
				} else {
					buildCost = CardPrice.priceOf(deck[deckIndex]);
					if (players[currentPlayer].gold < buildCost) {
						messageText = "\u6240\u643a\u5e26\u91d1\u94b1\u4e0d\u591f\uff01";
					} else {
						players[currentPlayer].gold -= buildCost;
						addCard(players[currentPlayer], deck[deckIndex]);
						// The name is read from deck[deckIndex] before the slot is set to -1
						// below; reversing the order would index cardNames with -1.
						messageText = (new StringBuffer(String.valueOf(playerName(currentPlayer)))).append("\u8d2d\u4e70\u4e86")
								.append(cardNames[deck[deckIndex]]).toString();
						deck[deckIndex] = -1;
						sortDice();
						// The purchase limit is recomputed from collectCards() after every
						// purchase, not just decremented.
						cardsToBuy = 5 - collectCards();
					}
					// Both the success and the not-enough-gold outcomes are logged.
					messages.addElement(messageText);
				}
			}
			if (isKeyPressed(0x20000)) {
				phase = 3;
			}
			break;
		}
	}

	private void drawBuyPanel(Graphics g) {
		switch (phase) {
		case 0:
			if (drawPanelClosing(g)) {
				drawLeftPanel(g);
				drawRightPanel(g);
				if (cardsToBuy > 0) {
					drawMessage(g, (new StringBuffer("\u53ea\u53ef\u4ee5\u8d2d\u4e70 ")).append(cardsToBuy).append(" \u5f20\u5361\u7247").toString(), 2);
				} else {
					drawMessage(g, "\u4e0d\u80fd\u518d\u643a\u5e26\u66f4\u591a\u7684\u5361\u7247", 2);
				}
			}
			return;
		case 1:
			if (drawPanelOpening(g)) {
				phase = 2;
			}
			return;
		case 2:
			if (drawPanelClosing(g)) {
				drawLeftPanel(g);
				drawRightPanel(g);
				paintMessages(g);
				if (deck[deckIndex] >= 0) {
					buildCost = CardPrice.priceOf(deck[deckIndex]);
					unitTag = (new StringBuffer(String.valueOf(cardNames[deck[deckIndex]]))).append(" ").append(buildCost).toString();
					// Addition binds tighter than the shift, so this is (screenHeight + cellSize)
					// / 2. For example, a height of 240 gives 160 minus the font height.
					drawText(g, unitTag, (screenWidth - stringWidth(unitTag)) >> 1, (screenHeight + cellSize >> 1) - fontHeight());
				} else if (deckEmpty) {
					drawMessage(g, "\u5361\u7247\u5df2\u552e\u5b8c", 2);
				}
				for (int i = 0; i < deck.length; i++) {
					if (deck[i] >= 0) {
						cancelButton.setFrame(0, deck[i]);
						// Slots left of deckPos get a negative x and are drawn off screen.
						cancelButton.draw(g, 8 + (i - deckPos) * 46, dialogY);
					}
					if (deckIndex != i || deckEmpty) {
						continue;
					}
					buyButton.setFrame(0, actionPending ? 1 : 0);
					buyButton.draw(g, 8 + (i - deckPos) * 46 + 20, dialogY + 50);
				}

			}
			return;
		case 3:
			if (drawPanelOpening(g)) {
				setPhase(0);
			}
			return;
		}
	}

	// Steps the resource cursor until it lands on an owned resource.
	private int advanceResource(int diff) {
		// Recurses until it reaches a true entry in ownedFlags, so at least one must be true.
		// handleTradeInput only calls it when ownedCount > 0.
		firstOwned = MathUtil.wrap(firstOwned, diff, players[currentPlayer].resources.length);
		if (ownedFlags[firstOwned]) {
			return firstOwned;
		} else {
			return advanceResource(diff);
		}
	}

	private void handleTradeInput() {
		if (!canAct) {
			return;
		}
		switch (phase) {
		case 0:
			if (ownedCount > 0) {
				if (isKeyPressed(16384) || isKeyPressed(16)) {
					advanceResource(-1);
				}
				if (isKeyPressed(32768) || isKeyPressed(64)) {
					advanceResource(1);
				}
				if (isKeyPressed(0x50000) || isKeyPressed(32)) {
					actionPending = true;
					// Removes the source resource from the target list so it cannot be traded for
					// itself.
					for (int i = 0; i < choiceEnabled.length; i++) {
						if (i == firstOwned) {
							choiceEnabled[i] = false;
						}
					}

					phase = 1;
				}
				if (isKeyPressed(0x20000)) {
					break;
				}
			} else {
				if (isKeyPressed(0x50000) || isKeyPressed(32)) {
					phase = 3;
				}
				if (isKeyPressed(0x20000)) {
					break;
				}
			}
			return;
		case 2:
			if (isKeyPressed(8192) || isKeyPressed(4)) {
				choiceIndex2 = MathUtil.wrap(choiceIndex2, -1, 2);
			}
			if (isKeyPressed(4096) || isKeyPressed(256)) {
				choiceIndex2 = MathUtil.wrap(choiceIndex2, 1, 2);
			}
			if (isKeyPressed(0x50000) || isKeyPressed(32)) {
				actionPending = true;
				phase = 4;
				choiceExtra = 0;
			}
			if (isKeyPressed(0x20000)) {
				break;
			}
			return;

		case 3:
		default:
			return;

		case 4:
			if (isKeyPressed(16384) || isKeyPressed(16)) {
				// In this phase the first key pair moves to the next higher digit, the reverse of
				// the list direction used elsewhere.
				choiceExtra = MathUtil.wrap(choiceExtra, 1, 3);
			}
			if (isKeyPressed(32768) || isKeyPressed(64)) {
				choiceExtra = MathUtil.wrap(choiceExtra, -1, 3);
			}
			if (isKeyPressed(4096) || isKeyPressed(256)) {
				choiceHigh += amountUnits[choiceExtra];
				if (choiceHigh > players[currentPlayer].resources[firstOwned]) {
					choiceHigh = players[currentPlayer].resources[firstOwned];
				}
				// Caps the target resource at 999 after the trade. For example, if the target
				// holds 990 and the amount is raised to 15, it is cut to 9. The cap is checked
				// after the cap on the source amount, so it wins when both apply.
				if (choiceHigh + players[currentPlayer].resources[findSelectedIndex()] >= 999) {
					choiceHigh = 999 - players[currentPlayer].resources[findSelectedIndex()];
				}
			}
			if (isKeyPressed(8192) || isKeyPressed(4)) {
				choiceHigh -= amountUnits[choiceExtra];
				if (choiceHigh <= 0) {
					choiceHigh = 0;
				}
			}
			if (isKeyPressed(0x50000) || isKeyPressed(32)) {
				if (choiceHigh > 0) {
					messageText = (new StringBuffer(String.valueOf(playerName(currentPlayer)))).append("\u7528").append(choiceHigh)
							.append(Player.resourceNames[firstOwned]).append("\u6362\u53d6\u4e86")
							.append(choiceLow).append(Player.resourceNames[findSelectedIndex()]).toString();
					messages.addElement(messageText);
					players[currentPlayer].resources[firstOwned] -= choiceHigh;
					players[currentPlayer].resources[findSelectedIndex()] += choiceLow;
					choiceHigh = 0;
					choiceLow = 0;
				}
				if (players[currentPlayer].resources[firstOwned] <= 0) {
					phase = 5;
				} else {
					phase = 2;
				}
			}
			if (isKeyPressed(0x20000)) {
				break;
			}
			return;

		case 5:
			if (isKeyPressed(0x50000) || isKeyPressed(32)) {
				phase = 3;
			}
			if (isKeyPressed(0x20000)) {
				break;
			}
			return;
		}
		// Every break in the switch ends here, so the cancel key in any active phase sends the
		// panel to its closing phase 3. A return skips this.
		phase = 3;
	}

	private void drawTradePanel(Graphics g) {
		paintMessages(g);
		switch (phase) {
		case 5:
			if (drawPanelClosing(g)) {
				drawLeftPanel(g);
				drawRightPanel(g);
				bridgeSprite.setFrame(firstOwned, 0);
				bridgeSprite.draw(g, 60, subtitleY + 20);
				drawText(g, " \u5df2\u7ecf\u6ca1\u6709\u4e86", 90, subtitleY + 5 + 20);
			}
			return;
		case 0:
			if (drawPanelClosing(g)) {
				drawLeftPanel(g);
				drawRightPanel(g);
				if (ownedCount > 0) {
					for (int i = 0; i < players[currentPlayer].resources.length; i++) {
						if (ownedFlags[i]) {
							bridgeSprite.setFrame(i, 0);
						} else {
							bridgeSprite.setFrame(i, 1);
						}
						bridgeSprite.draw(g, 50 + i * 60, titleY);
						if (firstOwned != i) {
							continue;
						}
						buyButton.setFrame(0, actionPending ? 1 : 0);
						buyButton.draw(g, 50 + i * 60 + 20, titleY + 25);
					}

				} else {
					drawMessage(g, "\u6ca1\u6709\u8d44\u6e90\u53ef\u4ee5\u4ea4\u6362", 2);
				}
			}
			return;
		case 1:
			if (drawPanelOpening(g)) {
				phase = 2;
			}
			return;
		case 3:
			if (drawPanelOpening(g)) {
				setPhase(0);
			}
			return;
		case 2:
			if (drawPanelClosing(g)) {
				drawLeftPanel(g);
				drawRightPanel(g);
				if (firstOwned == 0) {
					drawSmallNumber(g, choiceHigh, buttonXs[0], buttonYs[0]);
					drawSmallNumber(g, choiceLow, buttonXs[1], buttonYs[0]);
					drawSmallNumber(g, 0, buttonXs[0], buttonYs[1]);
					drawSmallNumber(g, 0, buttonXs[1], buttonYs[1]);
				} else {
					drawSmallNumber(g, choiceHigh, buttonXs[0], buttonYs[1]);
					drawSmallNumber(g, choiceLow, buttonXs[1], buttonYs[1]);
					drawSmallNumber(g, 0, buttonXs[0], buttonYs[0]);
					drawSmallNumber(g, 0, buttonXs[1], buttonYs[0]);
				}
				for (int i = 0; i < 2; i++) {
					bridgeSprite.setFrame(firstOwned, 0);
					bridgeSprite.draw(g, 60, subtitleY + i * 31);
					if (i != choiceIndex2) {
						continue;
					}
					buyButton.setFrame(0, actionPending ? 1 : 0);
					buyButton.draw(g, 164, bottomButtonY + i * 32);
				}

				int j = 0;
				// Enabled targets are packed into consecutive rows, so a row index is not a
				// resource index.
				for (int k = 0; k < 3; k++) {
					if (!choiceEnabled[k]) {
						continue;
					}
					bridgeSprite.setFrame(k, 0);
					bridgeSprite.draw(g, 139, subtitleY + j * 31);
					j++;
				}

			}
			return;
		case 4:
			if (drawPanelClosing(g)) {
				drawLeftPanel(g);
				drawRightPanel(g);
				// The trade is one for one. handleTradeInput credits choiceLow, and this is the
				// only place it is set, so the amount received is fixed here while drawing, not on
				// input.
				choiceLow = choiceHigh;
				for (int l = 0; l < 2; l++) {
					bridgeSprite.setFrame(firstOwned, 0);
					bridgeSprite.draw(g, 60, subtitleY + l * 31);
				}

				int i1 = 0;
				for (int j1 = 0; j1 < 3; j1++) {
					if (!choiceEnabled[j1]) {
						continue;
					}
					bridgeSprite.setFrame(j1, 0);
					bridgeSprite.draw(g, 139, subtitleY + i1 * 31);
					i1++;
				}

				if (choiceIndex2 == 0) {
					drawSmallNumber(g, choiceHigh, buttonXs[0], buttonYs[0]);
					drawSmallNumber(g, choiceLow, buttonXs[1], buttonYs[0]);
					drawSmallNumber(g, 0, buttonXs[0], buttonYs[1]);
					drawSmallNumber(g, 0, buttonXs[1], buttonYs[1]);
				} else {
					drawSmallNumber(g, choiceHigh, buttonXs[0], buttonYs[1]);
					drawSmallNumber(g, choiceLow, buttonXs[1], buttonYs[1]);
					drawSmallNumber(g, 0, buttonXs[0], buttonYs[0]);
					drawSmallNumber(g, 0, buttonXs[1], buttonYs[0]);
				}
				// Marks the digit currently being edited
				for (int k1 = 0; k1 < 3; k1++) {
					if (k1 != choiceExtra) {
						continue;
					}
					bridgeSprite.setFrame(3, 0);
					// Each higher digit sits 10 px further left. Digit 2 (hundreds) is drawn at
					// 100.
					bridgeSprite.draw(g, buttonXs[0] - k1 * 10, buttonYs[choiceIndex2]);
				}

			}
			return;
		}
	}

}
