/*
 * Carries only the account key sent with a recommend-friend request.
 */
package norraren.app.futurepia.messenger.useraddress.request;

public class RecommendFriendRequest {

    private String key;

    public RecommendFriendRequest() {

    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
