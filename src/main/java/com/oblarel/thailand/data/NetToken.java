/*
 * Holds an access token string, its type and its expires_in value, read from snake-case JSON keys.
 */
package com.oblarel.thailand.data;

import com.alibaba.fastjson.annotation.JSONField;

public class NetToken{
    @JSONField(name = "expires_in")
    public long expiresIn;
    @JSONField(name = "access_token")
    public String token;
    @JSONField(name = "token_type")
    public String type;
}
