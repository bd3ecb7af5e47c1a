/*
 * Adapts a prebuilt list of ActivityEvent.Entry objects to list rows without copying it, so a
 * change to the list shows after the view is notified. getView fills one recycled row layout in
 * two ways, depending on whether the entry is a header, and describe turns a record's kind into
 * display text. describe is static so other code can produce the same wording without an adapter.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.time.ZonedDateTime;
import java.util.ArrayList;

import unnamed.ActivityEntry2;
import unnamed.ActivityFormatter;
import unnamed.DateUtils;
import unnamed.StringUtil;

/**
 * The day list of the activities screen: one row per entry, in the order of entries, so that a
 * long click's position indexes the same list (ActivityEventCommon). A day header shows the day;
 * a record its local time, what it is and, for an activity, how long it lasted.
 */
public final class EventListAdapter extends BaseAdapter {
    public final Context context;
    public final LayoutInflater inflater;
    public final ArrayList<ActivityEvent.Entry> entries;
    public final ZonedDateTime readTime;
    public final ZonedDateTime limitTime;
    public final boolean showNote;
    public final boolean showHoliday;
    public final boolean showActivity;

    /** A null inflater takes the context's own. */
    public EventListAdapter(Context context, LayoutInflater inflater, ArrayList<ActivityEvent.Entry> entries, ZonedDateTime readTime,
                            ZonedDateTime limitTime, boolean showNote, boolean showHoliday, boolean showActivity) {
        this.context = context;
        // LayoutInflater.from gives the inflater of the given context.
        this.inflater = inflater != null ? inflater : LayoutInflater.from(context);
        this.entries = entries;
        this.readTime = readTime;
        this.limitTime = limitTime;
        this.showNote = showNote;
        this.showHoliday = showHoliday;
        this.showActivity = showActivity;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever entries are inserted or removed.
        return position;
    }

    /** What a record is, in the words of the daily-activities CSV. */
    public static String describe(Context context, ActivityEntry2 entry) {
        switch (entry.kind) {
            case DrivingDef:
            case DrivingOut:
                return context.getString(2131820787);
            case Working:
                return context.getString(2131820788);
            case Availability:
                return context.getString(2131820783);
            case Rest:
                return context.getString(2131820786);
            case OutOfScopeBegin:
                return context.getString(R.string.card_activity_out_of_scope_begin);
            case OutOfScopeEnd:
                return context.getString(R.string.card_activity_out_of_scope_end);
            case CardIn:
                return StringUtil.join(context.getString(R.string.card_activity_card_in), " ", StringUtil.localizeTokens(context, entry.text));
            case CardOut:
                return StringUtil.join(context.getString(R.string.card_activity_card_out), " ", StringUtil.localizeTokens(context, entry.text));
            default:
                return StringUtil.localizeTokens(context, entry.text);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row may come from either branch, so both branches set all three texts and the
        // typeface; leaving one out would carry a header's bold or an old duration into the next
        // row.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.event_list_item, parent, false);
        TextView time = view.findViewById(R.id.event_time);
        TextView text = view.findViewById(R.id.event_text);
        TextView duration = view.findViewById(R.id.event_duration);
        ActivityEvent.Entry event = entries.get(position);
        if (event.isHeader) {
            time.setText("");
            text.setText(event.label);
            text.setTypeface(null, Typeface.BOLD);
            duration.setText("");
        } else {
            ActivityEntry2 entry = event.entry;
            time.setText(DateUtils.formatTime(entry.time));
            text.setText(describe(context, entry));
            text.setTypeface(null, Typeface.NORMAL);
            // Only activities with a following activity carry a duration.
            boolean timed = event.showDuration && !entry.team.equals(ActivityEntry2.TeamMode.Null);
            duration.setText(timed ? ActivityFormatter.formatDuration(event.duration) : "");
        }
        return view;
    }
}
