// Stand-in for the ad SDK's parsed ad response (the SDK is not served): holds what VastParser reads.
package adsdk.network.model;

import java.util.ArrayList;
import java.util.List;

public class AdResponse {
    private String version;
    private final List<AdData> adDataList = new ArrayList<>();

    /** Empties the response for the next parse. */
    public void reset() {
        version = null;
        adDataList.clear();
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void addAdData(AdData adData) {
        if (adData != null) {
            adDataList.add(adData);
        }
    }

    /** The media file URL of the first ad that has one, else null. */
    public String getFirstMediaUrl() {
        for (AdData adData : adDataList) {
            if (adData.getMediaUrl() != null) {
                return adData.getMediaUrl();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "AdResponse{version=" + version + ", ads=" + adDataList + "}";
    }
}
