/*
 * Keeps two lists, form entries and buttons. Whenever any buttons exist, they take all key
 * handling and the entries get no focus. The focus index into the entries is checked lazily. If it
 * is out of range or points at an entry that cannot be focused, focused() searches again from the
 * start. Taps try the buttons first, then the visible, focusable entries.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A panel over the screen holding either form widgets (up/down move the focus, typed keys go to
 * the focused field) or a row of Buttons (left/right move the highlight, fire runs it). An empty
 * panel takes no key.
 */
public class ButtonPanel {

	public boolean centered;
	public boolean filled;
	public boolean showTitle;
	private final int x;
	private final int width;
	private final Vector items = new Vector();
	private final Vector buttons = new Vector();
	/**
	 * -1 means nothing is focused.
	 */
	private int focus = -1;

	public ButtonPanel(int x, int y, int width, int height) {
		this.x = x;
		this.width = width;
	}

	public void add(Entry item) {
		// Adding an entry that is already present does nothing.
		if (!this.items.contains(item)) {
			this.items.addElement(item);
		}
	}

	public void remove(Entry item) {
		this.items.removeElement(item);
	}

	public void addButton(Button button) {
		this.buttons.addElement(button);
	}

	/**
	 * Removes all buttons.
	 */
	public void clear() {
		this.buttons.removeAllElements();
	}

	/**
	 * Centres the row of buttons across the panel.
	 */
	public void centerLayout(boolean centered) {
		this.centered = centered;
		int count = this.buttons.size();
		// The shift binds looser than the minus, so this is x plus half the spare width. For width
		// 240 and 3 buttons, the row is 3*28+2*3=90 wide, so the buttons go at 75, 106 and 137, a
		// 31-pixel step.
		int left = this.x + (this.width - (count * 28 + (count - 1) * 3) >> 1);
		// When centered is false, the buttons keep their positions.
		for (int i = 0; centered && i < count; ++i) {
			((Button) this.buttons.elementAt(i)).offsetX = left + i * 31;
		}
	}

	ModalPanel focusedField() {
		Entry item = this.focused();
		return item instanceof ModalPanel ? (ModalPanel) item : null;
	}

	private Entry focused() {
		if (this.focus < 0 || this.focus >= this.items.size() || !this.canFocus((Entry) this.items.elementAt(this.focus))) {
			this.focus = -1;
			this.moveFocus(1);
		}
		return this.focus < 0 ? null : (Entry) this.items.elementAt(this.focus);
	}

	private boolean canFocus(Entry item) {
		return item.visible && item.isFocusable();
	}

	private void moveFocus(int step) {
		int count = this.items.size();
		for (int i = 1; i <= count; ++i) {
			// With no focus, a forward search starts at index 0 and a backward one at the last
			// index. Adding 2*count keeps the operand non-negative before %. For example, with
			// count 4, focus 0 and step -1, (0-1+8)%4 is 3. If no entry can be focused, focus is
			// unchanged.
			int next = ((this.focus < 0 ? (step > 0 ? -1 : 0) : this.focus) + step * i + 2 * count) % count;
			if (this.canFocus((Entry) this.items.elementAt(next))) {
				this.focus = next;
				return;
			}
		}
	}

	private int highlighted() {
		for (int i = 0; i < this.buttons.size(); ++i) {
			if (((Button) this.buttons.elementAt(i)).isHighlighted()) {
				return i;
			}
		}
		// With no button highlighted, the first one counts as highlighted.
		return 0;
	}

	private void highlight(int index) {
		for (int i = 0; i < this.buttons.size(); ++i) {
			((Button) this.buttons.elementAt(i)).setHighlighted(i == index);
		}
	}

	boolean handleKey(int key) {
		if (!this.buttons.isEmpty()) {
			int count = this.buttons.size();
			if (key == -3 || key == -4) {
				// Adding count-1 steps back one with wraparound. For example, with 3 buttons,
				// pressing left from 0 gives 2.
				this.highlight((this.highlighted() + (key == -3 ? count - 1 : 1)) % count);
			} else if (key == -5) {
				BaseCanvas.dispatch(((Button) this.buttons.elementAt(this.highlighted())).command);
			}
			// All arrows and fire are consumed, even up and down, which do nothing here. Other
			// keys pass on.
			return key <= -1 && key >= -5;
		}
		Entry item = this.focused();
		if (item == null) {
			return false;
		}
		// Up and down are consumed only when some entry can take focus.
		if (key == -1 || key == -2) {
			this.moveFocus(key == -1 ? -1 : 1);
			return true;
		}
		return item.handleKey(key);
	}

	void pointer(int px, int py) {
		for (int i = 0; i < this.buttons.size(); ++i) {
			Button button = (Button) this.buttons.elementAt(i);
			if (button.contains(px, py)) {
				this.highlight(i);
				BaseCanvas.dispatch(button.command);
				return;
			}
		}
		for (int i = 0; i < this.items.size(); ++i) {
			Entry item = (Entry) this.items.elementAt(i);
			// The hit test uses item.x, while paint draws at item.x plus offsetX.
			if (this.canFocus(item) && px >= item.x && px < item.x + item.width && py >= item.top && py < item.top + item.height) {
				this.focus = i;
				if (item instanceof MenuItem) {
					// A tapped MenuItem also receives key -3, as if it were pressed.
					item.handleKey(-3);
				}
				return;
			}
		}
	}

	void tick() {
		for (int i = 0; i < this.items.size(); ++i) {
			((Entry) this.items.elementAt(i)).tick();
		}
		for (int i = 0; i < this.buttons.size(); ++i) {
			((Button) this.buttons.elementAt(i)).tick();
		}
	}

	void paint(Graphics g) {
		if (this.filled && !this.buttons.isEmpty()) {
			// The strip is 32 pixels tall, starting 2 above the first button's resting y and
			// covering the 28-pixel icons with 2 pixels on each side.
			int top = ((Button) this.buttons.elementAt(0)).offsetY - 2;
			g.setColor(Colors.PANEL);
			g.fillRect(this.x, top, this.width, 32);
		}
		for (int i = 0; i < this.buttons.size(); ++i) {
			((Button) this.buttons.elementAt(i)).paint(g);
		}
		// No entry is drawn as focused while buttons exist.
		Entry focused = this.buttons.isEmpty() ? this.focused() : null;
		for (int i = 0; i < this.items.size(); ++i) {
			Entry item = (Entry) this.items.elementAt(i);
			if (item.visible) {
				item.paint(g, item.x + item.offsetX, item.top, item.width, item == focused);
			}
		}
	}
}
