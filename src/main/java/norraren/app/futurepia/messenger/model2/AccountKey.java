package norraren.app.futurepia.messenger.model2;

/**
 * One phone book entry: key is the contact id (tel_idx), label the name and compactKey the phone
 * number without dashes. Stored in contact_info as id, name and tel.
 */
public class AccountKey {
    private String key;
    private String label;
    private String compactKey;

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getCompactKey() {
        return compactKey;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCompactKey(String compactKey) {
        this.compactKey = compactKey;
    }
}
