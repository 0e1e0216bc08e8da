package norraren.app.futurepia.messenger.common;

public class Constants {
    /**
     * Row kinds of the friend list: section headers, a spacer and the friend rows themselves.
     */
    public enum FriendViewType {
        MY_FAVORITE_HEADER,
        MY_FRIEND_HEADER,
        MARGIN,
        BODY
    }
}
