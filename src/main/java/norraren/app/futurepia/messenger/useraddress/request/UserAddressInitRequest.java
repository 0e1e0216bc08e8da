package norraren.app.futurepia.messenger.useraddress.request;

import java.util.List;

import norraren.app.futurepia.messenger.model2.AccountKey;

/**
 * Holds the account key and contact list for an address-book init request. UserAddressManager
 * serializes a null or empty list as an empty JSON array.
 */
public class UserAddressInitRequest {

    private String key;
    /**
     * The setter stores the given list reference as it is.
     */
    private List<AccountKey> userAddresses;

    public UserAddressInitRequest() {

    }

    public String getKey() {
        return key;
    }

    public List<AccountKey> getUserAddresses() {
        return userAddresses;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setUserAddresses(List<AccountKey> userAddresses) {
        this.userAddresses = userAddresses;
    }

}
