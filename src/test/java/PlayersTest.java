import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Two players on the city map: the phone and a second client speaking the protocol.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayersTest {

	/**
	 * The screen that buttons() and other() read; test e points it at the home screen and test h
	 * at a bare GameScreen, and later tests see that value.
	 */
	static GameScreen city;
	static Peer binh;
	static int port;

	/** The second player: a plain socket client. */
	static class Peer {
		final Socket socket;
		final DataInputStream in;
		final DataOutputStream out;
		/**
		 * Account id from the login answer; the phone lists binh's unit under this id.
		 */
		int id;

		Peer(int port, String name) throws Exception {
			this.socket = new Socket("127.0.0.1", port);
			// The 8 s read timeout makes a missing frame end expect with an exception instead of
			// blocking the run.
			this.socket.setSoTimeout(8000);
			this.in = new DataInputStream(this.socket.getInputStream());
			this.out = new DataOutputStream(this.socket.getOutputStream());
			this.send(2, name, "pw");
			this.expect(101);
			this.send(1, name, "pw", "1");
			DataInputStream reply = this.expect(100);
			reply.readByte();
			reply.readUTF();
			this.id = reply.readInt();
			this.expect(110);
		}

		/**
		 * For send(24, -1, 2) the body is short 24 and two ints, so the length written first is
		 * 10.
		 */
		void send(int type, Object... fields) throws Exception {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(bytes);
			data.writeShort(type);
			for (Object field : fields) {
				if (field instanceof String) {
					data.writeUTF((String) field);
				} else if (field instanceof Byte) {
					data.writeByte((Byte) field);
				} else if (field instanceof int[]) {
					data.writeInt(((int[]) field).length);
					for (int v : (int[]) field) {
						data.writeInt(v);
					}
				} else {
					// Any other field must be an Integer, or the cast fails.
					data.writeInt((Integer) field);
				}
			}
			this.out.writeInt(bytes.size());
			this.out.write(bytes.toByteArray());
			this.out.flush();
		}

		/** Reads frames until one of the type; returns its payload. */
		DataInputStream expect(int type) throws Exception {
			while (true) {
				// Frames of other types, such as moves or texts relayed meanwhile, are read in
				// full and dropped.
				byte[] body = new byte[this.in.readInt()];
				this.in.readFully(body);
				DataInputStream frame = new DataInputStream(new ByteArrayInputStream(body));
				if (frame.readShort() == type) {
					return frame;
				}
			}
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		port = Phone.startServer();
		Phone.start(port);
		city = Phone.enterCity("an");
		binh = new Peer(port, "binh");
	}

	static Unit other() {
		return city.units.find(binh.id);
	}

	/**
	 * Reads the renderer's private action byte by reflection and widens it to int.
	 */
	static int action(Unit unit) throws Exception {
		return (Byte) Phone.field(unit.renderer, "action");
	}

	static int[] buttons() throws Exception {
		Vector<?> row = Phone.field(Phone.field(city, "buttonPanel"), "buttons");
		int[] ids = new int[row.size()];
		for (int i = 0; i < ids.length; ++i) {
			ids[i] = ((Button) row.elementAt(i)).command.id;
		}
		return ids;
	}

	/**
	 * Moves the phone's unit 20 px right of binh under the screen lock, so the event thread never
	 * sees half a move, then waits until the city selects binh.
	 */
	static void standNextToOther() throws Exception {
		synchronized (DeviceScreen.LOCK) {
			MenuController.focusUnit.offsetX = other().offsetX + 20;
			MenuController.focusUnit.offsetY = other().offsetY;
		}
		Phone.waitFor(() -> city.selectedUnit == other());
	}

	@Test
	public void a_otherPlayerAppearsWalksTalksActsAndLeaves() throws Exception {
		Phone.waitFor(() -> other() != null);
		Unit unit = other();
		assertEquals("binh", unit.label);
		binh.send(25, 1, binh.id, (byte) 1, new int[] { 400, 300, 440, 300 });
		Phone.waitFor(() -> unit.offsetX == 440);
		binh.send(26, "ch\u00e0o");
		Phone.waitFor(() -> "ch\u00e0o".equals(unit.statusText));
		binh.send(24, -1, 2);
		Phone.waitFor(() -> action(unit) == 2);
		binh.send(24, MenuController.focusUnit.id, 50);
		Phone.waitFor(() -> city.floatingTexts.size() == 1 && city.effects.size() == 1);
		Peer chi = new Peer(port, "chi");
		Phone.waitFor(() -> city.units.find(chi.id) != null);
		// EXIT logs chi out, and its leaving reaches the phone as a unit remove.
		chi.send(29);
		Phone.waitFor(() -> city.units.find(chi.id) == null);
	}

	@Test
	public void b_ownPanelPlaysSlotEventsAndSendsThem() throws Exception {
		// Far from binh, so nothing is selected and the select key opens the player's own panel.
		synchronized (DeviceScreen.LOCK) {
			MenuController.focusUnit.offsetX = 700;
			MenuController.focusUnit.offsetY = 420;
		}
		Phone.waitFor(() -> city.selectedUnit == null && city.selectedBuilding == null);
		Phone.key(-5);
		assertArrayEquals(new int[] { 50, 53, 52 }, buttons());
		Phone.key(-5);
		assertArrayEquals(new int[] { 54, 56, 55, 57 }, buttons());
		Phone.key(-5);
		assertEquals(1, action(MenuController.focusUnit));
		DataInputStream relayed = binh.expect(115);
		assertEquals(MenuController.focusUnit.id, relayed.readInt());
		assertEquals(1, relayed.readByte());
		assertFalse(city.menuActive);
	}

	@Test
	public void c_unitMenuSkillsAndMessageReachTheOtherPlayer() throws Exception {
		Phone.waitFor(() -> city.effects.isEmpty());
		standNextToOther();
		Phone.key(-5);
		assertEquals(binh.id, MenuController.pendingId);
		assertArrayEquals(new int[] { 50, 59, 83, 53 }, buttons());
		// From the first button, -4 then select opens the second, 59.
		Phone.key(-4);
		Phone.key(-5);
		assertArrayEquals(new int[] { 86, 63, 64, 65, 76 }, buttons());
		// Its second button, 63, sends a battle of kind 6 aimed at binh, and the phone plays
		// action 6 on its own unit.
		Phone.key(-4);
		Phone.key(-5);
		DataInputStream battle = binh.expect(116);
		assertEquals(MenuController.focusUnit.id, battle.readInt());
		assertEquals(binh.id, battle.readInt());
		assertEquals(6, battle.readByte());
		Phone.waitFor(() -> action(MenuController.focusUnit) == 6);

		// Reopens binh's panel and takes its third button, 83, whose panel starts with 58, the
		// message form.
		Phone.key(-5);
		Phone.key(-4);
		Phone.key(-4);
		Phone.key(-5);
		assertEquals(58, buttons()[0]);
		Phone.key(-5);
		assertTrue(city.dialog instanceof InputForm);
		Phone.type("h\u1eb9n g\u1eb7p");
		Phone.key(-6);
		// The text reaches binh as a MESSAGE prefixed with the sender's name; the phone shows its
		// own confirmation box, closed by the last key.
		assertEquals("an: h\u1eb9n g\u1eb7p", binh.expect(121).readUTF());
		assertEquals(TextTable.get(437), Phone.alert());
		assertNull("the form closed", city.dialog);
		Phone.key(-7);
	}

	@Test
	public void d_chatShowsOverYourUnitAndReachesTheOther() throws Exception {
		// Opens the city's popup menu; two -2 presses then reach item 2, command 201, the chat
		// field.
		Phone.key(-7);
		assertEquals(201, ((MenuItem) city.popupMenu.items[2]).command.id);
		Phone.key(-2);
		Phone.key(-2);
		Phone.key(-5);
		assertTrue(city.chatField.visible);
		Phone.type("xin ch\u00e0o");
		Phone.key(-6);
		assertNull(city.dialog);
		assertEquals("xin ch\u00e0o", MenuController.focusUnit.statusText);
		// The chat comes back to binh as a unit text carrying the phone's unit id.
		DataInputStream text = binh.expect(114);
		assertEquals(MenuController.focusUnit.id, text.readInt());
		assertEquals("xin ch\u00e0o", text.readUTF());
	}

	@Test
	public void e_visitAndInfoOfTheOtherPlayer() throws Exception {
		standNextToOther();
		Phone.key(-5);
		Phone.key(-4);
		Phone.key(-4);
		Phone.key(-5);
		Phone.key(-4);
		Phone.key(-4);
		Phone.key(-4);
		Phone.key(-5);
		Phone.waitFor(() -> Phone.alert() != null && Phone.alert().startsWith("binh:"));
		Phone.key(-7);
		// Button 83's second button visits binh's home: a HomeScreen with binh's id as level and
		// binh's name in the status.
		Phone.key(-5);
		Phone.key(-4);
		Phone.key(-4);
		Phone.key(-5);
		Phone.key(-4);
		Phone.key(-5);
		Phone.waitFor(() -> MenuController.currentScreen instanceof HomeScreen);
		assertEquals(binh.id, MenuController.selectedLevel);
		assertTrue(MenuController.statusText.endsWith("binh"));
		assertNull("the city was released", city.cameraX);
		// f opens its menu on the home screen, so city follows it.
		city = MenuController.currentScreen;
	}

	@Test
	public void f_logOutReturnsToTheLoginScreen() throws Exception {
		Phone.key(-6);
		Phone.key(-1);
		Phone.key(-1);
		// Two -1 presses land on item 5, command 0, which logs out.
		assertEquals(0, ((MenuItem) city.popupMenu.items[5]).command.id);
		Phone.key(-5);
		Phone.waitFor(() -> DeviceScreen.getCurrent() instanceof LoginScreen);
		Phone.waitForLog("RECV EXIT");
		// The pause gives the closed connection time to show a box if the phone treated it as
		// lost.
		Thread.sleep(300);
		assertNull("the goodbye is no lost connection", Phone.alert());
	}

	@Test
	public void g_eventsKeepTheThirtySecondLimitAndThePowerRule() throws Exception {
		GameScreen screen = new GameScreen();
		Unit me = new Unit(1);
		Unit you = new Unit(2);
		MenuController.focusUnit = me;
		screen.selectedUnit = you;
		me.power = 5;
		you.power = 10;
		// me at 5 against you at 10 is weaker and loses the other's power: 5 - 10 = -5.
		screen.handleKey('#');
		assertEquals(-5, me.power);
		assertEquals(1, screen.effects.size());
		screen.handleKey('#');
		assertEquals("one event in 30 s", 1, screen.effects.size());
		assertEquals(-5, me.power);

		screen.units.add(me);
		screen.units.add(you);
		me.power = you.power = 7;
		// Battle values are result, attacker power, target power and a fourth value; result 1 adds
		// the target's 7, so 7 + 7 = 14.
		screen.applyBattleEvent(1, 2, (byte) 5, new int[] { 1, 7, 7, 0 }, new String[0]);
		assertEquals(14, me.power);
		// The 7 here equals the current 14 less the target's 7, not the attacker power 3 in the
		// values.
		screen.applyBattleEvent(1, 2, (byte) 5, new int[] { -1, 3, 7, 0 }, new String[0]);
		assertEquals(7, me.power);
		screen.applyBattleEvent(1, 2, (byte) 5, new int[] { 0, 3, 7, 0 }, new String[0]);
		assertTrue(((GameEvent) screen.effects.lastElement()).skipped);
		me.dead = true;
		// No effect while me is dead, so the count stays at four: one from '#' and three battles.
		screen.applyBattleEvent(1, 2, (byte) 5, new int[] { 0, 3, 7, 0 }, new String[0]);
		assertEquals("a dead unit shows no event", 4, screen.effects.size());
	}

	@Test
	public void h_buttonSetsFollowTheSides() throws Exception {
		GameScreen screen = new GameScreen();
		city = screen;
		Unit me = new Unit(1);
		Unit you = new Unit(2);
		MenuController.focusUnit = me;
		screen.selectedUnit = you;
		me.side = 1;
		screen.handleCommand(new Object[] { new Command(2, "", screen) });
		// Side 1 shows 531 where side 0 in test b showed 53.
		assertArrayEquals(new int[] { 50, 531, 52 }, buttons());
		screen.handleCommand(new Object[] { new Command(50, "", screen) });
		assertArrayEquals(new int[] { 75 }, buttons());
		screen.handleCommand(new Object[] { new Command(59, "", screen) });
		// 59 on a unit of the other side gives 86, 80, 75; the same side drops 80, and me on side
		// 0 keeps only 86.
		assertArrayEquals(new int[] { 86, 80, 75 }, buttons());
		you.side = 1;
		screen.handleCommand(new Object[] { new Command(59, "", screen) });
		assertArrayEquals(new int[] { 86, 75 }, buttons());
		me.side = 0;
		screen.handleCommand(new Object[] { new Command(59, "", screen) });
		assertArrayEquals(new int[] { 86 }, buttons());
		// The other unit walked out of reach while its panel was open: each button just closes it.
		screen.selectedUnit = null;
		for (int id : new int[] { 59, 81, 82, 83, 86 }) {
			screen.handleCommand(new Object[] { new Command(id, "", screen) });
			assertFalse(screen.menuActive);
		}
	}

	@Test
	public void i_rendererActionsTimeOutAndUnitsFaceTheirTarget() throws Exception {
		Unit me = new Unit(1);
		Unit you = new Unit(2);
		you.offsetX = 10;
		you.offsetY = 3;
		// you at (10, 3) gives facing 2; straight above at (0, -30) gives facing 1.
		me.renderer.setTarget(me, you, false);
		assertEquals(2, me.facing);
		you.offsetX = 0;
		you.offsetY = -30;
		// With true the renderer targets its own unit rather than you.
		me.renderer.setTarget(me, you, true);
		assertEquals(1, me.facing);
		assertEquals(me, me.renderer.target);
		long now = System.currentTimeMillis();
		me.renderer.setAction(10);
		// Action 10 still runs 2.9 s after it was set and is back to 0 by 3.1 s.
		me.renderer.update(now + 2900);
		assertEquals(10, action(me));
		me.renderer.update(now + 3100);
		assertEquals(0, action(me));
		me.renderer.setTarget(me, you, false);
		me.renderer.setAction(14);
		// After setTarget with false, action 14 past 1.1 s passes action 15 to you and sets an
		// overlay image on me.
		me.renderer.update(now + 1100);
		assertEquals("action 14 hands 15 to the target", 15, action(you));
		assertNotNull(me.renderer.overlayImage);
		you.renderer.setAction(1);
		assertNull("a new action drops the body image of 15", Phone.field(you.renderer, "specialImage"));
	}
}
