/*
 * Asks the server for its list with command 4, then reads a count followed by name, host and port
 * for each entry.
 */
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Fetches the server list; a non-empty answer replaces the stored list, is saved and shown.
 */
public class ServerListTask extends ConnectTask {

	private final LoginScreen screen;

	public ServerListTask(LoginScreen screen) {
		this.screen = screen;
	}

	void request() {
		Actions.showBusy();
		Protocol.send(4, new Object[0]);
	}

	void answer(DataInputStream in) throws IOException {
		int count = in.readInt();
		// A count of zero or less keeps the stored list as it is.
		if (count > 0) {
			Protocol.serverList.removeAllElements();
			for (int i = 0; i < count; ++i) {
				Protocol.serverList.addElement(new ServerEntry(in.readUTF(), in.readUTF(), in.readInt(), 0, 0));
			}
			LoginScreen.saveServerList();
		}
		// The task is cleared and the connection closed before the list is shown again.
		Protocol.pendingTask = null;
		Protocol.close();
		Actions.setBusy(false);
		this.screen.populateServerList();
	}
}
