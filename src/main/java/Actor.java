import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/** One drawn layer of a character (body part or item). */
public class Actor {

	public int id;
	public int type;
	public int depth;
	public int frameWidth;
	public int frameHeight;
	public int offsetX;
	public int offsetY;
	public Image image;
	public boolean moving;

	public boolean isMoving() {
		return this.moving;
	}

	/** Reads a wire Actor; a null image makes CharacterRenderer ask the server for it. */
	public static Actor read(DataInputStream in) throws IOException {
		Actor actor = new Actor();
		actor.id = in.readInt();
		actor.type = in.readInt();
		actor.depth = in.readInt();
		actor.frameWidth = in.readInt();
		actor.frameHeight = in.readInt();
		actor.offsetX = in.readInt();
		actor.offsetY = in.readInt();
		// Any nonzero byte means moving.
		actor.moving = in.readByte() != 0;
		// Looked up in the sprite cache that message 120 fills; null until that sprite has
		// arrived.
		actor.image = Resources.getSprite(actor.id);
		return actor;
	}
}
