/*
 * Holds one travel option with its id, name and type, copied through a Parcel.
 */
package com.oblarel.thailand.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A travel option ("play") of the content database. type 0 is a day trip, 1 a week-long one.
 */
public class Options implements Parcelable {
    public long id;
    public String name;
    /**
     * Only 0 and 1 are described; nothing here rejects other values.
     */
    public int type;

    public Options() {
    }

    /**
     * Reads id, name and type in writeToParcel's order; a mismatch would misread the type number.
     */
    protected Options(Parcel in) {
        id = in.readLong();
        name = in.readString();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Options> CREATOR = new Creator<Options>() {
        @Override
        public Options createFromParcel(Parcel source) {
            return new Options(source);
        }

        @Override
        public Options[] newArray(int size) {
            return new Options[size];
        }
    };
}
