import javax.microedition.lcdui.Image;

public class MenuSprite {

	public String label;
	public Command command;
	public int offsetX;
	public int offsetY;
	public int heightOffset;
	public Rect position;
	public Rect bounds = new Rect(0, 0, 0, 0);
	public boolean hidden = false;
	public boolean selected = false;
	public int bobOffset = 1;
	private int bobDirection = 1;
	private long lastBobTime = System.currentTimeMillis();
	public boolean visible = true;
	public boolean enabled = true;
	public Image icon;

	public MenuSprite() {
	}

	public MenuSprite(Rect position) {
		this.position = position;
	}

	public MenuSprite(String label, int offsetX, int baseY, int offsetY, Rect anchor, Command command, boolean flag) {
		this.label = label;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		// heightOffset is the distance from the sprite's own offset to baseY, used later to lift
		// the cursor above it.
		this.heightOffset = baseY - this.offsetY;
		int anchorX = anchor.x - this.offsetX;
		int anchorY = anchor.y - this.offsetY;
		// The size comes from the anchor's position fields, which this class uses as width and
		// height.
		this.position = new Rect(anchorX, anchorY, anchor.position.x, anchor.position.y);
		this.command = command;
		this.hidden = false;
		this.enabled = false;
	}

	public void onClick(int camX, int camY) {
	}

	public void update(long now) {
		// Bounds are rebuilt on every update from position plus offset, so edits made to bounds
		// directly are overwritten.
		this.bounds.x = this.position.x + this.offsetX;
		this.bounds.y = this.position.y + this.offsetY;
		this.bounds.position.x = this.position.position.x;
		this.bounds.position.y = this.position.position.y;
		// toggle the bobbing offset every 50 ms
		if (now - this.lastBobTime > 50L) {
			this.lastBobTime = now;
			this.bobOffset += this.bobDirection;
			if (this.bobOffset < 0 || this.bobOffset > 1) {
				this.bobDirection = -this.bobDirection;
			}

		}
	}

	public void draw(int camX, int camY) {
		DeviceScreen.graphics.drawImage(Resources.cursorImage, this.offsetX - camX, -camY + this.offsetY + this.heightOffset - Resources.cursorImage.getHeight() - this.bobOffset, 0x11);
	}

	public final boolean hitTest(int x, int y, int camX, int camY) {
		// Without an icon the hit area is 12 pixels wide around the cursor and runs from the
		// cursor top down to 10 pixels below the base. With an icon it is the icon's box, centred
		// horizontally and ending at the offset.
		if (this.icon == null) {
			if (x > this.offsetX - camX - 6 && x < this.offsetX - camX + 6 && y > this.offsetY - camY + this.heightOffset - Resources.cursorImage.getHeight() - this.bobOffset && y < this.offsetY - camY + this.heightOffset + 10) {
				return true;
			}
		} else if (x > this.offsetX - camX - (this.icon.getWidth() >> 1) && x < this.offsetX - camX + (this.icon.getWidth() >> 1) && y > this.offsetY - camY - this.icon.getHeight() && y < this.offsetY - camY) {
			return true;
		}

		return false;
	}

	/**
	 * The caller must pass an array of at least four ints, which receives x, y, width and height.
	 */
	public void getBounds(int[] out) {
		out[0] = this.bounds.x;
		out[1] = this.bounds.y;
		out[2] = this.bounds.position.x;
		out[3] = this.bounds.position.y;
	}
}
