package com.oblarel.thailand.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Parcels id, name, code, language, timezone and what the screens it is passed to read
 * (countryNetId, subtitle, version, dataUrl); every other field arrives at its default after
 * unparceling.
 */
public class NetCountry implements Parcelable{
    public long id;
    public String name;
    public String currency;
    public double latitude;
    public String nameEn;
    public String code;
    public String language;
    public List<DestinationCity> cities;
    public String flagUrl;
    public long updatedAt;
    public String timezone;
    public long countryNetId;
    public String subtitle;
    public String flowTips;
    public int tipsCount;
    public String localTime;
    public String imageUrl;
    public String version;
    public String dataUrl;

    public static final Creator CREATOR = new Creator() {
        @Override
        public NetCountry createFromParcel(Parcel parcel) {
            return new NetCountry(parcel);
        }

        @Override
        public NetCountry[] newArray(int i) {
            return new NetCountry[i];
        }
    };

    public NetCountry(){}

    /**
     * Reads must follow the exact order that writeToParcel writes: long id, then name, code,
     * language and timezone strings, then countryNetId, subtitle, version and dataUrl.
     */
    public NetCountry(Parcel parcel) {
        id = parcel.readLong();
        name = parcel.readString();
        code = parcel.readString();
        language = parcel.readString();
        timezone = parcel.readString();
        countryNetId = parcel.readLong();
        subtitle = parcel.readString();
        version = parcel.readString();
        dataUrl = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Keep this order in step with the Parcel constructor.
        parcel.writeLong(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.code);
        parcel.writeString(this.language);
        parcel.writeString(this.timezone);
        parcel.writeLong(this.countryNetId);
        parcel.writeString(this.subtitle);
        parcel.writeString(this.version);
        parcel.writeString(this.dataUrl);
    }
}
