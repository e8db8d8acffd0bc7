import java.util.Vector;

/** The units of a screen. */
public class UnitList {

	private Vector units = new Vector();

	/** Adds u unless it is already in the list. */
	public void add(Unit u) {
		if (!this.units.contains(u)) {
			this.units.addElement(u);
		}
	}

	public void remove(Unit u) {
		this.units.removeElement(u);
	}

	public void clear() {
		this.units.removeAllElements();
	}

	public int count() {
		return this.units.size();
	}

	public Unit get(int i) {
		return (Unit) this.units.elementAt(i);
	}

	/** The unit with this id, or null. */
	public Unit find(int id) {
		for (int i = 0; i < this.units.size(); i++) {
			Unit u = (Unit) this.units.elementAt(i);
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}
}
