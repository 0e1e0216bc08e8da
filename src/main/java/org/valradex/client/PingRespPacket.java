package org.valradex.client;

/**
 * An on-the-wire representation of a PINGRESP: the fixed header alone.
 */
public class PingRespPacket extends WireMessage {

	public PingRespPacket(byte[] rawPacket) {
		super(rawPacket);
		setType((short) 13);
	}

	@Override
	public void accept(PacketVisitor visitor) {
		visitor.visitPingResp(this);
	}
}
