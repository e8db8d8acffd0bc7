/**
 * Sizes shared by the screens, derived from the font height.
 */
public class Layout {

	public static int padding = 3;
	public static int largePadding = 6;
	/**
	 * Computed at class load, so the font must be ready before Layout is first used.
	 */
	public static int rowHeight = Resources.getFont().getHeight() + 6;
	public static int cornerRadius = 10;
	public static int labelOffset = Resources.getFont().getHeight() + 4;
	public static int marginBottom = rowHeight;
}
