// Stand-in for the ad SDK's unit ad data (the SDK is not served): holds what VastParser reads for one ad.
package adsdk.network.model;

import java.util.ArrayList;
import java.util.List;

public class AdData {
    private String adId;
    private String sequence;
    private String adSystemVersion;
    private String adTitle;
    private String requestId;
    private String error;
    private String creativeId;
    private String creativeSequence;
    private String skipOffset;
    private String duration;
    private String clickThrough;
    private String linearType;
    private String offset;
    private String delivery;
    private String mediaType;
    private String width;
    private String height;
    private String bitrate;
    private String mediaUrl;
    private final List<String> impressions = new ArrayList<>();
    private final List<String> clickTrackings = new ArrayList<>();
    private final List<TrackingEvent> trackings = new ArrayList<>();
    private final List<TrackingEvent> breakaways = new ArrayList<>();

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setAdSystemVersion(String adSystemVersion) {
        this.adSystemVersion = adSystemVersion;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public void setCreativeSequence(String creativeSequence) {
        this.creativeSequence = creativeSequence;
    }

    public void setSkipOffset(String skipOffset) {
        this.skipOffset = skipOffset;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    public void setLinearType(String linearType) {
        this.linearType = linearType;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public List<String> getImpressions() {
        return impressions;
    }

    public List<String> getClickTrackings() {
        return clickTrackings;
    }

    public List<TrackingEvent> getBreakaways() {
        return breakaways;
    }

    public void addTracking(TrackingEvent tracking) {
        trackings.add(tracking);
    }

    public int getTrackingCount() {
        return trackings.size();
    }

    public TrackingEvent getTracking(int index) {
        return trackings.get(index);
    }

    @Override
    public String toString() {
        return "AdData{adId=" + adId + ", adTitle=" + adTitle + ", mediaUrl=" + mediaUrl + ", duration=" + duration
                + ", clickThrough=" + clickThrough + ", error=" + error + ", trackings=" + trackings.size() + "}";
    }
}
