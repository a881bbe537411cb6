/*
 * Defines the stats payloads the app reports. A common base records the event type, device
 * identity, app version, customer, profile and tenant, plus two clock readings. Each subclass
 * passes a fixed type string to the base and adds event fields: some are copied from arguments,
 * and others are derived, such as a network label from NetworkCapabilities or titles and ids from
 * a PlayableItemDataModel. The base constructor reads the CoreApplication singleton, so the
 * application instance must exist before any message is built.
 */
package com.torteria.tvbox.core.stats;

import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.TrailerDataModel;
import com.torteria.tvbox.models.VodItemDataModel;

public class StatsMessages
{
    public static abstract class BaseMessage
    {
        /**
         * Event kind, fixed by each subclass, e.g. "HELLO" or "STATE_VOD".
         */
        public final String type;

        public final String deviceSn;
        public final String deviceMac;
        public final long tstamp;
        public final long now;
        public final int customerId;
        public final int profileId;
        public final int deviceType;
        public final String deviceId;
        public final String deviceModel;
        public final String appVersion;
        public final int tenantId;

        public BaseMessage(String type, int deviceType, String appVersion, int customerId, int profileId)
        {
            this.type = type;
            // Seconds since boot on the uptime clock, which does not advance in deep sleep, e.g.
            // 90500 ms gives 90.
            this.tstamp = SystemClock.uptimeMillis() / 1000;
            // Wall-clock seconds since the Unix epoch, a reading independent of tstamp.
            this.now = System.currentTimeMillis() / 1000;
            this.customerId = customerId;
            this.profileId = profileId;
            this.deviceType = deviceType;

            // Same product name that HelloMessage also stores as platformName.
            this.deviceModel = Build.PRODUCT;

            String deviceId = "";

            if (TextUtils.isEmpty(deviceId))
            {
                // On API 26 and above Build.getSerial is tried first; it throws when the app lacks
                // the required permission, and the catch swallows that so the next fallback runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    try { deviceId = Build.getSerial(); } catch (Exception ignored) {}
                }

                // Falls back to the ANDROID_ID secure setting, then to "unknown", so deviceId ends
                // up neither null nor empty.
                if (TextUtils.isEmpty(deviceId))
                    deviceId = Settings.Secure.getString(CoreApplication.instance.getContentResolver(), Settings.Secure.ANDROID_ID);

                if (TextUtils.isEmpty(deviceId))
                    deviceId = "unknown";
            }

            this.deviceId = deviceId;
            this.deviceSn = "unknown";
            this.deviceMac = "000000000000";
            this.appVersion = appVersion;

            // 121 is kept when puzzleware or its userData is not yet set; otherwise the tenant
            // from userData is used.
            int tenantId = 121;
            PuzzlewareMW puzzle = CoreApplication.instance.puzzleware;

            if (puzzle != null)
            {
                RemoteAPI.PuzzlewareUserData userData = puzzle.userData;

                if (userData != null)
                    tenantId = userData.tenantId;
            }

            this.tenantId = tenantId;
        }
    }

    /**
     * Sent as "HELLO"; adds platform and firmware strings read from android.os.Build when the
     * message is created.
     */
    public static class HelloMessage extends BaseMessage
    {
        public final String platformName = Build.PRODUCT;
        /**
         * Release and incremental build joined by a slash, e.g. "13/1234567".
         */
        public final String firmwareVersion = Build.VERSION.RELEASE + '/' + Build.VERSION.INCREMENTAL;

        public HelloMessage(int deviceType, String appVersion, int customerId, int profileId)
        {
            super("HELLO", deviceType, appVersion, customerId, profileId);
        }
    }

    public static class TvStatsMessage extends BaseMessage
    {
        public final long channelId;
        public final String channelName;
        public final int channelNumber;
        public final boolean subscribed;
        public final String epgTitle;
        public final long epgId;
        public final long episodeId;
        public final boolean isLive;
        public final long position;
        public final boolean multicast;

        /**
         * episodeId arrives as an int and is widened to the long field.
         */
        public TvStatsMessage
        (
            int deviceType,
            String appVersion,
            int customerId,
            int profileId,
            long channelId,
            String channelName,
            int channelNumber,
            boolean subscribed,
            String epgTitle,
            long epgId,
            int episodeId,
            boolean isLive,
            long position,
            boolean multicast
        )
        {
            super("STATE_TV", deviceType, appVersion, customerId, profileId);

            this.channelId = channelId;
            this.channelName = channelName;
            this.channelNumber = channelNumber;
            this.subscribed = subscribed;
            this.epgTitle = epgTitle;
            this.epgId = epgId;
            this.episodeId = episodeId;
            this.isLive = isLive;
            this.position = position;
            this.multicast = multicast;
        }
    }

    public static class VodStatsMessage extends BaseMessage
    {
        public final long id;
        public final int providerId;
        public final String title;
        public final long duration;
        public final long position;

        public VodStatsMessage(int deviceType, String appVersion, int customerId, int profileId, long id, int providerId, String title, long duration, long position)
        {
            super("STATE_VOD", deviceType, appVersion, customerId, profileId);

            this.id = id;
            this.providerId = providerId;
            this.title = title;
            this.duration = duration;
            this.position = position;
        }
    }

    /**
     * Carries the same fields as VodStatsMessage; only the type "STATE_TRAILER" tells the two
     * apart.
     */
    public static class TrailerStatsMessage extends BaseMessage
    {
        public final long id;
        public final int providerId;
        public final String title;
        public final long duration;
        public final long position;

        public TrailerStatsMessage(int deviceType, String appVersion, int customerId, int profileId, long id, int providerId, String title, long duration, long position)
        {
            super("STATE_TRAILER", deviceType, appVersion, customerId, profileId);

            this.id = id;
            this.providerId = providerId;
            this.title = title;
            this.duration = duration;
            this.position = position;
        }
    }

    /**
     * Pairs playback quality counters with what was playing and a network label derived from the
     * capabilities argument.
     */
    public static class PlayerAnalyticsMessage extends BaseMessage
    {
        public final long bandwidthEstimate;
        public final int discontinuities;
        public final int loadErrors;
        public final int audioUnderruns;
        public final int videoFramesDropped;
        public final int drmErrors;

        public final long channelId;
        public final long vodId;
        public final long trailerId;
        public final long position;
        public final boolean isLive;

        public final String netType;
        public final boolean multicast;

        public PlayerAnalyticsMessage
        (
            int deviceType,
            String appVersion,
            int customerId,
            int profileId,
            long bandwidthEstimate,
            int discontinuities,
            int loadErrors,
            int audioUnderruns,
            int videoFramesDropped,
            int drmErrors,
            long channelId,
            long vodId,
            long trailerId,
            long position,
            boolean isLive,
            NetworkCapabilities netCaps,
            boolean multicast
        )
        {
            super("PLAYER_ANALYTICS", deviceType, appVersion, customerId, profileId);

            this.bandwidthEstimate = bandwidthEstimate;
            this.discontinuities = discontinuities;
            this.loadErrors = loadErrors;
            this.audioUnderruns = audioUnderruns;
            this.videoFramesDropped = videoFramesDropped;
            this.drmErrors = drmErrors;

            this.channelId = channelId;
            this.vodId = vodId;
            this.trailerId = trailerId;
            this.position = position;
            this.isLive = isLive;

            String netType;

            // Transports are tested in the order cellular, ethernet, wifi, so a network reporting
            // both cellular and wifi is labelled "cellular"; null capabilities or any other
            // transport give "unknown".
            if (netCaps == null)
                netType = "unknown";
            else if (netCaps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                netType = "cellular";
            else if (netCaps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                netType = "ethernet";
            else if (netCaps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                netType = "wifi";
            else
                netType = "unknown";

            this.netType = netType;
            this.multicast = multicast;
        }
    }

    public static class PlayerErrorMessage extends BaseMessage
    {
        /**
         * Unlike the other fields, fatal, errCode and multicast are not final and can be
         * reassigned after construction.
         */
        public boolean fatal;
        public int errCode;
        public boolean multicast;
        public final long channelId;
        public final long vodId;
        public final long trailerId;
        public final boolean isLive;

        public PlayerErrorMessage
        (
            int deviceType,
            String appVersion,
            int customerId,
            int profileId,
            boolean fatal,
            int errCode,
            boolean multicast,
            long channelId,
            long vodId,
            long trailerId,
            boolean isLive
        )
        {
            super("PLAYER_ERROR", deviceType, appVersion, customerId, profileId);
            this.fatal = fatal;
            this.errCode = errCode;
            this.multicast = multicast;
            this.channelId = channelId;
            this.vodId = vodId;
            this.trailerId = trailerId;
            this.isLive = isLive;
        }
    }

    public static class UnsubscribedMessage extends BaseMessage
    {
        /**
         * NONE has no string of its own and is reported as "unknown".
         */
        public enum Type { QR_SHOWN, NEEDS_ANOTHER_PROFILE, LINK_SHOWN, ESHOP_SHOWN, NONE }

        public final String interactionType;
        public final long id;
        public final long providerId;
        public final String title;
        public final String channelName;
        public final long channelNumber;

        public UnsubscribedMessage(int deviceType, String appVersion, int customerId, int profileId, Type interactionType, PlayableItemDataModel item)
        {
            super("UNSUBSCRIBED", deviceType, appVersion, customerId, profileId);

            // A null type also falls through to "unknown", since each comparison is a plain
            // reference check.
            this.interactionType = interactionType == Type.QR_SHOWN ? "qr_shown" :
                                   interactionType == Type.NEEDS_ANOTHER_PROFILE ? "needs_another_profile" :
                                   interactionType == Type.LINK_SHOWN ? "link_shown" :
                                   interactionType == Type.ESHOP_SHOWN ? "eshop_shown" :
                                   "unknown";

            // item must not be null. A VOD item takes precedence over a trailer, and for either of
            // them the channel name is empty and the channel number is -1.
            if (item.hasVodItem())
            {
                VodItemDataModel vodItem = item.vodItem;

                this.id = vodItem.refId;
                this.providerId = vodItem.rating;
                this.title = vodItem.metadata.getTitle();
                this.channelName = "";
                this.channelNumber = -1;
            }
            else if (item.hasTrailer())
            {
                TrailerDataModel trailer = item.trailer;

                this.id = trailer.refId;
                this.providerId = trailer.kind;
                this.title = trailer.metadata.getTitle();
                this.channelName = "";
                this.channelNumber = -1;
            }
            else
            {
                // For items with neither a VOD item nor a trailer, id, providerId and title are
                // cleared, and the channel is looked up by item id. When findChannel returns null,
                // the name is empty and the number is -1.
                this.id = -1;
                this.providerId = -1;
                this.title = "";

                ChannelDataModel channel = CoreApplication.instance.findChannel(item.getItemId());

                this.channelName = channel != null ? channel.name : "";
                this.channelNumber = channel != null ? channel.lcn : -1;
            }
        }
    }

    public static class DranotoClickMessage extends BaseMessage
    {
        public final int rowIndex;
        public final int columnIndex;
        public final String pageId;
        public final String rowId;
        public final String tileType;
        public final String title;
        public final long id;
        public final String channelName;
        public final long channelNumber;
        public final long epgId;
        public final String epgTitle;
        public final long episodeId;
        public final long providerId;
        public final String groupId;
        public final String groupTitle;

        public DranotoClickMessage
        (
            int deviceType,
            String appVersion,
            int customerId,
            int profileId,
            PlayableItemDataModel item,
            ChannelDataModel channel,
            EpgDataModel epg,
            int rowIndex,
            int columnIndex,
            String pageId,
            String rowId
        )
        {
            super("DRANOTO_CLICKED", deviceType, appVersion, customerId, profileId);

            this.rowIndex = rowIndex;
            this.columnIndex = columnIndex;
            this.pageId = pageId;
            this.rowId = rowId;

            // The first matching kind wins in this order, so an item with both a group and a
            // channel is reported as "Group". An item matching none of these kinds leaves tileType
            // null.
            this.tileType = item.hasGroup() ? "Group" :
                            item.hasChannel() ? "Live" :
                            item.hasTimeshift() ? "Timeshift" :
                            item.hasNpvr() ? "Npvr" :
                            item.hasEpg() ? "Catchup" :
                            item.hasVodItem() ? "Vod" :
                            null;

            // Only VOD tiles get a title here; for a programme tile the programme title goes to
            // epgTitle instead.
            this.title = item.hasVodItem() ? item.vodItem.metadata.getTitle() : null;
            this.id = item.stableId;

            // channel and epg may be null; numeric fields then hold -1 and text fields null,
            // whereas UnsubscribedMessage uses empty strings.
            this.channelName = channel != null ? channel.name : null;
            this.channelNumber = channel != null ? channel.lcn : -1;
            this.epgId = epg != null ? epg.id : -1;
            this.epgTitle = epg != null ? epg.metadata.getTitle() : null;
            this.episodeId = epg != null ? epg.metadata.episodeId : -1;
            // Non-VOD tiles report providerId -1.
            this.providerId = item.hasVodItem() ? (item.hasVodItem() ? item.vodItem.rating : Integer.MAX_VALUE) : -1;
            // Group id and title are set only for group tiles and stay null for every other kind.
            this.groupId = item.hasGroup() ? item.group.id : null;
            this.groupTitle = item.hasGroup() ? item.group.metadata.getTitle() : null;
        }
    }
}
