/*
 * Holds one card's image and text; overlays is a shared list of cards, and draw centres a dark,
 * white-framed box at the top of the screen, sized to fit.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A card at the top centre of the screen: an optional image with a text under it. */
public class Overlay {

	public static Vector overlays = new Vector();
	private Image image;
	private String text;

	public Overlay(Image image, String text) {
		this.image = image;
		this.text = text == null ? "" : text;
	}

	public void draw() {
		Graphics g = DeviceScreen.graphics;
		Hud font = Resources.getFont();
		int iw = this.image == null ? 0 : this.image.getWidth();
		int ih = this.image == null ? 0 : this.image.getHeight() + 2;
		// A 40×30 image with a 50-pixel text gives a box 58 wide and 32 + font height + 8 high,
		// with the text starting 32 pixels below the image top.
		int w = Math.max(iw, font.stringWidth(this.text)) + 8;
		int h = ih + font.getHeight() + 8;
		int cx = DeviceScreen.screenWidth / 2;
		g.setColor(0x303030);
		g.fillRect(cx - w / 2, 2, w, h);
		g.setColor(0xFFFFFF);
		g.drawRect(cx - w / 2, 2, w - 1, h - 1);
		if (this.image != null) {
			g.drawImage(this.image, cx, 6, Graphics.TOP | Graphics.HCENTER);
		}
		int color = font.color;
		font.color = 0xFFFFFF;
		font.drawText(g, this.text, cx, 6 + ih, Graphics.TOP | Graphics.HCENTER);
		font.color = color;
	}
}
