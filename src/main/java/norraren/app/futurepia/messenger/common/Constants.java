package norraren.app.futurepia.messenger.common;

public class Constants {

    /** Row kinds of the friend list (adapter.FriendAdapter). */
    public enum FriendViewType {
        MY_FAVORITE_HEADER,
        MY_FRIEND_HEADER,
        BODY,
        MARGIN
    }
}
