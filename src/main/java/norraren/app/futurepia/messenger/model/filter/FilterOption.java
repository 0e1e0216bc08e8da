/*
 * Empty class declaring nothing; its instances carry no state.
 */
package norraren.app.futurepia.messenger.model.filter;

public class FilterOption {
}
