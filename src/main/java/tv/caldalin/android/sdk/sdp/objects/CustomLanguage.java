package tv.caldalin.android.sdk.sdp.objects;

/**
 * Audio or subtitle language offered by the operator.
 */
public class CustomLanguage {
    public String externalId;
    public String name;
}
