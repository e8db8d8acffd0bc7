import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The map of a mode, read from /map<mode>.dat: size, ground colour, tiles and blocks. */
public class TileMap {

	public int width;
	public int height;
	public int[][] tileSizes;
	public short[][] tileSprites;
	public Image[] images;
	private int ground;
	// {x, y, w, h, mask}
	private short[][] blocks;

	public TileMap(int mode) {
		try {
			// Layout: width and height as shorts, ground colour as an int, an image count, then
			// that many /common.dat image indices, then the tile rows, then the block rows.
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/map" + mode + ".dat"));
			this.width = in.readShort();
			this.height = in.readShort();
			this.ground = in.readInt();
			int count = in.readShort();
			this.images = new Image[count];
			this.tileSizes = new int[count][];
			for (int i = 0; i < count; i++) {
				this.images[i] = ImageLoader.load("/common.dat", in.readShort());
				this.tileSizes[i] = new int[] { this.images[i].getWidth(), this.images[i].getHeight() };
			}
			// Each tile row holds the image index, x, y, and a value added to y to give the foot
			// point.
			this.tileSprites = readShorts(in, in.readShort(), 4, false);
			this.blocks = readShorts(in, in.readShort(), 5, true);
			in.close();
		} catch (IOException e) {
			// Read errors become a RuntimeException naming the map.
			throw new RuntimeException("map " + mode + ": " + e);
		}
	}

	/** count rows of length shorts; with mask the last one is an unsigned byte. */
	private static short[][] readShorts(DataInputStream in, int count, int length, boolean mask) throws IOException {
		short[][] rows = new short[count][length];
		for (int i = 0; i < count; i++) {
			for (int j = 0; j < length; j++) {
				// The mask is an unsigned byte, 0..255, kept in a short.
				rows[i][j] = mask && j == length - 1 ? (short) in.readUnsignedByte() : in.readShort();
			}
		}
		return rows;
	}

	/** Fills the screen with the ground colour, then draws the tiles on screen when withTiles. */
	public void paint(int x, int y, boolean withTiles) {
		Graphics g = DeviceScreen.graphics;
		int w = DeviceScreen.screenWidth;
		int h = DeviceScreen.screenHeight;
		g.setColor(this.ground);
		g.fillRect(0, 0, w, h);
		if (!withTiles) {
			return;
		}
		for (int i = 0; i < this.tileSprites.length; i++) {
			short[] tile = this.tileSprites[i];
			int[] size = this.tileSizes[tile[0]];
			int tx = tile[1] - x;
			// Tiles are anchored at bottom centre on (x, y + tile[3]).
			int ty = tile[2] + tile[3] - y;
			// Draws only tiles whose box meets the screen. The box comes from the bottom-centre
			// anchor: a 32 x 48 tile at (100, 200) covers x 84..116 and y 152..200.
			if (Rect.intersects(0, 0, w, h, tx - (size[0] >> 1), ty - size[1], size[0], size[1])) {
				g.drawImage(this.images[tile[0]], tx, ty, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}
	}

	/** Inside the map and in no block whose mask has bit blockType. */
	public boolean isWalkable(int x, int y, byte blockType) {
		// Anything outside the map is never walkable.
		if (x < 0 || y < 0 || x >= this.width || y >= this.height) {
			return false;
		}
		for (int i = 0; i < this.blocks.length; i++) {
			short[] block = this.blocks[i];
			// blockType selects a mask bit. For example, blockType 2 is blocked by masks with bit
			// 4 set.
			if (x >= block[0] && x < block[0] + block[2] && y >= block[1] && y < block[1] + block[3] && (block[4] & (1 << blockType)) != 0) {
				return false;
			}
		}
		return true;
	}

	/** Drops the images, tiles and blocks. */
	public void dispose() {
		// Empty arrays rather than null, so paint and isWalkable still run and find nothing.
		this.images = new Image[0];
		this.tileSizes = new int[0][];
		this.tileSprites = new short[0][];
		this.blocks = new short[0][];
	}

	public static void reset() {
		// no map state to reset between ticks
	}
}
