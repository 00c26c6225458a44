/*
 * Holds a content-database version reply: the new version, a prompt, and the changed and
 * compatible flags.
 */
package com.oblarel.thailand.data;

public class NetDatabaseVersion {
    public String newVersion;
    public String prompt;
    public boolean changed;
    public boolean compatible;
}
