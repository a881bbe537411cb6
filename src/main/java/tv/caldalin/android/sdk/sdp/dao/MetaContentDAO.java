package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.utils.IOUtils;
import tv.caldalin.android.sdk.internal.utils.ListUtils;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;
import tv.caldalin.android.sdk.sdp.objects.Language;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;
import tv.caldalin.android.sdk.sdp.objects.PurchaseAvailable;
import tv.caldalin.android.sdk.sdp.objects.PurchaseOffer;

/**
 * Meta content calls to the SDP. Public overloads fill in the language from getLanguage() and
 * delegate to private methods that build the query. Exceptions from sending or parsing are wrapped
 * in SdpException, and every call closes the response stream in finally.
 */
public class MetaContentDAO extends BasicDAO implements IMetaContentDAO {
    public MetaContentDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    /**
     * @param type     type of content to search
     * @param fromItem first item index
     * @param toItem   last item index
     * @return list of content
     */
    @Override
    public List<MetaContent> getContent(MetaContentType type, Integer fromItem, Integer toItem) throws SdpException, UnsupportedEncodingException {
        // Delegates with a null parentId and no channel.
        return getContent(type, (Long) null, fromItem, toItem);
    }

    @Override
    public List<MetaContent> getContent(MetaContentType type, Long parentId, Integer from, Integer to) throws
            SdpException, UnsupportedEncodingException {
        return getContent(type, null, parentId, from, to);
    }

    /**
     * @param type      type of content to search
     * @param channelId id sent as the providerId filter
     * @param parentId  id sent as the accessLevelId filter
     * @param fromItem  first item index
     * @param toItem    last item index
     * @return list of meta content
     */
    @Override
    public List<MetaContent> getContent(MetaContentType type, Long channelId, Long parentId, Integer fromItem, Integer toItem)
            throws SdpException, UnsupportedEncodingException {
        // channelId becomes a providerId list through ListUtils.toList, and parentId is sent as
        // accessLevelId. Text, genre, group, year, country, genreALevelId and sort are all passed
        // as null.
        List<MetaContent> metaContentList = getContent(type, null, null, null, null, ListUtils.toList(channelId), null, parentId, null, fromItem, toItem, null);
        return metaContentList;
    }

    /**
     * @param type           type of content to search
     * @param searchText     text to search
     * @param genreIdList    list of identifiers of genres
     * @param groupIdList    list of identifiers of groups
     * @param years          list of years; entries like 2005-2012 are expanded into single years
     * @param providerIdList list of provider identifiers
     * @param countryIdList  list of identifiers of countries
     * @param parentId       id sent as the accessLevelId filter
     * @param genreLevelAId  identifier of second-level genre
     * @param fromItem       index of first item to satisfy search criteria
     * @param toItem         index of last item to satisfy search criteria
     * @param sort           sort order, omitted when null or empty
     * @return list of meta content
     */
    @Override
    public List<MetaContent> getContent(MetaContentType type, String searchText, List<Long> genreIdList, List<Long> groupIdList,
                                        List<String> years, List<Long> providerIdList, List<Long> countryIdList, Long parentId,
                                        Integer genreLevelAId, Integer fromItem, Integer toItem, String sort)
            throws SdpException, UnsupportedEncodingException {

        // Adds the current language and delegates to the private query builder.
        return getContent(type, searchText, getLanguage(), genreIdList, groupIdList, years, providerIdList, countryIdList, parentId,
                genreLevelAId, fromItem, toItem, sort);
    }

    /**
     * Get content by its ids.
     *
     * @param ids ids of content to get
     * @return list of meta content
     */
    @Override
    public List<MetaContent> getContent(List<Long> ids) throws SdpException, UnsupportedEncodingException {
        return getContent(ids, getLanguage());
    }

    /**
     * Get content by its ids in user defined language.
     *
     * @param ids      ids of content to get
     * @param language language of meta content to get
     * @return list of meta content
     */
    @Override
    public List<MetaContent> getContent(List<Long> ids, Language language) throws SdpException, UnsupportedEncodingException {
        URIBuilder uriBuilder = new URIBuilder("metacontent/list");
        uriBuilder.addParameter("lang", language);
        // There is no null or empty check here, unlike getDetails, so the request is always sent.
        uriBuilder.addParameter("id", ListUtils.toString(ids));

        InputStream in = null;

        try {
            in = sendQueryToSdp(uriBuilder.toString());

            // The list parser is used whatever the number of ids.
            List<MetaContent> result = getMetaContentParser().parse(in);
            return result;
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * @param type           type of content to search
     * @param searchText     text to search
     * @param lang           application language
     * @param genreId        list of identifiers of genres
     * @param groupId        list of identifiers of groups
     * @param year           list of years; entries like 2005-2012 are expanded into single years
     * @param providerIdList list of provider identifiers
     * @param countryId      list of identifiers of countries
     * @param parentId       id sent as the accessLevelId filter
     * @param genreALevelId  identifier of second-level genre
     * @param from           index of first item to satisfy search criteria
     * @param to             index of last item to satisfy search criteria
     * @param sort           sort order, omitted when null or empty
     * @return list of meta content
     */
    private List<MetaContent> getContent(MetaContentType type, String searchText, Language lang, List<Long> genreId, List<Long> groupId,
                                         List<String> year, List<Long> providerIdList, List<Long> countryId, Long parentId,
                                         Integer genreALevelId, Integer from, Integer to, String sort) throws
            SdpException, UnsupportedEncodingException {

        // Parameters are added in a fixed order, ending with from, to and an optional sort.
        URIBuilder uriBuilder = new URIBuilder("metacontent/list");
        uriBuilder.addParameter("lang", lang);
        uriBuilder.addParameter("type", type);
        uriBuilder.addParameter("text", searchText);
        uriBuilder.addParameter("genreId", genreId);
        uriBuilder.addParameter("groupId", groupId);

        // Expands year ranges before sending. For example, ["2005-2007", "2010"] becomes
        // "2005,2006,2007,2010". A reversed range such as "2012-2005" adds nothing. An entry with
        // more than one dash, such as "2005-2007-2009", is dropped. A non-numeric part throws
        // NumberFormatException. This step runs before the try block, so that exception is not
        // wrapped in SdpException.
        if (year != null) {
            List<String> years = new ArrayList<String>();
            for (String y : year) {
                if (y.contains("-")) {
                    String[] split = y.split("-");
                    if (split.length == 2) {
                        int fromYear = Integer.parseInt(split[0]);
                        int toYear = Integer.parseInt(split[1]);
                        for (int i = fromYear; i <= toYear; i++) {
                            years.add(Integer.toString(i));
                        }
                    }
                } else {
                    years.add(y);
                }
            }
            String join = TextUtils.join(",", years);
            // The joined list is URL-encoded as UTF-8 here, so "2005,2006" is sent as
            // "2005%2C2006". UnsupportedEncodingException from this call reaches the caller
            // directly, as the throws clause allows.
            String encoded = URLEncoder.encode(join, "UTF-8");
            uriBuilder.addParameter("year", encoded);
        }

        uriBuilder.addParameter("providerId", providerIdList);
        uriBuilder.addParameter("countryId", countryId);
        uriBuilder.addParameter("accessLevelId", parentId);

        // Only genreALevelId and sort are guarded. The other filters go to addParameter even when
        // null.
        if (genreALevelId != null) {
            uriBuilder.addParameter("genreALevelId", genreALevelId);
        }
        uriBuilder.addParameter("from", from);
        uriBuilder.addParameter("to", to);

        // An empty sort string is treated the same as null and omitted.
        if (sort != null && !sort.isEmpty()) {
            uriBuilder.addParameter("sort", sort);
        }

        InputStream in = null;
        try {
            // Request time and parse time are measured separately and logged in milliseconds.
            long requestStartTime = System.currentTimeMillis();
            if (type != null) {
                if (type.name() != null)
                    Log.d("MetaContentDAO", "getContent: " + type.name());
            }
            if (searchText != null)
                Log.d("MetaContentDAO", "searchByText: " + searchText);

            in = sendQueryToSdp(uriBuilder.toString());
            Log.d("SplashLoaderCU", "getRequest = " + (System.currentTimeMillis() - requestStartTime) + " ms");

            long parseStartTime = System.currentTimeMillis();
            List<MetaContent> result = getMetaContentParser().parse(in);
            Log.d("SplashLoaderCU", "Parsing = " + (System.currentTimeMillis() - parseStartTime) + " ms");

            return result;
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Get fields information for number of metacontent items
     *
     * @param contentIds list of content identifiers
     * @return returns list of specified fields information
     */
    @Override
    public List<MetaContent> getDetails(List<Long> contentIds) throws SdkException {
        return getDetails(contentIds, getLanguage());
    }

    /**
     * This method does same work as getDetails(List<Long> contentIds) does.
     *
     * @param contentId single id to get content information
     * @return returns fields information
     */
    @Override
    public MetaContent getDetails(Long contentId) throws SdkException {
        // Wraps the single id in a list so it goes through the private getDetails with the current
        // language.
        List<Long> idList = new ArrayList<Long>();
        idList.add(contentId);

        // With one id, the private getDetails returns a one-element list holding whatever the
        // single-item parser produced.
        List<MetaContent> details = getDetails(idList, getLanguage());
        if (details.size() > 0) {
            return details.get(0);
        } else {
            return null;
        }
    }

    /**
     * A null or empty id list returns a new empty list without sending a request.
     */
    private List<MetaContent> getDetails(List<Long> contentIds, Language lang) throws SdkException {
        if (contentIds == null || contentIds.size() == 0) {
            return new ArrayList<MetaContent>();
        }

        URIBuilder uriBuilder = new URIBuilder("metacontent/details");
        uriBuilder.addParameter("id", ListUtils.toString(contentIds));
        uriBuilder.addParameter("lang", lang);

        InputStream in = null;
        try {
            List<MetaContent> result;

            in = sendQueryToSdp(uriBuilder.toString());
            // Exactly one id is read with the single-item parser and wrapped in a list. Two or
            // more ids use the list parser.
            if (contentIds.size() == 1) {
                MetaContent parsed = getSingleMetaContentParser().parse(in);
                result = new ArrayList<MetaContent>();
                result.add(parsed);
            } else {
                result = getMetaContentParser().parse(in);
            }

            return result;
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Get description of a content item
     *
     * @param id id
     * @return description
     */
    @Override
    public String getDescription(Long id) throws SdkException {
        return getDescription(id, getLanguage());
    }

    /**
     * The parser returns a map from id to description. A null or empty map gives null, and so does
     * an id that is missing from the map.
     */
    private String getDescription(Long id, Language lang) throws SdkException {
        URIBuilder uriBuilder = new URIBuilder("metacontent/get_dsc");
        uriBuilder.addParameter("id", id);
        uriBuilder.addParameter("lang", lang);

        InputStream in = null;
        try {
            in = sendQueryToSdp(uriBuilder.toString());

            Map<Long, String> descriptionMap = getDescriptionParser().parse(in);

            if (descriptionMap == null || descriptionMap.isEmpty()) {
                return null;
            }

            return descriptionMap.get(id);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * @param seriesId ID of series
     * @param lang     application language
     * @param from     index of first season
     * @param to       index of last season
     * @return list of seasons
     */
    private List<MetaContent> getSeasons(Long seriesId, Language lang, Integer from, Integer to) throws SdkException, UnsupportedEncodingException {
        // Wraps the single series id as a list, sent as the seriesId parameter.
        return getSeasons(ListUtils.toList(seriesId), lang, from, to);
    }

    /**
     * Get seasons within series.<br>
     * Result is indexed from index {@code from} to {@code to}.
     *
     * @param seriesId id series to get seasons from
     * @param from     first season index
     * @param to       last season index
     * @return List of seasons
     */
    @Override
    public List<MetaContent> getSeasons(Long seriesId, Integer from, Integer to) throws SdkException, UnsupportedEncodingException {
        return (getSeasons(seriesId, getLanguage(), from, to));
    }

    /**
     * Get seasons within series
     *
     * @param seriesId identifier of the series for wich seasons are requested.
     * @return list of seasons
     */
    @Override
    public List<MetaContent> getSeasons(Long seriesId) throws SdkException, UnsupportedEncodingException {
        // No range is given, so from and to are passed as null.
        return (getSeasons(seriesId, null, null));
    }

    /**
     * @param seriesIds list of series ids to get seasons from
     * @param lang      language of response seasons
     * @param from      first season index
     * @param to        last season index
     * @return list of seasons
     */
    private List<MetaContent> getSeasons(List<Long> seriesIds, Language lang, Integer from, Integer to) throws
            SdkException, UnsupportedEncodingException {
        URIBuilder uriBuilder = new URIBuilder("metacontent/seasons");
        uriBuilder.addParameter("seriesId", seriesIds);
        uriBuilder.addParameter("lang", lang);
        uriBuilder.addParameter("from", from);
        uriBuilder.addParameter("to", to);

        InputStream in = null;
        try {
            in = sendQueryToSdp(uriBuilder.toString());

            List<MetaContent> result = getMetaContentParser().parse(in);
            return result;
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Get episodes of selected season
     *
     * @param seasonId id of season to get episodes from
     * @return list of episodes
     */
    @Override
    public List<MetaContent> getEpisodes(Long seasonId) throws SdkException {
        // No range is given, so from and to are passed as null.
        return getEpisodes(seasonId, null, null);
    }

    /**
     * Get episodes within season.<br>
     * Result is indexed from index {@code from} to {@code to}.
     *
     * @param contentId id of parent content
     * @param from      first episode index
     * @param to        last episode index
     * @return List of episodes
     */
    @Override
    public List<MetaContent> getEpisodes(Long contentId, Integer from, Integer to) throws SdkException {
        return getEpisodes(contentId, getLanguage(), from, to);
    }

    /**
     * @param seasonId id of seasons
     * @param lang     application language
     * @param from     index of first episode
     * @param to       index of last episode
     * @return list of episodes
     */
    private List<MetaContent> getEpisodes(Long seasonId, Language lang, Integer from, Integer to) throws
            SdkException {

        URIBuilder uriBuilder = new URIBuilder("metacontent/episodes");
        uriBuilder.addParameter("seasonId", seasonId);
        uriBuilder.addParameter("lang", lang);
        uriBuilder.addParameter("from", from);
        uriBuilder.addParameter("to", to);

        InputStream in = null;
        try {
            in = sendQueryToSdp(uriBuilder.toString());

            List<MetaContent> result = getMetaContentParser().parse(in);
            return result;
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Get list of purchase offers for one content item
     *
     * @param contentId id of single content item to get list of purchase offers
     * @return list of purchase offers
     */
    @Override
    public List<PurchaseOffer> getPurchaseOffer(Long contentId) throws SdkException {
        return getPurchaseOffer(contentId, getLanguage());
    }

    /**
     * Get list of purchase offers for one content item.
     *
     * @param contentId       id of single content item to get list of purchase offers
     * @param showChildOffers parent and child content offers are shown
     * @return list of purchase offers
     */
    @Override
    public List<PurchaseOffer> getPurchaseOffer(Long contentId, Boolean showChildOffers) throws SdkException {
        return getPurchaseOffer(contentId, getLanguage(), showChildOffers);
    }

    /**
     * Not part of IMetaContentDAO. It lets callers holding a MetaContentDAO choose the language,
     * with showChildOffers left unset.
     */
    public List<PurchaseOffer> getPurchaseOffer(Long contentId, Language lang) throws SdkException {
        return getPurchaseOffer(contentId, lang, null);
    }

    public List<PurchaseOffer> getPurchaseOffer(Long contentId, Language lang, Boolean showChildOffers) throws SdkException {
        URIBuilder uriBuilder = new URIBuilder("metacontent/purchaseOffer");
        uriBuilder.addParameter("id", contentId);
        uriBuilder.addParameter("lang", lang);
        // showChildOffers is sent only when non-null.
        if (showChildOffers != null) {
            uriBuilder.addParameter("showChildOffers", showChildOffers);
        }

        InputStream in = null;
        try {
            in = sendQueryToSdp(uriBuilder.toString());

            return getPurchaseOfferParser().parse(in);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Purchase single content item
     * <p/>
     * Purchase offer ids can be obtained from {@link #getPurchaseOffer(Long, Language, Boolean)} method
     *
     * @param profileId         id of profile for which item should be purchased
     * @param purchaseItemId    id of purchase item to purchase
     * @return BasicResponse of purchase
     */
    @Override
    public BasicResponse purchase(Long profileId, Long purchaseItemId) throws SdkException {
        // Delegates with a null unitellerOrderId.
        return purchase(profileId, purchaseItemId, null);
    }

    /**
     * Purchase single content item
     * <p/>
     * Purchase offer ids can be obtained from {@link #getPurchaseOffer(Long, Language, Boolean)} method
     *
     * @param profileId         id of profile for which item should be purchased
     * @param purchaseItemId    id of purchase item to purchase
     * @param unitellerOrderId  uniteller order ID
     * @return BasicResponse of purchase
     */
    @Override
    public BasicResponse purchase(Long profileId, Long purchaseItemId, Long unitellerOrderId) throws SdkException {
        URIBuilder uriBuilder = new URIBuilder("metacontent/purchase");
        uriBuilder.addParameter("profileId", profileId);
        uriBuilder.addParameter("purchaseOfferId", purchaseItemId);
        uriBuilder.addParameter("unitellerOrderId", unitellerOrderId);

        InputStream in = null;
        try {
            in = sendQueryToSdp(uriBuilder.toString());

            return getSingleCommonResponseParser().parse(in);
        } catch (Exception e) {
            // An SdpException from sending or parsing is rethrown as is rather than wrapped in
            // another SdpException. Any other exception is wrapped.
            if (e instanceof SdpException) {
                throw (SdpException) e;
            }
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Get list of available purchases
     *
     * @return list of available purchases
     */
    @Override
    public List<PurchaseAvailable> getAvailablePurchases() throws SdkException {

        // Sent without any parameters, not even lang. The return type narrows the interface's raw
        // List to PurchaseAvailable.
        URIBuilder uriBuilder = new URIBuilder("metacontent/purchaseAvailable");

        InputStream in = null;
        try {
            in = sendQueryToSdp(uriBuilder.toString());

            return getPurchaseAvailableParser().parse(in);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

}
