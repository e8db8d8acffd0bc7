/**
 * Receives commands. The argument is an array whose first element is the Command.
 */
public interface ActionListener {

	/**
	 * The event is an Object[] whose element 0 is cast to Command by every shown implementation.
	 */
	void handleCommand(Object event);
}
