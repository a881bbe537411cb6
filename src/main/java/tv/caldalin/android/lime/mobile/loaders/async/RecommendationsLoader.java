package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.domen.AccessLevelDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaSerialContentDomain;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaContentContract;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.model.BannersAndContentModel;
import tv.caldalin.android.lime.mobile.utils.AccessLevelUtils;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;
import tv.caldalin.android.sdk.sdp.objects.RecomContent;

/**
 * The main page's recommendations: the stored films and series the catalogue marks recommended,
 * within the profile's access level, newest first. The SDP has no banner list of its own, so with
 * banners asked for each recommendation that has a picture (its first screenshot, else its poster,
 * else its logo) becomes a banner that opens it.
 */
public class RecommendationsLoader extends BaseAsyncTaskLoader<BannersAndContentModel> {

    static final int MAX_RECOMMENDATIONS = 10;
    private static final String TABLE = MetaContentContract.TABLE_NAME;

    private final boolean withBanners;

    public RecommendationsLoader(Context context, boolean withBanners) {
        super(context);
        this.withBanners = withBanners;
    }

    @Override
    public BannersAndContentModel loadInBackgroundCustom() {
        long maxAccessLevel = AccessLevelUtils.checkMaxAccessLevelForContent(getContext(),
                PreferenceUtils.getLong("key_max_level_id", AccessLevelDictionaryDomain.INVALID_ACCESS_LEVEL_ID));
        // MetaContentDomain stores the flag inverted: 0 is recommended.
        Cursor cursor = getContext().getContentResolver().query(MetaContentContract.CONTENT_URI, null,
                TABLE + ".recommended = 0 AND (" + TABLE + ".accessLevel IS NULL OR " + TABLE + ".accessLevel <= ?)"
                        + " AND " + TABLE + ".type IN (?, ?)",
                new String[]{String.valueOf(maxAccessLevel), MetaContentType.video.name(), MetaContentType.series.name()},
                TABLE + ".year DESC LIMIT " + MAX_RECOMMENDATIONS);
        List<Object> contents = new ArrayList<>();
        List<RecomContent> banners = new ArrayList<>();
        if (cursor == null) {
            return new BannersAndContentModel(contents, banners);
        }
        for (MetaContentDomain domain : MetaContentDomain.getListContentDomains(getContext(), cursor)) {
            contents.add(domain.metaContent.getType() == MetaContentType.series
                    ? new MetaSerialContentDomain(domain.metaContent) : domain);
            RecomContent banner = withBanners ? banner(domain.metaContent) : null;
            if (banner != null) {
                banners.add(banner);
            }
        }
        return new BannersAndContentModel(contents, banners);
    }

    /**
     * @return the banner of the content, or null when it has no picture
     */
    static RecomContent banner(MetaContent metaContent) {
        if (metaContent.getImages() == null) {
            return null;
        }
        List<String> screenshots = metaContent.getImages().getScreenshots();
        String image = screenshots != null && !screenshots.isEmpty() ? screenshots.get(0) : metaContent.getImages().getPoster();
        if (image == null || image.isEmpty()) {
            image = metaContent.getImages().getLogo();
        }
        if (image == null || image.isEmpty()) {
            return null;
        }
        RecomContent banner = new RecomContent();
        banner.setId(metaContent.getId());
        banner.setImage(image);
        return banner;
    }
}
