/*
 * Holds one recommended day itinerary, its image addresses and whether the user has picked it, and
 * copies all of it through a Parcel.
 */
package com.oblarel.thailand.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A recommended itinerary for a day in a city, from the content database.
 */
public class DestinationItinerary implements Parcelable {
    public long id;
    public String title;
    public String date;
    public List<String> imageUrls;
    public boolean selected;
    public String selectedNames;

    public DestinationItinerary() {
    }

    /**
     * Uses the same field order as writeToParcel; changing one side alone misreads every later
     * field.
     */
    protected DestinationItinerary(Parcel in) {
        id = in.readLong();
        title = in.readString();
        date = in.readString();
        // A null list written by writeStringList comes back as null here, not as an empty list.
        imageUrls = in.createStringArrayList();
        selected = in.readByte() != 0;
        selectedNames = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(date);
        dest.writeStringList(imageUrls);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(selectedNames);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DestinationItinerary> CREATOR = new Creator<DestinationItinerary>() {
        @Override
        public DestinationItinerary createFromParcel(Parcel source) {
            return new DestinationItinerary(source);
        }

        @Override
        public DestinationItinerary[] newArray(int size) {
            return new DestinationItinerary[size];
        }
    };
}
