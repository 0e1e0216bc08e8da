/*
 * Returns an iterator over a single provider, a new a cast to c, and rethrows any failure while
 * building it as a ServiceConfigurationError.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import time.zone.a;
import time.zone.c;

public final class ServiceProviders {

    public static Iterator providerIterator() {
        try {
            return Arrays.asList(
                    (c) new a()
            ).iterator();
        } catch (Throwable t) {
            throw new ServiceConfigurationError(t.getMessage(), t);
        }
    }

}
