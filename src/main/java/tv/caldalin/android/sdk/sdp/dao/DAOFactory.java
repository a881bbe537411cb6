/*
 * Builds one instance of each of seventeen SDP data-access classes at construction, giving every
 * one the same Android context and metadata provider, and hands those instances out through plain
 * getters. Each getter returns the field set once in the constructor, never a new object. So every
 * caller that shares this factory works on the same DAO objects and sees any state they keep. To
 * reach a different provider, build a new factory rather than changing this one.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;

import tv.caldalin.android.sdk.IMetadataProvider;

/**
 * Holds one of each DAO, all talking to the SDP the metadata provider names. The
 * AuthorizationDAO keeps the authorized account, so the factory lives as long as that
 * authorization.
 */
public class DAOFactory {
    /** Device type of a remote-control-only device. */
    public final String REMOTE = "REMOTE";

    /**
     * Public and final, so callers can read which provider the DAOs were built with; it is the
     * very object passed to each DAO constructor below.
     */
    public final IMetadataProvider metadataProvider;

    /**
     * Each DAO field is final and assigned only in the constructor, so the factory never swaps a
     * DAO for another after it is built.
     */
    private final AuthorizationDAO authorizationDAO;
    private final AudioTracksDAO audioTracksDAO;
    private final BookmarkDAO bookmarkDAO;
    private final CatchUpDAO catchUpDAO;
    private final ChannelDAO channelDAO;
    private final DeviceDAO deviceDAO;
    private final FavoritesDAO favoritesDAO;
    private final MediaPositionsDAO mediaPositionsDAO;
    private final MessageDAO messageDAO;
    private final MetaContentDAO metaContentDAO;
    private final MetaDictionaryDAO metaDictionaryDAO;
    private final MultiRoomDAO multiRoomDAO;
    private final NotificationsDAO notificationsDAO;
    private final NPVRDAO npvrDAO;
    private final SettingDAO settingDAO;
    private final StatisticsDAO statisticsDAO;
    private final UserServicesDAO userServicesDAO;

    /**
     * Neither argument is checked here; whatever is passed, null included, goes unchanged to all
     * seventeen constructors.
     */
    public DAOFactory(IMetadataProvider metadataProvider, Context context) {
        this.metadataProvider = metadataProvider;
        // The DAOs are built in this order; if any constructor throws, the factory itself is not
        // created and none of the DAOs already built can be reached.
        authorizationDAO = new AuthorizationDAO(context, metadataProvider);
        audioTracksDAO = new AudioTracksDAO(context, metadataProvider);
        bookmarkDAO = new BookmarkDAO(context, metadataProvider);
        catchUpDAO = new CatchUpDAO(context, metadataProvider);
        channelDAO = new ChannelDAO(context, metadataProvider);
        deviceDAO = new DeviceDAO(context, metadataProvider);
        favoritesDAO = new FavoritesDAO(context, metadataProvider);
        mediaPositionsDAO = new MediaPositionsDAO(context, metadataProvider);
        messageDAO = new MessageDAO(context, metadataProvider);
        metaContentDAO = new MetaContentDAO(context, metadataProvider);
        metaDictionaryDAO = new MetaDictionaryDAO(context, metadataProvider);
        multiRoomDAO = new MultiRoomDAO(context, metadataProvider);
        notificationsDAO = new NotificationsDAO(context, metadataProvider);
        npvrDAO = new NPVRDAO(context, metadataProvider);
        settingDAO = new SettingDAO(context, metadataProvider);
        statisticsDAO = new StatisticsDAO(context, metadataProvider);
        userServicesDAO = new UserServicesDAO(context, metadataProvider);
    }

    /**
     * Returns the instance made in the constructor, so repeated calls get the same object and
     * share its state.
     */
    public AuthorizationDAO getAuthorizationDAO() {
        return authorizationDAO;
    }

    public AudioTracksDAO getAudioTracksDAO() {
        return audioTracksDAO;
    }

    public BookmarkDAO getBookmarkDAO() {
        return bookmarkDAO;
    }

    public CatchUpDAO getCatchUpDAO() {
        return catchUpDAO;
    }

    public ChannelDAO getChannelDAO() {
        return channelDAO;
    }

    public DeviceDAO getDeviceDAO() {
        return deviceDAO;
    }

    public FavoritesDAO getFavoritesDAO() {
        return favoritesDAO;
    }

    public MediaPositionsDAO getMediaPositionsDAO() {
        return mediaPositionsDAO;
    }

    public MessageDAO getMessageDAO() {
        return messageDAO;
    }

    public MetaContentDAO getMetaContentDAO() {
        return metaContentDAO;
    }

    public MetaDictionaryDAO getMetaDictionaryDAO() {
        return metaDictionaryDAO;
    }

    public MultiRoomDAO getMultiRoomDAO() {
        return multiRoomDAO;
    }

    public NotificationsDAO getNotificationsDAO() {
        return notificationsDAO;
    }

    public NPVRDAO getNPVRDAO() {
        return npvrDAO;
    }

    public SettingDAO getSettingDAO() {
        return settingDAO;
    }

    public StatisticsDAO getStatisticsDAO() {
        return statisticsDAO;
    }

    public UserServicesDAO getUserServicesDAO() {
        return userServicesDAO;
    }
}
