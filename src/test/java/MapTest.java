import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Maps: the city after login, walking, reaching things and moving between maps, against the stand-in.
 */
public class MapTest {

	static Unit me;
	/** mode, x, y, camera x and y, decorations of the first screen */
	static int[] arrival;

	/** Registers and logs in through the login screen's keys; the stand-in then sends the city. */
	@BeforeClass
	public static void enterCity() throws Exception {
		// No order is fixed here, so each test places the player with at() first.
		Phone.start(Phone.startServer());
		LoginScreen login = (LoginScreen) DeviceScreen.getCurrent();
		synchronized (DeviceScreen.LOCK) {
			((ModalPanel) Phone.field(login, "nickField")).setValue("walker");
			((ModalPanel) Phone.field(login, "passField")).setValue("pw");
		}
		Phone.key(-6); // menu, register first
		Phone.key(-5);
		synchronized (DeviceScreen.LOCK) {
			((ModalPanel) Phone.field(login, "confirmField")).setValue("pw");
		}
		Phone.key(-7); // register: the server list
		Phone.key(-5);
		Phone.waitFor(() -> Phone.alert() != null);
		Phone.key(-5);
		Phone.key(-7); // login: the server list
		Phone.key(-5);
		// The current screen must also be the one shown, not just built.
		Phone.waitFor(() -> MenuController.currentScreen != null && DeviceScreen.getCurrent() == MenuController.currentScreen);
		me = MenuController.focusUnit;
		GameScreen city = MenuController.currentScreen;
		int decorations = 0;
		for (Object building : city.buildings) {
			decorations += building instanceof TileSprite ? 1 : 0;
		}
		// Taken at arrival, before any test moves the player or the camera.
		arrival = new int[] { city.mode, me.offsetX, me.offsetY, city.cameraX.current, city.cameraY.current, decorations };
	}

	/** The city, with the player at (x, y) and nothing open. */
	static GameScreen at(int x, int y) throws Exception {
		GameScreen city = MenuController.currentScreen;
		assertEquals(1, city.mode);
		synchronized (DeviceScreen.LOCK) {
			// Closing the popup and panel lets FIRE and the arrows act on the map.
			city.popupMenu = null;
			city.removeButtonPanel();
			me.offsetX = x;
			me.offsetY = y;
		}
		Phone.flush();
		return city;
	}

	/** Waits for a stand-in line printed after the first logSize lines. */
	static void since(int logSize, String part) throws Exception {
		Phone.waitFor(() -> Phone.serverLog.subList(logSize, Phone.serverLog.size()).stream().anyMatch(line -> line.contains(part)));
	}

	/** Waits until no gesture trail is being recorded (one is sent 2 s after it starts). */
	static void idle(GameScreen city) throws Exception {
		// A trail still recording would mix its turns into the next test's.
		Phone.waitFor(() -> !(Boolean) Phone.field(city, "tracing"));
		Thread.sleep(300); // its line reaches the log
	}

	@Test
	public void cityIsEnteredAfterLogin() throws Exception {
		assertEquals(1, arrival[0]); // mode
		// The player at x 400 sits a third in: 400 - 80 = 320. At y 300 it sits two thirds down:
		// 300 - 106 * 2 = 88.
		assertEquals(400 - 240 / 3, arrival[3]); // camera, no scroll-in
		assertEquals(300 - 320 / 3 * 2, arrival[4]);
		assertEquals(4, arrival[5]); // decorations
		assertEquals("walker", Actions.unitStatus.text);
		// Faced right, so the camera goal is x - 80 again, as at arrival.
		Phone.set(me, "left", false);
		GameScreen city = at(400, 300);
		assertSame(me, city.units.find(me.id));
		Phone.waitFor(() -> city.cameraX.current == 320 && city.cameraY.current == 88);
	}

	@Test
	public void arrowsAndDragWalkUntilTheMapBlocks() throws Exception {
		GameScreen city = at(400, 220);
		idle(city);
		Phone.hold(-4, 800);
		assertEquals(428, me.offsetX); // the crate at x 440 stops the leading edge x + 8
		assertEquals(220, me.offsetY);
		assertFalse(me.isFacingLeft());
		// Facing right, the camera goal is x - 80: 428 - 80 = 348.
		assertEquals(428 - 80, city.cameraX.goal);
		Phone.hold(-3, 200);
		assertTrue(me.offsetX < 428);
		assertTrue(me.isFacingLeft());
		int y = me.offsetY, log = Phone.serverLog.size();
		// Dragging up 30 px walks the player up and records a gesture.
		Phone.display().pointerPressed(120, 200);
		Phone.display().pointerDragged(120, 170);
		Phone.flush();
		Thread.sleep(200);
		Phone.display().pointerReleased(120, 170);
		Phone.flush();
		assertTrue(me.offsetY < y);
		since(log, "RECV GESTURE mode=1 id=" + me.id);
	}

	@Test
	public void portalListsWhenMovingAndHomesKnowTheirOwner() throws Exception {
		at(825, 370);
		Phone.key(-5);
		Phone.key(-5); // the shop popup: 1202
		Phone.waitFor(() -> MenuController.currentScreen.mode == 11);
		synchronized (DeviceScreen.LOCK) {
			me.offsetX = 216;
			me.offsetY = 200;
		}
		int log = Phone.serverLog.size();
		Phone.flush();
		// At (216,200) in mode 11 the building in reach is 1104, the one FIRE uses.
		assertEquals(1104, MenuController.currentScreen.selectedBuilding.command.id);
		Phone.key(-5);
		Phone.waitFor(() -> MenuController.currentScreen.mode == 6);
		since(log, "RECV LOAD screen=6");
		// the stand-in gives odd ids moveState 1 in the login answer: the list follows the load
		since(log, "RECV LIST n=1 items=0");
		synchronized (DeviceScreen.LOCK) {
			// Reset so the assert below proves that startLevelAt set it.
			MenuController.selectedLevel = 0;
			MenuController.startLevelAt(me.id); // own home
		}
		Phone.waitFor(() -> MenuController.currentScreen.mode == 2);
		assertEquals(me.id, MenuController.selectedLevel);
		assertEquals("walker", MenuController.homeName);
		synchronized (DeviceScreen.LOCK) {
			me.offsetX = 120;
			me.offsetY = 296;
		}
		Phone.hold(-2, 500); // into exit 201
		Phone.waitFor(() -> MenuController.currentScreen.mode == 1);
		// Back in the city near (114,156).
		assertTrue(Math.abs(me.offsetX - 114) <= 10 && Math.abs(me.offsetY - 156) <= 10);
	}

	@Test
	public void cameraIsClampedToTheMap() throws Exception {
		GameScreen city = at(10, 470);
		// Clamped: 0 and 480 - 320 = 160 at the bottom left, then 960 - 240 = 720 and 0 at the top
		// right.
		assertEquals(0, city.cameraX.goal);
		assertEquals(480 - 320, city.cameraY.goal);
		GameScreen far = at(950, 50);
		assertEquals(960 - 240, far.cameraX.goal);
		assertEquals(0, far.cameraY.goal);
		Phone.waitFor(() -> far.cameraX.current == 720 && far.cameraY.current == 0);
	}

	@Test
	public void nearestUnitInFrontIsPicked() throws Exception {
		GameScreen city = at(600, 400);
		Unit a, b;
		synchronized (DeviceScreen.LOCK) {
			// 20 px to each side of the player at the same y; the facing decides which one is
			// picked.
			a = MenuController.addUnit(901, "a", (byte) 0, new Actor[0], 620, 400);
			b = MenuController.addUnit(902, "b", (byte) 0, new Actor[0], 580, 400);
			Phone.set(me, "left", false);
		}
		try {
			Phone.flush();
			assertSame(a, city.selectedUnit);
			assertEquals(900, city.currentCommand.id);
			Phone.set(me, "left", true);
			Phone.flush();
			assertSame(b, city.selectedUnit);
			synchronized (DeviceScreen.LOCK) {
				b.visible = false;
				a.offsetX = 595;
				a.offsetY = 436; // 36 px below x - 5
			}
			Phone.flush();
			assertNull(city.selectedUnit);
			synchronized (DeviceScreen.LOCK) {
				// Vertical reach ends at 35 px: 436 drops a, 435 keeps it.
				a.offsetY = 435;
			}
			Phone.flush();
			assertSame(a, city.selectedUnit);
			// a unit and the shop in reach: the chooser
			synchronized (DeviceScreen.LOCK) {
				me.offsetX = 825;
				me.offsetY = 370;
				a.offsetX = 820;
				a.offsetY = 370;
			}
			Phone.flush();
			// A unit and the shop both in reach: 1 opens a chooser, with 101 for the unit and 102
			// for the shop.
			assertEquals(1, city.currentCommand.id);
			Phone.key(-5);
			assertEquals(101, ((MenuItem) city.popupMenu.items[0]).command.id);
			assertEquals(102, ((MenuItem) city.popupMenu.items[1]).command.id);
			Phone.key(-2);
			Phone.key(-5); // cursor on 102: the shop's popup
			assertEquals(1202, ((MenuItem) city.popupMenu.items[1]).command.id);
		} finally {
			// Removed whatever happens, so the extra units never reach other tests.
			synchronized (DeviceScreen.LOCK) {
				city.removeUnit(a);
				city.removeUnit(b);
			}
		}
	}

	@Test
	public void trailKeepsOnlyTurns() throws Exception {
		GameScreen city = at(600, 400);
		idle(city);
		int log = Phone.serverLog.size();
		Phone.display().keyPressed(-4);
		Thread.sleep(300);
		Phone.display().keyReleased(-4);
		Phone.display().keyPressed(-3);
		Thread.sleep(200);
		Phone.display().keyReleased(-3);
		Phone.display().keyPressed(-2);
		Thread.sleep(200);
		Phone.display().keyReleased(-2);
		Phone.flush();
		since(log, "RECV GESTURE mode=1 id=" + me.id + " side=0");
		Vector<?> trail = Phone.field(city, "dragTrail");
		StringBuilder text = new StringBuilder();
		for (Object o : trail) {
			text.append(((Point) o).x).append(',').append(((Point) o).y).append(' ');
		}
		// Only turn points stay: the start, the end of the right, left and down runs, and the end
		// once more.
		assertEquals(text.toString(), 5, trail.size());
		Point[] p = trail.toArray(new Point[5]);
		assertTrue(p[0].y == 400 && p[1].y == 400 && p[2].y == 400 && p[1].x > p[0].x && p[2].x < p[1].x);
		assertTrue(p[3].x == p[2].x && p[3].y > 400 && p[4].x == p[3].x && p[4].y == p[3].y);
		since(log, " side=0 n=10");
	}

	/**
	 * No building image is drawn over a unit standing at its front (the bottom edge of the block the image
	 * stands on, hitbox -8..8), nor over its own building's cursor, zone, icon or label, in every mode.
	 */
	@Test
	public void buildingImagesAreDrawnBeforeWhatStandsInFront() throws Exception {
		int cursorW = Resources.cursorImage.getWidth(), cursorH = Resources.cursorImage.getHeight(), level = MenuController.selectedLevel;
		for (int mode : new int[] { 1, 2, 3, 4, 5, 6, 10, 11 }) {
			GameScreen screen;
			synchronized (DeviceScreen.LOCK) {
				// An own home so the pack is built too; restored at once.
				MenuController.selectedLevel = me.id; // an own home, with the pack
				screen = MenuController.buildScreen(mode, me.offsetX, me.offsetY); // built with new TileMap(mode), not shown
				MenuController.selectedLevel = level;
			}
			TileMap map = screen.tileMap;
			short[][] blocks = Phone.field(map, "blocks");
			for (int i = 0; i < map.tileSprites.length; i++) {
				short[] sprite = map.tileSprites[i];
				// Image box centered on sprite[1] with its bottom at sprite[2] + sprite[3]: width
				// 32 at x 100 spans 84 to 115.
				int w = map.tileSizes[sprite[0]][0], h = map.tileSizes[sprite[0]][1], x = sprite[1] - w / 2, y = sprite[2] + sprite[3] - h;
				String tile = "map" + mode + " tile at " + sprite[1] + "," + sprite[2];
				assertTrue(tile + ": tiles sorted by y", i == 0 || map.tileSprites[i - 1][2] <= sprite[2]);
				for (short[] block : blocks) {
					int edge = block[1] + block[3];
					// Only blocks the image overlaps, where the image ends at or above the block's
					// bottom edge.
					if (Rect.intersects(x, y, w, h, block[0], block[1], block[2], block[3]) && y + h <= edge) {
						// Along that edge, widened by the unit's hitbox of 8 on each side.
						for (int ux = Math.max(x, block[0]) - 8; ux < Math.min(x + w, block[0] + block[2]) + 8; ux++) {
							// Where a unit can stand on the edge, the tile's y must lie inside the
							// block, above the edge.
							assertTrue(tile + " covers a unit at " + ux + "," + edge, !map.isWalkable(ux, edge, (byte) 0) || (sprite[2] < edge && sprite[2] >= block[1]));
						}
					}
				}
				for (Object item : screen.buildings) {
					MenuSprite building = (MenuSprite) item;
					int base = building.offsetY + building.heightOffset;
					// Cursor box: centered, cursorH + 3 tall, ending 1 px below base. Plain
					// MenuSprites have only this box checked.
					boolean overlaps = Rect.intersects(x, y, w, h, building.offsetX - cursorW / 2, base - cursorH - 2, cursorW, cursorH + 3) // the cursor
							|| building.getClass() != MenuSprite.class && Rect.intersects(x, y, w, h, building.offsetX + building.area.x, building.offsetY + building.area.y, building.area.size.x, building.area.size.y);
					// Unlabeled buildings are exempt; otherwise the tile's y must be above the
					// building's.
					assertTrue(tile + " covers " + building.label, building.label == null || !overlaps || sprite[2] < building.offsetY);
				}
			}
		}
	}
}
