/*
 * Response wrapper holding the list of matched product items.
 */
package com.oblarel.thailand.data.hotelsearch;

import java.util.List;

public class NetProductSearchMatch {
    public List<NetProductMatchItem> products;//Match data
}
