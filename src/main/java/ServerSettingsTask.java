import java.io.DataInputStream;

/**
 * Once connected from the server list, offers to fetch the list from the server (command 152).
 */
public class ServerSettingsTask extends ConnectTask {

	private final LoginScreen screen;

	public ServerSettingsTask(LoginScreen screen) {
		this.screen = screen;
	}

	void request() {
		// Only the left command (152) is given, so fire runs it too, and the right soft key runs
		// nothing.
		Scene.showDialog(TextTable.get(622), new Command(152, TextTable.get(623), this.screen), null, null, false);
		// the list is fetched on a connection of its own (152), so none is left open when declined
		Protocol.close();
	}

	/**
	 * Nothing is read back for this task.
	 */
	void answer(DataInputStream in) {
	}
}
