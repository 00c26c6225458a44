/*
 * Bundles a user, an access token and two flags: whether the user is new, and whether the name
 * must be changed.
 */
package com.oblarel.thailand.data;

import com.alibaba.fastjson.annotation.JSONField;

public class NetSNSUserInfo {
    @JSONField(name = "need_change_name")
    public boolean needChangeUser;
    @JSONField(name = "access_token")
    public NetToken netToken;
    @JSONField(name = "new_user")
    public boolean newUser;
    @JSONField(name = "user")
    public NetUserInfo netUserInfo;
}
