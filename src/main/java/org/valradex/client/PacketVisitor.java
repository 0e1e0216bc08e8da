package org.valradex.client;

/**
 * Handler of received packets; each packet's accept method calls the visit method of its type.
 */
public interface PacketVisitor {

	/**
	 * True if a PUBLISH is to be validated before visitPublish sees it.
	 */
	boolean isValidating();

	void visitConnAck(ConnAckPacket packet);

	void visitPublish(PublishPacket packet);

	/** PUBACK */
	void visitPubAck(PubAckPacket packet);

	void visitPubRec(PubRecPacket packet);

	void visitPubRel(PubRelPacket packet);

	/** PUBCOMP */
	void visitPubComp(PubCompPacket packet);

	void visitSubscribe(SubscribePacket packet);

	void visitSubAck(SubAckPacket packet);

	void visitUnsubAck(UnsubAckPacket packet);

	void visitPingResp(PingRespPacket packet);
}
