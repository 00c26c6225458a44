/*
 * Holds an access token, its type, and expiresIn as a long.
 */
package com.oblarel.thailand.data.oblarel;

public class NetToken {
    public String accessToken;
    public String tokenType;
    public long expiresIn;
}
