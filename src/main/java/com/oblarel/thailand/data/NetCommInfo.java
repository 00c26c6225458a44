/*
 * Carries the contact details for a booking. The JSON key contact_name maps to nameCn, alongside
 * first and last name, phone, email, address and a person count. Fastjson fills it by the
 * annotated keys, and Parcelable lets it pass between Android components.
 */
package com.oblarel.thailand.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class NetCommInfo implements Parcelable {
    @JSONField(name = "contact_name")
    public String nameCn;
    @JSONField(name = "first_name")
    public String firstName;
    @JSONField(name = "last_name")
    public String lastName;
    @JSONField(name = "contact_tel")
    public String tel;
    @JSONField(name = "contact_email")
    public String email;
    @JSONField(name = "contact_address")
    public String address;
    @JSONField(name = "person_num")
    public int personNum;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nameCn);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.tel);
        dest.writeString(this.email);
        dest.writeString(this.address);
        // personNum is an int, so it stays 0 when the JSON has no person_num key.
        dest.writeInt(this.personNum);
    }

    public NetCommInfo() {
    }

    /**
     * Reads six strings and then one int, in exactly the order writeToParcel wrote them. A
     * reordered or missing read would shift every later value into the wrong field.
     */
    protected NetCommInfo(Parcel in) {
        this.nameCn = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.tel = in.readString();
        this.email = in.readString();
        this.address = in.readString();
        this.personNum = in.readInt();
    }

    public static final Parcelable.Creator<NetCommInfo> CREATOR = new Parcelable.Creator<NetCommInfo>() {
        @Override
        public NetCommInfo createFromParcel(Parcel source) {
            return new NetCommInfo(source);
        }

        @Override
        public NetCommInfo[] newArray(int size) {
            return new NetCommInfo[size];
        }
    };
}
