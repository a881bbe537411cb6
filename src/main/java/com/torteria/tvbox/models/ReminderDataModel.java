/*
 * Pairs a reminder name with an EPG entry. It is Parcelable so it can cross component boundaries,
 * and a DataModel so lists can key it by id. The id is derived from the name at construction,
 * while equality and hashing rest on name and epg only.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;
import java.util.Random;

public class ReminderDataModel implements Parcelable, DataModel {

    /* DataModel implementation */
    @Override
    public final long getId() {
        return (long) reminderId;
    }

    /* Public */
    public String name = "";
    public int reminderId = 0;
    public EpgDataModel epg = null;

    /* Object implementation */
    @Override
    public final boolean equals(Object other) {
        if (other == null)
            return false;
        if (!(other instanceof ReminderDataModel))
            return false;
        final ReminderDataModel otherCast = (ReminderDataModel) other;
        if (Objects.equals(name, otherCast.name) == false)
            return false;
        if (Objects.equals(epg, otherCast.epg) == false)
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(name, epg);
    }

    /* Parcelable implementation */
    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedObject(epg, 0);
    }

    public static final Creator<ReminderDataModel> CREATOR = new Creator<>() {
        @Override
        @NonNull
        public final ReminderDataModel createFromParcel(Parcel source) {
            // Reads the name and then the typed epg, in write order, and passes them through the
            // public constructor, which recomputes reminderId from the name.
            return new ReminderDataModel(source.readString(), source.readTypedObject(EpgDataModel.CREATOR));
        }

        @Override
        @NonNull
        public final ReminderDataModel[] newArray(int size) {
            return new ReminderDataModel[size];
        }
    };

    /* Constructor */
    public ReminderDataModel(String name, EpgDataModel epg) {
        this.name = (name == null) ? ("") : (name);
        // An empty name gets a random id, drawn again on every construction, including when
        // unparceling. Otherwise the id is the name's String.hashCode, so "abc" gives 96354.
        if (TextUtils.isEmpty(this.name))
            reminderId = new Random().nextInt();
        else
            reminderId = this.name.hashCode();
        // A null epg, including one read back as null from a parcel, is replaced by a new
        // EpgDataModel.
        this.epg = (epg == null) ? (new EpgDataModel()) : (epg);
    }
}
