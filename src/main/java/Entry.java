import javax.microedition.lcdui.Graphics;

/**
 * Base of the widgets: form fields and labels, list and popup entries, input dialogs.
 */
public class Entry {

	/** The popup the entry was put in, if any. */
	public PopupMenu popup;
	/** Caption of the left soft key while the entry is focused in a popup; may be null. */
	public TextLabel label;
	public int x;
	public int top;
	public int width;
	public int height;
	/** Slide-in offset, eased back to 0 every frame. */
	public int offsetX;
	public boolean visible = true;

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.top = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Marks the entry as the pre-selected one; it runs nothing.
	 */
	public void activate() {
	}

	/**
	 * Only focusable entries take the cursor in a popup; the base entry never does.
	 */
	public boolean isFocusable() {
		return false;
	}

	public void tick() {
		// Halves the offset and steps one more toward 0, so it lands on 0 exactly: 10 becomes 4,
		// then 1, then 0; -10 becomes -4.
		this.offsetX -= this.offsetX / 2 + (this.offsetX > 0 ? 1 : this.offsetX < 0 ? -1 : 0);
	}

	/**
	 * Draws the entry at (x, y), w wide.
	 */
	public void paint(Graphics g, int x, int y, int w, boolean focused) {
	}

	/**
	 * A key pressed while focused; true when taken.
	 */
	public boolean handleKey(int key) {
		return false;
	}
}
