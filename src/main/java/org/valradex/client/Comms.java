package org.valradex.client;

/**
 * A simple interface to decouple the handling of messages from the physical means of getting the message to and from the
 * network.
 */
public interface Comms {
	int deliverMessage(String topicName, byte[] payload, int qos, boolean retained);

	void close();

	void setCallback(Callback call);

	/**
	 * Only connect declares MqttException; the other operations report through their int results
	 * or not at all.
	 */
	void connect(String clientId, boolean cleanStart, short keepAlive) throws MqttException;

	int subscribe(String[] topic, int[] subQos);

	int unsubscribe(String topics[]);

	void shutdown();
}
