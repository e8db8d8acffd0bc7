import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Reads image packs: an int count, then for each image an int length and that many bytes of PNG.
 */
public class ImageLoader {

	private static Image[] pack;

	/**
	 * Loads a pack; getImage then reads from it.
	 */
	public static void load(String path) {
		// getImage reads only the last pack loaded here; load(path, index) leaves it unchanged.
		pack = read(path);
	}

	public static Image getImage(int index) {
		return pack[index];
	}

	public static Image load(String path, int index) {
		return read(path)[index];
	}

	private static Image[] read(String path) {
		// Packs are cached by path in ResourceManager, so each file is read at most once.
		Image[] images = (Image[]) ResourceManager.instance().packs.get(path);
		if (images != null) {
			return images;
		}
		try {
			DataInputStream input = new DataInputStream(ImageLoader.class.getResourceAsStream(path));
			// The count and each length come from the file; a short file ends as a
			// RuntimeException naming the path.
			images = new Image[input.readInt()];
			for (int i = 0; i < images.length; ++i) {
				byte[] data = new byte[input.readInt()];
				input.readFully(data);
				images[i] = Image.createImage(data, 0, data.length);
			}
			input.close();
		} catch (IOException ex) {
			throw new RuntimeException(path + ": " + ex);
		}
		// Only a fully read pack is cached.
		ResourceManager.instance().packs.put(path, images);
		return images;
	}
}
