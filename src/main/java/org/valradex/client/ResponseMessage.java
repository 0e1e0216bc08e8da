package org.valradex.client;

public class ResponseMessage extends WireMessage {

	public ResponseMessage() {
		super();
		setType( (short) 7);
	}

	/**
	 * Rebuilds a message from received bytes; the two-byte message id is read starting at
	 * offset.
	 */
	public ResponseMessage(byte[] bytes, int offset) {
		super(bytes);
		setType( (short) 7);
		setMessageId(WireUtils.readUnsignedShort(bytes, offset));
	}

	@Override
	public void accept(PacketVisitor visitor) {
		visitor.visitResponse(this);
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
