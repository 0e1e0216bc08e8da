/*
 * Holds one coin's wallet values as eleven strings plus an ImageItem and carries them between
 * screens as a Parcelable. Most fields can be reached through two sets of accessors, so a screen
 * may write a field under one name while another screen reads it under a different name. The
 * Parcel constructor and writeToParcel handle all twelve fields in the same order. That shared
 * order is what lets CREATOR rebuild an equal object on the receiving side.
 */
package norraren.app.futurepia.messenger.shortcut;

import android.os.Parcel;
import android.os.Parcelable;
import norraren.app.futurepia.messenger.model2.ImageItem;

/**
 * One coin of the wallet, filled from a balance_list Catalog: publisher is the coin name, isbn
 * the symbol, language the balance, author the saving (locked) balance, genre use_staking,
 * format use_exchange, pages use_exchange_coin, edition the token name and cover the exchange
 * coin name. MyWalletActivity fills it under the Catalog's names, HistoryActivity under the
 * screen's (its swap, staking and exchange setters carry use_exchange, use_exchange_coin and
 * the token name); the screens read the swap flag from use_exchange_coin, the staking flag from
 * use_staking and the exchange flag from use_exchange.
 */
public class WalletInfo implements Parcelable {
    /**
     * Written by setImage and setIcon, and read by getImage and getImageItem.
     */
    private ImageItem image;
    private String publisher;
    private String isbn;
    private String language;
    private String author;
    private String genre;
    private String format;
    private String pages;
    private String edition;
    private String cover;
    /**
     * Has no getter here; its value only travels through the Parcel.
     */
    private String summary;
    /**
     * Nothing in this class assigns it except the Parcel constructor, so a freshly built instance
     * returns null from getAddress.
     */
    private String address;

    public ImageItem getImage() {
        return image;
    }

    public void setImage(ImageItem image) {
        this.image = image;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAmount() {
        return language;
    }

    public void setAmount(String amount) {
        this.language = amount;
    }

    public String getLockAmount() {
        return author;
    }

    public void setLockAmount(String lockAmount) {
        this.author = lockAmount;
    }

    public String getCoinName() {
        return publisher;
    }

    public void setCoinName(String coinName) {
        this.publisher = coinName;
    }

    public String getCoinType() {
        return isbn;
    }

    public void setCoinType(String coinType) {
        this.isbn = coinType;
    }

    public String getSwapYn() {
        return pages;
    }

    /**
     * Writes format, which is the field getExchangeYn returns; getSwapYn reads pages instead.
     */
    public void setSwapYn(String swapYn) {
        this.format = swapYn;
    }

    public String getStakingYn() {
        return genre;
    }

    /**
     * Writes pages, which getSwapYn returns; getStakingYn reads genre, which setGenre fills.
     */
    public void setStakingYn(String stakingYn) {
        this.pages = stakingYn;
    }

    public String getExchangeYn() {
        return format;
    }

    /**
     * Writes edition, the same field that setEdition fills and getWalletName returns.
     */
    public void setExchangeYn(String exchangeYn) {
        this.edition = exchangeYn;
    }

    public void setIcon(ImageItem icon) {
        this.image = icon;
    }

    /**
     * Writes isbn just as setCoinType and setIsbn do, so whichever of the three is called last
     * decides what getCoinType and getUnit return.
     */
    public void setBalanceType(String balanceType) {
        this.isbn = balanceType;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return publisher;
    }

    public String getUnit() {
        return isbn;
    }

    public String getBalance() {
        return language;
    }

    public String getLockBalance() {
        return author;
    }

    public ImageItem getImageItem() {
        return image;
    }

    public String getWalletName() {
        return edition;
    }

    public String getTargetCoinName() {
        return cover;
    }

    public WalletInfo() {
    }

    /**
     * Must read the fields in exactly the order writeToParcel wrote them; swapping two lines would
     * shift every later string into the wrong field.
     */
    protected WalletInfo(Parcel in) {
        // readValue with this class's loader restores the ImageItem that writeValue stored,
        // including a null image.
        image = (ImageItem) in.readValue(getClass().getClassLoader());
        publisher = in.readString();
        isbn = in.readString();
        language = in.readString();
        author = in.readString();
        genre = in.readString();
        format = in.readString();
        pages = in.readString();
        edition = in.readString();
        cover = in.readString();
        summary = in.readString();
        address = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(image);
        dest.writeString(publisher);
        dest.writeString(isbn);
        dest.writeString(language);
        dest.writeString(author);
        dest.writeString(genre);
        dest.writeString(format);
        dest.writeString(pages);
        dest.writeString(edition);
        dest.writeString(cover);
        dest.writeString(summary);
        dest.writeString(address);
    }

    /**
     * Android calls createFromParcel to rebuild a WalletInfo from an Intent or Bundle, and
     * newArray to create typed arrays of it.
     */
    public static final Creator<WalletInfo> CREATOR = new Creator<WalletInfo>() {
        @Override
        public WalletInfo createFromParcel(Parcel in) {
            return new WalletInfo(in);
        }

        @Override
        public WalletInfo[] newArray(int size) {
            return new WalletInfo[size];
        }
    };
}
