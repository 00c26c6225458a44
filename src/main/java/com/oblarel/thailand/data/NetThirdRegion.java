/*
 * Represents a hotel city with a Chinese name, a second name, an id, a sort letter and a hotel
 * count, all filled from JSON. It also keeps local fields for the country and for whether a bottom
 * divider line is shown, and passes between Android components as a Parcelable.
 */
package com.oblarel.thailand.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 第三方酒店城市类
 */
public class NetThirdRegion implements Parcelable{


    @JSONField(name = "region_name_cn")
    public String regionNameCn;
    @JSONField(name = "region_name")
	public String regionName;
	@JSONField(name = "region_id")
	public int regionId;
	@JSONField(name = "first_alpha")
	public String sortIndex;
    @JSONField(name = "hotel_count")
    public int hotelCount;

	//是否展示底部分割线
	public boolean isShowBottomLine=true;
	//所在国家
	public String country;

    public NetThirdRegion() {
    }
    /**
     * Sets only the id and the Chinese name. Other fields keep their defaults, so isShowBottomLine
     * is true.
     */
    public NetThirdRegion(int regionId, String regionNameCn) {
        this.regionId = regionId;
        this.regionNameCn = regionNameCn;
    }

    /**
     * Only regionNameCn, regionId, sortIndex and country survive parcelling. regionName and
     * hotelCount come back as null and 0, and isShowBottomLine returns to true from its
     * initializer.
     */
    protected NetThirdRegion(Parcel in) {
        this.regionNameCn = in.readString();
        this.regionId = in.readInt();
        this.sortIndex = in.readString();
        this.country = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.regionNameCn);
        dest.writeInt(this.regionId);
        dest.writeString(this.sortIndex);
        dest.writeString(this.country);
    }

    public static final Creator<NetThirdRegion> CREATOR = new Creator<NetThirdRegion>() {
        @Override
        public NetThirdRegion createFromParcel(Parcel source) {
            return new NetThirdRegion(source);
        }

        @Override
        public NetThirdRegion[] newArray(int size) {
            return new NetThirdRegion[size];
        }
    };
}
