import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A choosable entry with a text and an optional icon, running its command when chosen. Type 1 is a
 * check box: left/right or a tap toggle it, and fire runs its command, or toggles it when it has none.
 */
public class MenuItem extends Entry {

	public Command command;
	public int anchor = Graphics.TOP | Graphics.LEFT;
	public boolean checked;
	private final int type;
	private String text = "";
	private Image icon;
	private int iconSize;
	private int color = Colors.TEXT;
	private Hud font = Resources.getFont();

	public MenuItem() {
		this(0);
	}

	public MenuItem(int type) {
		this.type = type;
		// setText also sets width and height, so a new item is measured even without text.
		this.setText("");
	}

	public MenuItem(String text) {
		this(0);
		this.setText(text);
	}

	public MenuItem(Command command) {
		this(command.label);
		this.command = command;
		// The command's label becomes the left soft key caption while the item is focused in a
		// popup.
		this.label = new TextLabel(command.label);
	}

	public void setText(String text) {
		this.text = text;
		this.width = this.font.stringWidth(text) + 2 * Layout.padding;
		// The icon counts only if setIcon ran before this; setIcon does not measure again.
		this.height = Math.max(this.font.getHeight(), this.iconSize) + Layout.padding;
	}

	public void setIcon(Image icon) {
		this.setIcon(icon, new Size(icon.getWidth(), icon.getHeight()));
	}

	public void setIcon(Image icon, Size size) {
		this.icon = icon;
		// Only the width is kept: icons are drawn as squares, and a check box image as two squares
		// stacked.
		this.iconSize = size.width;
	}

	public void setColors(int color, Hud font) {
		this.color = color;
		this.font = font;
		this.setText(this.text);
	}

	public boolean isFocusable() {
		return true;
	}

	public void activate() {
		// Pre-selection sets checked, so a type 0 item without an icon then shows a star.
		this.checked = true;
	}

	/**
	 * Fire: the command, or for a check box without one, a toggle.
	 */
	public void choose() {
		if (this.command != null) {
			// The handler gets the command and this item.
			this.command.handle(new Object[] { this.command, this });
		} else if (this.type == 1) {
			this.checked = !this.checked;
		}
	}

	public boolean handleKey(int key) {
		// Left and right only toggle a check box; they never run its command.
		if (this.type == 1 && (key == -3 || key == -4)) {
			this.checked = !this.checked;
			return true;
		}
		// Fire runs the command, or toggles a check box that has none.
		if (key == -5) {
			this.choose();
			return true;
		}
		return false;
	}

	public void paint(Graphics g, int x, int y, int w, boolean focused) {
		if (focused) {
			g.setColor(Colors.FOCUS);
			g.fillRect(x, y, w, this.height);
		}
		int textX = x + Layout.padding;
		if (this.icon != null) {
			if (this.type == 1) {
				// The check box image holds the unticked square above the ticked one.
				g.drawRegion(this.icon, 0, this.checked ? this.iconSize : 0, this.iconSize, this.iconSize, 0, textX, y + 1, 0);
			} else {
				g.drawImage(this.icon, textX, y + 1, 0);
			}
			textX += this.iconSize + Layout.padding;
		} else if (this.checked && this.type == 0) {
			this.font.drawText(g, "*", x + w - Layout.padding, y + 1, Graphics.TOP | Graphics.RIGHT);
		}
		int saved = this.font.color;
		this.font.color = this.color;
		// A centred text uses the full width and ignores the icon offset.
		if ((this.anchor & Graphics.HCENTER) != 0) {
			this.font.drawText(g, this.text, x + (w >> 1), y + 1, Graphics.TOP | Graphics.HCENTER);
		} else {
			this.font.drawText(g, this.text, textX, y + 1, Graphics.TOP | Graphics.LEFT);
		}
		this.font.color = saved;
	}
}
