package org.valradex.client;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * The client: one connection to the broker over a NetworkConnection. A ConnectionRunner thread
 * reads and handles the incoming packets; a second thread resends unacknowledged messages when
 * they expire and sends a PINGREQ when the link was idle for the keep alive interval.
 */
public class ClientConnection implements Comms, PacketVisitor {

	private static final int DEFAULT_RETRY_INTERVAL = 10;

	private final String connection;
	private final NetworkConnection network;

	private InputStream in;
	private OutputStream out;
	private Callback callback;

	private volatile boolean connected = false;
	private ConnAckPacket connAck;

	// Keep alive interval in seconds, 0 = no pings
	private int keepAlive;
	// Seconds until an unacknowledged message is sent again
	private int retryInterval = DEFAULT_RETRY_INTERVAL;
	// Seconds until an unanswered PINGREQ is sent again
	private int pingRetryInterval;

	// Sent messages waiting for their acknowledgement, by message id (the PINGREQ under 0)
	private final Hashtable<Integer, ExpiringMessage> outstanding = new Hashtable<Integer, ExpiringMessage>();
	// Received QoS 2 messages waiting for their PUBREL, by message id
	private final Hashtable<Integer, PublishPacket> received = new Hashtable<Integer, PublishPacket>();
	private int nextMessageId = 0;

	private volatile long lastSent;
	private volatile long lastReceived;

	private Thread reader;
	private Thread timer;

	public ClientConnection(String connection, NetworkConnection network) {
		this.connection = connection;
		this.network = network;
	}

	/**
	 * Connects: opens the network connection, sends a CONNECT and waits for the CONNACK.
	 */
	@Override
	public void connect(String clientId, boolean cleanStart, short keepAlive) throws MqttException {
		if (connected) {
			throw new MqttException("Already connected");
		}
		this.keepAlive = keepAlive;
		this.pingRetryInterval = keepAlive > 0 ? keepAlive : DEFAULT_RETRY_INTERVAL;
		connAck = null;
		try {
			network.connect(connection, keepAlive);
			in = network.getInputStream();
			out = network.getOutputStream();

			ConnectPacket connect = new ConnectPacket();
			connect.clientId = clientId;
			connect.cleanStart = cleanStart;
			connect.keepAlive = keepAlive;
			send(connect);

			WireMessage answer = readPacket();
			if (answer instanceof ConnAckPacket) {
				answer.accept(this);
			}
		} catch (IOException e) {
			closeNetwork();
			throw new MqttException("Connection to " + connection + " failed", e);
		}
		if (connAck == null) {
			closeNetwork();
			throw new MqttException("No CONNACK from " + connection);
		}
		if (connAck.returnCode != 0) {
			closeNetwork();
			throw new MqttException("Connection refused, return code " + connAck.returnCode);
		}
		connected = true;
		lastReceived = System.currentTimeMillis();
		TraceLogger.traceWith1(this, (short) -30001, 2097152L, connection);

		reader = new ConnectionRunner(this);
		reader.setDaemon(true);
		reader.start();

		timer = new Thread(new Runnable() {
			@Override
			public void run() {
				checkExpiry();
			}
		});
		timer.setDaemon(true);
		timer.start();
	}

	/**
	 * Publishes payload on topicName; returns the message id (0 for QoS 0).
	 */
	@Override
	public int deliverMessage(String topicName, byte[] payload, int qos, boolean retained) {
		checkConnected();
		PublishPacket publish = new PublishPacket();
		publish.topic = topicName;
		publish.setQos(qos);
		publish.setRetain(retained);
		publish.setPayload(payload);
		return sendTracked(publish);
	}

	/**
	 * Subscribes to the topics, subQos[i] for topic[i]; returns the message id of the SUBSCRIBE.
	 */
	@Override
	public int subscribe(String[] topic, int[] subQos) {
		checkConnected();
		SubscribePacket subscribe = new SubscribePacket();
		subscribe.setQos(1);
		subscribe.topics = topic;
		subscribe.qos = new byte[subQos.length];
		for (int i = 0; i < subQos.length; i++) {
			subscribe.qos[i] = (byte) subQos[i];
		}
		return sendTracked(subscribe);
	}

	/**
	 * Unsubscribes from the topics; returns the message id of the UNSUBSCRIBE.
	 */
	@Override
	public int unsubscribe(String[] topics) {
		checkConnected();
		UnsubscribePacket unsubscribe = new UnsubscribePacket();
		unsubscribe.setQos(1);
		unsubscribe.topics = topics;
		return sendTracked(unsubscribe);
	}

	@Override
	public void setCallback(Callback call) {
		this.callback = call;
	}

	/**
	 * Disconnects: sends a DISCONNECT and closes the network connection.
	 */
	@Override
	public void close() {
		if (!connected) {
			return;
		}
		Throwable failure = null;
		try {
			send(new DisconnectPacket());
		} catch (MqttException e) {
			failure = e;
		}
		connected = false;
		try {
			network.close();
		} catch (IOException e) {
			failure = e;
		}
		terminate(false);
		if (failure != null) {
			throw new DisconnectFailedException("Disconnect failed", failure);
		}
	}

	/**
	 * Ends the connection at once, without a DISCONNECT.
	 */
	@Override
	public void shutdown() {
		terminate(false);
	}

	public boolean isConnected() {
		return connected;
	}

	public int getRetryInterval() {
		return retryInterval;
	}

	public int getPingRetryInterval() {
		return pingRetryInterval;
	}

	public boolean isOutstanding(int messageId) {
		return outstanding.containsKey(messageId);
	}

	/**
	 * Writes a packet to the network.
	 */
	public void send(WireMessage message) {
		byte[] bytes = message.encode();
		try {
			synchronized (this) {
				out.write(bytes);
				out.flush();
			}
		} catch (IOException e) {
			throw new MqttException("Send of " + MessageTypes.MESSAGE_NAMES[message.getType()] + " failed", e);
		}
		lastSent = System.currentTimeMillis();
	}

	/**
	 * Reads and handles packets until the connection is closed from this side; a failure while
	 * still connected is thrown to the ConnectionRunner.
	 */
	void processIncoming() throws IOException {
		while (connected) {
			WireMessage packet;
			try {
				packet = readPacket();
			} catch (IOException e) {
				if (!connected) {
					return;
				}
				throw e;
			}
			lastReceived = System.currentTimeMillis();
			packet.accept(this);
		}
	}

	/**
	 * Releases the connection; lost tells the callback that the connection was lost.
	 */
	void terminate(boolean lost) {
		boolean wasConnected = connected;
		connected = false;
		closeNetwork();
		if (timer != null && timer != Thread.currentThread()) {
			timer.interrupt();
		}
		outstanding.clear();
		received.clear();
		Callback call = callback;
		if (lost && wasConnected && call != null) {
			call.connectionLost();
		}
	}

	void connectionLost(MqttException e) {
		TraceLogger.traceWith1(this, (short) -30002, 2097152L, e.getCause());
		terminate(true);
	}

	// ---- received packets

	@Override
	public boolean isValidating() {
		return true;
	}

	@Override
	public void visitConnAck(ConnAckPacket packet) {
		connAck = packet;
	}

	@Override
	public void visitPublish(PublishPacket packet) {
		switch (packet.getQos()) {
		case 0:
			deliver(packet);
			break;
		case 1:
			deliver(packet);
			PubAckPacket pubAck = new PubAckPacket();
			pubAck.setMessageId(packet.getMessageId());
			send(pubAck);
			break;
		default:
			// Exactly once: a resent PUBLISH with an id already held is not delivered again
			if (received.put(packet.getMessageId(), packet) == null) {
				deliver(packet);
			}
			PubRecPacket pubRec = new PubRecPacket();
			pubRec.setMessageId(packet.getMessageId());
			send(pubRec);
			break;
		}
	}

	@Override
	public void visitPubAck(PubAckPacket packet) {
		acknowledged(packet.getMessageId());
	}

	@Override
	public void visitPubRec(PubRecPacket packet) {
		PubRelPacket pubRel = new PubRelPacket();
		pubRel.setQos(1);
		pubRel.setMessageId(packet.getMessageId());
		outstanding.put(packet.getMessageId(), new ExpiringMessage(this, pubRel, retryInterval * 1000L));
		send(pubRel);
	}

	@Override
	public void visitPubRel(PubRelPacket packet) {
		received.remove(packet.getMessageId());
		PubCompPacket pubComp = new PubCompPacket();
		pubComp.setMessageId(packet.getMessageId());
		send(pubComp);
	}

	@Override
	public void visitPubComp(PubCompPacket packet) {
		acknowledged(packet.getMessageId());
	}

	@Override
	public void visitSubscribe(SubscribePacket packet) {
		// Only a broker handles SUBSCRIBE
	}

	@Override
	public void visitSubAck(SubAckPacket packet) {
		if (outstanding.remove(packet.getMessageId()) != null && callback instanceof ExtendedCallback) {
			((ExtendedCallback) callback).subAckReceived(packet.getMessageId(), packet.grantedQos);
		}
	}

	@Override
	public void visitUnsubAck(UnsubAckPacket packet) {
		acknowledged(packet.getMessageId());
	}

	@Override
	public void visitPingResp(PingRespPacket packet) {
		outstanding.remove(0);
	}

	// ---- helpers

	private void checkConnected() {
		if (!connected) {
			throw new NotConnectedException("Not connected to " + connection);
		}
	}

	/**
	 * Sends a message; with QoS above 0 it gets a message id and stays outstanding until it is
	 * acknowledged.
	 */
	private int sendTracked(WireMessage message) {
		int messageId = 0;
		if (message.getQos() > 0) {
			synchronized (outstanding) {
				do {
					nextMessageId = nextMessageId % 65535 + 1;
				} while (outstanding.containsKey(nextMessageId));
				messageId = nextMessageId;
			}
			message.setMessageId(messageId);
			outstanding.put(messageId, new ExpiringMessage(this, message, retryInterval * 1000L));
		}
		send(message);
		return messageId;
	}

	private void acknowledged(int messageId) {
		if (outstanding.remove(messageId) != null && callback instanceof ExtendedCallback) {
			((ExtendedCallback) callback).ackReceived(messageId);
		}
	}

	private void deliver(PublishPacket packet) {
		Callback call = callback;
		if (call == null) {
			return;
		}
		try {
			call.deliverMessage(packet.topic, packet.getPayload(), packet.getQos(), packet.isRetain());
		} catch (RuntimeException e) {
			// A failing handler must not end the connection
			TraceLogger.traceWith2(this, (short) -30003, 2097152L, packet.topic, e);
		}
	}

	/**
	 * Runs while connected: once a second resends what expired and pings an idle link.
	 */
	private void checkExpiry() {
		try {
			while (connected) {
				Thread.sleep(1000);
				long now = System.currentTimeMillis();
				ArrayList<ExpiringMessage> expired = new ArrayList<ExpiringMessage>();
				synchronized (outstanding) {
					for (Iterator<ExpiringMessage> it = outstanding.values().iterator(); it.hasNext();) {
						ExpiringMessage message = it.next();
						if (message.getExpiry() <= now) {
							expired.add(message);
						}
					}
				}
				for (ExpiringMessage message : expired) {
					message.refresh();
				}
				long idle = keepAlive * 1000L;
				if (keepAlive > 0 && !outstanding.containsKey(0)
						&& (now - lastSent >= idle || now - lastReceived >= idle)) {
					PingReqPacket ping = new PingReqPacket();
					outstanding.put(0, new ExpiringMessage(this, ping, pingRetryInterval * 1000L));
					send(ping);
				}
			}
		} catch (InterruptedException e) {
			// terminated
		} catch (MqttException e) {
			// The reader sees the broken connection and reports it
		}
	}

	private void closeNetwork() {
		try {
			network.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/**
	 * Reads one whole packet: the fixed header byte, the remaining length and that many bytes.
	 */
	private WireMessage readPacket() throws IOException {
		int header = in.read();
		if (header < 0) {
			throw new EOFException("Connection closed by the broker");
		}
		int remaining = 0;
		int multiplier = 1;
		int lengthBytes = 0;
		int digit;
		do {
			digit = in.read();
			if (digit < 0) {
				throw new EOFException("Connection closed by the broker");
			}
			lengthBytes++;
			remaining += (digit & 0x7F) * multiplier;
			multiplier *= 128;
		} while ((digit & 0x80) != 0);

		int offset = 1 + lengthBytes;
		byte[] raw = new byte[offset + remaining];
		raw[0] = (byte) header;
		int read = 0;
		while (read < remaining) {
			int count = in.read(raw, offset + read, remaining - read);
			if (count < 0) {
				throw new EOFException("Connection closed by the broker");
			}
			read += count;
		}

		switch (header >> 4) {
		case 2:
			return new ConnAckPacket(raw, offset);
		case 3:
			return new PublishPacket(raw, offset);
		case 4:
			return new PubAckPacket(raw, offset);
		case 5:
			return new PubRecPacket(raw, offset);
		case 6:
			return new PubRelPacket(raw, offset);
		case 7:
			return new PubCompPacket(raw, offset);
		case 9:
			return new SubAckPacket(raw, offset);
		case 11:
			return new UnsubAckPacket(raw, offset);
		case 13:
			return new PingRespPacket(raw);
		default:
			throw new IOException("Unexpected packet type " + (header >> 4));
		}
	}
}
