package org.valradex.client;

import net.valroza.SocketConnection;

/**
 * Factory of clients.
 */
public class ClientFactory {

	/**
	 * Creates an unconnected client for the broker at connection ("tcp://host:port" or
	 * "tcp://host@port"); network is the transport to use, null for a plain TCP socket.
	 */
	public static Comms createClient(String connection, NetworkConnection network) {
		return new ClientConnection(connection, network != null ? network : new SocketConnection());
	}
}
