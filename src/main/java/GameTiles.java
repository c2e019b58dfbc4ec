/**
 * Builds the game's interface graphics in two steps. Each loadXTiles method reads one image
 * through SaveStore.loadImage and records numbered rectangles on a new Button. Each buildXModel
 * method takes such a Button and returns a Sprite built from a PartModel, an empty AnimLayer and
 * five int tables. The class holds no state, and every call builds new objects. In every method
 * the count passed to setImage or to the PartModel constructor equals the number of addRegion or
 * addPart calls that follow, so a change to one needs the other changed too. The third addPart
 * arguments in a builder stay below the region count of the loader with the same name, so each
 * builder is paired with that loader's Button.
 */
public final class GameTiles {
    // ########## Tiles #############
    public static final Button loadTitleTiles(){
        Button result = new Button();
        // The addRegion arguments read as x, y, width and height: the second region starts at x
        // 240, exactly where the 240-wide first one ends.
        result.setImage(SaveStore.loadImage("/title_Tile.png"),6);
        result.addRegion(0, 0, 240, 47);
        // The two small pieces at x 240 stack vertically: 27 high from y 0, then 21 high from y
        // 27.
        result.addRegion(240, 0, 23, 27);
        result.addRegion(240, 27, 23, 21);
        result.addRegion(263, 0, 24, 22);
        result.addRegion(263, 34, 15, 11);
        result.addRegion(263, 22, 18, 12);
        // buildTitleModel places all six of these regions, numbered 0x00 to 0x05 in its parts.
        return result;
    }

    public static final Button loadTitleMenuTiles(){
        // The pieces on the y 20 row are contiguous: 1+31=32, 32+31=63, 63+34=97, 97+27=124,
        // 124+23=147 and 147+53=200. They are added out of left-to-right order, and the 240 by 20
        // strip at y 0 is fifth.
        Button result = new Button();
        result.setImage(SaveStore.loadImage("/title_menu_Tile.png"),8);
        result.addRegion(200, 20, 47, 45);
        result.addRegion(1, 20, 31, 27);
        result.addRegion(124, 20, 23, 28);
        result.addRegion(97, 20, 27, 27);
        // Reordering these calls changes which region sits at each position 0 to 7, the range that
        // buildTitleMenuModel's parts use.
        result.addRegion(0, 0, 240, 20);
        result.addRegion(147, 20, 53, 39);
        result.addRegion(63, 20, 34, 36);
        result.addRegion(32, 20, 31, 32);
        return result;
    }

    public static final Button loadHandTiles(){
        Button result = new Button();
        // Two pieces side by side; the second starts at x 23, right after the first's width of 23.
        result.setImage(SaveStore.loadImage("/hand_Tile.png"),2);
        result.addRegion(0, 0, 23, 22);
        result.addRegion(23, 0, 23, 18);
        return result;
    }

    public static final Button loadTalkBarTiles(){
        Button result = new Button();
        // One region covering 184 by 87 from the origin.
        result.setImage(SaveStore.loadImage("/talk_bar_Tile.png"),1);
        result.addRegion(0, 0, 184, 87);
        return result;
    }

    public static final Button loadHeadTiles(){
        Button result = new Button();
        // Six cells of 50 by 32 sit on two rows at y 0 and 32. One larger 54 by 36 piece makes
        // seven regions.
        result.setImage(SaveStore.loadImage("/head_Tile.png"),7);
        result.addRegion(0, 0, 50, 32);
        result.addRegion(50, 0, 50, 32);
        result.addRegion(100, 0, 50, 32);
        result.addRegion(0, 32, 50, 32);
        result.addRegion(50, 32, 47, 32);
        // This piece starts at x 97, where the 47-wide region before it ends (50 + 47). It is 54
        // by 36, larger than the other cells.
        result.addRegion(97, 32, 54, 36);
        // The fourth cell of the top row, at x 150, is added last, after the row at y 32.
        result.addRegion(150, 0, 50, 32);

        return result;
    }

    public static final Button load3pTiles(){
        Button result = new Button();
        // Three 15-high pieces in a row at x 0, 22 and 44; the last is 21 wide instead of 22.
        result.setImage(SaveStore.loadImage("/3p_Tile.png"),3);
        result.addRegion(0, 0, 22, 15);
        result.addRegion(22, 0, 22, 15);
        result.addRegion(44, 0, 21, 15);
        return result;
    }

    public static final Button loadMenuStrTiles(){
        Button result = new Button();
        // Nine pieces along one strip at y 0, with heights between 18 and 23.
        result.setImage(SaveStore.loadImage("/menuStr_Tile.png"),9);
        result.addRegion(0, 0, 51, 20);
        result.addRegion(51, 0, 53, 19);
        result.addRegion(104, 0, 51, 21);
        result.addRegion(155, 0, 43, 21);
        result.addRegion(198, 0, 42, 19);
        result.addRegion(240, 0, 42, 18);
        // The last three calls are out of sheet order. The strip runs 240+42=282, 282+46=328 and
        // 328+42=370, yet the piece at 282 is added ninth, after those at 328 and 370.
        result.addRegion(328, 0, 42, 23);
        result.addRegion(370, 0, 51, 22);
        result.addRegion(282, 0, 46, 21);
        return result;
    }

    public static final Button loadMenuStrArrayTiles(){
        Button result = new Button();
        // Two 16 by 13 pieces side by side.
        result.setImage(SaveStore.loadImage("/menuStrArray_Tile.png"),2);
        result.addRegion(0, 0, 16, 13);
        result.addRegion(16, 0, 16, 13);
        return result;
    }

    public static final Button loadButtonTiles(){
        Button result = new Button();
        // Two 16 by 15 pieces side by side at x 0 and 16.
        result.setImage(SaveStore.loadImage("/button_Tile.png"),2);
        result.addRegion(0, 0, 16, 15);
        result.addRegion(16, 0, 16, 15);
        return result;
    }

    public static final Button loadNumberTiles(){
        Button result = new Button();
        // Ten 9 by 9 cells in one row, the k-th call at x = 9k. For example, the eighth call
        // (position 7) is the cell at x 63.
        result.setImage(SaveStore.loadImage("/number_Tile.png"),10);
        result.addRegion(0, 0, 9, 9);
        result.addRegion(9, 0, 9, 9);
        result.addRegion(18, 0, 9, 9);
        result.addRegion(27, 0, 9, 9);
        result.addRegion(36, 0, 9, 9);
        result.addRegion(45, 0, 9, 9);
        result.addRegion(54, 0, 9, 9);
        result.addRegion(63, 0, 9, 9);
        result.addRegion(72, 0, 9, 9);
        result.addRegion(81, 0, 9, 9);
        return result;
    }

    public static final Button loadStoneTiles(){
        Button result = new Button();
        // Six 32 by 33 cells in a row, the k-th at x = 32k: 0, 32, 64, 96, 128 and 160.
        result.setImage(SaveStore.loadImage("/stone_Tile.png"),6);
        result.addRegion(0, 0, 32, 33);
        result.addRegion(32, 0, 32, 33);
        result.addRegion(64, 0, 32, 33);
        result.addRegion(96, 0, 32, 33);
        result.addRegion(128, 0, 32, 33);
        result.addRegion(160, 0, 32, 33);
        return result;
    }

    public static final Button loadBankTiles(){
        Button result = new Button();
        // Thirteen pieces of varying size. The first three are 65-high columns added at x 0, 24
        // and then 11, so the 13-wide middle column at x 11 comes third.
        result.setImage(SaveStore.loadImage("/bank_Tile.png"),13);
        result.addRegion(0, 0, 11, 65);
        result.addRegion(24, 0, 10, 65);
        result.addRegion(11, 0, 13, 65);
        // These two 19 by 19 pieces start below the 65-high columns, at y 65 and 67.
        result.addRegion(0, 65, 19, 19);
        result.addRegion(19, 67, 19, 19);
        result.addRegion(50, 67, 12, 7);
        result.addRegion(38, 67, 12, 7);
        // Two wide pieces of about 47 by 24 are stacked at x 34. Below them, three narrow 19-high
        // pieces start at x 34, 62 and 48, again out of left-to-right order.
        result.addRegion(34, 0, 47, 24);
        result.addRegion(34, 24, 48, 24);
        result.addRegion(34, 48, 14, 19);
        result.addRegion(62, 48, 17, 19);
        result.addRegion(48, 48, 14, 19);
        result.addRegion(62, 67, 18, 12);
        return result;
    }

    public static final Button loadHeadStateTiles(){
        Button result = new Button();
        // The first seven calls are 34 by 34 cells at scattered positions. The last seven are
        // small pieces from the top-left corner, between 5 and 9 high. buildHeadStateModel splits
        // its sequences along the same seven-and-seven line.
        result.setImage(SaveStore.loadImage("/head_state_Tile.png"),14);
        result.addRegion(0, 16, 34, 34);
        result.addRegion(42, 0, 34, 34);
        result.addRegion(104, 34, 34, 34);
        result.addRegion(36, 34, 34, 34);
        result.addRegion(76, 0, 34, 34);
        result.addRegion(70, 34, 34, 34);
        result.addRegion(110, 0, 34, 34);
        result.addRegion(0, 0, 11, 7);
        result.addRegion(11, 0, 17, 9);
        result.addRegion(32, 7, 7, 7);
        result.addRegion(0, 8, 10, 7);
        result.addRegion(10, 9, 8, 7);
        result.addRegion(18, 9, 12, 5);
        result.addRegion(28, 0, 14, 5);

        return result;
    }

    public static final Button loadAutoRunTiles() {
        Button result = new Button();
        // Two 20-high pieces: 18 wide at x 0 and 20 wide at x 18.
        result.setImage(SaveStore.loadImage("/autoRun_Tile.png"), 2);
        result.addRegion(0, 0, 18, 20);
        result.addRegion(18, 0, 20, 20);
        return result;
    }

    public static final Button loadComputerTiles() {
        Button result = new Button();
        // One 24 by 25 region at the origin.
        result.setImage(SaveStore.loadImage("/computer_Tile.png"), 1);
        result.addRegion(0, 0, 24, 25);
        return result;
    }

    public static final Button loadShopResTiles() {
        Button result = new Button();
        // Two 12 by 7 pieces at y 49 come first, then four larger ones. buildShopResModel adds the
        // sixth (29 by 32 at x 24) to three frames alongside another part.
        result.setImage(SaveStore.loadImage("/shop_res_Tile.png"), 6);
        result.addRegion(0, 49, 12, 7);
        result.addRegion(12, 49, 12, 7);
        result.addRegion(0, 0, 23, 27);
        result.addRegion(0, 27, 24, 22);
        result.addRegion(24, 32, 23, 21);
        result.addRegion(24, 0, 29, 32);
        return result;
    }

    public static final Button loadPlayStateTiles() {
        Button result = new Button();
        // A 29 by 26 piece followed by three 34 by 34 cells; buildPlayStateModel reverses this
        // order when it numbers its parts.
        result.setImage(SaveStore.loadImage("/play_state_Tile.png"), 4);
        result.addRegion(0, 0, 29, 26);
        result.addRegion(29, 0, 34, 34);
        result.addRegion(0, 34, 34, 34);
        result.addRegion(34, 34, 34, 34);
        return result;
    }

    public static final Button loadTmpStateTiles() {
        Button result = new Button();
        // A 25 by 28 piece and an 18 by 18 piece side by side.
        result.setImage(SaveStore.loadImage("/tmp_state_Tile.png"), 2);
        result.addRegion(0, 0, 25, 28);
        result.addRegion(25, 0, 18, 18);
        return result;
    }

    public static final Button loadPochanTiles() {
        Button result = new Button();
        // A single 197 by 146 region from the origin.
        result.setImage(SaveStore.loadImage("/pochan_Tile.png"), 1);
        result.addRegion(0, 0, 197, 146);
        return result;
    }

    public static final Button loadGameLoseTiles() {
        Button result = new Button();
        // A single 229 by 126 region from the origin.
        result.setImage(SaveStore.loadImage("/gameLose_Tile.png"), 1);
        result.addRegion(0, 0, 229, 126);
        return result;
    }

    public static final Button loadGameWinTiles() {
        Button result = new Button();
        // A single 220 by 147 region from the origin.
        result.setImage(SaveStore.loadImage("/gameWin_Tile.png"), 1);
        result.addRegion(0, 0, 220, 147);
        return result;
    }

    public static final Button loadSubMenuTiles() {
        Button result = new Button();
        // Five 79 by 24 bars are stacked at y 0, 24, 48, 72 and 96. Four smaller pieces follow on
        // the rows at y 120 and 144, again not left to right (x 24 comes before x 0).
        result.setImage(SaveStore.loadImage("/subMenu_Tile.png"), 9);
        result.addRegion(0, 0, 79, 24);
        result.addRegion(0, 24, 79, 24);
        result.addRegion(0, 48, 79, 24);
        result.addRegion(0, 72, 79, 24);
        result.addRegion(0, 96, 79, 24);
        result.addRegion(24, 120, 42, 24);
        result.addRegion(0, 144, 41, 24);
        result.addRegion(0, 120, 24, 23);
        result.addRegion(41, 144, 24, 24);
        return result;
    }

    public static final Button loadMainCityTiles() {
        Button result = new Button();
        // Three pieces are added right to left, at x 77, 39 and 0. The widths line up: 0+39=39 and
        // 39+38=77.
        result.setImage(SaveStore.loadImage("/main_City_Tile.png"), 3);
        result.addRegion(77, 0, 53, 38);
        result.addRegion(39, 0, 38, 45);
        result.addRegion(0, 0, 39, 52);
        return result;
    }

    public static final Button loadStoneLittleTiles() {
        Button result = new Button();
        // A 15 by 14 piece and a 24 by 15 piece side by side.
        result.setImage(SaveStore.loadImage("/stone_little_Tile.png"), 2);
        result.addRegion(0, 0, 15, 14);
        result.addRegion(15, 0, 24, 15);
        return result;
    }

    public static final Button loadLoad2Tiles() {
        Button result = new Button();
        // Nine pieces arranged in rows near y 0, 31, 56 and 81, two or three per row.
        result.setImage(SaveStore.loadImage("/load2_Tile.png"), 9);
        result.addRegion(0, 0, 34, 31);
        result.addRegion(34, 0, 33, 31);
        result.addRegion(0, 31, 18, 26);
        result.addRegion(18, 31, 20, 26);
        result.addRegion(0, 56, 18, 25);
        result.addRegion(18, 57, 18, 25);
        result.addRegion(36, 57, 19, 25);
        result.addRegion(0, 81, 18, 24);
        result.addRegion(18, 82, 17, 24);
        return result;
    }



    // ########### Sprites #############
    public static final Sprite buildTitleModel(Button tiles) {
        // The first five parts use regions 1 to 5, paired at x 83 and 153 on y 3 and y 29. The 240
        // by 47 region 0 comes last, at (0,-1).
        PartModel partModel = new PartModel(6,tiles);
        // The fourth addPart argument is 0x00 in every part built in this class.
        partModel.addPart( 11,  1, 0x01, 0x00);
        partModel.addPart( 83,  3, 0x02, 0x00);
        partModel.addPart(153,  3, 0x03, 0x00);
        partModel.addPart( 83, 29, 0x04, 0x00);
        partModel.addPart(153, 29, 0x05, 0x00);
        partModel.addPart(  0, -1, 0x00, 0x00);
        // The frames array is allocated before any setFrame call, with one slot for each frame
        // index set below. Its single frame lists all six parts, ending with the region 0 part.
        partModel.frames = new int[1][];
        partModel.setFrame(new int[]{0,1,2,3,4,5}, 0);
        // Every builder in this class builds this same empty layer: constructor argument 0, one
        // frame slot, and frame 0 set to an empty array.
        AnimLayer animLayer = new AnimLayer(0);
        animLayer.frames = new int[1][];
        animLayer.setFrame(new int[0], 0);
        // The third argument lists partModel frame numbers, one row per sequence; here the single
        // row holds frame 0. The other four tables copy its row lengths and hold only zeros, as
        // new int[n] rows do in every other builder.
        return new Sprite(
            partModel,
            animLayer,
            new int[][]{ new int[]{0} },
            new int[][]{ new int[]{0} },
            new int[][]{ new int[]{0} },
            new int[][]{ new int[]{0} },
            new int[][]{ new int[]{0} }
        );
    }

    public static final Sprite buildTitleMenuModel(Button tiles) {
        // Parts 0-4 are the base layout. Parts 5-8 reuse the regions of parts 0-3 at other y
        // values, for example region 0 from -62 to -54 and region 1 from -36 to -44. Part 9 is
        // region 5 at (4,-55), and parts 10, 11, 13 and 14 place regions 6 and 7 higher up.
        PartModel partModel = new PartModel(15,tiles);
        partModel.addPart( 10,-62, 0x00, 0x00);
        partModel.addPart( 68,-36, 0x01, 0x00);
        partModel.addPart(106,-38, 0x02, 0x00);
        partModel.addPart(138,-36, 0x03, 0x00);
        partModel.addPart(  0,-20, 0x04, 0x00);

        partModel.addPart( 10,-54, 0x00, 0x00);
        partModel.addPart( 68,-44, 0x01, 0x00);
        partModel.addPart(106,-44, 0x02, 0x00);
        partModel.addPart(138,-43, 0x03, 0x00);
        partModel.addPart(  4,-55, 0x05, 0x00);

        partModel.addPart( 37,-113, 0x06, 0x00);
        partModel.addPart( 72,-133, 0x07, 0x00);
        // Part 12 repeats part 0 exactly (region 0 at 10,-62); frame 7 uses it where frames 4-6
        // use part 9.
        partModel.addPart( 10,-62, 0x00, 0x00);

        partModel.addPart( 17,-91, 0x07, 0x00);
        partModel.addPart( 46,-121, 0x06, 0x00);
        partModel.frames = new int[10][];
        // Frames 0-3 start from the base parts and swap in moved copies. Frame 1 replaces parts 0
        // and 1 with 5 and 6, frame 2 replaces parts 0 and 2 with 5 and 7, and frame 3 replaces
        // parts 0 and 3 with 5 and 8.
        partModel.setFrame(new int[]{0,1,2,3,4}, 0);
        partModel.setFrame(new int[]{5,6,2,3,4}, 1);
        partModel.setFrame(new int[]{5,1,7,3,4}, 2);
        partModel.setFrame(new int[]{5,1,2,8,4}, 3);
        // Frames 4-9 keep parts 1-4 and lead with part 9 (or part 12 in frame 7). Frames 4 and 5
        // append a region 6 or region 7 part, and frames 8 and 9 append one of each.
        partModel.setFrame(new int[]{9,1,2,3,4,10}, 4);
        partModel.setFrame(new int[]{9,1,2,3,4,11}, 5);
        partModel.setFrame(new int[]{9,1,2,3,4}, 6);
        partModel.setFrame(new int[]{12,1,2,3,4}, 7);
        partModel.setFrame(new int[]{9,1,2,3,4,13,10}, 8);
        partModel.setFrame(new int[]{9,1,2,3,4,14,11}, 9);
        AnimLayer animLayer = new AnimLayer(0);
        animLayer.frames = new int[1][];
        animLayer.setFrame(new int[0], 0);
        // The first sequence steps through frames 0-3 once each. The second and third hold most
        // frames for two entries (0,0,4,4,5,5,6 and 0,7,8,8,9,9,6) and both end on frame 6, so the
        // zero tables use row lengths 4, 7 and 7.
        return new Sprite(
            partModel,
            animLayer,
            new int[][]{
                new int[]{0,1,2,3},
                new int[]{0,0,4,4,5,5,6},
                new int[]{0,7,8,8,9,9,6},
            },
            new int[][]{ new int[4], new int[7], new int[7] },
            new int[][]{ new int[4], new int[7], new int[7] },
            new int[][]{ new int[4], new int[7], new int[7] },
            new int[][]{ new int[4], new int[7], new int[7] }
        );
    }

    public static final Sprite buildHandModel(Button tiles) {
        // Two parts, one per region, the second shifted to (-4,2). Frame k shows only part k, and
        // the single sequence steps from frame 0 to frame 1.
        PartModel partModel = new PartModel(2,tiles);
        partModel.addPart(  0,  0, 0x00, 0x00);
        partModel.addPart( -4,  2, 0x01, 0x00);
        partModel.frames = new int[2][];
        partModel.setFrame(new int[]{0}, 0);
        partModel.setFrame(new int[]{1}, 1);
        AnimLayer animLayer = new AnimLayer(0);
        animLayer.frames = new int[1][];
        animLayer.setFrame(new int[0], 0);
        return new Sprite(
            partModel,
            animLayer,
            new int[][]{ new int[]{0,1} },
            new int[][]{ new int[2] },
            new int[][]{ new int[2] },
            new int[][]{ new int[2] },
            new int[][]{ new int[2] }
        );
    }

    public static final Sprite buildTalkBarModel(Button tiles) {
        // One part at (1,1). A new int[1] row is {0}, so each table holds a single zero and the
        // only sequence shows frame 0.
        PartModel partModel = new PartModel(1,tiles);
        partModel.addPart(  1,  1, 0x00, 0x00);
        partModel.frames = new int[1][];
        partModel.setFrame(new int[]{0}, 0);
        AnimLayer animLayer = new AnimLayer(0);
        animLayer.frames = new int[1][];
        animLayer.setFrame(new int[0], 0);
        return new Sprite(
            partModel,
            animLayer,
            new int[][]{ new int[1] },
            new int[][]{ new int[1] },
            new int[][]{ new int[1] },
            new int[][]{ new int[1] },
            new int[][]{ new int[1] }
        );
    }

    public static final Sprite buildHeadModel(Button tiles) {
        // Part 1, the 54 by 36 region 5 at (0,0), is shared by frames 0-4. Part numbers do not
        // follow region numbers: part 3 uses region 3, but part 4 uses region 2.
        PartModel partModel = new PartModel(7,tiles);
        partModel.addPart(  2,  2, 0x00, 0x00);
        partModel.addPart(  0,  0, 0x05, 0x00);
        partModel.addPart(  2,  2, 0x01, 0x00);
        partModel.addPart(  2,  2, 0x03, 0x00);
        partModel.addPart(  2,  2, 0x02, 0x00);
        // This part sits at x 4 rather than 2; its region 4 is the 47-wide cell.
        partModel.addPart(  4,  2, 0x04, 0x00);
        partModel.addPart(  2,  2, 0x06, 0x00);
        partModel.frames = new int[6][];
        // In frames 0-4 the shared part 1 is listed second, after that frame's own part. Frame 5
        // is part 6 (region 6) alone.
        partModel.setFrame(new int[]{0,1}, 0);
        partModel.setFrame(new int[]{2,1}, 1);
        partModel.setFrame(new int[]{3,1}, 2);
        partModel.setFrame(new int[]{4,1}, 3);
        partModel.setFrame(new int[]{5,1}, 4);
        partModel.setFrame(new int[]{6}, 5);
        AnimLayer animLayer = new AnimLayer(0);
        animLayer.frames = new int[1][];
        animLayer.setFrame(new int[0], 0);
        // Frames 0-4 form the first sequence and frame 5 the second, hence row lengths 5 and 1 in
        // the zero tables.
        return new Sprite(
            partModel,
            animLayer,
            new int[][]{
                new int[]{0,1,2,3,4},
                new int[]{5},
            },
            new int[][]{ new int[5], new int[1] },
            new int[][]{ new int[5], new int[1] },
            new int[][]{ new int[5], new int[1] },
            new int[][]{ new int[5], new int[1] }
        );
    }

    public static final Sprite build3pModel(Button tiles) {
        // The offsets equal minus half of each region's size under Java integer division: 22/2 =
        // 11, 21/2 = 10 and 15/2 = 7.
        PartModel partModel = new PartModel(3,tiles);
        partModel.addPart(-11, -7, 0x00, 0x00);
        partModel.addPart(-11, -7, 0x01, 0x00);
        partModel.addPart(-10, -7, 0x02, 0x00);
        partModel.frames = new int[3][];
        partModel.setFrame(new int[]{0}, 0);
        partModel.setFrame(new int[]{1}, 1);
        partModel.setFrame(new int[]{2}, 2);
        AnimLayer animLayer = new AnimLayer(0);
        animLayer.frames = new int[1][];
        animLayer.setFrame(new int[0], 0);
        return new Sprite(
            partModel,
            animLayer,
            new int[][]{ new int[]{0,1,2} },
            new int[][]{ new int[3] },
            new int[][]{ new int[3] },
            new int[][]{ new int[3] },
            new int[][]{ new int[3] }
        );
    }

    public static final Sprite buildMenuStrModel(Button tiles) {
        // Eleven parts make seven two-part frames. Region 1 appears in three parts, at (51,12),
        // (0,0) and (51,4).
        PartModel partModel = new PartModel(11,tiles);
        partModel.addPart(0, 0, 0x00, 0x00);
        partModel.addPart(51, 12, 0x01, 0x00);

        partModel.addPart(0, 0, 0x02, 0x00);
        partModel.addPart(0, 0, 0x01, 0x00);
        partModel.addPart(56, 12, 0x03, 0x00);
        partModel.addPart(53, 10, 0x08, 0x00);

        partModel.addPart(3, 3, 0x06, 0x00);
        partModel.addPart(46, 4, 0x07, 0x00);

        partModel.addPart(54, 12, 0x04, 0x00);
        partModel.addPart(3, 4, 0x05, 0x00);
        partModel.addPart(51, 4, 0x01, 0x00);
        partModel.frames = new int[7][];
        partModel.setFrame(new int[]{0,1}, 0);
        partModel.setFrame(new int[]{2,1}, 1);
        // Frames 2, 3 and 5 share part 3 (region 1 at the origin). Their second part differs:
        // region 3, region 8 or region 4.
        partModel.setFrame(new int[]{3,4}, 2);
        partModel.setFrame(new int[]{3,5}, 3);
        // Frames 4 and 6 use their own pairs: regions 6 and 7 at y 3-4, then regions 5 and 1 at y
        // 4.
        partModel.setFrame(new int[]{6,7}, 4);
        partModel.setFrame(new int[]{3,8}, 5);
        partModel.setFrame(new int[]{9,10}, 6);
        AnimLayer animLayer = new AnimLayer(0);
        animLayer.frames = new int[1][];
        animLayer.setFrame(new int[0], 0);
        // Seven one-entry sequences, with sequence k showing only frame k.
        return new Sprite(
            partModel,
            animLayer,
            new int[][]{
                new int[]{0},
                new int[]{1},
                new int[]{2},
                new int[]{3},
                new int[]{4},
                new int[]{5},
                new int[]{6},
            },
            new int[][]{ new int[1], new int[1], new int[1], new int[1], new int[1], new int[1], new int[1] },
            new int[][]{ new int[1], new int[1], new int[1], new int[1], new int[1], new int[1], new int[1] },
            new int[][]{ new int[1], new int[1], new int[1], new int[1], new int[1], new int[1], new int[1] },
            new int[][]{ new int[1], new int[1], new int[1], new int[1], new int[1], new int[1], new int[1] }
        );
    }

    public static final Sprite buildMenuStrArrayModel(Button tiles) {
        // Frame 0 places the two regions at x -22 and 110, and frame 1 at -24 and 112, so frame 1
        // spreads the pair 2 pixels further out on each side.
        PartModel partModel = new PartModel(4,tiles);
        partModel.addPart(-22, 8, 0x00, 0x00);
        partModel.addPart(110, 8, 0x01, 0x00);

        partModel.addPart(-24, 8, 0x00, 0x00);
        partModel.addPart(112, 8, 0x01, 0x00);
        partModel.frames = new int[2][];
        partModel.setFrame(new int[]{0,1}, 0);
        partModel.setFrame(new int[]{2,3}, 1);
        AnimLayer animLayer = new AnimLayer(0);
        animLayer.frames = new int[1][];
        animLayer.setFrame(new int[0], 0);
        // The sequence holds frame 0 for five entries and frame 1 for five, ten in all, matching
        // the new int[10] rows below.
        return new Sprite(
            partModel,
            animLayer,
            new int[][]{ new int[]{0,0,0,0,0,1,1,1,1,1} },
            new int[][]{ new int[10] },
            new int[][]{ new int[10] },
            new int[][]{ new int[10] },
            new int[][]{ new int[10] }
        );
    }

    public static final Sprite buildButtonModel(Button tiles) {
        // Two parts at the same y of -16 but with x offsets of 1 and -16; frame k shows part k.
        PartModel partModel = new PartModel(2,tiles);
        partModel.addPart(  1,-16, 0x00, 0x00);
        partModel.addPart(-16,-16, 0x01, 0x00);
        partModel.frames = new int[2][];
        partModel.setFrame(new int[]{0}, 0);
        partModel.setFrame(new int[]{1}, 1);
        AnimLayer animLayer = new AnimLayer(0);
        animLayer.frames = new int[1][];
        animLayer.setFrame(new int[0], 0);
        return new Sprite(
            partModel,
            animLayer,
            new int[][]{ new int[]{0,1} },
            new int[][]{ new int[2] },
            new int[][]{ new int[2] },
            new int[][]{ new int[2] },
            new int[][]{ new int[2] }
        );
    }

    public static final Sprite buildNumberModel(Button tiles) {
        // Ten parts at the origin, with part k using region k and frame k showing part k. So a
        // frame number equals the region number it uses: frame 7 uses region 0x07, the cell at x
        // 63.
        PartModel partModel = new PartModel(10,tiles);
        partModel.addPart(0, 0, 0x00, 0x00);
        partModel.addPart(0, 0, 0x01, 0x00);
        partModel.addPart(0, 0, 0x02, 0x00);
        partModel.addPart(0, 0, 0x03, 0x00);
        partModel.addPart(0, 0, 0x04, 0x00);
        partModel.addPart(0, 0, 0x05, 0x00);
        partModel.addPart(0, 0, 0x06, 0x00);
        partModel.addPart(0, 0, 0x07, 0x00);
        partModel.addPart(0, 0, 0x08, 0x00);
        partModel.addPart(0, 0, 0x09, 0x00);
        partModel.frames = new int[10][];
        partModel.setFrame(new int[]{0}, 0);
        partModel.setFrame(new int[]{1}, 1);
        partModel.setFrame(new int[]{2}, 2);
        partModel.setFrame(new int[]{3}, 3);
        partModel.setFrame(new int[]{4}, 4);
        partModel.setFrame(new int[]{5}, 5);
        partModel.setFrame(new int[]{6}, 6);
        partModel.setFrame(new int[]{7}, 7);
        partModel.setFrame(new int[]{8}, 8);
        partModel.setFrame(new int[]{9}, 9);
        AnimLayer animLayer = new AnimLayer(0);
        animLayer.frames = new int[1][];
        animLayer.setFrame(new int[0], 0);
        // One sequence of all ten frames in order.
        return new Sprite(
            partModel,
            animLayer,
            new int[][]{ new int[]{0,1,2,3,4,5,6,7,8,9} },
            new int[][]{ new int[10] },
            new int[][]{ new int[10] },
            new int[][]{ new int[10] },
            new int[][]{ new int[10] }
        );
    }

    public static final Sprite buildStoneModel(Button tiles) {
        // Six parts at (-16,0), where 16 is half the 32-pixel width of each stone region. Part k
        // uses region k, and frame k shows part k.
        PartModel partModel = new PartModel(6,tiles);
        partModel.addPart(-16, 0, 0x00, 0x00);
        partModel.addPart(-16, 0, 0x01, 0x00);
        partModel.addPart(-16, 0, 0x02, 0x00);
        partModel.addPart(-16, 0, 0x03, 0x00);
        partModel.addPart(-16, 0, 0x04, 0x00);
        partModel.addPart(-16, 0, 0x05, 0x00);
        partModel.frames = new int[6][];
        partModel.setFrame(new int[]{0}, 0);
        partModel.setFrame(new int[]{1}, 1);
        partModel.setFrame(new int[]{2}, 2);
        partModel.setFrame(new int[]{3}, 3);
        partModel.setFrame(new int[]{4}, 4);
        partModel.setFrame(new int[]{5}, 5);
        AnimLayer animLayer = new AnimLayer(0);
        animLayer.frames = new int[1][];
        animLayer.setFrame(new int[0], 0);
        return new Sprite(
            partModel,
            animLayer,
            new int[][]{ new int[]{0,1,2,3,4,5} },
            new int[][]{ new int[6] },
            new int[][]{ new int[6] },
            new int[][]{ new int[6] },
            new int[][]{ new int[6] }
        );
    }

    public static final Sprite buildBankModel(Button tiles) {
        // Parts 3-15 form a row. It starts with region 0 at x 0, then places eleven copies of
        // region 2 every 13 pixels from x 11 to 141, and ends with region 1 at 154 = 11 + 11*13.
        PartModel partModel = new PartModel(27,tiles);
        partModel.addPart(10, -5, 0x0C, 0x00);
        partModel.addPart(88, 22, 0x08, 0x00);
        partModel.addPart(30, 22, 0x07, 0x00);
        partModel.addPart(0, 0, 0x00, 0x00);
        partModel.addPart(11, 0, 0x02, 0x00);
        partModel.addPart(24, 0, 0x02, 0x00);
        partModel.addPart(37, 0, 0x02, 0x00);

        partModel.addPart(50, 0, 0x02, 0x00);
        partModel.addPart(63, 0, 0x02, 0x00);
        partModel.addPart(76, 0, 0x02, 0x00);
        partModel.addPart(89, 0, 0x02, 0x00);
        // Part 11, at x 154, is added between the copies at 89 and 102. Its part number, not its
        // x, sets its place in the frame lists below.
        partModel.addPart(154, 0, 0x01, 0x00);
        partModel.addPart(102, 0, 0x02, 0x00);
        partModel.addPart(115, 0, 0x02, 0x00);
        partModel.addPart(128, 0, 0x02, 0x00);
        partModel.addPart(141, 0, 0x02, 0x00);
        partModel.addPart(10, -19, 0x07, 0x00);

        // Parts 17-23 form a second row at y 23-24. From right to left it holds region 4 at 125,
        // region 10 at 102, region 11 at 88, 75 and 62, region 9 at 49 and region 3 at 20.
        partModel.addPart(125, 23, 0x04, 0x00);
        partModel.addPart(102, 24, 0x0A, 0x00);
        partModel.addPart(88, 24, 0x0B, 0x00);
        partModel.addPart(75, 24, 0x0B, 0x00);
        partModel.addPart(62, 24, 0x0B, 0x00);
        partModel.addPart(49, 24, 0x09, 0x00);
        partModel.addPart(20, 23, 0x03, 0x00);

        partModel.addPart(9, -19, 0x08, 0x00);
        partModel.addPart(0, 0, 0x06, 0x00);
        partModel.addPart(0, 32, 0x05, 0x00);
        partModel.frames = new int[4][];
        // Frame 0 lists region 12 at (10,-5), regions 8 and 7 at y 22, and then the row of columns
        // (parts 3-15).
        partModel.setFrame(new int[]{0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15}, 0);
        // Frames 1 and 2 share the second row (17-23) and the column row (3-15). They differ only
        // in their first part: part 16 is region 7 at (10,-19), and part 24 is region 8 at
        // (9,-19).
        partModel.setFrame(new int[]{16,17,18,19,20,21,22,23,3,4,5,6,7,8,9,10,11,12,13,14,15}, 1);
        partModel.setFrame(new int[]{24,17,18,19,20,21,22,23,3,4,5,6,7,8,9,10,11,12,13,14,15}, 2);
        // Frame 3 has no columns: it holds region 6 at the origin and region 5 at (0,32).
        partModel.setFrame(new int[]{25,26}, 3);
        AnimLayer animLayer = new AnimLayer(0);
        animLayer.frames = new int[1][];
        animLayer.setFrame(new int[0], 0);
        // Four single-frame sequences, with sequence k holding frame k.
        return new Sprite(
            partModel,
            animLayer,
            new int[][]{
                new int[]{0},
                new int[]{1},
                new int[]{2},
                new int[]{3},
            },
            new int[][]{ new int[1], new int[1], new int[1], new int[1] },
            new int[][]{ new int[1], new int[1], new int[1], new int[1] },
            new int[][]{ new int[1], new int[1], new int[1], new int[1] },
            new int[][]{ new int[1], new int[1], new int[1], new int[1] }
        );
    }

    public static final Sprite buildHeadStateModel(Button tiles) {
        // Parts 0-6 place the seven 34 by 34 regions at the origin, with part 4 one pixel higher
        // at y -1. Parts 7-13 place the small regions at offsets between -3 and -8.
        PartModel partModel = new PartModel(14,tiles);
        partModel.addPart(0, 0, 0x00, 0x00);
        partModel.addPart(0, 0, 0x01, 0x00);
        partModel.addPart(0, 0, 0x02, 0x00);
        partModel.addPart(0, 0, 0x03, 0x00);
        partModel.addPart(0,-1, 0x04, 0x00);
        partModel.addPart(0, 0, 0x05, 0x00);
        partModel.addPart(0, 0, 0x06, 0x00);
        partModel.addPart(-5, -7, 0x07, 0x00);
        partModel.addPart(-8, -8, 0x08, 0x00);
        partModel.addPart(-3, -7, 0x09, 0x00);
        partModel.addPart(-5, -7, 0x0a, 0x00);
        partModel.addPart(-4, -7, 0x0b, 0x00);
        partModel.addPart(-6, -6, 0x0c, 0x00);
        partModel.addPart(-7, -6, 0x0d, 0x00);
        partModel.frames = new int[14][];
        partModel.setFrame(new int[]{0}, 0);
        partModel.setFrame(new int[]{1}, 1);
        partModel.setFrame(new int[]{2}, 2);
        partModel.setFrame(new int[]{3}, 3);
        partModel.setFrame(new int[]{4}, 4);
        partModel.setFrame(new int[]{5}, 5);
        partModel.setFrame(new int[]{6}, 6);
        partModel.setFrame(new int[]{7}, 7);
        partModel.setFrame(new int[]{8}, 8);
        partModel.setFrame(new int[]{9}, 9);
        partModel.setFrame(new int[]{10}, 10);
        partModel.setFrame(new int[]{11}, 11);
        partModel.setFrame(new int[]{12}, 12);
        partModel.setFrame(new int[]{13}, 13);
        AnimLayer animLayer = new AnimLayer(0);
        animLayer.frames = new int[1][];
        animLayer.setFrame(new int[0], 0);
        // The first sequence runs frames 0-6, the 34 by 34 regions; the second runs frames 7-13,
        // the small ones. Frame k shows part k, which uses region k.
        return new Sprite(
            partModel,
            animLayer,
            new int[][]{
                new int[]{0,1,2,3,4,5,6},
                new int[]{7,8,9,10,11,12,13},
            },
            new int[][]{ new int[7], new int[7] },
            new int[][]{ new int[7], new int[7] },
            new int[][]{ new int[7], new int[7] },
            new int[][]{ new int[7], new int[7] }
        );
    }

    public static final Sprite buildAutoRunModel(Button tiles) {
        // The offsets are minus half of each region's size: the 18 by 20 region sits at (-9,-10)
        // and the 20 by 20 one at (-10,-10).
        PartModel partModel = new PartModel(2,tiles);
        partModel.addPart( -9,-10, 0x00, 0x00);
        partModel.addPart(-10,-10, 0x01, 0x00);
        partModel.frames = new int[2][];
        partModel.setFrame(new int[]{0}, 0);
        partModel.setFrame(new int[]{1}, 1);
        AnimLayer animLayer = new AnimLayer(0);
        animLayer.frames = new int[1][];
        animLayer.setFrame(new int[0], 0);
        // Frame 0 fills five entries and frame 1 the next five, the same ten-entry pattern as
        // buildMenuStrArrayModel.
        return new Sprite(
            partModel,
            animLayer,
            new int[][]{ new int[]{0,0,0,0,0,1,1,1,1,1} },
            new int[][]{ new int[10] },
            new int[][]{ new int[10] },
            new int[][]{ new int[10] },
            new int[][]{ new int[10] }
        );
    }

    public static final Sprite buildComputerModel(Button tiles) {
        // One part at the origin, one frame and one sequence holding frame 0.
        PartModel partModel = new PartModel(1,tiles);
        partModel.addPart(  0,  0, 0x00, 0x00);
        partModel.frames = new int[1][];
        partModel.setFrame(new int[]{0}, 0);
        AnimLayer animLayer = new AnimLayer(0);
        animLayer.frames = new int[1][];
        animLayer.setFrame(new int[0], 0);
        return new Sprite(
            partModel,
            animLayer,
            new int[][]{ new int[1] },
            new int[][]{ new int[1] },
            new int[][]{ new int[1] },
            new int[][]{ new int[1] },
            new int[][]{ new int[1] }
        );
    }

    public static final Sprite buildShopResModel(Button tiles) {
        // Region 5 (29 by 32) appears in three parts with different offsets: (-3,-2), (-3,-6) and
        // (-2,-5). These pair with regions 2, 4 and 3 respectively.
        PartModel partModel = new PartModel(8,tiles);
        partModel.addPart(  0,  0, 0x02, 0x00);
        partModel.addPart( -3, -2, 0x05, 0x00);
        partModel.addPart(  0,  0, 0x04, 0x00);
        partModel.addPart( -3, -6, 0x05, 0x00);
        partModel.addPart(  0,  0, 0x03, 0x00);
        partModel.addPart( -2, -5, 0x05, 0x00);
        partModel.addPart( -1,-10, 0x01, 0x00);
        partModel.addPart( -1, 13, 0x00, 0x00);
        partModel.frames = new int[7][];
        partModel.setFrame(new int[]{0}, 0);
        // In frames 1, 3 and 5 the region 5 part is listed before the base part it pairs with, as
        // in {1,0}.
        partModel.setFrame(new int[]{1,0}, 1);
        partModel.setFrame(new int[]{2}, 2);
        partModel.setFrame(new int[]{3,2}, 3);
        partModel.setFrame(new int[]{4}, 4);
        partModel.setFrame(new int[]{5,4}, 5);
        // Frame 6 combines the two 12 by 7 regions: region 1 at (-1,-10) and region 0 at (-1,13),
        // 23 pixels apart on y.
        partModel.setFrame(new int[]{6,7}, 6);
        AnimLayer animLayer = new AnimLayer(0);
        animLayer.frames = new int[1][];
        animLayer.setFrame(new int[0], 0);
        // Each of the three two-frame sequences goes from a base frame to the same frame with
        // region 5 added. The last sequence holds frame 6 alone.
        return new Sprite(
            partModel,
            animLayer,
            new int[][]{
                new int[]{0,1},
                new int[]{2,3},
                new int[]{4,5},
                new int[]{6},
            },
            new int[][]{ new int[2], new int[2], new int[2], new int[1] },
            new int[][]{ new int[2], new int[2], new int[2], new int[1] },
            new int[][]{ new int[2], new int[2], new int[2], new int[1] },
            new int[][]{ new int[2], new int[2], new int[2], new int[1] }
        );
    }

    public static final Sprite buildPlayStateModel(Button tiles) {
        // Part k uses region 3-k, so frame 0 shows region 3 (a 34 by 34 cell) and frame 3 shows
        // region 0 (the 29 by 26 piece).
        PartModel partModel = new PartModel(4,tiles);
        partModel.addPart(  0,  0, 0x03, 0x00);
        partModel.addPart(  0,  0, 0x01, 0x00);
        partModel.addPart(  0,  0, 0x02, 0x00);
        partModel.addPart(  0,  0, 0x00, 0x00);
        partModel.frames = new int[4][];
        partModel.setFrame(new int[]{0}, 0);
        partModel.setFrame(new int[]{1}, 1);
        partModel.setFrame(new int[]{2}, 2);
        partModel.setFrame(new int[]{3}, 3);
        AnimLayer animLayer = new AnimLayer(0);
        animLayer.frames = new int[1][];
        animLayer.setFrame(new int[0], 0);
        // Four one-frame sequences, with sequence k holding frame k.
        return new Sprite(
            partModel,
            animLayer,
            new int[][]{
                new int[]{0},
                new int[]{1},
                new int[]{2},
                new int[]{3},
            },
            new int[][]{ new int[1], new int[1], new int[1], new int[1] },
            new int[][]{ new int[1], new int[1], new int[1], new int[1] },
            new int[][]{ new int[1], new int[1], new int[1], new int[1] },
            new int[][]{ new int[1], new int[1], new int[1], new int[1] }
        );
    }

    public static final Sprite buildTmpStateModel(Button tiles) {
        // Two parts at the origin; frame k shows part k, and each frame has its own one-frame
        // sequence.
        PartModel partModel = new PartModel(2,tiles);
        partModel.addPart(  0,  0, 0x00, 0x00);
        partModel.addPart(  0,  0, 0x01, 0x00);
        partModel.frames = new int[2][];
        partModel.setFrame(new int[]{0}, 0);
        partModel.setFrame(new int[]{1}, 1);
        AnimLayer animLayer = new AnimLayer(0);
        animLayer.frames = new int[1][];
        animLayer.setFrame(new int[0], 0);
        return new Sprite(
            partModel,
            animLayer,
            new int[][]{
                new int[]{0},
                new int[]{1},
            },
            new int[][]{ new int[1], new int[1] },
            new int[][]{ new int[1], new int[1] },
            new int[][]{ new int[1], new int[1] },
            new int[][]{ new int[1], new int[1] }
        );
    }

    public static final Sprite buildPochanModel(Button tiles) {
        // One part offset to (-99,-87) over the single 197 by 146 region, with one frame and one
        // sequence.
        PartModel partModel = new PartModel(1,tiles);
        partModel.addPart(-99,-87, 0x00, 0x00);
        partModel.frames = new int[1][];
        partModel.setFrame(new int[]{0}, 0);
        AnimLayer animLayer = new AnimLayer(0);
        animLayer.frames = new int[1][];
        animLayer.setFrame(new int[0], 0);
        return new Sprite(
            partModel,
            animLayer,
            new int[][]{ new int[1] },
            new int[][]{ new int[1] },
            new int[][]{ new int[1] },
            new int[][]{ new int[1] },
            new int[][]{ new int[1] }
        );
    }

    public static final Sprite buildGameLoseModel(Button tiles) {
        // One part offset to (-116,-70) over the single 229 by 126 region.
        PartModel partModel = new PartModel(1,tiles);
        partModel.addPart(-116,-70, 0x00, 0x00);
        partModel.frames = new int[1][];
        partModel.setFrame(new int[]{0}, 0);
        AnimLayer animLayer = new AnimLayer(0);
        animLayer.frames = new int[1][];
        animLayer.setFrame(new int[0], 0);
        return new Sprite(
            partModel,
            animLayer,
            new int[][]{ new int[1] },
            new int[][]{ new int[1] },
            new int[][]{ new int[1] },
            new int[][]{ new int[1] },
            new int[][]{ new int[1] }
        );
    }

    public static final Sprite buildGameWinModel(Button tiles) {
        // One part offset to (-113,-81) over the single 220 by 147 region.
        PartModel partModel = new PartModel(1,tiles);
        partModel.addPart(-113,-81, 0x00, 0x00);
        partModel.frames = new int[1][];
        partModel.setFrame(new int[]{0}, 0);
        AnimLayer animLayer = new AnimLayer(0);
        animLayer.frames = new int[1][];
        animLayer.setFrame(new int[0], 0);
        return new Sprite(
            partModel,
            animLayer,
            new int[][]{ new int[1] },
            new int[][]{ new int[1] },
            new int[][]{ new int[1] },
            new int[][]{ new int[1] },
            new int[][]{ new int[1] }
        );
    }

    public static final Sprite buildSubMenuModel(Button tiles) {
        // Nine parts at the origin, with part k using region k and frame k showing part k.
        PartModel partModel = new PartModel(9,tiles);
        partModel.addPart(0, 0, 0x00, 0x00);
        partModel.addPart(0, 0, 0x01, 0x00);
        partModel.addPart(0, 0, 0x02, 0x00);
        partModel.addPart(0, 0, 0x03, 0x00);
        partModel.addPart(0, 0, 0x04, 0x00);
        partModel.addPart(0, 0, 0x05, 0x00);
        partModel.addPart(0, 0, 0x06, 0x00);
        partModel.addPart(0, 0, 0x07, 0x00);
        partModel.addPart(0, 0, 0x08, 0x00);
        partModel.frames = new int[9][];
        partModel.setFrame(new int[]{0}, 0);
        partModel.setFrame(new int[]{1}, 1);
        partModel.setFrame(new int[]{2}, 2);
        partModel.setFrame(new int[]{3}, 3);
        partModel.setFrame(new int[]{4}, 4);
        partModel.setFrame(new int[]{5}, 5);
        partModel.setFrame(new int[]{6}, 6);
        partModel.setFrame(new int[]{7}, 7);
        partModel.setFrame(new int[]{8}, 8);
        AnimLayer animLayer = new AnimLayer(0);
        animLayer.frames = new int[1][];
        animLayer.setFrame(new int[0], 0);
        // Frames 0-4, which use the five 79 by 24 bars, form the first sequence. Frames 5-8, which
        // use the smaller pieces, form the second.
        return new Sprite(
            partModel,
            animLayer,
            new int[][]{
                new int[]{0,1,2,3,4},
                new int[]{5,6,7,8},
            },
            new int[][]{ new int[5], new int[4] },
            new int[][]{ new int[5], new int[4] },
            new int[][]{ new int[5], new int[4] },
            new int[][]{ new int[5], new int[4] }
        );
    }

    public static final Sprite buildMainCityModel(Button tiles) {
        // Each of the three regions gets its own offset: (-28,0), (-20,2) and (-20,-5). The single
        // sequence steps through frames 0, 1 and 2.
        PartModel partModel = new PartModel(3,tiles);
        partModel.addPart(-28, 0, 0x00, 0x00);
        partModel.addPart(-20, 2, 0x01, 0x00);
        partModel.addPart(-20, -5, 0x02, 0x00);
        partModel.frames = new int[3][];
        partModel.setFrame(new int[]{0}, 0);
        partModel.setFrame(new int[]{1}, 1);
        partModel.setFrame(new int[]{2}, 2);
        AnimLayer animLayer = new AnimLayer(0);
        animLayer.frames = new int[1][];
        animLayer.setFrame(new int[0], 0);
        return new Sprite(
            partModel,
            animLayer,
            new int[][]{ new int[]{0,1,2} },
            new int[][]{ new int[3] },
            new int[][]{ new int[3] },
            new int[][]{ new int[3] },
            new int[][]{ new int[3] }
        );
    }

    public static final Sprite buildStoneLittleModel(Button tiles) {
        // Two parts at the origin; each frame has its own one-frame sequence.
        PartModel partModel = new PartModel(2,tiles);
        partModel.addPart(  0,  0, 0x00, 0x00);
        partModel.addPart(  0,  0, 0x01, 0x00);
        partModel.frames = new int[2][];
        partModel.setFrame(new int[]{0}, 0);
        partModel.setFrame(new int[]{1}, 1);
        AnimLayer animLayer = new AnimLayer(0);
        animLayer.frames = new int[1][];
        animLayer.setFrame(new int[0], 0);
        return new Sprite(
            partModel,
            animLayer,
            new int[][]{
                new int[]{0},
                new int[]{1},
            },
            new int[][]{ new int[1], new int[1] },
            new int[][]{ new int[1], new int[1] },
            new int[][]{ new int[1], new int[1] },
            new int[][]{ new int[1], new int[1] }
        );
    }

    public static final Sprite buildLoad2Model(Button tiles) {
        // Forty-four parts in eleven groups of four, with frame k made of parts 4k to 4k+3 (frame
        // 10 is parts 40-43). Within a group the parts sit at y -26, -24, -25 and -39, and the
        // fourth always uses region 0.
        PartModel partModel = new PartModel(44,tiles);
        partModel.addPart(  1,-26, 0x02, 0x00);
        partModel.addPart( 21,-24, 0x08, 0x00);
        partModel.addPart( 42,-25, 0x04, 0x00);
        partModel.addPart( 67,-39, 0x00, 0x00);

        partModel.addPart( 12,-26, 0x03, 0x00);
        partModel.addPart( 34,-24, 0x07, 0x00);
        partModel.addPart( 55,-25, 0x05, 0x00);
        // From group to group the fourth part moves 13 pixels right, reaching 67 + 13*10 = 197 in
        // the last group. The first part's x goes 1, then 12, then steps by 13 up to 129.
        partModel.addPart( 80,-39, 0x00, 0x00);

        partModel.addPart( 25,-26, 0x02, 0x00);
        partModel.addPart( 47,-24, 0x08, 0x00);
        partModel.addPart( 68,-25, 0x06, 0x00);
        partModel.addPart( 93,-39, 0x00, 0x00);

        partModel.addPart( 38,-26, 0x03, 0x00);
        partModel.addPart( 60,-24, 0x07, 0x00);
        partModel.addPart( 81,-25, 0x05, 0x00);
        partModel.addPart(106,-39, 0x00, 0x00);

        partModel.addPart( 51,-26, 0x02, 0x00);
        partModel.addPart( 73,-24, 0x08, 0x00);
        partModel.addPart( 94,-25, 0x04, 0x00);
        partModel.addPart(119,-39, 0x00, 0x00);

        partModel.addPart( 64,-26, 0x02, 0x00);
        partModel.addPart( 86,-24, 0x08, 0x00);
        partModel.addPart(107,-25, 0x06, 0x00);
        partModel.addPart(132,-39, 0x00, 0x00);

        partModel.addPart( 77,-26, 0x03, 0x00);
        partModel.addPart( 99,-24, 0x07, 0x00);
        partModel.addPart(120,-25, 0x05, 0x00);
        partModel.addPart(145,-39, 0x00, 0x00);

        partModel.addPart( 90,-26, 0x02, 0x00);
        partModel.addPart(112,-24, 0x08, 0x00);
        partModel.addPart(133,-25, 0x04, 0x00);
        partModel.addPart(158,-39, 0x00, 0x00);

        partModel.addPart(103,-26, 0x03, 0x00);
        partModel.addPart(125,-24, 0x07, 0x00);
        partModel.addPart(146,-25, 0x05, 0x00);
        partModel.addPart(171,-39, 0x00, 0x00);

        partModel.addPart(116,-26, 0x02, 0x00);
        partModel.addPart(138,-24, 0x08, 0x00);
        partModel.addPart(159,-25, 0x06, 0x00);
        partModel.addPart(184,-39, 0x00, 0x00);

        partModel.addPart(129,-26, 0x03, 0x00);
        partModel.addPart(151,-24, 0x07, 0x00);
        partModel.addPart(172,-25, 0x05, 0x00);
        partModel.addPart(197,-39, 0x00, 0x00);
        // Eleven frame slots, one per group of four parts, each set once below.
        partModel.frames = new int[11][];
        partModel.setFrame(new int[]{0,1,2,3}, 0);
        partModel.setFrame(new int[]{4,5,6,7}, 1);
        partModel.setFrame(new int[]{8,9,10,11}, 2);
        partModel.setFrame(new int[]{12,13,14,15}, 3);
        partModel.setFrame(new int[]{16,17,18,19}, 4);
        partModel.setFrame(new int[]{20,21,22,23}, 5);
        partModel.setFrame(new int[]{24,25,26,27}, 6);
        partModel.setFrame(new int[]{28,29,30,31}, 7);
        partModel.setFrame(new int[]{32,33,34,35}, 8);
        partModel.setFrame(new int[]{36,37,38,39}, 9);
        partModel.setFrame(new int[]{40,41,42,43}, 10);
        AnimLayer animLayer = new AnimLayer(0);
        animLayer.frames = new int[1][];
        animLayer.setFrame(new int[0], 0);
        // One sequence of frames 0 to 10 in order. After the first step, each entry's group of
        // parts sits 13 pixels right of the one before.
        return new Sprite(
            partModel,
            animLayer,
            new int[][]{ new int[]{0,1,2,3,4,5,6,7,8,9,10} },
            new int[][]{ new int[11] },
            new int[][]{ new int[11] },
            new int[][]{ new int[11] },
            new int[][]{ new int[11] }
        );
    }

}
