package org.valradex.client;

public class RequestMessage extends WireMessage {

	public RequestMessage() {
		super();
		setType( (short) 4);
	}

	/**
	 * Rebuilds a message from received bytes; the two-byte message id is read starting at
	 * offset.
	 */
	public RequestMessage(byte[] bytes, int offset) {
		super(bytes);
		setType( (short) 4);
		setMessageId(WireUtils.readUnsignedShort(bytes, offset));
	}

	@Override
	public void accept(PacketVisitor visitor) {
		visitor.visitRequest(this);
	}

	@Override
	public byte[] encode() {
		buffer = new byte[3];
		buffer[0] = super.encode()[0];
		int length = getMessageId();
		// Id goes out big-endian in bytes 1 and 2, e.g. id 300 gives 1 and 44.
		buffer[1] = (byte) (length / 256);
		buffer[2] = (byte) (length % 256);
		finishEncode();
		return buffer;
	}
}
