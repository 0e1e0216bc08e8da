package org.valradex.client;

public class RequestMessage extends WireMessage {

	public RequestMessage() {
		super();
		setMsgType( (short) 4);
	}

	/**
	 * Rebuilds a message from received bytes; the message id is read as a short starting at
	 * offset.
	 */
	public RequestMessage(byte[] bytes, int offset) {
		super(bytes);
		setMsgType( (short) 4);
		setMsgId(WireUtils.readShort(bytes, offset));
	}

	@Override
	public void accept(PacketVisitor visitor) {
		visitor.visitRequest(this);
	}

	@Override
	public byte[] toBytes() {
		this.message = new byte[3];
		message[0] = super.toBytes()[0];
		int length = getMsgId();
		// Id goes out big-endian in bytes 1 and 2, e.g. id 300 gives 1 and 44.
		message[1] = (byte) (length / 256);
		message[2] = (byte) (length % 256);
		updateLength();
		return this.message;
	}
}
