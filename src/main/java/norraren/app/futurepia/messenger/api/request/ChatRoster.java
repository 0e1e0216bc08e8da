package norraren.app.futurepia.messenger.api.request;

import java.util.List;

import norraren.app.futurepia.messenger.model2.ImageItem;

/**
 * The user's remaining profile images after removeProfileImage: the image domain, the path of
 * the current profile image and the image list.
 */
public class ChatRoster {

    private String domain;
    private String path;
    private List<ImageItem> imageItems;

    public String getDomain() {
        return domain;
    }

    public String getPath() {
        return path;
    }

    public List<ImageItem> getImageItems() {
        return imageItems;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setUserProfileImg(String path) {
        this.path = path;
    }

    public void setImageItems(List<ImageItem> imageItems) {
        this.imageItems = imageItems;
    }
}
