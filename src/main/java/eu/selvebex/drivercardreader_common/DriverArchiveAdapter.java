/*
 * Supplies the rows of the driver archive dialog from a list of CardData.DriverInfo, one row per
 * item, using its position as its id. Items with an empty card id get the header layout. The
 * others show the uppercased driver name and the formatted expiry date, on a background chosen by
 * how many days remain before expiry. Tapping a row broadcasts its card id and driver name within
 * the app and closes the dialog.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.ZonedDateTime;
import java.util.ArrayList;

import androidx.core.content.ContextCompat;
import unnamed.DateUtils;

public final class DriverArchiveAdapter extends BaseAdapter {
    public final Context context;
    public final androidx.appcompat.app.AlertDialog dialog;
    /**
     * Raw list, so every element must be a CardData.DriverInfo; getView casts it.
     */
    public final ArrayList drivers;

    public DriverArchiveAdapter(Context context, androidx.appcompat.app.AlertDialog dialog, ArrayList drivers) {
        this.context = context;
        this.dialog = dialog;
        this.drivers = drivers;
    }

    @Override
    public final int getCount() {
        return this.drivers.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.drivers.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup parent) {
        // A new view is inflated on every call, and the view passed in for reuse is ignored.
        CardData.DriverInfo info = (CardData.DriverInfo) this.drivers.get(i);
        String cardId = info.cardId;
        String expiration = info.expiryDate;
        boolean isEmpty = cardId.isEmpty();
        Context context = this.context;
        if (isEmpty) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_dialog_driverarchive_header, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_dialog_driverarchive, parent, false);
            ((TextView) view.findViewById(R.id.driverfullname)).setText(info.getDriverName().toUpperCase());
            TextView expDateText = (TextView) view.findViewById(R.id.driverexpdate);
            expDateText.setText(DateUtils.formatDate(CardData.parseDate(expiration, null)));
            // The expiry string is parsed again here. daysBetween, from now in DateUtils.zone to
            // the expiry date, gives the count that picks the background.
            int expiredIn = DateUtils.daysBetween(ZonedDateTime.now(DateUtils.zone), CardData.parseDate(expiration, null));
            ViewGroup.MarginLayoutParams layoutParams = (LinearLayout.LayoutParams) expDateText.getLayoutParams();

            // For example, 20 gives red, 27 gives yellow and 29 or more gives the plain oval. Only
            // the plain branch sets the text color, and every branch sets the same start margin.
            if (expiredIn < 25) {
                expDateText.setBackgroundResource(R.drawable.box_background_oval_red);
                layoutParams.setMarginStart(4);
            } else if (expiredIn < 29) {
                expDateText.setBackgroundResource(R.drawable.box_background_oval_yellow);
                layoutParams.setMarginStart(4);
            } else {
                expDateText.setBackgroundResource(R.drawable.box_background_oval);
                expDateText.setTextColor(ContextCompat.getColor(context, R.color.textColor));
                layoutParams.setMarginStart(4);
            }

            expDateText.setLayoutParams(layoutParams);
        }
        // Header rows get the listener too, so the header layout must contain driverarchiveel;
        // tapping a header sends its empty card id.
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.driverarchiveel);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clickedView) {
                // Receivers must register for this exact action string to get the card id and
                // driver name; only this app's receivers get them.
                Intent intent = new Intent("BROADCAST_FILTER_DRIVER_ARCHIVE").setPackage(context.getPackageName());
                // Each row's listener keeps the DriverInfo of the position it was built for.
                CardData.DriverInfo selected = info;
                intent.putExtra("EXTRA_CARDID", selected.cardId);
                intent.putExtra("EXTRA_DRIVERNAME", selected.getDriverName());
                DriverArchiveAdapter adapter = DriverArchiveAdapter.this;
                adapter.context.sendBroadcast(intent);
                adapter.dialog.dismiss();
            }
        });
        return view;
    }
}
