/*
 * Describes one place: its ids, names, covers, position, cost, time needs, booking data and
 * contact details. It is copied through a Parcel so a place can be handed on whole. The Parcel
 * constructor and writeToParcel walk the same 41 fields in the same order; overviews is the only
 * field they skip.
 */
package com.oblarel.thailand.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A place. id is the local row id, netId the server's place id. timeType is the part of the day
 * it is planned for ("am", "pm", "night", "hotel", ...). The parcel carries every field but the
 * overviews.
 */
public class NetPoi implements Parcelable {
    public long id;
    public long netId;
    public long encryptId;
    public String name;
    public String englishName;
    public String cover;
    public String smallCover;
    public List<String> covers;
    public String recommendReason;
    public String recommendTime;
    public String transportation;
    public String timeType;
    public double latitude;
    public double longitude;
    public int category;
    public double fee;
    public String currency;
    /**
     * maxConsumingTime and minConsumingTime are ints, while timeConsuming is a separate string;
     * the class does not derive one from the other.
     */
    public int maxConsumingTime;
    public int minConsumingTime;
    public String timeConsuming;
    public boolean canBook;
    public int stars;
    public boolean isBooking;
    public String bookingWebsite;
    public boolean hotelTransfer;
    public String region;
    public long productId;
    /**
     * tel is a string and telphone is a long; both are parcelled, and nothing here keeps them in
     * step.
     */
    public String tel;
    public String description;
    public String address;
    public String website;
    public String openingTime;
    public String arrivalType;
    public long telphone;
    public int type;
    public double distance;
    public int percentage;
    public boolean isNearby;
    public boolean prefered;
    public boolean isToped;
    /**
     * travelTime is a flag, parcelled as one byte like the other booleans.
     */
    public boolean travelTime;
    /**
     * Not parcelled: a NetPoi rebuilt from a Parcel has null overviews even when the sender's list
     * was filled.
     */
    public List<NetOverview> overviews;

    public NetPoi() {
    }

    /**
     * The order must match writeToParcel field for field. Inserting a field on one side only
     * shifts every value after it and can make a read hit the wrong type.
     */
    protected NetPoi(Parcel in) {
        id = in.readLong();
        netId = in.readLong();
        encryptId = in.readLong();
        name = in.readString();
        englishName = in.readString();
        cover = in.readString();
        smallCover = in.readString();
        // Returns null when the sender's covers was null, since writeStringList(null) writes a
        // length of -1.
        covers = in.createStringArrayList();
        recommendReason = in.readString();
        recommendTime = in.readString();
        transportation = in.readString();
        timeType = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        category = in.readInt();
        fee = in.readDouble();
        currency = in.readString();
        maxConsumingTime = in.readInt();
        minConsumingTime = in.readInt();
        timeConsuming = in.readString();
        // Each boolean comes back from a single byte: any nonzero byte is true, and the writer
        // only emits 1 or 0.
        canBook = in.readByte() != 0;
        stars = in.readInt();
        isBooking = in.readByte() != 0;
        bookingWebsite = in.readString();
        hotelTransfer = in.readByte() != 0;
        region = in.readString();
        productId = in.readLong();
        tel = in.readString();
        description = in.readString();
        address = in.readString();
        website = in.readString();
        openingTime = in.readString();
        arrivalType = in.readString();
        telphone = in.readLong();
        type = in.readInt();
        distance = in.readDouble();
        percentage = in.readInt();
        isNearby = in.readByte() != 0;
        prefered = in.readByte() != 0;
        isToped = in.readByte() != 0;
        travelTime = in.readByte() != 0;
    }

    /**
     * Writes in declaration order from id to travelTime, skipping overviews. A new field must be
     * added here and at the same spot in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(netId);
        dest.writeLong(encryptId);
        dest.writeString(name);
        dest.writeString(englishName);
        dest.writeString(cover);
        dest.writeString(smallCover);
        dest.writeStringList(covers);
        dest.writeString(recommendReason);
        dest.writeString(recommendTime);
        dest.writeString(transportation);
        dest.writeString(timeType);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(category);
        dest.writeDouble(fee);
        dest.writeString(currency);
        dest.writeInt(maxConsumingTime);
        dest.writeInt(minConsumingTime);
        dest.writeString(timeConsuming);
        dest.writeByte((byte) (canBook ? 1 : 0));
        dest.writeInt(stars);
        dest.writeByte((byte) (isBooking ? 1 : 0));
        dest.writeString(bookingWebsite);
        dest.writeByte((byte) (hotelTransfer ? 1 : 0));
        dest.writeString(region);
        dest.writeLong(productId);
        dest.writeString(tel);
        dest.writeString(description);
        dest.writeString(address);
        dest.writeString(website);
        dest.writeString(openingTime);
        dest.writeString(arrivalType);
        dest.writeLong(telphone);
        dest.writeInt(type);
        dest.writeDouble(distance);
        dest.writeInt(percentage);
        dest.writeByte((byte) (isNearby ? 1 : 0));
        dest.writeByte((byte) (prefered ? 1 : 0));
        dest.writeByte((byte) (isToped ? 1 : 0));
        dest.writeByte((byte) (travelTime ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createFromParcel runs the protected constructor; newArray lets Parcel build typed arrays.
     */
    public static final Creator<NetPoi> CREATOR = new Creator<NetPoi>() {
        @Override
        public NetPoi createFromParcel(Parcel source) {
            return new NetPoi(source);
        }

        @Override
        public NetPoi[] newArray(int size) {
            return new NetPoi[size];
        }
    };
}
