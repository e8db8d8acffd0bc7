import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It shows DeviceScreen with the login screen and runs the frame loop: each frame the
 * callback applies the queued server messages, then the current screen updates and is repainted.
 */
public class GameCore extends MIDlet implements Runnable {

	public static GameCore instance;
	public Actions actions = new Actions();
	private CallbackListener callback;
	private volatile boolean running;

	protected void startApp() {
		// A second startApp, as after pauseApp, must not rebuild the screens or start another
		// frame thread.
		if (instance != null) {
			return;
		}
		instance = this;
		Display.getDisplay(this).setCurrent(new DeviceScreen());
		// The server is a setting: the app properties, then the server chosen last time.
		Protocol.defaultHost = this.getAppProperty("Server-Host");
		// Server-Port must be set and numeric, or startApp fails here.
		Protocol.defaultPort = Integer.parseInt(this.getAppProperty("Server-Port").trim());
		byte[] saved = Rect.read("server", 1);
		if (saved != null) {
			// A damaged record keeps what was read before the failure: the host may be replaced
			// while the port keeps the property value.
			try {
				DataInputStream input = new DataInputStream(new ByteArrayInputStream(saved));
				Protocol.defaultHost = input.readUTF();
				Protocol.defaultPort = input.readInt();
			} catch (Exception ex) {
			}
		}
		Resources.init();
		LoginScreen.loadServerList();
		DeviceScreen.setCurrent(new LoginScreen());
		this.callback = new CallbackAdapter(this);
		this.running = true;
		new Thread(this).start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		this.running = false;
		Protocol.close();
	}

	public void quit() {
		this.destroyApp(true);
		this.notifyDestroyed();
	}

	public void run() {
		while (this.running) {
			long start = System.currentTimeMillis();
			// Messages and the screen update run under DeviceScreen.LOCK, so other code holding
			// that lock never sees a half-applied frame.
			synchronized (DeviceScreen.LOCK) {
				try {
					this.callback.onEvent(null);
					BaseCanvas screen = DeviceScreen.getCurrent();
					if (DeviceScreen.isLive(screen)) {
						screen.update();
					}
				} catch (RuntimeException ex) {
					// one frame's fault does not end the game
				}
			}
			DeviceScreen.device.repaint();
			DeviceScreen.device.serviceRepaints();
			try {
				// Aims at one frame every 50 ms but always sleeps at least 10 ms: a 20 ms frame
				// sleeps 30, a 45 ms frame sleeps 10.
				Thread.sleep(Math.max(10, 50 - (System.currentTimeMillis() - start)));
			} catch (InterruptedException ex) {
			}
		}
	}
}
