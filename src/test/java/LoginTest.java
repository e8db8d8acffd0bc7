/*
 * Drives the login screen end to end against a local server started by Phone.startServer: each
 * test gets a freshly reset LoginScreen, presses keys through Phone and checks alerts, server log
 * lines, reflected private fields and the saved records. Test state is shared through static
 * fields of Protocol, Actions and MenuController and through the record stores, so the fixed name
 * order matters: step1 creates the account "lan"/"123" that step2 and step3 log in with, and zExit
 * ends the MIDlet, so it must run last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Log in, register, the input dialog flow, the server list and the menu of the login screen,
 * against the stand-in server. Methods run by name: step1 registers the account step2 logs in
 * with, and exit runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {

	/**
	 * Alert text expected after a successful registration; REFUSED below is the alert expected for
	 * a wrong password.
	 */
	static final String REGISTERED = "\u0110\u0103ng k\u00fd th\u00e0nh c\u00f4ng. M\u1eddi b\u1ea1n \u0111\u0103ng nh\u1eadp.";
	static final String REFUSED = "Sai t\u00ean \u0111\u0103ng nh\u1eadp ho\u1eb7c m\u1eadt kh\u1ea9u.";
	static int port;
	static LoginScreen login;

	@BeforeClass
	public static void start() throws Exception {
		port = Phone.startServer();
		Phone.start(port);
	}

	/** Each test starts on a fresh login screen, disconnected, with the setting's server. */
	@Before
	public void freshLoginScreen() throws Exception {
		// The whole reset runs while holding DeviceScreen.LOCK, so other code synchronizing on
		// that lock never sees a half-reset state.
		synchronized (DeviceScreen.LOCK) {
			// Dropping the connection, the pending task and the busy flag keeps a failed or
			// finished login from an earlier test from leaking into this one.
			Protocol.close();
			Protocol.pendingTask = null;
			Actions.setBusy(false);
			// failedLoginsStayOnTheLoginScreen moves defaultPort to a dead port, so it is pointed
			// back at the local server here.
			Protocol.defaultHost = "127.0.0.1";
			Protocol.defaultPort = port;
			// Reloaded because failedLogins appends an entry and serverListIsStoredAndFetched
			// replaces the list.
			LoginScreen.loadServerList();
			login = new LoginScreen();
			DeviceScreen.setCurrent(login);
		}
	}

	static ModalPanel field(String name) throws Exception {
		return Phone.field(login, name);
	}

	static void fill(String nick, String pass) throws Exception {
		field("nickField").setValue(nick);
		field("passField").setValue(pass);
	}

	/** Opens the menu on the left soft key and chooses the entry with command id. */
	static void menu(int id) throws Exception {
		// The cursor is assumed to start on entry 0; each -2 moves it down one, so index presses
		// reach the entry. An id that is not in the menu runs the loop past the end of the array
		// and throws.
		Phone.key(-6);
		Entry[] items = login.popupMenu.items;
		int index = 0;
		while (((MenuItem) items[index]).command.id != id) {
			++index;
		}
		for (int i = 0; i < index; ++i) {
			Phone.key(-2);
		}
		Phone.key(-5);
	}

	/** Right soft key (login or register) with the fields filled: the server list must open. */
	static void openServerList() throws Exception {
		Phone.key(-7);
		Scene list = Phone.field(login, "serverList");
		// Entry 0 carrying text 428 is what tells the server list apart from other scenes.
		assertSame("server list", list, login.scene);
		assertEquals(TextTable.get(428), ((TextLabel) list.getItem(0)).text);
	}

	static void expectAlert(String text) throws Exception {
		// Waits for the exact alert, closes it with -7, then requires that no scene is left open.
		Phone.waitFor(() -> text.equals(Phone.alert()));
		Phone.key(-7);
		assertNull(login.scene);
	}

	static DataInputStream record(String key) {
		// Record 1 of the store; the "server" record is read as a UTF host followed by an int
		// port.
		return new DataInputStream(new ByteArrayInputStream(Rect.read(key, 1)));
	}

	@Test
	public void step1RegisterCreatesAnAccount() throws Exception {
		// Command 1 switches to register mode: the confirm field joins the panel and the right
		// command shows text 385.
		menu(1);
		Vector<?> items = Phone.field(login.buttonPanel, "items");
		assertTrue("confirm field on the panel", items.contains(field("confirmField")));
		assertEquals(TextTable.get(385), login.rightCommand.label);
		// With focus at -1, typing goes to the first field and each -2 moves to the next one. "Lan
		// " is logged as name=lan, so the nickname is expected to be trimmed and lowercased.
		Phone.set(login.buttonPanel, "focus", -1);
		Phone.type("Lan ");
		Phone.key(-2);
		Phone.type("123");
		Phone.key(-2);
		Phone.type("123");
		assertEquals("123", field("confirmField").getText());
		openServerList();
		Phone.key(-5);
		Phone.waitForLog("RECV REGISTER name=lan");
		Phone.waitFor(() -> REGISTERED.equals(Phone.alert()));
		// After the register alert the screen returns to login mode: text 266 and no confirm
		// field.
		assertEquals("back in login mode", TextTable.get(266), login.rightCommand.label);
		assertFalse(((Vector<?>) Phone.field(login.buttonPanel, "items")).contains(field("confirmField")));
	}

	@Test
	public void step2LoginEntersTheCityAndRemembersTheChoices() throws Exception {
		fill("lan", "123");
		((MenuItem) Phone.field(login, "rememberBox")).checked = true;
		openServerList();
		Phone.key(-5);
		Phone.waitFor(() -> DeviceScreen.getCurrent() instanceof GameScreen);
		assertEquals("lan", MenuController.focusUnit.label);
		assertEquals("lan", Actions.unitStatus.text);
		assertEquals(MenuController.focusUnit.id, Actions.unitStatus.playerId);
		assertFalse(Actions.busy);
		// what the next start reads: the chosen server, and the nickname (it ticks the box) and password
		DataInputStream server = record("server");
		assertEquals("127.0.0.1", server.readUTF());
		assertEquals(port, server.readInt());
		assertEquals("lan", Rect.readString("nick"));
		assertEquals("123", Rect.readString("pass"));
		// A new screen reads the saved records back, which is what the next start of the MIDlet
		// would see.
		LoginScreen next = new LoginScreen();
		assertTrue(((MenuItem) Phone.field(next, "rememberBox")).checked);
		assertEquals("lan", ((ModalPanel) Phone.field(next, "nickField")).getText());
		assertEquals("123", ((ModalPanel) Phone.field(next, "passField")).getText());
	}

	@Test
	public void failedLoginsStayOnTheLoginScreen() throws Exception {
		fill("lan", "sai");
		openServerList();
		Phone.key(-5);
		expectAlert(REFUSED);
		assertNull(Protocol.pendingTask);
		assertFalse(Actions.busy);
		// no server listening on the second entry of the list
		ServerSocket closed = new ServerSocket(0);
		int deadPort = closed.getLocalPort();
		closed.close();
		Protocol.serverList.addElement(new ServerEntry("t\u1eaft", "127.0.0.1", deadPort, 0, 0));
		fill("lan", "123");
		openServerList();
		// The dead server was appended as the second entry, so one -2 selects it.
		Phone.key(-2);
		Phone.key(-5);
		expectAlert(TextTable.get(83));
		assertNull(Protocol.pendingTask);
		assertFalse(Actions.busy);
		assertSame(login, DeviceScreen.getCurrent());
		// A connection that fails still makes the picked entry the default and saves it.
		assertEquals("the choice became the default", deadPort, Protocol.defaultPort);
		DataInputStream saved = record("server");
		saved.readUTF();
		assertEquals("and was saved", deadPort, saved.readInt());
	}

	@Test
	public void formsAreCheckedBeforeTheServerList() throws Exception {
		// A nickname of spaces is refused like an empty one. Register mode then uses its own texts
		// (132, 133), and a mismatched confirm (322) also empties the confirm field.
		fill("  ", "123");
		Phone.key(-7);
		expectAlert(TextTable.get(393));
		fill("lan", "");
		Phone.key(-7);
		expectAlert(TextTable.get(394));
		menu(1);
		fill("", "1");
		Phone.key(-7);
		expectAlert(TextTable.get(132));
		fill("lan", "");
		Phone.key(-7);
		expectAlert(TextTable.get(133));
		fill("lan", "123");
		field("confirmField").setValue("124");
		Phone.key(-7);
		expectAlert(TextTable.get(322));
		assertEquals("", field("confirmField").getText());
	}

	@Test
	public void inputDialogSendsItsTextOrIsCancelled() throws Exception {
		menu(4);
		// OK on an empty dialog gives 178. With text, the first -6 asks with 356, a second -6
		// sends GUEST, and -7 at that question cancels with 174.
		Phone.key(-6);
		expectAlert(TextTable.get(178));
		menu(4);
		Phone.type("lan");
		Phone.key(-6);
		assertEquals(TextTable.get(356), Phone.alert());
		Phone.key(-6);
		Phone.waitForLog("RECV GUEST text=lan");
		Phone.waitFor(() -> Phone.alert() != null && Phone.alert().endsWith("lan."));
		assertNull(Protocol.pendingTask);
		assertFalse(Actions.busy);
		Phone.key(-7);
		menu(4);
		Phone.type("lan");
		Phone.key(-6);
		Phone.key(-7);
		expectAlert(TextTable.get(174));
	}

	@Test
	public void serverListIsStoredAndFetched() throws Exception {
		try {
			// Deleting the store may throw when it does not exist yet; that is ignored.
			RecordStore.deleteRecordStore("server_list");
		} catch (Exception none) {
		}
		// With nothing stored it returns false and falls back to one entry on the default port.
		assertFalse(LoginScreen.loadServerList());
		assertEquals(1, Protocol.serverList.size());
		assertEquals(port, ((ServerEntry) Protocol.serverList.elementAt(0)).port);
		fill("lan", "123");
		openServerList();
		Phone.key(-7);
		assertNull("17 closes the list", login.scene);
		openServerList();
		// -6 in the list asks with text 622; a second -6 fetches the list from the server.
		Phone.key(-6);
		assertEquals(TextTable.get(622), Phone.alert());
		Phone.key(-6);
		Phone.waitForLog("RECV SERVER_LIST_REQ");
		String name = "M\u00e1y ch\u1ee7 n\u1ed9i b\u1ed9";
		Phone.waitFor(() -> login.scene == Phone.field(login, "serverList"));
		assertEquals(name, ((ServerEntry) Protocol.serverList.elementAt(0)).name);
		// Emptying the list in memory and reloading it shows that the fetched list was written to
		// the store.
		Protocol.serverList.removeAllElements();
		assertTrue("read back at the next start", LoginScreen.loadServerList());
		assertEquals(1, Protocol.serverList.size());
		ServerEntry entry = (ServerEntry) Protocol.serverList.elementAt(0);
		assertEquals(name + " 127.0.0.1:" + port, entry.name + " " + entry.host + ":" + entry.port);
	}

	/** The update is declined on the setting's server; the login then goes to the server picked in the list. */
	@Test
	public void step3LoginAfterADeclinedUpdateReachesThePickedServer() throws Exception {
		try (ServerSocket other = new ServerSocket(0)) {
			// The timeout keeps accept and read from blocking the test forever.
			other.setSoTimeout(5000);
			Protocol.selectedPort = other.getLocalPort();
			fill("lan", "123");
			openServerList();
			Phone.key(-6);
			assertEquals(TextTable.get(622), Phone.alert());
			Socket update = other.accept();
			update.setSoTimeout(5000);
			// A read of -1 means the client closed this connection without sending anything.
			assertEquals("nothing left open", -1, update.getInputStream().read());
			Phone.key(-7);
			openServerList();
			Phone.key(-5);
			Phone.waitFor(() -> DeviceScreen.getCurrent() instanceof GameScreen);
			// Once the login succeeds, selectedPort holds the local server's port again.
			assertEquals(port, Protocol.selectedPort);
		}
	}

	@Test
	public void menuShowsTheAbout() throws Exception {
		menu(8);
		String about = Phone.alert();
		assertTrue(about, about.contains(TextTable.get(371) + ": " + Actions.getUserName()));
		assertTrue(about, about.contains(TextTable.get(557) + ": 1.0.0"));
	}

	@Test
	public void zExitEndsTheMidlet() throws Exception {
		Phone.key(-6);
		// The test expects -1 on the first entry to land on the last one, item 8, whose command 9
		// exits.
		Phone.key(-1);
		assertEquals(9, ((MenuItem) login.popupMenu.items[8]).command.id);
		// no flush: the phone's display goes away with the MIDlet
		Phone.display().keyPressed(-5);
		// Waits until the emulator's current MIDlet is no longer GameCore.instance.
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != GameCore.instance);
		assertFalse((Boolean) Phone.field(GameCore.instance, "running"));
	}
}
