/*
 * A Parcelable with an empty payload: a bed type writes nothing and is rebuilt as a blank object.
 */
package com.oblarel.thailand.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bed type of a room offer; nothing reads its fields, so it carries none.
 */
public class NetBedType implements Parcelable {

    public NetBedType() {
    }

    /**
     * Reads nothing because writeToParcel writes nothing; any field added later must be written
     * and read in both places, in one order.
     */
    protected NetBedType(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NetBedType> CREATOR = new Creator<NetBedType>() {
        @Override
        public NetBedType createFromParcel(Parcel source) {
            return new NetBedType(source);
        }

        @Override
        public NetBedType[] newArray(int size) {
            return new NetBedType[size];
        }
    };
}
