package norraren.app.futurepia.messenger.feed.info;

/**
 * The refeed list's request: the same fields as the feed-up list's ChatRoomDetail, under the name
 * FeedManager.getRefeedList takes.
 */
public class ChatRoomMemberDetail extends ChatRoomDetail {
}
