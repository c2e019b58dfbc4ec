import javax.microedition.lcdui.Graphics;

/**
 * One object on the board: a player's piece, a god or item piece, a plot of land (plain land,
 * resource plot, special tile or main city), a castle, or a bare route node. The second
 * constructor argument is 0 for pieces that move and 1 for objects that stay on the map.
 *
 * Land uses three numbers: kind (0 plain, 1-3 resource plot of wood/fish/ore, 5 castle, 6 main
 * city, 7-12 special tiles), level (-1 no building up to 2) and tier (0 unowned, 1-5 the owner's
 * character id, 6 special tile that nobody can own); ownerIndex is the owner's player index.
 */
public class Player {

	public static String[] characterNames = {"", "钱夫人", "阿土伯", "孙小美", "乌米", "沙隆巴斯"};
	public static String[] upgradeNames = {"双骰子", "租金加倍", "建造城堡"};
	/** Wood, fish and ore needed by each main-city upgrade. */
	public static int[][] upgradeMaterials = {{2, 2, 2}, {3, 3, 3}, {4, 4, 4}};
	/** Resource sets a computer player trades its resources into, tried in this order. */
	public static int[][] exchangeTable = {{4, 4, 4}, {3, 3, 3}, {2, 2, 2}};
	/** resources[i] holds the resource of land kind i + 1. */
	public static String[] resourceNames = {"木材", "鱼", "矿石"};
	public static String[] styles = {"平房", "洋房", "别墅"};
	/** Row of the status icon sheet for each status 0-5. */
	public static int[] statusFrames = {0, 0, 1, 2, 3, 0};

	public Sprite sprite;
	public boolean isStatic;
	/** Animation row and step of this object's own sprite frame. */
	public int row = 0;
	public int step = 0;
	public int pose = 0;

	// ---- position ----
	public int posX, posY;
	public int targetX, targetY;
	public int waypoint;
	public int targetNode;
	public byte facing = 0;
	public byte direction = 1;
	public int bobOffset = 0;
	public boolean onTop;
	public boolean onBoard = true;
	public int moveWait;
	public int delay;
	public int moveSteps;
	public int stepsLeft;
	public int stepTimer;
	public int stepOffset;

	// ---- player ----
	public int characterId;
	public int team;
	public int faction;
	public boolean aiControlled;
	public boolean bankrupt;
	public int money = 5000;
	public int deposit = 5000;
	public int gainedAmount, lostAmount;
	public int headFrame = 0;
	public int deity = -1;
	public int deityTurns;
	public int status;
	public int statusTurns;
	public boolean byOpponent;
	public boolean usedOnOther;
	public byte itemType = -1;
	public int itemTimer;
	public boolean blocked;
	public int stunTurns;
	public boolean canBuild = true;
	public boolean doubleDice;
	public byte dice1, dice2;
	public byte diceTotal;
	public boolean[] upgraded = new boolean[3];
	public boolean[] canUpgrade = new boolean[3];
	public boolean[] locked = new boolean[3];
	public int[] resources = new int[3];
	public int[] baseStats = new int[3];
	public byte[] cards = {-1, -1, -1, -1, -1};

	// ---- land ----
	public int kind;
	public int level = -1;
	public int tier;
	public byte ownerIndex = -1;
	public int landFaction;
	public int[] waypoints;
	public byte style;
	public int buildState;
	public int cityId;
	public int castleIndex;
	public boolean visible = true;
	public boolean marked;

	public Player(Sprite sprite, int staticFlag) {
		this.sprite = sprite;
		isStatic = staticFlag == 1;
	}

	/**
	 * Reads the number of the given digits that starts offset characters after key in tags, or -1
	 * when key is not there. Example: ("WP120000HOUSE07", "WP", 2, 0) gives 12 and ("NPCPLAYER02",
	 * "PLAYER", 2, 0) gives 2.
	 */
	public static int parseIndex(String tags, String key, int digits, int offset) {
		int at = tags.indexOf(key);
		if (at < 0) {
			return -1;
		}
		at += key.length() + offset;
		return Integer.parseInt(tags.substring(at, at + digits));
	}

	public void addMoney(int amount) {
		money += amount;
	}

	/**
	 * Pays from cash, and what cash cannot cover from the deposit; a deposit that reaches zero or
	 * below is cleared and the player is bankrupt, as with a toll.
	 */
	public void payMoney(int amount) {
		if (money >= amount) {
			money -= amount;
			return;
		}
		deposit -= amount - money;
		money = 0;
		if (deposit <= 0) {
			deposit = 0;
			bankrupt = true;
		}
	}

	/** Selects this object's own animation row and step; the shared sprite is set when drawn. */
	public void setFrame(int row, int step) {
		this.row = row;
		this.step = step;
	}

	public void nextFrame() {
		sprite.setFrame(row, step);
		sprite.nextFrame();
		step = sprite.frameIndex;
	}

	/** 0 normal, 1 happy, 2 sad, 3 upset, 4 beaten: the portrait row drawn for this player. */
	public void setExpression(byte expression) {
		headFrame = expression;
	}

	/** 0 stands facing its way, 1 uses a card, 2 cheers, 3 is hit: rows 4-6 of the piece. */
	public void setPose(byte pose) {
		this.pose = pose;
		setFrame(pose == 0 ? facing : 3 + pose, 0);
	}

	/** End of this player's turn: face and pose go back to normal. */
	public void update() {
		setExpression((byte) 0);
		setPose((byte) 0);
	}

	/** Clears a throw that was in progress. */
	public void reset() {
		stepsLeft = 0;
		diceTotal = 0;
		dice1 = 0;
		dice2 = 0;
		setPose((byte) 0);
	}

	// ---- land ----

	/** Cost of the next step on this land: buying or building at level -1, a floor, a castle. */
	public int price() {
		if (kind == 5) {
			return 4000;
		}
		int base = (kind >= 1 && kind <= 3) ? 1500 : 1000;
		return base * (level + 2) / 2;
	}

	/** Toll for stopping on this land, a quarter of its price per level above -2. */
	public int toll() {
		return price() * (level + 2) / 4;
	}

	public void buyLand(Player tile, byte ownerIndex) {
		tile.ownerIndex = ownerIndex;
		tile.tier = characterId;
		tile.landFaction = faction;
	}

	/** Adds a floor. */
	public void upgradeHouse() {
		level++;
	}

	/** Removes every building on the land; a castle is taken down through ActorManager. */
	public void demolish() {
		if (kind == 5) {
			ActorManager.removeCastle(castleIndex);
			return;
		}
		level = -1;
		buildState = 0;
	}

	/** Builds the lumber mill, boat or mine of a resource plot. */
	public void build() {
		buildState = 2;
	}

	public void refreshUpgrades() {
		for (int i = 0; i < 3; i++) {
			canUpgrade[i] = !upgraded[i];
			for (int c = 0; c < 3; c++) {
				if (resources[c] < upgradeMaterials[i][c]) {
					canUpgrade[i] = false;
				}
			}
		}
	}

	/** Buys main-city upgrade i with its materials; the two dice are switched on when bought. */
	public void upgrade(int i) {
		for (int c = 0; c < 3; c++) {
			resources[c] -= upgradeMaterials[i][c];
		}
		upgraded[i] = true;
		if (i == 0) {
			doubleDice = true;
		}
		refreshUpgrades();
	}

	/**
	 * Land rows are the tier; the step is the empty lot (0), a house of style and level (1-9), a
	 * resource building (10-12), or for special tiles the tile of kind 7-12 (0-5). A castle uses
	 * row tier, and a main city and every piece use the frame set with setFrame.
	 */
	public void draw(Graphics g, int cameraX, int cameraY) {
		if (isStatic && kind != 5 && kind != 6) {
			if (tier == 6) {
				sprite.setFrame(6, kind - 7);
			} else if (buildState == 2) {
				sprite.setFrame(tier, 9 + kind);
			} else {
				sprite.setFrame(tier, level < 0 ? 0 : 1 + style * 3 + level);
			}
		} else if (kind == 5) {
			sprite.setFrame(tier, 0);
		} else {
			sprite.setFrame(row, step);
		}
		sprite.draw(g, posX - cameraX, posY - cameraY + bobOffset);
	}
}
