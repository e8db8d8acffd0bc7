/*
 * Builds a header and three check boxes.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The settings list: three check boxes whose values, kept in flags, light the game screen's
 * indicators. Closing the list stores them.
 */
public class SettingsScreen extends Scene {

	/**
	 * Read once, when the class loads, from record 1 of the "settings" store.
	 */
	public static boolean[] flags = load();
	private final MenuItem[] boxes = new MenuItem[3];

	public SettingsScreen() {
		super(0, 0, 0, 0);
		TextLabel header = new TextLabel(TextTable.get(616));
		header.alignment = Graphics.TOP | Graphics.HCENTER;
		this.add(header);
		for (int i = 0; i < this.boxes.length; ++i) {
			this.boxes[i] = new MenuItem(1);
			// Width is used for both sides, giving a square icon.
			this.boxes[i].setIcon(Theme.iconImage, new Size(Theme.iconImage.getWidth(), Theme.iconImage.getWidth()));
			this.boxes[i].setText(TextTable.get(613 + i));
			this.boxes[i].checked = flags[i];
			this.add(this.boxes[i]);
		}
	}

	public void setActive(boolean active) {
		super.setActive(active);
		if (!active) {
			for (int i = 0; i < this.boxes.length; ++i) {
				// Box states are copied back only when the list closes, then saved.
				flags[i] = this.boxes[i].checked;
			}
			Actions.saveSettings();
		}
	}

	private static boolean[] load() {
		boolean[] values = new boolean[3];
		byte[] data = Rect.read("settings", 1);
		// A missing store leaves all flags false; a short record leaves the flags past its end
		// false; any nonzero byte means true.
		for (int i = 0; data != null && i < values.length && i < data.length; ++i) {
			values[i] = data[i] != 0;
		}
		return values;
	}
}
