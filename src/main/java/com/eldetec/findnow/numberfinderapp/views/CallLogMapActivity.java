/*
 * Shows a phone number's operator logo, operator and place, and marks that place on a map.
 * onCreate reads the number, operator, logo key, city and state from intent extras, fills the logo
 * and info text, builds placeName and starts the MapView. getMapAsync later calls onMapReady,
 * which keeps the map and calls loadMapLocation to geocode placeName to its first match, add a
 * marker and move the camera there. The MapView's lifecycle is passed on from onCreate, onResume,
 * onPause, onLowMemory and onDestroy.
 */
package com.eldetec.findnow.numberfinderapp.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.storage.AppPreferences;
import com.eldetec.findnow.numberfinderapp.utils.CarrierLogoResolver;
import com.eldetec.findnow.numberfinderapp.utils.ConnectionChecker;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Shows the place of a number on a Google map view
 */
public class CallLogMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    private final int mapTimeout = 1000;
    private Context context;
    private ImageView operatorLogo;
    private TextView infoText;
    private String phoneNumber;
    private AppPreferences preferences;
    private String operatorLogoData;
    private String stateName;
    private String cityName;
    private String operatorName;
    private MapView mapView;
    /**
     * Null until onMapReady runs, so loadMapLocation must be called only after the map is ready,
     * as onMapReady does.
     */
    private GoogleMap googleMap;
    private Address location;
    private RelativeLayout contactUsLayout;
    private String placeName;

    @Override
    public void onCreate(Bundle mapSavedInstanceState) {
        super.onCreate(mapSavedInstanceState);
        setContentView(R.layout.contact_us);

        context = getApplicationContext();

        mapView = (MapView) findViewById(R.id.mapView);
        infoText = (TextView) findViewById(R.id.showinfo);
        operatorLogo = (ImageView) findViewById(R.id.mapoperatorlogo);
        preferences = AppPreferences.getInstance(getApplicationContext());

        Intent mapIntent = getIntent();
        if (mapIntent == null) {
            onBackPressed();
        }

        CarrierLogoResolver.getInstance();
        // The returned flag only chooses which toast is shown below; the map is set up whether or
        // not the device is connected.
        boolean isConnectedToInternet = ConnectionChecker.showNoConnectionDialog(context, this);

        phoneNumber = mapIntent.getStringExtra("mNumber");

        operatorLogoData = mapIntent.getStringExtra("mMapOperatorLogoData");
        stateName = mapIntent.getStringExtra("mMapStateNameData");
        cityName = mapIntent.getStringExtra("mMapCityNameData");
        operatorName = mapIntent.getStringExtra("mMapOperatorNameData");
        if (operatorLogoData != null) {
            // -1 means no logo is known for the key, so the generic phone icon is shown. When no
            // logo extra was passed, the layout's own image stays.
            int drawable = CarrierLogoResolver.getLogoResId(operatorLogoData);
            if (drawable != -1) {
                operatorLogo.setImageResource(drawable);
            } else {
                operatorLogo.setImageResource(R.drawable.phone_icon);
            }
        }
        if (stateName == null) {
            onBackPressed();
        }
        // The place is "city state" when both are present, else the state alone. For example, city
        // "Pune" and state "Maharashtra" give "Pune Maharashtra". The operator line shows
        // operatorName and appears only when it is non-null.
        if (stateName != null && cityName != null) {
            placeName = cityName + " " + stateName;
            if (operatorName != null) {
                infoText.setText("Number : " + phoneNumber + "\n Operator : " + operatorName + "\n Place :" + placeName); //set information text
            } else {
                infoText.setText("Number : " + phoneNumber + "\n Place :" + placeName); //set information text
            }
        } else {
            placeName = stateName;
            if (operatorName != null) {
                infoText.setText("Number : " + phoneNumber + "\n Operator : " + operatorName + "\n Place :" + placeName); //set information text
            } else {
                infoText.setText("Number : " + phoneNumber + "\n Place :" + placeName); //set information text
            }
        }

        if (isConnectedToInternet) {
            Toast.makeText(context, "Map Location will be loaded Depending on the Speed", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "Location Cant be loaded as no Data Network is avaliable", Toast.LENGTH_LONG).show();
        }

        /**
         * Initialize the map
         */
        try {
            MapsInitializer.initialize(getApplicationContext());

        } catch (Exception e) {
            if (AppConstants.DEBUG)
                e.printStackTrace();
        }

        // The MapView must receive onCreate with the saved state before getMapAsync is called.
        // onMapReady then arrives asynchronously once the map can be used.
        mapView.onCreate(mapSavedInstanceState);
        mapView.getMapAsync(this);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Adding map markers
     */
    protected void loadMapLocation() {
        contactUsLayout = (RelativeLayout) findViewById(R.id.contact_us_relative_lyt0);
        // Addresses are looked up with English locale settings, and at most one match is requested
        // below.
        Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.ENGLISH);
        if (placeName == null) {
            finish();
        } else {
            List<Address> addresses = null;
            try {
                // An empty list passes the null check, and get(0) then throws inside the inner
                // try, which shows the "not able to load" toast. An IOException from the lookup is
                // only printed in debug builds, with no message to the user.
                addresses = geocoder.getFromLocationName(placeName, 1);
                if (addresses != null) {
                    try {
                        location = addresses.get(0);
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        // Camera position centered on the place
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(5).build();
                        googleMap.addMarker(new MarkerOptions()
                                .icon(BitmapDescriptorFactory.defaultMarker())
                                .title(placeName)
                                .position(latLng)
                                .draggable(true))
                                .showInfoWindow();
                        // Moving the camera to the place
                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    } catch (Exception e) {
                        Toast.makeText(context, "Sorry Map was not able to load the Location", Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs after any lookup that does not throw IOException, whether or not a marker
                // was added.
                mapView.invalidate();
            } catch (IOException e) {
                if (AppConstants.DEBUG)
                    e.printStackTrace();
            }
        }

    }

    /**
     * Closes the screen when the action bar's home button is pressed
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called once the map is ready; loads the location on it
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        loadMapLocation();
    }
}
