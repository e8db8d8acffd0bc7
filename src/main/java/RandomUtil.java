import java.util.Random;

public class RandomUtil {

	private static final Random random = new Random();

	/** 0..bound-1. */
	public static int nextInt(int bound) {
		return random.nextInt(bound);
	}

	/** Bit test: is bit set in value. */
	public static boolean isBitSet(int value, int bit) {
		return ((value >> bit) & 1) != 0;
	}

	/** Groups of three digits separated by '.', e.g. 1234567 gives "1.234.567". */
	public static String formatNumber(int value) {
		// Widened to long first: Math.abs(Integer.MIN_VALUE) stays negative as an int, so without
		// the cast the digits would start with a second '-'.
		String digits = String.valueOf(Math.abs((long) value));
		StringBuffer sb = new StringBuffer();
		if (value < 0) {
			sb.append('-');
		}
		for (int i = 0; i < digits.length(); i++) {
			// A dot goes before index i when the digits left from i are a multiple of three. For
			// "1234567" that is before index 1 and index 4.
			if (i > 0 && (digits.length() - i) % 3 == 0) {
				sb.append('.');
			}
			sb.append(digits.charAt(i));
		}
		return sb.toString();
	}
}
