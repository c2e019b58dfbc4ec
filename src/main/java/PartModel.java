import javax.microedition.lcdui.Graphics;

/**
 * Parts placed from a Button's regions. Parts are numbered in addPart order; frames[i] lists the
 * parts drawn in frame i, later parts on top.
 */
public class PartModel {
    public Button tiles;
    public int[] partX;
    public int[] partY;
    public int[] partRegion;
    public int partCount;
    public int[][] frames;

    public PartModel(int count, Button tiles) {
        this.tiles = tiles;
        partX = new int[count];
        partY = new int[count];
        partRegion = new int[count];
    }

    public void addPart(int dx, int dy, int region, int flags) {
        partX[partCount] = dx;
        partY[partCount] = dy;
        partRegion[partCount] = region;
        partCount++;
    }

    public void setFrame(int[] parts, int frame) {
        frames[frame] = parts;
    }

    public void drawPart(Graphics g, int part, int x, int y) {
        int[] r = tiles.regions[partRegion[part]];
        g.drawRegion(tiles.image, r[0], r[1], r[2], r[3], 0, x + partX[part], y + partY[part], Graphics.TOP | Graphics.LEFT);
    }
}
