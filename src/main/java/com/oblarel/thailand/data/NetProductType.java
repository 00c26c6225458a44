/*
 * Holds a product type's id, name and English name, and passes it between Android components as a
 * Parcelable.
 */
package com.oblarel.thailand.data;

import android.os.Parcel;
import android.os.Parcelable;

public class NetProductType implements Parcelable {

    public String nameEn;
    public String name;
    public int id;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nameEn);
        dest.writeString(this.name);
        dest.writeInt(this.id);
    }

    public NetProductType() {
    }

    /**
     * Reads nameEn, then name, then id, which matches writeToParcel's order. The two methods must
     * change together, or values land in the wrong fields.
     */
    protected NetProductType(Parcel in) {
        this.nameEn = in.readString();
        this.name = in.readString();
        this.id = in.readInt();
    }

    public static final Parcelable.Creator<NetProductType> CREATOR = new Parcelable.Creator<NetProductType>() {
        @Override
        public NetProductType createFromParcel(Parcel source) {
            return new NetProductType(source);
        }

        @Override
        public NetProductType[] newArray(int size) {
            return new NetProductType[size];
        }
    };
}
