/**
 * A soft key, menu or sprite command: the id its listener switches on, a label and the listener.
 */
public class Command {

	public final int id;
	public String label;
	public ActionListener listener;

	public Command(int id, String label, ActionListener listener) {
		this.id = id;
		this.label = label;
		this.listener = listener;
	}

	/**
	 * Hands the command to its listener; args[0] is this command.
	 */
	public void handle(Object[] args) {
		// A command without a listener does nothing when handled.
		if (this.listener != null) {
			this.listener.handleCommand(args);
		}
	}
}
