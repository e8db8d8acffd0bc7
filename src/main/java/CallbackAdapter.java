/**
 * Forwards every listener event to the core's actions by calling execute, ignoring the context.
 */
final class CallbackAdapter implements CallbackListener {
    private final GameCore core;

    CallbackAdapter(GameCore core) {
        this.core = core;
    }

    public final void onEvent(Object context) {
        this.core.actions.execute();
    }
}
