/*
 * Holds one icon button that eases toward its resting position each tick, hit-tests taps at that
 * resting position, and paints an outline and its label while highlighted.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An icon button of a game screen's action row. It slides from (drawX, drawY), the point it
 * is opened from, to its place (offsetX, offsetY).
 */
public class Button {

	public int drawX;
	public int drawY;
	public int offsetX;
	public int offsetY;
	public final Command command;
	private final Image icon;
	private boolean highlighted;

	public Button(GameScreen owner, Image icon, Command command) {
		this.icon = icon;
		this.command = command;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public boolean isHighlighted() {
		return this.highlighted;
	}

	void tick() {
		// Each tick closes half of the remaining gap, and the gap snaps shut once it is within 1.
		// For example, drawX 0 toward 20 goes 10, 15, 17, 18, then 20. Truncating division alone
		// would never close a gap of 1.
		this.drawX += (this.offsetX - this.drawX) / 2;
		this.drawY += (this.offsetY - this.drawY) / 2;
		if (Math.abs(this.offsetX - this.drawX) <= 1 && Math.abs(this.offsetY - this.drawY) <= 1) {
			this.drawX = this.offsetX;
			this.drawY = this.offsetY;
		}
	}

	boolean contains(int x, int y) {
		// Taps are tested against the 28-pixel square at the target position, not where the button
		// is drawn mid-slide.
		return x >= this.offsetX && x < this.offsetX + 28 && y >= this.offsetY && y < this.offsetY + 28;
	}

	void paint(Graphics g) {
		g.drawImage(this.icon, this.drawX, this.drawY, 0);
		if (this.highlighted) {
			g.setColor(Colors.TEXT);
			// The outline sits one pixel outside the 28-pixel icon.
			g.drawRect(this.drawX - 1, this.drawY - 1, 29, 29);
			// The label is centred on the screen just above the button's resting row.
			Resources.getFont().drawText(g, this.command.label, DeviceScreen.screenWidth >> 1, this.offsetY - Resources.getFont().getHeight() - 2, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
