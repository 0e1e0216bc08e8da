package org.valradex.client;

/**
 * An on-the-wire representation of a PINGREQ: the fixed header alone.
 */
public class PingReqPacket extends WireMessage {

	// Construct a PINGREQ (message type 12)
	public PingReqPacket() {
		setType((short) 12);
	}

	@Override
	public void accept(PacketVisitor visitor) {
		// A client never receives a PINGREQ
	}

	@Override
	public byte[] encode() {
		buffer = super.encode();
		finishEncode();
		return buffer;
	}
}
