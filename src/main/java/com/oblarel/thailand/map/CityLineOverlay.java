/*
 * Draws a route on a Mapbox map as a chain of 48-degree circular arcs between successive points.
 * Points are stored as latitude and longitude and are projected in place on the next draw.
 * drawnIndex marks how many points are already projected, so only later additions get converted.
 * Each frame walks back from the last point, translating points to screen pixels and skipping any
 * point within a pixel of the previous drawn end.
 */
package com.oblarel.thailand.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Overlay;
import com.mapbox.mapboxsdk.views.MapView;
import com.mapbox.mapboxsdk.views.util.Projection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CityLineOverlay extends Overlay {

    protected Paint paint = new Paint();

    /**
     * Reused for screen positions on every frame; scratchPoint holds the start of the current arc.
     */
    private final PointF scratchPoint = new PointF();
    private final PointF projectedPoint = new PointF();
    private ArrayList<PointF> points;
    private int drawnIndex;
    /**
     * draw lifts every arc by offset / 2 pixels using integer division, so an offset of 5 gives 2.
     */
    private int offset;

    public CityLineOverlay(int offset) {
        super();
        int strokeColor = Color.rgb(0xfc, 0x5d, 0x7b);
        paint.setColor(strokeColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);
        clearPoints();
        setOverlayIndex(1);
        this.offset = offset;
    }

    public void clearPoints() {
        points = new ArrayList<PointF>();
        drawnIndex = 0;
    }

    public void addPoint(LatLng latLng) {
        addPoint(latLng.getLatitude(), latLng.getLongitude());
    }

    public void addPoint(double latitude, double longitude) {
        // Latitude goes in x and longitude in y until draw overwrites them with projected pixels.
        PointF point = new PointF((float) latitude, (float) longitude);
        points.add(point);
    }

    public void addPoints(List<LatLng> points) {
        Iterator<LatLng> it = points.iterator();
        while (it.hasNext()) {
            LatLng point = it.next();
            addPoint(point);
        }
    }

    @Override
    protected void draw(Canvas c, MapView mapView, boolean shadow) {
        int size = points.size();
        if (!shadow && size >= 2) {
            final Projection pj = mapView.getProjection();
            while (drawnIndex < size) {
                PointF currentPoint = points.get(drawnIndex);
                // Each point is projected only once this way; clearPoints resets the count so new
                // points start unprojected.
                Projection.toMapPixelsProjected(currentPoint.x, currentPoint.y, currentPoint);
                ++drawnIndex;
            }
            PointF lastPoint = points.get(size - 1);
            int i = size - 2;
            PointF lastPointPrime = null;
            while (i >= 0) {
                PointF currentPoint = points.get(i);
                if (lastPointPrime == null) {
                    lastPointPrime = pj.toMapPixelsTranslated(lastPoint, scratchPoint);
                }
                PointF currentPointPrime = pj.toMapPixelsTranslated(currentPoint,
                        projectedPoint);
                float difX = Math.abs(currentPointPrime.x - lastPointPrime.x);
                float difY = Math.abs(currentPointPrime.y - lastPointPrime.y);
                // A point within one pixel of the anchor, measured as the sum of x and y
                // distances, is skipped, and the next arc starts from the same anchor.
                if ((difX + difY) <= 1) {
                    currentPoint = lastPoint;
                } else {
                    float sweepAngle = 48;
                    drawRoundedCorner(lastPointPrime, currentPointPrime, paint, c, sweepAngle);
                    // Copies the values rather than the reference, because projectedPoint is
                    // overwritten on the next pass.
                    lastPointPrime.x = currentPointPrime.x;
                    lastPointPrime.y = currentPointPrime.y;
                }
                --i;
                lastPoint = currentPoint;
            }
        }
    }

    public void drawRoundedCorner(PointF pointA, PointF pointC, Paint paint, Canvas canvas,
            float angle) {
        double roundA = Math.toRadians(angle);
        double a1 = pointC.x - pointA.x;
        double a2 = pointC.y - pointA.y;
        double c = Math.sqrt(a1 * a1 + a2 * a2);
        double e = c / 2;
        // For a 100-pixel chord and 48 degrees, e is 50, f (the distance from the chord midpoint
        // to the centre) is about 112.3, and the radius r is about 122.9.
        double f = e / Math.tan(roundA / 2);
        double r = e / Math.sin(roundA / 2);
        // With A at (0,0) and C at (100,0) the centre is (50, 112.3); sweeping 48 degrees
        // clockwise from A's angle of about -114 degrees ends at C.
        double a3 = (Math.PI / 2) - Math.atan2(a2, a1);
        double xn = ((pointA.x + pointC.x) / 2) - Math.cos(a3) * f;
        double yn = ((pointA.y + pointC.y) / 2) + Math.sin(a3) * f;

        double left = xn - r;
        double top = yn - r - offset / 2;
        double right = xn + r;
        double bottom = yn + r - offset / 2;
        RectF oval = new RectF((float) left, (float) top, (float) right, (float) bottom);

        canvas.drawArc(oval, (float) Math.toDegrees(Math.atan2(pointA.y - yn, pointA.x - xn)), angle,
                false, paint);
    }
}
