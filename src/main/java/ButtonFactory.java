/**
 * The six panel animations the game screen plays through updateStage (drawn at the screen centre
 * and polled with isDone). Each is cut from /stage_Tile.png (120x120): region i is a square of
 * side 40*(i+1) from the top-left corner, and frame i shows region i centred on the anchor. Each
 * Sprite has one row that grows the square and holds the largest one; the rows differ in length.
 */
public final class ButtonFactory {
    public static final Button createLandMineTiles() {
        return loadStageTiles();
    }

    public static final Sprite createLandMineSprite(Button tiles) {
        return buildStageModel(tiles, new int[]{0,0,1,1,2,2,2,2});
    }

    public static final Button createMissileTiles() {
        return loadStageTiles();
    }

    public static final Sprite createMissileSprite(Button tiles) {
        return buildStageModel(tiles, new int[]{0,0,1,1,2,2,2,2,2,2});
    }

    public static final Button createPrisonTiles() {
        return loadStageTiles();
    }

    public static final Sprite createPrisonSprite(Button tiles) {
        return buildStageModel(tiles, new int[]{0,1,2,2,2,2,2,2});
    }

    public static final Button createHospitalTiles() {
        return loadStageTiles();
    }

    public static final Sprite createHospitalSprite(Button tiles) {
        return buildStageModel(tiles, new int[]{0,0,1,1,2,2});
    }

    public static final Button createDogTiles() {
        return loadStageTiles();
    }

    public static final Sprite createDogSprite(Button tiles) {
        return buildStageModel(tiles, new int[]{0,0,0,1,1,1,2,2,2,2});
    }

    public static final Button createExplosionTiles() {
        return loadStageTiles();
    }

    public static final Sprite createExplosionSprite(Button tiles) {
        return buildStageModel(tiles, new int[]{2,2,1,1,0,0});
    }

    private static Button loadStageTiles() {
        Button result = new Button();
        result.setImage(SaveStore.loadImage("/stage_Tile.png"), 3);
        result.addRegion(0, 0, 40, 40);
        result.addRegion(0, 0, 80, 80);
        result.addRegion(0, 0, 120, 120);
        return result;
    }

    private static Sprite buildStageModel(Button tiles, int[] row) {
        PartModel partModel = new PartModel(3, tiles);
        partModel.addPart(-20, -20, 0x00, 0x00);
        partModel.addPart(-40, -40, 0x01, 0x00);
        partModel.addPart(-60, -60, 0x02, 0x00);
        partModel.frames = new int[3][];
        partModel.setFrame(new int[]{0}, 0);
        partModel.setFrame(new int[]{1}, 1);
        partModel.setFrame(new int[]{2}, 2);
        AnimLayer animLayer = new AnimLayer(0);
        animLayer.frames = new int[1][];
        animLayer.setFrame(new int[0], 0);
        int n = row.length;
        return new Sprite(
            partModel,
            animLayer,
            new int[][]{ row },
            new int[][]{ new int[n] },
            new int[][]{ new int[n] },
            new int[][]{ new int[n] },
            new int[][]{ new int[n] }
        );
    }
}
