/*
 * Loads a URL and returns its preview packed into a ContactInfo.
 */
package norraren.app.futurepia.messenger.preview;

import norraren.app.futurepia.messenger.model.contact.ContactInfo;

public interface PreviewLoader {
    ContactInfo load (String url);
}
