/*
 * Wraps one of seven content kinds (live channel, EPG entry, timeshift, NPVR recording, VOD item,
 * group or trailer) behind a single type, so lists and players can handle them alike. Each
 * single-item constructor builds the stable id by OR-ing a kind mask into the top hex digit of
 * that item's own id. This keeps ids of different kinds apart as long as the item id leaves the
 * top four bits clear. The has* predicates test which item field is set. Equality, hashing and
 * parceling all cover the stable id plus all seven item fields, and the Parcel constructor must
 * read them in exactly the order writeToParcel writes them.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.torteria.tvbox.common.DataModel;

import java.util.ArrayList;
import java.util.Objects;

public class PlayableItemDataModel implements DataModel, Parcelable {

    /*
     * Holds one playable item (channel, epg, timeshift, npvr, vod item, group or trailer)
     * and gives type-agnostic access to it. The top bits of the stable id encode the item type.
     */

    public long stableId;

    public final ChannelDataModel channel;
    public final EpgDataModel epg;
    public final TimeshiftDataModel timeshift;
    public final NpvrDataModel npvr;

    public PlayableItemDataModel() {
        // Empty holder with no item set, so every has* check is false, getItemId returns
        // Long.MAX_VALUE and toString reports type ???. The stable id is Integer.MAX_VALUE widened
        // to a long, whose top digit matches none of the kind masks.
        this(Integer.MAX_VALUE, null, null, null, null, null, null, null);
    }

    /**
     * General constructor that every other constructor delegates to; it stores the arguments as
     * given and does not check that only one item is set or that stableId agrees with the item
     * kind.
     */
    public PlayableItemDataModel(long stableId,
                                          ChannelDataModel channel,
                                          EpgDataModel epg,
                                          TimeshiftDataModel timeshift,
                                          NpvrDataModel npvr,
                                          VodItemDataModel vodItem,
                                          GroupDataModel group,
                                          TrailerDataModel trailer) {
        this.stableId = stableId;
        this.channel = channel;
        this.epg = epg;
        this.timeshift = timeshift;
        this.npvr = npvr;

        this.vodItem = vodItem;
        this.group = group;

        this.trailer = trailer;
    }

    public PlayableItemDataModel(ChannelDataModel item) {
        // Example: a channel with id 5 gets stable id 0x1000_0000_0000_0005; the OR only adds the
        // mask, so the low bits keep the source id.
        this(STABLE_ID_MASK_LIVE | item.id, item, null, null, null, null, null, null);
    }

    public PlayableItemDataModel(EpgDataModel item) {
        // EPG, timeshift and NPVR items contribute their own stable id as the low part rather than
        // a raw id field.
        this(STABLE_ID_MASK_EPG | item.getStableId(), null, item, null, null, null, null, null);
    }

    public PlayableItemDataModel(TimeshiftDataModel item) {
        this(STABLE_ID_MASK_TIMESHIFT | item.getStableId(), null, null, item, null, null, null, null);
    }

    public PlayableItemDataModel(NpvrDataModel item) {
        this(STABLE_ID_MASK_NPVR | item.getStableId(), null, null, null, item, null, null, null);
    }

    public PlayableItemDataModel(VodItemDataModel item) {
        // VOD and trailer items use refId and groups use numericId as the low part; a VOD item and
        // a trailer with the same refId still differ, by mask digit 5 versus 7.
        this(STABLE_ID_MASK_VOD | item.refId, null, null, null, null, item, null, null);
    }

    public PlayableItemDataModel(GroupDataModel item) {
        this(STABLE_ID_MASK_GROUP | item.numericId, null, null, null, null, null, item, null);
    }

    public PlayableItemDataModel(TrailerDataModel item) {
        this(STABLE_ID_MASK_TRAILER | item.refId, null, null, null, null, null, null, item);
    }

    /**
     * Kind tags occupy the top hex digit with values 1 to 7, leaving the remaining 60 bits for the
     * source id.
     */
    public static final long STABLE_ID_MASK_LIVE = 0x1000_0000_0000_0000L;
    public static final long STABLE_ID_MASK_EPG = 0x2000_0000_0000_0000L;
    public static final long STABLE_ID_MASK_TIMESHIFT = 0x3000_0000_0000_0000L;
    public static final long STABLE_ID_MASK_NPVR = 0x4000_0000_0000_0000L;
    public static final long STABLE_ID_MASK_VOD = 0x5000_0000_0000_0000L;
    public static final long STABLE_ID_MASK_GROUP = 0x6000_0000_0000_0000L;
    public static final long STABLE_ID_MASK_TRAILER = 0x7000_0000_0000_0000L;

    public PlayableItemDataModel(PlayableItemDataModel fromModel) {
        // Builds new instances of whichever items are set and keeps null for the rest. For the VOD
        // item the url list goes into a new ArrayList and the metadata into a new
        // ItemMetadataData. Its prices, and all of the group's fields including metadata, are
        // handed on as they are, without being wrapped in new objects here.
        this(fromModel.stableId,
            fromModel.channel == null ? null : new ChannelDataModel(fromModel.channel),
            fromModel.epg == null ? null : new EpgDataModel(fromModel.epg),
            fromModel.timeshift == null ? null : new TimeshiftDataModel(Objects.requireNonNull(fromModel.timeshift)),
            fromModel.npvr == null ? null : new NpvrDataModel(fromModel.npvr),
            fromModel.vodItem == null ? null : new VodItemDataModel(fromModel.vodItem.refId,
                fromModel.vodItem.code,
                fromModel.vodItem.slug,
                fromModel.vodItem.summary,
                new ArrayList<>(fromModel.vodItem.urls),
                fromModel.vodItem.duration,
                new ItemMetadataData(fromModel.vodItem.metadata),
                fromModel.vodItem.rentable,
                fromModel.vodItem.rating,
                fromModel.vodItem.type,
                fromModel.vodItem.prices
            ),
            fromModel.group == null ? null : new GroupDataModel(fromModel.group.id,
                fromModel.group.logoUrl,
                fromModel.group.metadata,
                fromModel.group.altTemplateType,
                fromModel.group.templateType,
                fromModel.group.groupType
            ),
            fromModel.trailer == null ? null : new TrailerDataModel(fromModel.trailer.refId,
                fromModel.trailer.kind,
                fromModel.trailer.title,
                new ItemMetadataData(fromModel.trailer.metadata)
            )
        );
    }

    public final VodItemDataModel vodItem;
    public final GroupDataModel group;

    public final boolean hasGroup() {
        return group != null;
    }

    public final boolean hasVodItem() {
        return vodItem != null;
    }

    public final TrailerDataModel trailer;

    public final boolean hasTrailer() {
        return trailer != null;
    }

    @Override
    public final long getStableId() {
        return this.stableId;
    }

    /**
     * Checks items in the order channel, EPG, timeshift, NPVR. A channel gives its id, an EPG
     * entry gives the id of its channel, and timeshift and NPVR give their own ids. VOD, group and
     * trailer items, and the empty holder, fall through to Long.MAX_VALUE as the no-id value.
     */
    public final long getItemId() {
        if (hasChannel()) {
            return channel.id;
        } else if (hasEpg()) {
            return epg.channelId;
        } else if (hasTimeshift()) {
            return timeshift.id;
        } else if (hasNpvr()) {
            return npvr.id;
        }

        return Long.MAX_VALUE;
    }

    /**
     * Only VOD items carry this id; every other kind returns Integer.MAX_VALUE.
     */
    public final int getVodItemId() {
        if(hasVodItem()) return this.vodItem.refId;
        return Integer.MAX_VALUE;
    }

    public final boolean hasChannel() {
        return channel != null;
    }

    public final boolean hasEpg() {
        return epg != null;
    }

    public final boolean hasTimeshift() {
        return timeshift != null;
    }

    public final boolean hasNpvr() {
        return npvr != null;
    }

    public final boolean hasRecording() {
        return hasTimeshift() || hasNpvr();
    }

    public final boolean hasChannelOrEpg() {
        return hasChannel() || hasEpg();
    }

    /**
     * Covers only the four TV kinds, so a holder with just a VOD item, group or trailer reports
     * false.
     */
    public final boolean hasPlayableContent() {
        return hasChannelOrEpg() || hasTimeshift() || hasNpvr();
    }

    public final boolean hasChannelEpgOrTimeshift() {
        return hasChannel() || hasEpg() || hasTimeshift();
    }

    /**
     * True for any set EPG, NPVR or timeshift item regardless of its times; a plain channel alone
     * gives false.
     */
    public final boolean isCatchUpAvailable() {
        return hasEpg() || hasNpvr() || hasTimeshift();
    }

    /**
     * False without an EPG entry; otherwise true only while startTime is greater than
     * System.currentTimeMillis().
     */
    public final boolean isEpgAiring() {
        if (epg == null) return false;
        return epg.startTime > System.currentTimeMillis();
    }

    @Override
    public final String toString() {
        // Labels the holder by the first set item in the order channel, EPG, timeshift, NPVR, VOD,
        // group, trailer, so a holder with several items set shows only the first.
        if (hasChannel()) {
            return "[Type: LIVE    | StableId: "+getStableId()+" | Item: "+ this.channel.toString() +"]";
        } else if (hasEpg()){
            return "[Type: CATCHUP | StableId: "+getStableId()+" | Item: "+this.epg.toString()+"]";
        } else if (hasTimeshift()){
            return "[Type: TSHIFT  | StableId: "+getStableId()+" | Item: "+this.timeshift.toString()+"]";
        } else if (hasNpvr()){
            return "[Type: NPVR    | StableId: "+getStableId()+" | Item: "+this.npvr.toString()+"]";
        } else if (hasVodItem()){
            return "[Type: VOD     | StableId: "+getStableId()+" | Item: "+this.vodItem.toString()+"]";
        } else if (hasGroup()){
            return "[Type: GROUP   | StableId: "+getStableId()+" | Item: "+this.group.toString()+"]";
        } else if (hasTrailer()){
            return "[Type: TRAILER | StableId: "+getStableId()+" | Item: "+this.trailer.toString()+"]";
        }   else {
            return "[Type: ???     | StableId: "+getStableId()+" | Item: NONE]";
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null) return false;
        if (!(other instanceof PlayableItemDataModel)) return false;

        PlayableItemDataModel otherElement = (PlayableItemDataModel) other;

        // Compares the stable id first, then every item field with null-safe Objects.equals. Two
        // holders therefore match only when the same kinds are set and each pair of items is
        // equal.
        if (this.stableId != otherElement.stableId) return false;
        if (!Objects.equals(this.channel, otherElement.channel)) return false;
        if (!Objects.equals(this.epg, otherElement.epg)) return false;
        if (!Objects.equals(this.timeshift, otherElement.timeshift)) return false;
        if (!Objects.equals(this.npvr, otherElement.npvr)) return false;

        if (!Objects.equals(this.vodItem, otherElement.vodItem)) return false;
        if (!Objects.equals(this.group, otherElement.group)) return false;
        if (!Objects.equals(this.trailer, otherElement.trailer)) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        // Hashes the same eight values that equals compares, so equal holders get equal hash
        // codes.
        return Objects.hash(this.stableId,
                this.channel,
                this.epg,
                this.timeshift,
                this.npvr,
                this.vodItem,
                this.group,
                this.trailer
        );
    }

    // implementation of Parcelable interface

    public PlayableItemDataModel(Parcel in){
        // Reads in writeToParcel's order: stable id, then channel, EPG, timeshift, NPVR, VOD,
        // group, trailer. readTypedObject returns null where a null item was written, so unset
        // kinds stay unset.
        this.stableId = in.readLong();
        this.channel = in.readTypedObject(ChannelDataModel.CREATOR);
        this.epg = in.readTypedObject(EpgDataModel.CREATOR);
        this.timeshift = in.readTypedObject(TimeshiftDataModel.CREATOR);
        this.npvr = in.readTypedObject(NpvrDataModel.CREATOR);
        this.vodItem = in.readTypedObject(VodItemDataModel.CREATOR);
        this.group = in.readTypedObject(GroupDataModel.CREATOR);
        this.trailer = in.readTypedObject(TrailerDataModel.CREATOR);
    }

    @Override
    public final int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // writeTypedObject records a null marker for unset items. Reordering or adding a field
        // here requires the same change in the Parcel constructor.
        out.writeLong(this.getStableId());
        out.writeTypedObject(this.channel, 0);
        out.writeTypedObject(this.epg, 0);
        out.writeTypedObject(this.timeshift, 0);
        out.writeTypedObject(this.npvr, 0);

        out.writeTypedObject(this.vodItem, 0);
        out.writeTypedObject(this.group, 0);

        out.writeTypedObject(this.trailer, 0);

    }

    /**
     * Rebuilds holders through the Parcel constructor; newArray only allocates, leaving every slot
     * null.
     */
    public static final Parcelable.Creator<PlayableItemDataModel> CREATOR
        = new Parcelable.Creator<>() {
        @Override
        public final PlayableItemDataModel createFromParcel(Parcel in) { return new PlayableItemDataModel(in); }

        @Override
        public final PlayableItemDataModel[] newArray(int size) { return new PlayableItemDataModel[size]; }
    };
}
