package norraren.app.futurepia.messenger.shortcut;

import norraren.app.futurepia.messenger.model2.ImageItem;

public class WalletInfo {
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
    private String summary;
    private String amount;
    private String lockAmount;
    private String coinName;
    private String coinType;
    private String swapYn;
    private String stakingYn;
    private String exchangeYn;
    private ImageItem icon;
    private String balanceType;
    private String name;
    private String unit;
    private String balance;
    private String lockBalance;
    private ImageItem imageItem;
    private String address;
    private String walletName;
    private String targetCoinName;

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
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getLockAmount() {
        return lockAmount;
    }

    public void setLockAmount(String lockAmount) {
        this.lockAmount = lockAmount;
    }

    public String getCoinName() {
        return coinName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public String getCoinType() {
        return coinType;
    }

    public void setCoinType(String coinType) {
        this.coinType = coinType;
    }

    public String getSwapYn() {
        return swapYn;
    }

    public void setSwapYn(String swapYn) {
        this.swapYn = swapYn;
    }

    public String getStakingYn() {
        return stakingYn;
    }

    public void setStakingYn(String stakingYn) {
        this.stakingYn = stakingYn;
    }

    public String getExchangeYn() {
        return exchangeYn;
    }

    public void setExchangeYn(String exchangeYn) {
        this.exchangeYn = exchangeYn;
    }

    public void setIcon(ImageItem icon) {
        this.icon = icon;
    }

    public void setBalanceType(String balanceType) {
        this.balanceType = balanceType;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public String getBalance() {
        return balance;
    }

    public String getLockBalance() {
        return lockBalance;
    }

    public ImageItem getImageItem() {
        return imageItem;
    }

    public String getAddress() {
        return address;
    }

    public String getWalletName() {
        return walletName;
    }

    public String getTargetCoinName() {
        return targetCoinName;
    }
}
