/*
 * Empty class with no fields or methods, so no data.
 */
package norraren.app.futurepia.messenger.model.fork;

public class ForkDetail {
}
