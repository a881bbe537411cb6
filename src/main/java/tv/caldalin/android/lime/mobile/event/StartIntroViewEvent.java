package tv.caldalin.android.lime.mobile.event;

import tv.caldalin.android.lime.mobile.utils.IntroViewVodUtils;

/**
 * Paid content is to be started: freely, after a preview of the state's length, or only once
 * bought through the offer.
 */
public class StartIntroViewEvent {

    public final IntroViewVodUtils.IntroViewVodState mIntroViewVodState;
    public final long mRuleId;
    public final long purchaseOfferId;

    public StartIntroViewEvent(IntroViewVodUtils.IntroViewVodState introViewVodState, long ruleId, long purchaseOfferId) {
        mIntroViewVodState = introViewVodState;
        mRuleId = ruleId;
        this.purchaseOfferId = purchaseOfferId;
    }
}
