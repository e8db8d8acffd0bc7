/**
 * Holds three int coordinates, x, y and z, as public fields.
 */
public class Point {

	public int x;
	public int y;
	public int z;

	public Point(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
