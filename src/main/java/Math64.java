public class Math64 {

	/** Four signed 16-bit parts of v, [0] lowest, [3] highest. */
	public static int[] split(long v) {
		int[] parts = new int[4];
		for (int i = 0; i < 4; i++) {
			parts[i] = (short) (v >> (i * 16));
		}
		return parts;
	}
}
