/*
 * Extends ChatMessage with a sender name, a room name and three linked objects, again set and read
 * under different names. setFeed feeds getRecipient, setForkReply feeds getContentType and
 * setForkData feeds getDeliveryStatus. Two different MessageDetail types are used: the imported
 * model2 one for recipient and the fully qualified model.message one for deliveryStatus.
 */
package norraren.app.futurepia.messenger.model.message2;

import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.model.message.MessageRecord;

public class ChatMessageDetail extends ChatMessage {
	private MessageDetail recipient;
	private String senderName;
	private MessageRecord contentType;
	private norraren.app.futurepia.messenger.model.message.MessageDetail deliveryStatus;
	private String roomName;

	public void setForkData(norraren.app.futurepia.messenger.model.message.MessageDetail deliveryStatus) {
		this.deliveryStatus = deliveryStatus;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getSenderName() {
		return senderName;
	}

	public MessageDetail getRecipient() {
		return recipient;
	}

	public MessageRecord getContentType() {
		return contentType;
	}

	public norraren.app.futurepia.messenger.model.message.MessageDetail getDeliveryStatus() {
		return deliveryStatus;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setFeed(MessageDetail recipient) {
		this.recipient = recipient;
	}

	public void setForkReply(MessageRecord contentType) {
		this.contentType = contentType;
	}
}
