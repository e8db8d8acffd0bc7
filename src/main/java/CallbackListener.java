/**
 * Called by the frame loop once per frame; the context may be null.
 */
public interface CallbackListener {

	/**
	 * Implementations must accept a null context.
	 */
	void onEvent(Object context);
}
