package org.valradex.client;

/**
 * Thrown by disconnecting when the DISCONNECT could not be sent or the network connection could
 * not be closed cleanly; the client is terminated all the same.
 */
public class u extends MqttException {

	public u(String message, Throwable cause) {
		super(message, cause);
	}
}
