/*
 * Describes a trailer reference: an id, an int kind, a title and item metadata. It can be
 * parcelled and listed by refId. It can be built field by field, filled empty by the Creator, or
 * derived from a VodItemDataModel.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

public class TrailerDataModel implements DataModel, Parcelable {
    /* DataModel implementation */
    @Override
    public final long getId() {
        return (long) refId;
    }

    /* Public */
    public int refId;

    public int kind;

    public String title;
    public ItemMetadataData metadata;

    /* Object implementation */
    @Override
    public final boolean equals(Object other) {
        if (other == null)
            return false;
        if (!(other instanceof TrailerDataModel))
            return false;

        final TrailerDataModel otherCast = (TrailerDataModel)other;
        if (refId != otherCast.refId)
            return false;
        if (kind != otherCast.kind)
            return false;
        if (Objects.equals(title, otherCast.title) == false)
            return false;
        if (Objects.equals(metadata, otherCast.metadata) == false)
            return false;

        return true;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(refId, kind, title, metadata);
    }

    @Override
    public final String toString() {
        // Takes the title from metadata rather than from the title field.
        return "[RefId => " + refId + " | Title => " + metadata.getTitle() + "]";
    }

    /* Parcelable implementation */
    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The order must match createFromParcel: refId, kind, title, then metadata.
        // writeTypedObject also writes a presence marker before the metadata.
        dest.writeInt(refId);
        dest.writeInt(kind);
        dest.writeString(title);
        dest.writeTypedObject(this.metadata, 0);
    }

    public static final Creator<TrailerDataModel> CREATOR = new Creator<>() {
        @Override
        @NonNull
        public final TrailerDataModel createFromParcel(Parcel source) {
            // Starts from the no-argument constructor, which leaves every field at 0 or null, then
            // fills each field in parcel order.
            final TrailerDataModel dataModel = new TrailerDataModel();
            dataModel.refId = source.readInt();
            dataModel.kind = source.readInt();
            dataModel.title = source.readString();
            dataModel.metadata = source.readTypedObject(ItemMetadataData.CREATOR);
            return dataModel;
        }

        @Override
        @NonNull
        public final TrailerDataModel[] newArray(int size) {
            return new TrailerDataModel[size];
        }
    };

    /* Constructors */
    public TrailerDataModel() {}

    /**
     * Replaces a null title with an empty string and null metadata with a new ItemMetadataData.
     */
    public TrailerDataModel(int refId, int kind, String title, ItemMetadataData metadata) {
        this.refId = refId;
        this.kind = kind;
        this.title = (title == null) ? ("") : (title);
        this.metadata = (metadata == null) ? (new ItemMetadataData()) : (metadata);
    }

    public TrailerDataModel(VodItemDataModel item) {
        // Maps the item's rating into kind and its first URL into title. An item with no non-empty
        // first URL yields null here, which the constructor turns into an empty title. The
        // metadata object is shared with the item, not copied.
        this(item.refId, item.rating, item.getFirstUrl(), item.metadata);
    }
}
