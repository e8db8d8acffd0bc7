/*
 * Builds and runs the login screen: a panel image slides down from above the screen, and the
 * nickname and password fields sit in a rounded box below it, with a confirm field added in
 * register mode. A background strip pans back and forth behind them. The constructor measures text
 * to size and place each field, update and paint animate and draw the panel, and handleCommand
 * routes soft-key, menu and dialog commands by id. Login and registration both check the fields,
 * store the name and password in static fields, then show a server list. Picking a server saves it
 * and starts a network task through Protocol, and the server list itself is saved to and loaded
 * from a byte record under the key server_list.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Commands created here pass this as their listener, and handleCommand switches on their ids: 0 to
 * 10, 16, 17, 151 and 152 are handled here, and any other id goes to BaseCanvas.
 */
public final class LoginScreen extends BaseCanvas implements ActionListener {

	/**
	 * Text drawn at the top right of the panel; layoutFields sets it from a table entry and
	 * Actions.getPlatform().
	 */
	private static String statusText;
	private static String versionText = Actions.getVersion() + "beta";
	private static String footerTextOne = "GP cung c\u1ea5p MXH";
	private static String footerTextTwo = "s\u1ed1 35/GXN-TT\u0110T.";
	/**
	 * Set when login or register input passes its checks; command 16 reads them later, after the
	 * user has chosen a server.
	 */
	public static String loginName;
	public static String password;
	/**
	 * Text typed into the forgot-password dialog, stored by command 5 before the confirmation
	 * dialog opens.
	 */
	public static String inputText;
	private ModalPanel nickField;
	private ModalPanel passField;
	private ModalPanel confirmField;
	private MenuItem rememberBox;
	private int fieldX;
	private int fieldWidth;
	/**
	 * Height of the rounded box behind the fields; layoutFields and showLoginMode give it the
	 * login-mode height, and showRegisterMode gives it the register-mode height.
	 */
	private int panelHeight;
	/**
	 * scrollY is the top of the panel image; update moves it halfway toward targetScrollY each
	 * frame, starting from minus the image height.
	 */
	private int scrollY;
	private int targetScrollY;
	/**
	 * 0 means login mode (two fields, remember box and status label), 1 means register mode (adds
	 * the confirm field); the right soft key and commands 1, 2, 3 and 16 branch on it.
	 */
	private byte mode = 0;
	private Command loginCommand;
	private Command registerCommand;
	private Command forgotPasswordCommand;
	private Command accountConfirmCommand;
	private Command sendRequestCommand;
	private Command cancelRequestCommand;
	private Command aboutCommand;
	private Command exitCommand;
	private TextLabel statusLabel;
	/**
	 * Horizontal pan position into backgroundStrip; scrollStep is added each frame and flips sign
	 * at either end.
	 */
	private int scrollOffset = 0;
	private int frameCount = 0;
	private final TileMap backgroundStrip;
	public static boolean loginInProgress = false;
	/**
	 * When false, drawLoginPanel draws only the panel image, without the rounded box, frame or
	 * status text.
	 */
	public boolean showPanel = true;
	/**
	 * Popup listing servers: item 0 is a header and the items after it follow Protocol.serverList
	 * order, which command 16 relies on.
	 */
	private Scene serverList;
	private Image serverIcon;
	private static Command updateListCommand;
	private int panelPadding;
	private int scrollStep = 2;

	/**
	 * Resets the field offsets and scrollY so the panel slides in again, and points the selected
	 * host and port back at the defaults.
	 */
	public final void onEnter() {
		super.onEnter();
		this.updateFieldPositions();
		Protocol.selectedHost = Protocol.defaultHost;
		Protocol.selectedPort = Protocol.defaultPort;
	}

	/**
	 * panelPadding is set before layoutFields uses it. The bounds passed here use fieldX and
	 * fieldWidth while they still hold 0; layoutFields, called last, replaces them with measured
	 * values.
	 */
	public LoginScreen() {
		super(true);
		this.title = "LOGIN";
		this.panelPadding = Layout.largePadding;
		this.nickField = new ModalPanel(this.fieldX, DeviceScreen.centerY - Layout.rowHeight - Layout.padding, this.fieldWidth, Layout.rowHeight);
		this.passField = new ModalPanel(this.fieldX, DeviceScreen.centerY, this.fieldWidth, Layout.rowHeight);
		this.confirmField = new ModalPanel(this.fieldX, DeviceScreen.centerY + Layout.rowHeight + Layout.padding, this.fieldWidth, Layout.rowHeight);
		this.rememberBox = new MenuItem(1);
		this.statusLabel = new TextLabel(TextTable.get(331));
		this.backgroundStrip = new TileMap(1);
		this.layoutFields();
	}

	/**
	 * Measures the status prompt to get the panel width, then places the fields so the block sits
	 * under the panel image. It also sets captions and widths, then creates the commands and the
	 * server-list popup. onResume calls it again, so all of this is rebuilt on each resume.
	 */
	private void layoutFields() {
		// Screens wider than 240 use one table entry as the prompt; narrower ones join two entries
		// with a space, the same choice made later for the statusLabel text.
		String prompt = DeviceScreen.screenWidth > 240 ? TextTable.get(331) : TextTable.get(330) + " " + TextTable.get(362);
		TextLabel probe = new TextLabel("000000");
		int panelWidth;
		// shorten the probe text until the prompt fits the screen width
		do {
			// Example with screen width 240 and padding 4: a measured width of 200 is not clamped,
			// the probe drops one character, and 200 > 232 is false, so the loop ends with 200. A
			// width of 236 also trims, but 236 > 232 keeps the loop going with a shorter probe.
			panelWidth = probe.font.stringWidth(prompt + probe.text) + (Layout.padding << 1);
			if (panelWidth >= DeviceScreen.screenWidth) {
				panelWidth = DeviceScreen.screenWidth - (Layout.padding << 1);
				break;
			}
			probe.text = probe.text.substring(0, probe.text.length() - 1);
		} while (panelWidth > DeviceScreen.screenWidth - (Layout.padding << 1) && probe.text.length() > 0
				);

		// The fields sit inside the panel width, inset by panelPadding on each side. They are
		// centred horizontally, so the left edge is half the spare width plus that inset.
		this.fieldWidth = panelWidth - (this.panelPadding << 1);
		// Example: screen width 240, panelWidth 200 and panelPadding 6 give fieldWidth 188 and
		// fieldX 20 + 6 = 26.
		this.fieldX = (DeviceScreen.screenWidth - panelWidth >> 1) + this.panelPadding;
		// Login-mode height is four paddings, two rows for the nick and password fields, plus the
		// status label and remember box; showLoginMode restores the same sum.
		this.panelHeight = (Layout.padding << 2) + (Layout.rowHeight << 1) + this.statusLabel.height + this.rememberBox.height;
		// targetScrollY is where the panel image comes to rest: one row plus two large paddings on
		// screens at least 176 tall, one row plus one padding on shorter ones.
		if (DeviceScreen.screenHeight >= 176) {
			this.targetScrollY = Layout.rowHeight + (Layout.largePadding << 1);
		} else {
			this.targetScrollY = Layout.rowHeight + Layout.padding;
		}

		// fieldY is the password field's top, first placed so the panel block ends one row height
		// above the screen bottom.
		int fieldY = DeviceScreen.screenHeight - Layout.rowHeight - this.panelHeight;
		if (DeviceScreen.screenWidth > 240 && DeviceScreen.screenHeight > 240) {
			// If the space above the nick field, which sits one row plus padding above fieldY, is
			// taller than the resting panel image, fieldY moves up by half the excess. Example:
			// fieldY 300, row 20, padding 4, image 100, target 30 give a nick top of 276, an
			// excess of 146 and a new fieldY of 227.
			if (fieldY - Layout.rowHeight - Layout.padding > Resources.panelImage.getHeight() + this.targetScrollY) {
				fieldY -= fieldY - Layout.rowHeight - Layout.padding - Resources.panelImage.getHeight() - this.targetScrollY >> 1;
			}
		} else if (fieldY - Layout.rowHeight - Layout.padding > Resources.panelImage.getHeight() + this.targetScrollY- 20) {
			fieldY -= fieldY - Layout.rowHeight - Layout.padding - Resources.panelImage.getHeight() - this.targetScrollY + 20 >> 1;
		}

		// Clamp so the nick field's top is never less than two paddings from the screen top.
		if (fieldY - Layout.rowHeight - Layout.padding * 3 < 0) {
			fieldY = Layout.rowHeight + Layout.padding * 3;
		}

		// Nick sits one row plus padding above password, and confirm the same distance below, at
		// the y the remember box also uses; this is why the two modes show one or the other.
		this.nickField.setBounds(this.fieldX, fieldY - Layout.rowHeight - Layout.padding, this.fieldWidth, Layout.rowHeight);
		this.nickField.setText(TextTable.get(298));
		this.nickField.setInputType(3);
		this.passField.setBounds(this.fieldX, fieldY, this.fieldWidth, Layout.rowHeight);
		this.confirmField.setBounds(this.fieldX, fieldY + Layout.rowHeight + Layout.padding, this.fieldWidth, Layout.rowHeight);
		this.passField.setInputType(2);
		this.confirmField.setInputType(2);
		this.rememberBox.setText(TextTable.get(488));
		// The remember box is centred on its own width, shifted left one padding, and widened by
		// the icon width and a large padding so the check icon fits beside the text.
		this.rememberBox.setBounds((DeviceScreen.screenWidth >> 1) - (this.rememberBox.width >> 1) - Layout.padding, fieldY + Layout.rowHeight + Layout.padding, this.rememberBox.width + Theme.iconImage.getWidth() + Layout.largePadding, this.rememberBox.height);
		this.rememberBox.setIcon(Theme.iconImage, new Size(Theme.iconImage.getWidth(), Theme.iconImage.getWidth()));

		int captionWidth;
		if (DeviceScreen.screenWidth >= 240) {
			this.statusLabel.setText(TextTable.get(331));
			this.nickField.setText(TextTable.get(298));
			this.passField.setText(TextTable.get(375));
			this.confirmField.setText(TextTable.get(397));
			// The confirm caption width plus five paddings is given to all three fields, so their
			// input areas start at the same x.
			captionWidth = Theme.labelFont.stringWidth(TextTable.get(397)) + Layout.padding * 5;
		} else {
			this.statusLabel.setText(TextTable.get(330) + " " + TextTable.get(362));
			this.nickField.setText(TextTable.get(298));
			this.passField.setText(TextTable.get(348));
			this.confirmField.setText(TextTable.get(482));
			captionWidth = Theme.labelFont.stringWidth(TextTable.get(482)) + Layout.padding * 5;
		}

		this.nickField.setLabelWidth(captionWidth);
		this.passField.setLabelWidth(captionWidth);
		this.confirmField.setLabelWidth(captionWidth);
		// The status label spans the full screen width directly under the remember box.
		this.statusLabel.setBounds(0, this.rememberBox.top + this.rememberBox.height, DeviceScreen.screenWidth, this.statusLabel.height);
		this.statusLabel.alignment = Graphics.TOP | Graphics.HCENTER;
		this.buttonPanel.add(this.statusLabel);
		this.updateFieldPositions();
		this.registerCommand = new Command(1, TextTable.get(385), this);
		String loginText = TextTable.get(266);
		// narrow screens get abbreviated soft key labels
		if (DeviceScreen.screenWidth <= 128) {
			// A label that trims to the login entry gets a fixed short form, one that trims to the
			// register entry gets another, and any other label is just trimmed.
			String trimmed = loginText.trim();
			if (trimmed.equals(TextTable.get(266))) {
				loginText = "\u0110.nh\u1eadp";
			} else if (trimmed.equals(TextTable.get(385))) {
				loginText = "\u0110.k\u00fd";
			} else {
				loginText = trimmed;
			}
		}

		// The right soft key starts as login; showRegisterMode and showLoginMode swap it between
		// registerCommand and loginCommand.
		this.rightCommand = this.loginCommand = new Command(2, loginText, this);
		// The left soft key carries id 3, which opens the options menu in handleCommand.
		this.leftCommand = new Command(3, TextTable.get(275), this);
		this.forgotPasswordCommand = new Command(4, TextTable.get(154), this);
		this.accountConfirmCommand = new Command(5, TextTable.get(337), this);
		this.sendRequestCommand = new Command(6, TextTable.get(580), this);
		this.cancelRequestCommand = new Command(7, TextTable.get(300), this);
		this.aboutCommand = new Command(8, TextTable.get(3), this);
		this.exitCommand = new Command(9, TextTable.get(139), this);
		this.buttonPanel = new ButtonPanel(0, 0, DeviceScreen.screenWidth, DeviceScreen.screenHeight);
		this.addItem(this.nickField);
		this.addItem(this.passField);
		this.addItem(this.confirmField);
		this.addItem(this.rememberBox);
		this.addItem(this.statusLabel);
		this.buttonPanel.showTitle = true;
		this.nickField.setValue(Rect.readString("nick"));
		this.passField.setValue(Rect.readString("pass"));
		// Remember is pre-ticked only when a saved nickname was loaded.
		this.rememberBox.checked = this.nickField.getText().length() > 0;
		this.rememberBox.command = this.loginCommand;
		// confirmField is added with the others and then removed, so the screen starts in login
		// layout; showRegisterMode adds it back.
		this.removeItem(this.confirmField);
		statusText = TextTable.get(205) + ": " + Actions.getPlatform();
		updateListCommand = new Command(151, TextTable.get(548), this);
		// The popup is as wide as the login panel and centred horizontally; top -100 keeps it
		// above the visible screen until populateServerList positions it.
		this.serverList = new Scene(DeviceScreen.screenWidth - panelWidth >> 1, 0, panelWidth, 120);
		this.serverList.leftCommand = updateListCommand;
		this.serverList.rightCommand = new Command(17, TextTable.get(41), this);
		this.serverList.top = -100;

	}

	/**
	 * The height set after updateFieldPositions covers three rows and six paddings, for the nick,
	 * password and confirm fields.
	 */
	private void showRegisterMode() {
		this.rightCommand = this.registerCommand;
		this.mode = 1;
		this.confirmField.visible = true;
		this.addItem(this.confirmField);
		this.rememberBox.visible = false;
		this.statusLabel.visible = false;
		this.updateFieldPositions();
		this.panelHeight = Layout.rowHeight * 3 + Layout.padding * 6;
	}

	/**
	 * Reverses showRegisterMode; both reset the offsets and scrollY, so the panel slides in again
	 * on each mode switch.
	 */
	private void showLoginMode() {
		this.mode = 0;
		this.buttonPanel.remove(this.confirmField);
		this.rememberBox.visible = true;
		this.statusLabel.visible = true;
		this.rightCommand = this.loginCommand;
		this.updateFieldPositions();
		this.panelHeight = (Layout.padding << 2) + (Layout.rowHeight << 1) + this.statusLabel.height + this.rememberBox.height;
	}

	/**
	 * Copies autoLogin to Actions and the credentials into the statics. pendingTask is set before
	 * openConnection: if the connection opens, the task runs at once with null; if not, an alert
	 * is shown and Protocol.reportFailure is called. Commands 6, 16 and 151 follow the same
	 * sequence.
	 */
	public static void startLogin(String loginName, String password, boolean autoLogin) {
		Actions.autoLogin = autoLogin;
		LoginScreen.loginName = loginName;
		LoginScreen.password = password;
		Protocol.pendingTask = new ConnectTask();
		if (Protocol.openConnection()) {
			Protocol.pendingTask.run(null);
		} else {
			Actions.showAlert(TextTable.get(83), true);
			Protocol.reportFailure();
		}
	}

	public final void update() {
		super.update();
		if (this.scrollY != this.targetScrollY) {
			// Moves by half the remaining gap each frame; going from -100 toward 30, scrollY
			// becomes -35, then -3, and so on.
			this.scrollY += (this.targetScrollY - this.scrollY) >> 1;
		}

		this.scrollOffset = this.scrollOffset + this.scrollStep;
		// When the offset drops below 0 or reaches the strip width minus the screen width, the
		// step flips sign, so the strip pans back and forth; the offset can pass a bound by one
		// step for a frame before it turns.
		if (this.scrollOffset < 0 || this.scrollOffset >= this.backgroundStrip.width - DeviceScreen.screenWidth) {
			this.scrollStep = -this.scrollStep;
		}
	}

	public final void paintContentBackground() {
		this.backgroundStrip.paint(this.scrollOffset, 0, true);
	}

	public final void paintContent() {
		// Only screens at least 240 wide and over 240 tall draw the panel at scrollY; all others
		// draw it 20 pixels higher, matching the 20 used in layoutFields.
		if (DeviceScreen.screenWidth >= 240) {
			if (DeviceScreen.screenHeight > 240) {
				this.drawLoginPanel(DeviceScreen.graphics, DeviceScreen.centerX, this.scrollY, 17);
			} else {
				this.drawLoginPanel(DeviceScreen.graphics, DeviceScreen.centerX, this.scrollY - 20, 17);
			}
		} else {
			this.drawLoginPanel(DeviceScreen.graphics, DeviceScreen.centerX, this.scrollY - 20, 17);
		}

		if (this.versionText != null) {
			// The version line sits just above the bottom row, right-aligned; the two footer lines
			// sit at the left, the second at the same y as the version. Screens under 240 tall
			// move the footer lines down by 6 and 2 pixels.
			int lineY = DeviceScreen.screenHeight - Layout.rowHeight - Resources.getFont().getHeight() - 1;
			Resources.getFont().drawText(DeviceScreen.graphics, this.versionText, DeviceScreen.screenWidth - 1, lineY, Graphics.TOP | Graphics.RIGHT);
			if (DeviceScreen.screenHeight >= 240) {
				Resources.getFont().drawText(DeviceScreen.graphics, this.footerTextOne, 1, DeviceScreen.screenHeight - Layout.rowHeight - 2 * Resources.getFont().getHeight() - 1, 20 | 0);
				Resources.getFont().drawText(DeviceScreen.graphics, this.footerTextTwo, 1, DeviceScreen.screenHeight - Layout.rowHeight - Resources.getFont().getHeight() - 1, 20 | 0);
			} else {
				Resources.getFont().drawText(DeviceScreen.graphics, this.footerTextOne, 1, DeviceScreen.screenHeight - Layout.rowHeight - 2 * Resources.getFont().getHeight() + 5, 20 | 0);
				Resources.getFont().drawText(DeviceScreen.graphics, this.footerTextTwo, 1, DeviceScreen.screenHeight - Layout.rowHeight - Resources.getFont().getHeight() + 1, 20 | 0);
			}
		}

		// Called last, so whatever BaseCanvas paints lands on top of the panel box.
		super.paintContent();
	}

	/**
	 * The box's left edge is the screen centre minus half of fieldWidth plus both paddings, so it
	 * spans the fields with panelPadding on each side, and its top is 5 pixels above the nick
	 * field. The frame is 2 pixels wider on each side.
	 */
	private void drawLoginPanel(Graphics graphics, int x, int y, int anchor) {
		graphics.drawImage(Resources.panelImage, x, y, Graphics.TOP | Graphics.HCENTER);
		if (this.showPanel) {
			DeviceScreen.graphics.setColor(4945818);
			DeviceScreen.graphics.fillRoundRect(DeviceScreen.screenWidth - this.fieldWidth - (this.panelPadding << 1) >> 1, this.nickField.top - 5, this.fieldWidth + (this.panelPadding << 1), this.panelHeight, Layout.cornerRadius, Layout.cornerRadius);
			Scene.drawFrame((DeviceScreen.screenWidth - this.fieldWidth - (this.panelPadding << 1) >> 1) - 2, this.nickField.top - 5, this.fieldWidth + (this.panelPadding << 1) + 4, this.panelHeight);
			Resources.getFont().drawText(DeviceScreen.graphics, statusText, DeviceScreen.screenWidth - 2, 1, Graphics.TOP | Graphics.RIGHT);
		}

	}

	/**
	 * Nick, confirm and remember get offsetX -fieldX and password gets screenWidth + fieldX, of
	 * opposite sign. scrollY is reset to minus the panel image height, so the image starts fully
	 * above the screen and update eases it down.
	 */
	private void updateFieldPositions() {
		this.nickField.offsetX = -this.fieldX;
		this.passField.offsetX = DeviceScreen.screenWidth + this.fieldX;
		this.confirmField.offsetX = -this.fieldX;
		this.rememberBox.offsetX = -this.fieldX;
		this.scrollY = -Resources.panelImage.getHeight();
	}

	public final void onResume() {
		super.onResume();
		// statusLabel.visible is false only after showRegisterMode, so it tells which mode to
		// restore once layoutFields has rebuilt the login layout.
		this.layoutFields();
		if (this.statusLabel.visible) {
			this.showLoginMode();
		} else {
			this.showRegisterMode();
		}

	}

	/**
	 * The record holds an int count, then for each entry its name and host as UTF strings and its
	 * port as an int; loadServerList reads the same order. Any exception is caught and not
	 * reported.
	 */
	public static void saveServerList() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(bytes);
			int size = Protocol.serverList.size();
			output.writeInt(size);

			for (int index = 0; index < size; ++index) {
				ServerEntry entry = (ServerEntry) Protocol.serverList.elementAt(index);
				output.writeUTF(entry.name);
				output.writeUTF(entry.host);
				output.writeInt(entry.port);
			}

			output.close();
			Rect.write("server_list", bytes.toByteArray());
		} catch (Exception ex) {
		}
	}

	/**
	 * Clears Protocol.serverList first. With no stored record it adds one entry for the default
	 * host and port and returns false; a record that parses returns true, and an IOException
	 * returns false, keeping whatever entries were read before it.
	 */
	public static boolean loadServerList() {
		Protocol.serverList.removeAllElements();
		byte[] data = Rect.read("server_list", 1);
		if (data != null) {
			try {
				DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
				int count = input.readInt();
				for (int i = 0; i < count; ++i) {
					ServerEntry entry = new ServerEntry(input.readUTF(), input.readUTF(), input.readInt(), 0, 0);
					Protocol.serverList.addElement(entry);
				}
				input.close();
				return true;
			} catch (IOException ex) {
				return false;
			}
		} else {
			Protocol.serverList.addElement(new ServerEntry("Thành phố mGO", Protocol.defaultHost, Protocol.defaultPort, 0, 0));
			return false;
		}
	}

	/**
	 * The icon is loaded once and cached. The header goes at index 0 and the servers after it, so
	 * a popup index minus one is an index into Protocol.serverList.
	 */
	public final void populateServerList() {
		if (this.serverIcon == null) {
			this.serverIcon = ImageLoader.load("/common.dat", 35);
		}

		this.serverList.clear();
		TextLabel header = new TextLabel(TextTable.get(428));
		header.alignment = Graphics.TOP | Graphics.HCENTER;
		this.serverList.add(header);
		int size = Protocol.serverList.size();

		for (int index = 0; index < size; ++index) {
			ServerEntry entry = (ServerEntry) Protocol.serverList.elementAt(index);
			MenuItem item = new MenuItem();
			item.setIcon(this.serverIcon);
			item.setText(entry.name);
			item.command = new Command(16, TextTable.get(337), this);
			this.serverList.add(item);
		}

		// The activated item is 1 plus DeviceScreen.counter modulo the server count: with counter
		// 7 and three servers it is item 2, the second server; focus then moves to item 1.
		this.serverList.getItem(1 + DeviceScreen.counter % size).activate();
		// top is set to minus the centred y, while centerY holds the centred y itself.
		this.serverList.setBounds(DeviceScreen.screenWidth - this.serverList.width >> 1, -(DeviceScreen.screenHeight - this.serverList.height >> 1), this.serverList.width, this.serverList.height);
		this.serverList.centerY = DeviceScreen.screenHeight - this.serverList.height >> 1;
		this.serverList.setFocusIndex(1);
		this.serverList.wrap = true;
		this.serverList.setActive(true);
	}

	public final void handleCommand(Object event) {
		// The event is an Object[] whose first element is the Command; that command's id picks the
		// branch.
		switch (((Command) ((Object[]) event)[0]).id) {
			case 0:
			case 10:
				this.onBack();
				return;
			// In register mode the name is lowercased and trimmed, the password must be non-empty
			// and the confirm field must match it. Each failure clears only the field at fault and
			// shows an alert, and once all pass the server list opens. In login mode this key just
			// switches to register mode.
			case 1:
				LoginScreen screen = this;
				if (this.mode == 1) {
					loginName = screen.nickField.getText().toLowerCase().trim();
					password = screen.passField.getText();
					String confirm = screen.confirmField.getText();
					if (loginName.equals("")) {
						screen.nickField.clear();
						Actions.showAlert(TextTable.get(132));
						return;
					}

					if (password.equals("")) {
						screen.passField.clear();
						Actions.showAlert(TextTable.get(133));
						return;
					}

					if (!password.equals(confirm)) {
						screen.confirmField.clear();
						Actions.showAlert(TextTable.get(322));
						return;
					}

					screen.populateServerList();
				} else {
					screen.showRegisterMode();
				}
				return;
			// Mirrors case 1 without the confirm check; from register mode it switches back to
			// login mode.
			case 2:
				screen = this;
				if (this.mode == 0) {
					loginName = screen.nickField.getText().toLowerCase().trim();
					password = screen.passField.getText();
					if (loginName.equals("")) {
						screen.nickField.clear();
						Actions.showAlert(TextTable.get(393));
						return;
					}

					if (password.equals("")) {
						screen.passField.clear();
						Actions.showAlert(TextTable.get(394));
						return;
					}

					screen.populateServerList();
				} else {
					screen.showLoginMode();
				}
				return;
			case 3:
				// The first menu entry switches to the other mode.
				Vector<Command> commands = new Vector<Command>();
				commands.addElement(this.mode == 0 ? this.registerCommand : this.loginCommand);
				commands.addElement(Actions.homeCommand);
				commands.addElement(this.forgotPasswordCommand);
				commands.addElement(Actions.profileCommand);
				commands.addElement(Actions.rankingCommand);
				commands.addElement(Actions.friendsCommand);
				commands.addElement(Actions.achievementsCommand);
				commands.addElement(this.aboutCommand);
				commands.addElement(this.exitCommand);
				this.showItems(commands, 0);
				return;
			case 4:
				this.showDialog(new ListMenu(TextTable.get(519) + ":", this.accountConfirmCommand, Actions.infoCommand, 0));
				return;
			case 5:
				// Reads the forgot-password dialog's input; a null or empty value shows an alert
				// instead of the send/cancel confirmation.
				inputText = ((ListMenu) this.dialog).inputField.getText();
				if (inputText != null && inputText.length() != 0) {
					Scene.showDialog(TextTable.get(356), this.sendRequestCommand, null, this.cancelRequestCommand, true);
					return;
				}

				Actions.showAlert(TextTable.get(178), true);
				return;
			case 6:
				Actions.setBusy(true);
				Protocol.pendingTask = new GuestLoginTask(this);
				if (Protocol.openConnection()) {
					Protocol.pendingTask.run(null);
				} else {
					Actions.showAlert(TextTable.get(83), true);
					Protocol.reportFailure();
				}
				return;
			case 7:
				Actions.showAlert(TextTable.get(174), true);
				return;
			case 8:
				Actions.showAlert("\n" + TextTable.get(371) + ": " + Actions.getUserName() + '\n' + TextTable.get(557) + ": " + Actions.getVersion() + TextTable.get(353) + "\n\n");
				return;
			case 9:
				Actions.exitGame();
				return;
			case 16:
				// The chosen server becomes both the default and the selected host and port and is
				// saved before connecting. Login mode passes the remember box as autoLogin, and
				// register mode runs a NewAccountTask.
				ServerEntry entry = (ServerEntry) Protocol.serverList.elementAt(this.serverList.selectedIndex() - 1);
				Protocol.selectedHost = Protocol.defaultHost = entry.host;
				Protocol.selectedPort = Protocol.defaultPort = entry.port;
				Protocol.saveSelection();
				if (this.mode == 0) {
					startLogin(loginName, password, this.rememberBox.checked);
				} else if (this.mode == 1) {
					Protocol.pendingTask = new NewAccountTask(this);
					if (Protocol.openConnection()) {
						Protocol.pendingTask.run(null);
					} else {
						Actions.showAlert(TextTable.get(83), true);
						Protocol.reportFailure();
					}
				}
				return;
			case 17:
				this.serverList.close();
				return;
			case 151:
				Protocol.pendingTask = new ServerSettingsTask(this);
				if (Protocol.openConnection()) {
					Protocol.pendingTask.run(null);
				} else {
					Actions.showAlert(TextTable.get(83), true);
					Protocol.reportFailure();
				}

				return;
			case 152:
				// Unlike 151, this hands its task straight to Protocol.open, with no separate
				// connection check here.
				Protocol.open(new ServerListTask(this), null);
				return;
			default:
				super.handleCommand(event);
		}

	}
}
