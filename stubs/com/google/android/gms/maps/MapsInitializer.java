// Stand-in for Google Maps' MapsInitializer (the maps renderer needs the Play services app): there is nothing to set up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Always ConnectionResult.SUCCESS. */
    public static int initialize(Context context) {
        return 0;
    }
}
