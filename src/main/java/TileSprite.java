/*
 * Steps at most once per 400 ms by -1..1 px on each axis, and copies its position into offsetX and
 * offsetY for MenuSprite.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A decoration ("flower") that wanders near its origin. */
public class TileSprite extends MenuSprite {

	public int x;
	public int y;
	public int originX;
	public int originY;
	public int width;
	public int height;
	private Image image;
	private long lastMove;

	public TileSprite() {
		// An 8 x 8 box just above the foot point.
		this.area = new Rect(-4, -8, 8, 8);
		this.enabled = false;
		this.image = ImageLoader.load("/common.dat", 31);
	}

	public void update(long now) {
		// Sets lastMove only when it moves, so the 400 ms count starts again from each step.
		if (now - this.lastMove >= 400L) {
			this.lastMove = now;
			this.x = step(this.x, this.originX, this.width);
			this.y = step(this.y, this.originY, this.height);
		}
		this.offsetX = this.x;
		this.offsetY = this.y;
		super.update(now);
	}

	/** current moved by -1..1, kept within 16 px of origin and inside [0, max). */
	private static int step(int current, int origin, int max) {
		// Example: origin 50, current 66; a draw of 2 gives 67, which is more than 66 and so past
		// 16 px, and the value stays 66.
		int next = current + RandomUtil.nextInt(3) - 1;
		return next < 0 || next >= max || next < origin - 16 || next > origin + 16 ? current : next;
	}

	public void paint(int camX, int camY) {
		DeviceScreen.graphics.drawImage(this.image, this.x - camX, this.y - camY, Graphics.BOTTOM | Graphics.HCENTER);
	}
}
