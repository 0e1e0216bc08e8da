/*
 * Holds the key, period, order, page and limit that AdManager.requestMyAdInfoList copies into
 * same-named request parameters, with nothing validated.
 */
package norraren.app.futurepia.messenger.request.ad.model;

public class AdInfoListRequest {
	private String key;
	private String period;
	private String order;
	/**
	 * page and limit stay 0, and the strings stay null, if never set, and are sent that way.
	 */
	private int page;
	private int limit;
	
	public String getKey() {
		return key;
	}
	public int getLimit() {
		return limit;
	}
	public String getOrder() {
		return order;
	}
	public int getPage() {
		return page;
	}
	public String getPeriod() {
		return period;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public void setPeriod(String period) {
		this.period = period;
	}
}
