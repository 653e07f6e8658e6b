// Stand-in for Google Maps' BitmapDescriptor (the maps renderer needs the Play services app): a marker image, never drawn here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
