package org.valradex.client;

/**
 * An on-the-wire representation of an UNSUBACK.
 */
public class UnsubAckPacket extends WireMessage {

	/**
	 * Parses a received UNSUBACK; the variable header at offset is only the two-byte message id.
	 */
	public UnsubAckPacket(byte[] rawPacket, int offset) {
		super(rawPacket);
		setType((short) 11);
		setMessageId(WireUtils.readUnsignedShort(rawPacket, offset));
	}

	@Override
	public void accept(PacketVisitor visitor) {
		visitor.visitUnsubAck(this);
	}
}
