/*
 * Product entry for a single channel, adding a subscription flag to the base fields. The flag is
 * not a constructor argument: it starts false and is set afterwards. When parceled, it is written
 * as one byte after the base fields and read back by the creator once the Parcel constructor has
 * consumed those fields.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;

import java.util.Objects;

public class ProductChannelDataModel extends ProductBaseDataModel {
    /**
     * Mutable but part of equals and hashCode, so changing it on an object used as a hash key
     * changes its hash.
     */
    public boolean mSubscribed;

    public ProductChannelDataModel(final long id,
                                   final String title,
                                   final String description,
                                   final String screenshot,
                                   final String poster,
                                   final String cover) {
        super(id, title, description, screenshot, poster, cover);
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // Base fields are compared first; the class check above guarantees the cast below
        // succeeds.
        if (!super.equals(obj)) return false;
        final ProductChannelDataModel dataModel = (ProductChannelDataModel) obj;
        return mSubscribed == dataModel.mSubscribed;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(), mSubscribed);
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ProductChannelDataModel");
        sb.append("{mId=").append(mId);
        sb.append(", mTitle='").append(mTitle).append('\'');
        sb.append(", mDescription='").append(mDescription).append('\'');
        sb.append(", mScreenshot='").append(mScreenshot).append('\'');
        sb.append(", mPoster='").append(mPoster).append('\'');
        sb.append(", mCover='").append(mCover).append('\'');
        sb.append(", mSubscribed=").append(mSubscribed);
        sb.append('}');
        return sb.toString();
    }

    // region Parcelable

    @Override
    public final void writeToParcel(final Parcel out, final int flags) {
        super.writeToParcel(out, flags);

        // Encoded as 1 for true and 0 for false.
        out.writeByte(mSubscribed ? (byte) 1 : (byte) 0);
    }

    public ProductChannelDataModel(final Parcel in) {
        super(in);
    }

    public static final Creator<ProductChannelDataModel> CREATOR = new Creator<>() {
        @Override
        public ProductChannelDataModel createFromParcel(final Parcel in) {
            // The Parcel constructor reads only the base fields, so the flag must be read right
            // after it, at the position writeToParcel put it.
            final ProductChannelDataModel dataModel = new ProductChannelDataModel(in);

            // Any byte other than 1 reads as false.
            dataModel.mSubscribed = in.readByte() == 1;

            return dataModel;
        }

        @Override
        public ProductChannelDataModel[] newArray(final int size) {
            return new ProductChannelDataModel[size];
        }
    };

    // endregion
}
