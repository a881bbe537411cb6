/*
 * Common base for product entries: an id plus a title, a description and three image URLs, with
 * the strings set to non-null by the field constructor. Subclasses add their own fields and extend
 * equals, hashCode and parceling. Their writeToParcel calls this one first, and their creators run
 * the Parcel constructor before reading their own fields, so the base fields always lead the
 * parcel.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

public abstract class ProductBaseDataModel implements DataModel, Parcelable {
    public final long mId;

    public final String mTitle;
    public final String mDescription;
    public final String mScreenshot;
    public final String mPoster;
    public final String mCover;

    public ProductBaseDataModel(final long id,
                                   final String title,
                                   final String description,
                                   final String screenshot,
                                   final String poster,
                                   final String cover) {
        mId = id;

        // Null and empty inputs both become the empty string, so objects built here never hold
        // null in these fields.
        mTitle = TextUtils.isEmpty(title)? "" : title;
        mDescription = TextUtils.isEmpty(description)? "" : description;
        mScreenshot = TextUtils.isEmpty(screenshot)? "" : screenshot;
        mPoster = TextUtils.isEmpty(poster)? "" : poster;
        mCover = TextUtils.isEmpty(cover)? "" : cover;
    }

    @Override
    public final long getStableId() {
        return mId;
    }

    /**
     * Returns the first non-empty image in the order screenshot, cover, poster, or an empty string
     * when none is set. For example, with no screenshot and both cover and poster set, it returns
     * the cover.
     */
    public final String getImage() {
        final String image;

        final String screenshot = mScreenshot;
        final String cover = mCover;
        final String poster = mPoster;

        if (!TextUtils.isEmpty(screenshot)) {
            image = screenshot;
        } else if (!TextUtils.isEmpty(cover)) {
            image = cover;
        } else if (!TextUtils.isEmpty(poster)) {
            image = poster;
        } else {
            image = "";
        }

        return image;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        // Uses getClass rather than instanceof, so a channel product and a regular product with
        // identical base fields are never equal.
        if (obj == null || getClass() != obj.getClass()) return false;
        final ProductBaseDataModel dataModel = (ProductBaseDataModel) obj;
        return mId == dataModel.mId &&
               Objects.equals(mTitle, dataModel.mTitle) &&
               Objects.equals(mDescription, dataModel.mDescription) &&
               Objects.equals(mScreenshot, dataModel.mScreenshot) &&
               Objects.equals(mPoster, dataModel.mPoster) &&
               Objects.equals(mCover, dataModel.mCover);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mId, mTitle, mDescription, mScreenshot, mPoster, mCover);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ProductBaseDataModel");
        sb.append("{mId=").append(mId);
        sb.append(", mTitle='").append(mTitle).append('\'');
        sb.append(", mDescription='").append(mDescription).append('\'');
        sb.append(", mScreenshot='").append(mScreenshot).append('\'');
        sb.append(", mPoster='").append(mPoster).append('\'');
        sb.append(", mCover='").append(mCover).append('\'');
        sb.append('}');
        return sb.toString();
    }

    // region Parcelable

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // Field order here must match the Parcel constructor below, and subclasses append their
        // fields after these.
        out.writeLong(mId);
        out.writeString(mTitle);
        out.writeString(mDescription);
        out.writeString(mScreenshot);
        out.writeString(mPoster);
        out.writeString(mCover);
    }

    /**
     * Reads the strings exactly as written; unlike the field constructor, it does not turn null
     * into an empty string.
     */
    public ProductBaseDataModel(final Parcel in){
        mId = in.readLong();
        mTitle = in.readString();
        mDescription = in.readString();
        mScreenshot = in.readString();
        mPoster = in.readString();
        mCover = in.readString();
    }

    public static final Creator<ProductBaseDataModel> CREATOR = new Creator<>() {
        @Override
        public ProductBaseDataModel createFromParcel(final Parcel in) {
            return null;
        }

        @Override
        public ProductBaseDataModel[] newArray(final int size) {
            return new ProductBaseDataModel[0];
        }
    };

    // endregion
}
