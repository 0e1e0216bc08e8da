/*
 * Mutable entry for one selectable sub-category: an int index, a display name and a selected flag,
 * read and written through plain accessors with no checks.
 */
package norraren.app.futurepia.messenger.model.media;

public class SubCategory {
    private int index;
    private String name;
    private boolean selected;

    public String getName() { return name; }
    public int getIndex() { return index; }
    public boolean isSelected() { return selected; }

    public void setName(String name) {
        this.name = name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
