/*
 * A plain mutable holder with only the default constructor, so each field starts at 0, null or
 * false until its setter runs. Nothing is checked or derived.
 */
package tv.caldalin.android.lime.mobile.model;

/**
 * A genre of series, as the series filter lists it, chosen or not.
 */
public class SerialGenreItem {

    private long id;
    private String name;
    private String description;
    /**
     * Stored as given; nothing in this class sorts or compares by it.
     */
    private int sortOrder;
    private boolean selected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
