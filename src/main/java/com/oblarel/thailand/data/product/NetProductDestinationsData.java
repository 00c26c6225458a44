/*
 * Holds two destination lists, destinations and hot_destinations, and carries both through Parcels
 * as typed lists of NetProductDestination.
 */
package com.oblarel.thailand.data.product;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NetProductDestinationsData implements Parcelable {
    public List<NetProductDestination> destinations;
    public List<NetProductDestination> hot_destinations;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both lists are written destinations first, then hot_destinations; the constructor reads
        // them back in that order using NetProductDestination.CREATOR.
        dest.writeTypedList(this.destinations);
        dest.writeTypedList(this.hot_destinations);
    }

    public NetProductDestinationsData() {
    }

    protected NetProductDestinationsData(Parcel in) {
        // A null list written by writeTypedList comes back as null, not as an empty list.
        this.destinations = in.createTypedArrayList(NetProductDestination.CREATOR);
        this.hot_destinations = in.createTypedArrayList(NetProductDestination.CREATOR);
    }

    public static final Parcelable.Creator<NetProductDestinationsData> CREATOR = new Parcelable.Creator<NetProductDestinationsData>() {
        @Override
        public NetProductDestinationsData createFromParcel(Parcel source) {
            return new NetProductDestinationsData(source);
        }

        @Override
        public NetProductDestinationsData[] newArray(int size) {
            return new NetProductDestinationsData[size];
        }
    };
}
