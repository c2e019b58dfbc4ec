import javax.microedition.lcdui.Graphics;

/**
 * The level's map picture. extraWidth and extraHeight are how far it reaches past the screen.
 */
public class MenuScreen {

	public Sprite map;
	public int width, height;
	public int extraWidth, extraHeight;

	public MenuScreen(Sprite map, int width, int height) {
		this.map = map;
		this.width = width;
		this.height = height;
		extraWidth = width - BaseScreen.screenWidth;
		extraHeight = height - BaseScreen.screenHeight;
	}

	public void draw(Graphics g, int cameraX, int cameraY) {
		map.draw(g, -cameraX, -cameraY);
	}
}
