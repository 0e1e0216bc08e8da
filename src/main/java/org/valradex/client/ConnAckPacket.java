package org.valradex.client;

/**
 * An on-the-wire representation of a CONNACK.
 */
public class ConnAckPacket extends WireMessage {
	// 0 = accepted, else the reason of the refusal
	public int returnCode;

	/**
	 * Parses a received CONNACK: a reserved byte at offset, then the return code.
	 */
	public ConnAckPacket(byte[] rawPacket, int offset) {
		super(rawPacket);
		setType((short) 2);
		returnCode = rawPacket[offset + 1] & 0xFF;
	}

	@Override
	public void accept(PacketVisitor visitor) {
		visitor.visitConnAck(this);
	}
}
