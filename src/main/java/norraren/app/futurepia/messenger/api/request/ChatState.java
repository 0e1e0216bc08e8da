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

    /**
     * The profile screens' "hidden" flag: a profile the user has blocked is drawn as private.
     */
    public boolean isHidden() {
        return blocked;
    }

    /**
     * True when the relation is "friend" (the values ChatFragment tells apart are "friend",
     * "normal" and "block"): the profile screen shows the user as followed.
     */
    public boolean isRelated() {
        return "friend".equals(relation);
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
