package norraren.app.futurepia.messenger.request.ad.model;

/**
 * Values for API_GET_MY_AD_INFO. AdManager sends key and period under parameters of the same
 * name.
 */
public class AdInfoRequest {
	private String key;
	private String period;
	
	public String getKey() {
		return key;
	}
	public String getPeriod() {
		return period;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	public void setPeriod(String period) {
		this.period = period;
	}
}
