package tv.caldalin.android.lime.mobile.model;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.sdk.sdp.objects.RecomContent;

/**
 * The main page's recommendations: the recommended films and series, and the banners that stand
 * for them.
 */
public class BannersAndContentModel {

    private final List<Object> recomContents;
    private final List<RecomContent> banners;

    public BannersAndContentModel(List<Object> recomContents, List<RecomContent> banners) {
        this.recomContents = recomContents == null ? new ArrayList<>() : recomContents;
        this.banners = banners == null ? new ArrayList<>() : banners;
    }

    public List<Object> getRecomContents() {
        return recomContents;
    }

    public List<RecomContent> getBanners() {
        return banners;
    }
}
