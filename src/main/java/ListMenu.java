import javax.microedition.lcdui.Graphics;

/**
 * An input dialog: a title over one text field; the left soft key runs ok, the right one cancel.
 */
public class ListMenu extends Entry {

	public ModalPanel inputField;
	public Command ok;
	public Command cancel;

	public ListMenu(String title, Command ok, Command cancel, int type) {
		this.ok = ok;
		this.cancel = cancel;
		this.inputField = new ModalPanel(0, 0, 0, 0);
		// The title becomes the field's caption; the dialog draws only the field.
		this.inputField.setText(title);
		this.inputField.setInputType(type);
	}

	public void paint(Graphics g, int x, int y, int w, boolean focused) {
		this.inputField.paint(g, x, y, w, focused);
	}
}
