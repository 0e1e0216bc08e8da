/*
 * An empty class with no fields or methods, so instances carry no data.
 */
package norraren.app.futurepia.messenger.model2.settings;

public class SettingsInfo {
}
