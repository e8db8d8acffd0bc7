/*
 * Maps each text id to its string, and get gives "" for an unknown id.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The game's texts, read from the UTF-8 resource /texts.txt (one "id=text" line each).
 */
public class TextTable {

	private static Hashtable texts;

	public static String get(int id) {
		// Loaded on first use; texts is set before reading, so a failed load is not tried again.
		if (texts == null) {
			load();
		}
		String text = (String) texts.get(new Integer(id));
		return text == null ? "" : text;
	}

	private static void load() {
		texts = new Hashtable();
		try {
			InputStream input = TextTable.class.getResourceAsStream("/texts.txt");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			// A missing resource gives a null stream here; the catch below then leaves the table
			// empty.
			while ((count = input.read(buffer)) > 0) {
				bytes.write(buffer, 0, count);
			}
			input.close();
			String all = new String(bytes.toByteArray(), "UTF-8");
			int start = 0;
			while (start < all.length()) {
				int end = all.indexOf('\n', start);
				if (end < 0) {
					end = all.length();
				}
				String line = all.substring(start, end);
				int eq = line.indexOf('=');
				// eq > 0 skips blank lines and lines starting with '='. A non-numeric id makes
				// Integer.valueOf throw, which ends the load and keeps only the lines already
				// read.
				if (eq > 0) {
					texts.put(Integer.valueOf(line.substring(0, eq).trim()), line.substring(eq + 1).replace('\r', ' ').trim());
				}
				start = end + 1;
			}
		} catch (Exception ex) {
		}
	}
}
