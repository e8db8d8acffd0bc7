import javax.microedition.lcdui.Graphics;

/**
 * A line of text.
 */
public class TextLabel extends Entry {

	public Hud font = Resources.getFont();
	public String text;
	/** Graphics anchor; HCENTER centres the text in the label's width. */
	public int alignment = Graphics.TOP | Graphics.LEFT;

	public TextLabel(String text) {
		this.text = text;
		// Two extra pixels: the text is drawn 1 px down, leaving 1 px below it.
		this.height = this.font.getHeight() + 2;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void paint(Graphics g, int x, int y, int w, boolean focused) {
		if ((this.alignment & Graphics.HCENTER) != 0) {
			// Centred on x + w / 2.
			this.font.drawText(g, this.text, x + (w >> 1), y + 1, Graphics.TOP | Graphics.HCENTER);
		} else {
			this.font.drawText(g, this.text, x, y + 1, Graphics.TOP | Graphics.LEFT);
		}
	}
}
