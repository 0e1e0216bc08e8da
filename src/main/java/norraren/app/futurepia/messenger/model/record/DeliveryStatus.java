/*
 * Empty class with no fields or methods; it holds no state.
 */
package norraren.app.futurepia.messenger.model.record;

public class DeliveryStatus {
}
