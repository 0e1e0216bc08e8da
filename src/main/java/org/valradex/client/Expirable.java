package org.valradex.client;

/**
 * Something with a deadline: when getExpiry() has passed, refresh() is called and reports whether
 * the item is still alive (and so got a new deadline).
 */
public interface Expirable {

	long getExpiry();

	boolean refresh();
}
