import java.io.DataInputStream;
import java.io.IOException;

/**
 * The login: run(null) sends the nickname and password, run(reply) takes the answer. A good login
 * makes the player's unit, and remembers the nickname and password when asked to; the first screen
 * follows as its own message. The other tasks of the login screen extend this one.
 */
public class ConnectTask {

	public void run(Object reply) {
		try {
			if (reply == null) {
				this.request();
			} else {
				this.answer((DataInputStream) reply);
			}
		} catch (IOException ex) {
			Protocol.reportFailure();
		}
	}

	void request() {
		Actions.showBusy();
		Protocol.send(1, new Object[] { LoginScreen.loginName, LoginScreen.password, Actions.getVersion() });
	}

	void answer(DataInputStream in) throws IOException {
		boolean ok = in.readByte() != 0;
		String message = in.readUTF();
		if (!ok) {
			// On rejection, busy is cleared and the open dialog closed before the server's message
			// shows.
			Actions.showAlert(message, true);
			Protocol.reportFailure();
			return;
		}
		Unit unit = new Unit(in.readInt());
		unit.setLabel(in.readUTF());
		unit.side = in.readByte();
		unit.speed = in.readInt();
		unit.power = in.readInt();
		unit.status = in.readInt();
		unit.dead = in.readBoolean();
		unit.retired = in.readBoolean();
		unit.moveState = in.readInt();
		unit.renderer.setActors(Actions.readActors(in), true);
		MenuController.focusUnit = unit;
		// Without autoLogin, empty strings overwrite any stored nickname and password.
		Rect.write("nick", (Actions.autoLogin ? LoginScreen.loginName : "").getBytes("UTF-8"));
		Rect.write("pass", (Actions.autoLogin ? LoginScreen.password : "").getBytes("UTF-8"));
		// Cleared only on success, so later replies 100..103 no longer reach this task.
		Protocol.pendingTask = null;
	}
}
