/*
 * Holds a domain and two image lists. getDomain, getBaseUrl and getImageUrl all return domain.
 * getImageList returns the profile list, not the background list, and the lists are written only
 * by setProfiles and setBackgrounds.
 */
package norraren.app.futurepia.messenger.api.request;

import java.util.List;

import norraren.app.futurepia.messenger.model2.ProfileInfo;

/**
 * The user's profile and background images from getImageList, with the domain their paths are
 * relative to.
 */
public class ChatThread {

    private String domain;
    /**
     * The list reference is stored as passed, so later changes to the caller's list show up here.
     */
    private List<ProfileInfo> profileImages;
    private List<ProfileInfo> backgroundImages;

    public String getDomain() {
        return domain;
    }

    public String getBaseUrl() {
        return domain;
    }

    public String getImageUrl() {
        return domain;
    }

    public List<ProfileInfo> getProfileImages() {
        return profileImages;
    }

    public List<ProfileInfo> getImageList() {
        return profileImages;
    }

    public List<ProfileInfo> getBackgroundImages() {
        return backgroundImages;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setProfiles(List<ProfileInfo> profileImages) {
        this.profileImages = profileImages;
    }

    public void setBackgrounds(List<ProfileInfo> backgroundImages) {
        this.backgroundImages = backgroundImages;
    }
}
