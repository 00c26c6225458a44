/*
 * Carries an update notice (the new version, a duration, a download address and the prompt)
 * through a Parcel as four strings.
 */
package com.oblarel.thailand.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A newer app version: its number, where to download it and what to tell the user.
 */
public class NetVersion implements Parcelable {
    public String newVersion;
    public String duration;
    public String downloadUrl;
    public String prompt;

    public NetVersion() {
    }

    /**
     * Reads the four strings in the order writeToParcel writes them. Since all share one type,
     * swapping two would silently put, for example, the prompt into downloadUrl.
     */
    protected NetVersion(Parcel in) {
        newVersion = in.readString();
        duration = in.readString();
        downloadUrl = in.readString();
        prompt = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(newVersion);
        dest.writeString(duration);
        dest.writeString(downloadUrl);
        dest.writeString(prompt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds through the protected constructor.
     */
    public static final Creator<NetVersion> CREATOR = new Creator<NetVersion>() {
        @Override
        public NetVersion createFromParcel(Parcel source) {
            return new NetVersion(source);
        }

        @Override
        public NetVersion[] newArray(int size) {
            return new NetVersion[size];
        }
    };
}
