/*
 * Carries one product's stock, rating, name, price, quantity, discount and id, and makes it
 * Parcelable so it can travel in an Intent or Bundle. writeToParcel flattens the six ints and the
 * name in a fixed order, and CREATOR rebuilds an instance through the protected Parcel
 * constructor, which must read that same order.
 */
package norraren.app.futurepia.messenger.model2;

import android.os.Parcel;
import android.os.Parcelable;

public class Product implements Parcelable {
    private int stock;
    private int rating;
    private String productName;
    private int price;
    private int quantity;
    private int discount;
    private int productId;

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public Product() {
    }

    /**
     * Field order here mirrors writeToParcel exactly: the name is the only string and sits third,
     * so a mismatch would read an int slot as a string and scramble every later value.
     */
    protected Product(Parcel in) {
        stock = in.readInt();
        rating = in.readInt();
        productName = in.readString();
        price = in.readInt();
        quantity = in.readInt();
        discount = in.readInt();
        productId = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero says the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(stock);
        dest.writeInt(rating);
        dest.writeString(productName);
        dest.writeInt(price);
        dest.writeInt(quantity);
        dest.writeInt(discount);
        dest.writeInt(productId);
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for the caller to fill.
            return new Product[size];
        }
    };
}
