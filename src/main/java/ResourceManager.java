import java.util.Hashtable;

/**
 * Keeps the image packs that ImageLoader has read, by path, until release.
 */
public class ResourceManager {

	private static ResourceManager manager;
	public Hashtable packs = new Hashtable();

	/**
	 * Created on the first call and then shared.
	 */
	public static ResourceManager instance() {
		if (manager == null) {
			manager = new ResourceManager();
		}
		return manager;
	}

	/**
	 * Drops the cached packs; images already handed out stay usable.
	 */
	public void release() {
		this.packs.clear();
	}
}
