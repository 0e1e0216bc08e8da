package org.valradex.client;

/**
 * An on-the-wire representation of an PUBLISH.
 */
public class PublishPacket extends WireMessage {
	// Name of the topic on which the message was published
	public String topic;

	// Construct an empty PUBLISH (message type 3)
	public PublishPacket() {
		setType((short) 3);
	}

	/**
	 * Parses a received PUBLISH; offset is the index in rawPacket where the variable header
	 * starts, beginning with the topic.
	 */
	public PublishPacket(byte[] rawPacket, int offset) {
		super(rawPacket);
		setType((short) 3);
		topic = WireUtils.readUtf(rawPacket, offset);
		// Encoded byte length of the topic, taken from its two-byte length prefix
		int topicLen = WireUtils.readUnsignedShort(rawPacket, offset);
		if (getQos() > 0) {
			// Non-zero QoS so variable header includes a message identifier
			setMessageId(WireUtils.readUnsignedShort(rawPacket, offset + topicLen + 2));
			// There are (topicLen + 4) bytes of variable header, so the payload starts at
			// offset + topicLen + 4
			setPayload(WireUtils.subArray(rawPacket, offset + topicLen + 4, rawPacket.length - (offset + topicLen + 4)));
		} else {
			// Qos 0 - no message identifier in variable header so payload starts at offset + topicLen + 2
			setPayload(WireUtils.subArray(rawPacket, offset + topicLen + 2, rawPacket.length - (offset + topicLen + 2)));
		}
	}

	@Override
	public void accept(PacketVisitor visitor) {
		// Validation runs only when the visitor asks for it, and always before visitPublish sees
		// the packet.
		if (visitor.isValidating()) {
			validate();
		}
		visitor.visitPublish(this);
	}

	public void verify() {
	}

	private void validate() {
	}

	@Override
	public byte[] encode() {
		byte topicUTF8[] = WireUtils.encodeUtf(topic);
		// One fixed header byte and the encoded topic name, plus a two-byte message identifier if QoS > 0
		if (getQos() > 0) {
			buffer = new byte[topicUTF8.length + 3];
		} else {
			// QoS = 0 so no message identifier
			buffer = new byte[topicUTF8.length + 1];
		}
		// First byte of the fixed header
		buffer[0] = super.encode()[0];
		System.arraycopy(topicUTF8, 0, buffer, 1, topicUTF8.length);
		// pos is the first index after the topic, where the two-byte message id goes.
		int pos = 1 + topicUTF8.length;
		if (getQos() > 0) {
			// The message id is split big-endian, e.g. 300 gives bytes 1 and 44.
			int msgId = getMessageId();
			// Set the high byte of the message identifier
			buffer[pos] = (byte) (msgId / 256);
			// Set the low byte of the message identifier
			buffer[pos + 1] = (byte) (msgId % 256);
		}
		finishEncode();
		return buffer;
	}

}
