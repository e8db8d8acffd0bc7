import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A logical screen drawn on DeviceScreen: soft keys, a form panel, panels laid over the screen, a
 * popup menu, a dialog and a Scene (list or message box) over it, floating texts, and the per-frame
 * update and paint hooks. Keys and taps go to the top-most of Scene, dialog, popup, panels and
 * form, then to the soft keys and the fire command.
 */
public class BaseCanvas implements ActionListener {

	/** The input form opened by Actions.showInputForm, readable while its commands run. */
	public static Entry currentForm;
	public boolean fullScreen;
	public boolean softKeys;
	public Hud font;
	public String title;
	public Command leftCommand;
	public Command rightCommand;
	/** Run by the fire key when nothing else takes it; may be null. */
	public Command currentCommand;
	public PopupMenu popupMenu;
	public Entry dialog;
	public Scene scene;
	/** Chat input: shown as a dialog, its text goes to showMessage. */
	public ModalPanel chatField;
	public Vector panels = new Vector();
	public Vector floatingTexts = new Vector();
	public ButtonPanel buttonPanel;

	public BaseCanvas(boolean fullScreen) {
		this.fullScreen = fullScreen;
		this.softKeys = true;
		this.font = Resources.getFont();
		this.buttonPanel = new ButtonPanel(0, 0, DeviceScreen.screenWidth, DeviceScreen.screenHeight);
		this.chatField = new ModalPanel(0, 0, 0, 0);
		this.chatField.setText(TextTable.get(58));
		// Chat text is limited to 60 characters.
		this.chatField.maxLength = 60;
	}

	public void onEnter() {
	}

	public void onResume() {
	}

	/**
	 * Runs once per frame.
	 */
	public void update() {
		this.tick();
	}

	/**
	 * Advances the framework's animations: counters, slides, popups and floating texts.
	 */
	public void tick() {
		// Global counters, advanced by whichever screen ticks.
		++DeviceScreen.counter;
		++DeviceScreen.blinkTick;
		this.buttonPanel.tick();
		for (int i = 0; i < this.panels.size(); ++i) {
			((ButtonPanel) this.panels.elementAt(i)).tick();
		}
		if (this.scene != null) {
			this.scene.tick();
		}
		if (this.popupMenu != null) {
			this.popupMenu.tick();
		}
		long now = System.currentTimeMillis();
		// Walks backwards so that removing a finished text does not skip the next one.
		for (int i = this.floatingTexts.size() - 1; i >= 0; --i) {
			FloatingText text = (FloatingText) this.floatingTexts.elementAt(i);
			text.update(now);
			if (text.done) {
				this.floatingTexts.removeElementAt(i);
			}
		}
	}

	public void paintContentBackground() {
		DeviceScreen.graphics.setColor(0);
		DeviceScreen.graphics.fillRect(0, 0, DeviceScreen.screenWidth, DeviceScreen.screenHeight);
	}

	/**
	 * The world layer of game screens, drawn between the background and the content.
	 */
	public void renderFrame() {
	}

	/**
	 * Draws the framework layer: form, panels, floating texts, Scene, popup, dialog, soft keys, busy.
	 */
	public void paintContent() {
		Graphics g = DeviceScreen.graphics;
		if (this.buttonPanel.showTitle && this.title != null) {
			this.font.drawText(g, this.title, 2, 1, Graphics.TOP | Graphics.LEFT);
		}
		this.buttonPanel.paint(g);
		for (int i = 0; i < this.panels.size(); ++i) {
			((ButtonPanel) this.panels.elementAt(i)).paint(g);
		}
		for (int i = 0; i < this.floatingTexts.size(); ++i) {
			((FloatingText) this.floatingTexts.elementAt(i)).paint();
		}
		if (this.popupMenu != null) {
			this.popupMenu.paint(g);
		}
		if (this.dialog != null) {
			// Box is the screen width minus largePadding on each side, two rows plus three
			// paddings high, and centred vertically. E.g. height 320, rowHeight 20, padding 4: h =
			// 52, y = 134.
			int w = DeviceScreen.screenWidth - 2 * Layout.largePadding;
			int h = 2 * Layout.rowHeight + 3 * Layout.padding;
			int y = (DeviceScreen.screenHeight - h) >> 1;
			g.setColor(Colors.PANEL);
			g.fillRoundRect(Layout.largePadding, y, w, h, Layout.cornerRadius, Layout.cornerRadius);
			Scene.drawFrame(Layout.largePadding, y, w, h);
			this.dialog.paint(g, Layout.largePadding + Layout.padding, y + Layout.padding, w - 2 * Layout.padding, true);
		}
		if (this.scene != null) {
			this.scene.paint(g);
		}
		if (this.softKeys) {
			int y = DeviceScreen.screenHeight - Layout.rowHeight;
			g.setColor(Colors.BAR);
			g.fillRect(0, y, DeviceScreen.screenWidth, Layout.rowHeight);
			this.font.drawText(g, label(this.softCommand(true), true), 2, y + 3, Graphics.TOP | Graphics.LEFT);
			this.font.drawText(g, label(this.softCommand(false), false), DeviceScreen.screenWidth - 2, y + 3, Graphics.TOP | Graphics.RIGHT);
			// The fire label shows only with no overlay open, because an open overlay takes fire
			// itself.
			if (this.isClear() && this.currentCommand != null) {
				this.font.drawText(g, this.currentCommand.label, DeviceScreen.screenWidth >> 1, y + 3, Graphics.TOP | Graphics.HCENTER);
			}
		}
		if (Actions.busy) {
			String text = TextTable.get(600);
			int w = this.font.stringWidth(text) + 4 * Layout.padding;
			g.setColor(Colors.BAR);
			// Busy box at one third of the height, text width plus four paddings wide.
			g.fillRect((DeviceScreen.screenWidth - w) >> 1, DeviceScreen.screenHeight / 3, w, Layout.rowHeight);
			this.font.drawText(g, text, DeviceScreen.screenWidth >> 1, DeviceScreen.screenHeight / 3 + 3, Graphics.TOP | Graphics.HCENTER);
		}
	}

	private static String label(Command command, boolean left) {
		if (command != null) {
			return command.label;
		}
		// An empty right key still reads text 601, the label of defaultCommand; an empty left key
		// shows nothing.
		return left ? null : TextTable.get(601);
	}

	/**
	 * True when no dialog, Scene or popup is open.
	 */
	private boolean isClear() {
		return this.dialog == null && this.scene == null && this.popupMenu == null;
	}

	/**
	 * The command a soft key shows: the open Scene's, dialog's or popup's, else the screen's.
	 * A null right command of an overlay means "close".
	 */
	private Command softCommand(boolean left) {
		if (this.scene != null) {
			return left ? this.scene.leftCommand : this.scene.rightCommand;
		}
		if (this.dialog instanceof ListMenu) {
			ListMenu menu = (ListMenu) this.dialog;
			return left ? menu.ok : menu.cancel;
		}
		if (this.dialog != null) {
			// Label-only commands (id -1, no listener): softKey handles dialogs and popups itself
			// and never dispatches these.
			return left ? new Command(-1, TextTable.get(627), null) : null;
		}
		if (this.popupMenu != null) {
			return left ? new Command(-1, this.popupMenu.softKeyLabel(), null) : null;
		}
		return left ? this.leftCommand : this.rightCommand;
	}

	/**
	 * A typed character goes to the focused text field.
	 */
	public boolean handleKey(int code) {
		ModalPanel field = this.focusedField();
		// Codes 32 and up are typed characters; 8 and -8 also go to the field. Anything else falls
		// through to handleKeyState.
		if (field != null && (code >= 32 || code == 8 || code == -8)) {
			field.type(code);
			return true;
		}
		return false;
	}

	private ModalPanel focusedField() {
		// An open Scene blocks typing.
		if (this.scene != null) {
			return null;
		}
		if (this.dialog instanceof ModalPanel) {
			return (ModalPanel) this.dialog;
		}
		if (this.dialog instanceof ListMenu) {
			return ((ListMenu) this.dialog).inputField;
		}
		// The main panel's field gets typing only when nothing lies over it.
		if (this.isClear() && this.panels.isEmpty()) {
			return this.buttonPanel.focusedField();
		}
		return null;
	}

	/**
	 * state 0 is a press, anything else a release; key is -1..-4 for the arrows, -5 fire, -6/-7
	 * the soft keys, else the raw code. Returns true when the framework took the press.
	 */
	public boolean handleKeyState(int state, int key) {
		// Releases are ignored.
		if (state != 0) {
			return false;
		}
		// Soft keys are checked before the overlays so they always reach softKey.
		if (key == -6 || key == -7) {
			this.softKey(key == -6);
			return true;
		}
		if (this.scene != null) {
			this.scene.handleKey(key);
			return true;
		}
		// An open dialog swallows every key; fire acts as the left soft key.
		if (this.dialog != null) {
			if (key == -5) {
				this.softKey(true);
			}
			return true;
		}
		if (this.popupMenu != null) {
			this.popupMenu.handleKey(key);
			return true;
		}
		// Only the top-most panel gets keys; if it does not take one, the main panel does.
		if (!this.panels.isEmpty() && ((ButtonPanel) this.panels.lastElement()).handleKey(key)) {
			return true;
		}
		if (this.buttonPanel.handleKey(key)) {
			return true;
		}
		if (key == -5 && this.currentCommand != null) {
			this.currentCommand.handle(new Object[] { this.currentCommand });
			return true;
		}
		return false;
	}

	private void softKey(boolean left) {
		if (this.scene != null) {
			Scene open = this.scene;
			// The Scene is closed before its command runs.
			open.setActive(false);
			dispatch(left ? open.leftCommand : open.rightCommand);
			return;
		}
		if (this.dialog != null) {
			Entry open = this.dialog;
			// The chat dialog is closed first, then its text is handed on.
			if (left && open == this.chatField) {
				this.closeDialog();
				this.showMessage(this.chatField.getText());
			} else if (left && open instanceof ListMenu) {
				// The dialog stays open while its OK command runs, so the command can read it.
				dispatch(((ListMenu) open).ok);
			} else if (!left) {
				// Cancel closes the dialog before the cancel command runs.
				this.closeDialog();
				if (open instanceof ListMenu) {
					dispatch(((ListMenu) open).cancel);
				}
			}
			return;
		}
		if (this.popupMenu != null) {
			if (left) {
				this.popupMenu.select();
			} else {
				this.popupMenu.dismiss();
			}
			return;
		}
		dispatch(left ? this.leftCommand : this.rightCommand);
	}

	static void dispatch(Command command) {
		if (command != null) {
			command.handle(new Object[] { command });
		}
	}

	void closeDialog() {
		if (this.dialog == this.chatField) {
			// Hides the chat field whenever it was the open dialog.
			this.chatField.visible = false;
		}
		this.dialog = null;
	}

	/**
	 * The chat text typed into chatField; game screens send it.
	 */
	public void showMessage(String text) {
	}

	public void pointerPressed(int x, int y) {
		// A tap on the bottom bar acts as a key by thirds: left soft key, fire, right soft key.
		// E.g. width 240: x < 80 is left, x > 160 is right.
		if (y >= DeviceScreen.screenHeight - Layout.rowHeight) {
			if (x < DeviceScreen.screenWidth / 3) {
				this.handleKeyState(0, -6);
			} else if (x > DeviceScreen.screenWidth * 2 / 3) {
				this.handleKeyState(0, -7);
			} else {
				this.handleKeyState(0, -5);
			}
		} else if (this.scene != null) {
			this.scene.pointer(x, y);
		} else if (this.dialog != null) {
			// With a dialog open, taps off the bar are ignored.
			return;
		} else if (this.popupMenu != null) {
			this.popupMenu.pointer(x, y);
		} else if (!this.panels.isEmpty()) {
			((ButtonPanel) this.panels.lastElement()).pointer(x, y);
		} else {
			this.buttonPanel.pointer(x, y);
		}
	}

	public void pointerDragged(int x, int y) {
	}

	public void pointerReleased(int x, int y) {
	}

	/**
	 * Ids 0 and 10 go back; others are ignored.
	 */
	public void handleCommand(Object event) {
		int id = ((Command) ((Object[]) event)[0]).id;
		if (id == 0 || id == 10) {
			this.onBack();
		}
	}

	/**
	 * Closes the top-most of Scene, dialog and popup.
	 */
	public void onBack() {
		if (this.scene != null) {
			this.scene.setActive(false);
		} else if (this.dialog != null) {
			this.closeDialog();
		} else {
			this.closeMenus();
		}
	}

	public void clearPopups() {
		this.closeMenus();
	}

	public void closeMenus() {
		this.popupMenu = null;
	}

	public void setSoftKeys(boolean shown) {
		this.softKeys = shown;
	}

	public void showScene(Scene scene) {
		// Opening a Scene or a dialog closes the popup.
		this.clearPopups();
		this.scene = scene;
	}

	public void showDialog(Entry dialog) {
		this.clearPopups();
		this.dialog = dialog;
	}

	/**
	 * Closes the input form once its value was taken.
	 */
	public void closeForm() {
		// Closes only while the form is still the open dialog; any other dialog stays.
		if (this.dialog == currentForm) {
			this.dialog = null;
		}
	}

	public void addItem(Entry item) {
		this.buttonPanel.add(item);
	}

	public void removeItem(Entry item) {
		this.buttonPanel.remove(item);
	}

	/**
	 * Lists the commands in a popup above the left (side 0) or right (side 1) soft key.
	 */
	public void showItems(Vector commands, int side) {
		Entry[] items = new Entry[commands.size()];
		for (int i = 0; i < items.length; ++i) {
			items[i] = new MenuItem((Command) commands.elementAt(i));
		}
		PopupMenu menu = new PopupMenu(0, 0, DeviceScreen.screenWidth, DeviceScreen.screenHeight, true);
		menu.items = items;
		menu.closable = true;
		menu.setCursor(0);
		// Anchored at the left or right screen edge, on top of the soft key bar.
		menu.setPosition(side == 0 ? 0 : DeviceScreen.screenWidth, DeviceScreen.screenHeight - Layout.rowHeight);
		menu.animate(true, -1, 1);
	}
}
