public class ScreenP00_Game extends BaseScreen {

	public static boolean firstEnter = true;

	public static boolean paused = false;

	public String message;

	public GameSprite cardSprite;

	public static ResourcePack uiPack;

	public GameSprite effectSprite;

	public static ResourcePack mapPack;

	public static int[] waypointOwner;

	public ResourcePack cardPack;

	public static byte currentPlayer = 0;

	public int frameCount = 0;

	public boolean npcUsingCard;

	private byte chosenCardIndex;

	public boolean cardTargets[];

	public byte handCards[];

	private boolean cardFound;

	public static Player[] players;

	public static Player currentCell;


	// The NPC sorts its cards by priority and picks the first one that has a usable target.
	private void npcChooseCard() {
		// An empty hand ends the NPC's card phase at once: nothing is chosen and the screen
		// returns to state 0.
		byte totalCardNum = collectCards();
		// Cases 5 and 10 below read this cell, so it must be set before the card checks run.
		currentCell = ActorManager.getPlayerCell(players[currentPlayer]);
		if (totalCardNum <= 0) {
			this.cardFound = false;
			this.npcUsingCard = false;
			changeState((byte) 0);
			return;
		}
		// card priority order of each NPC
		byte cardOrder[];
		switch (currentPlayer) {
			case 1:
				cardOrder = new byte[]{4, 3, 2, 0, 6, 11, 10, 13, 7, 9, 8, 1, 5, 12};
				break;
			case 2:
				cardOrder = new byte[]{0, 5, 1, 3, 4, 12, 11, 8, 7, 9, 2, 6, 10, 13};
				break;
			default:
				cardOrder = new byte[]{13, 6, 2, 1, 5, 10, 12, 9, 8, 7, 3, 4, 11, 0};
				break;
		}
		System.out.println("\u5bf9\u5361\u7247\u8fdb\u884c\u6392\u5e8f\uff01");
		// clone[i] holds the rank of handCards[i] within cardOrder. For player 1, hand {0, 4}
		// gives ranks {3, 0}.
		byte clone[] = new byte[this.handCards.length];
		for (int i = 0; i < this.handCards.length; i++) {
			for (byte k = 0; k < cardOrder.length; k++) {
				if (this.handCards[i] == cardOrder[k]) {
					clone[i] = k;
				}
			}
		}
		// sort the clone[] array in non_decreasing order
		for (int i = 0; i < clone.length - 1; i++) {
			for (int j = i + 1; j < clone.length; j++) {
				if (clone[i] > clone[j]) {
					byte temp = clone[i];
					clone[i] = clone[j];
					clone[j] = temp;
				}
			}
		}

		// The sorted ranks are mapped back to card ids, so the hand is rewritten best-first. Ranks
		// {0, 3} give hand {4, 0} for player 1.
		for (int p = 0; p < this.handCards.length; p++) {
			this.handCards[p] = cardOrder[clone[p]];
			System.out.println("\u5361\u7247 \uff1a" + this.handCards[p]);
		}

		Player player;
		this.cardFound = false;
		byte carxIndex = 0;
		// board position shared by all card checks below
		int cell = players[currentPlayer].position;
		do {
			if (this.cardFound) {
				return;
			}
			System.out.println("NPC \u5224\u65ad " + cardNames[this.handCards[carxIndex]] + " \u5361\u7247\u662f\u5426\u53ef\u7528\uff01");
			// Cases that allocate new boolean[3] start with every target false. The remaining
			// cases start with every target true and clear the excluded players.
			this.cardTargets = new boolean[]{true, true, true};
			switch (this.handCards[carxIndex]) {
				case 0:
					this.cardTargets[currentPlayer] = false;
					byte blocknum = 0;
					while (true) {
						if (blocknum >= 3) {
							break;
						} else if (players[blocknum].status == 1 || players[blocknum].status == 2 || players[blocknum].status == 5 || players[blocknum].bankrupt) {
							this.cardTargets[blocknum] = false;
						}
						blocknum = (byte) (blocknum + 1);
					}
					break;
				case 1:
					this.cardTargets = new boolean[3];
					int freeCells = 0;
					// The current player qualifies only if the next three cells are all free or
					// belong to its own faction.
					if (!(players[currentPlayer].status == 4 || players[currentPlayer].status == 3)) {
						for (int k = 0; k < 3; k++) {
							player = ActorManager.getCell(cell);
							if (player.cellType == 0) {
								freeCells++;
								cell = MathUtil.stepIndex(cell, players[currentPlayer].direction, waypointOwner.length);
							} else if (player.cellType == 1 || player.cellType == 2 || player.cellType == 3 || player.cellType == 4) {
								if (player.landFaction == players[currentPlayer].faction) {
									freeCells++;
									cell = MathUtil.stepIndex(cell, players[currentPlayer].direction, waypointOwner.length);
								} else {
									this.cardTargets[currentPlayer] = false;
									break;
								}
							} else {
								cell = MathUtil.stepIndex(cell, players[currentPlayer].direction, waypointOwner.length);
							}
						}
						if (freeCells == 3) {
							this.cardTargets[currentPlayer] = true;
						}
					} else {
						this.cardTargets[currentPlayer] = false;
					}
					if (!this.cardTargets[currentPlayer]) {
						// counted over all other players together
						int otherFreeCells = 0;
						for (int p = 0; p < 3; p++) {
							cell = players[p].position;
							if (p == currentPlayer) {
								continue;
							}
							if (!(players[p].status == 4 || players[p].status == 3 || players[p].bankrupt || players[p].status == 5)) {
								for (int k = 0; k < 3; k++) {
									player = ActorManager.getCell(cell);
									if (player.cellType == 0) {
										otherFreeCells++;
										cell = MathUtil.stepIndex(cell, players[p].direction, waypointOwner.length);
									} else if (player.cellType == 1 || player.cellType == 2 || player.cellType == 3 || player.cellType == 4) {
										if (player.landFaction == players[p].faction) {
											otherFreeCells++;
											cell = MathUtil.stepIndex(cell, players[p].direction, waypointOwner.length);
										} else {
											this.cardTargets[p] = false;
											break;
										}
									} else {
										cell = MathUtil.stepIndex(cell, players[p].direction, waypointOwner.length);
									}
								}
								if (otherFreeCells < 2) {
									this.cardTargets[p] = true;
								}
							} else {
								this.cardTargets[p] = false;
							}
						}
					}
					break;
				case 2:
					this.cardTargets[currentPlayer] = false;
					byte blockIdx = 0;
					while (true) {
						if (blockIdx >= 3) {
							break;
						} else if (players[blockIdx].status == 1 || players[blockIdx].status == 2 || players[blockIdx].status == 5 || players[blockIdx].bankrupt) {
							this.cardTargets[blockIdx] = false;
						}
						blockIdx = (byte) (blockIdx + 1);
					}
					break;
				case 3:
					this.cardTargets = new boolean[3];
					// This card applies to the current player only when its godType is not 0, 2, 5
					// or 6 and findNearestGod finds a god.
					if (!(players[currentPlayer].godType == 2 || players[currentPlayer].godType == 5 || players[currentPlayer].godType == 6 || players[currentPlayer].godType == 0 || findNearestGod(players[currentPlayer]) < 0)) {
						this.cardTargets[currentPlayer] = true;
					} else {
						this.cardTargets[currentPlayer] = false;
					}
					break;
				case 4:
					this.cardTargets = new boolean[3];
					int playerIdx = 0;
					while (true) {
						if (playerIdx >= 3) {
							break;
						} else {
							// Only the current player can be a target, and only with godType 1, 3
							// or 4.
							if (playerIdx == currentPlayer && (players[playerIdx].godType == 3 || players[playerIdx].godType == 4 || players[playerIdx].godType == 1)) {
								this.cardTargets[playerIdx] = true;
							}
							playerIdx = (byte) (playerIdx + 1);
						}
					}
					break;
				case 5:
					this.cardTargets = new boolean[3];
					// The player must be standing on land owned by someone else, and that land
					// must be above level 0.
					if ((currentCell.cellType == 1 || currentCell.cellType == 2 || currentCell.cellType == 3 || currentCell.cellType == 4) && currentCell.owner != currentPlayer && currentCell.level > 0 && currentCell.owner != -1) {
						this.cardTargets[currentPlayer] = true;
					} else {
						this.cardTargets[currentPlayer] = false;
					}
					break;
				case 6:
					this.cardTargets = new boolean[3];
					if (checkEnabled(players[currentPlayer])) {
						cell = players[currentPlayer].position;
						player = ActorManager.getLandAt(cell);
						if (player.owner != currentPlayer) {
							this.cardTargets[currentPlayer] = true;
							break;
						} else {
							this.cardTargets[currentPlayer] = false;
							break;
						}
					} else {
						this.cardTargets[currentPlayer] = false;
					}
					break;
				case 7:
					this.cardTargets = new boolean[3];
					if (checkEnabled(players[currentPlayer])) {
						this.cardTargets[currentPlayer] = true;
					} else {
						this.cardTargets[currentPlayer] = false;
					}
					break;
				case 8:
					this.cardTargets = new boolean[3];
					if (checkEnabled(players[currentPlayer])) {
						cell = players[currentPlayer].position;
						player = ActorManager.getLandAt(cell);
						if (player.owner != currentPlayer) {
							this.cardTargets[currentPlayer] = true;
							break;
						} else {
							this.cardTargets[currentPlayer] = false;
							break;
						}
					} else {
						this.cardTargets[currentPlayer] = false;
					}
					break;
				case 9:
					this.cardTargets = new boolean[3];
					int stepCount = 0;
					if (!(players[currentPlayer].status == 4 || players[currentPlayer].status == 3)) {
						cell = players[currentPlayer].position;
						// This check writes dice1 and dice2 so that their sum lands on the chosen
						// cell. It does so even if the card is not picked in the end.
						if (players[currentPlayer].doubleDice) {
							while (true) {
								if (stepCount >= 12) {
									break;
								} else {
									player = ActorManager.getCell(cell);
									// With two dice the move is at least 2, so the starting cell
									// (step 0) is never a landing spot.
									if (stepCount > 0) {
										if (player.cellType == 0) {
											this.cardTargets[currentPlayer] = true;
											// The two dice split a move of stepCount + 1 cells.
											// For stepCount 4, dice1 = 5 >> 1 = 2 and dice2 = 5 -
											// 2 = 3.
											players[currentPlayer].dice1 = (byte) (stepCount + 1 >> 1);
											players[currentPlayer].dice2 = (byte) (stepCount + 1 - players[currentPlayer].dice1);
											break;
										} else if (player.cellType == 1 || player.cellType == 2 || player.cellType == 3 || player.cellType == 4) {
											if (player.owner == currentPlayer && player.level < 2) {
												this.cardTargets[currentPlayer] = true;
												players[currentPlayer].dice1 = (byte) (stepCount + 1 >> 1);
												players[currentPlayer].dice2 = (byte) (stepCount + 1 - players[currentPlayer].dice1);
												break;
											}
										}
									}
									cell = MathUtil.stepIndex(cell, players[currentPlayer].direction, waypointOwner.length);
									stepCount++;
								}
							}
						} else {
							while (true) {
								if (stepCount >= 6) {
									break;
								} else {
									player = ActorManager.getCell(cell);
									if (player.cellType == 0) {
										this.cardTargets[currentPlayer] = true;
										// With one die the move covers the starting cell too, so
										// step 0 is a move of 1.
										players[currentPlayer].dice1 = (byte) (stepCount + 1);
										break;
									} else if (player.cellType == 1 || player.cellType == 2 || player.cellType == 3 || player.cellType == 4) {
										if (player.owner == currentPlayer && player.level < 2) {
											this.cardTargets[currentPlayer] = true;
											players[currentPlayer].dice1 = (byte) (stepCount + 1);
											break;
										}
									}
									cell = MathUtil.stepIndex(cell, players[currentPlayer].direction, waypointOwner.length);
									stepCount++;
								}
							}
						}
					} else {
						this.cardTargets[currentPlayer] = false;
					}
					break;
				case 10:
					// The current player stays a target only on a cell it owns that is not type 6
					// and not level-2 land.
					if (currentCell.owner != currentPlayer || currentCell.cellType == 6 || ((currentCell.cellType == 1 || currentCell.cellType == 2 || currentCell.cellType == 3 || currentCell.cellType == 4) && currentCell.level == 2)) {
						this.cardTargets[currentPlayer] = false;
					}
					for (int p = 0; p < 3; p++) {
						if (players[p].status == 1 || players[p].status == 2 || players[p].status == 3 || players[p].status == 4 || players[p].status == 5 || players[p].bankrupt) {
							this.cardTargets[p] = false;
						} else if (!(p == currentPlayer || ActorManager.getPlayerCell(players[p]).owner != p)) {
							this.cardTargets[p] = false;
						}
					}
					break;
				case 11:
					cell = players[currentPlayer].position;
					for (int k = 0; k < 6; k++) {
						player = ActorManager.getCell(cell);
						// The current player is dropped if any of the six cells ahead is free, or
						// is its own land below level 2.
						if (player.cellType == 0 || ((player.cellType == 1 || player.cellType == 2 || player.cellType == 3 || player.cellType == 4) && player.owner == currentPlayer && player.level < 2)) {
							this.cardTargets[currentPlayer] = false;
						}
						cell = MathUtil.stepIndex(cell, players[currentPlayer].direction, waypointOwner.length);
					}
					int nearFreeCells = 0;
					for (int p = 0; p < 3; p++) {
						if (p != currentPlayer) {
							cell = players[p].position;
							for (int k = 0; k < 6; k++) {
								player = ActorManager.getCell(cell);
								if (player.cellType == 0 || ((player.cellType == 1 || player.cellType == 2 || player.cellType == 3 || player.cellType == 4) && player.owner == p && player.level < 2)) {
									// This count is not reset between opponents, so later
									// opponents see the total of those checked before.
									nearFreeCells++;
								}
								cell = MathUtil.stepIndex(cell, players[currentPlayer].direction, waypointOwner.length);
							}
							if (nearFreeCells > 3) {
								this.cardTargets[p] = false;
							}
						}
						if (players[p].status == 1 || players[p].status == 2 || players[p].bankrupt) {
							this.cardTargets[p] = false;
						}
					}
					break;
				case 12:
					this.cardTargets = new boolean[3];
					int bankruptCount = 0;
					// players with more than 2000 above the current player's money
					int richerCount = 0;
					for (byte idx = 0; idx < 3; idx = (byte) (idx + 1)) {
						// For example, with the current player at 1000, an opponent counts only
						// above 3000.
						if (idx != currentPlayer && players[idx].money > players[currentPlayer].money + 2000) {
							richerCount++;
						}
						if (players[idx].bankrupt) {
							bankruptCount++;
						}
					}
					// With one bankrupt player, a single richer opponent is enough. Otherwise two
					// are needed.
					if (bankruptCount == 1 ? richerCount >= 1 : richerCount >= 2) {
						this.cardTargets[currentPlayer] = true;
					} else {
						this.cardTargets[currentPlayer] = false;
					}
					break;
				case 13:
					this.cardTargets = new boolean[3];
					if (checkEnabled(players[currentPlayer])) {
						cell = players[currentPlayer].position;
						player = ActorManager.getLandAt(cell);
						if (player.owner == currentPlayer) {
							this.cardTargets[currentPlayer] = true;
							break;
						} else {
							this.cardTargets[currentPlayer] = false;
							break;
						}
					} else {
						this.cardTargets[currentPlayer] = false;
					}
					break;
				default:
					break;
			}
			switch (this.handCards[carxIndex]) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
					// The card is usable if any player is still marked as a target.
					for (byte p = 0; p < 3; p = (byte) (p + 1)) {
						if (this.cardTargets[p]) {
							this.cardFound = true;
						}
					}
					break;
			}
			if (this.cardFound) {
				// The index refers to the re-sorted handCards, not the order the cards were
				// collected in.
				this.chosenCardIndex = carxIndex;
				return;
			}
		} while (++carxIndex < this.handCards.length);
	}

}
