/*
 * Mutable bean for a media entry. Eight private fields (title, link, thumbnail, content, url,
 * name, status and size) are written through their setters and read back through matching getters.
 * There is no validation and no default beyond Java's.
 */
package norraren.app.futurepia.messenger.model3;

public class MediaItem {
    private String title;
    private String link;
    private String thumbnail;
    private String content;
    private String url;
    private String name;
    /**
     * status and size are plain ints with no range check; a new item reports 0 for both, which
     * looks the same as an explicit zero.
     */
    private int status;
    private int size;

    /**
     * Leaves all six String fields null until they are set, so getTitle, getUrl and the other
     * String getters can return null.
     */
    public MediaItem() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setAuthor(String author) {

    }

    public void setDescription(String description) {

    }

    public void setDate(String date) {

    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCount(int count) {

    }

    public void setTag(String tag) {

    }

    public void setVisible(boolean visible) {

    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocale(String locale) {

    }

    public void setCategory(String category) {

    }

    public void setKeywords(String[] keywords) {

    }

    public void setSource(String source) {

    }

    public void setNote(String note) {

    }

    public void setDepth(int depth) {

    }

    public void setHost(String host) {

    }

    public void setWidth(int width) {

    }

    public void setHeight(int height) {

    }

    public void setPath(String path) {

    }

    public void setOrder(int order) {

    }

    public void setPriority(int priority) {

    }

    public void setSummary(String summary) {

    }

    /**
     * Overwrites any earlier status with no transition check, so any int, including a negative
     * one, is accepted.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }
}
