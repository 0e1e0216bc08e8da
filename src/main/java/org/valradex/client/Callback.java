package org.valradex.client;

/**
 * This callback interface is called when the client needs to deliver normal messages and notifications to the remote
 * application.
 */
public interface Callback {

	/**
	 * This callback is invoked when a message is received on a subscribed topic.
	 * 
	 * @param topicName
	 *            The name of the topic to which the message was published.
	 * @param payload
	 *            The byte array payload of the message.
	 * @param qos
	 *            The QoS at which the message was delivered.
	 * @param retained
	 *            True if the message was a retained message
	 */
	void deliverMessage(String topicName, byte[] payload, int qos, boolean retained);

	/**
	 * This callback is called when the network connection is lost.
	 */
	void connectionLost();

}
