package norraren.app.futurepia.messenger.model.group;

public class GroupMember {
    private int userIdx;

    public int getUserIdx() {
        return userIdx;
    }
}
