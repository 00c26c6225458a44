/*
 * Describes one user plan, linking its local row, its server copy and the recommended plan behind
 * it, plus its start and end cities and display data. writeToParcel and the Parcel constructor
 * copy every field in the same fixed order, so a plan can be passed whole in a Parcel.
 */
package com.oblarel.thailand.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's plan. id is the local row id, planNetId the server's plan id, planId the recommended
 * plan it came from.
 */
public class ItineraryPlan implements Parcelable {
    public long id;
    public String name;
    public long planNetId;
    public long planId;
    public long planTime;
    public int planType;
    public int itineraryType;
    public int state;
    public int orderCount;
    public String webviewUrl;
    public DestinationCity startCity;
    public DestinationCity endCity;
    public int count;
    public String shareId;
    public int category;
    public long createDate;
    public int type;
    public String cityNames;
    public String coverUrl;
    public boolean isLocal;
    public boolean isMtu;

    public ItineraryPlan() {
    }

    /**
     * The order here must mirror writeToParcel exactly, including the two nested cities in the
     * middle; a mismatch misreads everything after it.
     */
    protected ItineraryPlan(Parcel in) {
        id = in.readLong();
        name = in.readString();
        planNetId = in.readLong();
        planId = in.readLong();
        planTime = in.readLong();
        planType = in.readInt();
        itineraryType = in.readInt();
        state = in.readInt();
        orderCount = in.readInt();
        webviewUrl = in.readString();
        // Uses DestinationCity's class loader so the nested city can be rebuilt; a null city
        // written by writeParcelable reads back as null.
        startCity = in.readParcelable(DestinationCity.class.getClassLoader());
        endCity = in.readParcelable(DestinationCity.class.getClassLoader());
        count = in.readInt();
        shareId = in.readString();
        category = in.readInt();
        createDate = in.readLong();
        type = in.readInt();
        cityNames = in.readString();
        coverUrl = in.readString();
        isLocal = in.readByte() != 0;
        isMtu = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeLong(planNetId);
        dest.writeLong(planId);
        dest.writeLong(planTime);
        dest.writeInt(planType);
        dest.writeInt(itineraryType);
        dest.writeInt(state);
        dest.writeInt(orderCount);
        dest.writeString(webviewUrl);
        // Each city is written as its class name followed by its own writeToParcel output, so
        // DestinationCity's field order affects this parcel too.
        dest.writeParcelable(startCity, flags);
        dest.writeParcelable(endCity, flags);
        dest.writeInt(count);
        dest.writeString(shareId);
        dest.writeInt(category);
        dest.writeLong(createDate);
        dest.writeInt(type);
        dest.writeString(cityNames);
        dest.writeString(coverUrl);
        // Booleans go as single bytes, 1 for true.
        dest.writeByte((byte) (isLocal ? 1 : 0));
        dest.writeByte((byte) (isMtu ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ItineraryPlan> CREATOR = new Creator<ItineraryPlan>() {
        @Override
        public ItineraryPlan createFromParcel(Parcel source) {
            return new ItineraryPlan(source);
        }

        @Override
        public ItineraryPlan[] newArray(int size) {
            return new ItineraryPlan[size];
        }
    };
}
