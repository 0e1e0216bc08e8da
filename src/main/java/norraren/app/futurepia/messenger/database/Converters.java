/*
 * Turns a nullable epoch-millisecond Long into a Date, passing null through as null.
 */
package norraren.app.futurepia.messenger.database;

import java.util.Date;

public class Converters {
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }
}
