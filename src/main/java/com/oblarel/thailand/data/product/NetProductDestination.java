/*
 * Carries a destination's id and name between Android components. It writes both into a Parcel and
 * rebuilds them through CREATOR.
 */
package com.oblarel.thailand.data.product;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A destination that travel products can be filtered by.
 */
public class NetProductDestination implements Parcelable {
    public long id;
    public String name;

    public NetProductDestination() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: the long id, then the name.
     * Changing one order without the other scrambles the values.
     */
    protected NetProductDestination(Parcel in) {
        id = in.readLong();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NetProductDestination> CREATOR = new Creator<NetProductDestination>() {
        @Override
        public NetProductDestination createFromParcel(Parcel source) {
            return new NetProductDestination(source);
        }

        @Override
        public NetProductDestination[] newArray(int size) {
            return new NetProductDestination[size];
        }
    };
}
