/**
 * A width and height pair, such as a check box icon's size.
 */
public class Size {

	public int width;
	public int height;

	public Size(int w, int h) {
		this.width = w;
		this.height = h;
	}
}
