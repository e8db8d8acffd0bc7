/*
 * Puts image 30 of /common.dat on a map point, bottom-centred on it, with the label in white just
 * below; paintSelected paints it first, then calls the base class's paintSelected.
 */
import javax.microedition.lcdui.Graphics;

/** An icon on the map with its label under it. */
public class IconButton extends MenuSprite {

	public IconButton(int x, int y, String label, Command command) {
		this.icon = ImageLoader.load("/common.dat", 30);
		this.label = label;
		this.command = command;
		this.offsetX = x;
		this.offsetY = y;
		int w = this.icon.getWidth();
		int h = this.icon.getHeight();
		// The area is relative to the point and covers the icon above it: a 20×16 icon gives (-10,
		// -16, 20, 16).
		this.area = new Rect(-w / 2, -h, w, h);
		this.heightOffset = -h;
		this.enabled = false;
	}

	public void paint(int camX, int camY) {
		Graphics g = DeviceScreen.graphics;
		int sx = this.offsetX - camX;
		int sy = this.offsetY - camY;
		g.drawImage(this.icon, sx, sy, Graphics.BOTTOM | Graphics.HCENTER);
		Hud font = Resources.getFont();
		int color = font.color;
		font.color = 0xFFFFFF;
		font.drawText(g, this.label, sx, sy + 1, Graphics.TOP | Graphics.HCENTER);
		font.color = color;
	}

	public void paintSelected(int camX, int camY) {
		this.paint(camX, camY);
		super.paintSelected(camX, camY);
	}
}
