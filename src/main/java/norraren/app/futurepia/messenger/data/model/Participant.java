/*
 * Empty class declaring no fields or methods, so it carries no data.
 */
package norraren.app.futurepia.messenger.data.model;

public class Participant {
}
