/*
 * Mutable holder of a single image string, null until setImage runs.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomImage {
    private String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
