package com.oblarel.thailand.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;

/**
 * One-shot layout listener that moves the camera to the marker once the map view has a size.
 */
class ShowLocationMapActivity$5
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  final ShowLocationMapActivity activity;
  private final View view;

  ShowLocationMapActivity$5(ShowLocationMapActivity activity, View view)
  {
    this.activity = activity;
    this.view = view;
  }

  @Override
  @SuppressLint({"NewApi"})
  public void onGlobalLayout()
  {
    // removeOnGlobalLayoutListener exists only from API 16, and older versions need the older
    // method name.
    if (Build.VERSION.SDK_INT < 16)
      this.view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    else
      this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    // Zoom level 16 is centred on the marker's position.
    if (this.activity.poi != null)
      this.activity.map.moveCamera(CameraUpdateFactory.newLatLngZoom(this.activity.marker.getPosition(), 16.0F));
  }
}
