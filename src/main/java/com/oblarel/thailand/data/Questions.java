/*
 * One page of questions; nextStart is where the next page starts.
 */
package com.oblarel.thailand.data;

import java.util.List;

public class Questions {
    public List<Question> items;
    public int nextStart;
}
