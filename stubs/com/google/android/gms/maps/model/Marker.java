// Stand-in for Google Maps' Marker (the maps renderer needs the Play services app): a title at a place; the MapView stand-in always writes the title.
package com.google.android.gms.maps.model;

public final class Marker {

    private final String title;
    private final LatLng position;

    public Marker(String title, LatLng position) {
        this.title = title;
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    /** The title is always shown: nothing to open. */
    public void showInfoWindow() {
    }
}
