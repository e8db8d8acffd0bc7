import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The connection to the game's server. A frame is an int length, a short type and the payload; one
 * send method is one message type. A reader thread queues every frame it receives in incoming, and
 * Actions.execute applies them on the frame thread (replies of the login phase go to pendingTask).
 */
public class Protocol implements Runnable {

	public static String defaultHost;
	public static int defaultPort;
	public static String selectedHost;
	public static int selectedPort;
	public static Vector serverList = new Vector();
	/** Runs with null once connected, then with each reply of the login phase. */
	public static ConnectTask pendingTask;
	static Vector incoming = new Vector();
	static Hashtable requested = new Hashtable();
	private static StreamConnection connection;
	private static String address;
	private static DataOutputStream output;
	private final StreamConnection source;
	private final DataInputStream input;

	private Protocol(StreamConnection source, DataInputStream input) {
		this.source = source;
		this.input = input;
	}

	/**
	 * Connects to selectedHost:selectedPort unless connected there; false when that fails.
	 */
	public static synchronized boolean openConnection() {
		String wanted = "socket://" + selectedHost + ":" + selectedPort;
		// An open connection to the same address is reused; any other address closes the old one
		// first.
		if (connection != null && wanted.equals(address)) {
			return true;
		}
		close();
		try {
			address = wanted;
			connection = (StreamConnection) Connector.open(address);
			output = connection.openDataOutputStream();
			// Each reader thread holds its own connection, so a thread of an old connection can
			// tell it is stale.
			new Thread(new Protocol(connection, connection.openDataInputStream())).start();
			return true;
		} catch (Exception ex) {
			close();
			return false;
		}
	}

	/**
	 * Runs a task on a connection, or tells the user it cannot connect.
	 */
	public static void open(ConnectTask task, Object arg) {
		// pendingTask is set before connecting because the replies of the login phase go to it.
		pendingTask = task;
		if (openConnection()) {
			task.run(arg);
		} else {
			Actions.showAlert(TextTable.get(83), true);
			reportFailure();
		}
	}

	/**
	 * After a failed connection or login: the task is dropped and the connection closed.
	 */
	public static void reportFailure() {
		pendingTask = null;
		close();
		Actions.setBusy(false);
	}

	public static synchronized void close() {
		// The fields are cleared before the close call, so send and the readers see no connection
		// even if closing fails.
		StreamConnection open = connection;
		connection = null;
		output = null;
		// Clearing requested lets sprites be asked for again on the next connection.
		requested.clear();
		try {
			if (open != null) {
				open.close();
			}
		} catch (IOException ex) {
		}
	}

	/**
	 * Stores the chosen server; GameCore reads it back at start.
	 */
	public static void saveSelection() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(bytes);
			// Written in the order GameCore reads them back: host, then port.
			data.writeUTF(defaultHost);
			data.writeInt(defaultPort);
			Rect.write("server", bytes.toByteArray());
		} catch (IOException ex) {
		}
	}

	public void run() {
		try {
			while (true) {
				// A frame is an int length and that many bytes, which start with the short type.
				byte[] body = new byte[this.input.readInt()];
				this.input.readFully(body);
				incoming.addElement(body);
				// Type 122 as a big-endian short is the bytes 0 and 122.
				if (body.length >= 2 && body[0] == 0 && body[1] == 122) {
					// the server's goodbye: the connection ends with it
					return;
				}
			}
		} catch (IOException ex) {
		}
		// A connection lost without close is reported like a server goodbye.
		if (connection == this.source) {
			close();
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream data = new DataOutputStream(bytes);
				// The goodbye is built like a server frame, type 122 and a text, so the frame
				// thread handles both alike.
				data.writeShort(122);
				data.writeUTF(TextTable.get(628));
				incoming.addElement(bytes.toByteArray());
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * Sends one message. Fields are written by kind: Integer as int, Byte as byte, String with
	 * writeUTF, int[] and Vector (of String) as a count and the values.
	 */
	static synchronized void send(int type, Object[] fields) {
		// Without a connection the message is dropped.
		if (output == null) {
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(bytes);
			data.writeShort(type);
			for (int i = 0; i < fields.length; ++i) {
				Object field = fields[i];
				if (field instanceof Integer) {
					data.writeInt(((Integer) field).intValue());
				} else if (field instanceof Byte) {
					data.writeByte(((Byte) field).byteValue());
				} else if (field instanceof String) {
					data.writeUTF((String) field);
				} else if (field instanceof int[]) {
					int[] values = (int[]) field;
					data.writeInt(values.length);
					for (int j = 0; j < values.length; ++j) {
						data.writeInt(values[j]);
					}
				} else {
					// Any other kind is cast to a Vector of String; other objects throw
					// ClassCastException.
					Vector values = (Vector) field;
					data.writeInt(values.size());
					for (int j = 0; j < values.size(); ++j) {
						data.writeUTF((String) values.elementAt(j));
					}
				}
			}
			// The body is built first so its length can lead the frame: a type with one int is 6
			// bytes.
			output.writeInt(bytes.size());
			output.write(bytes.toByteArray());
			output.flush();
		} catch (IOException ex) {
			// A write failure closes the connection; its reader then ends without a goodbye, since
			// the connection no longer matches.
			close();
		}
	}

	private static Integer box(int value) {
		return new Integer(value);
	}

	/**
	 * Asks once per connection for the image of a sprite id.
	 */
	public static void requestSprite(int id) {
		// put returns null only the first time an id goes in, so each id is sent once until close
		// clears the table; nothing is recorded while disconnected.
		if (output != null && requested.put(box(id), box(id)) == null) {
			send(30, new Object[] { box(id) });
		}
	}

	public static void sendCode(int code) {
		send(10, new Object[] { box(code) });
	}

	public static void sendPacket(int type, int[] values) {
		send(11, new Object[] { box(type), values });
	}

	public static void sendLevel(int level, int arg) {
		send(12, new Object[] { box(level), box(arg) });
	}

	public static void sendRetry(int level, int arg) {
		send(13, new Object[] { box(level), box(arg) });
	}

	public static void sendStage(int level) {
		send(14, new Object[] { box(level) });
	}

	public static void sendLoad(int screen, int x, int y) {
		send(15, new Object[] { box(screen), box(x), box(y) });
	}

	public static void sendLoad(int id, int arg) {
		send(16, new Object[] { box(id), box(arg) });
	}

	public static void sendList(Vector list) {
		send(17, new Object[] { list });
	}

	public static void sendOptions(Vector options) {
		send(18, new Object[] { options });
	}

	public static void sendOption(int building, int option) {
		send(19, new Object[] { box(building), box(option) });
	}

	public static void sendDelete(int id) {
		send(20, new Object[] { box(id) });
	}

	public static void sendMessage(int id, String text) {
		send(21, new Object[] { box(id), text });
	}

	public static void sendHouseName(String name) {
		send(22, new Object[] { name });
	}

	public static void sendUnit(int mode) {
		send(23, new Object[] { box(mode) });
	}

	public static void sendCommand(int target, int type) {
		send(24, new Object[] { box(target), box(type) });
	}

	public static void sendGesture(int mode, int id, byte side, int[] trail) {
		send(25, new Object[] { box(mode), box(id), new Byte(side), trail });
	}

	public static void sendChat(String text) {
		send(26, new Object[] { text });
	}

	public static void sendNew() {
		send(27, new Object[0]);
	}

	public static void sendRemove(int id) {
		send(28, new Object[] { box(id) });
	}

	public static void sendExit() {
		send(29, new Object[0]);
	}
}
