package tv.caldalin.android.sdk.sdp.objects;

/**
 * A year filter of the catalogue, such as "2005-2012" or "2020".
 */
public class YearRange {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
