/*
 * Describes one web view placement: id, layer, URL, pixel size, on-screen position and visibility.
 * Every field is final, so an instance cannot change after construction. The public constructor
 * always marks it visible, while the Parcel constructor restores visibility from the stream.
 * writeToParcel and that constructor share one field order.
 */
package com.torteria.tvbox.models;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Size;

import androidx.annotation.NonNull;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

public class WebViewDataModel implements DataModel, Parcelable {
    /* DataModel interface */
    @Override
    public final long getId() {
        return (long) refId;
    }

    /* Public */
    public final int refId;
    public final int layer;
    public final Point position;
    public final String url;
    public final Size size;
    /**
     * Only the Parcel constructor can set this to false.
     */
    public final boolean visible;

    /* Object overrides */
    @Override
    public final boolean equals (Object other) {
        if (this == other) return true;
        // instanceof is false for null, so a null argument reaches the final return false.
        if (other instanceof WebViewDataModel) {
            WebViewDataModel o = (WebViewDataModel)other;
            if (this.refId != o.refId)
                return false;
            if (this.layer != o.layer)
                return false;
            if (Objects.equals(url, o.url)==false)
                return false;
            if (Objects.equals(size, o.size)==false)
                return false;
            if (Objects.equals(position, o.position)==false)
                return false;
            if (visible != o.visible)
                return false;
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(refId, layer, url, size, position, visible);
    }

    /* Constructors */
    public WebViewDataModel(int refId,
                            int layer,
                            String url,
                            Size size,
                            Point position)
    {
        this.refId = refId;
        this.layer = layer;
        this.url = url;
        this.size = size;
        this.position = position;
        this.visible = true;
    }

    /* Parcelable implementation */
    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor. The Point is flattened to x then y, and
        // visibility is written as an int, 1 or 0, rather than a byte.
        dest.writeInt(this.refId);
        dest.writeInt(this.layer);
        dest.writeString(this.url);
        dest.writeSize(this.size);
        dest.writeInt(this.position.x);
        dest.writeInt(this.position.y);
        dest.writeInt(this.visible?1:0);
    }

    public WebViewDataModel(Parcel source) {
        this.refId = source.readInt();
        this.layer = source.readInt();
        this.url = source.readString();
        this.size = source.readSize();
        // Java evaluates arguments left to right, so x is read before y, matching the write order.
        this.position = new Point(source.readInt(), source.readInt());
        // Any stored value other than 1 reads as not visible.
        this.visible = source.readInt()==1;
    }

    public static final Creator<WebViewDataModel> CREATOR = new Creator<>() {
        @Override
        @NonNull
        public final WebViewDataModel createFromParcel(Parcel source) {
            return new WebViewDataModel(source);
        }

        @Override
        @NonNull
        public final WebViewDataModel[] newArray(int size) {
            return new WebViewDataModel[size];
        }
    };
}
