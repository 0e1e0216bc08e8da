package org.valradex.client;

/**
 * An on-the-wire representation of an PUBREC.
 */
public class PubRecPacket extends WireMessage {
	// Construct an empty PUBREC (message type 5)
	public PubRecPacket() {
		setType((short) 5);
	}

	/**
	 * Parses a received PUBREC whose variable header, at offset, holds only the two-byte message
	 * id.
	 */
	public PubRecPacket(byte[] rawPacket, int offset) {
		super(rawPacket);
		setType((short) 5);
		setMessageId(WireUtils.readUnsignedShort(rawPacket, offset));
	}

	@Override
	public void accept(PacketVisitor visitor) {
		visitor.visitPubRec(this);
	}

	@Override
	public byte[] encode() {
		// Three bytes: the fixed header byte plus the two-byte message id.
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
