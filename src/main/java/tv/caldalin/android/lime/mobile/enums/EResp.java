package tv.caldalin.android.lime.mobile.enums;

/**
 * Result of a loader or task: a response code and an optional message.
 */
public class EResp {

    private final int mResp;
    private final String mMes;

    public EResp(int resp) {
        this(resp, null);
    }

    public EResp(int resp, String mes) {
        mResp = resp;
        mMes = mes;
    }

    public int getResp() {
        return mResp;
    }

    public String getMes() {
        return mMes;
    }

    @Override
    public String toString() {
        return "EResp{" + mResp + ", " + mMes + "}";
    }
}
