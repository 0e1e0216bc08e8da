package norraren.app.futurepia.messenger.view;

/**
 * The top-level name of CustomTabLayout.ClearDimListener, for screens that import it from this
 * package.
 */
public interface ClearDimListener extends CustomTabLayout.ClearDimListener {
}
