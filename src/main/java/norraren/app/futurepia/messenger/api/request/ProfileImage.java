package norraren.app.futurepia.messenger.api.request;

/**
 * An uploaded profile or background image: the domain (the base URL, ending with its
 * separator), the file name and the unique id the server gives it.
 */
public class ProfileImage {

    private String domain;
    private String fileName;
    private String uniqueId;

    public String getDomain() {
        return domain;
    }

    public String getUrl() {
        return domain;
    }

    public String getImageUrl() {
        return domain;
    }

    public String getFileName() {
        return fileName;
    }

    public String getImageName() {
        return fileName;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
