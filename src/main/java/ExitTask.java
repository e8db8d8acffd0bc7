/**
 * Quits the game: says goodbye to the server, closes the connection and ends the MIDlet.
 */
public class ExitTask implements Runnable {

	public ExitTask(MenuController controller) {
	}

	public void run() {
		// The goodbye goes out before close, because send does nothing once the output is gone.
		Protocol.sendExit();
		Protocol.close();
		Actions.exitGame();
	}
}
