/*
 * Product group holding either a list of products or a list of channel products, with only an id
 * and title taken from the base; the other base strings become empty. The field constructor fills
 * one list. The parceled form carries both lists, and the creator restores each as written,
 * including null.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Objects;

public class ProductGroupDataModel extends ProductBaseDataModel {
    /**
     * After the field constructor exactly one of these is non-null; the parcel creator can restore
     * any combination.
     */
    public ArrayList<ProductDataModel> mProducts = null;
    public ArrayList<ProductChannelDataModel> mChannels = null;

    public ProductGroupDataModel(final long id,
                                 final String title,
                                 final ArrayList<ProductDataModel> products,
                                 final ArrayList<ProductChannelDataModel> channels) {
        super(id, title, null, null, null, null);

        // Products take precedence, so if both lists are given the channels are ignored. With
        // neither, mProducts becomes an empty list and mChannels stays null; for example, new
        // ProductGroupDataModel(1, "A", null, null) has zero products and no channel list.
        if (products != null) {
            mProducts = products;
        } else if (channels != null) {
            mChannels = channels;
        } else {
            mProducts = new ArrayList<>();
        }
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;
        final ProductGroupDataModel dataModel = (ProductGroupDataModel) obj;
        return Objects.equals(mProducts, dataModel.mProducts) &&
               Objects.equals(mChannels, dataModel.mChannels);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(), mProducts, mChannels);
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ProductGroupDataModel");
        sb.append("{mId=").append(mId);
        sb.append(", mTitle='").append(mTitle).append('\'');
        sb.append(", mDescription='").append(mDescription).append('\'');
        sb.append(", mScreenshot='").append(mScreenshot).append('\'');
        sb.append(", mPoster='").append(mPoster).append('\'');
        sb.append(", mCover='").append(mCover).append('\'');
        sb.append(", mProducts=").append(mProducts);
        sb.append(", mChannels=").append(mChannels);
        sb.append('}');
        return sb.toString();
    }

    // region Parcelable

    @Override
    public final void writeToParcel(final Parcel out, final int flags) {
        super.writeToParcel(out, flags);

        // Both lists are written even when one is null; a null list is written with length -1.
        out.writeTypedList(mProducts);
        out.writeTypedList(mChannels);
    }

    public ProductGroupDataModel(final Parcel in) {
        super(in);
    }

    public static final Creator<ProductGroupDataModel> CREATOR = new Creator<>() {
        @Override
        public ProductGroupDataModel createFromParcel(final Parcel in) {
            final ProductGroupDataModel dataModel = new ProductGroupDataModel(in);

            // Both lists are then replaced by what the parcel holds, so a list written as null
            // comes back null.
            dataModel.mProducts = null;
            dataModel.mChannels = null;

            dataModel.mProducts = in.createTypedArrayList(ProductDataModel.CREATOR);
            dataModel.mChannels = in.createTypedArrayList(ProductChannelDataModel.CREATOR);

            return dataModel;
        }

        @Override
        public ProductGroupDataModel[] newArray(final int size) {
            return new ProductGroupDataModel[size];
        }
    };

    // endregion
}
