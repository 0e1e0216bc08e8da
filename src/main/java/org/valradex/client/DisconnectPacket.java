package org.valradex.client;

/**
 * An on-the-wire representation of a DISCONNECT: the fixed header alone.
 */
public class DisconnectPacket extends WireMessage {

	// Construct a DISCONNECT (message type 14)
	public DisconnectPacket() {
		setType((short) 14);
	}

	@Override
	public void accept(PacketVisitor visitor) {
		// A client never receives a DISCONNECT
	}

	@Override
	public byte[] encode() {
		buffer = super.encode();
		finishEncode();
		return buffer;
	}
}
