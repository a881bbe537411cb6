/*
 * Holds one wishlist entry and lets it be passed as a Parcelable. An entry is a numeric stable id
 * plus a VOD reference (vod, provider and drama ids), a group reference (a string id), or both.
 * Equality and hashing cover every field. toString reports the VOD part when it is set, otherwise
 * the group part. Parceling writes the id, then the VOD part, then the group part, and the CREATOR
 * reads them back in that order, handing each part to its nested class's own CREATOR.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

public class WishlistItemDataModel implements DataModel, Parcelable {

    /**
     * getStableId returns this value widened to long. The no-argument constructor leaves it at
     * Integer.MAX_VALUE.
     */
    public int stableId;
    /**
     * Either part may be null. When both are set, toString reports only the VOD part.
     */
    public WishlistVodItemDataModel vodItem;
    public WishlistGroupDataModel groupItem;

    /**
     * Starts with id Integer.MAX_VALUE and no parts. CREATOR uses this constructor and then
     * overwrites every field from the parcel.
     */
    public WishlistItemDataModel() {
        this(Integer.MAX_VALUE, null, null);
    }

    public WishlistItemDataModel(int stableId, WishlistVodItemDataModel vodItem, WishlistGroupDataModel groupItem) {
        this.stableId = stableId;
        this.vodItem = vodItem;
        this.groupItem = groupItem;
    }

    @Override
    public final long getStableId() {
        return stableId;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof WishlistItemDataModel)) {
            return false;
        }
        WishlistItemDataModel another = (WishlistItemDataModel) object;
        // Two entries are equal only when their ids match and both parts match through
        // Objects.equals, so two null parts count as equal.
        if (stableId != another.stableId) {
            return false;
        }
        if (!Objects.equals(vodItem, another.vodItem)) {
            return false;
        }
        if (!Objects.equals(groupItem, another.groupItem)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hashes the same three fields that equals compares, so equal entries give equal hashes.
        return Objects.hash(stableId, vodItem, groupItem);
    }

    @NonNull
    @Override
    public final String toString() {
        // The VOD part takes precedence over the group part. An entry with neither prints type ???
        // and item NONE. The type labels are padded with spaces to a common width.
        String type = (vodItem != null) ? "VOD    " : (groupItem != null) ? "GROUP  " : "???    ";
        String text = (vodItem != null) ? vodItem.toString() : (groupItem != null) ? groupItem.toString() : "NONE";
        return ("[Type: " + type + " | StableId: " + stableId + " | Item: " + text + "]");
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(@NonNull Parcel out, int flags) {
        out.writeInt(stableId);
        // writeTypedObject writes a presence marker before the object, so a null part comes back
        // as null. The flags argument is not forwarded to the parts.
        out.writeTypedObject(vodItem, 0);
        out.writeTypedObject(groupItem, 0);
    }

    public static final Creator<WishlistItemDataModel> CREATOR = new Creator<WishlistItemDataModel>() {
        @Override
        public final WishlistItemDataModel createFromParcel(@NonNull Parcel in) {
            WishlistItemDataModel data = new WishlistItemDataModel();
            // Reads must follow writeToParcel's order exactly: int id, then the VOD part, then the
            // group part. Reordering either side would misread the parcel.
            data.stableId = in.readInt();
            data.vodItem = in.readTypedObject(WishlistVodItemDataModel.CREATOR);
            data.groupItem = in.readTypedObject(WishlistGroupDataModel.CREATOR);
            return data;
        }

        @Override
        public final WishlistItemDataModel[] newArray(int size) {
            return new WishlistItemDataModel[size];
        }
    };

    /**
     * VOD reference made of three integer ids. All three start at Integer.MAX_VALUE until set or
     * read from a parcel.
     */
    public static class WishlistVodItemDataModel implements Parcelable {

        public int vodId;
        public int providerId;
        public int dramaId;

        public WishlistVodItemDataModel() {
            vodId = Integer.MAX_VALUE;
            providerId = Integer.MAX_VALUE;
            dramaId = Integer.MAX_VALUE;
        }

        @Override
        public final boolean equals(Object object) {
            if (object == null) {
                return false;
            }
            if (!(object instanceof WishlistVodItemDataModel)) {
                return false;
            }
            WishlistVodItemDataModel another = (WishlistVodItemDataModel) object;
            // Equal only when all three ids match.
            if (vodId != another.vodId) {
                return false;
            }
            if (providerId != another.providerId) {
                return false;
            }
            if (dramaId != another.dramaId) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            return Objects.hash(vodId, providerId, dramaId);
        }

        @NonNull
        @Override
        public final String toString() {
            return ("Id: " + vodId + ", prividerId: " + providerId + ", dramaId:" + dramaId);
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(@NonNull Parcel out, int flags) {
            // The write order here must match createFromParcel: vodId, providerId, dramaId.
            out.writeInt(vodId);
            out.writeInt(providerId);
            out.writeInt(dramaId);
        }

        public static final Creator<WishlistVodItemDataModel> CREATOR = new Creator<WishlistVodItemDataModel>() {
            @Override
            public final WishlistVodItemDataModel createFromParcel(@NonNull Parcel in) {
                WishlistVodItemDataModel data = new WishlistVodItemDataModel();
                data.vodId = in.readInt();
                data.providerId = in.readInt();
                data.dramaId = in.readInt();
                return data;
            }

            @Override
            public final WishlistVodItemDataModel[] newArray(int size) {
                return new WishlistVodItemDataModel[size];
            }
        };
    }

    /**
     * Group reference holding a single string id, which is null until set.
     */
    public static class WishlistGroupDataModel implements Parcelable {

        public String groupId;

        public WishlistGroupDataModel() {
            groupId = null;
        }

        @Override
        public final boolean equals(Object object) {
            if (object == null) {
                return false;
            }
            if (!(object instanceof WishlistGroupDataModel)) {
                return false;
            }
            WishlistGroupDataModel another = (WishlistGroupDataModel) object;
            // Objects.equals lets two groups with null ids compare equal.
            if (!Objects.equals(groupId, another.groupId)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            return Objects.hash(groupId);
        }

        @NonNull
        @Override
        public final String toString() {
            return "Id: " + groupId;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(@NonNull Parcel out, int flags) {
            // writeString and readString carry a null id through as null.
            out.writeString(groupId);
        }

        public static final Creator<WishlistGroupDataModel> CREATOR = new Creator<WishlistGroupDataModel>() {
            @Override
            public final WishlistGroupDataModel createFromParcel(@NonNull Parcel in) {
                WishlistGroupDataModel data = new WishlistGroupDataModel();
                data.groupId = in.readString();
                return data;
            }

            @Override
            public final WishlistGroupDataModel[] newArray(int size) {
                return new WishlistGroupDataModel[size];
            }
        };
    }
}
