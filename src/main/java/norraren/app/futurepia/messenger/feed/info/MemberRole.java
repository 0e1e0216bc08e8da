/*
 * Holds a name and three int fields, level, status and authority, each with a plain getter and
 * setter and no range checks. The ints default to 0 and name to null until set.
 */
package norraren.app.futurepia.messenger.feed.info;

public class MemberRole {
    private String name;
    private int level;
    private int status;
    private int authority;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAuthority() {
        return authority;
    }

    public void setAuthority(int authority) {
        this.authority = authority;
    }
}
