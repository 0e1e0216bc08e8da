package org.valradex.client;

/**
 * An on-the-wire representation of an SUBACK.
 */

public class SubAckPacket extends WireMessage {

	/* An array of QoS level byte values */
	public byte[] grantedQos;

	/**
	 * Parses a received SUBACK: the two-byte message id at offset, then one granted QoS byte per
	 * topic.
	 */
	public SubAckPacket(byte[] rawPacket, int offset) {
		super(rawPacket);
		setType((short) 9);
		setMessageId(WireUtils.readUnsignedShort(rawPacket, offset));
		// Mop up the table of QoS values - no length field just consume the rest of the packet
		byte[] qosTable = WireUtils.subArray(rawPacket, offset + 2, rawPacket.length - (offset + 2));
		grantedQos = qosTable;
	}

	@Override
	public void accept(PacketVisitor visitor) {
		visitor.visitSubAck(this);
	}

	@Override
	public byte[] encode() {
		// Three header bytes, then the granted QoS bytes copied unchanged; e.g. two topics give
		// five bytes.
		buffer = new byte[3 + grantedQos.length];
		// First byte of the fixed header
		buffer[0] = super.encode()[0];
		int msgId = getMessageId();
		// Set the high byte of the message identifier
		buffer[1] = (byte) (msgId / 256);
		// Set the low byte of the message identifier
		buffer[2] = (byte) (msgId % 256);
		for (int i = 0; i < grantedQos.length; i++) {
			buffer[3 + i] = grantedQos[i];
		}
		finishEncode();
		return buffer;
	}

}
