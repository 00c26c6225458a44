package com.oblarel.thailand.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

// Info window showing the POI's name and image
class ShowLocationMapActivity$CustomInfoWindowAdapter
  implements GoogleMap.InfoWindowAdapter
{
  final ShowLocationMapActivity activity;
  private final View view;

  /**
   * One view is inflated once and reused for every info window.
   */
  ShowLocationMapActivity$CustomInfoWindowAdapter(ShowLocationMapActivity activity)
  {
    this.activity = activity;
    this.view = activity.getLayoutInflater().inflate(R.layout.custom_info_contents, null);
  }

  /**
   * Fills the reused view. A cached image shows at once; otherwise one load starts and its result
   * arrives through imageCallback.
   */
  private void bindInfoWindow(Marker marker, View view)
  {
    ((TextView)view.findViewById(R.id.txt_info_title)).setText(this.activity.poi.name);
    // Must point at this view before the load starts, so the handler updates the right ImageView.
    this.activity.poiImage = ((ImageView)view.findViewById(R.id.img_info_image));
    if (this.activity.imageStorage.isCached(this.activity.poi.cover))
    {
      Bitmap bitmap = this.activity.imageStorage.getBitmap(this.activity.poi.cover);
      this.activity.poiImage.setImageBitmap(bitmap);
      return;
    }
    // A load already in progress is not restarted, and its result still reaches the handler.
    if (this.activity.imageStorage.isLoading(this.activity.poi.cover))
      return;
    this.activity.imageStorage.loadImage(this.activity.poi.cover, this.activity.imageCallback, marker.hashCode());
  }

  @Override
  public View getInfoWindow(Marker marker)
  {
    return null;
  }

  @Override
  public View getInfoContents(Marker marker)
  {
    bindInfoWindow(marker, this.view);
    return this.view;
  }
}
