/*
 * Ad operations; AdManager puts one into ApiInfo to choose the endpoint.
 */
package norraren.app.futurepia.messenger.request.ad.api;

public enum AdApiMethod {
	API_GET_MY_AD_INFO,
	API_GET_MY_AD_INFO_LIST,
	API_REGISTER_VIDEO_VIEW;
}
