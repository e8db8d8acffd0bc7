/**
 * Ends the game session on its own thread: type 1 closes the connection and brings back the login screen.
 */
public class Session implements Runnable {

	private final int type;

	public Session(int type) {
		this.type = type;
	}

	/**
	 * The delay is not used; the thread starts at once.
	 */
	public void start(int delay) {
		new Thread(this).start();
	}

	public void run() {
		// Any other type does nothing.
		if (this.type == 1) {
			Protocol.close();
			// The busy flag and the screen change are made while holding DeviceScreen.LOCK.
			synchronized (DeviceScreen.LOCK) {
				Actions.setBusy(false);
				DeviceScreen.setCurrent(new LoginScreen());
			}
		}
	}
}
