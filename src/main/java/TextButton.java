import javax.microedition.lcdui.Graphics;

/** An exit or trigger zone: fires its command when the unit walks into reach of it. */
public class TextButton extends MenuSprite {

	// 1: zone on the bottom edge, 3: on the right edge
	private int type;

	public TextButton(String label, int x, int y, Rect area, int type, Command command) {
		this.label = label;
		this.offsetX = x;
		this.offsetY = y;
		// Stored relative to (x, y), so offsetX + area.x gives the absolute zone again.
		this.area = new Rect(area.x - x, area.y - y, area.size.x, area.size.y);
		this.command = command;
		this.enabled = true;
		this.type = type;
	}

	/** Outlines the zone and draws the label beside it, on the map side. */
	public void paint(int camX, int camY) {
		Graphics g = DeviceScreen.graphics;
		int zx = this.offsetX + this.area.x - camX;
		int zy = this.offsetY + this.area.y - camY;
		int w = this.area.size.x;
		int h = this.area.size.y;
		g.setColor(0xFFFFFF);
		g.drawRect(zx, zy, w - 1, h - 1);
		Hud font = Resources.getFont();
		int color = font.color;
		// The font is shared, so its colour is borrowed here and restored below.
		font.color = 0xFFFFFF;
		// Type 3: the label sits left of the zone, centred vertically. Otherwise it sits above the
		// zone, centred.
		if (this.type == 3) {
			font.drawText(g, this.label, zx - 2, zy + (h - font.getHeight()) / 2, Graphics.TOP | Graphics.RIGHT);
		} else {
			font.drawText(g, this.label, zx + w / 2, zy - 2, Graphics.BOTTOM | Graphics.HCENTER);
		}
		font.color = color;
	}

	public void paintSelected(int camX, int camY) {
		this.paint(camX, camY);
		super.paintSelected(camX, camY);
	}
}
