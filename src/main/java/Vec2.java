/** One camera axis: current is the drawn position, which eases toward goal. */
public class Vec2 {

	public int goal;
	public int current;

	public Vec2() {
	}

	/** Moves current half the gap toward goal, snapping when the gap is 1 or less. */
	public void step() {
		int gap = this.goal - this.current;
		// A gap of 1 halves to 0, so without this snap current never lands. From 0 toward 7 it
		// runs 3, 5, 6, 7.
		if (gap >= -1 && gap <= 1) {
			this.current = this.goal;
		} else {
			this.current += gap / 2;
		}
	}
}
