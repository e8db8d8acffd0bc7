/*
 * Holds a caption and a typed value; type edits the value and paint draws the caption, then a
 * framed box with the value, asterisks or a blinking cursor.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A one-line text field with a caption. Input type 2 masks the text, type 1 takes digits only.
 */
public class ModalPanel extends Entry {

	/**
	 * type stops appending once the value has this many characters; setValue does not apply this
	 * limit.
	 */
	public int maxLength = 32;
	private String caption = "";
	private int labelWidth;
	private int inputType;
	private String value = "";

	public ModalPanel(int x, int y, int width, int height) {
		this.setBounds(x, y, width, height);
	}

	/** Sets the caption. */
	public void setText(String text) {
		this.caption = text;
	}

	public void setInputType(int type) {
		this.inputType = type;
	}

	public void setLabelWidth(int width) {
		this.labelWidth = width;
	}

	public void setValue(String value) {
		// Null is stored as the empty string, so getText never returns null.
		this.value = value == null ? "" : value;
	}

	public String getText() {
		return this.value;
	}

	public void clear() {
		this.value = "";
	}

	/**
	 * Starts a new entry: the text is emptied.
	 */
	public void update() {
		this.clear();
	}

	public boolean isFocusable() {
		return true;
	}

	/**
	 * A typed key: backspace (8 or -8) deletes, other characters are appended.
	 */
	public void type(int code) {
		if (code == 8 || code == -8) {
			if (this.value.length() > 0) {
				this.value = this.value.substring(0, this.value.length() - 1);
			}
		} else if (this.value.length() < this.maxLength && (this.inputType != 1 || (code >= '0' && code <= '9'))) {
			this.value += (char) code;
		}
	}

	public void paint(Graphics g, int x, int y, int w, boolean focused) {
		Hud font = Resources.getFont();
		// The box is at least the font height plus 4 high, so a field with zero bounds still shows
		// a usable box.
		int h = Math.max(this.height, font.getHeight() + 4);
		int boxX = x + this.labelWidth;
		// With label width 0 the caption gets its own line and the box moves down by one font
		// height; otherwise the box starts labelWidth pixels right of x.
		if (this.labelWidth == 0) {
			font.drawText(g, this.caption, x, y, Graphics.TOP | Graphics.LEFT);
			y += font.getHeight();
		} else {
			font.drawText(g, this.caption, x, y + 2, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(Colors.FIELD);
		g.fillRect(boxX, y, x + w - boxX, h);
		g.setColor(focused ? Colors.FOCUS : 0x808080);
		g.drawRect(boxX, y, x + w - boxX - 1, h - 1);
		String shown = this.value;
		if (this.inputType == 2) {
			shown = "";
			for (int i = 0; i < this.value.length(); ++i) {
				shown += '*';
			}
		}
		// The cursor shows while bit 3 of DeviceScreen.counter is clear, so it blinks every 8
		// counts.
		if (focused && (DeviceScreen.counter & 8) == 0) {
			shown += '|';
		}
		int saved = font.color;
		font.color = 0;
		font.drawText(g, shown, boxX + 2, y + 2, Graphics.TOP | Graphics.LEFT);
		font.color = saved;
	}
}
