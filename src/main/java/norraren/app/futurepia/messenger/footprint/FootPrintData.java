/*
 * Empty class with no fields or methods; its instances carry no data.
 */
package norraren.app.futurepia.messenger.footprint;

public class FootPrintData {
}
