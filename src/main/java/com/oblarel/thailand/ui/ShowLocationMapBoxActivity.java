/*
 * Shows the same single place on a MapBox MapView instead of a Google map. onCreate loads the
 * place from the "poi" intent extra, then builds the views and the map, then wires the back and
 * directions buttons. setupMap sets the tile source and a map events overlay, inflates the info
 * window once, and then adds the marker. Tapping the marker goes through an ItemizedIconOverlay to
 * showInfoWindow, which places the window above the pin, fills it and starts a cover image load if
 * needed. Tapping elsewhere on the map hides the window. Loaded images come back through
 * ImageLoadCallback to ImageHandler.
 */
package com.oblarel.thailand.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetPoi;
import com.oblarel.thailand.http.ImageStorage;
import com.oblarel.thailand.location.LocationCenter;
import com.oblarel.thailand.map.MapBoxMarker;
import com.oblarel.thailand.ui.base.BaseActivity;
import com.oblarel.thailand.util.Utility;
import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.MapEventsOverlay;
import com.mapbox.mapboxsdk.overlay.MapEventsReceiver;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.tileprovider.tilesource.ITileLayer;
import com.mapbox.mapboxsdk.tileprovider.tilesource.WebSourceTileLayer;
import com.mapbox.mapboxsdk.views.MapView;

import java.util.ArrayList;
import java.util.List;

public class ShowLocationMapBoxActivity extends BaseActivity
  implements MapEventsReceiver 
  {

  // 按钮
  private ImageButton backButton;
  private TextView titleView;
  private TextView directionsView;
  
  /**
   * Null until setupMap, whose check builds the tile source, overlays and info window only once;
   * addPoiMarker runs on each setupMap call.
   */
  private MapView mapView;
  private LinearLayout infoWindow;
  private TextView infoTitle;
  private ImageView infoIcon;  
  /**
   * Package-visible so ImageHandler can set the loaded cover on it.
   */
  ImageView infoImage;

  NetPoi poi;
  private ImageStorage imageStorage;
  
  /**
   * Created at field initialisation, so it exists before onCreate passes it to the overlay in
   * addPoiMarker.
   */
  ItemizedIconOverlay.OnItemGestureListener itemListener = new MarkerGestureListener(this);
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // 加载xml
    setContentView(R.layout.show_lcation_mapbox_activity);
    // 设置传递过来的参数
    loadPoi();
    // 初始化界面组件
    initViews();
    // 为界面添加监听器
    setListeners();
    
  }
  
  private void loadPoi()
  {
    // 设置传递过来的参数
    Intent intent = getIntent();
    if (intent != null)
    {
      poi = intent.getParcelableExtra("poi");
    }
  }
  
  private void initViews()
  {
    // 初始化按钮
    backButton = (ImageButton) findViewById(R.id.btn_back);
    // 初始化标题
    titleView = (TextView) findViewById(R.id.txt_title);
    // 设置标题文字
    titleView.setText(poi.name);
    directionsView = (TextView) findViewById(R.id.txt_direction);
    
    this.imageStorage = new ImageStorage(this);
    
    setupMap();
  }
  
  private void setListeners()
  {
    // 设置按钮监听器
    backButton.setOnClickListener(new BackClickListener(this));

    directionsView.setOnClickListener(new DirectionsClickListener(this));

  }

  
  @Override
  protected void onResume()
  {
    // Unlike the Google map screen, nothing is set up again on resume.
    super.onResume();
  }
  
  private void setupMap()
  {
    if (mapView == null)
    {
      mapView = (MapView) this.findViewById(R.id.map);
      this.setupTileSource();
      // Clears any existing overlays, then adds a MapEventsOverlay with this activity as receiver
      // so taps on empty map reach singleTapUpHelper.
      mapView.getOverlays().clear();
      MapEventsOverlay overlay = new MapEventsOverlay(this, this);
      mapView.getOverlays().add(overlay);
      LayoutInflater inflater = (LayoutInflater) mapView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflated without a parent; showInfoWindow attaches it to the map view only when a marker
      // is tapped.
      infoWindow = (LinearLayout) inflater.inflate(R.layout.item_info_window, null);
      infoTitle = (TextView) infoWindow.findViewById(R.id.txt_info_title);
      infoIcon = (ImageView) infoWindow.findViewById(R.id.img_info_icon);
      infoImage = (ImageView) infoWindow.findViewById(R.id.img_info_image);
      mapView.setVisibility(View.VISIBLE);
    }
    this.addPoiMarker();
  }
  
  protected void setupTileSource()
  {
    // The tile layer allows zoom levels 1 to 18; the scroll limit comes from the source's bounding
    // box, and the map's minimum and maximum zoom come from its tile provider.
    ITileLayer source = new WebSourceTileLayer("mapquest", "http://otile1.mqcdn.com/tiles/1.0.0/osm/{z}/{x}/{y}.png").setName("MapQuest Open Aerial").setAttribution("Tiles courtesy of MapQuest and OpenStreetMap contributors.").setMinimumZoomLevel(1).setMaximumZoomLevel(18);
    mapView.setTileSource(source);
    BoundingBox scrollLimits = source.getBoundingBox();
    mapView.setScrollableAreaLimit(scrollLimits);
    mapView.setMinZoomLevel(mapView.getTileProvider().getMinimumZoomLevel());
    mapView.setMaxZoomLevel(mapView.getTileProvider().getMaximumZoomLevel());
    mapView.setCenter(mapView.getTileProvider().getCenterCoordinate());
    // The initial centre and zoom are replaced right away when addPoiMarker zooms to the place.
    mapView.setZoom(0);
  }
  
  
  public void addPoiMarker()
  {
    LatLng position = new LatLng(poi.latitude, poi.longitude);
    // Title and description are empty strings; the info window gets its text from poi instead.
    MapBoxMarker marker = new MapBoxMarker(this.mapView,"","",position);
    marker.setMarker(getResources().getDrawable(R.drawable.pin02_red03));
    List<Marker> overlays = new ArrayList<Marker>();
    
    mapView.addMarker(marker);
    marker.addTo(mapView);
    // The marker also goes into this list so the ItemizedIconOverlay below can report taps on it
    // to itemListener.
    overlays.add( marker );
    
    // Zooms to the maximum level allowed by the tile setup, then centres on the place.
    mapView.getController().setZoom(mapView.getMaxZoomLevel());
    mapView.getController().setCenter(position);
    
    this.mapView.getOverlays().add(new ItemizedIconOverlay(this,overlays, itemListener));
  }
  
  public void showInfoWindow(Marker marker)
  {
    // Detaching first lets the same view be added again; addView fails for a view that already has
    // a parent.
    this.mapView.removeView(infoWindow);
    // anchor the info window above the marker
    MapView.LayoutParams mapLp = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, marker.getPoint(), 8, 0, -marker.getHeight());
    // The y offset of minus the marker height lifts the window above the pin.
    this.mapView.addView(infoWindow, mapLp);
    this.infoWindow.setVisibility(View.VISIBLE);
    this.infoTitle.setText(this.poi.name);
    // a place type with no icon (-1) gets no background
    int icon = Utility.getSelectedIconForType(this.poi.type);
    this.infoIcon.setBackgroundResource(icon == -1 ? 0 : icon);
    // Uses a cached cover at once, otherwise starts a load unless one is already running. The
    // window is a live view, so setting the image later needs no redraw call.
    if (this.imageStorage.isCached(this.poi.cover)) {
      Bitmap bitmap = this.imageStorage.getBitmap(this.poi.cover);
      this.infoImage.setImageBitmap(bitmap);
    }else if(!this.imageStorage.isLoading(this.poi.cover)){
      this.imageStorage.loadImage(this.poi.cover, this.imageCallback,marker.hashCode());
    }
    // Animates the pan on API 11 and above and jumps to the point on older versions.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
      this.mapView.getController().animateTo(marker.getPoint());
    } else {
      this.mapView.getController().setCenter(marker.getPoint());
    }
  }
  
  /**
   * Built during construction, so it is bound to the UI thread's looper and image results are
   * applied there.
   */
  Handler imageHandler = new ImageHandler(this);
  
  private ImageStorage.LoadImageCallback imageCallback = new ImageLoadCallback(this);
  
  // tap map
  @Override
  public boolean singleTapUpHelper(ILatLng p)
  {
    // Only hides the window; it stays attached until showInfoWindow removes it and adds it again.
    this.infoWindow.setVisibility(View.GONE);
    return false;
  }
  
  //long tap map
  @Override
  public boolean longPressHelper(ILatLng p)
  {
    return false;
  }
  
  
  static class MarkerGestureListener
    implements ItemizedIconOverlay.OnItemGestureListener
  {
    final ShowLocationMapBoxActivity activity;

    MarkerGestureListener(ShowLocationMapBoxActivity activity)
    {
      this.activity = activity;
    }

    public boolean handleItemLongPress(int index, Marker marker)
    {
      // Returns true for a long press on the marker without doing anything else.
      return true;
    }

    public boolean handleItemSingleTap(int index, Marker marker)
    {
      this.activity.showInfoWindow(marker);
      return true;
    }

    @Override
    public boolean onItemLongPress(int index, Object item)
    {
      // The overlay is built from a list of Marker objects, so each item can be cast to Marker.
      return handleItemLongPress(index, (Marker)item);
    }

    @Override
    public boolean onItemSingleTapUp(int index, Object item)
    {
      return handleItemSingleTap(index, (Marker)item);
    }
  }

  static class ImageHandler extends Handler
  {
    final ShowLocationMapBoxActivity activity;

    ImageHandler(ShowLocationMapBoxActivity activity)
    {
      this.activity = activity;
    }

    @Override
    public void handleMessage(Message message)
    {
      // Applies any message with tag 11; arg2, the marker hash, is not compared here.
      if (message.arg1 == 11)
        this.activity.infoImage.setImageBitmap((Bitmap)message.obj);
    }
  }

  static class ImageLoadCallback
    implements ImageStorage.LoadImageCallback
  {
    final ShowLocationMapBoxActivity activity;

    ImageLoadCallback(ShowLocationMapBoxActivity activity)
    {
      this.activity = activity;
    }

    @Override
    public void done(Bitmap bitmap, int arg2)
    {
      // Sends the bitmap through imageHandler so infoImage is changed on the handler's thread.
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
    final ShowLocationMapBoxActivity activity;

    BackClickListener(ShowLocationMapBoxActivity activity)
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
    final ShowLocationMapBoxActivity activity;

    DirectionsClickListener(ShowLocationMapBoxActivity activity)
    {
      this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
      Intent intent = new Intent("android.intent.action.VIEW");
      Location location = LocationCenter.getInstance(this.activity.getApplicationContext()).getLastLocation();
      // Without a last known location the tap does nothing; otherwise a Google Maps route from
      // that location to the place opens if some app can handle it.
      if (location != null)
      {
        intent.setData(Uri.parse("http://maps.google.com/maps?saddr=" + location.getLatitude() + "," + location.getLongitude() + "&daddr=" + this.activity.poi.latitude + "," + this.activity.poi.longitude));
        if (intent.resolveActivity(this.activity.getPackageManager()) != null)
          this.activity.startActivity(intent);
      }
    }
  }
}
