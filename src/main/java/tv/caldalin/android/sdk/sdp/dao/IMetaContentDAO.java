package tv.caldalin.android.sdk.sdp.dao;

import java.io.UnsupportedEncodingException;
import java.util.List;

import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;
import tv.caldalin.android.sdk.sdp.objects.Language;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;
import tv.caldalin.android.sdk.sdp.objects.PurchaseOffer;

/**
 * Read, search and purchase calls for meta content. The getContent overloads also declare
 * UnsupportedEncodingException, which MetaContentDAO can throw while URL-encoding the year filter.
 */
public interface IMetaContentDAO {
    /**
     * from and to select an index range of the matching items.
     */
    List<MetaContent> getContent(MetaContentType type, Integer from, Integer to) throws SdpException, UnsupportedEncodingException;

    List<MetaContent> getContent(MetaContentType type, Long parentId, Integer from, Integer to) throws SdpException, UnsupportedEncodingException;

    /**
     * In MetaContentDAO, channelId is sent as the providerId filter and parentId as accessLevelId.
     */
    List<MetaContent> getContent(MetaContentType type, Long channelId, Long parentId, Integer from, Integer to) throws SdpException, UnsupportedEncodingException;

    /**
     * year entries may be ranges such as "2005-2012", which MetaContentDAO expands into single
     * years. genreALevelId is sent only when non-null, and sort only when it is non-null and
     * non-empty.
     */
    List<MetaContent> getContent(MetaContentType type, String text, List<Long> genreId, List<Long> groupId,
                                 List<String> year, List<Long> providerId, List<Long> countryId, Long parentId,
                                 Integer genreALevelId, Integer from, Integer to, String sort) throws SdpException, UnsupportedEncodingException;


    /**
     * Get content by its ids
     *
     * @param ids ids of content
     * @return list of meta content
     */
    List<MetaContent> getContent(List<Long> ids) throws SdpException, UnsupportedEncodingException;

    /**
     * Get content by its ids in user defined language
     *
     * @param ids ids of content
     * @return list of meta content
     */
    List<MetaContent> getContent(List<Long> ids, Language language) throws SdpException, UnsupportedEncodingException;


    /**
     * @param contentIds list of content identifiers
     * @return returns list of specified fields information
     */
    List<MetaContent> getDetails(List<Long> contentIds) throws SdkException;

    /**
     * This method does same work as getDetails(List<Long> contentIds) does.
     *
     * @param contentId single id to get content information
     * @return returns fields information
     */
    MetaContent getDetails(Long contentId) throws SdkException;

    /**
     * MetaContentDAO returns null when the response has no description for this id.
     */
    String getDescription(Long id) throws SdkException;

    List<MetaContent> getSeasons(Long seriesId) throws SdkException, UnsupportedEncodingException;

    /**
     * Same as getSeasons(Long), limited to an index range of seasons.
     */
    List<MetaContent> getSeasons(Long seriesId, Integer from, Integer to) throws SdkException, UnsupportedEncodingException;

    /**
     * Get episodes within season.
     *
     * @param contentId id of parent content
     * @return List of episodes
     */
    List<MetaContent> getEpisodes(Long contentId) throws SdkException;

    /**
     * Get episodes within season.<br>
     * Result is indexed from index {@code from} to {@code to}.
     *
     * @param contentId id of parent content
     * @param from      first episode index
     * @param to        last episode index
     * @return List of episodes
     */
    List<MetaContent> getEpisodes(Long contentId, Integer from, Integer to) throws SdkException;

    /**
     * Get list of purchase offers for one content item
     *
     * @param contentId id of single content item to get list of purchase offers
     * @return list of purchase offers
     */
    List<PurchaseOffer> getPurchaseOffer(Long contentId) throws SdkException;

    /**
     * Get list of purchase offers for one content item.
     *
     * @param contentId       id of single content item to get list of purchase offers
     * @param showChildOffers show child offers for content
     * @return list of purchase offers
     */
    List<PurchaseOffer> getPurchaseOffer(Long contentId, Boolean showChildOffers) throws SdkException;

    /**
     * Purchase single content item
     * <p/>
     * Purchase offer ids can be obtained from {@link #getPurchaseOffer(Long)} method
     *
     * @param profileId      id of profile for which item should be purchased
     * @param purchaseItemId id of purchase item to purchase
     * @return basic response of purchase
     */
    BasicResponse purchase(Long profileId, Long purchaseItemId) throws SdkException;

    /**
     * Extended purchase method.
     *
     * @param profileId         id of profile for which item should be purchased
     * @param purchaseItemId    id of purchase item to purchase
     * @param unitellerOrderId  uniteller order id
     * @return basic response of purchase
     */
    BasicResponse purchase(Long profileId, Long purchaseItemId, Long unitellerOrderId) throws SdkException;

    /**
     * Get list of available purchases
     *
     * @return list of available purchases
     */
    List getAvailablePurchases() throws SdkException;
}
