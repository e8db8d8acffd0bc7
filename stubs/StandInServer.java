// StandInServer: a plain stand-in of the game's server for local runs and tests, not the real server.
// It keeps accounts in memory, answers each client request with the message the client handles,
// relays one player's actions to the other players in the same room and prints every message it
// receives as one line on stdout ("RECV <TYPE> key=value ...", texts last).
// Frames, both ways, big-endian: int length (= 2 + payload bytes), short type, payload; texts are
// writeUTF, int[] is int n then n ints.
// Run: java stubs/StandInServer.java <port> [bindHost]   (bindHost defaults to 127.0.0.1; port 0 = any
// free port, printed as "LISTENING <port>"). The file is plain ASCII (Vietnamese texts are Unicode
// escapes), so it compiles whatever the platform encoding is.
// Player rules, so that players differ in each value the client reads (login answer and UNIT_ADD):
//   side is 1 for every third account (ids 3, 6, ...), else 0;
//   power starts at 10 x id, and a type-5 fight moves it from the weaker player to the stronger;
//   status has bit 0 set for odd ids;
//   dead while power is 0 or less;
//   retired once the home is type 4;
//   moveState is 1 for odd ids.

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.*;
import javax.imageio.ImageIO;

public class StandInServer {

	// Client -> server message types
	static final int LOGIN = 1, REGISTER = 2, GUEST = 3, SERVER_LIST_REQ = 4, CODE = 10, PACKET = 11, LEVEL = 12,
			RETRY = 13, STAGE = 14, LOAD = 15, LOAD_ID = 16, LIST = 17, OPTIONS = 18, OPTION = 19, DELETE = 20,
			RENAME = 21, NAME = 22, UNIT = 23, COMMAND = 24, GESTURE = 25, CHAT = 26, NEW = 27, REMOVE = 28,
			EXIT = 29, SPRITE_REQ = 30;
	// Server -> client message types
	static final int LOGIN_RESULT = 100, REGISTER_RESULT = 101, GUEST_RESULT = 102, SERVER_LIST = 103,
			ENTER_SCREEN = 110, UNIT_ADD = 111, UNIT_REMOVE = 112, UNIT_MOVE = 113, UNIT_TEXT = 114,
			UNIT_ACTION = 115, BATTLE = 116, EFFECT = 117, STATUS = 118, PROGRESS = 119, SPRITE = 120,
			MESSAGE = 121, BYE = 122;

	// Actor catalogue: id, type, depth, frameWidth, frameHeight, offsetX, offsetY, moving.
	// Offsets are from the top-left of the 32x25 body box, so each part sits on the body.
	static final int[][] CATALOGUE = {
			{1, 4, 2, 24, 12, 4, -4, 1}, // hair
			{2, 2, 1, 20, 10, 6, 10, 0}, // shirt
			{3, 4, 3, 22, 10, 5, -6, 1}, // hat
			{4, 3, 0, 18, 8, 7, 17, 0},   // trousers
			{5, 4, 4, 16, 6, 8, 4, 1},    // glasses
			{6, 5, 2, 12, 14, 20, 6, 0},  // bag
	};
	static final int[] OPTION_VALUES = {1000, 5000, 20000, 10, 50, 200, 1, 5, 20};
	static final Set<Integer> PUBLIC_SCREENS = Set.of(1, 6, 10, 11);

	static class Account {
		int id, homeType = 1, level, side, speed = 4, power, status;
		String name, password, homeName;
		int[] actors;
	}

	// All shared state below is guarded by LOCK; a client's output stream by the client itself.
	static final Object LOCK = new Object();
	static final Map<String, Account> accounts = new HashMap<>();
	static final Map<Integer, Account> accountsById = new HashMap<>();
	static final List<Client> clients = new ArrayList<>();
	static final Map<Integer, byte[]> sprites = new HashMap<>();
	static String host;
	static int port;
	static final PrintStream log = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: java stubs/StandInServer.java <port> [bindHost]");
			System.exit(2);
		}
		System.setProperty("java.awt.headless", "true");
		host = args.length > 1 ? args[1] : "127.0.0.1";
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName(host));
		port = server.getLocalPort();
		print("LISTENING " + port);
		while (true) {
			Socket socket = server.accept();
			Client c = new Client(socket);
			synchronized (LOCK) {
				clients.add(c);
			}
			new Thread(c, "client-" + port + "-" + socket.getPort()).start();
		}
	}

	static void print(String line) {
		synchronized (log) {
			log.println(line.replace('\n', ' ').replace('\r', ' '));
			log.flush();
		}
	}

	interface Body {
		void write(DataOutputStream d) throws IOException;
	}

	/** One whole frame: int length (2 + payload), short type, payload. */
	static byte[] frame(int type, Body body) {
		try {
			ByteArrayOutputStream payload = new ByteArrayOutputStream();
			body.write(new DataOutputStream(payload));
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(all);
			d.writeInt(2 + payload.size());
			d.writeShort(type);
			payload.writeTo(d);
			return all.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static byte[] message(String text) {
		return frame(MESSAGE, d -> d.writeUTF(text));
	}

	static void writeInts(DataOutputStream d, int[] a) throws IOException {
		d.writeInt(a.length);
		for (int v : a) {
			d.writeInt(v);
		}
	}

	static int[] readInts(DataInputStream in) throws IOException {
		int n = in.readInt();
		int[] a = new int[n];
		for (int i = 0; i < n; i++) {
			a[i] = in.readInt();
		}
		return a;
	}

	static String[] readTexts(DataInputStream in) throws IOException {
		int n = in.readInt();
		String[] a = new String[n];
		for (int i = 0; i < n; i++) {
			a[i] = in.readUTF();
		}
		return a;
	}

	static int[] actor(int id) {
		for (int[] a : CATALOGUE) {
			if (a[0] == id) {
				return a;
			}
		}
		return null;
	}

	static void writeActors(DataOutputStream d, int[] ids) throws IOException {
		d.writeInt(ids.length);
		for (int id : ids) {
			int[] a = actor(id);
			for (int i = 0; i < 7; i++) {
				d.writeInt(a[i]);
			}
			d.writeByte(a[7]);
		}
	}

	/** PNG of a flat-colour frameWidth x (10 * frameHeight) image of a catalogue actor, or null. */
	static byte[] spritePng(int id) {
		int[] a = actor(id);
		if (a == null) {
			return null;
		}
		synchronized (LOCK) {
			byte[] png = sprites.get(id);
			if (png == null) {
				BufferedImage img = new BufferedImage(a[3], 10 * a[4], BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = img.createGraphics();
				g.setColor(Color.getHSBColor(id / 7f, 0.6f, 0.8f));
				g.fillRect(0, 0, img.getWidth(), img.getHeight());
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					ImageIO.write(img, "png", out);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
				png = out.toByteArray();
				sprites.put(id, png);
			}
			return png;
		}
	}

	static class Client implements Runnable {
		final Socket socket;
		DataOutputStream out;
		Account account; // null until logged in
		String room;     // "1", "6", "10", "11" or "home:<ownerId>"; null when in no room
		int x, y;

		Client(Socket socket) {
			this.socket = socket;
		}

		void send(byte[] f) {
			synchronized (this) {
				try {
					this.out.write(f);
					this.out.flush();
				} catch (IOException e) {
					// the reader thread sees the closed socket and cleans up
				}
			}
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(this.socket.getInputStream()));
				synchronized (this) {
					this.out = new DataOutputStream(new BufferedOutputStream(this.socket.getOutputStream()));
				}
				while (true) {
					int length = in.readInt();
					int type = in.readShort();
					byte[] payload = new byte[length - 2];
					in.readFully(payload);
					if (!handle(type, new DataInputStream(new ByteArrayInputStream(payload)), payload.length)) {
						break;
					}
				}
			} catch (IOException e) {
				// dropped connection
			} finally {
				synchronized (LOCK) {
					logout(this);
					clients.remove(this);
				}
				try {
					this.socket.close();
				} catch (IOException e) {
					// closing anyway
				}
			}
		}

		/** Handles one message; false ends the connection. */
		boolean handle(int type, DataInputStream in, int size) throws IOException {
			switch (type) {
			case LOGIN: {
				String name = in.readUTF(), pw = in.readUTF(), version = in.readUTF();
				print("RECV LOGIN name=" + name + " version=" + version);
				login(this, name, pw);
				return true;
			}
			case REGISTER: {
				String name = in.readUTF(), pw = in.readUTF();
				print("RECV REGISTER name=" + name);
				register(this, name, pw);
				return true;
			}
			case GUEST: {
				String text = in.readUTF();
				print("RECV GUEST text=" + text);
				guest(this, text);
				return true;
			}
			case SERVER_LIST_REQ:
				print("RECV SERVER_LIST_REQ");
				send(frame(SERVER_LIST, d -> {
					d.writeInt(1);
					d.writeUTF(T.SERVER_NAME);
					d.writeUTF(host);
					d.writeInt(port);
				}));
				return true;
			case CODE: {
				int code = in.readInt();
				print("RECV CODE code=" + code);
				code(this, code);
				return true;
			}
			case PACKET: {
				int kind = in.readInt();
				int[] values = readInts(in);
				print("RECV PACKET type=" + kind + " values=" + join(values));
				packet(this, kind, values);
				return true;
			}
			case LEVEL: {
				int level = in.readInt(), arg = in.readInt();
				print("RECV LEVEL level=" + level + " arg=" + arg);
				enterHome(this, level);
				return true;
			}
			case RETRY: {
				int level = in.readInt(), arg = in.readInt();
				print("RECV RETRY level=" + level + " arg=" + arg);
				reply(this, T.RETRY);
				return true;
			}
			case STAGE: {
				int level = in.readInt();
				print("RECV STAGE level=" + level);
				reply(this, T.STAGE + level + ".");
				return true;
			}
			case LOAD: {
				int screen = in.readInt(), lx = in.readInt(), ly = in.readInt();
				print("RECV LOAD screen=" + screen + " x=" + lx + " y=" + ly);
				load(this, screen, lx, ly);
				return true;
			}
			case LOAD_ID: {
				int id = in.readInt(), arg = in.readInt();
				print("RECV LOAD_ID id=" + id + " arg=" + arg);
				enterHome(this, id);
				return true;
			}
			case LIST: {
				String[] items = readTexts(in);
				print("RECV LIST n=" + items.length + " items=" + String.join(",", items));
				reply(this, "");
				return true;
			}
			case OPTIONS: {
				String[] items = readTexts(in);
				print("RECV OPTIONS n=" + items.length + " items=" + String.join(",", items));
				reply(this, "");
				return true;
			}
			case OPTION: {
				int building = in.readInt(), option = in.readInt();
				print("RECV OPTION building=" + building + " option=" + option);
				upgrade(this, building, building >= 2 && building <= 4);
				return true;
			}
			case DELETE: {
				int id = in.readInt();
				print("RECV DELETE id=" + id);
				reply(this, T.DELETED + name(id));
				return true;
			}
			case RENAME: {
				int id = in.readInt();
				String text = in.readUTF();
				print("RECV RENAME id=" + id + " text=" + text);
				privateMessage(this, id, text);
				return true;
			}
			case NAME: {
				String text = in.readUTF();
				print("RECV NAME text=" + text);
				homeName(this, text);
				return true;
			}
			case UNIT: {
				int mode = in.readInt();
				print("RECV UNIT mode=" + mode);
				listRoom(this);
				return true;
			}
			case COMMAND: {
				int target = in.readInt(), kind = in.readInt();
				print("RECV COMMAND target=" + target + " type=" + kind);
				command(this, target, kind);
				return true;
			}
			case GESTURE: {
				int mode = in.readInt(), id = in.readInt();
				byte side = in.readByte();
				int[] trail = readInts(in);
				print("RECV GESTURE mode=" + mode + " id=" + id + " side=" + side + " n=" + trail.length
						+ (trail.length > 1 ? " to=" + trail[trail.length - 2] + "," + trail[trail.length - 1] : ""));
				gesture(this, mode, side, trail);
				return true;
			}
			case CHAT: {
				String text = in.readUTF();
				print("RECV CHAT text=" + text);
				chat(this, text);
				return true;
			}
			case NEW:
				print("RECV NEW");
				reply(this, T.NEW_GAME);
				return true;
			case REMOVE: {
				int id = in.readInt();
				print("RECV REMOVE id=" + id);
				reply(this, info(id));
				return true;
			}
			case EXIT:
				print("RECV EXIT");
				synchronized (LOCK) {
					logout(this);
					send(frame(BYE, d -> d.writeUTF("")));
				}
				return false;
			case SPRITE_REQ: {
				int id = in.readInt();
				print("RECV SPRITE_REQ id=" + id);
				byte[] png = spritePng(id);
				send(frame(SPRITE, d -> {
					d.writeInt(id);
					d.writeInt(png == null ? 0 : png.length);
					if (png != null) {
						d.write(png);
					}
				}));
				return true;
			}
			default:
				print("RECV UNKNOWN type=" + type + " len=" + size);
				return true;
			}
		}
	}

	static String join(int[] a) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.length; i++) {
			b.append(i == 0 ? "" : ",").append(a[i]);
		}
		return b.toString();
	}

	// ---- requests (each takes LOCK, so state changes and the messages they cause stay in order) ----

	static void register(Client c, String name, String pw) {
		synchronized (LOCK) {
			String trimmed = name.trim();
			if (trimmed.isEmpty()) {
				c.send(frame(REGISTER_RESULT, d -> { d.writeByte(0); d.writeUTF(T.REG_EMPTY); }));
			} else if (accounts.containsKey(trimmed)) {
				c.send(frame(REGISTER_RESULT, d -> { d.writeByte(0); d.writeUTF(T.REG_TAKEN); }));
			} else {
				Account a = new Account();
				a.id = accountsById.size() + 1;
				a.name = trimmed;
				a.password = pw;
				a.level = a.id;
				a.homeName = trimmed;
				a.side = a.id % 3 == 0 ? 1 : 0;
				a.power = 10 * a.id;
				a.status = a.id % 2;
				a.actors = new int[] {1 + 2 * ((a.id - 1) % 3), 2 + 2 * ((a.id - 1) % 3)}; // one moving, one still
				accounts.put(trimmed, a);
				accountsById.put(a.id, a);
				c.send(frame(REGISTER_RESULT, d -> { d.writeByte(1); d.writeUTF(T.REG_OK); }));
			}
		}
	}

	static Client online(int accountId) {
		for (Client o : clients) {
			if (o.account != null && o.account.id == accountId) {
				return o;
			}
		}
		return null;
	}

	static void login(Client c, String name, String pw) {
		synchronized (LOCK) {
			Account a = accounts.get(name.trim());
			if (a == null || !a.password.equals(pw)) {
				c.send(frame(LOGIN_RESULT, d -> { d.writeByte(0); d.writeUTF(T.LOGIN_BAD); }));
				return;
			}
			logout(c); // a second login on the same connection starts afresh
			c.account = a;
			c.send(frame(LOGIN_RESULT, d -> {
				d.writeByte(1);
				d.writeUTF(T.LOGIN_OK);
				d.writeInt(a.id);
				d.writeUTF(a.name);
				d.writeByte(a.side);
				d.writeInt(a.speed);
				d.writeInt(a.power);
				d.writeInt(a.status);
				writeState(d, a);
				writeActors(d, a.actors);
			}));
			c.send(frame(STATUS, d -> {
				d.writeUTF(a.name);
				d.writeUTF("Lv " + a.level);
				d.writeInt(100);
				d.writeInt(0);
				d.writeInt(100);
				d.writeInt(50);
				d.writeInt(100);
				d.writeInt(a.id);
			}));
			c.send(progress(a));
			enter(c, "1", 1, 400, 300, 0, "", "");
		}
	}

	/** dead, retired and moveState, by the player rules at the top. */
	static void writeState(DataOutputStream d, Account a) throws IOException {
		d.writeBoolean(a.power <= 0);
		d.writeBoolean(a.homeType == 4);
		d.writeInt(a.id % 2);
	}

	static byte[] progress(Account a) {
		return frame(PROGRESS, d -> {
			d.writeInt(a.homeType);
			d.writeInt(a.level);
			for (int v : OPTION_VALUES) {
				d.writeInt(v);
			}
		});
	}

	/** Removes the player from its room and from the online players (LOCK held). */
	static void logout(Client c) {
		leave(c);
		c.account = null;
	}

	static List<Client> others(Client c) {
		List<Client> list = new ArrayList<>();
		if (c.room != null) {
			for (Client o : clients) {
				if (o != c && o.account != null && c.room.equals(o.room)) {
					list.add(o);
				}
			}
		}
		return list;
	}

	static void toOthers(Client c, byte[] f) {
		for (Client o : others(c)) {
			o.send(f);
		}
	}

	static void leave(Client c) {
		if (c.account != null && c.room != null) {
			int id = c.account.id;
			toOthers(c, frame(UNIT_REMOVE, d -> d.writeInt(id)));
		}
		c.room = null;
	}

	static byte[] unitAdd(Client c) {
		Account a = c.account;
		return frame(UNIT_ADD, d -> {
			d.writeInt(a.id);
			d.writeUTF(a.name);
			d.writeByte(0); // kind
			d.writeByte(a.side);
			d.writeInt(c.x);
			d.writeInt(c.y);
			d.writeInt(a.speed);
			d.writeInt(a.power);
			d.writeInt(a.status);
			writeState(d, a);
			writeActors(d, a.actors);
		});
	}

	/** Moves the player to a room: UNIT_REMOVE to the old room, ENTER_SCREEN, UNIT_ADDs both ways (LOCK held). */
	static void enter(Client c, String room, int mode, int x, int y, int ownerId, String homeName, String suffix) {
		leave(c);
		c.room = room;
		c.x = x;
		c.y = y;
		c.send(frame(ENTER_SCREEN, d -> {
			d.writeByte(mode);
			d.writeInt(x);
			d.writeInt(y);
			d.writeInt(ownerId);
			d.writeUTF(homeName);
			d.writeUTF(suffix);
		}));
		byte[] me = unitAdd(c);
		for (Client o : others(c)) {
			c.send(unitAdd(o));
			o.send(me);
		}
	}

	static void guest(Client c, String text) {
		synchronized (LOCK) {
			boolean known = accounts.containsKey(text.trim());
			String reply = (known ? T.GUEST_SENT : T.GUEST_UNKNOWN) + text.trim() + ".";
			c.send(frame(GUEST_RESULT, d -> { d.writeByte(known ? 1 : 0); d.writeUTF(reply); }));
		}
	}

	static void reply(Client c, String text) {
		c.send(message(text));
	}

	static void load(Client c, int screen, int x, int y) {
		synchronized (LOCK) {
			if (c.account == null) {
				return;
			}
			if (!PUBLIC_SCREENS.contains(screen)) {
				reply(c, T.LOAD_REFUSED);
				return;
			}
			enter(c, String.valueOf(screen), screen, x, y, 0, "", "");
		}
	}

	static void enterHome(Client c, int ownerId) {
		synchronized (LOCK) {
			if (c.account == null) {
				return;
			}
			Account owner = accountsById.get(ownerId);
			if (owner == null) {
				reply(c, T.HOME_UNKNOWN);
				return;
			}
			String suffix = owner == c.account ? "" : T.OF + owner.name;
			enter(c, "home:" + owner.id, owner.homeType + 1, 192, 220, owner.id, owner.homeName, suffix);
		}
	}

	static void upgrade(Client c, int homeType, boolean ok) {
		synchronized (LOCK) {
			if (c.account == null) {
				return;
			}
			if (ok) {
				c.account.homeType = homeType;
			}
			c.send(progress(c.account));
			reply(c, ok ? T.UPGRADED + homeType + "." : T.NO_SUCH_HOME);
		}
	}

	static void packet(Client c, int kind, int[] values) {
		if (kind == 56 && values.length > 0) {
			upgrade(c, Math.max(1, Math.min(values[0], 4)), true);
		} else if (kind == 24 && values.length > 1) {
			reply(c, T.SENT_AMOUNT + values[1] + ".");
		} else {
			reply(c, "");
		}
	}

	static String name(int id) {
		synchronized (LOCK) {
			Account a = accountsById.get(id);
			return a == null ? "?" : a.name;
		}
	}

	/** Name, power and home type of a player. */
	static String info(int id) {
		synchronized (LOCK) {
			Account a = accountsById.get(id);
			return a == null ? T.HOME_UNKNOWN : a.name + ": " + T.POWER + a.power + ", " + T.HOME_TYPE + a.homeType;
		}
	}

	static void homeName(Client c, String text) {
		synchronized (LOCK) {
			if (c.account != null) {
				c.account.homeName = text;
				reply(c, T.HOME_NAMED + text);
			}
		}
	}

	static void code(Client c, int code) {
		synchronized (LOCK) {
			reply(c, T.CODE + code + ".");
			if (code == 18) {
				c.send(frame(EFFECT, d -> { d.writeByte(2); d.writeInt(5); }));
			} else if (code == 10) {
				c.send(frame(EFFECT, d -> { d.writeByte(1); d.writeInt(3); }));
			}
		}
	}

	static void listRoom(Client c) {
		synchronized (LOCK) {
			if (c.account == null || c.room == null) {
				reply(c, "");
				return;
			}
			StringBuilder b = new StringBuilder(T.HERE).append(c.account.name);
			for (Client o : others(c)) {
				b.append(", ").append(o.account.name);
			}
			reply(c, b.toString());
		}
	}

	static void privateMessage(Client c, int id, String text) {
		synchronized (LOCK) {
			Client to = c.account == null ? null : online(id);
			if (to != null) {
				to.send(message(c.account.name + ": " + text));
			}
		}
	}

	static void gesture(Client c, int mode, byte side, int[] trail) {
		synchronized (LOCK) {
			if (c.account == null) {
				return;
			}
			if (trail.length >= 2) {
				c.x = trail[trail.length - 2];
				c.y = trail[trail.length - 1];
			}
			int id = c.account.id;
			toOthers(c, frame(UNIT_MOVE, d -> {
				d.writeInt(id);
				d.writeInt(mode);
				d.writeByte(side);
				writeInts(d, trail);
			}));
		}
	}

	static void command(Client c, int target, int kind) {
		synchronized (LOCK) {
			if (c.account == null) {
				return;
			}
			Account a = c.account;
			if (target == -1) {
				toOthers(c, frame(UNIT_ACTION, d -> {
					d.writeInt(a.id);
					d.writeByte(kind);
					writeInts4(d, 0, 0, 0, 0);
				}));
				return;
			}
			Account targetAccount = accountsById.get(target);
			int power = a.power, targetPower = targetAccount == null ? 0 : targetAccount.power;
			int outcome = 0;
			if (kind == 5 && targetAccount != null && power != targetPower) {
				// the weaker loses the other's power, the stronger gains it (as the client does)
				outcome = power < targetPower ? -1 : 1;
				a.power = power + outcome * Math.abs(targetPower);
				targetAccount.power = targetPower - outcome * Math.abs(power);
			}
			int result = outcome;
			toOthers(c, frame(BATTLE, d -> {
				d.writeInt(a.id);
				d.writeInt(target);
				d.writeByte(kind);
				writeInts4(d, result, power, targetPower, 0);
				d.writeInt(1);
				d.writeUTF("-1");
			}));
		}
	}

	static void writeInts4(DataOutputStream d, int a, int b, int c, int e) throws IOException {
		d.writeInt(a);
		d.writeInt(b);
		d.writeInt(c);
		d.writeInt(e);
	}

	static void chat(Client c, String text) {
		synchronized (LOCK) {
			if (c.account != null) {
				int id = c.account.id;
				toOthers(c, frame(UNIT_TEXT, d -> { d.writeInt(id); d.writeUTF(text); }));
			}
		}
	}

	/** User-visible texts (Vietnamese). */
	static final class T {
		static final String DELETED = "\u0110\u00e3 x\u00f3a: "; // removed: <name>
		static final String NEW_GAME = "\u0110\u00e3 b\u1eaft \u0111\u1ea7u v\u00e1n m\u1edbi."; // new game started
		static final String POWER = "s\u1ee9c m\u1ea1nh "; // power
		static final String HOME_TYPE = "nh\u00e0 lo\u1ea1i "; // home type
		static final String SERVER_NAME = "M\u00e1y ch\u1ee7 n\u1ed9i b\u1ed9"; // local server
		static final String REG_EMPTY = "T\u00ean \u0111\u0103ng nh\u1eadp kh\u00f4ng \u0111\u01b0\u1ee3c \u0111\u1ec3 tr\u1ed1ng."; // name must not be empty
		static final String REG_TAKEN = "T\u00ean \u0111\u0103ng nh\u1eadp \u0111\u00e3 c\u00f3 ng\u01b0\u1eddi d\u00f9ng."; // name already taken
		static final String REG_OK = "\u0110\u0103ng k\u00fd th\u00e0nh c\u00f4ng. M\u1eddi b\u1ea1n \u0111\u0103ng nh\u1eadp."; // registered, please log in
		static final String LOGIN_BAD = "Sai t\u00ean \u0111\u0103ng nh\u1eadp ho\u1eb7c m\u1eadt kh\u1ea9u."; // wrong name or password
		static final String LOGIN_OK = "\u0110\u0103ng nh\u1eadp th\u00e0nh c\u00f4ng."; // logged in
		static final String GUEST_SENT = "\u0110\u00e3 g\u1eedi y\u00eau c\u1ea7u \u0111\u1eb7t l\u1ea1i m\u1eadt kh\u1ea9u cho t\u00e0i kho\u1ea3n "; // reset sent for
		static final String GUEST_UNKNOWN = "Kh\u00f4ng t\u00ecm th\u1ea5y t\u00e0i kho\u1ea3n "; // no such account
		static final String LOAD_REFUSED = "Kh\u00f4ng th\u1ec3 \u0111\u1ebfn n\u01a1i n\u00e0y."; // cannot go there
		static final String HOME_UNKNOWN = "Kh\u00f4ng t\u00ecm th\u1ea5y nh\u00e0 c\u1ee7a ng\u01b0\u1eddi ch\u01a1i n\u00e0y."; // home not found
		static final String OF = "c\u1ee7a "; // "of <name>"
		static final String UPGRADED = "\u0110\u00e3 n\u00e2ng c\u1ea5p nh\u00e0 l\u00ean lo\u1ea1i "; // home upgraded to type
		static final String NO_SUCH_HOME = "Kh\u00f4ng c\u00f3 lo\u1ea1i nh\u00e0 n\u00e0y."; // no such home type
		static final String SENT_AMOUNT = "B\u1ea1n \u0111\u00e3 g\u1eedi "; // you sent <amount>
		static final String HOME_NAMED = "\u0110\u00e3 \u0111\u1ed5i t\u00ean nh\u00e0 th\u00e0nh: "; // home renamed to
		static final String CODE = "\u0110\u00e3 th\u1ef1c hi\u1ec7n y\u00eau c\u1ea7u s\u1ed1 "; // request <n> done
		static final String HERE = "Ng\u01b0\u1eddi ch\u01a1i \u1edf \u0111\u00e2y: "; // players here
		static final String RETRY = "\u0110\u00e3 b\u1eaft \u0111\u1ea7u l\u1ea1i."; // started again
		static final String STAGE = "C\u1ea5p \u0111\u1ed9 hi\u1ec7n t\u1ea1i: "; // current level
	}
}
