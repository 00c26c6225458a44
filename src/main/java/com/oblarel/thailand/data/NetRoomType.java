/*
 * Describes one room type: prices, bed types, breakfast, internet and smoking notes, images, and a
 * remaining count read from current_allotment. Fastjson fills it from JSON, and it passes between
 * Android components as a Parcelable, including its nested NetBedType list.
 */
package com.oblarel.thailand.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class NetRoomType implements Parcelable {
    //房型平均价格
    public double average_price;
    //床类型
    public ArrayList<NetBedType> bed_types = new ArrayList<>();
    public String breakfast;
    public String id;
    public ArrayList<String> images = new ArrayList<>();
    public String internet;
    public String room_name;
    public double total_price;
    public String smoking_preference;
    @JSONField(name = "current_allotment")
    public int leftNum;

    public NetRoomType() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.average_price);
        // writeTypedList needs each element to be a NetBedType Parcelable, and the reader rebuilds
        // the list with NetBedType.CREATOR. Both sides therefore depend on NetBedType's own parcel
        // format.
        dest.writeTypedList(this.bed_types);
        dest.writeString(this.breakfast);
        dest.writeString(this.id);
        dest.writeStringList(this.images);
        dest.writeString(this.internet);
        dest.writeString(this.room_name);
        dest.writeDouble(this.total_price);
        dest.writeString(this.smoking_preference);
        dest.writeInt(this.leftNum);
    }

    /**
     * Mirrors writeToParcel's order exactly: a double, a typed list, two strings, a string list,
     * two strings, a double, a string and an int.
     */
    protected NetRoomType(Parcel in) {
        this.average_price = in.readDouble();
        this.bed_types = in.createTypedArrayList(NetBedType.CREATOR);
        this.breakfast = in.readString();
        this.id = in.readString();
        this.images = in.createStringArrayList();
        this.internet = in.readString();
        this.room_name = in.readString();
        this.total_price = in.readDouble();
        this.smoking_preference = in.readString();
        this.leftNum = in.readInt();
    }

    public static final Parcelable.Creator<NetRoomType> CREATOR = new Parcelable.Creator<NetRoomType>() {
        @Override
        public NetRoomType createFromParcel(Parcel source) {
            return new NetRoomType(source);
        }

        @Override
        public NetRoomType[] newArray(int size) {
            return new NetRoomType[size];
        }
    };
}
