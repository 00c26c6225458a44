/*
 * Describes one hotel: Chinese and English names and addresses, review score, star rating, images,
 * coordinates, location text and region id. Fastjson fills it by field name, and it passes between
 * Android components as a Parcelable.
 */
package com.oblarel.thailand.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NetHotelDetail implements Parcelable {
    public String address_cn;
    public String address_en;
    public float comment_score;
    /**
     * Starts empty rather than null, so callers can iterate it before any data arrives. After
     * unparcelling, it is replaced by whatever createStringArrayList returns, which is null if a
     * null list was written.
     */
    public ArrayList<String> images = new ArrayList<>();
    public double latitude;
    public double longitude;
    public String location;
    public String name_cn;
    public String name_en;
    public float star;
    public int region_id;

    public NetHotelDetail() {
    }

    /**
     * Reads in the same order writeToParcel writes: two strings, a float, a string list, two
     * doubles, three strings, a float and an int. Any change to one side must be mirrored on the
     * other.
     */
    protected NetHotelDetail(Parcel in) {
        this.address_cn = in.readString();
        this.address_en = in.readString();
        this.comment_score = in.readFloat();
        this.images = in.createStringArrayList();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.location = in.readString();
        this.name_cn = in.readString();
        this.name_en = in.readString();
        this.star = in.readFloat();
        this.region_id = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.address_cn);
        dest.writeString(this.address_en);
        dest.writeFloat(this.comment_score);
        dest.writeStringList(this.images);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.location);
        dest.writeString(this.name_cn);
        dest.writeString(this.name_en);
        dest.writeFloat(this.star);
        dest.writeInt(this.region_id);
    }

    public static final Creator<NetHotelDetail> CREATOR = new Creator<NetHotelDetail>() {
        @Override
        public NetHotelDetail createFromParcel(Parcel source) {
            return new NetHotelDetail(source);
        }

        @Override
        public NetHotelDetail[] newArray(int size) {
            return new NetHotelDetail[size];
        }
    };
}
