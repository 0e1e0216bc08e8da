package net.valroza;

import org.valradex.client.NetworkConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.SocketException;

public class SocketConnection implements NetworkConnection {

	private Socket socket = null;
	private boolean halfCloseSupported = false;

	/**
	 * Looks up shutdownInput by reflection once per instance; socketClass is static, so the lookup
	 * of Socket itself is shared.
	 */
	public SocketConnection() {
		try {
			// check whether the half close methods are available
			if (socketClass == null) {
				try {
					socketClass = Class.forName("java.net.Socket");
				} catch (ClassNotFoundException ex) {
					throw new NoClassDefFoundError(ex.getMessage());
				}
			}
			Method m = socketClass.getMethod("shutdownInput", null);
			halfCloseSupported = true;
		} catch (NoSuchMethodException ex) {
			halfCloseSupported = false;
		}
	}

	static Class socketClass;

	@Override
	public void connect(String host, int timeout) throws IOException {
		// host = "tcp://host(:port)"
		int pos = host.lastIndexOf(':');
		if (pos < 6) {
			pos = host.indexOf('@');
		}
		try {
			socket = new ConnectTimeoutSocket(host.substring(6, pos), Integer.parseInt(host
					.substring(pos + 1)), timeout * 1000);
		} catch (NoClassDefFoundError e) {
			socket = new Socket(host.substring(6, pos), Integer.parseInt(host.substring(pos + 1)));
		}
		// Example: timeout 30 gives a 30000 ms connect limit and a 45000 ms read timeout; timeout
		// 0 leaves the read timeout unchanged.
		if (timeout > 0) {
			socket.setSoTimeout( (timeout + 15) * 1000);
		}
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		// Both stream getters return null before connect has made a socket.
		return socket == null ? null : socket.getOutputStream();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return socket == null ? null : socket.getInputStream();
	}

	@Override
	public void close() throws IOException {
		if (socket != null) {
			socket.close();
		}
	}

	@Override
	public void open() throws IOException {
		try {
			// Linger of 10 seconds lets close wait up to that long for unsent data.
			socket.setSoLinger(true, 10);
		} catch (SocketException e) {
			// if we cannot change the linger settings ignore the exception
		}
		if (halfCloseSupported) {
			socket.shutdownOutput();
		} else {
			socket.getOutputStream().close();
		}
	}

	@Override
	public void start() throws IOException {
		if (halfCloseSupported) {
			socket.shutdownInput();
		} else {
			socket.getInputStream().close();
		}
	}
}
