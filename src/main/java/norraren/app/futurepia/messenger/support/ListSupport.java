/*
 * Declares an empty public class with no fields, methods or constructors of its own.
 */
package norraren.app.futurepia.messenger.support;

public class ListSupport {
}
