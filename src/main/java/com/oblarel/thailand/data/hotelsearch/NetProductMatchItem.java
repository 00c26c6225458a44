/*
 * A product match entry that fastjson fills in, mapping mtu_id and display_classify onto mtuId and
 * classify, and that can be passed between Android components as a Parcelable.
 */
package com.oblarel.thailand.data.hotelsearch;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class NetProductMatchItem implements Parcelable {
    public long id;
    @JSONField(name = "mtu_id")
    public long mtuId;
    public String name;
    @JSONField(name = "display_classify")
    public String classify;
    public String website;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out as id, mtuId, name, classify, website; the Parcel constructor reads them
        // back in this same order, so adding a field means changing both places together.
        dest.writeLong(this.id);
        dest.writeLong(this.mtuId);
        dest.writeString(this.name);
        dest.writeString(this.classify);
        dest.writeString(this.website);
    }

    public NetProductMatchItem() {
    }

    protected NetProductMatchItem(Parcel in) {
        this.id = in.readLong();
        this.mtuId = in.readLong();
        this.name = in.readString();
        this.classify = in.readString();
        this.website = in.readString();
    }

    /**
     * The creator Android uses to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<NetProductMatchItem> CREATOR = new Parcelable.Creator<NetProductMatchItem>() {
        @Override
        public NetProductMatchItem createFromParcel(Parcel source) {
            return new NetProductMatchItem(source);
        }

        @Override
        public NetProductMatchItem[] newArray(int size) {
            return new NetProductMatchItem[size];
        }
    };
}
