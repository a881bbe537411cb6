/*
 * Pairs a DRM parameter name with its value in public, mutable fields.
 */
package tv.caldalin.android.sdk.sdp.objects;

public class DrmAdditionalParam {
    public String paramName;
    public String paramValue;

    public DrmAdditionalParam(String paramName, String paramValue) {
        this.paramName = paramName;
        this.paramValue = paramValue;
    }
}
