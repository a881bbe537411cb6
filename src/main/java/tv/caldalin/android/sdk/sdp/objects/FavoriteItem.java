package tv.caldalin.android.sdk.sdp.objects;

import java.util.List;

/**
 * Favourite ids of one type (for example Channels or Movies) of one profile, in order.
 */
public class FavoriteItem {
    private String profileId;
    private String type;
    private List<Long> values;

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Long> getValues() {
        return values;
    }

    public void setValues(List<Long> values) {
        this.values = values;
    }
}
