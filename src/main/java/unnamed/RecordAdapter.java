/*
 * Lists RestoreRequest records in an adapter view, one freshly inflated row per record, showing
 * the formatted date and logs type, a card model with an Android version label, and a log count.
 * Each row's card-info layout gets a RecordClickListener holding this adapter and its record; that
 * listener opens a removal prompt whose yes button posts the record to handler and dismisses
 * dialog. Nothing in this adapter removes items from records or calls notifyDataSetChanged.
 */
package unnamed;

import eu.selvebex.drivercardreader_common.R;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;

public final class RecordAdapter extends BaseAdapter {

    public final Context context;
    public final AlertDialog dialog;
    /**
     * Raw list; getView casts each entry to RestoreRequest, so every element must be one.
     */
    public final ArrayList records;
    /**
     * Receives message 0 with a record when removal is confirmed.
     */
    public final Handler handler;

    public RecordAdapter(Context context, AlertDialog dialog, ArrayList records, Handler handler) {
        this.context = context;
        this.dialog = dialog;
        this.records = records;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // position must lie within records, since ArrayList.get throws for an index out of range.
        RestoreRequest record = (RestoreRequest) records.get(position);

        LayoutInflater inflater = LayoutInflater.from(context);
        // convertView is replaced each time, so rows are never recycled; a new layout is inflated
        // per call.
        convertView = inflater.inflate(R.layout.restore_card_record, parent, false);
        final TextView textViewRecord = convertView.findViewById(R.id.text_view_record);
        final TextView textViewCardModel = convertView.findViewById(R.id.text_view_card_model);
        final TextView textViewBulstatLpk = convertView.findViewById(R.id.text_view_bulstat_lpk);

        // Stays empty unless the type is exactly "manual" or "service", so another type gives a
        // line like "<date> ()".
        String logsType = "";
        String dateText;
        String date = record.date;
        String type = record.type;

        // Falls back to the current time when the stored date cannot be parsed
        ZonedDateTime dateTime = ZonedDateTime.now(DateUtils.zone);
        try {
            dateTime = DateUtils.parseDate(date, "yyyy-MM-dd HH:mm:ss");
        } catch (DateTimeParseException ignored) {}
        // If parseDate returns null instead of throwing, the raw stored date string is shown.
        dateText = dateTime != null ? DateUtils.formatDateTime(dateTime) : record.date;
        // Comparisons are case-sensitive; "Manual" matches neither branch.
        if (type.equals("manual")) logsType = context.getString(R.string.manual_logs);
        if (type.equals("service")) logsType = context.getString(R.string.downloads_logs);
        // The record's logsCount is passed as the format argument of the logs_count_in_card
        // string.
        String logsCountText = context.getString(R.string.logs_count_in_card, record.logsCount);
        textViewRecord.setText(StringUtil.join(dateText, " (", logsType, ")"));

        String cardModel = record.device;
        try {
            // Example: "driver card [AB12, X]" gives the title-cased "driver card" followed by "
            // [AB12]". If anything fails, such as a missing '[' or a null device, the raw
            // device is shown.
            String[] arrayCardInfo = cardModel.split("\\[");
            String[] arrayCompanySerialNumber = arrayCardInfo[1].split(",");
            cardModel = StringUtil.toTitleCase(arrayCardInfo[0].trim()) + " [" + arrayCompanySerialNumber[0].trim() + "]";
        } catch (Exception ignored) {}
        // Maps API level strings "1" to "34" to release names; any other value, such as "35" or
        // "0", becomes "Api " plus the value, e.g. "Api 35".
        String androidApi = record.apiLevel;
        switch (androidApi) {
            case "1":
                androidApi = "Android 1.0";
                break;
            case "2":
                androidApi = "Android 1.1";
                break;
            case "3":
                androidApi = "Android 1.5";
                break;
            case "4":
                androidApi = "Android 1.6";
                break;
            case "5":
                androidApi = "Android 2.0";
                break;
            case "6":
                androidApi = "Android 2.0.1";
                break;
            case "7":
                androidApi = "Android 2.1";
                break;
            case "8":
                androidApi = "Android 2.2";
                break;
            case "9":
                androidApi = "Android 2.3";
                break;
            case "10":
                androidApi = "Android 2.3.3";
                break;
            case "11":
                androidApi = "Android 3.0";
                break;
            case "12":
                androidApi = "Android 3.1";
                break;
            case "13":
                androidApi = "Android 3.2";
                break;
            case "14":
                androidApi = "Android 4.0";
                break;
            case "15":
                androidApi = "Android 4.0.3";
                break;
            case "16":
                androidApi = "Android 4.1";
                break;
            case "17":
                androidApi = "Android 4.2";
                break;
            case "18":
                androidApi = "Android 4.3";
                break;
            case "19":
                androidApi = "Android 4.4";
                break;
            case "20":
                androidApi = "Android 4.4W";
                break;
            case "21":
                androidApi = "Android 5.0";
                break;
            case "22":
                androidApi = "Android 5.1";
                break;
            case "23":
                androidApi = "Android 6.0";
                break;
            case "24":
                androidApi = "Android 7.0";
                break;
            case "25":
                androidApi = "Android 7.1";
                break;
            case "26":
                androidApi = "Android 8.0";
                break;
            case "27":
                androidApi = "Android 8.1";
                break;
            case "28":
                androidApi = "Android 9";
                break;
            case "29":
                androidApi = "Android 10";
                break;
            case "30":
                androidApi = "Android 11";
                break;
            case "31":
                androidApi = "Android 12";
                break;
            case "32":
                androidApi = "Android 12.1";
                break;
            case "33":
                androidApi = "Android 13";
                break;
            case "34":
                androidApi = "Android 14";
                break;
            default:
                androidApi = "Api " + androidApi;
        }
        // The card line is the shortened model, a space, then the version label, e.g. a
        // title-cased model with " [AB12]" followed by " Android 14".
        textViewCardModel.setText(StringUtil.join(cardModel, " ", androidApi));
        textViewBulstatLpk.setText(logsCountText);

        // Only the card-info layout is clickable, not the whole row; each row gets its own
        // listener bound to its record.
        final LinearLayout linearLayout = convertView.findViewById(R.id.liner_layout_card_info);
        linearLayout.setOnClickListener(new RecordClickListener(this, record));

        return convertView;
    }

}
