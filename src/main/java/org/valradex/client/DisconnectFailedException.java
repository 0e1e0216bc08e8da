package org.valradex.client;

/**
 * Thrown by disconnecting when the DISCONNECT could not be sent or the network connection could
 * not be closed cleanly; the client is terminated all the same.
 */
public class DisconnectFailedException extends MqttException {

	public DisconnectFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
