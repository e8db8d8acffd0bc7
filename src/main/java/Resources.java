/*
 * Holds the client's shared fonts and images in static fields, filled on demand. getFont and
 * getSmallFont build the three fonts on first call, and init takes a fixed set of images out of
 * /resources.dat by index through ImageLoader. Images the server sends for actors are kept in a
 * table keyed by sprite id. preload asks Protocol for ids not yet in that table, and putSprite
 * stores an arrival and hands it to matching actors on the current GameScreen. clearCache empties
 * the table together with Protocol.requested.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Fonts, the images of /resources.dat, and the sprite images the server sends for actors.
 */
public class Resources {

	/**
	 * The bold font, the same object as fontsLoaded[2]; set only by loadFonts.
	 */
	public static Hud iconFont;
	/**
	 * Null until loadFonts runs; index 0 is the main font, 1 the small one and 2 the bold one.
	 */
	public static Hud[] fontsLoaded;
	public static Image cursorImage;
	public static Image[] cursorImages;
	public static Image animSheet;
	public static Image statusBar;
	public static Image indicator1;
	public static Image indicator2;
	public static Image indicator3;
	public static Image panelImage;
	public static Image pointerImage;
	public static Image blinkIcon;
	public static Image action1Image;
	public static Image action2Image;
	public static Image action2Overlay;
	public static Image action3Image;
	public static Image action4Image;
	public static Image action4Overlay;
	public static Image action5Image;
	public static Image action7Image;
	public static Image action8Image;
	public static Image action10Overlay;
	public static Image action11Image;
	public static Image action14Overlay;
	public static Image action15Overlay;
	public static Image action15SecondImage;
	public static Image action51Overlay;
	public static Image emoteIcon;
	public static Image refreshIcon;
	public static Image goHomeIcon;
	public static Image shopIcon;
	public static Image clearStatusIcon;
	public static Image waveIcon;
	public static Image danceIcon;
	public static Image laughIcon;
	public static Image sadIcon;
	public static Image restIcon;
	public static Image messageIcon;
	public static Image actionsIcon;
	public static Image visitHouseIcon;
	public static Image removeFriendIcon;
	public static Image infoIcon;
	public static Image goToHouseIcon;
	public static Image moreIcon;
	public static Image greetIcon;
	public static Image handshakeIcon;
	public static Image giveFlowersIcon;
	public static Image teaseIcon;
	public static Image addFriendIcon;
	/**
	 * Keys are Integer sprite ids and values the Image received for them; a missing key means not
	 * received.
	 */
	private static Hashtable sprites = new Hashtable();

	/**
	 * The main font; the fonts are loaded on first use.
	 */
	public static Hud getFont() {
		// Null array means no font was built yet, so the first call of either getter builds all
		// three.
		if (fontsLoaded == null) {
			loadFonts();
		}
		return fontsLoaded[0];
	}

	public static Hud getSmallFont() {
		if (fontsLoaded == null) {
			loadFonts();
		}
		return fontsLoaded[1];
	}

	/**
	 * Each call makes new Hud objects, so a caller holding an earlier one keeps that object and
	 * any colour it set on it.
	 */
	public static void loadFonts() {
		fontsLoaded = new Hud[] {
				new Hud(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), Colors.TEXT),
				new Hud(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), Colors.TEXT),
				new Hud(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), 0xFFE080) };
		// Aliased rather than built apart, so a colour change on iconFont also shows on
		// fontsLoaded[2].
		iconFont = fontsLoaded[2];
	}

	/**
	 * Loads the images of /resources.dat once; later calls do nothing.
	 */
	public static void init() {
		// cursorImage doubles as the loaded flag: once it is set, the whole block below is
		// skipped.
		if (cursorImage != null) {
			return;
		}
		// The pack is loaded first; the getImage calls that follow use fixed positions, so each
		// field depends on the order of images in the file.
		ImageLoader.load("/resources.dat");
		cursorImage = ImageLoader.getImage(0);
		cursorImages = new Image[] { ImageLoader.getImage(1), ImageLoader.getImage(2), ImageLoader.getImage(3) };
		animSheet = ImageLoader.getImage(4);
		statusBar = ImageLoader.getImage(5);
		indicator1 = ImageLoader.getImage(6);
		indicator2 = ImageLoader.getImage(7);
		indicator3 = ImageLoader.getImage(8);
		panelImage = ImageLoader.getImage(9);
		pointerImage = ImageLoader.getImage(10);
		blinkIcon = ImageLoader.getImage(11);
		action1Image = ImageLoader.getImage(12);
		action2Image = ImageLoader.getImage(13);
		action2Overlay = ImageLoader.getImage(14);
		action3Image = ImageLoader.getImage(15);
		action4Image = ImageLoader.getImage(16);
		action4Overlay = ImageLoader.getImage(17);
		action5Image = ImageLoader.getImage(18);
		action7Image = ImageLoader.getImage(19);
		action8Image = ImageLoader.getImage(20);
		action10Overlay = ImageLoader.getImage(21);
		action11Image = ImageLoader.getImage(22);
		action14Overlay = ImageLoader.getImage(23);
		action15Overlay = ImageLoader.getImage(24);
		action15SecondImage = ImageLoader.getImage(25);
		action51Overlay = ImageLoader.getImage(26);
		emoteIcon = ImageLoader.getImage(27);
		refreshIcon = ImageLoader.getImage(28);
		goHomeIcon = ImageLoader.getImage(29);
		shopIcon = ImageLoader.getImage(30);
		clearStatusIcon = ImageLoader.getImage(31);
		waveIcon = ImageLoader.getImage(32);
		danceIcon = ImageLoader.getImage(33);
		laughIcon = ImageLoader.getImage(34);
		sadIcon = ImageLoader.getImage(35);
		restIcon = ImageLoader.getImage(36);
		messageIcon = ImageLoader.getImage(37);
		actionsIcon = ImageLoader.getImage(38);
		visitHouseIcon = ImageLoader.getImage(39);
		removeFriendIcon = ImageLoader.getImage(40);
		infoIcon = ImageLoader.getImage(41);
		goToHouseIcon = ImageLoader.getImage(42);
		moreIcon = ImageLoader.getImage(43);
		greetIcon = ImageLoader.getImage(44);
		handshakeIcon = ImageLoader.getImage(45);
		giveFlowersIcon = ImageLoader.getImage(46);
		teaseIcon = ImageLoader.getImage(47);
		addFriendIcon = ImageLoader.getImage(48);
		// SettingsScreen reads Theme.iconImage's width in its constructor, so init must run before
		// a SettingsScreen is built.
		Theme.iconImage = ImageLoader.getImage(50);
	}

	/**
	 * Forgets the sprite images, so they are asked for again.
	 */
	public static void clearCache() {
		// Protocol.requested is cleared at the same time, so both lists are empty together.
		sprites.clear();
		Protocol.requested.clear();
	}

	/**
	 * Asks the server for every sprite id (the keys) not yet received.
	 */
	public static void preload(Hashtable ids) {
		// Only the keys are used; each must be an Integer or the cast below throws.
		for (Enumeration keys = ids.keys(); keys.hasMoreElements();) {
			Integer id = (Integer) keys.nextElement();
			// An id already in the table is skipped; an id asked for but not yet arrived is passed
			// on again.
			if (!sprites.containsKey(id)) {
				Protocol.requestSprite(id.intValue());
			}
		}
	}

	/**
	 * A transparent placeholder large enough for any actor frame strip (32 x 10 frames of 32).
	 */
	public static Image createFrameImage() {
		// 32 x 320 ints, all zero; with alpha on, zero ARGB pixels are fully transparent, and 320
		// rows hold 10 frames of 32.
		return Image.createRGBImage(new int[32 * 320], 32, 320, true);
	}

	public static Image getSprite(int id) {
		// Null when the sprite has not arrived.
		return (Image) sprites.get(new Integer(id));
	}

	/**
	 * Keeps a sprite the server sent and gives it to every actor of the current screen with that id.
	 */
	public static void putSprite(int id, Image image) {
		sprites.put(new Integer(id), image);
		// Only the actors of the current screen get the image at once; others find it later
		// through getSprite. A null screen skips the loop.
		GameScreen screen = MenuController.currentScreen;
		for (int i = 0; screen != null && i < screen.units.count(); ++i) {
			Actor[] actors = screen.units.get(i).renderer.actors;
			for (int j = 0; j < actors.length; ++j) {
				if (actors[j] != null && actors[j].id == id) {
					actors[j].image = image;
				}
			}
		}
	}
}
