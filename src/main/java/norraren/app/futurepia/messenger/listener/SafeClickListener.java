package norraren.app.futurepia.messenger.listener;

/**
 * The name some lists use for DebouncedClickListener: a click listener that drops a click arriving
 * within one second of the previous one and hands the others to onSafeClick.
 */
public abstract class SafeClickListener extends DebouncedClickListener {
}
