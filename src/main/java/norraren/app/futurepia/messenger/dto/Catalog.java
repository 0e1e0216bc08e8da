/*
 * Mutable description of a publication: author, publisher, ISBN, language, genre, edition, format,
 * page count, cover, summary and a list of ImageItem entries. Setters store values as given and
 * getters hand them back, so the object only carries data from the code that fills it to the code
 * that reads it. No field depends on another.
 */
package norraren.app.futurepia.messenger.dto;

import java.util.List;
import norraren.app.futurepia.messenger.model2.ImageItem;

public class Catalog {
    private String author;
    private String publisher;
    private String isbn;
    private String language;
    private String genre;
    private String edition;
    private String format;
    /**
     * The page count is kept as a string, so it is not checked to be numeric and readers must
     * parse it themselves.
     */
    private String pages;
    private String cover;
    private String summary;
    /**
     * Null until setItems is called, so getItems can return null.
     */
    private List<ImageItem> items;

    public String getLanguage() {
        return language;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getCover() {
        return cover;
    }

    public String getSummary() {
        return summary;
    }

    public List<ImageItem> getItems() {
        return items;
    }

    public String getAuthor() {
        return author;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getEdition() {
        return edition;
    }

    public String getFormat() {
        return format;
    }

    public String getPages() {
        return pages;
    }

    public String getGenre() {
        return genre;
    }

    public void setLanguage(String value) {
        this.language = value;
    }

    public void setPublisher(String value) {
        this.publisher = value;
    }

    public void setCover(String value) {
        this.cover = value;
    }

    public void setSummary(String value) {
        this.summary = value;
    }

    /**
     * The list is stored by reference and not copied, so later changes the caller makes to that
     * list show through getItems, and changes made through getItems reach the caller's list.
     */
    public void setItems(List<ImageItem> items) {
        this.items = items;
    }

    public void setAuthor(String value) {
        this.author = value;
    }

    public void setIsbn(String value) {
        this.isbn = value;
    }

    public void setEdition(String value) {
        this.edition = value;
    }

    public void setFormat(String value) {
        this.format = value;
    }

    public void setPages(String value) {
        this.pages = value;
    }

    public void setGenre(String value) {
        this.genre = value;
    }
}
