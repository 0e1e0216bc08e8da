package norraren.app.futurepia.messenger.model2;

import java.util.*;
import java.util.ArrayList;

public class Cart {
    private long createdAt;
    private List<Product> items;
    private int count;
    private String total;

    public long getCreatedAt() {
        return createdAt;
    }

    public List<Product> getItems() {
        return items;
    }

    public int getCount() {
        return count;
    }

    public String getTotal() {
        return total;
    }
}
