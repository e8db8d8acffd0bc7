import javax.microedition.lcdui.Graphics;

/**
 * A list of entries in a box above a point of the screen. Fire or the left soft key runs the entry
 * under the cursor; the right soft key closes it and runs cancelCommand.
 */
public class PopupMenu {

	public Entry[] items;
	public boolean closable;
	/** Run when the popup is closed without a choice; may be null. */
	public Command cancelCommand;
	private int cursor;
	private int anchorX;
	private int anchorY;
	private final int areaWidth;
	private final int areaHeight;
	private boolean focusable;
	private int slide;
	private int slideStep;

	public PopupMenu(int x, int y, int width, int height, boolean focusable) {
		this.anchorX = x;
		this.anchorY = y;
		this.areaWidth = width;
		this.areaHeight = height;
		this.focusable = focusable;
	}

	/**
	 * Puts the cursor on index, or the first choosable entry after it, within the items.
	 */
	public void setCursor(int index) {
		// The index is clamped: -1 gives 0 and too large a value gives the last entry. At least
		// one item is needed.
		this.cursor = Math.max(0, Math.min(index, this.items.length - 1));
		if (!this.items[this.cursor].isFocusable()) {
			// If no entry is focusable, move leaves the cursor where it is.
			this.move(1);
		}
	}

	/**
	 * The point the box stands on, horizontally centred and kept on screen.
	 */
	public void setPosition(int x, int y) {
		this.anchorX = x;
		this.anchorY = y;
	}

	/**
	 * Opening attaches the popup to the current screen and slides it in from direction (-1 from
	 * below, 1 from above) at step pixels a frame; closing detaches it.
	 */
	public void animate(boolean open, int direction, int step) {
		BaseCanvas screen = DeviceScreen.getCurrent();
		if (open) {
			// The box starts three quarters of a row off and tick slides it back to 0: with
			// rowHeight 20 and direction -1 it starts 15 pixels lower.
			this.slide = -direction * 3 * Layout.rowHeight / 4;
			this.slideStep = Math.max(1, step) * 4;
			// A screen shows one popup; opening replaces any popup it already had.
			screen.popupMenu = this;
		} else if (screen.popupMenu == this) {
			screen.popupMenu = null;
		}
	}

	/**
	 * When not focusable, a tap outside the box closes the popup.
	 */
	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	String softKeyLabel() {
		Entry item = this.items[this.cursor];
		// Entries without their own caption show text 419.
		return item.label != null ? item.label.text : TextTable.get(419);
	}

	private void move(int step) {
		for (int i = 1; i <= this.items.length; ++i) {
			// Adding twice the length keeps the sum non-negative before %, so stepping back from 0
			// wraps to the last entry.
			int next = (this.cursor + step * i + 2 * this.items.length) % this.items.length;
			if (this.items[next].isFocusable()) {
				this.cursor = next;
				return;
			}
		}
	}

	void select() {
		Entry item = this.items[this.cursor];
		// The popup closes before the item runs, so a command may open another popup without it
		// being removed.
		this.animate(false, 0, 0);
		if (item instanceof MenuItem) {
			((MenuItem) item).choose();
		}
	}

	void dismiss() {
		// Only closable popups can be dismissed; cancelCommand may be null.
		if (this.closable) {
			this.animate(false, 0, 0);
			BaseCanvas.dispatch(this.cancelCommand);
		}
	}

	void handleKey(int key) {
		if (key == -1 || key == -2) {
			this.move(key == -1 ? -1 : 1);
		} else if (key == -5) {
			this.select();
		}
	}

	private int boxWidth() {
		int w = 80;
		for (int i = 0; i < this.items.length; ++i) {
			// At least 80 pixels, widened to the widest entry plus padding, but never wider than
			// the area.
			w = Math.max(w, this.items[i].width + 2 * Layout.padding);
		}
		return Math.min(w, this.areaWidth);
	}

	private int boxX() {
		// Centred on the anchor, then pushed inside the area; the left edge wins when the box is
		// wider than the area.
		return Math.max(0, Math.min(this.anchorX - (this.boxWidth() >> 1), this.areaWidth - this.boxWidth()));
	}

	private int boxY() {
		int h = this.items.length * Layout.rowHeight + 2 * Layout.padding;
		// The box sits above the anchor, its bottom at least one row above the area's bottom, then
		// shifted by the slide.
		return Math.max(0, Math.min(this.anchorY - h, this.areaHeight - Layout.rowHeight - h)) + this.slide;
	}

	void pointer(int px, int py) {
		// A tap in the top padding also gives row 0, but the y test below rejects it.
		int row = (py - this.boxY() - Layout.padding) / Layout.rowHeight;
		if (px >= this.boxX() && px < this.boxX() + this.boxWidth() && py >= this.boxY() + Layout.padding && row < this.items.length) {
			// A tap on a heading does nothing and keeps the popup open.
			if (this.items[row].isFocusable()) {
				this.cursor = row;
				this.select();
			}
		} else if (!this.focusable) {
			this.dismiss();
		}
	}

	void tick() {
		if (this.slide != 0) {
			// Moves slide toward 0 by slideStep without passing it.
			this.slide = this.slide > 0 ? Math.max(0, this.slide - this.slideStep) : Math.min(0, this.slide + this.slideStep);
		}
	}

	void paint(Graphics g) {
		int x = this.boxX();
		int y = this.boxY();
		int w = this.boxWidth();
		int h = this.items.length * Layout.rowHeight + 2 * Layout.padding;
		g.setColor(Colors.PANEL);
		g.fillRoundRect(x, y, w, h, Layout.cornerRadius, Layout.cornerRadius);
		Scene.drawFrame(x, y, w, h);
		for (int i = 0; i < this.items.length; ++i) {
			this.items[i].paint(g, x + Layout.padding, y + Layout.padding + i * Layout.rowHeight, w - 2 * Layout.padding, i == this.cursor);
		}
	}
}
