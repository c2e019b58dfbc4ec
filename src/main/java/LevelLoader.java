/**
 * The level "map1_Level" and the tile sheets and sprites of everything on the board.
 *
 * The level is a ring of 84 nodes in walking order (a diamond; neighbours differ by 16 px in x
 * and 8 px in y), with one land object (WP) on every node, the three players, and one castle
 * (CITY00) over nodes 2 and 3 (ActorManager.cityPairs). The six object arrays are parallel: entry
 * i has a tile-sheet name, a sprite name, its tags, a frame row and its x and y.
 *
 * Nodes: 5 quiz (HOUSE08), 8 mine plot (LIMIT03), 14/35/56 main cities of players 0/1/2
 * (HOUSE06TOWERpp), 20 shop (HOUSE09), 28 bank (HOUSE07), 42 prison (HOUSE10), 49 lumber plot
 * (LIMIT01), 63 chance (HOUSE11), 73 boat plot (LIMIT02), 83 hospital (HOUSE12); every other node
 * is plain land.
 *
 * As in GameTiles, each loader cuts one image into regions numbered in addRegion order, and each
 * builder places regions as parts, lists parts per frame and frames per animation row.
 */
public final class LevelLoader {

	public static final int MAP_WIDTH = 720;
	public static final int MAP_HEIGHT = 432;

	public static final int[] NODE_X = {
		24, 40, 56, 72, 88, 104, 120, 136, 152, 168, 184, 200,
		216, 232, 248, 264, 280, 296, 312, 328, 344, 360, 376, 392,
		408, 424, 440, 456, 472, 488, 504, 520, 536, 552, 568, 584,
		600, 616, 632, 648, 664, 680, 696, 680, 664, 648, 632, 616,
		600, 584, 568, 552, 536, 520, 504, 488, 472, 456, 440, 424,
		408, 392, 376, 360, 344, 328, 312, 296, 280, 264, 248, 232,
		216, 200, 184, 168, 152, 136, 120, 104, 88, 72, 56, 40
	};

	public static final int[] NODE_Y = {
		224, 216, 208, 200, 192, 184, 176, 168, 160, 152, 144, 136,
		128, 120, 112, 104, 96, 88, 80, 72, 64, 56, 64, 72,
		80, 88, 96, 104, 112, 120, 128, 136, 144, 152, 160, 168,
		176, 184, 192, 200, 208, 216, 224, 232, 240, 248, 256, 264,
		272, 280, 288, 296, 304, 312, 320, 328, 336, 344, 352, 360,
		368, 376, 384, 392, 384, 376, 368, 360, 352, 344, 336, 328,
		320, 312, 304, 296, 288, 280, 272, 264, 256, 248, 240, 232
	};

	public static final String[] NAMES = {
		"house", "house", "house", "house", "house", "house", "house", "house",
		"house", "house", "house", "house", "house", "house", "house", "house",
		"house", "house", "house", "house", "house", "house", "house", "house",
		"house", "house", "house", "house", "house", "house", "house", "house",
		"house", "house", "house", "house", "house", "house", "house", "house",
		"house", "house", "house", "house", "house", "house", "house", "house",
		"house", "house", "house", "house", "house", "house", "house", "house",
		"house", "house", "house", "house", "house", "house", "house", "house",
		"house", "house", "house", "house", "house", "house", "house", "house",
		"house", "house", "house", "house", "house", "house", "house", "house",
		"house", "house", "house", "house", "house", "house", "house", "castle"
	};

	public static final String[] TARGETS = {
		"house", "house", "house", "house", "house", "house", "house", "house",
		"house", "house", "house", "house", "house", "house", "house", "house",
		"house", "house", "house", "house", "house", "house", "house", "house",
		"house", "house", "house", "house", "house", "house", "house", "house",
		"house", "house", "house", "house", "house", "house", "house", "house",
		"house", "house", "house", "house", "house", "house", "house", "house",
		"house", "house", "house", "house", "house", "house", "house", "house",
		"house", "house", "house", "house", "house", "house", "house", "house",
		"house", "house", "house", "house", "house", "house", "house", "house",
		"house", "house", "house", "house", "house", "house", "house", "house",
		"house", "house", "house", "house", "house", "house", "house", "castle"
	};

	public static final String[] TAGS = {
		"NPCPLAYER00WP000000", "NPCPLAYER01WP000000", "NPCPLAYER02WP000000", "WP000000",
		"WP010000", "WP020000", "WP030000", "WP040000",
		"WP050000HOUSE08", "WP060000", "WP070000", "WP080000LIMIT03",
		"WP090000", "WP100000", "WP110000", "WP120000",
		"WP130000", "WP140000HOUSE06TOWER00", "WP150000", "WP160000",
		"WP170000", "WP180000", "WP190000", "WP200000HOUSE09",
		"WP210000", "WP220000", "WP230000", "WP240000",
		"WP250000", "WP260000", "WP270000", "WP280000HOUSE07",
		"WP290000", "WP300000", "WP310000", "WP320000",
		"WP330000", "WP340000", "WP350000HOUSE06TOWER01", "WP360000",
		"WP370000", "WP380000", "WP390000", "WP400000",
		"WP410000", "WP420000HOUSE10", "WP430000", "WP440000",
		"WP450000", "WP460000", "WP470000", "WP480000",
		"WP490000LIMIT01", "WP500000", "WP510000", "WP520000",
		"WP530000", "WP540000", "WP550000", "WP560000HOUSE06TOWER02",
		"WP570000", "WP580000", "WP590000", "WP600000",
		"WP610000", "WP620000", "WP630000HOUSE11", "WP640000",
		"WP650000", "WP660000", "WP670000", "WP680000",
		"WP690000", "WP700000", "WP710000", "WP720000",
		"WP730000LIMIT02", "WP740000", "WP750000", "WP760000",
		"WP770000", "WP780000", "WP790000", "WP800000",
		"WP810000", "WP820000", "WP830000HOUSE12", "CITY00"
	};

	public static final int[] FRAMES = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	public static final int[] XS = {
		24, 24, 24, 24, 40, 56, 72, 88, 104, 120, 136, 152,
		168, 184, 200, 216, 232, 248, 264, 280, 296, 312, 328, 344,
		360, 376, 392, 408, 424, 440, 456, 472, 488, 504, 520, 536,
		552, 568, 584, 600, 616, 632, 648, 664, 680, 696, 680, 664,
		648, 632, 616, 600, 584, 568, 552, 536, 520, 504, 488, 472,
		456, 440, 424, 408, 392, 376, 360, 344, 328, 312, 296, 280,
		264, 248, 232, 216, 200, 184, 168, 152, 136, 120, 104, 88,
		72, 56, 40, 64
	};

	public static final int[] YS = {
		224, 224, 224, 224, 216, 208, 200, 192, 184, 176, 168, 160,
		152, 144, 136, 128, 120, 112, 104, 96, 88, 80, 72, 64,
		56, 64, 72, 80, 88, 96, 104, 112, 120, 128, 136, 144,
		152, 160, 168, 176, 184, 192, 200, 208, 216, 224, 232, 240,
		248, 256, 264, 272, 280, 288, 296, 304, 312, 320, 328, 336,
		344, 352, 360, 368, 376, 384, 392, 384, 376, 368, 360, 352,
		344, 336, 328, 320, 312, 304, 296, 288, 280, 272, 264, 256,
		248, 240, 232, 204
	};

	// ########## Level data (only map1_Level exists) #############

	public static int levelWidth(String level) {
		return MAP_WIDTH;
	}

	public static int levelHeight(String level) {
		return MAP_HEIGHT;
	}

	public static String loadMapName(String level) {
		return "map1";
	}

	public static Player[] levelNodes(String level) {
		Player[] nodes = new Player[NODE_X.length];
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = new Player(null, 1);
			nodes[i].posX = NODE_X[i];
			nodes[i].posY = NODE_Y[i];
		}
		return nodes;
	}

	public static String[] readNames(String level) {
		return NAMES;
	}

	public static String[] readTargets(String level) {
		return TARGETS;
	}

	public static String[] readTags(String level) {
		return TAGS;
	}

	/** Frame row of each object (BLOCK and ANIMATE use it). */
	public static int[] readFrames(String level) {
		return FRAMES;
	}

	/** x of each object. */
	public static int[] readXs(String level) {
		return XS;
	}

	/** y of each object. */
	public static int[] readYs(String level) {
		return YS;
	}

	public static Button buildButtonFor(String name) {
		if (name.equals("castle")) {
			return loadCastleTiles();
		}
		return loadHouseTiles();
	}

	public static Sprite buildSpriteFor(String target, Button tiles) {
		if (target.equals("castle")) {
			return buildCastleSprite(tiles);
		}
		return buildHouseSprite(tiles);
	}

	// ########## Tiles #############

	/** Regions 0-18 are 32x32 buildings side by side, regions 19-23 the 8x8 flags of tiers 1-5. */
	public static Button loadHouseTiles() {
		Button result = new Button();
		result.setImage(SaveStore.loadImage("/house_Tile.png"), 24);
		for (int i = 0; i < 19; i++) {
			result.addRegion(i * 32, 0, 32, 32);
		}
		for (int i = 0; i < 5; i++) {
			result.addRegion(i * 8, 32, 8, 8);
		}
		return result;
	}

	/** Region 0 is the castle, regions 1-5 the flags of tiers 1-5. */
	public static Button loadCastleTiles() {
		Button result = new Button();
		result.setImage(SaveStore.loadImage("/castle_Tile.png"), 6);
		result.addRegion(0, 0, 64, 48);
		for (int i = 0; i < 5; i++) {
			result.addRegion(i * 8, 48, 8, 8);
		}
		return result;
	}

	public static Button loadMapTiles() {
		Button result = new Button();
		result.setImage(SaveStore.loadImage("/map1_Tile.png"), 1);
		result.addRegion(0, 0, MAP_WIDTH, MAP_HEIGHT);
		return result;
	}

	/** Character pieces: 4 walking rows of 4 24x32 frames, then 3 pose frames; statues: 1 region. */
	public static Button loadTiles(String name) {
		Button result = new Button();
		if (name.startsWith("npc_")) {
			result.setImage(SaveStore.loadImage("/" + name + ".png"), 19);
			for (int i = 0; i < 19; i++) {
				result.addRegion((i % 4) * 24, (i / 4) * 32, 24, 32);
			}
		} else {
			result.setImage(SaveStore.loadImage("/" + name + ".png"), 1);
			result.addRegion(0, 0, 40, 56);
		}
		return result;
	}

	/** Five 36x36 faces: normal, happy, sad, upset, beaten. */
	public static Button loadPortraitTiles(String path) {
		return loadStrip(path, 5, 36, 36);
	}

	public static Button loadQfrPortraitTiles() {
		return loadPortraitTiles("/npc_QFR_head_Tile.png");
	}

	public static Button loadAtbPortraitTiles() {
		return loadPortraitTiles("/npc_ATB_head_Tile.png");
	}

	public static Button loadSxmPortraitTiles() {
		return loadPortraitTiles("/npc_SXM_head_Tile.png");
	}

	public static Button loadWmPortraitTiles() {
		return loadPortraitTiles("/npc_WM_head_Tile.png");
	}

	public static Button loadSlbsPortraitTiles() {
		return loadPortraitTiles("/npc_SLBS_head_Tile.png");
	}

	/** One region of /level_icon_Tile.png. */
	public static Button loadIconTile(int x, int y, int w, int h) {
		Button result = new Button();
		result.setImage(SaveStore.loadImage("/level_icon_Tile.png"), 1);
		result.addRegion(x, y, w, h);
		return result;
	}

	public static Button createButtonA() {
		return loadIconTile(0, 0, 32, 32);
	}

	public static Button createButtonB() {
		return loadIconTile(32, 0, 32, 32);
	}

	public static Button createButtonBackdrop() {
		return loadIconTile(64, 0, 32, 32);
	}

	public static Button createButtonBegin() {
		return loadIconTile(96, 0, 32, 32);
	}

	public static Button createButtonOk() {
		return loadIconTile(128, 0, 32, 32);
	}

	/** F, G and H are the three house styles (and the wood, fish and ore pictures). */
	public static Button createButtonF() {
		return loadIconTile(0, 32, 48, 48);
	}

	public static Button createButtonG() {
		return loadIconTile(48, 32, 48, 48);
	}

	public static Button createButtonH() {
		return loadIconTile(96, 32, 48, 48);
	}

	/** An image cut into count regions of w x h side by side, left to right. */
	public static Button loadStrip(String path, int count, int w, int h) {
		Button result = new Button();
		result.setImage(SaveStore.loadImage(path), count);
		for (int i = 0; i < count; i++) {
			result.addRegion(i * w, 0, w, h);
		}
		return result;
	}

	/** The seven gods, 24x32 each. */
	public static Button loadGodTiles() {
		return loadStrip("/god_Tile.png", 7, 24, 32);
	}

	/** The six item pieces, 24x24 each (3 and 4 are the two barrier directions). */
	public static Button loadItemTiles() {
		return loadStrip("/item_Tile.png", 6, 24, 24);
	}

	/** The fourteen item cards, 40x50 each. */
	public static Button loadCardTiles() {
		return loadStrip("/card_Tile.png", 14, 40, 50);
	}

	// ########### Sprites #############

	/** The four zero-filled arrays of a Sprite have the shape of its rows. */
	private static int[][] zeros(int[][] rows) {
		int[][] result = new int[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			result[i] = new int[rows[i].length];
		}
		return result;
	}

	private static AnimLayer emptyLayer() {
		AnimLayer animLayer = new AnimLayer(0);
		animLayer.frames = new int[1][];
		animLayer.setFrame(new int[0], 0);
		return animLayer;
	}

	private static Sprite newSprite(PartModel partModel, int[][] rows) {
		return new Sprite(partModel, emptyLayer(), rows, zeros(rows), zeros(rows), zeros(rows), zeros(rows));
	}

	/**
	 * Part i is region i at (dx,dy) and frame i shows part i alone. The rows take the frames in
	 * order: rowLengths {4,1} makes row 0 of frames 0-3 and row 1 of frame 4.
	 */
	public static Sprite buildSheet(Button tiles, int count, int dx, int dy, int[] rowLengths) {
		PartModel partModel = new PartModel(count, tiles);
		for (int i = 0; i < count; i++) {
			partModel.addPart(dx, dy, i, 0);
		}
		partModel.frames = new int[count][];
		for (int i = 0; i < count; i++) {
			partModel.setFrame(new int[]{i}, i);
		}
		int[][] rows = new int[rowLengths.length][];
		int frame = 0;
		for (int r = 0; r < rows.length; r++) {
			rows[r] = new int[rowLengths[r]];
			for (int s = 0; s < rowLengths[r]; s++) {
				rows[r][s] = frame++;
			}
		}
		return newSprite(partModel, rows);
	}

	/**
	 * Row = tier (0 unowned, 1-5 owner's character, 6 special), 13 steps: 0 empty lot, 1-9 house
	 * of style s and level l at 1 + 3s + l, 10-12 lumber mill, boat, mine; row 6 steps 0-5 are the
	 * bank, quiz, shop, prison, chance and hospital tiles. Rows 1-5 add the owner's flag.
	 */
	public static Sprite buildHouseSprite(Button tiles) {
		PartModel partModel = new PartModel(24, tiles);
		for (int i = 0; i < 19; i++) {
			partModel.addPart(-16, -28, i, 0);
		}
		for (int i = 0; i < 5; i++) {
			partModel.addPart(8, -36, 19 + i, 0);
		}
		partModel.frames = new int[7 * 13][];
		int[][] rows = new int[7][13];
		for (int t = 0; t < 7; t++) {
			for (int s = 0; s < 13; s++) {
				int building = s;
				if (t == 6) {
					building = s < 6 ? 13 + s : 0;
				}
				if (t >= 1 && t <= 5) {
					partModel.setFrame(new int[]{building, 18 + t}, t * 13 + s);
				} else {
					partModel.setFrame(new int[]{building}, t * 13 + s);
				}
				rows[t][s] = t * 13 + s;
			}
		}
		return newSprite(partModel, rows);
	}

	/** Row = tier of the owner; rows 1-5 add the owner's flag. */
	public static Sprite buildCastleSprite(Button tiles) {
		PartModel partModel = new PartModel(6, tiles);
		partModel.addPart(-32, -40, 0, 0);
		for (int i = 1; i < 6; i++) {
			partModel.addPart(20, -48, i, 0);
		}
		partModel.frames = new int[7][];
		int[][] rows = new int[7][1];
		for (int t = 0; t < 7; t++) {
			if (t >= 1 && t <= 5) {
				partModel.setFrame(new int[]{0, t}, t);
			} else {
				partModel.setFrame(new int[]{0}, t);
			}
			rows[t][0] = t;
		}
		return newSprite(partModel, rows);
	}

	public static MenuScreen buildMap(Button tiles, boolean repeatX, boolean repeatY) {
		// The map is one picture, shown once in either direction.
		return new MenuScreen(buildSheet(tiles, 1, 0, 0, new int[]{1}), MAP_WIDTH, MAP_HEIGHT);
	}

	/** Rows 0-3 walk facing 0-3 (4 steps), rows 4-6 are poses 1-3 (uses a card, cheers, is hit). */
	public static Sprite buildRoleSprite(Button tiles) {
		return buildSheet(tiles, 19, -12, -30, new int[]{4, 4, 4, 4, 1, 1, 1});
	}

	public static Sprite createQfrSprite(Button tiles) {
		return buildRoleSprite(tiles);
	}

	public static Sprite createAtbSprite(Button tiles) {
		return buildRoleSprite(tiles);
	}

	public static Sprite createSxmSprite(Button tiles) {
		return buildRoleSprite(tiles);
	}

	public static Sprite createWmSprite(Button tiles) {
		return buildRoleSprite(tiles);
	}

	public static Sprite createSlbsSprite(Button tiles) {
		return buildRoleSprite(tiles);
	}

	/** The main-city statue, standing on its node. */
	public static Sprite buildStatue(Button tiles) {
		return buildSheet(tiles, 1, -20, -50, new int[]{1});
	}

	public static Sprite createQfrStatue(Button tiles) {
		return buildStatue(tiles);
	}

	public static Sprite createAtbStatue(Button tiles) {
		return buildStatue(tiles);
	}

	public static Sprite createSxmStatue(Button tiles) {
		return buildStatue(tiles);
	}

	public static Sprite createWmStatue(Button tiles) {
		return buildStatue(tiles);
	}

	public static Sprite createSlbsStatue(Button tiles) {
		return buildStatue(tiles);
	}

	/** One row per expression (Player.headFrame 0-4). */
	public static Sprite buildPortrait(Button tiles) {
		return buildSheet(tiles, 5, 0, 0, new int[]{1, 1, 1, 1, 1});
	}

	public static Sprite createQfrPortrait(Button tiles) {
		return buildPortrait(tiles);
	}

	public static Sprite createAtbPortrait(Button tiles) {
		return buildPortrait(tiles);
	}

	public static Sprite createSxmPortrait(Button tiles) {
		return buildPortrait(tiles);
	}

	public static Sprite createWmPortrait(Button tiles) {
		return buildPortrait(tiles);
	}

	public static Sprite createSlbsPortrait(Button tiles) {
		return buildPortrait(tiles);
	}

	public static Sprite createSpriteA(Button tiles) {
		return buildSheet(tiles, 1, 0, 0, new int[]{1});
	}

	public static Sprite createSpriteB(Button tiles) {
		return buildSheet(tiles, 1, 0, 0, new int[]{1});
	}

	public static Sprite createSpriteBackdrop(Button tiles) {
		return buildSheet(tiles, 1, 0, 0, new int[]{1});
	}

	public static Sprite createSpriteBegin(Button tiles) {
		return buildSheet(tiles, 1, 0, 0, new int[]{1});
	}

	public static Sprite createSpriteOk(Button tiles) {
		return buildSheet(tiles, 1, 0, 0, new int[]{1});
	}

	public static Sprite createSpriteF(Button tiles) {
		return buildSheet(tiles, 1, -24, -24, new int[]{1});
	}

	public static Sprite createSpriteG(Button tiles) {
		return buildSheet(tiles, 1, -24, -24, new int[]{1});
	}

	public static Sprite createSpriteH(Button tiles) {
		return buildSheet(tiles, 1, -24, -24, new int[]{1});
	}

	/** Row = god type 0-6. */
	public static Sprite createGodSprite(Button tiles) {
		return buildSheet(tiles, 7, -12, -30, new int[]{1, 1, 1, 1, 1, 1, 1});
	}

	/** Row = item type 0-5. */
	public static Sprite createItemSprite(Button tiles) {
		return buildSheet(tiles, 6, -12, -20, new int[]{1, 1, 1, 1, 1, 1});
	}

	/** Row 0, step = card id 0-13. */
	public static Sprite createCardSprite(Button tiles) {
		return buildSheet(tiles, 14, 0, 0, new int[]{14});
	}
}
