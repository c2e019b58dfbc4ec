/** The second frame layer every Sprite carries; GameTiles leaves it with one empty frame. */
public class AnimLayer {
    public int[][] frames;

    public AnimLayer(int count) { }

    public void setFrame(int[] parts, int frame) {
        frames[frame] = parts;
    }
}
