import javax.microedition.lcdui.Image;

/**
 * One sheet image cut into numbered regions. Regions are numbered in the order addRegion is
 * called; setImage gives the count of the addRegion calls that follow.
 */
public class Button {
    public Image image;
    public int[][] regions;
    public int regionCount;

    public void setImage(Image img, int count) {
        image = img;
        regions = new int[count][];
        regionCount = 0;
    }

    public void addRegion(int x, int y, int w, int h) {
        regions[regionCount++] = new int[] {x, y, w, h};
    }
}
