/*
 * Supplies rows for a vehicle list from ActivityVehicle.ListItem entries, inflating one of four
 * layouts per item according to the ordinal of its kind. Label kinds show a title, summary kinds
 * show an amount and a distance, and the detailed kind shows registration, odometer readings and
 * their difference, driving and rest indicator icons and a map button that opens ActivityMap with
 * the item's points. Highlighted items color the distance red. A new view is inflated on every
 * call; pConvertView is never reused.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import unnamed.ActivityFormatter;
import androidx.core.content.ContextCompat;

public final class VehicleListAdapter extends BaseAdapter {

    public final Context context;
    /**
     * Used as given; getCount, getItem and getView index this list directly, so changes to it show
     * after the adapter is refreshed.
     */
    public final ArrayList<ActivityVehicle.ListItem> vehicles;

    public VehicleListAdapter(Context context, ArrayList<ActivityVehicle.ListItem> vehicles) {
        this.context  = context;
        this.vehicles = vehicles;
    }

    @Override
    public final int getCount() {
        return vehicles.size();
    }

    @Override
    public final Object getItem(int pPosition) {
        return vehicles.get(pPosition);
    }

    @Override
    public final long getItemId(int position) {
        // The id is simply the position, so it changes when items move.
        return position;
    }

    @Override
    public final View getView(int pPosition, View pConvertView, ViewGroup pParent) {

        // Position must be within 0 to size minus one, or ArrayList.get throws
        // IndexOutOfBoundsException.
        final ActivityVehicle.ListItem entry = vehicles.get(pPosition);

        ActivityVehicle.ItemType type  = entry.kind;
        Context           ctx   = context;
        String            title = entry.label;
        boolean           red   = entry.highlighted;

        // layout is chosen by the ordinal of the item kind
        switch (type.ordinal()) {
            // Switching on the ordinal ties each layout to the declaration order of ItemType
            // constants; reordering that enum changes which layout an item gets. Ordinals 0 and 1
            // share the top layout with the label.
            case 0:
            case 1: {
                pConvertView = LayoutInflater.from(ctx).inflate(R.layout.vehicle_list_top, pParent, false);
                ((TextView) pConvertView.findViewById(R.id.textView)).setText(title);
                break;
            }
            // Ordinals 2 and 3 share the big layout; the amount goes into the view with id
            // distanceTextView and the distance into totalTextView.
            case 2:
            case 3: {
                pConvertView = LayoutInflater.from(ctx).inflate(R.layout.vehicle_list_big_item, pParent, false);
                TextView    countView    = pConvertView.findViewById(R.id.distanceTextView);
                TextView    distanceView = pConvertView.findViewById(R.id.totalTextView);
                countView.setText(ActivityFormatter.format(entry.amount));
                // The distance is formatted as an interval starting at zero.
                distanceView.setText(ActivityFormatter.formatDistanceDiff(0, entry.distance) + ActivityFormatter.unitSuffix);

                // Only the distance text turns red; unhighlighted rows keep the layout's default
                // color because every view is freshly inflated.
                if (red){
                    distanceView.setTextColor(ContextCompat.getColor(ctx,R.color.red));
                }

                break;
            }
            // Ordinal 4 uses the bottom layout with the label.
            case 4: {
                pConvertView = LayoutInflater.from(ctx).inflate(R.layout.vehicle_list_bottom, pParent, false);
                ((TextView) pConvertView.findViewById(R.id.textView)).setText(title);
                break;
            }
            // Ordinal 5 is the detailed row for one vehicle.
            case 5: {

                pConvertView = LayoutInflater.from(ctx).inflate(R.layout.vehicle_list_mini_item, pParent, false);
                TextView nameView = pConvertView.findViewById(R.id.titleTextView);
                TextView startView = pConvertView.findViewById(R.id.startTextView);
                TextView endView = pConvertView.findViewById(R.id.endTextView);
                TextView distanceView = pConvertView.findViewById(R.id.durationTextView);
                ImageView imageStart = pConvertView.findViewById(R.id.activity_start);
                ImageView imageEnd = pConvertView.findViewById(R.id.activity_end);
                ImageView imageQuestion = pConvertView.findViewById(R.id.activity_question);
                ImageView imageEmpty = pConvertView.findViewById(R.id.activity_empty);
                ImageView imageMap = pConvertView.findViewById(R.id.button_map_see);

                int end = entry.odometerEnd;
                int start = entry.odometerBegin;

               nameView.setText(entry.registration);
               startView.setText(ActivityFormatter.formatDistance(start));
               endView.setText(ActivityFormatter.formatDistance(end));
               // The difference is formatted from the begin and end odometer readings, in that
               // order.
               distanceView.setText(ActivityFormatter.formatDistanceDiff(start, end) + ActivityFormatter.unitSuffix);

                // The start icon shows only for a positive driving count and the end icon only for
                // a positive rest count.
                imageStart.setVisibility(entry.drivingCount > 0 ? View.VISIBLE : View.GONE);
                imageEnd.setVisibility(entry.restCount > 0 ? View.VISIBLE : View.GONE);
                // The question and empty icons take the opposite visibility, so each pair always
                // shows exactly one icon; for driving count 0 and rest count 2, the question and
                // end icons are visible.
                imageQuestion.setVisibility(imageStart.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                imageEmpty.setVisibility(imageEnd.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

                if (red){
                    distanceView.setTextColor(ContextCompat.getColor(ctx,R.color.red));
                }

                final ArrayList<ActivityVehicle.MapPoint> marks = entry.points;
                // With no points the map button is made INVISIBLE, keeping its layout space, and
                // break skips attaching a click handler.
                if (marks == null || marks.isEmpty()) {
                    imageMap.setVisibility(View.INVISIBLE);
                    break;
                }
                imageMap.setVisibility(View.VISIBLE);

                imageMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View pV) {
                        // Reads entry.points at click time and builds three parallel lists in
                        // point order, so index i in each list describes the same point.
                        Intent intent = new Intent(context, ActivityMap.class);
                        ArrayList<LatLng> coordinates = new ArrayList<>();
                        ArrayList<String> positionTexts = new ArrayList<>();
                        ArrayList<String> placeTexts = new ArrayList<>();

                        for (ActivityVehicle.MapPoint point : entry.points) {
                            coordinates.add(point.position);
                            positionTexts.add(point.caption);
                            placeTexts.add(point.source);
                        }

                        // Coordinates travel as a Parcelable list; the two string lists travel as
                        // Serializable extras under "captions" and "sources".
                        intent.putParcelableArrayListExtra("positions", coordinates);
                        intent.putExtra("captions", positionTexts);
                        intent.putExtra("sources", placeTexts);

                        context.startActivity(intent);
                    }
                });
                break;
            }
            // Any other ordinal leaves pConvertView as it was passed in, which may be null.
            default:{}
        }
        return pConvertView;
    }
}
