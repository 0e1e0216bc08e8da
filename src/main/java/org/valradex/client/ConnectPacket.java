package org.valradex.client;

/**
 * An on-the-wire representation of a CONNECT (protocol "MQIsdp", version 3).
 */
public class ConnectPacket extends WireMessage {
	public String clientId;
	public boolean cleanStart;
	// Keep alive interval in seconds
	public short keepAlive;

	// Construct an empty CONNECT (message type 1)
	public ConnectPacket() {
		setType((short) 1);
	}

	@Override
	public void accept(PacketVisitor visitor) {
		// A client never receives a CONNECT
	}

	@Override
	public byte[] encode() {
		byte[] protocol = WireUtils.encodeUtf("MQIsdp");
		// Fixed header byte, protocol name, version, flags and the two-byte keep alive
		buffer = new byte[1 + protocol.length + 4];
		buffer[0] = super.encode()[0];
		System.arraycopy(protocol, 0, buffer, 1, protocol.length);
		int pos = 1 + protocol.length;
		buffer[pos] = 3;
		buffer[pos + 1] = (byte) (cleanStart ? 0x02 : 0);
		buffer[pos + 2] = (byte) ((keepAlive >> 8) & 0xFF);
		buffer[pos + 3] = (byte) (keepAlive & 0xFF);
		setPayload(WireUtils.encodeUtf(clientId));
		finishEncode();
		return buffer;
	}
}
