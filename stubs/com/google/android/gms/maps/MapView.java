// Stand-in for Google Maps' MapView (the maps renderer needs the Play services app): no tiles; it hands its GoogleMap to getMapAsync's callback and writes the titles of the map's markers.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.List;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private final TextView titles;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(170, 218, 255));
        titles = new TextView(context);
        titles.setGravity(Gravity.CENTER);
        titles.setTextColor(Color.BLACK);
        addView(titles, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The callback runs on the main thread after this call returns, as with the library. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    void showMarkers(List<Marker> markers) {
        StringBuilder text = new StringBuilder();
        for (Marker marker : markers) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(marker.getTitle()).append('\n').append(marker.getPosition());
        }
        titles.setText(text);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
