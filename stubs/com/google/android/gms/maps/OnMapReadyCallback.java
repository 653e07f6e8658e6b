// Stand-in for Google Maps' OnMapReadyCallback (the maps renderer needs the Play services app): hears that the map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
