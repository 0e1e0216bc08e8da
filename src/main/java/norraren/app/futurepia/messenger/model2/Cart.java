/*
 * Parcelable bundle of a product list, a total, a count and a creation time, so a cart can pass
 * between Android components. writeToParcel and the Parcel constructor must keep the same field
 * order: createdAt, items, count, total.
 */
package norraren.app.futurepia.messenger.model2;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.*;

public class Cart implements Parcelable {
    private long createdAt;
    private ArrayList<Product> items;
    private int count;
    private int total;

    /**
     * Parameters arrive in the order items, total, count, createdAt, which differs from the parcel
     * order; the list reference is stored as passed.
     */
    public Cart(ArrayList<Product> items, int total, int count, long createdAt) {
        this.items = items;
        this.total = total;
        this.count = count;
        this.createdAt = createdAt;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public ArrayList<Product> getItems() {
        return items;
    }

    public int getCount() {
        return count;
    }

    public int getTotal() {
        return total;
    }

    public Cart() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; swapping count and total on
     * either side would silently exchange their values.
     */
    protected Cart(Parcel in) {
        createdAt = in.readLong();
        items = (ArrayList<Product>) in.readValue(getClass().getClassLoader());
        count = in.readInt();
        total = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(createdAt);
        dest.writeValue(items);
        dest.writeInt(count);
        dest.writeInt(total);
    }

    /**
     * CREATOR is the static field Android looks up to rebuild a Cart from a Parcel.
     */
    public static final Creator<Cart> CREATOR = new Creator<Cart>() {
        @Override
        public Cart createFromParcel(Parcel in) {
            return new Cart(in);
        }

        @Override
        public Cart[] newArray(int size) {
            return new Cart[size];
        }
    };
}
