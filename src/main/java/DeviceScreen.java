import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one lcdui Canvas. It holds the screen size and the Graphics being painted, and hands paint,
 * key and pointer events to the current BaseCanvas. Everything that changes screen state runs
 * under LOCK: the frame loop, key and pointer events and painting. An exception from a screen's
 * handler is dropped, so one fault does not stop the event thread.
 */
public class DeviceScreen extends Canvas {

	public static final Object LOCK = new Object();
	public static DeviceScreen device;
	public static int screenWidth;
	public static int screenHeight;
	public static int centerX;
	public static int centerY;
	public static int counter;
	public static int blinkTick;
	public static Graphics graphics;
	public static Graphics screenGraphics;
	private static BaseCanvas current;
	private boolean shown;

	public DeviceScreen() {
		device = this;
		this.setFullScreenMode(true);
		// Size read once here; later changes arrive through sizeChanged.
		this.sizeChanged(this.getWidth(), this.getHeight());
	}

	protected void sizeChanged(int w, int h) {
		screenWidth = w;
		screenHeight = h;
		centerX = w >> 1;
		centerY = h >> 1;
	}

	public static BaseCanvas getCurrent() {
		return current;
	}

	/**
	 * Makes a screen current and enters it.
	 */
	public static void setCurrent(BaseCanvas screen) {
		// Set before onEnter, so onEnter sees its screen as current.
		current = screen;
		screen.onEnter();
	}

	/**
	 * A game screen whose resources were released must no longer tick or paint.
	 */
	static boolean isLive(BaseCanvas screen) {
		// A null cameraX marks a released GameScreen.
		return screen != null && !(screen instanceof GameScreen && ((GameScreen) screen).cameraX == null);
	}

	protected void paint(Graphics g) {
		synchronized (LOCK) {
			try {
				BaseCanvas screen = current;
				if (!isLive(screen)) {
					return;
				}
				// graphics is only valid while this paint runs.
				graphics = screenGraphics = g;
				screen.paintContentBackground();
				screen.renderFrame();
				screen.paintContent();
			} catch (RuntimeException ex) {
			}
		}
	}

	/**
	 * A key first goes to handleKey as typed; if that does not take it, to handleKeyState as pressed.
	 */
	protected void keyPressed(int keyCode) {
		synchronized (LOCK) {
			try {
				if (isLive(current) && !current.handleKey(keyCode)) {
					current.handleKeyState(0, this.normalize(keyCode));
				}
			} catch (RuntimeException ex) {
			}
		}
	}

	protected void keyReleased(int keyCode) {
		synchronized (LOCK) {
			try {
				if (isLive(current)) {
					current.handleKeyState(1, this.normalize(keyCode));
				}
			} catch (RuntimeException ex) {
			}
		}
	}

	protected void pointerPressed(int x, int y) {
		synchronized (LOCK) {
			try {
				if (isLive(current)) {
					current.pointerPressed(x, y);
				}
			} catch (RuntimeException ex) {
			}
		}
	}

	protected void pointerDragged(int x, int y) {
		synchronized (LOCK) {
			try {
				if (isLive(current)) {
					current.pointerDragged(x, y);
				}
			} catch (RuntimeException ex) {
			}
		}
	}

	protected void pointerReleased(int x, int y) {
		synchronized (LOCK) {
			try {
				if (isLive(current)) {
					current.pointerReleased(x, y);
				}
			} catch (RuntimeException ex) {
			}
		}
	}

	/**
	 * The canvas is shown again after something else covered it.
	 */
	protected void showNotify() {
		synchronized (LOCK) {
			try {
				// The first showNotify is the initial show; only later ones count as a resume.
				if (this.shown && isLive(current)) {
					current.onResume();
				}
			} catch (RuntimeException ex) {
			}
			// Set outside the try, so it takes effect even when onResume throws.
			this.shown = true;
		}
	}

	/**
	 * Arrow keys become -1 up, -2 down, -3 left, -4 right and fire -5; soft keys (-6, -7) and other keys stay.
	 */
	private int normalize(int keyCode) {
		// Soft keys return before getGameAction so they are never mapped to an action.
		if (keyCode == -6 || keyCode == -7) {
			return keyCode;
		}
		int action = 0;
		try {
			action = this.getGameAction(keyCode);
		} catch (IllegalArgumentException ex) {
		}
		switch (action) {
			case UP:
				return -1;
			case DOWN:
				return -2;
			case LEFT:
				return -3;
			case RIGHT:
				return -4;
			case FIRE:
				return -5;
			default:
				return keyCode;
		}
	}
}
