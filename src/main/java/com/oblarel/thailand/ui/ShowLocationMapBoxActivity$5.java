package com.oblarel.thailand.ui;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.view.View;

import com.oblarel.thailand.location.LocationCenter;

/**
 * Opens directions from the last known location to the POI in whatever app handles the maps URL.
 */
class ShowLocationMapBoxActivity$5
  implements View.OnClickListener
{
  final ShowLocationMapBoxActivity activity;

  ShowLocationMapBoxActivity$5(ShowLocationMapBoxActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    Intent intent = new Intent("android.intent.action.VIEW");
    Location location = LocationCenter.getInstance(this.activity.getApplicationContext()).getLastLocation();
    // If there is no last known location, the tap does nothing.
    if (location != null)
    {
      intent.setData(Uri.parse("http://maps.google.com/maps?saddr=" + location.getLatitude() + "," + location.getLongitude() + "&daddr=" + this.activity.poi.latitude + "," + this.activity.poi.longitude));
      // Without this check, startActivity would throw when no app can handle the VIEW intent.
      if (intent.resolveActivity(this.activity.getPackageManager()) != null)
        this.activity.startActivity(intent);
    }
  }
}
