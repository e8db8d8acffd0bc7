import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A font with its colour, used for every text the game draws.
 */
public class Hud {

	public Font font;
	public int color;

	public Hud(Font font, int color) {
		this.font = font;
		this.color = color;
	}

	/**
	 * Anchors are those of Graphics; 0 means top left.
	 */
	public void drawText(Graphics g, String text, int x, int y, int anchor) {
		// A null text draws nothing rather than reaching drawString.
		if (text == null) {
			return;
		}
		g.setFont(this.font);
		g.setColor(this.color);
		g.drawString(text, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}

	public int getHeight() {
		return this.font.getHeight();
	}

	public int stringWidth(String text) {
		return this.font.stringWidth(text);
	}
}
