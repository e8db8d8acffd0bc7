/** A unit action played by the source unit toward the target; it ends 2 s after it starts. */
public class GameEvent {

	public boolean done;
	public boolean skipped;
	private byte type;
	private Unit source;
	private Unit target;
	private long start;

	public GameEvent(GameScreen screen, GameScreen listener, byte type, Unit source, Unit target) {
		this.type = type;
		this.source = source;
		this.target = target;
	}

	public void update(long now) {
		// A start of 0 marks an event not yet begun, so the 2 s count from the first update, not
		// from construction.
		if (this.start == 0) {
			this.start = now;
			// A skipped event ends on its first update without animating the source.
			if (this.skipped) {
				this.done = true;
				return;
			}
			this.source.renderer.setTarget(this.source, this.target, false);
			// action 14 hands action 15 to the target after 1 s
			this.source.renderer.setAction(this.type == 50 ? 14 : this.type);
		} else if (now - this.start >= 2000L) {
			// Ending the event ends the source's action; action 14 would otherwise hand 15 over every frame.
			this.source.renderer.setAction(0);
			this.done = true;
		}
	}
}
