/*
 * Carries one city of a plan either as a Parcel or through Java serialization. Its identity is the
 * server destination id alone, so local copies of the same city compare equal.
 */
package com.oblarel.thailand.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A city of a plan: start (type 1), transfer (2), stay (3) or end (4). id is the local row id,
 * destinationId the server's destination id (10 is the "other" city). Two cities are equal when
 * their destination ids are.
 */
public class DestinationCity implements Parcelable, Serializable {
    public long id;
    public long destinationId;
    public String name;
    public int dayCount;
    public int recommendCount;
    public int maxDays;
    public int minDays;
    public double latitude;
    public double longitude;
    public int sort;
    public String departureTime;
    public String arrivalTime;
    public long departureDate;
    public long arrivalDate;
    public int type;
    public boolean isDepartured;
    public boolean isTransfer;

    public DestinationCity() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or moving a field in
     * one method without the other shifts every later value.
     */
    protected DestinationCity(Parcel in) {
        id = in.readLong();
        destinationId = in.readLong();
        name = in.readString();
        dayCount = in.readInt();
        recommendCount = in.readInt();
        maxDays = in.readInt();
        minDays = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        sort = in.readInt();
        departureTime = in.readString();
        arrivalTime = in.readString();
        departureDate = in.readLong();
        arrivalDate = in.readLong();
        type = in.readInt();
        // Each boolean travels as a single byte, 1 for true and 0 for false.
        isDepartured = in.readByte() != 0;
        isTransfer = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(destinationId);
        dest.writeString(name);
        dest.writeInt(dayCount);
        dest.writeInt(recommendCount);
        dest.writeInt(maxDays);
        dest.writeInt(minDays);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(sort);
        dest.writeString(departureTime);
        dest.writeString(arrivalTime);
        dest.writeLong(departureDate);
        dest.writeLong(arrivalDate);
        dest.writeInt(type);
        dest.writeByte((byte) (isDepartured ? 1 : 0));
        dest.writeByte((byte) (isTransfer ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ignores id, name and dates: a city with local id 5 and one with id 9 are equal if both have
     * destinationId 10, so List.contains or remove matches either.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof DestinationCity && ((DestinationCity) o).destinationId == destinationId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the way Long.hashCode does, which keeps it consistent
        // with equals; destinationId 10 hashes to 10.
        return (int) (destinationId ^ (destinationId >>> 32));
    }

    /**
     * ItineraryPlan's readParcelable uses this to rebuild startCity and endCity.
     */
    public static final Creator<DestinationCity> CREATOR = new Creator<DestinationCity>() {
        @Override
        public DestinationCity createFromParcel(Parcel source) {
            return new DestinationCity(source);
        }

        @Override
        public DestinationCity[] newArray(int size) {
            return new DestinationCity[size];
        }
    };
}
