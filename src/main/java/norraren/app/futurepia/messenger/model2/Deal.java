package norraren.app.futurepia.messenger.model2;

import java.util.*;
import java.util.List;

public class Deal {
    private List<ImageItem> items;
    private int id;
    private String profileImg;
    private int status;
    private String code;
    private int priority;
    private long expiresAt;
    private int rank;
    private int quantity;
    private String name;

    public void setItems(List<ImageItem> items) {
        this.items = items;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProfileImg(String profileImg) {
        this.profileImg = profileImg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
