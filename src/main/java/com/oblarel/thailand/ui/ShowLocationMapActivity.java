/*
 * Shows one place of interest, taken from the "poi" intent extra, as a pin on a Google map with a
 * title bar, a back button and a directions link. onCreate reads the place, then builds the views
 * and map, then wires the buttons. setupMap adds the marker, the info window adapter and the
 * marker click listener once a map is available. The camera moves to the pin after the map view's
 * first layout. The info window shows the place name and cover image; a cover that is not cached
 * is loaded through ImageStorage, passed to a Handler, and then the window is redrawn.
 */
package com.oblarel.thailand.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetPoi;
import com.oblarel.thailand.http.ImageStorage;
import com.oblarel.thailand.location.LocationCenter;
import com.oblarel.thailand.ui.base.BaseFragmentActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class ShowLocationMapActivity extends BaseFragmentActivity implements GoogleMap.OnMarkerClickListener
{
  /**
   * Stays null until the map fragment yields a map; setupMap's null check means the marker and
   * adapter are installed at most once.
   */
  GoogleMap map;
  private ImageButton backButton;
  private TextView titleView;
  private TextView directionsView;

  NetPoi poi;
  Marker marker;
  ImageStorage imageStorage;
  ImageView poiImage;
  /**
   * Self reference read by DirectionsClickListener as activity.activity; it is set in initViews.
   */
  ShowLocationMapActivity activity;
  
  
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.show_lcation_map_activity);
    // Order matters: initViews reads poi.name and setupMap reads poi's coordinates, so the place
    // must be loaded first.
    this.loadPoi();
    this.initViews();
    this.setListeners();
    
  }
  
  private void loadPoi()
  {
    Intent intent = getIntent();
    if (intent != null)
    {
      poi = intent.getParcelableExtra("poi");
    }
  }
  
  private void initViews()
  {
    activity = this;
    backButton = (ImageButton) findViewById(R.id.btn_back);
    titleView = (TextView) findViewById(R.id.txt_title);
    directionsView = (TextView) findViewById(R.id.txt_direction);
    
    titleView.setText(poi.name);
    this.imageStorage = new ImageStorage(this);
    this.setupMap();
  }
  
  private void setListeners()
  {
    backButton.setOnClickListener(new BackClickListener(this));

    directionsView.setOnClickListener(new DirectionsClickListener(this));

  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // On first start setupMap has already run from initViews, so this call does nothing then; it
    // only acts if getMap gave null earlier, and that retries on each resume.
    this.setupMap();
  }
  
  private void setupMap()
  {
    if (this.map == null)
    {
      // If getMap yields null, nothing below runs, map stays null, and the next onResume tries
      // again.
      this.map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
      if (this.map != null)
      {
        this.addMarker();
        this.map.setInfoWindowAdapter(new CustomInfoWindowAdapter(this));
        this.map.setOnMarkerClickListener(this);
      }
    }
  }
  
  public void addMarker()
  {
    BitmapDescriptor selectedImage;
    LatLng position = new LatLng(poi.latitude, poi.longitude);
    selectedImage = BitmapDescriptorFactory.fromResource(R.drawable.pin02_red03);
    // Kept in a field because the image handler and the camera listener both read the marker
    // later.
    this.marker = this.map.addMarker(new MarkerOptions().position(position).icon(selectedImage));
    
    Fragment listFragment = this.getSupportFragmentManager().findFragmentById(R.id.map);
    View view = listFragment.getView();
    // move the camera once the map view has been laid out
    if (view.getViewTreeObserver().isAlive())
    {
      // The listener removes itself on its first callback, so the camera moves only once.
      view.getViewTreeObserver().addOnGlobalLayoutListener(new CameraLayoutListener(this, view));
    }
  }
  
  @Override
  public boolean onMarkerClick(Marker marker)
  {
    // Returning false leaves the map's default tap behaviour in place, which opens the info window
    // and so calls getInfoContents.
    return false;
  }
  
  /**
   * Built while the activity is constructed, so it is bound to that thread's looper and image
   * results are applied on the UI thread.
   */
  Handler imageHandler = new ImageHandler(this);
  
  ImageStorage.LoadImageCallback imageCallback = new ImageLoadCallback(this);
  
  static class ImageHandler extends Handler
  {
    final ShowLocationMapActivity activity;

    ImageHandler(ShowLocationMapActivity activity)
    {
      this.activity = activity;
    }

    @Override
    public void handleMessage(Message message)
    {
      // only apply images loaded for the current marker
      if ((message.arg1 == 11) && (this.activity.marker.hashCode() == message.arg2))
      {
        // The info window is drawn as a snapshot, so showInfoWindow is needed to redraw it; that
        // calls getInfoContents again, which now finds the cover cached and sets it directly
        // instead of starting a new load.
        this.activity.poiImage.setImageBitmap((Bitmap)message.obj);
        this.activity.marker.showInfoWindow();
      }
    }
  }

  static class ImageLoadCallback
    implements ImageStorage.LoadImageCallback
  {
    final ShowLocationMapActivity activity;

    ImageLoadCallback(ShowLocationMapActivity activity)
    {
      this.activity = activity;
    }

    @Override
    public void done(Bitmap bitmap, int arg2)
    {
      // Packs the bitmap with tag 11 and the marker hash given to loadImage in arg2, so the
      // handler can check both.
      Message message = new Message();
      message.arg1 = 11;
      message.arg2 = arg2;
      message.obj = bitmap;
      this.activity.imageHandler.sendMessage(message);
    }

    @Override
    public void onChangeProgress(int total, int currentSize)
    {
    }
  }

  static class BackClickListener
    implements View.OnClickListener
  {
    final ShowLocationMapActivity activity;

    BackClickListener(ShowLocationMapActivity activity)
    {
      this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
      this.activity.finish();
    }
  }

  static class DirectionsClickListener
    implements View.OnClickListener
  {
    final ShowLocationMapActivity activity;

    DirectionsClickListener(ShowLocationMapActivity activity)
    {
      this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
      Intent intent = new Intent("android.intent.action.VIEW");
      Location location = LocationCenter.getInstance(this.activity.activity.getApplicationContext()).getLastLocation();
      // Without a last known location the tap does nothing.
      if (location != null)
      {
        // For example, location 1.5,2.5 and place 3.0,4.0 give saddr=1.5,2.5&daddr=3.0,4.0.
        intent.setData(Uri.parse("http://maps.google.com/maps?saddr=" + location.getLatitude() + "," + location.getLongitude() + "&daddr=" + this.activity.poi.latitude + "," + this.activity.poi.longitude));
        // Skips the launch when no installed app can handle the view intent.
        if (intent.resolveActivity(this.activity.getPackageManager()) != null)
          this.activity.startActivity(intent);
      }
    }
  }

  static class CameraLayoutListener
    implements ViewTreeObserver.OnGlobalLayoutListener
  {
    final ShowLocationMapActivity activity;
    private final View view;

    CameraLayoutListener(ShowLocationMapActivity activity, View view)
    {
      this.activity = activity;
      this.view = view;
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onGlobalLayout()
    {
      // API levels below 16 only have the older removal method; the listener is removed first so
      // later layouts don't move the camera again.
      if (Build.VERSION.SDK_INT < 16)
        this.view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      else
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      if (this.activity.poi != null)
        this.activity.map.moveCamera(CameraUpdateFactory.newLatLngZoom(this.activity.marker.getPosition(), 16.0F));
    }
  }

  // Info window showing the POI's name and image
  static class CustomInfoWindowAdapter
    implements GoogleMap.InfoWindowAdapter
  {
    final ShowLocationMapActivity activity;
    private final View view;

    CustomInfoWindowAdapter(ShowLocationMapActivity activity)
    {
      this.activity = activity;
      // Inflated once with no parent and reused for every info window, so each call rebinds the
      // same views.
      this.view = activity.getLayoutInflater().inflate(R.layout.custom_info_contents, null);
    }

    /**
     * Uses a cached cover right away; if a load is already running it returns and waits for that
     * load; otherwise it starts a load tagged with the marker's hash.
     */
    private void bindInfoWindow(Marker marker, View view)
    {
      ((TextView)view.findViewById(R.id.txt_info_title)).setText(this.activity.poi.name);
      // Saved on the activity so ImageHandler can set the bitmap when the load finishes.
      this.activity.poiImage = ((ImageView)view.findViewById(R.id.img_info_image));
      if (this.activity.imageStorage.isCached(this.activity.poi.cover))
      {
        Bitmap bitmap = this.activity.imageStorage.getBitmap(this.activity.poi.cover);
        this.activity.poiImage.setImageBitmap(bitmap);
        return;
      }
      if (this.activity.imageStorage.isLoading(this.activity.poi.cover))
        return;
      this.activity.imageStorage.loadImage(this.activity.poi.cover, this.activity.imageCallback, marker.hashCode());
    }

    @Override
    public View getInfoWindow(Marker marker)
    {
      // Returning null keeps the map's default window frame and asks getInfoContents for the inner
      // view.
      return null;
    }

    @Override
    public View getInfoContents(Marker marker)
    {
      bindInfoWindow(marker, this.view);
      return this.view;
    }
  }
}
