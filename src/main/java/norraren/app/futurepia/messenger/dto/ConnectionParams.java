/*
 * Immutable connection settings (name, host, path, priority, limit) fixed by the single
 * constructor; with no setters, a changed setting needs a new instance.
 */
package norraren.app.futurepia.messenger.dto;

public class ConnectionParams {
    private String host = null;
    private String path;
    private String name;
    /**
     * The starting values 10 and 1, and host's null, are always overwritten by the constructor, so
     * they never reach a getter.
     */
    private int limit = 10;
    private int priority = 1;

    public ConnectionParams(String name, String host, String path, int priority, int limit) {
        this.name = name;
        this.host = host;
        this.path = path;
        this.priority = priority;
        this.limit = limit;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getLimit() {
        return limit;
    }

    public int getPriority() {
        return priority;
    }
}
