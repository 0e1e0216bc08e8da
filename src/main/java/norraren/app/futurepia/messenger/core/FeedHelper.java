/*
 * Empty class that declares no fields or methods and holds no state.
 */
package norraren.app.futurepia.messenger.core;

public class FeedHelper {
}
