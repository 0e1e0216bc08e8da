/*
 * Holds four channel strings, each set and read on its own through its own setter and getter.
 */
package norraren.app.futurepia.messenger.network.password.body;

public class ChannelRecord {
    /**
     * All four start null; nothing checks or links them, so a channel may carry an id with no URL.
     */
    private String channelId, channelName, channelType, channelUrl;

    public String getChannelId() { return channelId; }
    public String getChannelName() { return channelName; }
    public String getChannelType() { return channelType; }
    public String getChannelUrl() { return channelUrl; }

    public void setChannelId(String v) { channelId = v; }
    public void setChannelName(String v) { channelName = v; }
    public void setChannelType(String v) { channelType = v; }
    public void setChannelUrl(String v) { channelUrl = v; }
}
