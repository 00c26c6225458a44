/*
 * The token field stands beside userInfo, which has a token field of its own.
 */
package com.oblarel.thailand.data.oblarel;

/**
 * The reply to a social-network sign-in.
 */
public class NetSNSUserInfo {
    public boolean isNewUser;
    public boolean needChangeName;
    public NetUserInfo userInfo;
    public NetToken token;
}
