/*
 * Asynchronous loader for saved playback positions. Built without an id, it reads the whole
 * position history and adds dates to each entry from its movie or EPG programme. It drops entries
 * whose content is gone or whose channel fails the access checks. Built with a positive id, it
 * returns a one-element list from loadPosition for that id. Both paths resolve movies through
 * MetaContentDomain and programmes through ChannelWorker and ChannelDomain, using the same
 * ContentResolver.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.ContentResolver;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;

public class MediaPositionsLoader extends BaseAsyncTaskLoader<List<MediaPositionDomain>> {
    /**
     * 0 means no specific id: loadPositions then loads the full history, and loadPosition returns
     * null.
     */
    private long id = 0;

    public MediaPositionsLoader(Context app) {
        super(app);
    }

    public MediaPositionsLoader(Context app, long id) {
        super(app);
        this.id = id;
    }

    @Override
    public List<MediaPositionDomain> loadInBackgroundCustom() throws Exception {
        return loadPositions();
    }

    public List<MediaPositionDomain> loadPositions() {
        // Zero and negative ids both take the history path.
        if (id > 0) {
            // Arrays.asList gives a fixed-size list, which holds a single null when loadPosition
            // finds nothing.
            return Arrays.asList(loadPosition());
        }

        List<MediaPositionDomain> positions = new ArrayList<>();
        ContentResolver cr = getContext().getContentResolver();
        List<MediaPositionDomain> items = MediaPositionDomain.loadHistoryMediaPositions(cr);

        if (items.size() > 0) {
            for (MediaPositionDomain item : items) {
                // Entries without a content type are skipped, because a switch on a null enum
                // throws NullPointerException.
                if (item.contentType == null) {
                    continue;
                }
                // Content types other than VIDEOMOVIE and PROGRAM match no case and are left out
                // of the result.
                switch (item.contentType) {
                    case VIDEOMOVIE:
                        MetaContentDomain mt = MetaContentDomain.load(cr, item.id);
                        if (mt != null) {
                            item.startDate = mt.metaContent.getStartDate();
                            item.endDate = mt.metaContent.getEndDate();
                            positions.add(item);
                        }
                        break;
                    case PROGRAM:
                        EPGDomain epg = ChannelWorker.getEpgById(cr, item.id);
                        if (epg != null) {
                            ChannelDomain channel = ChannelDomain.load(cr, epg.epg.getChannelId());
                            // Programs are kept only if the channel still exists, allows previous
                            // access and the current profile may watch it.
                            if (channel != null && channel.isAccessPrevious() && channel.getCurProfileAccessory()) {
                                item.startDate = epg.epg.getStartDate();
                                item.endDate = epg.epg.getEndDate();
                                item.channelName = channel.channel.getName();
                                positions.add(item);
                            }
                        }
                        break;

                }
            }
        }
        return positions;
    }

    /**
     * Unlike loadPositions, this sets only the start date. It returns the item even when its movie
     * or programme cannot be resolved or the channel fails the checks.
     */
    public MediaPositionDomain loadPosition() {
        if (id == 0) {
            return null;
        }

        MediaPositionDomain item = MediaPositionDomain.loadLastMediaPosition(getContext().getContentResolver(), id);
        if (item == null) {
            return null;
        }
        ContentResolver cr = getContext().getContentResolver();
        if (item.contentType == null) {
            // An item without a content type is returned as loaded, with no dates or channel name
            // filled in.
            return item;
        }
        switch (item.contentType) {
            case VIDEOMOVIE:
                MetaContentDomain mt = MetaContentDomain.load(cr, item.id);
                if (mt != null) {
                    item.startDate = mt.metaContent.getStartDate();
                }
                break;
            case PROGRAM:
                EPGDomain epg = ChannelWorker.getEpgById(cr, item.id);
                if (epg != null) {
                    ChannelDomain channel = ChannelDomain.load(cr, epg.epg.getChannelId());
                    if (channel != null && channel.isAccessPrevious() && channel.getCurProfileAccessory()) {
                        item.startDate = epg.epg.getStartDate();
                        item.channelName = channel.channel.getName();
                    }
                }
                break;
            default:
                break;
        }
        return item;
    }
}
