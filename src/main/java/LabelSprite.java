/*
 * Draws a white label bottom-centred on a map point, offset by the camera; paintSelected paints
 * it, then calls the base class's paintSelected.
 */
import javax.microedition.lcdui.Graphics;

/** A caption on the map, bottom-centred on its point. */
public class LabelSprite extends MenuSprite {

	public LabelSprite(String label, int x, int y, Command command) {
		this.label = label;
		this.offsetX = x;
		this.offsetY = y;
		this.command = command;
		Hud font = Resources.getFont();
		int w = font.stringWidth(label);
		int h = font.getHeight();
		// The area covers the text box above the point: a text 30 wide and 12 high gives (-15,
		// -12, 30, 12).
		this.area = new Rect(-w / 2, -h, w, h);
		this.enabled = false;
	}

	public void paint(int camX, int camY) {
		Hud font = Resources.getFont();
		int color = font.color;
		font.color = 0xFFFFFF;
		font.drawText(DeviceScreen.graphics, this.label, this.offsetX - camX, this.offsetY - camY, Graphics.BOTTOM | Graphics.HCENTER);
		font.color = color;
	}

	public void paintSelected(int camX, int camY) {
		this.paint(camX, camY);
		super.paintSelected(camX, camY);
	}
}
