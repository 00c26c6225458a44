/*
 * Stand-in for Google Maps' GoogleMap (play-services-maps is not served and needs Google Play
 * services): only the members the app calls. The map keeps its markers, camera and info-window
 * adapter in memory, shows each marker as its icon in the map's view (placed by a Web Mercator
 * projection around the camera) and the adapter's info window above a marker. No tiles are drawn.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final FrameLayout view;
    private final List<Marker> markers = new ArrayList<Marker>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private View infoWindow;
    private Marker infoMarker;

    GoogleMap(Context context) {
        view = new FrameLayout(context) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                place();
            }
        };
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView icon = new ImageView(view.getContext());
        if (options.icon != null) {
            icon.setImageResource(options.icon.resourceId);
        }
        final Marker marker = new Marker(this, options.position, icon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no listener takes the click, this map only shows the info window; Google
                // Maps also moves the camera to the marker.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    showInfoWindow(marker);
                }
            }
        });
        markers.add(marker);
        view.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        place();
    }

    /** Called by Marker.showInfoWindow: asks the adapter for the window, or its contents in a frame. */
    public void showInfoWindow(Marker marker) {
        if (infoWindow != null) {
            view.removeView(infoWindow);
        }
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null && infoWindowAdapter != null) {
            View contents = infoWindowAdapter.getInfoContents(marker);
            if (contents != null) {
                detach(contents);
                LinearLayout frame = new LinearLayout(view.getContext());
                frame.setBackgroundColor(Color.WHITE);
                frame.setPadding(8, 8, 8, 8);
                frame.addView(contents);
                window = frame;
            }
        }
        infoWindow = window;
        infoMarker = marker;
        // With no adapter, or when both adapter methods give null, nothing is shown here. Google
        // Maps instead shows its default window with the marker's title and snippet.
        if (window != null) {
            detach(window);
            view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private static void detach(View v) {
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    /** Puts each marker's icon with its bottom centre on the marker's point, the info window above. */
    private void place() {
        for (Marker marker : markers) {
            float[] p = toScreen(marker.getPosition());
            marker.icon.setX(p[0] - marker.icon.getWidth() / 2f);
            marker.icon.setY(p[1] - marker.icon.getHeight());
            if (marker == infoMarker && infoWindow != null) {
                infoWindow.setX(p[0] - infoWindow.getWidth() / 2f);
                infoWindow.setY(p[1] - marker.icon.getHeight() - infoWindow.getHeight());
            }
        }
    }

    private float[] toScreen(LatLng point) {
        double size = 256 * Math.pow(2, zoom) * view.getResources().getDisplayMetrics().density;
        return new float[] {
                (float) (view.getWidth() / 2.0 + (mercatorX(point) - mercatorX(target)) * size),
                (float) (view.getHeight() / 2.0 + (mercatorY(point) - mercatorY(target)) * size)};
    }

    private static double mercatorX(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double mercatorY(LatLng p) {
        double s = Math.sin(Math.toRadians(p.latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
