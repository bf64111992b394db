// Stands in for the map plugin SDK's map view, which renders map tiles. This plain stand-in draws a
// neutral grid, each marker placed by its offset from the camera centre (scaled by the zoom level),
// and the centre's coordinates as text.
package com.coloros.maplib.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.coloros.maplib.model.OppoLatLng;

public class OppoMapView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OppoMap map = new OppoMap(this);
    private boolean resumed;

    public OppoMapView(Context context) {
        this(context, null);
    }

    public OppoMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void onCreate(Context context, Bundle savedInstanceState) {
        invalidate();
    }

    public OppoMap getMap() {
        return map;
    }

    public void onResume() {
        resumed = true;
        invalidate();
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        map.markers.clear();
    }

    public boolean isResumed() {
        return resumed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xFFEFEDE8);
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(0xFFDDDAD2);
        float step = 48 * density;
        for (float x = 0; x < getWidth(); x += step) {
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (float y = 0; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        OppoLatLng centre = map.status != null && map.status.target != null ? map.status.target
                : map.markers.isEmpty() ? null : map.markers.get(0).position;
        if (centre == null) {
            return;
        }
        // Pixels per degree double with each zoom level (256 px per world at zoom 0).
        double zoom = map.status != null ? map.status.zoom : 12f;
        double pxPerDegree = 256 * Math.pow(2, zoom) / 360.0 * density;
        for (OppoMarkerOptions marker : map.markers) {
            float x = (float) (getWidth() / 2f + (marker.position.longitude - centre.longitude) * pxPerDegree);
            float y = (float) (getHeight() / 2f - (marker.position.latitude - centre.latitude) * pxPerDegree);
            Drawable icon = marker.iconRes != 0 ? getContext().getDrawable(marker.iconRes) : null;
            if (icon != null) {
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) (24 * density);
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) (24 * density);
                icon.setBounds((int) (x - w / 2f), (int) (y - h), (int) (x + w / 2f), (int) y);
                icon.draw(canvas);
            } else {
                paint.setColor(0xFFEB0029);
                canvas.drawCircle(x, y, 8 * density, paint);
            }
        }
        paint.setColor(0xD9000000);
        canvas.drawText(String.format(java.util.Locale.ROOT, "%.5f, %.5f", centre.latitude, centre.longitude),
                8 * density, getHeight() - 8 * density, paint);
    }
}
