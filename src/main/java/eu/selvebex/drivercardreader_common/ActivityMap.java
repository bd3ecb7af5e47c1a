package eu.selvebex.drivercardreader_common;

import android.os.Bundle;

import androidx.core.content.IntentCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import unnamed.PdfReportBuilder;

/**
 * The GNSS positions of one vehicle use (VehicleListAdapter's map button) as markers on a Google
 * map: the extras "positions" (LatLng), "captions" (marker title) and "sources" (its snippet) are
 * parallel lists.
 */
public final class ActivityMap extends PdfReportBuilder implements OnMapReadyCallback {
    /** Built from the extras at once; put on the map when it is ready. */
    public final ArrayList<MarkerOptions> markers = new ArrayList<>();
    public MapView mapView;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        ServerApi.logEvent(this, "ActivityMap", "onCreate");
        ArrayList<LatLng> positions = IntentCompat.getParcelableArrayListExtra(getIntent(), "positions", LatLng.class);
        ArrayList<String> captions = getIntent().getStringArrayListExtra("captions");
        ArrayList<String> sources = getIntent().getStringArrayListExtra("sources");
        for (int i = 0; i < positions.size(); i++) {
            markers.add(new MarkerOptions().position(positions.get(i)).title(captions.get(i)).snippet(sources.get(i)));
        }
        mapView = new MapView(this);
        setContentView(mapView);
        mapView.onCreate(icicle);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (MarkerOptions marker : markers) {
            map.addMarker(marker);
            bounds.include(marker.getPosition());
        }
        // The bounds need the map's size, known once it has loaded.
        map.setOnMapLoadedCallback(() -> map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 64)));
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
