package org.valradex.client;

/**
 * An on-the-wire representation of an UNSUBSCRIBE.
 */
public class UnsubscribePacket extends WireMessage {
	public String topics[];

	// Construct an empty UNSUBSCRIBE (message type 10)
	public UnsubscribePacket() {
		setType((short) 10);
	}

	@Override
	public void accept(PacketVisitor visitor) {
		// A client never receives an UNSUBSCRIBE
	}

	@Override
	public byte[] encode() {
		buffer = new byte[3];
		// First byte of the fixed header
		buffer[0] = super.encode()[0];
		int msgId = getMessageId();
		buffer[1] = (byte) (msgId / 256);
		buffer[2] = (byte) (msgId % 256);
		for (int i = 0; i < topics.length; i++) {
			buffer = WireUtils.concat(buffer, WireUtils.encodeUtf(topics[i]));
		}
		finishEncode();
		return buffer;
	}
}
