package norraren.app.futurepia.messenger.network.api.request;

/**
 * A new room. The approval setting goes out as join_condition, the room type as open_degree,
 * the description as content, the tags as hashtag and the name as title.
 */
public class MailEnvelope {
    private String joinCondition, openDegree, hashTag, content, title, key, profileImagePath;

    public String getJoinCondition() { return joinCondition; }
    public String getOpenDegree() { return openDegree; }
    public String getHashTag() { return hashTag; }
    public String getContent() { return content; }
    public String getTitle() { return title; }
    public String getKey() { return key; }
    public String getProfileImagePath() { return profileImagePath; }

    public void setApproval(String v) { joinCondition = v; }
    public void setRoomType(String v) { openDegree = v; }
    public void setDescription(String v) { content = v; }
    public void setTags(String v) { hashTag = v; }
    public void setRoomName(CharSequence v) { title = v.toString(); }
    public void setSessionKey(String v) { key = v; }
}
