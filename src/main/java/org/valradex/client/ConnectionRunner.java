package org.valradex.client;

/**
 * Thread that runs the connection's incoming loop and terminates the connection when that loop
 * returns normally.
 */
public class ConnectionRunner extends Thread {
	private ClientConnection client = null;

	public ConnectionRunner(ClientConnection client) {
		super();
		this.client = client;
	}

	@Override
	public void run() {
		try {
			client.processIncoming();
			client.terminate(false);
		} catch (Throwable e) {
			// Any failure here is reported to the connection as a lost connection
			MqttException ex = new MqttException("ConnectionLost exception caught");
			ex.initCause(e);
			client.connectionLost(ex);
		}

	}
}
