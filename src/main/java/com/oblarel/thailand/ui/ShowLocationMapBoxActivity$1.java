package com.oblarel.thailand.ui;

import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.Marker;

/**
 * Routes marker gestures from the item overlay: a single tap opens the info window, and a long
 * press is consumed with no action.
 */
class ShowLocationMapBoxActivity$1
  implements ItemizedIconOverlay.OnItemGestureListener
{
  final ShowLocationMapBoxActivity activity;

  ShowLocationMapBoxActivity$1(ShowLocationMapBoxActivity activity)
  {
    this.activity = activity;
  }

  public boolean handleItemLongPress(int index, Marker marker)
  {
    return true;
  }

  public boolean handleItemSingleTap(int index, Marker marker)
  {
    this.activity.showInfoWindow(marker);
    // Returning true marks the tap as handled. Items are cast to Marker because the overlay holds
    // only addPoiMarker's markers.
    return true;
  }

  @Override
  public boolean onItemLongPress(int index, Object item)
  {
    return handleItemLongPress(index, (Marker)item);
  }

  @Override
  public boolean onItemSingleTapUp(int index, Object item)
  {
    return handleItemSingleTap(index, (Marker)item);
  }
}
