import java.io.DataInputStream;
import java.io.IOException;

/**
 * Registration: sends the new nickname and password; on success the login screen goes back to
 * login mode with them filled in.
 */
public class NewAccountTask extends ConnectTask {

	private final LoginScreen screen;

	public NewAccountTask(LoginScreen screen) {
		this.screen = screen;
	}

	void request() {
		Actions.showBusy();
		Protocol.send(2, new Object[] { LoginScreen.loginName, LoginScreen.password });
	}

	void answer(DataInputStream in) throws IOException {
		boolean ok = in.readByte() != 0;
		Actions.showAlert(in.readUTF(), true);
		Protocol.pendingTask = null;
		if (ok) {
			// Command 2 sent to the screen itself switches it back to login mode, keeping the
			// names typed.
			this.screen.handleCommand(new Object[] { new Command(2, "", this.screen) });
		} else {
			// A refusal drops the task and closes the connection; the alert is already shown.
			Protocol.reportFailure();
		}
	}
}
