/**
 * The input form of Actions.showInputForm; field is its one text field.
 */
public class InputForm extends ListMenu {

	public ModalPanel field;

	public InputForm(String title, Command ok, Command cancel, int type) {
		super(title, ok, cancel, type);
		// field and inputField are the same panel.
		this.field = this.inputField;
	}

	/**
	 * The text of field index; the form has one field.
	 */
	public String getValue(int index) {
		// index is ignored; every index gives the one field's text.
		return this.field.getText();
	}
}
