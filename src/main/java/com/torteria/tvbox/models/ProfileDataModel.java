/*
 * Holds one viewer profile's settings as a mutable object that can be passed between Android
 * components as a Parcel and listed through DataModel by its numeric id. The full constructor
 * normalizes its inputs, and the copy and no-argument constructors both go through it. The private
 * Parcel constructor rebuilds an instance in the same field order that writeToParcel uses.
 * Equality and hashing use one shared set of fields, so equal profiles always hash alike.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

public class ProfileDataModel implements Parcelable, DataModel {

    /* DataModel implementation */
    @Override
    public final long getId() {
        // Widens the int id without changing it, so the default id gives 2147483647.
        return (long) profileId;
    }

    /* Public */

    public int profileId = Integer.MAX_VALUE;
    public boolean isMaster = false;
    public AvatarDataModel avatar = new AvatarDataModel();
    public int age = -1;
    public String profileName = "";
    public String pin = "";
    public boolean canBuy = false;
    public long expiry = 0;
    public int sortOrder = Integer.MAX_VALUE;

    public boolean needsPinToLogin = false;

    /**
     * Clamps the value into 0..150: setAge(-3) stores 0 and setAge(200) stores 150. The
     * constructors store age unclamped, so the default -1 stays until this method is called.
     */
    public final void setAge(int age) {
        if (age < 0)
            this.age = 0;
        else
            this.age = Math.min(age, 150);
    }

    /* Object implementation */
    @Override
    public final boolean equals(Object other) {
        // Equality covers profileId, isMaster, age, profileName, pin, canBuy and needsPinToLogin.
        // Avatar, expiry and sortOrder do not affect it, which matches the fields hashCode uses.
        if (other == null)
            return false;
        if (!(other instanceof ProfileDataModel))
            return false;
        final ProfileDataModel otherCast = (ProfileDataModel) other;
        if (profileId != otherCast.profileId)
            return false;
        if (isMaster != otherCast.isMaster)
            return false;
        if (age != otherCast.age)
            return false;
        if (Objects.equals(profileName, otherCast.profileName) == false)
            return false;
        if (TextUtils.equals(pin, otherCast.pin) == false)
            return false;
        if (canBuy != otherCast.canBuy)
            return false;
        if (needsPinToLogin != otherCast.needsPinToLogin)
            return false;

        return true;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(profileId, isMaster, age, profileName, pin, canBuy, needsPinToLogin);
    }

    @Override
    public final String toString() {
        return   "[{ID: " + profileId + "}"
                + " {IsMaster: " + isMaster + "}"
                + " {Avatar: " + avatar.toString() + "}"
                + " {Age: " + age + "}"
                + " {ProfileName: " + profileName + "}"
                + " {PIN: " + pin + "}"
                + " {NeedsPinToLogin: " + needsPinToLogin + "}"
                + " {CanBuy: " + canBuy + "}]";
    }

    /* Parcelable implementation */
    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the private Parcel constructor exactly. Each boolean is
        // written as one byte, 1 or 0.
        dest.writeInt(profileId);
        dest.writeByte((byte) (isMaster?1:0));
        dest.writeInt(age);
        dest.writeString(profileName);
        dest.writeString(pin);
        dest.writeByte((byte) (canBuy?1:0));
        dest.writeInt(sortOrder);
        dest.writeByte((byte) (needsPinToLogin?1:0));
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ProfileDataModel> CREATOR = new Creator();
    /**
     * This constructor has no this(...) call, so the field initializers run first. Avatar becomes
     * a new AvatarDataModel and expiry becomes 0, since neither is in the parcel. The parcelled
     * fields are then read in the order they were written.
     */
    private ProfileDataModel(Parcel source) {
        profileId = source.readInt();
        isMaster = source.readByte() != 0;
        age = source.readInt();
        profileName = source.readString();
        pin = source.readString();
        canBuy = source.readByte() != 0;
        sortOrder = source.readInt();
        needsPinToLogin = source.readByte() > 0;
    }

    private static class Creator implements Parcelable.Creator<ProfileDataModel> {
        @Override
        @NonNull
        public final ProfileDataModel createFromParcel(Parcel source) {
            return new ProfileDataModel(source);
        }

        @Override
        @NonNull
        public final ProfileDataModel[] newArray(int size) {
            return new ProfileDataModel[size];
        }
    }

    /* Constructors */
    public ProfileDataModel(int profileId,
                            boolean isMaster,
                            AvatarDataModel avatar,
                            int age,
                            String profileName,
                            String pin,
                            boolean canBuy,
                            long expiry,
                            int sortOrder,
                            boolean needsPinToLogin) {
        this.profileId = profileId;
        this.isMaster = isMaster;
        // A new AvatarDataModel is always built, so the stored avatar is never the caller's
        // instance; a null avatar gives a fresh default.
        this.avatar = (avatar != null) ? (new AvatarDataModel(avatar)) : (new AvatarDataModel());
        this.age = age;
        this.profileName = (profileName == null) ? ("") : (profileName);
        // TextUtils.isEmpty covers both null and empty strings, so pin is never null after
        // construction.
        this.pin = (TextUtils.isEmpty(pin)) ? ("") : (pin);
        this.canBuy = canBuy;
        this.expiry = expiry;
        // A negative order falls back to the maximum, so -1 becomes 2147483647, the same value the
        // no-argument constructor uses.
        this.sortOrder = (sortOrder >= 0) ? (sortOrder) : (Integer.MAX_VALUE);
        this.needsPinToLogin = needsPinToLogin;
    }

    /**
     * Copies the source field by field through the main constructor, so the same normalization
     * applies to the copy.
     */
    public ProfileDataModel(ProfileDataModel other) {
        this(
                other.profileId,
                other.isMaster,
                new AvatarDataModel(other.avatar),
                other.age,
                other.profileName,
                other.pin,
                other.canBuy,
                other.expiry,
                other.sortOrder,
                other.needsPinToLogin
        );
    }

    /**
     * Builds an empty profile with id and sort order set to Integer.MAX_VALUE and age set to -1.
     */
    public ProfileDataModel() {
        this(
                Integer.MAX_VALUE,
                false,
                null,
                -1,
                "",
                "",
                false,
                0,
                Integer.MAX_VALUE,
                false
        );
    }
}
