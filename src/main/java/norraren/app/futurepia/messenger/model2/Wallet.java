/*
 * Holds one wallet record as a mutable bean. Its data are a long balance and a separate long
 * lockedBalance, address and key strings, descriptive labels, a rank, a level, an active flag, and
 * three ImageItem lists named outgoing, incoming and pending. Each method is a plain getter or
 * setter of one field with no checks, so fields relate to each other only as callers keep them.
 */
package norraren.app.futurepia.messenger.model2;

import java.util.*;
import java.util.List;

public class Wallet {
    /**
     * Kept as a long with no range check, so negative values are stored as given.
     */
    private long balance;
    private long expiry;
    private String memo;
    /**
     * Independent of balance. No method here subtracts it from balance or compares the two.
     */
    private long lockedBalance;
    private String address;
    private String publicKey;
    private String note;
    private int rank;
    private String ownerName;
    private String label;
    private boolean active;
    private List<ImageItem> outgoing;
    private List<ImageItem> incoming;
    private int level;
    private List<ImageItem> pending;

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public long getLockedBalance() {
        return lockedBalance;
    }

    public void setLockedBalance(long lockedBalance) {
        this.lockedBalance = lockedBalance;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * The list setters store the caller's reference without copying. getIncoming and getPending
     * therefore hand back that same list, and changes made on either side are shared.
     */
    public void setOutgoing(List<ImageItem> outgoing) {
        this.outgoing = outgoing;
    }

    public List<ImageItem> getIncoming() {
        return incoming;
    }

    public void setIncoming(List<ImageItem> incoming) {
        this.incoming = incoming;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<ImageItem> getPending() {
        return pending;
    }

    public void setPending(List<ImageItem> pending) {
        this.pending = pending;
    }
}
