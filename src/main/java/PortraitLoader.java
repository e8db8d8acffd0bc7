import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Draws a unit of the current screen into a small portrait image. */
public class PortraitLoader {

	public static Image image;

	/** image is null when the unit is unknown. */
	public static void load(String name, int id) {
		PortraitLoader.image = null;
		GameScreen screen = MenuController.currentScreen;
		Unit u = screen == null ? null : screen.units.find(id);
		if (u == null) {
			return;
		}
		Image img = Image.createImage(48, 64);
		Graphics g = img.getGraphics();
		g.setColor(0xE8E8E8);
		g.fillRect(0, 0, 48, 64);
		u.renderer.render(g, 24, 60);
		PortraitLoader.image = img;
	}
}
