// Stand-in for the ad SDK's tracking event (the SDK is not served): one tracking URL of an ad.
package adsdk.network.model;

public class TrackingEvent {
    private String event;
    private String offset;
    private String url;
    private boolean autoSend;
    private boolean sent;

    public void setEvent(String event) {
        this.event = event;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAutoSend(boolean autoSend) {
        this.autoSend = autoSend;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    @Override
    public String toString() {
        return "TrackingEvent{event=" + event + ", offset=" + offset + ", url=" + url
                + ", autoSend=" + autoSend + ", sent=" + sent + "}";
    }
}
