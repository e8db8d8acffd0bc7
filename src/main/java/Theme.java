import javax.microedition.lcdui.Image;

/**
 * Images and fonts of the form widgets; iconImage is set by Resources.init.
 */
public class Theme {

	/** Check box: the unticked square above the ticked one. */
	public static Image iconImage;
	/**
	 * Set when the class is initialised; Resources.getFont loads the fonts if needed.
	 */
	public static Hud labelFont = Resources.getFont();
}
