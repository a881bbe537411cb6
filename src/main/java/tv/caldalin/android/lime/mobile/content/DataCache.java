package tv.caldalin.android.lime.mobile.content;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.sdp.objects.Profile;

/**
 * What the program keeps in memory while it runs: the account's profiles and the current one.
 */
public final class DataCache {

    private static final DataCache INSTANCE = new DataCache();

    private List<Profile> mAccountProfiles = new ArrayList<>();
    private Profile mCurProfile;

    private DataCache() {
    }

    public static DataCache getInst() {
        return INSTANCE;
    }

    public List<Profile> getAccountProfiles() {
        return mAccountProfiles;
    }

    public void setAccountProfiles(List<Profile> accountProfiles) {
        mAccountProfiles = accountProfiles == null ? new ArrayList<Profile>() : accountProfiles;
    }

    /**
     * Makes the profile with the id current, else the first profile of the account, and stores
     * its id as "cur_p".
     */
    public void initCurProfile(long profileId) {
        mCurProfile = mAccountProfiles.isEmpty() ? null : mAccountProfiles.get(0);
        for (Profile profile : mAccountProfiles) {
            if (profile.getId() != null && profile.getId() == profileId) {
                mCurProfile = profile;
            }
        }
        if (mCurProfile != null && mCurProfile.getId() != null) {
            PreferenceUtils.putLong("cur_p", mCurProfile.getId());
        }
    }

    public Profile getCurProfile() {
        return mCurProfile;
    }
}
