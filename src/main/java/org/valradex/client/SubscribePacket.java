package org.valradex.client;

import java.util.Vector;

/**
 * An on-the-wire representation of an SUBSCRIBE.
 */

public class SubscribePacket extends WireMessage {
	/*
	 * An array of topic names to subscribe to.
	 */
	public String topics[];

	/*
	 * The QoS for each subscribed topic. Each QoS level refers to the topic at the corresponding index in the
	 * topics array.
	 */
	public byte[] qos;

	/** Construct an empty SUBSCRIBE (message type 8) */
	public SubscribePacket() {
		setType((short) 8);
	}

	/**
	 * Parses a received SUBSCRIBE: the message id at offset, then topic entries read to the end of
	 * the packet.
	 */
	public SubscribePacket(byte[] rawPacket, int offset) {
		super(rawPacket);
		setType((short) 8);
		setMessageId(WireUtils.readUnsignedShort(rawPacket, offset));
		// Mop up the topic names and qos - no length field just consume the rest of the packet
		Vector vector = WireUtils.splitStrings(WireUtils.subArray(rawPacket, offset + 2, rawPacket.length - (offset + 2)));
		int size = vector.size();
		qos = new byte[size];
		topics = new String[size];
		for (int i = 0; i < size; i++) {
			String str = vector.elementAt(i).toString();
			// Each entry is the topic name followed by a single QoS digit
			topics[i] = str.substring(0, str.length() - 1);
			char ch = str.charAt(str.length() - 1);
			// Character.digit returns -1 for a non-digit, which is stored as the byte -1.
			qos[i] = (byte) Character.digit(ch, 10);
		}
	}

	@Override
	public void accept(PacketVisitor visitor) {
		visitor.visitSubscribe(this);
	}

	@Override
	public byte[] encode() {
		buffer = new byte[3];
		// First byte of the fixed header
		buffer[0] = super.encode()[0];
		int msgId = getMessageId();
		// Set the high byte of the message identifier
		buffer[1] = (byte) (msgId / 256);
		// Set the low byte of the message identifier
		buffer[2] = (byte) (msgId % 256);
		byte subscribeData[];
		// qos must have at least as many entries as topics, since qos[i] belongs to topics[i].
		for (int i = 0; i < topics.length; i++) {
			byte[] topicName = WireUtils.encodeUtf(topics[i]);
			// Incrementally append each topic name followed by its QoS byte
			subscribeData = WireUtils.concat(buffer, topicName);
			// buffer grows each pass, so the result is the header, then topic and QoS pairs in
			// topics order.
			buffer = WireUtils.concatRanges(subscribeData, 0, buffer.length + topicName.length, qos, i, 1);
		}
		finishEncode();
		return buffer;
	}
}
