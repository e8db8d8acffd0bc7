/*
 * Builds a header and one command entry per market action, each run through
 * MenuController.handler.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The market list: every market command of MenuController.
 */
public class ShopScreen extends Scene {

	public ShopScreen() {
		super(0, 0, 0, 0);
		TextLabel header = new TextLabel(TextTable.get(617));
		header.alignment = Graphics.TOP | Graphics.HCENTER;
		this.add(header);
		// Parallel arrays: ids[i] is the command id and texts[i] its label's text id.
		int[] ids = { 602, 603, 604, 605, 606, 607, 608, 609 };
		int[] texts = { 50, 88, 618, 619, 512, 354, 620, 621 };
		for (int i = 0; i < ids.length; ++i) {
			this.add(new MenuItem(new Command(ids[i], TextTable.get(texts[i]), MenuController.handler)));
		}
	}
}
