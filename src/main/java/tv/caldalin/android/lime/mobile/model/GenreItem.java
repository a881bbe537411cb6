/*
 * A plain mutable holder, built either empty and filled through the setters or whole through the
 * four-argument constructor. No value is checked, so name and externalId may be null.
 */
package tv.caldalin.android.lime.mobile.model;

/**
 * A genre as the catalogue filter lists it, chosen or not.
 */
public class GenreItem {

    private long id;
    private String name;
    private String externalId;
    private boolean selected;

    /**
     * Leaves id at 0, name and externalId null, and selected false until the setters run.
     */
    public GenreItem() {
    }

    /**
     * Stores the four values exactly as passed, including any null strings.
     */
    public GenreItem(long id, String name, String externalId, boolean selected) {
        this.id = id;
        this.name = name;
        this.externalId = externalId;
        this.selected = selected;
    }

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

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
