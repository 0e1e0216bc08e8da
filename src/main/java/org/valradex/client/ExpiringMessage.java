package org.valradex.client;

/**
 * A class for implementing a Reliable Publish or Subscribe message. It implements the Expirable interface, so the
 * message can be resent if no acknowledgement is received in a timely manner.
 * 
 */

public class ExpiringMessage implements Expirable {
	private WireMessage message;
	private ClientConnection client;

	/* Expiry deadline for this message */
	protected long expiryTime;

	public ExpiringMessage(ClientConnection client, WireMessage aMessage, long anExpiry) {
		message = aMessage;
		this.client = client;
		// anExpiry is a delay in milliseconds from now, not an absolute time.
		expiryTime = System.currentTimeMillis() + anExpiry;
	}

	@Override
	public long getExpiry() {
		return expiryTime;
	}

	/**
	 * If the message is still in flight, resend it when the client is connected and reset the expiry time.
	 */
	@Override
	public boolean refresh() {
		// If the message is still in flight, resend it.
		boolean reset = isInFlight();
		// A message no longer outstanding returns false and keeps its old expiryTime.
		if (reset) {
			// While disconnected nothing is sent, but the deadline still moves forward.
			if (client.isConnected()) {
				client.send(message);
				TraceLogger.traceWith2(this, (short) -30031, 2097152L,
						MessageTypes.MESSAGE_NAMES[message.getType()], new Integer(message.getMessageId()));
			}
			long timeout;
			// Message type 12 uses its own retry interval
			if (message.getType() == 12) {
				// The intervals are in seconds; e.g. 5 gives a deadline 5000 ms from now.
				timeout = System.currentTimeMillis() + (client.getPingRetryInterval() * 1000);
			} else {
				timeout = System.currentTimeMillis() + (client.getRetryInterval() * 1000);
			}
			expiryTime = timeout;
		}
		return reset;
	}

	public int getMessageId() {
		return message.getMessageId();
	}

	public int getType() {
		return message.getType();
	}

	public int getQos() {
		return message.getQos();
	}

	/**
	 * Returns true if the client still lists this message as outstanding.
	 */
	public synchronized boolean isInFlight() {
		return client.isOutstanding(this.message.getMessageId());
	}

	protected void setMessage(WireMessage message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return new StringBuffer().append("[").append(MessageTypes.MESSAGE_NAMES[message.getType()]).append(" MsgId:")
				.append(message.getMessageId()).append(" Expires:").append(getExpiry()).append("]").toString();
	}
}
