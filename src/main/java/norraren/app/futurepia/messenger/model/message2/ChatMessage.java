/*
 * Holds one message's fields, which are filled through setters whose names differ from the getters
 * that read them back, so each pair must be matched through its field. setFrom feeds
 * getCounterpart, setTo feeds getSource, setMemo feeds getStakingInfo and setBlockNum feeds
 * getChatRoomId. setInOut feeds getDirection, setBalanceType feeds getProductType and setOperation
 * feeds getTransferType.
 */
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
	private String operation;

	public Amount getAmount() {
		return sender;
	}

	public ProductType getProductType() {
		return category;
	}

	public String getChatRoomId() {
		return chatRoomId;
	}

	public TransferDirection getDirection() {
		return mediaType;
	}

	public String getStakingInfo() {
		return body;
	}

	public String getSource() {
		return attachmentUrl;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getCounterpart() {
		return thumbnailUrl;
	}

	/**
	 * The string is wrapped in a new Amount at set time, and getAmount returns that object.
	 */
	public void setAmount(String sender) {
		this.sender = new Amount(sender);
	}

	/**
	 * A category that is null, or that is not exactly the name of a ProductType constant, is
	 * stored as ETC.
	 */
	public void setBalanceType(String category) {
		ProductType storeCategory;
		if (category != null) {
			boolean check = false;
			// The match on name() is case-sensitive, so once check is set, valueOf below cannot
			// throw. Example: "ETC" maps to ETC by name, while "etc" or null also end up as ETC
			// through the fallbacks.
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

	public void setBlockNum(String chatRoomId) {
		this.chatRoomId = chatRoomId;
	}

	/**
	 * Enum.valueOf throws IllegalArgumentException for an unknown name and NullPointerException
	 * for null. Unlike setBalanceType, there is no fallback here.
	 */
	public void setInOut(String mediaType) {
		this.mediaType = TransferDirection.valueOf(mediaType);
	}

	public void setMemo(String body) {
		this.body = body;
	}
	public void setTo(String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
	}

	public void setRegDateTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setFrom(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	/**
	 * Accepts a value and stores nothing, and no getter exposes it.
	 */
	public void setTrIdx(String legacyTag) {
		// value is ignored
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getTransferType() {
		return operation;
	}
}
