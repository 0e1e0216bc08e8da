package org.valradex.client;

/**
 * Failure of a client operation. Unchecked: only connecting declares it, the other operations
 * may throw it (or a subclass) without declaring.
 */
public class MqttException extends RuntimeException {

	public MqttException() {
		super();
	}

	public MqttException(String message) {
		super(message);
	}

	public MqttException(String message, Throwable cause) {
		super(message, cause);
	}
}
