package org.valradex.client;

/**
 * An on-the-wire representation of an PUBREL.
 */
public class PubRelPacket extends WireMessage {
	// Construct an empty PUBREL (message type 6)
	public PubRelPacket() {
		setType((short) 6);
	}

	/**
	 * Parses a received PUBREL; the variable header at offset is only the two-byte message id.
	 */
	public PubRelPacket(byte[] rawPacket, int offset) {
		super(rawPacket);
		setType((short) 6);
		setMessageId(WireUtils.readUnsignedShort(rawPacket, offset));
	}

	@Override
	public void accept(PacketVisitor visitor) {
		visitor.visitPubRel(this);
	}

	@Override
	public byte[] encode() {
		// The fixed header byte and the message id make exactly three bytes.
		buffer = new byte[3];
		// First byte of the fixed header
		buffer[0] = super.encode()[0];
		int msgId = getMessageId();
		// Set the high byte of the message identifier
		buffer[1] = (byte) (msgId / 256);
		// Set the low byte of the message identifier
		buffer[2] = (byte) (msgId % 256);
		finishEncode();
		return buffer;
	}
}
