/**
 * A server of the server list.
 */
public class ServerEntry {

	public String name;
	public String host;
	public int port;

	/**
	 * The last two arguments are not kept.
	 */
	public ServerEntry(String name, String host, int port, int unused1, int unused2) {
		this.name = name;
		this.host = host;
		this.port = port;
	}
}
