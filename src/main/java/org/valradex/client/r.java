package org.valradex.client;

/**
 * Thrown when publishing, subscribing or unsubscribing while the client is not connected.
 */
public class r extends MqttException {

	public r(String message) {
		super(message);
	}
}
