import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Draws a unit of the current screen into a small portrait image. */
public class PortraitLoader {

	public static Image image;

	/** image is null when the unit is unknown. */
	public static void load(String name, int id) {
		// Cleared first so a failed lookup never leaves the previous unit's portrait.
		PortraitLoader.image = null;
		GameScreen screen = MenuController.currentScreen;
		Unit unit = screen == null ? null : screen.units.find(id);
		if (unit == null) {
			return;
		}
		Image portrait = Image.createImage(48, 64);
		Graphics g = portrait.getGraphics();
		g.setColor(0xE8E8E8);
		g.fillRect(0, 0, 48, 64);
		unit.renderer.render(g, 24, 60);
		PortraitLoader.image = portrait;
	}
}
