package norraren.app.futurepia.messenger.network.password.body;

/**
 * groupType is a plain String stored as given. All fields start null.
 */
public class GroupRecord {
    private String groupId, groupName, groupType;

    public String getGroupId() { return groupId; }
    public String getGroupName() { return groupName; }
    public String getGroupType() { return groupType; }

    public void setGroupId(String v) { groupId = v; }
    public void setGroupName(String v) { groupName = v; }
    public void setGroupType(String v) { groupType = v; }

    // The names SignUpActivity sets them under: the service name (sent as key), the message and
    // the attachments (sent as uniqueId).
    public void setService(String v) { groupName = v; }
    public void setMessage(String v) { groupId = v; }
    public void setAttachments(String v) { groupType = v; }
}
