import javax.microedition.lcdui.Graphics;

/**
 * A PartModel played by rows: sequence[row][step] is the frame shown. draw only draws the current
 * step; nextFrame steps and wraps to the start of the row; isDone steps towards the end of the row
 * and stays there, so an animation that is only drawn and asked isDone plays once.
 */
public class Sprite {
    public PartModel model;
    public AnimLayer layer;
    public int[][] sequence;
    public int[][] dataA;
    public int[][] dataB;
    public int[][] dataC;
    public int[][] dataD;
    public int row;
    public int frameIndex;
    public int posX;
    public int posY;

    public Sprite(PartModel model, AnimLayer layer, int[][] sequence, int[][] a, int[][] b, int[][] c, int[][] d) {
        this.model = model;
        this.layer = layer;
        this.sequence = sequence;
        dataA = a;
        dataB = b;
        dataC = c;
        dataD = d;
    }

    /** A copy with its own row, step and position; the model and tables are shared. */
    public Sprite(Sprite s) {
        this(s.model, s.layer, s.sequence, s.dataA, s.dataB, s.dataC, s.dataD);
        row = s.row;
        frameIndex = s.frameIndex;
        posX = s.posX;
        posY = s.posY;
    }

    public void setFrame(int row, int step) {
        this.row = row;
        frameIndex = step;
    }

    public void nextFrame() {
        frameIndex = (frameIndex + 1) % sequence[row].length;
    }

    public boolean isDone() {
        if (frameIndex < sequence[row].length - 1) {
            frameIndex++;
            return false;
        }
        return true;
    }

    public void draw(Graphics g, int x, int y) {
        int[] parts = model.frames[sequence[row][frameIndex]];
        for (int i = 0; i < parts.length; i++)
            model.drawPart(g, parts[i], x, y);
    }
}
