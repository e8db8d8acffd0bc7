import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A character on a map. (offsetX, offsetY) is its foot point; area is its reach box. */
public class Unit extends MenuSprite {

	public int id;
	public int side;
	public int power;
	public int speed = 4;
	public int phase;
	public int facing;
	public int status;
	public int moveState;
	public long charge;
	public boolean dead;
	public boolean moved;
	public boolean owned;
	public boolean retired;
	public byte kind;
	public String statusText;
	/**
	 * A 16 x 4 box centred under the foot point.
	 */
	public Rect hitbox = new Rect(-8, 0, 16, 4);
	public CharacterRenderer renderer;
	private boolean left;
	private byte dir;
	private long statusTime;
	private int[] path;
	private int pathIndex;

	public Unit(int id) {
		this.id = id;
		this.renderer = new CharacterRenderer();
		this.renderer.setActors(new Actor[0], false);
		this.renderer.setMode(0, (byte) 0);
		// x-80..x+80, y-70..y+30: a zone wholly inside it is in reach
		this.area = new Rect(-80, -70, 160, 100);
		// the cursor bobs above the name
		this.heightOffset = -(CharacterRenderer.footOffset + Resources.getFont().getHeight());
	}

	/** The facing flag: true when the unit last walked left. */
	public boolean isFacingLeft() {
		return this.left;
	}

	public void moveTo(int x, int y) {
		int dx = x - this.offsetX;
		int dy = y - this.offsetY;
		if (Math.abs(dx) > Math.abs(dy)) {
			// Facing is 2 for +x, 3 for -x, 0 for +y and 1 for -y. Horizontal wins only when |dx|
			// > |dy|, and no move keeps the old facing.
			this.facing = dx > 0 ? 2 : 3;
		} else if (dy != 0) {
			this.facing = dy > 0 ? 0 : 1;
		}
		// Only horizontal movement changes the left flag.
		if (dx != 0) {
			this.left = dx < 0;
		}
		this.offsetX = x;
		this.offsetY = y;
		// The walk animation has two directions: 1 for facing 1, 0 for every other facing.
		byte direction = (byte) (this.facing == 1 ? 1 : 0);
		// The walk mode is set only when walking starts or the direction changes, so the animation
		// is not restarted on every step.
		if (this.phase == 0 || direction != this.dir) {
			this.renderer.setMode(1, direction);
		}
		this.dir = direction;
		this.phase = 1;
	}

	/** A negative time stops walking. */
	public void setTimer(long time) {
		// Zero or positive times are ignored.
		if (time < 0 && this.phase != 0) {
			this.reset();
		}
	}

	/** Back to idle. */
	public void reset() {
		this.phase = 0;
		this.renderer.setMode(0, this.dir);
	}

	/** A relayed walk of another player: args = x0,y0,x1,y1,...; action 0 means facing left. */
	public void applyEvent(byte action, int[] args) {
		// Points are read in pairs; an odd last value is never used.
		this.left = action == 0;
		this.path = args;
		this.pathIndex = 0;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/** Shows text above the name for 5 s. */
	public void setStatus(String text) {
		this.statusText = text;
		this.statusTime = System.currentTimeMillis();
	}

	public void update(long now) {
		if (this.path != null) {
			this.followPath();
		}
		if (this.statusText != null && now - this.statusTime > 5000L) {
			this.statusText = null;
		}
		this.renderer.update(now);
		super.update(now);
	}

	/** One step of at most speed px toward the next path point; stops after the last. */
	private void followPath() {
		int[] path = this.path;
		// Skips points already reached.
		while (this.pathIndex + 1 < path.length && path[this.pathIndex] == this.offsetX && path[this.pathIndex + 1] == this.offsetY) {
			this.pathIndex += 2;
		}
		// Past the last point the path is dropped and the unit goes idle.
		if (this.pathIndex + 1 >= path.length) {
			this.path = null;
			this.setTimer(-1L);
			return;
		}
		int dx = clamp(path[this.pathIndex] - this.offsetX, this.speed);
		// dy gets only what is left of speed, so |dx| + |dy| <= speed. With speed 4 and (10, 3)
		// remaining, the step is (4, 0).
		int dy = clamp(path[this.pathIndex + 1] - this.offsetY, this.speed - Math.abs(dx));
		this.moveTo(this.offsetX + dx, this.offsetY + dy);
	}

	private static int clamp(int value, int max) {
		return value > max ? max : value < -max ? -max : value;
	}

	/** Normal paint: the character, its action overlay, the name and the status line. */
	public void paint(int camX, int camY) {
		Graphics g = DeviceScreen.graphics;
		int sx = this.offsetX - camX;
		int sy = this.offsetY - camY;
		this.renderer.render(g, sx, sy);
		// only actions 10 and 51 have a target overlay (action 15 would make drawRegion throw)
		Image overlay = this.renderer.overlayImage;
		if (overlay != null && (overlay == Resources.action10Overlay || overlay == Resources.action51Overlay)) {
			this.renderer.renderOverlay(g, camX, camY);
		}
		Hud font = Resources.getFont();
		// The font is shared, so its colour is restored after drawing.
		int color = font.color;
		// The name sits 1 px above the foot offset, and the status line one font height higher.
		int y = sy - CharacterRenderer.footOffset - 1;
		if (this.label != null) {
			font.color = 0xFFFFFF;
			font.drawText(g, this.label, sx, y, Graphics.BOTTOM | Graphics.HCENTER);
		}
		if (this.statusText != null) {
			font.color = 0xFFFF00;
			font.drawText(g, this.statusText, sx, y - font.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
		}
		font.color = color;
	}

	public void paintSelected(int camX, int camY) {
		this.paint(camX, camY);
		super.paintSelected(camX, camY);
	}
}
