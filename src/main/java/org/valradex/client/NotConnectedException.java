package org.valradex.client;

/**
 * Thrown when publishing, subscribing or unsubscribing while the client is not connected.
 */
public class NotConnectedException extends MqttException {

	public NotConnectedException(String message) {
		super(message);
	}
}
