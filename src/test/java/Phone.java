import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: the game in MicroEmulator's headless device in this JVM, the stand-in server as a
 * process, and keys sent the way the phone sends them.
 */
public class Phone {

	static Process server;
	static final List<String> serverLog = new Vector<String>();

	/** Starts the stand-in server on a free port and returns the port. */
	static int startServer() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Port 0 lets the server take any free port. Its errors share stdout, so the first line
		// must be the LISTENING line or the assert fails.
		server = new ProcessBuilder(java, "stubs/StandInServer.java", "0").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
		String first = out.readLine();
		assertTrue("stand-in did not start: " + first, first != null && first.startsWith("LISTENING "));
		// Drains the rest of the output so the process never stalls on a full pipe. The lines feed
		// waitForLog, and the Vector keeps access from the two threads synchronized.
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;) {
					serverLog.add(line);
				}
			} catch (Exception ex) {
			}
		});
		// A daemon thread, so it never keeps the test JVM alive.
		reader.setDaemon(true);
		reader.start();
		// The server process is destroyed when the test JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Skips the 10 characters of "LISTENING ", so "LISTENING 51234" gives 51234.
		return Integer.parseInt(first.substring(10).trim());
	}

	/** Starts GameCore on a 240x320 phone whose Server-Port setting is port. */
	static void start(int port) throws Exception {
		File jad = File.createTempFile("test", ".jad");
		try (Writer w = new OutputStreamWriter(new FileOutputStream(jad), "UTF-8")) {
			w.write("MIDlet-1: Thanh pho, , GameCore\nMIDlet-Name: Thanh pho\nMIDlet-Vendor: Thanh pho\n"
					+ "MIDlet-Version: 1.0.0\nServer-Host: 127.0.0.1\nServer-Port: " + port + "\n");
		}
		Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "--resizableDevice", "240", "320",
				"--propertiesjad", jad.getAbsolutePath(), "GameCore" });
		waitFor(() -> DeviceScreen.getCurrent() instanceof LoginScreen);
	}

	/**
	 * Registers name (password "pw") through the login screen's keys, logs in and waits for the city.
	 */
	static GameScreen enterCity(String name) throws Exception {
		LoginScreen login = (LoginScreen) DeviceScreen.getCurrent();
		synchronized (DeviceScreen.LOCK) {
			((ModalPanel) field(login, "nickField")).setValue(name);
			((ModalPanel) field(login, "passField")).setValue("pw");
			((ModalPanel) field(login, "confirmField")).setValue("pw");
			login.handleCommand(new Object[] { new Command(1, "", login) });
		}
		key(-7);
		key(-5);
		// Waits for the message box of the register answer before the keys that close it and log
		// in.
		waitFor(() -> alert() != null);
		key(-7);
		key(-7);
		key(-5);
		waitFor(() -> DeviceScreen.getCurrent() instanceof GameScreen);
		return (GameScreen) DeviceScreen.getCurrent();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Waits until the phone's event queue has run everything sent so far, then one more frame. */
	static void flush() throws Exception {
		CountDownLatch latch = new CountDownLatch(1);
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(latch::countDown);
		// The latch opens only after every event queued before it has run. Five seconds without
		// that counts as a stuck event thread.
		assertTrue("event thread stuck", latch.await(5, TimeUnit.SECONDS));
		Thread.sleep(120);
	}

	static void key(int code) throws Exception {
		display().keyPressed(code);
		display().keyReleased(code);
		flush();
	}

	static void hold(int code, long millis) throws Exception {
		display().keyPressed(code);
		flush();
		Thread.sleep(millis);
		display().keyReleased(code);
		flush();
	}

	static void type(String text) throws Exception {
		for (int i = 0; i < text.length(); ++i) {
			// Each character goes in as a key press with its char value as the code, and no
			// release is sent.
			display().keyPressed(text.charAt(i));
		}
		flush();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 30 ms for at most 8 s. A condition that throws fails the test at once.
		long end = System.currentTimeMillis() + 8000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(30);
		}
	}

	/** Waits for a line the stand-in printed. */
	static void waitForLog(String part) throws Exception {
		waitFor(() -> serverLog.stream().anyMatch(line -> line.contains(part)));
	}

	static <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField sees only the fields of the runtime class itself, so a field declared
		// in a superclass throws NoSuchFieldException.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		@SuppressWarnings("unchecked")
		T value = (T) field.get(owner);
		return value;
	}

	static void set(Object owner, String name, Object value) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}

	/** The text of the message box on screen, or null when none is open. */
	static String alert() throws Exception {
		Scene scene = DeviceScreen.getCurrent().scene;
		// Any item that is not a TextLabel means another kind of scene, so the result is null. A
		// scene with no items gives an empty string, not null.
		Vector<?> items = scene == null ? new Vector<Object>() : field(scene, "items");
		StringBuilder text = new StringBuilder();
		for (Object item : items) {
			if (!(item instanceof TextLabel)) {
				return null;
			}
			text.append(((TextLabel) item).text).append(' ');
		}
		return scene == null ? null : text.toString().trim();
	}
}
