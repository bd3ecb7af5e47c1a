/*
 * Turns three parallel intent lists into a plain text list of positions, one row per position, and
 * hands a tapped row's coordinates and caption to whichever app handles geo URIs.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.content.IntentCompat;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.BaseActivity;

/**
 * The GNSS positions of one vehicle use (VehicleListAdapter's map button): the extras "positions"
 * (LatLng), "captions" and "sources" are parallel lists. Each position is listed with its time and
 * odometer; a tap shows it in the device's map app. (A Google MapView needs the Play services
 * meta-data and an API key in the manifest, which this build does not have.)
 */
public final class ActivityMap extends BaseActivity {
    public ArrayList<LatLng> positions;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        ServerApi.logEvent(this, "ActivityMap", "onCreate");
        positions = IntentCompat.getParcelableArrayListExtra(getIntent(), "positions", LatLng.class);
        ArrayList<String> captions = getIntent().getStringArrayListExtra("captions");
        ArrayList<String> sources = getIntent().getStringArrayListExtra("sources");
        ArrayList<String> rows = new ArrayList<>();
        // The loop runs over positions only, so captions and sources must hold at least as many
        // entries, and a row's index is the index into all three lists.
        for (int i = 0; i < positions.size(); i++) {
            rows.add(captions.get(i) + "\n" + sources.get(i) + "\n" + geo(positions.get(i)));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:0,0?q=" + geo(positions.get(position)) + "(" + Uri.encode(captions.get(position)) + ")"))));
        setContentView(list);
    }

    private static String geo(LatLng position) {
        // Locale.ENGLISH keeps the dot as decimal separator: 47.5 and 19.04 give
        // "47.500000,19.040000", where a comma locale would clash with the pair's comma.
        return String.format(Locale.ENGLISH, "%.6f,%.6f", position.latitude, position.longitude);
    }
}
