/*
 * Holds a selectable marker: a label, a command and an area rectangle, plus a cursor image that
 * bobs above it when it is selected. update rebuilds bounds from area plus offsets and steps the
 * bob, paintSelected draws the cursor relative to a camera position, and hitTest uses the same
 * camera arithmetic to test a point.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuSprite {

	public String label;
	public Command command;
	public int offsetX;
	public int offsetY;
	public int heightOffset;
	public Rect area;
	public Rect bounds = new Rect(0, 0, 0, 0);
	public boolean hidden = false;
	public boolean triggered = false;
	public int bobOffset = 1;
	private int bobDirection = 1;
	private long lastBobTime = System.currentTimeMillis();
	public boolean visible = true;
	public boolean enabled = true;
	public Image icon;

	public MenuSprite() {
	}

	public MenuSprite(Rect area) {
		this.area = area;
	}

	/**
	 * heightOffset is baseY minus offsetY, so offsetY + heightOffset is baseY. The area is the
	 * anchor position minus the offsets, so the bounds built by update come back to the anchor's x
	 * and y. Sprites made here start with enabled false.
	 */
	public MenuSprite(String label, int offsetX, int baseY, int offsetY, Rect anchor, Command command, boolean flag) {
		this.label = label;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.heightOffset = baseY - this.offsetY;
		int anchorX = anchor.x - this.offsetX;
		int anchorY = anchor.y - this.offsetY;
		// The size comes from the anchor's size fields, which hold its width and
		// height.
		this.area = new Rect(anchorX, anchorY, anchor.size.x, anchor.size.y);
		this.command = command;
		this.hidden = false;
		this.enabled = false;
	}

	public void paint(int camX, int camY) {
	}

	public void update(long now) {
		// Bounds are rebuilt on every update from area plus offset, so edits made to bounds
		// directly are overwritten.
		this.bounds.x = this.area.x + this.offsetX;
		this.bounds.y = this.area.y + this.offsetY;
		this.bounds.size.x = this.area.size.x;
		this.bounds.size.y = this.area.size.y;
		// toggle the bobbing offset every 50 ms
		if (now - this.lastBobTime > 50L) {
			this.lastBobTime = now;
			this.bobOffset += this.bobDirection;
			if (this.bobOffset < 0 || this.bobOffset > 1) {
				this.bobDirection = -this.bobDirection;
			}

		}
	}

	public void paintSelected(int camX, int camY) {
		DeviceScreen.graphics.drawImage(Resources.cursorImage, this.offsetX - camX, -camY + this.offsetY + this.heightOffset - Resources.cursorImage.getHeight() - this.bobOffset, Graphics.TOP | Graphics.HCENTER);
	}

	public final boolean hitTest(int x, int y, int camX, int camY) {
		if (this.icon == null) {
			// Without an icon, the hit box is 12 pixels wide around offsetX, from the cursor's top
			// down to 10 pixels below baseY. With an icon it is the icon's size, centred on
			// offsetX and ending at offsetY. All edges are exclusive.
			if (x > this.offsetX - camX - 6 && x < this.offsetX - camX + 6 && y > this.offsetY - camY + this.heightOffset - Resources.cursorImage.getHeight() - this.bobOffset && y < this.offsetY - camY + this.heightOffset + 10) {
				return true;
			}
		} else if (x > this.offsetX - camX - (this.icon.getWidth() >> 1) && x < this.offsetX - camX + (this.icon.getWidth() >> 1) && y > this.offsetY - camY - this.icon.getHeight() && y < this.offsetY - camY) {
			return true;
		}

		return false;
	}

	/**
	 * out needs at least four slots and receives x, y, width and height.
	 */
	public void getBounds(int[] out) {
		out[0] = this.bounds.x;
		out[1] = this.bounds.y;
		out[2] = this.bounds.size.x;
		out[3] = this.bounds.size.y;
	}
}
