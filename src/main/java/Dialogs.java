/**
 * Prebuilt message boxes and the player card.
 */
public class Dialogs {

	/** Offers the shop (command 1111 of the game screen). */
	public static Scene shopDialog = Scene.dialog(TextTable.get(625), new Command(1111, TextTable.get(627), Actions.menuListener), null, null);
	/** Asks before quitting the game (command 0 of MenuController). */
	public static Scene quitDialog = Scene.dialog(TextTable.get(624), new Command(0, TextTable.get(627), MenuController.handler), null, null);

	/**
	 * Shows the card of a player, with the portrait PortraitLoader drew, over the game screen.
	 */
	public static void showPlayerCard(String name, int id) {
		// The card takes whatever PortraitLoader.image holds now, so PortraitLoader.load must run
		// first; a null image gives a text-only card.
		Overlay.overlays.addElement(new Overlay(PortraitLoader.image, name));
	}
}
