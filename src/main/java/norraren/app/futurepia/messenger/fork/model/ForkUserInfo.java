/*
 * Holds a title and a name. getKey is a second reader of name and getFilePath a second reader of
 * title, and both return null until their plain setter runs.
 */
package norraren.app.futurepia.messenger.fork.model;

public class ForkUserInfo  {

    private String title;
    private String name;

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return name;
    }

    public String getFilePath() {
        return title;
    }
}
