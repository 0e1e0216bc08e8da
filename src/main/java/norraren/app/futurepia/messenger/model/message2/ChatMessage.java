package norraren.app.futurepia.messenger.model.message2;

import norraren.app.futurepia.messenger.model2.Amount;
import norraren.app.futurepia.messenger.util.FeedTypes.ProductType;
import norraren.app.futurepia.messenger.util.FeedTypes.TransferDirection;

public class ChatMessage {
	private Amount sender;
	private TransferDirection mediaType;
	private String body;
	private ProductType category;
	private String chatRoomId;
	private String thumbnailUrl;
	private String attachmentUrl;
	private long timestamp;

	public Amount getSender() {
		return sender;
	}

	public ProductType getCategory() {
		return category;
	}

	public String getChatRoomId() {
		return chatRoomId;
	}

	public TransferDirection getMediaType() {
		return mediaType;
	}

	public String getBody() {
		return body;
	}

	public String getAttachmentUrl() {
		return attachmentUrl;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	/**
	 * The getter returns an Amount, but this setter takes a String and wraps it.
	 */
	public void setSender(String sender) {
		this.sender = new Amount(sender);
	}

	/**
	 * A null or unrecognised name maps to ETC instead of failing. The loop checks the name first
	 * because valueOf throws on a name that matches no constant.
	 */
	public void setCategory(String category) {
		ProductType storeCategory;
		if (category != null) {
			boolean check = false;
			for(ProductType productType : ProductType.values()) {
				if(productType.name().equals(category)) {
					check = true;
					break;
				}
			}
			if(check) {
				storeCategory = ProductType.valueOf(category);
			}else{
				storeCategory = ProductType.ETC;
			}
		} else {
			storeCategory = ProductType.ETC;
		}
		this.category = storeCategory;
	}

	public void setChatRoomId(String chatRoomId) {
		this.chatRoomId = chatRoomId;
	}

	/**
	 * No fallback here: valueOf throws IllegalArgumentException on an unknown name and
	 * NullPointerException on null.
	 */
	public void setMediaType(String mediaType) {
		this.mediaType = TransferDirection.valueOf(mediaType);
	}

	public void setBody(String body) {
		this.body = body;
	}
	public void setAttachmentUrl(String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setLegacyTag(String legacyTag) {
		// value is ignored
	}

	public void setLegacyNote(String legacyNote) {
		// value is ignored
	}
}
