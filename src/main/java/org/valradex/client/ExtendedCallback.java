package org.valradex.client;

/**
 * This callback interface extends Callback to allow a Callback to be notified when an acknowledgment comes back or
 * times out.
 */

public interface ExtendedCallback extends Callback {

	/**
	 * This method is invoked when the acknowledgment requested for a sent message has been received.
	 * 
	 * @param messageId
	 *            The message identifier of the message that was ACK'd.
	 */

	void ackReceived(int messageId);

	/**
	 * This method is invoked when a message for a given message identifier is timed out.
	 * 
	 * @param messageId
	 *            The message identifier that has expired.
	 */

	void ackTimedOut(int messageId);

	/**
	 * This method is invoked when a SubAck is received, for a given message identifier.
	 * 
	 * @param messageId
	 *            The message identifier.
	 * @param grantedTopicQoS
	 *            An array of QoS levels granted for each subscribed topic.
	 */

	void subAckReceived(int messageId, byte[] grantedTopicQoS);
}
