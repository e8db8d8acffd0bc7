/** One camera axis: value is the goal, target the drawn position that eases toward it. */
public class Vec2 {

	public int value;
	public int target;

	public Vec2() {
	}

	/** Moves target half the gap toward value, snapping when the gap is 1 or less. */
	public void step() {
		int gap = this.value - this.target;
		if (gap >= -1 && gap <= 1) {
			this.target = this.value;
		} else {
			this.target += gap / 2;
		}
	}
}
