/*
 * Mutable record of a name with width, height and count as ints, all zero until set. Setters store
 * values as given, so negative sizes are kept, and no field is derived from the others.
 */
package norraren.app.futurepia.messenger.dto;

public class MetricsRecord {
    private String name;
    private int width;
    private int height;
    private int count;

    public int getCount() {
        return count;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getName() {
        return name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setName(String name) {
        this.name = name;
    }
}
