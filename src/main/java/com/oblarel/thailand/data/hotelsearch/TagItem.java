/*
 * Holds a search tag's name and kind and copies both through a Parcel; the name comes from the
 * JSON key name_cn.
 */
package com.oblarel.thailand.data.hotelsearch;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A hotel search tag: a hotel name (type 1) or a place (type 2).
 */
public class TagItem implements Parcelable {
    @JSONField(name = "name_cn")
    public String nameCn;
    public int type;

    public TagItem() {
    }

    protected TagItem(Parcel in) {
        nameCn = in.readString();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nameCn);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always builds a plain TagItem, so a parcelled KeyWordItem or NetSearchItem comes back as a
     * TagItem; only its type number then tells the kind.
     */
    public static final Creator<TagItem> CREATOR = new Creator<TagItem>() {
        @Override
        public TagItem createFromParcel(Parcel source) {
            return new TagItem(source);
        }

        @Override
        public TagItem[] newArray(int size) {
            return new TagItem[size];
        }
    };
}
