/*
 * Holds a single locale string, null until setLocale is called.
 */
package norraren.app.futurepia.messenger.network.password.body;

public class LocaleRecord {
    private String locale;

    public String getLocale() { return locale; }

    public void setLocale(String v) { locale = v; }
}
