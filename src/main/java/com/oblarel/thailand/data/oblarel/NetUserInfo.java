/*
 * Holds a profile with avatars in three sizes, a token and social sync flags.
 */
package com.oblarel.thailand.data.oblarel;

public class NetUserInfo {
    public long id;
    public String name;
    public String cover;
    public String avatarMedium;
    public String avatarSmall;
    public String avatarLarge;
    public NetToken token;
    public NetSNSSync snsSync;
}
