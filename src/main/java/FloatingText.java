/*
 * Draws a red text that climbs one pixel per update and flags done a second after start; start
 * resets every field, so an instance can be reused.
 */
import javax.microedition.lcdui.Graphics;

/** A short text that rises for 1 s (screen coordinates). */
public class FloatingText {

	public boolean done;
	private String text;
	private int x;
	private int y;
	private long start;

	public FloatingText() {
	}

	public void start(String text, int x, int y) {
		this.text = text;
		this.x = x;
		this.y = y;
		this.start = System.currentTimeMillis();
		this.done = false;
	}

	public void update(long now) {
		this.y--;
		if (now - this.start >= 1000L) {
			this.done = true;
		}
	}

	public void paint() {
		Hud font = Resources.getFont();
		int color = font.color;
		// The font object is shared, so its colour is put back after drawing.
		font.color = 0xFF0000;
		font.drawText(DeviceScreen.graphics, this.text, this.x, this.y, Graphics.TOP | Graphics.HCENTER);
		font.color = color;
	}
}
