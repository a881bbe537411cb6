/*
 * Describes one video-on-demand catalogue entry: identifiers, text, playback URLs, duration,
 * metadata, a rental flag, a rating, a kind and a price list. The main constructor normalizes all
 * values, and the other two constructors call it; it turns null strings into empty strings and
 * null lists into empty ones. writeToParcel and CREATOR share one fixed field order, and equals
 * and hashCode cover every field.
 */
package com.torteria.tvbox.models;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torteria.tvbox.common.DataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Класс для хранения информации об элементе медиа-списка.
 * <strong>НЕ</strong> является иммутабельным, так что можно менять свободно его поля.
 */
public class VodItemDataModel implements DataModel, Parcelable {
    /* DataModel implementation */
    @Override
    public final long getId() {
        return (long) refId;
    }

    /* Public */
    public int refId = Integer.MAX_VALUE;
    public String code = null;
    public String slug = null;
    public String summary = null;
    /**
     * A raw list whose elements getFirstUrl reads as String, and which is parcelled with
     * writeStringList.
     */
    public List urls = null;
    public long duration = 0;
    public ItemMetadataData metadata = null;
    public boolean rentable = false;
    /**
     * Copied into a TrailerDataModel's kind when a trailer is built from this item.
     */
    public int rating = -1;
    public Type type = null;
    /**
     * A raw list holding price entries, which createFromParcel reads back as
     * VodItemPriceDataModel.
     */
    public List prices = null;

    public enum Type {
        S_VOD, T_VOD, NONE
    }

    /**
     * Returns the first URL only when it is a non-empty string. An empty list or an empty first
     * entry gives null, and later entries are never checked, so ["", "b"] gives null.
     */
    public final String getFirstUrl() {
        if (urls.size() > 0 && (TextUtils.isEmpty((String) urls.get(0)) == false))
            return (String) urls.get(0);
        return null;
    }

    /* Object implementation */
    @Override
    public final boolean equals(Object other) {
        // Compares every field: lists and metadata through their own equals, and type by enum
        // identity.
        if (other == null)
            return false;
        if (!(other instanceof VodItemDataModel))
            return false;
        final VodItemDataModel otherCast = (VodItemDataModel) other;
        if (refId != otherCast.refId)
            return false;
        if (Objects.equals(code, otherCast.code) == false)
            return false;
        if (Objects.equals(slug, otherCast.slug) == false)
            return false;
        if (Objects.equals(summary, otherCast.summary) == false)
            return false;
        if (Objects.equals(urls, otherCast.urls) == false)
            return false;
        if (duration != otherCast.duration)
            return false;
        if (Objects.equals(metadata, otherCast.metadata) == false)
            return false;
        if (rentable != otherCast.rentable)
            return false;
        if (rating != otherCast.rating)
            return false;
        if (type != otherCast.type)
            return false;
        if (Objects.equals(prices, otherCast.prices) == false)
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(
                refId,
                code,
                slug,
                summary,
                urls,
                duration,
                metadata,
                rentable,
                rating,
                type,
                prices
        );
    }

    @Override
    public final String toString() {
        return "[RefId => " + refId + " | Title => " + metadata.getTitle() + "]";
    }

    /* Parcelable implementation */
    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The order must match createFromParcel. The type is written by name and restored with
        // Type.valueOf, so the enum constant names are part of the parcel format.
        dest.writeInt(refId);
        dest.writeString(code);
        dest.writeString(slug);
        dest.writeString(summary);
        dest.writeStringList(urls);
        dest.writeLong(duration);
        dest.writeTypedObject(this.metadata, 0);
        dest.writeByte((byte)(rentable?1:0));
        dest.writeInt(rating);
        dest.writeString(type.name());
        dest.writeList(prices);
    }

    public static final Creator<VodItemDataModel> CREATOR = new Creator<>() {
        @Override
        @NonNull
        public final VodItemDataModel createFromParcel(Parcel source) {
            // Begins from the default instance, then overwrites each field in write order. urls
            // and prices get fresh ArrayLists for the read methods to fill.
            VodItemDataModel data = new VodItemDataModel();
            data.refId = source.readInt();
            data.code = source.readString();
            data.slug = source.readString();
            data.summary = source.readString();
            data.urls = new ArrayList();
            source.readStringList(data.urls);
            data.duration = source.readLong();
            data.metadata = source.readTypedObject(ItemMetadataData.CREATOR);
            data.rentable = source.readByte() > 0 ? true : false;
            data.rating = source.readInt();
            data.type = Type.valueOf(source.readString());
            data.prices = new ArrayList();
            // From API 33 (TIRAMISU) the readList overload that takes the element class is used;
            // older releases use the form that takes only a class loader.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                source.readList(data.prices, VodItemPriceDataModel.class.getClassLoader(), VodItemPriceDataModel.class);
            } else {
                source.readList(data.prices, VodItemPriceDataModel.class.getClassLoader());
            }
            return data;
        }

        @Override
        @NonNull
        public final VodItemDataModel[] newArray(int size) {
            return new VodItemDataModel[size];
        }
    };

    /* Constructors */
    public VodItemDataModel() {
        // The nulls and the sentinel values Integer.MAX_VALUE and -1 pass through the main
        // constructor. The result holds empty strings, empty lists, fresh metadata and type S_VOD.
        this(Integer.MAX_VALUE, null, null, null, null, 0, null, false, -1, null, null);
    }

    /**
     * Дублировать предыдущий объект, но поменять некоторые атрибуты.
     * @param other Предыдущий объект для дублирования.
     * @param summaryTextualId Новый slug
     * @param summaryText Новый summary
     */
    public VodItemDataModel(VodItemDataModel other, String summaryTextualId, String summaryText) {
        // urls and metadata are copied into new objects, but prices is passed as the same list
        // object, so both items share one price list.
        this(
                other.refId,
                other.code,
                summaryTextualId,
                summaryText,
                new ArrayList(other.urls),
                other.duration,
                new ItemMetadataData(other.metadata),
                other.rentable,
                other.rating,
                other.type,
                other.prices
        );
    }

    /**
     * Lists are stored by reference, not copied, so the caller's list and this item stay linked.
     * rating is stored without any check.
     */
    public VodItemDataModel(int refId,
                            String code,
                            String slug,
                            String summary,
                            List urls,
                            long duration,
                            ItemMetadataData metadata,
                            boolean rentable,
                            int rating,
                            Type type,
                            List prices) {
        this.refId = refId;
        this.code = (code == null) ? ("") : (code);
        this.slug = (slug == null) ? ("") : (slug);
        this.summary = (summary == null) ? ("") : (summary);
        this.urls = (urls == null) ? (new ArrayList()) :  (urls);
        // A negative duration becomes 0, so -30 stores 0.
        this.duration = (duration >= 0) ? (duration) : (0);
        this.metadata = (metadata == null) ? (new ItemMetadataData()) : (metadata);
        this.rentable = rentable;
        this.rating = rating;
        // A null type becomes S_VOD, which keeps type.name() in writeToParcel working for
        // constructed instances.
        this.type = (type == null) ? (Type.S_VOD) : (type);
        this.prices = (prices == null) ? (new ArrayList()) : (prices);
    }
}
