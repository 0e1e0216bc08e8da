/*
 * Carries a key and one target index, each reachable through three interchangeable setters. Every
 * setter simply overwrites its field, so mixing names is harmless but the last write wins.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.registerBlockUser sends as "key" and "block_user_idx".
 */
public class BlockUserRequest {

    private String key;
    private String blockUserIdx;

    public String getKey() {
        return key;
    }

    public String getBlockUserIdx() {
        return blockUserIdx;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setToken(String key) {
        this.key = key;
    }

    public void setUserKey(String key) {
        this.key = key;
    }

    public void setBlockUserIdx(String blockUserIdx) {
        this.blockUserIdx = blockUserIdx;
    }

    /**
     * setTargetId and setTargetIdx both store into blockUserIdx as a single string; no numeric
     * conversion happens here.
     */
    public void setTargetId(String blockUserIdx) {
        this.blockUserIdx = blockUserIdx;
    }

    public void setTargetIdx(String blockUserIdx) {
        this.blockUserIdx = blockUserIdx;
    }
}
