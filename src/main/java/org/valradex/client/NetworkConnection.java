/*
 * Abstracts a byte-stream transport that is set up, exposes input and output streams, and is
 * closed; every operation may throw IOException.
 */
package org.valradex.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface NetworkConnection {

	void open() throws IOException;

	OutputStream getOutputStream() throws IOException;

	InputStream getInputStream() throws IOException;

	void close() throws IOException;

	public void connect(String InetadressLocalhost, int port) throws IOException;

	public void start() throws IOException;

}
