package norraren.app.futurepia.messenger.api.request;

/**
 * The relation of the signed-in user to another user, from getUserRelation: the server's
 * "relation" value and whether "blocked" was "Y".
 */
public class ChatState {

    private String relation;
    private boolean blocked;

    public String getRelation() {
        return relation;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isUserBlocked() {
        return blocked;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
