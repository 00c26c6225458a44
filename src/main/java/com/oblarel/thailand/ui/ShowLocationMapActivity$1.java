package com.oblarel.thailand.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * Applies a loaded POI image to the info window on the main thread.
 */
class ShowLocationMapActivity$1 extends Handler
{
  final ShowLocationMapActivity activity;

  ShowLocationMapActivity$1(ShowLocationMapActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message message)
  {
    // only apply images loaded for the current marker
    if ((message.arg1 == 11) && (this.activity.marker.hashCode() == message.arg2))
    {
      // poiImage is set by the info window adapter before any load starts, so it is non-null here.
      this.activity.poiImage.setImageBitmap((Bitmap)message.obj);
      this.activity.marker.showInfoWindow();
    }
  }
}
