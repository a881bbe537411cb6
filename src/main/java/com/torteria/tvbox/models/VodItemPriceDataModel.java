/*
 * Holds one price entry as a code and an amount, both strings. It is Parcelable so it can travel
 * inside a VodItemDataModel's price list. The DataModel id comes from code alone, while equality
 * uses both fields.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

public class VodItemPriceDataModel implements DataModel, Parcelable {

    /* Public */
    public String code;
    public String amount;

    /* DataModel implementation */
    @Override
    public final long getId() {
        // Uses the String hash of code, widened to long. Two prices with the same code but
        // different amounts therefore share an id while staying unequal.
        return (long) code.hashCode();
    }

    /* Object implementation */
    @Override
    public final boolean equals(Object other) {
        // The identity check comes first; instanceof then also rejects null.
        if (this == other)
            return true;
        if (!(other instanceof VodItemPriceDataModel))
            return false;
        final VodItemPriceDataModel otherCast = (VodItemPriceDataModel) other;

        if (Objects.equals(code, otherCast.code) == false)
            return false;
        if (Objects.equals(amount, otherCast.amount) == false)
            return false;

        return true;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(code, amount);
    }

    /* Parcelable implementation */
    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(amount);
    }

    public static final Creator<VodItemPriceDataModel> CREATOR = new Creator<>() {
        @Override
        @NonNull
        public final VodItemPriceDataModel createFromParcel(Parcel source) {
            // Reads code and then amount, the same order writeToParcel uses.
            VodItemPriceDataModel dataModel = new VodItemPriceDataModel();
            dataModel.code = source.readString();
            dataModel.amount = source.readString();
            return dataModel;
        }

        @Override
        @NonNull
        public final VodItemPriceDataModel[] newArray(int size) {
            return new VodItemPriceDataModel[size];
        }
    };

    /* Constructors */
    public VodItemPriceDataModel() {
        // Both fields start as null and are meant to be set afterwards, as createFromParcel does.
        this.code = null;
        this.amount = null;
    }
}
