package org.valradex.client;

/**
 * Base of the on-the-wire packets. The fixed header is one byte (type in the high four bits, then
 * the DUP flag, two QoS bits and the RETAIN flag) followed by the remaining length.
 * <p>
 * A subclass's encode() puts the fixed header byte (from super.encode()) and its variable header
 * into buffer, then calls finishEncode(), which inserts the remaining length and appends the
 * payload.
 */
public abstract class WireMessage {

	private short type;
	private boolean dup = false;
	private int qos = 0;
	private boolean retain = false;
	private int messageId = 0;
	private byte[] payload = null;

	/* The encoded packet */
	protected byte[] buffer;

	protected WireMessage() {
	}

	/**
	 * Reads type and flags from the first byte of a received packet.
	 */
	protected WireMessage(byte[] rawPacket) {
		int header = rawPacket[0] & 0xFF;
		type = (short) (header >> 4);
		dup = (header & 0x08) != 0;
		qos = (header >> 1) & 0x03;
		retain = (header & 0x01) != 0;
	}

	public abstract void accept(PacketVisitor visitor);

	/**
	 * Returns the fixed header byte alone.
	 */
	public byte[] encode() {
		byte header = (byte) ((type << 4) | (dup ? 0x08 : 0) | ((qos & 0x03) << 1) | (retain ? 0x01 : 0));
		return new byte[] { header };
	}

	/**
	 * Turns buffer (fixed header byte and variable header) into the whole packet: the remaining
	 * length goes after the first byte, the payload at the end.
	 */
	protected void finishEncode() {
		int payloadLength = payload == null ? 0 : payload.length;
		int remaining = buffer.length - 1 + payloadLength;
		byte[] length = WireUtils.encodeLength(remaining);
		byte[] packet = new byte[1 + length.length + remaining];
		packet[0] = buffer[0];
		System.arraycopy(length, 0, packet, 1, length.length);
		System.arraycopy(buffer, 1, packet, 1 + length.length, buffer.length - 1);
		if (payloadLength > 0) {
			System.arraycopy(payload, 0, packet, length.length + buffer.length, payloadLength);
		}
		buffer = packet;
	}

	public short getType() {
		return type;
	}

	public void setType(short type) {
		this.type = type;
	}

	public boolean isDup() {
		return dup;
	}

	public void setDup(boolean dup) {
		this.dup = dup;
	}

	public int getQos() {
		return qos;
	}

	public void setQos(int qos) {
		this.qos = qos;
	}

	public boolean isRetain() {
		return retain;
	}

	public void setRetain(boolean retain) {
		this.retain = retain;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public byte[] getPayload() {
		return payload;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}
}
