import java.util.Vector;

/** The units of a screen. */
public class UnitList {

	private Vector units = new Vector();

	/** Adds unit unless it is already in the list. */
	public void add(Unit unit) {
		// Vector.contains compares with equals, so adding an equal unit a second time leaves one
		// entry.
		if (!this.units.contains(unit)) {
			this.units.addElement(unit);
		}
	}

	public void remove(Unit unit) {
		this.units.removeElement(unit);
	}

	public void clear() {
		this.units.removeAllElements();
	}

	public int count() {
		return this.units.size();
	}

	public Unit get(int index) {
		return (Unit) this.units.elementAt(index);
	}

	/** The unit with this id, or null. */
	public Unit find(int id) {
		// Linear scan; the earliest unit with that id wins.
		for (int i = 0; i < this.units.size(); i++) {
			Unit unit = (Unit) this.units.elementAt(i);
			if (unit.id == id) {
				return unit;
			}
		}
		return null;
	}
}
