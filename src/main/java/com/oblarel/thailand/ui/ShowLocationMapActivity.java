package com.oblarel.thailand.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetPoi;
import com.oblarel.thailand.http.ImageStorage;
import com.oblarel.thailand.ui.base.BaseFragmentActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows one POI, passed in the intent extra "poi", as a marker on a Google map with an info window
 * and a directions link.
 */
public class ShowLocationMapActivity extends BaseFragmentActivity implements GoogleMap.OnMarkerClickListener
{
  GoogleMap map;
  private ImageButton backButton;
  private TextView titleView;
  private TextView directionsView;

  NetPoi poi;
  Marker marker;
  ImageStorage imageStorage;
  ImageView poiImage;
  ShowLocationMapActivity activity;
  
  
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.show_lcation_map_activity);
    // Must run before initViews, which reads poi.name and poi's coordinates without a null check,
    // so the "poi" extra is required.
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
    backButton.setOnClickListener(new ShowLocationMapActivity$3(this));

    directionsView.setOnClickListener(new ShowLocationMapActivity$4(this));

  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // setupMap does nothing once map is set, so this only retries when the map was not yet
    // available in onCreate.
    this.setupMap();
  }
  
  private void setupMap()
  {
    // The marker, info window adapter and click listener are attached only on the first call that
    // gets a non-null map, so they are never added twice.
    if (this.map == null)
    {
      this.map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
      if (this.map != null)
      {
        this.addMarker();
        this.map.setInfoWindowAdapter(new ShowLocationMapActivity$CustomInfoWindowAdapter(this));
        this.map.setOnMarkerClickListener(this);
      }
    }
  }
  
  public void addMarker()
  {
    BitmapDescriptor selectedImage;
    LatLng position = new LatLng(poi.latitude, poi.longitude);
    selectedImage = BitmapDescriptorFactory.fromResource(R.drawable.pin02_red03);
    this.marker = this.map.addMarker(new MarkerOptions().position(position).icon(selectedImage));
    
    // The camera move waits for the map fragment's view to be laid out, and the listener removes
    // itself after the first pass.
    Fragment listFragment = this.getSupportFragmentManager().findFragmentById(R.id.map);
    View view = listFragment.getView();
    // move the camera once the map view has been laid out
    if (view.getViewTreeObserver().isAlive())
    {
      view.getViewTreeObserver().addOnGlobalLayoutListener(new ShowLocationMapActivity$5(this, view));
    }
  }
  
  /**
   * Returning false keeps the map's default click handling, which opens the marker's info window.
   */
  @Override
  public boolean onMarkerClick(Marker marker)
  {
    return false;
  }
  
  /**
   * Created when the activity is constructed, on the main thread, so image results are applied
   * there.
   */
  Handler imageHandler = new ShowLocationMapActivity$1(this);
  
  ImageStorage.LoadImageCallback imageCallback = new ShowLocationMapActivity$2(this);
  
  
}
