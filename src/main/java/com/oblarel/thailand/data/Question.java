/*
 * One question: its text, when it was added, and the user who asked it.
 */
package com.oblarel.thailand.data;

import com.oblarel.thailand.data.oblarel.NetUserInfo;

public class Question {
    public String text;
    public long dateAdded;
    public NetUserInfo user;
}
