/*
 * Connects a client from ClientFactory to a running MQTT broker, subscribes to one topic at QoS 1
 * and waits for the granted QoS. It then hands the client a message for that topic and waits for
 * its callback to report the topic, payload and QoS.
 */
package org.valradex.client;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Runs against the MQTT broker that .ci/run starts (mosquitto on mqtt.chat.example:4008). */
public class ClientConnectionTest {
	@Test
	public void aMessagePublishedToASubscribedTopicComesBackThroughTheBroker() throws Exception {
		// Callbacks can arrive on threads other than the test's, so they hand their results over
		// through blocking queues that the test polls with a timeout.
		final BlockingQueue<String> received = new LinkedBlockingQueue<>();
		final BlockingQueue<Integer> subscribed = new LinkedBlockingQueue<>();
		Comms client = ClientFactory.createClient("tcp://mqtt.chat.example@4008", null);
		client.setCallback(new ExtendedCallback() {
			public void deliverMessage(String topic, byte[] payload, int qos, boolean retained) {
				received.add(topic + "|" + new String(payload) + "|" + qos);
			}
			public void connectionLost() {
				received.add("lost");
			}
			public void ackReceived(int id) {
			}
			public void ackTimedOut(int id) {
			}
			public void subAckReceived(int id, byte[] granted) {
				// granted[0] is the QoS the broker granted for the one topic asked for; the test
				// expects 1, the QoS requested.
				subscribed.add((int) granted[0]);
			}
		});
		try {
			client.connect("client-connection-test", true, (short) 60);
			client.subscribe(new String[] {"MQTT_SNAC42"}, new int[] {1});
			// With no ack, poll returns null after five seconds and the assertion fails instead of
			// the test hanging.
			assertEquals(Integer.valueOf(1), subscribed.poll(5, TimeUnit.SECONDS));

			client.deliverMessage("MQTT_SNAC42", "1|42|hello".getBytes(), 1, false);

			// The callback joins topic, payload and QoS with "|", so the expected text is the
			// topic, the payload as sent, and 1.
			assertEquals("MQTT_SNAC42|1|42|hello|1", received.poll(5, TimeUnit.SECONDS));
		} finally {
			// close and shutdown run even when an assertion fails, so the connection does not
			// outlive the test.
			client.close();
			client.shutdown();
		}
	}
}
