/*
 * Site kinds for choosing a loader. DAUM and FACEBOOK use the generic loader.
 */
package norraren.app.futurepia.messenger.preview;

public enum PreviewSite {
    YOUTUBE,
    GOOGLE,
    FACEBOOK,
    DAUM,
    OTHER
}
