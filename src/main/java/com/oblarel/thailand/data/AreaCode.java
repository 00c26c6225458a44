/*
 * Holds one country dialling-code entry with its code, number, initial letter and English and
 * Chinese names, and passes it between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must keep the same field order, because Parcel reads values back by position,
 * not by name.
 */
package com.oblarel.thailand.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AreaCode implements Parcelable{
    public String country_code;
    public String country_num;
    public String first_letter;
    public String name_en;
    public String name_zh;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.country_code);
        dest.writeString(this.country_num);
        dest.writeString(this.first_letter);
        dest.writeString(this.name_en);
        dest.writeString(this.name_zh);
    }

    public AreaCode() {
    }

    /**
     * Reads the five strings in the order writeToParcel wrote them. A new field must be added at
     * the same position in both methods.
     */
    protected AreaCode(Parcel in) {
        this.country_code = in.readString();
        this.country_num = in.readString();
        this.first_letter = in.readString();
        this.name_en = in.readString();
        this.name_zh = in.readString();
    }

    public static final Parcelable.Creator<AreaCode> CREATOR = new Parcelable.Creator<AreaCode>() {
        @Override
        public AreaCode createFromParcel(Parcel source) {
            return new AreaCode(source);
        }

        @Override
        public AreaCode[] newArray(int size) {
            return new AreaCode[size];
        }
    };

    /**
     * Builds a new China entry with dialling number 86 on every call, so a caller can edit the
     * result without changing anyone else's copy.
     */
    public static AreaCode getDefaultAreaCode(){
        AreaCode areaCode=new AreaCode();
        areaCode.country_code="CN";
        areaCode.country_num="86";
        areaCode.first_letter="Z";
        areaCode.name_en="China";
        areaCode.name_zh="中国";
        return areaCode;
    }
}
