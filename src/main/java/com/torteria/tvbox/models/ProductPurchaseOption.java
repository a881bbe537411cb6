/*
 * Single purchase option for a product: a numeric id, which also serves as the stable id, plus a
 * price string. It has no declared constructor, so both fields are assigned after creation. The
 * creator does the same, reading id and then price from a parcel.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

public class ProductPurchaseOption implements DataModel, Parcelable {
    public long id;
    public String price;

    @Override
    public final long getStableId() { return id; }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        final ProductPurchaseOption that = (ProductPurchaseOption) obj;
        // price may still be null here, as it is until set after construction.
        return id == that.id && Objects.equals(price, that.price);
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields that equals compares.
        return Objects.hash(id, price);
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ProductPurchaseOption");
        sb.append("{mId=").append(id);
        sb.append(", mPrice='").append(price).append('\'');
        sb.append('}');
        return sb.toString();
    }

    // region Parcelable

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel out, final int flags) {
        // The order, id then price, must match the reads in the creator below.
        out.writeLong(id);
        out.writeString(price);
    }

    public static final Creator<ProductPurchaseOption> CREATOR = new Creator<>() {
        @Override
        public ProductPurchaseOption createFromParcel(final Parcel in) {
            final ProductPurchaseOption dataModel = new ProductPurchaseOption();

            dataModel.id = in.readLong();
            dataModel.price = in.readString();

            return dataModel;
        }

        @Override
        public ProductPurchaseOption[] newArray(final int size) {
            return new ProductPurchaseOption[size];
        }
    };

    // endregion
}
