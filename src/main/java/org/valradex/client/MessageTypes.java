package org.valradex.client;

/**
 * Names of the message types, indexed by the type number of the fixed header.
 */
public class MessageTypes {

	public static final String[] MESSAGE_NAMES = { "Reserved", "CONNECT", "CONNACK", "PUBLISH", "PUBACK", "PUBREC",
			"PUBREL", "PUBCOMP", "SUBSCRIBE", "SUBACK", "UNSUBSCRIBE", "UNSUBACK", "PINGREQ", "PINGRESP", "DISCONNECT",
			"Reserved" };
}
