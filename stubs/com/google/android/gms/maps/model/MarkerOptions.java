// Stand-in for Google Maps' MarkerOptions (the maps renderer needs the Play services app): what a new marker shows and where.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng latlng) {
        position = latlng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /** Icons are not drawn here. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    /** Markers are not moved by touch here. */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
