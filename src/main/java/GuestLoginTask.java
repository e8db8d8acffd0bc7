import java.io.DataInputStream;
import java.io.IOException;

/**
 * Sends the text typed in the login screen's input dialog (LoginScreen.inputText) and shows the answer.
 */
public class GuestLoginTask extends ConnectTask {

	public GuestLoginTask(LoginScreen screen) {
	}

	void request() {
		Protocol.send(3, new Object[] { LoginScreen.inputText });
	}

	void answer(DataInputStream in) throws IOException {
		// The status byte is ignored: the message is shown and the connection closed either way.
		in.readByte();
		Actions.showAlert(in.readUTF(), true);
		Protocol.pendingTask = null;
		Protocol.close();
	}
}
