/*
 * Serves a caller-owned raw list to a ListView. getView inflates the platform's two-line row and
 * fills it from the NoteGroup held in each ValueHolder. The adapter keeps no copy, so items added
 * to the shared list appear once the view is notified.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.StringUtil;

/**
 * The note fields of the event editor's note tab: one row per stored note group (its name, system
 * names localized, and its type). The items are EventDateTimeEditor.ValueHolders.
 */
public final class NoteGroupAdapter extends BaseAdapter {
    public final Context context;
    /**
     * Raw type: every element must be an EventDateTimeEditor.ValueHolder, or getView fails with a
     * ClassCastException.
     */
    public final ArrayList items;

    public NoteGroupAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // simple_list_item_2 is the platform layout whose two TextViews have the ids text1 and
        // text2.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        // The type line below shows the enum constant's name as it stands, without localizing it.
        CardData.NoteGroup group = ((EventDateTimeEditor.ValueHolder) items.get(position)).value;
        ((TextView) view.findViewById(android.R.id.text1)).setText(StringUtil.localizeTokens(context, group.key));
        ((TextView) view.findViewById(android.R.id.text2)).setText(group.type.name());
        return view;
    }
}
