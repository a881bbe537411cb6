package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;

import java.util.List;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;
import tv.caldalin.android.sdk.sdp.objects.YearRange;

/**
 * Dictionaries of the SDP: accessLevel, genre, category, rubric, award, awardNomination,
 * country, profession, contentProvider, drm (DRM resources) and language.
 */
public class MetaDictionaryDAO extends BasicDAO {
    public MetaDictionaryDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    public List<Dictionary> getDictionary(String name) throws SdpException {
        return loadList(new URIBuilder("dictionary/list").addParameter("name", name).addParameter("lang", getLanguage()), Dictionary.class);
    }

    public List<YearRange> getYearRanges() throws SdpException {
        return loadList(new URIBuilder("dictionary/years"), YearRange.class);
    }

    /**
     * Ids of the entries of one dictionary (genre, country, rubric or provider) that catalogue
     * items of the type and access level still have when the other selections (comma-joined ids,
     * null for none) are applied.
     */
    public List<Long> filter(String dictionary, String genreIds, String rubricIds, String countryIds, String providerIds,
                             Long accessLevelId, String type) throws SdpException {
        URIBuilder uriBuilder = new URIBuilder("dictionary/filter");
        uriBuilder.addParameter("dictionary", dictionary);
        uriBuilder.addParameter("genreId", genreIds);
        uriBuilder.addParameter("rubricId", rubricIds);
        uriBuilder.addParameter("countryId", countryIds);
        uriBuilder.addParameter("providerId", providerIds);
        uriBuilder.addParameter("accessLevelId", accessLevelId);
        uriBuilder.addParameter("type", type);
        return loadList(uriBuilder, Long.class);
    }
}
