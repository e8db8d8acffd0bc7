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
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/map" + mode + ".dat"));
			this.width = in.readShort();
			this.height = in.readShort();
			this.ground = in.readInt();
			int n = in.readShort();
			this.images = new Image[n];
			this.tileSizes = new int[n][];
			for (int i = 0; i < n; i++) {
				this.images[i] = ImageLoader.load("/common.dat", in.readShort());
				this.tileSizes[i] = new int[] { this.images[i].getWidth(), this.images[i].getHeight() };
			}
			this.tileSprites = readShorts(in, in.readShort(), 4, false);
			this.blocks = readShorts(in, in.readShort(), 5, true);
			in.close();
		} catch (IOException e) {
			throw new RuntimeException("map " + mode + ": " + e);
		}
	}

	/** n rows of k shorts; with mask the last one is an unsigned byte. */
	private static short[][] readShorts(DataInputStream in, int n, int k, boolean mask) throws IOException {
		short[][] rows = new short[n][k];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < k; j++) {
				rows[i][j] = mask && j == k - 1 ? (short) in.readUnsignedByte() : in.readShort();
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
			short[] t = this.tileSprites[i];
			int[] s = this.tileSizes[t[0]];
			int tx = t[1] - x;
			int ty = t[2] + t[3] - y;
			if (Rect.intersects(0, 0, w, h, tx - (s[0] >> 1), ty - s[1], s[0], s[1])) {
				g.drawImage(this.images[t[0]], tx, ty, 33);
			}
		}
	}

	/** Inside the map and in no block whose mask has bit blockType. */
	public boolean isWalkable(int x, int y, byte blockType) {
		if (x < 0 || y < 0 || x >= this.width || y >= this.height) {
			return false;
		}
		for (int i = 0; i < this.blocks.length; i++) {
			short[] b = this.blocks[i];
			if (x >= b[0] && x < b[0] + b[2] && y >= b[1] && y < b[1] + b[3] && (b[4] & (1 << blockType)) != 0) {
				return false;
			}
		}
		return true;
	}

	/** Drops the images, tiles and blocks. */
	public void dispose() {
		this.images = new Image[0];
		this.tileSizes = new int[0][];
		this.tileSprites = new short[0][];
		this.blocks = new short[0][];
	}

	public static void reset() {
		// no map state to reset between ticks
	}
}
