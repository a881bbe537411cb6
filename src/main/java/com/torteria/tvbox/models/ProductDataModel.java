/*
 * Product offer that adds a price, purchase options, a subscription flag and a validity end time
 * to the base fields, and decides which purchase button to show. These extra fields are set after
 * construction. Parceling appends them after the base fields, and the creator reads them back in
 * the same order once the Parcel constructor has read the base.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;

import java.util.List;
import java.util.Objects;

public class ProductDataModel extends ProductBaseDataModel {
    public enum PurchaseButton {
        SUBSCRIBE,
        UNSUBSCRIBE,
        NONE,
    }

    public String mPrice;
    public List<ProductPurchaseOption> mPurchaseOptions;
    public boolean mSubscribed;
    /**
     * Compared with System.currentTimeMillis(), so it is held in epoch milliseconds; it is 0 until
     * set.
     */
    public long mValidUntil;

    public ProductDataModel(final long id,
                            final String title,
                            final String description,
                            final String screenshot,
                            final String poster,
                            final String cover) {
        super(id, title, description, screenshot, poster, cover);
    }

    /**
     * Not subscribed gives SUBSCRIBE. Subscribed with mValidUntil still ahead of now gives NONE,
     * and subscribed with mValidUntil at or before now, including the default 0, gives
     * UNSUBSCRIBE. Example: with the clock at 1000 and mValidUntil 2000 the result is NONE; with
     * mValidUntil 500 it is UNSUBSCRIBE.
     */
    public final PurchaseButton getPurchaseButton() {
        return !mSubscribed ?
                PurchaseButton.SUBSCRIBE :
                (mValidUntil > System.currentTimeMillis() ?
                        PurchaseButton.NONE :
                        PurchaseButton.UNSUBSCRIBE);
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;
        final ProductDataModel dataModel = (ProductDataModel) obj;
        // mPrice may still be null here, as it is until set after construction.
        return Objects.equals(mPrice, dataModel.mPrice) &&
               Objects.equals(mPurchaseOptions, dataModel.mPurchaseOptions) &&
               mSubscribed == dataModel.mSubscribed && mValidUntil == dataModel.mValidUntil;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(), mPrice, mPurchaseOptions, mSubscribed, mValidUntil);
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ProductDataModel");
        sb.append("{mId=").append(mId);
        sb.append(", mTitle='").append(mTitle).append('\'');
        sb.append(", mDescription='").append(mDescription).append('\'');
        sb.append(", mScreenshot='").append(mScreenshot).append('\'');
        sb.append(", mPoster='").append(mPoster).append('\'');
        sb.append(", mCover='").append(mCover).append('\'');
        sb.append(", mPrice='").append(mPrice).append('\'');
        sb.append(", mPurchaseOptions=").append(mPurchaseOptions);
        sb.append(", mSubscribed=").append(mSubscribed);
        sb.append(", mValidUntil=").append(mValidUntil);
        sb.append('}');
        return sb.toString();
    }

    // region Parcelable

    @Override
    public final void writeToParcel(final Parcel out, final int flags) {
        super.writeToParcel(out, flags);

        out.writeString(mPrice);
        // writeTypedList writes a length of -1 for a null list, which createTypedArrayList reads
        // back as null, so an unset option list stays unset.
        out.writeTypedList(mPurchaseOptions);
        out.writeByte(mSubscribed ? (byte) 1 : (byte) 0);
        out.writeLong(mValidUntil);
    }

    public ProductDataModel(final Parcel in) {
        super(in);
    }

    public static final Creator<ProductDataModel> CREATOR = new Creator<>() {
        @Override
        public ProductDataModel createFromParcel(final Parcel in) {
            // Reads the base fields first, then price, options, flag and end time, in
            // writeToParcel's order.
            final ProductDataModel dataModel = new ProductDataModel(in);

            dataModel.mPrice = in.readString();
            dataModel.mPurchaseOptions = in.createTypedArrayList(ProductPurchaseOption.CREATOR);
            dataModel.mSubscribed = in.readByte() == 1;
            dataModel.mValidUntil = in.readLong();

            return dataModel;
        }

        @Override
        public ProductDataModel[] newArray(final int size) {
            return new ProductDataModel[size];
        }
    };

    // endregion
}
