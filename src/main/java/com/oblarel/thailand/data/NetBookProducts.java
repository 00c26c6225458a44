/*
 * Wraps a list of bookable products and whether the list is shared.
 */
package com.oblarel.thailand.data;

import java.util.List;

public class NetBookProducts {
    public List<NetBookProduct> products;
    public boolean isShare;
}
