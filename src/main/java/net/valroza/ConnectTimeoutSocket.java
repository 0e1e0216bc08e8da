/*
 * A socket whose constructor connects at once, failing if it takes longer than timeout
 * milliseconds.
 */
package net.valroza;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 连接超时设置
 */
public class ConnectTimeoutSocket extends Socket {

	public ConnectTimeoutSocket(String host, int port, int timeout) throws IOException {
		super();
		// 设置连接超时
		connect(new InetSocketAddress(host, port), timeout);
	}
}
