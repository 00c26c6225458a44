/*
 * Lets the host activity learn that the fragment has cleared its search tag after a region change.
 */
package com.oblarel.thailand.ui;

public interface BookHotelFragment$OnSearchTagChangedCallback {
        public void onSearchTagChanged();
    }
