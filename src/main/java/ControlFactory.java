/**
 * The soft-key labels and the centre picture of the menu's exit confirm, cut from
 * /control_Tile.png (220x20): region 0 the 60x20 centre picture, regions 1-4 the 40x20 labels.
 * Each Sprite has one part, placed so that the anchor the menu draws it at is its centre (the
 * exit picture), its bottom-left corner (the left labels, the exit one drawn at x 52) or its
 * bottom-right corner (the right labels).
 */
public final class ControlFactory {
    public static final Button createMainControl() {
        Button result = new Button();
        result.setImage(SaveStore.loadImage("/control_Tile.png"), 5);
        result.addRegion(0, 0, 60, 20);
        result.addRegion(60, 0, 40, 20);
        result.addRegion(100, 0, 40, 20);
        result.addRegion(140, 0, 40, 20);
        result.addRegion(180, 0, 40, 20);
        return result;
    }

    public static final Sprite createExitPicture(Button tiles) {
        return buildOnePart(tiles, -30, -10, 0);
    }

    public static final Sprite createExitRightLabel(Button tiles) {
        return buildOnePart(tiles, -40, -20, 1);
    }

    public static final Sprite createExitLeftLabel(Button tiles) {
        return buildOnePart(tiles, -52, -20, 2);
    }

    public static final Sprite createLinkLeftLabel(Button tiles) {
        return buildOnePart(tiles, 0, -20, 3);
    }

    public static final Sprite createLinkRightLabel(Button tiles) {
        return buildOnePart(tiles, -40, -20, 4);
    }

    private static Sprite buildOnePart(Button tiles, int dx, int dy, int region) {
        PartModel partModel = new PartModel(1, tiles);
        partModel.addPart(dx, dy, region, 0x00);
        partModel.frames = new int[1][];
        partModel.setFrame(new int[]{0}, 0);
        AnimLayer animLayer = new AnimLayer(0);
        animLayer.frames = new int[1][];
        animLayer.setFrame(new int[0], 0);
        return new Sprite(
            partModel,
            animLayer,
            new int[][]{ new int[]{0} },
            new int[][]{ new int[1] },
            new int[][]{ new int[1] },
            new int[][]{ new int[1] },
            new int[][]{ new int[1] }
        );
    }
}
