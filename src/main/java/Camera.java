/**
 * The part of the map shown on the screen; x and y are its top-left corner in map pixels.
 */
public class Camera {

	public int x, y;
	/** Size of the area the camera looks over (the map). */
	public int width, height;
	/** Keeps the view inside the area, give or take margin pixels. */
	public boolean clamp;
	public int margin;
	/** Pixels per call while travelling to a point; it grows on the way. */
	public int speed = 2;

	public Camera(int x, int y, int width, int height, MenuScreen map, boolean clamp, int margin) {
		this.width = width;
		this.height = height;
		this.clamp = clamp;
		this.margin = margin;
		this.x = clampX(x);
		this.y = clampY(y);
	}

	private int clampX(int value) {
		if (!clamp) {
			return value;
		}
		return Math.max(-margin, Math.min(value, width - BaseScreen.screenWidth + margin));
	}

	private int clampY(int value) {
		if (!clamp) {
			return value;
		}
		return Math.max(-margin, Math.min(value, height - BaseScreen.screenHeight + margin));
	}

	/** Puts the map point in the middle of the screen at once. */
	public void centerOn(int px, int py) {
		x = clampX(px - (BaseScreen.screenWidth >> 1));
		y = clampY(py - (BaseScreen.screenHeight >> 1));
	}

	/** Moves the view by the given pixels. */
	public void scroll(int dx, int dy) {
		x = clampX(x + dx);
		y = clampY(y + dy);
	}

	/** Starts a trip to another point at the slowest speed. */
	public void advance() {
		speed = 2;
	}

	/** Moves one step toward centring the map point; true once the view is there. */
	public boolean reached(int px, int py) {
		int tx = clampX(px - (BaseScreen.screenWidth >> 1));
		int ty = clampY(py - (BaseScreen.screenHeight >> 1));
		x += Math.max(-speed, Math.min(tx - x, speed));
		y += Math.max(-speed, Math.min(ty - y, speed));
		if (speed < 16) {
			speed += 2;
		}
		return x == tx && y == ty;
	}
}
