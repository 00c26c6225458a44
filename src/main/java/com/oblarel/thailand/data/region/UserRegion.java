/*
 * A region record read from the location database and passed between Android components as a
 * Parcelable; hasChild and isChosen are display flags set while child regions are listed.
 */
package com.oblarel.thailand.data.region;

import android.os.Parcel;
import android.os.Parcelable;

public class UserRegion implements Parcelable {

    public int id;
    public String code;
    public String name;
    public String fullName;
    public String firstLetter;
    public String parentId;

    public boolean hasChild = false;
    public boolean isChosen = false;

    public UserRegion() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, code, name, parentId, firstLetter, fullName, then the two flags,
        // which differs from field declaration order; the Parcel constructor must read in exactly
        // this sequence.
        dest.writeInt(id);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(parentId);
        dest.writeString(firstLetter);
        dest.writeString(fullName);
        // Booleans go as single bytes, 1 or 0, and are read back as true for any nonzero byte.
        dest.writeByte(hasChild ? (byte) 1 : (byte) 0);
        dest.writeByte(isChosen ? (byte) 1 : (byte) 0);
    }

    protected UserRegion(Parcel in) {
        id = in.readInt();
        code = in.readString();
        name = in.readString();
        parentId = in.readString();
        firstLetter = in.readString();
        fullName = in.readString();
        hasChild = in.readByte() != 0;
        isChosen = in.readByte() != 0;
    }

    public static final Parcelable.Creator<UserRegion> CREATOR = new Parcelable.Creator<UserRegion>() {
        @Override
        public UserRegion createFromParcel(Parcel source) {
            return new UserRegion(source);
        }

        @Override
        public UserRegion[] newArray(int size) {
            return new UserRegion[size];
        }
    };

    @Override
    public String toString() {
        // A region named X with code 110000 gives
        // "com.oblarel.thailand.data.region.UserRegion_X_110000".
        return getClass().getName() + "_" + name + "_" + code;
    }
}
