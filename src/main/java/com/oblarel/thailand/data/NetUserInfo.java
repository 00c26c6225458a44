/*
 * Describes a user profile: identity, contact details, gender, birthday, residence, a cover and
 * three avatar sizes, plus an embedded access token and an email verification flag.
 */
package com.oblarel.thailand.data;

import com.alibaba.fastjson.annotation.JSONField;

public class NetUserInfo {
    /**
     * These are the values expected in gender. The default of 0, which gender keeps when the JSON
     * has no gender key, matches neither.
     */
    public static final int GENDER_BOY = 1;
    public static final int GENDER_GIRL = 2;

    public long id;
    public String name;
    public String email;
    public int gender;
    public String birthday;
    @JSONField(name = "location_name")
    public String locationName;
    @JSONField(name = "resident_city_id")
    public String residentCityId;
    public String cover;
    @JSONField(name = "avatar_s")
    public String avatarSmall;
    @JSONField(name = "avatar_m")
    public String avatarNorm;
    @JSONField(name = "avatar_l")
    public String avatarLarge;
    @JSONField(name = "access_token")
    public NetToken netToken;
    @JSONField(name = "email_verified")
    public boolean emailVerified;
    public String country_code;
    public String country_num;
    public String mobile;
}
