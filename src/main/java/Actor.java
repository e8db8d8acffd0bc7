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
		Actor a = new Actor();
		a.id = in.readInt();
		a.type = in.readInt();
		a.depth = in.readInt();
		a.frameWidth = in.readInt();
		a.frameHeight = in.readInt();
		a.offsetX = in.readInt();
		a.offsetY = in.readInt();
		a.moving = in.readByte() != 0;
		a.image = Resources.getSprite(a.id);
		return a;
	}
}
