/*
 * Draws a centred, non-focusable text line; setFont recomputes the width from the new font.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A heading in a popup; it cannot be chosen.
 */
public class LabelItem extends Entry {

	private final String text;
	private Hud font = Resources.getFont();

	public LabelItem(String text) {
		this.text = text;
		// With padding 3, a 40-pixel text gives width 40 + 12 = 52.
		this.width = this.font.stringWidth(text) + 4 * Layout.padding;
	}

	public void setFont(Hud font, Object unused) {
		this.font = font;
		this.width = font.stringWidth(this.text) + 4 * Layout.padding;
	}

	public void paint(Graphics g, int x, int y, int w, boolean focused) {
		this.font.drawText(g, this.text, x + (w >> 1), y + 2, Graphics.TOP | Graphics.HCENTER);
	}
}
