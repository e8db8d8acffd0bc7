/**
 * Colours of the widgets.
 */
public class Colors {

	/**
	 * Each value is 0xRRGGBB, as Graphics.setColor takes it.
	 */
	public static final int TEXT = 0xFFFFFF;
	public static final int PANEL = 0x1E2A4A;
	public static final int FOCUS = 0x3A6EC0;
	public static final int BAR = 0x101020;
	public static final int FIELD = 0xF0F0F0;
}
