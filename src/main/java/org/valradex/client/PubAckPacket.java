package org.valradex.client;

public class PubAckPacket extends WireMessage {

	public PubAckPacket() {
		super();
		setType( (short) 4);
	}

	/**
	 * Rebuilds a message from received bytes; the two-byte message id is read starting at
	 * offset.
	 */
	public PubAckPacket(byte[] bytes, int offset) {
		super(bytes);
		setType( (short) 4);
		setMessageId(WireUtils.readUnsignedShort(bytes, offset));
	}

	@Override
	public void accept(PacketVisitor visitor) {
		visitor.visitPubAck(this);
	}

	@Override
	public byte[] encode() {
		buffer = new byte[3];
		buffer[0] = super.encode()[0];
		int msgId = getMessageId();
		// Id goes out big-endian in bytes 1 and 2, e.g. id 300 gives 1 and 44.
		buffer[1] = (byte) (msgId / 256);
		buffer[2] = (byte) (msgId % 256);
		finishEncode();
		return buffer;
	}
}
