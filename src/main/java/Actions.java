/*
 * Holds the game's shared static state and menu commands, and turns queued server messages into
 * changes to that state. Protocol.incoming holds message bodies; execute drains them oldest first,
 * and apply switches on each body's leading short. Replies 100 to 103 go to Protocol.pendingTask.
 * The other message types add, remove or update units, replace status and option values, store
 * sprites, enter screens, show alerts or close the connection. The commands built here go either
 * to menuListener, which forwards them to the current DeviceScreen, or to MenuController.handler.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The game's shared state and services: player status and progress, the busy indicator, message
 * boxes and input forms, the commands of the menus, and execute, which applies on the frame thread
 * the server messages that Protocol's reader queued.
 */
public class Actions implements ActionListener {

	/**
	 * When set, ConnectTask stores the login name and password after a good login; otherwise it
	 * stores empty records.
	 */
	public static boolean autoLogin;
	/**
	 * Read by BaseCanvas.paintContent, which draws a bar with text 600 while it is set.
	 */
	public static boolean busy;
	public static int viewMode;
	/** The player's status (HUD) and progress (home type and level): one record. */
	public static UnitStatus unitStatus = new UnitStatus();
	/**
	 * The three option arrays are each replaced whole by message 119, three ints each.
	 */
	public static int[] optionOneValues = new int[3];
	public static int[] optionTwoValues = new int[3];
	public static int[] optionThreeValues = new int[3];
	/** Hands its commands to the current screen; command 18 opens the amount form. */
	public static ActionListener menuListener = new Actions();
	/**
	 * defaultCommand and resume share id 10, which BaseCanvas.handleCommand treats as back.
	 */
	public static Command defaultCommand = new Command(10, TextTable.get(601), menuListener);
	public static Command resume = new Command(10, TextTable.get(602), menuListener);
	public static Command saveCommand = new Command(52, TextTable.get(603), menuListener);
	public static Command options = new Command(202, TextTable.get(604), menuListener);
	/**
	 * quit uses id 0, the other back id, but goes to MenuController.handler rather than
	 * menuListener.
	 */
	public static Command quit = new Command(0, TextTable.get(605), MenuController.handler);
	public static Command statusCommand = new Command(2, TextTable.get(606), menuListener);
	public static Command friendsCommand = new Command(23, TextTable.get(607), menuListener);
	public static Command homeCommand = new Command(2022, TextTable.get(608), MenuController.handler);
	public static Command profileCommand = new Command(2026, TextTable.get(609), MenuController.handler);
	public static Command rankingCommand = new Command(3000, TextTable.get(610), MenuController.handler);
	public static Command achievementsCommand = new Command(910, TextTable.get(611), MenuController.handler);
	public static Command infoCommand = new Command(7, TextTable.get(612), menuListener);

	public void handleCommand(Object event) {
		// The event must be an Object[] whose first element is a Command, as Command.handle builds
		// it. Only id 18 is taken here. Its form sends command 111 to MenuController.handler on OK
		// and falls back through defaultCommand on cancel.
		if (((Command) ((Object[]) event)[0]).id == 18) {
			showInputForm(TextTable.get(626), new Command(111, TextTable.get(627), MenuController.handler), defaultCommand, 1);
			return;
		}
		// Every other id goes to whichever screen is current when the command runs, not the screen
		// that made it.
		DeviceScreen.getCurrent().handleCommand(event);
	}

	public static void showBusy() {
		setBusy(true);
	}

	/**
	 * Cleared by messages 121 and 122, by enterScreen, and by showAlert(text, true).
	 */
	public static void setBusy(boolean busy) {
		Actions.busy = busy;
	}

	public static void showAlert(String text) {
		Scene.showDialog(text, null, null, null, false);
	}

	/**
	 * With close set, the open dialog is closed and the busy indicator cleared first.
	 */
	public static void showAlert(String text, boolean close) {
		if (close) {
			setBusy(false);
			DeviceScreen.getCurrent().closeDialog();
		}
		showAlert(text);
	}

	/**
	 * Shows section tab of the help page.
	 */
	public static void showHelp(int page, int tab) {
		// For example, page 5 and tab 2 show TextTable.get(5), a newline, then TextTable.get(702).
		showAlert(TextTable.get(page) + "\n" + TextTable.get(700 + tab));
	}

	public static void showInputForm(String text, Command ok, Command cancel, int type) {
		showInputForm(text, ok, cancel, type, false);
	}

	/**
	 * Opens an input form, which becomes BaseCanvas.currentForm. The flag is not used.
	 */
	public static void showInputForm(String text, Command ok, Command cancel, int type, boolean flag) {
		InputForm form = new InputForm(text, ok, cancel, type);
		// currentForm is set before the dialog opens so that BaseCanvas.closeForm can match the
		// open dialog against it.
		BaseCanvas.currentForm = form;
		DeviceScreen.getCurrent().showDialog(form);
	}

	public static void open(Scene dialog) {
		dialog.show(-1, false);
	}

	/**
	 * Asks the server for a new game.
	 */
	public static void startGame(byte mode) {
		saveSettings();
		Protocol.sendNew();
	}

	public static void endTurn(byte flag) {
		saveSettings();
	}

	/**
	 * Stores the settings on the phone.
	 */
	public static void saveSettings() {
		// One byte per flag, 1 for true and 0 for false, in flag order, stored under the record
		// "settings".
		byte[] data = new byte[SettingsScreen.flags.length];
		for (int i = 0; i < data.length; ++i) {
			data[i] = (byte) (SettingsScreen.flags[i] ? 1 : 0);
		}
		Rect.write("settings", data);
	}

	public static void exit() {
		open(Dialogs.quitDialog);
	}

	public static void exitGame() {
		GameCore.instance.quit();
	}

	public static String getVersion() {
		return GameCore.instance.getAppProperty("MIDlet-Version");
	}

	public static String getPlatform() {
		return System.getProperty("microedition.platform");
	}

	public static String getUserName() {
		// Falls back to the stored "nick" record, which ConnectTask leaves empty unless autoLogin
		// was set.
		return LoginScreen.loginName != null ? LoginScreen.loginName : Rect.readString("nick");
	}

	/**
	 * Applies the queued server messages.
	 */
	public void execute() {
		while (!Protocol.incoming.isEmpty()) {
			// The head is removed before it is applied, so messages run in arrival order. A body
			// that ends early throws IOException, which drops only the rest of that body.
			byte[] body = (byte[]) Protocol.incoming.elementAt(0);
			Protocol.incoming.removeElementAt(0);
			try {
				apply(new DataInputStream(new ByteArrayInputStream(body)));
			} catch (IOException ex) {
			}
		}
	}

	private static void apply(DataInputStream in) throws IOException {
		// Read once before the switch. Messages 115 to 117 are skipped, with their data unread,
		// when no game screen exists.
		GameScreen screen = MenuController.currentScreen;
		// The leading short is the message type; a type with no case is ignored.
		switch (in.readShort()) {
			case 100:
			case 101:
			case 102:
			case 103:
				// The pending task reads the rest of the body itself. With no task, the reply is
				// dropped.
				if (Protocol.pendingTask != null) {
					Protocol.pendingTask.run(in);
				}
				break;
			case 110:
				// Java evaluates arguments left to right, so this reads the mode byte, three ints
				// and two UTF strings in wire order.
				enterScreen(in.readByte(), in.readInt(), in.readInt(), in.readInt(), in.readUTF(), in.readUTF());
				break;
			case 111: {
				// Fields are read in wire order; the actor list comes last, which is why it is
				// read inside the addUnit call after x and y.
				int id = in.readInt();
				String name = in.readUTF();
				byte kind = in.readByte();
				byte side = in.readByte();
				int x = in.readInt();
				int y = in.readInt();
				int speed = in.readInt();
				int power = in.readInt();
				int status = in.readInt();
				boolean dead = in.readBoolean();
				boolean retired = in.readBoolean();
				int moveState = in.readInt();
				Unit unit = MenuController.addUnit(id, name, kind, readActors(in), x, y);
				// When addUnit returns null, the decoded fields are discarded.
				if (unit != null) {
					unit.side = side;
					unit.speed = speed;
					unit.power = power;
					unit.status = status;
					unit.dead = dead;
					unit.retired = retired;
					unit.moveState = moveState;
					MenuController.collectUnitIds();
				}
				break;
			}
			case 112:
				MenuController.removeUnit(in.readInt());
				break;
			case 113:
				// Left-to-right evaluation reads two ints and a byte, then a count followed by
				// that many ints.
				MenuController.setUnitData(in.readInt(), in.readInt(), in.readByte(), readInts(in, in.readInt()));
				break;
			case 114:
				MenuController.setUnitStatus(in.readInt(), in.readUTF());
				break;
			case 115:
				if (screen != null) {
					screen.applyUnitEvent(in.readInt(), in.readByte(), readInts(in, 4));
				}
				break;
			case 116:
				if (screen != null) {
					int source = in.readInt();
					int target = in.readInt();
					byte type = in.readByte();
					int[] values = readInts(in, 4);
					// The texts come after the four values, prefixed by their count.
					String[] texts = new String[in.readInt()];
					for (int i = 0; i < texts.length; ++i) {
						texts[i] = in.readUTF();
					}
					screen.applyBattleEvent(source, target, type, values, texts);
				}
				break;
			case 117:
				if (screen != null) {
					screen.startEffect(in.readByte(), in.readInt());
				}
				break;
			case 118:
				// Each 118 message overwrites the whole HUD record in this field order.
				unitStatus.text = in.readUTF();
				unitStatus.label = in.readUTF();
				unitStatus.hp = in.readInt();
				unitStatus.minHp = in.readInt();
				unitStatus.maxHp = in.readInt();
				unitStatus.energy = in.readInt();
				unitStatus.maxEnergy = in.readInt();
				unitStatus.playerId = in.readInt();
				break;
			case 119:
				unitStatus.homeType = in.readInt();
				unitStatus.level = in.readInt();
				optionOneValues = readInts(in, 3);
				optionTwoValues = readInts(in, 3);
				optionThreeValues = readInts(in, 3);
				break;
			case 120: {
				int id = in.readInt();
				// Length-prefixed PNG data. readFully fails with EOFException if the body is
				// shorter than stated.
				byte[] png = new byte[in.readInt()];
				in.readFully(png);
				// An empty image leaves any sprite already stored under this id in place.
				if (png.length > 0) {
					Resources.putSprite(id, Image.createImage(png, 0, png.length));
				}
				break;
			}
			case 121: {
				setBusy(false);
				String text = in.readUTF();
				// An empty text only clears the busy indicator.
				if (text.length() > 0) {
					showAlert(text);
				}
				break;
			}
			case 122: {
				// The connection is closed first. While the game screen is shown, the game is
				// reset and the reason is not displayed.
				Protocol.close();
				setBusy(false);
				String reason = in.readUTF();
				if (screen != null && DeviceScreen.getCurrent() == screen) {
					MenuController.resetGame();
				} else if (reason.length() > 0) {
					showAlert(reason);
				}
				break;
			}
		}
	}

	/**
	 * Enters a screen the server sent: home owner and names first, then the new screen is built and
	 * shown, and only then is the one it replaces released.
	 */
	private static void enterScreen(int mode, int x, int y, int owner, String name, String suffix) {
		// Only modes 2 to 5 use owner, name and suffix, although the caller always reads them.
		if (mode >= 2 && mode <= 5) {
			MenuController.selectedLevel = owner;
			MenuController.homeName = name;
			MenuController.statusText = suffix;
		}
		GameScreen old = MenuController.currentScreen;
		GameScreen screen = MenuController.buildScreen(mode, x, y);
		MenuController.currentScreen = screen;
		DeviceScreen.setCurrent(screen);
		MenuController.releaseScreen(old);
		// Busy is cleared last, so the indicator stays up until the new screen is current.
		setBusy(false);
	}

	static Actor[] readActors(DataInputStream in) throws IOException {
		// A count int, then that many Actor records.
		Actor[] actors = new Actor[in.readInt()];
		for (int i = 0; i < actors.length; ++i) {
			actors[i] = Actor.read(in);
		}
		return actors;
	}

	/**
	 * A count of 0 gives an empty array.
	 */
	private static int[] readInts(DataInputStream in, int count) throws IOException {
		int[] values = new int[count];
		for (int i = 0; i < count; ++i) {
			values[i] = in.readInt();
		}
		return values;
	}
}
