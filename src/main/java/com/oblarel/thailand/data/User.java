/*
 * Holds the user's two ids, name, avatar address, email and whether that email is verified.
 */
package com.oblarel.thailand.data;

/**
 * The signed-in user as kept on the device. id is the local id, netId the server's.
 */
public class User {
    public long id;
    public long netId;
    public String userName;
    public String avatarNorm;
    public String email;
    public boolean emailVerified;
}
