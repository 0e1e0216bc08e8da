/*
 * Holds the values AdManager.requestRegisterVideoView sends as key, feed_idx, ad_file_idx and
 * time_stamp; ints default to 0 and key to null.
 */
package norraren.app.futurepia.messenger.request.ad.model;

public class RegisterVideoViewRequest {
	private String key;
	private int feedIdx;
	private int adFileIdx;
	/**
	 * Sent as decimal text, not as a number.
	 */
	private long timeStamp;
	
	public int getAdFileIdx() {
		return adFileIdx;
	}
	public int getFeedIdx() {
		return feedIdx;
	}
	public String getKey() {
		return key;
	}
	public long getTimeStamp() {
		return timeStamp;
	}
	
	public void setAdFileIdx(int adFileIdx) {
		this.adFileIdx = adFileIdx;
	}
	public void setFeedIdx(int feedIdx) {
		this.feedIdx = feedIdx;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}
