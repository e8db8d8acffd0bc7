public class Math64 {

	/** Four signed 16-bit parts of value, [0] lowest, [3] highest. */
	public static int[] split(long value) {
		int[] parts = new int[4];
		for (int i = 0; i < 4; i++) {
			// The cast keeps the low 16 bits with their sign: 0xFFFF gives -1.
			parts[i] = (short) (value >> (i * 16));
		}
		return parts;
	}
}
