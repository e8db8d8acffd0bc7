import javax.microedition.rms.RecordStore;

/**
 * A box: x, y and its size (size.x = width, size.y = height). Also holds the
 * record-store helpers (one record store per key, data in record 1).
 */
public class Rect {

	public int x;
	public int y;
	public Point size;

	public Rect(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.size = new Point(w, h, 0);
	}

	/** True when other lies wholly inside this box; the edges may touch. */
	public boolean contains(Rect other) {
		return other.x >= this.x && other.y >= this.y && other.x + other.size.x <= this.x + this.size.x
				&& other.y + other.size.y <= this.y + this.size.y;
	}

	/**
	 * Same test as intersects, with this box as the first one.
	 */
	public boolean overlaps(int x, int y, int w, int h) {
		return intersects(this.x, this.y, this.size.x, this.size.y, x, y, w, h);
	}

	/**
	 * Strict comparisons: boxes that only share an edge do not intersect, and a box of zero width
	 * or height intersects nothing.
	 */
	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/** The bytes of a record, or null when the store or record is missing. */
	public static byte[] read(String key, int record) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(key, false);
			return rs.getRecord(record);
		} catch (Exception e) {
			return null;
		} finally {
			close(rs);
		}
	}

	/** Stores data as record 1 of the store named key, creating it when needed. */
	public static void write(String key, byte[] data) {
		RecordStore rs = null;
		// Null data is stored as an empty record.
		int length = data == null ? 0 : data.length;
		try {
			rs = RecordStore.openRecordStore(key, true);
			// Record ids start at 1, so the first addRecord creates record 1. Every later write
			// replaces it.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, length);
			} else {
				rs.setRecord(1, data, 0, length);
			}
		} catch (Exception e) {
			// storage full or unavailable: the setting is just not kept
		} finally {
			close(rs);
		}
	}

	/** Record 1 as UTF-8 text, "" when absent. */
	public static String readString(String key) {
		byte[] data = read(key, 1);
		try {
			return data == null ? "" : new String(data, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Close errors are swallowed so they never replace the result of read or write.
	 */
	private static void close(RecordStore rs) {
		try {
			if (rs != null) {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}
}
