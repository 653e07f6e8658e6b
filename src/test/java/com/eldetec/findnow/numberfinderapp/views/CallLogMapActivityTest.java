/*
 * Checks that the map screen, opened with the extras the call log sends, shows the number,
 * operator and state in its info text and places exactly one marker where the geocoder puts the
 * state. StateGeocoder replaces the platform Geocoder for this class through the Config shadows
 * list, so the marker position is fixed and known in advance. The test collects the GoogleMap
 * handed back by getMapAsync and runs the main looper so queued map work completes. It then reads
 * the markers and the camera from that map.
 */
package com.eldetec.findnow.numberfinderapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.AppTestRunner;
import com.eldetec.findnow.numberfinderapp.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(AppTestRunner.class)
@Config(shadows = CallLogMapActivityTest.StateGeocoder.class)
public class CallLogMapActivityTest {

    /** The geocoding service: knows one state. */
    @Implements(Geocoder.class)
    public static class StateGeocoder {
        /**
         * Answers only for "West Bengal", compared after trimming, so a name padded with spaces
         * still resolves. Any other name gets an empty list, and maxResults is ignored because at
         * most one address is ever returned.
         */
        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            if (!locationName.trim().equals("West Bengal")) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.ENGLISH);
            // These coordinates are the values the test later expects for the marker position and
            // the camera target.
            address.setLatitude(22.98);
            address.setLongitude(87.85);
            return Collections.singletonList(address);
        }
    }

    @Test
    public void mapShowsNumberInfoAndOneMarkerAtTheGeocodedPlace() {
        // as the call log's row operations send it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallLogMapActivity.class)
                .putExtra("mNumber", "9831012345").putExtra("mMapOperatorLogoData", "Airtel")
                .putExtra("mMapStateNameData", "West Bengal").putExtra("mMapCityNameData", "")
                .putExtra("mMapOperatorNameData", "Airtel");
        CallLogMapActivity activity = Robolectric.buildActivity(CallLogMapActivity.class, intent).setup().get();
        List<GoogleMap> maps = new ArrayList<>();
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(maps::add);
        // Idling delivers the map-ready callback and any other posted work before maps.get(0) is
        // read; without it the list could still be empty.
        shadowOf(Looper.getMainLooper()).idle();

        String info = ((TextView) activity.findViewById(R.id.showinfo)).getText().toString();
        assertTrue(info, info.contains("9831012345") && info.contains("Airtel") && info.contains("West Bengal"));
        List<Marker> markers = maps.get(0).getMarkers();
        assertEquals(1, markers.size());
        // The title is trimmed before comparing, as the geocoder trims its input, so padding in
        // the shown title does not fail the check.
        assertEquals("West Bengal", markers.get(0).getTitle().trim());
        assertEquals(22.98, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(87.85, markers.get(0).getPosition().longitude, 1e-9);
        assertEquals(87.85, maps.get(0).getCameraPosition().target.longitude, 1e-9);
        // Only the longitude of the camera target is checked, and the zoom must be exactly 5
        // because the delta is 0.
        assertEquals(5f, maps.get(0).getCameraPosition().zoom, 0f);
    }
}
