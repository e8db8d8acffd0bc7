import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A list or message box over the screen. It slides from top to centerY. Up/down move the cursor,
 * fire chooses the entry (a message box runs its left command), the soft keys close it and run
 * leftCommand or rightCommand.
 */
public class Scene {

	public Command leftCommand;
	public Command rightCommand;
	public int x;
	public int top;
	public int width;
	public int height;
	public int centerY;
	public boolean wrap;
	private final Vector items = new Vector();
	/**
	 * -1 means no entry is focused. Fire then runs the fire command.
	 */
	private int focus = -1;
	/** Run by fire in a message box. */
	private Command fire;

	public Scene(int x, int y, int width, int height) {
		this.setBounds(x, y, width, height);
		this.centerY = y;
	}

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.top = y;
		this.width = width;
		this.height = height;
	}

	public void clear() {
		this.items.removeAllElements();
		this.focus = -1;
	}

	public void add(Entry item) {
		this.items.addElement(item);
	}

	public Entry getItem(int index) {
		return (Entry) this.items.elementAt(index);
	}

	public void setFocusIndex(int index) {
		this.focus = index;
	}

	public int selectedIndex() {
		return this.focus;
	}

	/**
	 * Shows the Scene on the current screen, or takes it away.
	 */
	public void setActive(boolean active) {
		BaseCanvas screen = DeviceScreen.getCurrent();
		if (active) {
			screen.showScene(this);
		} else if (screen.scene == this) {
			// Cleared only while this Scene is the one shown, so closing a hidden Scene leaves
			// another in place.
			screen.scene = null;
		}
	}

	/**
	 * Closes the list.
	 */
	public void close() {
		this.setActive(false);
	}

	/**
	 * Fits the Scene to its entries, centred, then shows it from above with the cursor on focus.
	 */
	public void show(int focus, boolean wrap) {
		// Height is the sum of the entry heights plus padding above and below.
		int h = 2 * Layout.padding;
		for (int i = 0; i < this.items.size(); ++i) {
			h += this.getItem(i).height;
		}
		// Starts at top -h, wholly above the screen; tick then slides it down to centerY.
		this.setBounds(Layout.largePadding, -h, DeviceScreen.screenWidth - 2 * Layout.largePadding, h);
		// The shift binds looser than the minus, so this is (screenHeight - rowHeight - h) / 2.
		// For example, 320 - 20 - 100 gives 100.
		this.centerY = DeviceScreen.screenHeight - Layout.rowHeight - h >> 1;
		this.setFocusIndex(focus);
		this.wrap = wrap;
		this.setActive(true);
	}

	/**
	 * Draws a double border.
	 */
	public static void drawFrame(int x, int y, int width, int height) {
		Graphics g = DeviceScreen.graphics;
		g.setColor(0xC8D8F0);
		g.drawRoundRect(x, y, width - 1, height - 1, Layout.cornerRadius, Layout.cornerRadius);
		g.setColor(0x405080);
		g.drawRoundRect(x + 2, y + 2, width - 5, height - 5, Layout.cornerRadius, Layout.cornerRadius);
	}

	/**
	 * Shows a message box: the text wrapped to the screen, left and right soft key commands and the
	 * fire command middle (left when null). Any command closes it.
	 */
	public static void showDialog(String text, Command left, Command middle, Command right, boolean wrap) {
		dialog(text, left, middle, right).show(-1, wrap);
	}

	static Scene dialog(String text, Command left, Command middle, Command right) {
		Scene box = new Scene(0, 0, 0, 0);
		box.leftCommand = left;
		box.rightCommand = right;
		// With no middle command, fire runs the left command.
		box.fire = middle != null ? middle : left;
		Hud font = Resources.getFont();
		// The entry width (the Scene width less 2 * padding) less another 2 * padding of margin.
		int maxWidth = DeviceScreen.screenWidth - 2 * Layout.largePadding - 4 * Layout.padding;
		int start = 0;
		while (start < text.length()) {
			int end = start;
			int space = -1;
			// Grows the line one character at a time while it fits and no newline is reached,
			// remembering the last space.
			while (end < text.length() && text.charAt(end) != '\n' && font.stringWidth(text.substring(start, end + 1)) <= maxWidth) {
				if (text.charAt(end) == ' ') {
					space = end;
				}
				++end;
			}
			// Breaks at the last space only when the width stopped the line. A word with no
			// earlier space is cut mid-word.
			if (end < text.length() && text.charAt(end) != '\n' && space > start) {
				end = space;
			}
			// At least one character per line, so a character wider than maxWidth still moves
			// start on.
			TextLabel line = new TextLabel(text.substring(start, Math.max(end, start + 1)));
			line.alignment = Graphics.TOP | Graphics.HCENTER;
			box.add(line);
			start = Math.max(end, start + 1);
			// Drops the one space or newline at the break, so the next line does not begin with
			// it.
			if (start < text.length() && (text.charAt(start) == '\n' || text.charAt(start) == ' ')) {
				++start;
			}
		}
		return box;
	}

	private void move(int step) {
		int count = this.items.size();
		// At most count tries, so a list with no focusable entry stops. With count 0 the loop
		// never runs, so no modulo by zero happens.
		for (int i = 1; i <= count; ++i) {
			int next = this.focus + step * i;
			if (this.wrap) {
				// Keeps the index in 0..count-1 for negative values. For example, -1 with 5
				// entries gives (-1 + 5) % 5 = 4.
				next = (next % count + count) % count;
			} else if (next < 0 || next >= count) {
				// Without wrap, the cursor stays put at either end.
				return;
			}
			if (this.getItem(next).isFocusable()) {
				this.focus = next;
				return;
			}
		}
	}

	void handleKey(int key) {
		// Key -1 moves up, -2 moves down, and -5 chooses.
		if (key == -1 || key == -2) {
			this.move(key == -1 ? -1 : 1);
		} else if (key == -5) {
			this.choose();
		}
	}

	/**
	 * Fire: an entry with a command closes the Scene and runs it, a check box toggles, and a
	 * message box closes and runs its fire command.
	 */
	private void choose() {
		Entry item = this.focus >= 0 && this.focus < this.items.size() ? this.getItem(this.focus) : null;
		// An entry without a command (a check box) acts in place and leaves the Scene open.
		if (item instanceof MenuItem && ((MenuItem) item).command == null) {
			((MenuItem) item).choose();
			return;
		}
		// The Scene is taken away before the command runs.
		this.setActive(false);
		if (item instanceof MenuItem) {
			((MenuItem) item).choose();
		} else {
			// With no focused MenuItem, for example a message box with focus -1, the fire command
			// runs.
			BaseCanvas.dispatch(this.fire);
		}
	}

	void pointer(int px, int py) {
		int y = this.top + Layout.padding;
		for (int i = 0; i < this.items.size(); ++i) {
			Entry item = this.getItem(i);
			// Rows are laid out as in paint: from top + padding, each entry's height in turn. Only
			// focusable entries are hit.
			if (py >= y && py < y + item.height && px >= this.x && px < this.x + this.width && item.isFocusable()) {
				this.focus = i;
				this.choose();
				return;
			}
			y += item.height;
		}
	}

	void tick() {
		// Moves half the remaining distance each tick. From -100 toward 50 it goes -25, 12, 31,
		// 40, 45, 47, 48, 49.
		this.top += (this.centerY - this.top) / 2;
		// Integer halving would stop 1 px short (1 / 2 = 0), so the last pixel is snapped.
		if (Math.abs(this.centerY - this.top) <= 1) {
			this.top = this.centerY;
		}
	}

	void paint(Graphics g) {
		g.setColor(Colors.PANEL);
		g.fillRoundRect(this.x, this.top, this.width, this.height, Layout.cornerRadius, Layout.cornerRadius);
		drawFrame(this.x, this.top, this.width, this.height);
		// Keeps the entries inside the box; the clip is reset to the full screen afterwards.
		g.setClip(this.x, this.top, this.width, this.height);
		int y = this.top + Layout.padding;
		for (int i = 0; i < this.items.size(); ++i) {
			Entry item = this.getItem(i);
			item.paint(g, this.x + Layout.padding, y, this.width - 2 * Layout.padding, i == this.focus);
			y += item.height;
		}
		g.setClip(0, 0, DeviceScreen.screenWidth, DeviceScreen.screenHeight);
	}
}
