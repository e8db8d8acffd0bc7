import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Buildings and homes: the commands of MenuController.handleCommand as the player reaches them on
 * the map (FIRE on the building in reach, popup choices, forms), answered by the stand-in. The
 * tests run in name order on one game: "an" (id 1) walks the city, homes and facilities; "binh"
 * (id 2) owns the other home.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BuildingTest {

	static int port;

	@BeforeClass
	public static void start() throws Exception {
		port = Phone.startServer();
		Phone.start(port);
		Phone.enterCity("an");
		// binh registers after an, so binh gets id 2, the home e_anotherPlayersHome enters.
		register("binh");
		// The city's answers may still be in flight; the asserts below need them handled.
		Phone.waitFor(() -> !Actions.busy);
		assertEquals(1, MenuController.currentScreen.mode);
		assertEquals(1, Actions.unitStatus.homeType);
	}

	/** A second player registers through a socket of its own. */
	static void register(String name) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			// Length of the rest: the short 2, writeUTF of the name as 2 plus its length, and of
			// "pw" as 2 + 2. For "binh" that is 2 + 6 + 4 = 12. Characters are counted as bytes,
			// so names must be ASCII.
			out.writeInt(2 + 4 + name.length() + 2);
			out.writeShort(2);
			out.writeUTF(name);
			out.writeUTF("pw");
			new DataInputStream(socket.getInputStream()).readInt(); // the answer
		}
	}

	/** Puts the player at (x, y) and returns the command FIRE runs there after a frame. */
	static Command reach(int x, int y) throws Exception {
		// Under the lock so no frame sees x moved without y.
		synchronized (DeviceScreen.LOCK) {
			MenuController.focusUnit.offsetX = x;
			MenuController.focusUnit.offsetY = y;
		}
		// Lets a frame pick the building in reach and set currentCommand.
		Thread.sleep(200);
		return MenuController.currentScreen.currentCommand;
	}

	/** Presses a key and waits until the stand-in's answers cleared the busy indicator. */
	static void request(int key, String logged) throws Exception {
		// Cleared first so waitForLog can only match what this key caused.
		Phone.serverLog.clear();
		Phone.key(key);
		Phone.waitForLog(logged);
		Phone.waitFor(() -> !Actions.busy);
	}

	static int[] popupIds() {
		PopupMenu popup = DeviceScreen.getCurrent().popupMenu;
		int[] ids = new int[popup.items.length];
		for (int i = 0; i < ids.length; ++i) {
			// -1 marks entries that are not MenuItems, such as the label in g_facilities.
			ids[i] = popup.items[i] instanceof MenuItem ? ((MenuItem) popup.items[i]).command.id : -1;
		}
		return ids;
	}

	static String popupText(int index) {
		return ((MenuItem) DeviceScreen.getCurrent().popupMenu.items[index]).command.label;
	}

	/** FIRE at (x, y), then the ids of the popup that opened, which the back key closes. */
	static int[] popupAt(int x, int y) throws Exception {
		reach(x, y);
		Phone.key(-5);
		int[] ids = popupIds();
		// -7 is back; the popup must be gone before the next FIRE.
		Phone.key(-7);
		assertNull(DeviceScreen.getCurrent().popupMenu);
		return ids;
	}

	/** Moves the popup's cursor onto the entry with that command, then presses key. */
	static void choose(int id, int key, String logged) throws Exception {
		PopupMenu popup = DeviceScreen.getCurrent().popupMenu;
		int index = 0;
		// An id missing from the popup runs past the end and fails the test.
		while (popupIds()[index] != id) {
			++index;
		}
		int cursor = Phone.field(popup, "cursor");
		// Read back after each key rather than counted, since the cursor skips entries like the
		// label. -2 moves down, -1 up.
		for (; cursor != index; cursor = Phone.field(popup, "cursor")) {
			Phone.key(cursor < index ? -2 : -1);
		}
		// null for choices that open another popup instead of sending a request.
		if (logged == null) {
			Phone.key(key);
		} else {
			request(key, logged);
		}
	}

	static int pixel(int x, int y) {
		Object image = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
		// Masked to RGB, so the alpha byte is not compared.
		return ((BufferedImage) ((J2SEMutableImage) image).getImage()).getRGB(x, y) & 0xFFFFFF;
	}

	static void closeAlert() throws Exception {
		Phone.key(-7);
		assertNull(Phone.alert());
	}

	static void checkCityHomes(int homeType) throws Exception {
		// Homes 2 to 5, one per line. Each shows 21 when it is next above the player's type, else
		// a price entry, 60 to 62; home 2 has none. Type 2 gives {22}, {21, 23}, {61, 24}, {62,
		// 25}.
		assertArrayEquals(homeType == 1 ? new int[] { 21, 22 } : new int[] { 22 }, popupAt(108, 150));
		assertArrayEquals(new int[] { homeType == 2 ? 21 : 60, 23 }, popupAt(228, 400));
		assertArrayEquals(new int[] { homeType == 3 ? 21 : 61, 24 }, popupAt(696, 150));
		assertArrayEquals(new int[] { homeType == 4 ? 21 : 62, 25 }, popupAt(366, 140));
	}

	/** Homes 2-5 offer the upgrade (21) only on the home after the player's type; 21 upgrades. */
	@Test
	public void a_cityHomePopupsFollowTheHomeType() throws Exception {
		checkCityHomes(1);
		assertEquals(2, reach(108, 150).id);
		Phone.key(-5);
		assertEquals(TextTable.get(67), popupText(0));
		assertEquals(TextTable.get(564), popupText(1));
		assertEquals("the cursor starts on the first entry", 0, (int) Phone.field(DeviceScreen.getCurrent().popupMenu, "cursor"));
		choose(21, -5, "RECV PACKET type=56 values=2,0,0");
		assertNull(DeviceScreen.getCurrent().popupMenu);
		assertEquals(2, Actions.unitStatus.homeType);
		closeAlert();
		checkCityHomes(2);
	}

	/** 61 lists the prices of home 4 and sends the chosen option; 22 enters home mode homeType + 1. */
	@Test
	public void b_upgradePricesAndEnteringTheOwnHome() throws Exception {
		assertEquals(4, reach(696, 150).id);
		Phone.key(-5);
		choose(61, -5, null);
		assertArrayEquals(new int[] { 713, 723, 733 }, popupIds());
		assertEquals(TextTable.get(35) + ": 5.000", popupText(0));
		assertEquals(TextTable.get(36) + ": 50", popupText(1));
		assertEquals(TextTable.get(34) + ": 5", popupText(2));
		// -6 also chooses; option=2 is the index of the third entry.
		choose(733, -6, "RECV OPTION building=3 option=2");
		assertEquals(3, Actions.unitStatus.homeType);
		closeAlert();
		// Home 2 now offers one entry, under the cursor: enter (22), whichever home it is.
		assertEquals(2, reach(108, 150).id);
		Phone.key(-5);
		request(-5, "RECV LEVEL level=1 arg=0");
		assertTrue(DeviceScreen.getCurrent() instanceof HomeScreen);
		// Mode is homeType + 1: 3 + 1 = 4.
		assertEquals(4, MenuController.currentScreen.mode);
		// 1 is an's id: the own home.
		assertEquals(1, MenuController.selectedLevel);
	}

	/** The player's own home: stat popup (4 entries), attack, pack and the home name. */
	@Test
	public void c_ownHome() throws Exception {
		assertEquals(402, reach(276, 140).id);
		Phone.key(-5);
		assertArrayEquals(new int[] { 2024, 2025, 2021, 2023 }, popupIds());
		choose(2024, -5, "RECV RETRY level=1 arg=0");
		closeAlert();
		// Each choice closes the popup, so FIRE reopens it before the next one.
		Phone.key(-5);
		choose(2023, -5, "RECV STAGE level=1");
		closeAlert();
		Phone.key(-5);
		choose(2025, -5, "RECV NEW");
		closeAlert();
		GameScreen before = MenuController.currentScreen;
		Phone.key(-5);
		choose(2021, -5, "RECV LEVEL level=1 arg=0");
		// 2021 builds a new screen even when already in mode 4.
		assertTrue(MenuController.currentScreen != before && MenuController.currentScreen.mode == 4);

		assertEquals(10, reach(400, 140).id);
		request(-5, "RECV CODE code=10");
		closeAlert();

		assertEquals(2020, reach(150, 100).id);
		assertFalse(SettingsScreen.flags[0]);
		Phone.key(-5);
		assertTrue(DeviceScreen.getCurrent().scene instanceof SettingsScreen);
		Phone.key(-5);
		Phone.key(-7);
		assertNull(DeviceScreen.getCurrent().scene);
		assertTrue(SettingsScreen.flags[0]);
		assertEquals(1, Rect.read("settings", 1)[0]);
		int[] color = new int[1];
		Resources.indicator1.getRGB(color, 0, 1, 6, 6, 1, 1);
		// The target is indicator1's pixel at (6,6); the HUD redraws on a later frame, hence the
		// wait.
		Phone.waitFor(() -> pixel(7, 26) == (color[0] & 0xFFFFFF));

		assertEquals(1000, reach(222, 320).id);
		Phone.key(-5);
		InputForm form = (InputForm) DeviceScreen.getCurrent().dialog;
		assertEquals(form, BaseCanvas.currentForm);
		Phone.type("nha cua an 0123456789 0123456789");
		// 25 of the 32 typed characters are kept.
		assertEquals("nha cua an 0123456789 012", form.field.getText());
		request(-6, "RECV NAME text=nha cua an 0123456789 012");
		assertNull(DeviceScreen.getCurrent().dialog);
		closeAlert();
	}

	/** An empty home name is refused with text 256 and nothing is sent. */
	@Test
	public void d_emptyHomeNameIsRefused() throws Exception {
		reach(222, 320);
		Phone.key(-5);
		Phone.serverLog.clear();
		Phone.key(-6);
		assertEquals(TextTable.get(256), Phone.alert());
		// Gives a stray request time to reach the log before checking that none came.
		Thread.sleep(300);
		assertFalse(Phone.serverLog.stream().anyMatch(line -> line.contains("NAME")));
		assertFalse(Actions.busy);
		closeAlert();
		assertTrue("the form stays for another try", DeviceScreen.getCurrent().dialog instanceof InputForm);
		Phone.key(-7);
		assertNull(DeviceScreen.getCurrent().dialog);
	}

	/** Another player's home: no attack, pack or name command; 3 entries naming the owner. */
	@Test
	public void e_anotherPlayersHome() throws Exception {
		Phone.serverLog.clear();
		synchronized (DeviceScreen.LOCK) {
			// Enters binh's home, id 2, from any spot without walking there.
			MenuController.startLevelAt(2);
		}
		Phone.waitForLog("RECV LEVEL level=2");
		Phone.waitFor(() -> MenuController.currentScreen.mode == 2 && !Actions.busy);
		assertEquals(2, MenuController.selectedLevel);
		assertEquals(2, reach(348, 140).id);
		assertEquals(2, reach(150, 100).id);
		assertEquals(2, reach(192, 300).id);
		assertEquals(202, reach(276, 140).id);
		Phone.key(-5);
		assertArrayEquals(new int[] { 2024, 2021, 3023 }, popupIds());
		assertEquals(TextTable.get(107) + " " + MenuController.statusText, popupText(0));
		assertTrue(MenuController.statusText.endsWith("binh"));
		choose(3023, -5, "RECV STAGE level=2");
		closeAlert();
		Phone.key(-5);
		choose(2024, -5, "RECV RETRY level=2 arg=0");
		closeAlert();
		// 2025 is offered on the own home only; sent here, it is refused.
		synchronized (DeviceScreen.LOCK) {
			// Built by hand, since no popup here offers 2025.
			Command start = new Command(2025, "", MenuController.handler);
			start.handle(new Object[] { start });
		}
		assertEquals(TextTable.get(572), Phone.alert());
		closeAlert();
		// The exit zone takes the player back to the city.
		reach(120, 310);
		Phone.serverLog.clear();
		// Down for 300 ms walks from (120,310) into the exit zone.
		Phone.hold(-2, 300);
		Phone.waitForLog("RECV LOAD screen=1");
		Phone.waitFor(() -> MenuController.currentScreen.mode == 1 && !Actions.busy);
	}

	/**
	 * The light's command 18 opens the amount form (digits only); its OK sends the amount. OK on an
	 * empty amount sends nothing and the form stays.
	 */
	@Test
	public void f_lightAmountForm() throws Exception {
		assertEquals(18, reach(540, 160).id);
		Phone.key(-5);
		InputForm form = (InputForm) DeviceScreen.getCurrent().dialog;
		synchronized (DeviceScreen.LOCK) {
			// OK with an empty amount: no request, and the form stays.
			form.ok.handle(new Object[] { form.ok });
		}
		assertTrue(DeviceScreen.getCurrent().dialog == form);
		Phone.type("12a3");
		// The letter is dropped from "12a3", so 123 goes out.
		request(-6, "RECV PACKET type=24 values=1,123,320,288");
		assertTrue(Phone.alert().contains("123"));
		closeAlert();
		Phone.key(-7);
		assertNull(DeviceScreen.getCurrent().dialog);
	}

	/** Power, the unit icon, the shop's popup and an info sprite. */
	@Test
	public void g_facilities() throws Exception {
		assertEquals(2019, reach(828, 150).id);
		request(-5, "RECV CODE code=18");
		closeAlert();
		assertEquals(1103, reach(620, 170).id);
		request(-5, "RECV UNIT mode=1");
		assertTrue(Phone.alert().endsWith("an"));
		closeAlert();

		assertEquals(1204, reach(820, 370).id);
		Phone.key(-5);
		assertArrayEquals(new int[] { -1, 1202, 1203 }, popupIds());
		// The label at index 0 is skipped, so the cursor starts at 1.
		assertEquals("the cursor skips the label", 1, (int) Phone.field(DeviceScreen.getCurrent().popupMenu, "cursor"));
		GameScreen city = MenuController.currentScreen;
		choose(1203, -5, "RECV LOAD screen=10");
		assertEquals(10, MenuController.currentScreen.mode);
		// A released screen has its camera nulled.
		assertNull("old screen released", city.cameraX);
		assertTrue(Math.abs(MenuController.focusUnit.offsetX - 312) <= 10 && Math.abs(MenuController.focusUnit.offsetY - 186) <= 10);
		assertEquals(1002, reach(100, 150).id);
		Phone.key(-5);
		assertEquals(TextTable.get(46) + " " + TextTable.get(702), Phone.alert());
		closeAlert();
	}

	/**
	 * The market from the shop button; 604 falls through into 605: codes 9 and 2, both answered.
	 * The exit of mode 10 then leads back to the city.
	 */
	@Test
	public void h_market() throws Exception {
		assertEquals(2, reach(400, 300).id);
		Phone.key(-5);
		Phone.key(-4);
		Phone.key(-5);
		assertEquals(TextTable.get(625), Phone.alert());
		assertTrue("the help box is laid out on the screen", DeviceScreen.getCurrent().scene.height > 0);
		Phone.key(-5);
		assertTrue(DeviceScreen.getCurrent().scene instanceof ShopScreen);
		Phone.key(-2);
		Phone.key(-2);
		request(-5, "RECV CODE code=2");
		// String.valueOf turns a missing alert into "null", so the wait cannot throw.
		Phone.waitFor(() -> String.valueOf(Phone.alert()).endsWith("2."));
		closeAlert();
		// One choice sent both codes, 9 before 2.
		assertTrue(Phone.serverLog.toString().matches(".*CODE code=9.*CODE code=2.*"));
		reach(318, 420);
		Phone.hold(-2, 500); // into the exit at y 444
		Phone.waitFor(() -> MenuController.currentScreen.mode == 1);
		assertTrue(Math.abs(MenuController.focusUnit.offsetX - 744) <= 10 && Math.abs(MenuController.focusUnit.offsetY - 300) <= 10);
	}

	/** Quit in the main menu runs command 0: the server is told and the MIDlet ends. */
	@Test
	public void z_quit() throws Exception {
		Phone.key(-6);
		for (int i = 0; i < 3; ++i) {
			Phone.key(-2); // the cursor on quit (0)
		}
		Phone.serverLog.clear();
		Phone.display().keyPressed(-5); // no flush: the phone's display goes away with the MIDlet
		Phone.waitForLog("RECV EXIT");
		// running turns false once the MIDlet has ended.
		Phone.waitFor(() -> !(Boolean) Phone.field(GameCore.instance, "running"));
	}
}
