import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An icon button of a game screen's action row. It slides from (selected, visible), the point it
 * is opened from, to its place (offsetX, offsetY).
 */
public class Button {

	public int selected;
	public int visible;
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
		this.selected += (this.offsetX - this.selected) / 2;
		this.visible += (this.offsetY - this.visible) / 2;
		if (Math.abs(this.offsetX - this.selected) <= 1 && Math.abs(this.offsetY - this.visible) <= 1) {
			this.selected = this.offsetX;
			this.visible = this.offsetY;
		}
	}

	boolean contains(int x, int y) {
		return x >= this.offsetX && x < this.offsetX + 28 && y >= this.offsetY && y < this.offsetY + 28;
	}

	void paint(Graphics g) {
		g.drawImage(this.icon, this.selected, this.visible, 0);
		if (this.highlighted) {
			g.setColor(Colors.TEXT);
			g.drawRect(this.selected - 1, this.visible - 1, 29, 29);
			Resources.getFont().drawText(g, this.command.label, DeviceScreen.width >> 1, this.offsetY - Resources.getFont().getHeight() - 2, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
