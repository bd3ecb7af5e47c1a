/*
 * Supplies worktime report rows to an Android list, choosing one of eight row layouts from each
 * row kind's ordinal and, for ordinals 7 and 8, from its period. The constructor first fits a text
 * scale so that a full table row fits the display width. getView inflates a fresh layout and
 * shrinks the whole view tree by that scale. It then fills the fields for the row's kind, using
 * three column flags to decide which values are added into the totals and which views are shown.
 * Finally it attaches a click listener that opens one of two pages in ActivityHtmlByUrl.
 * getItemViewType, the filling switch in getView and the listener all switch on the same ordinals,
 * so a change to one must be matched in the others.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityFormatter;
import androidx.core.content.ContextCompat;
import unnamed.DriverCardUtils;
import unnamed.StringUtil;

/**
 * The items and the three flags are final for the adapter's lifetime. In the shown code only the
 * constructor changes scale.
 */
public final class ReportAdapter extends BaseAdapter {
    /**
     * When true, availableMinutes is added to the first total and workTotal to the second, and
     * text_value_5, image_call_1, text_value_13 and image_pin_1 are shown. When false those views
     * are GONE.
     */
    public final boolean showPrimaryColumns;
    /**
     * When true, partB is added to the first total and extraTotal to the second, and text_value_6,
     * image_call_2, text_value_15 and image_pin_2 are shown. When false those views are GONE.
     */
    public final boolean showSecondaryColumns;
    /**
     * Controls container_extra_info and container_value_17. In shift rows it also controls the
     * times views and whether segment2 appears in the times string.
     */
    public final boolean showExtraColumns;
    /**
     * Used to inflate layouts, resolve colours and strings, and start the page activity.
     */
    public final Context context;
    /**
     * getDimensionPixelSize rounds to whole pixels, so this holds an integer value as a float.
     * Only the fitting loop reads it; inflated views keep their own sizes and are multiplied by
     * scale instead.
     */
    public final float baseTextSize;
    /**
     * The caller's list is kept by reference, not copied, and each position maps to one row view.
     */
    public final ArrayList<WorktimeModel.ReportRow> items;
    /**
     * Stays 1 when a row already fits; otherwise it ends between just under 0.25 and 1.
     */
    public float scale = 1f;

    /**
     * Stores the arguments, reads the base text size, then runs the fitting loop. The scale must
     * be settled here because getView reads it for every row.
     */
    public ReportAdapter(Context appContext, ArrayList<WorktimeModel.ReportRow> items,
                         boolean showPrimaryColumns, boolean showSecondaryColumns,
                         boolean showExtraColumns) {
        this.context = appContext;
        this.items = items;
        this.showPrimaryColumns = showPrimaryColumns;
        this.showSecondaryColumns = showSecondaryColumns;
        this.showExtraColumns = showExtraColumns;
        this.baseTextSize = appContext.getResources().getDimensionPixelSize(R.dimen.adapter_text_size);

        int[] screenDims = {DriverCardUtils.getDisplayMetrics().widthPixels, DriverCardUtils.getDisplayMetrics().heightPixels};
        // The display width in pixels, as reported by DriverCardUtils' metrics, is the budget the
        // measured row must fit into.
        float availableWidth = screenDims[0];
        // Shrink the text scale until a full table row fits the screen width.
        while (true) {
            // Each pass measures at the current scale. Only the text widths shrink with it; the dp
            // gaps stay fixed, so a row whose gaps alone exceed the width can never fit and the
            // loop ends at the floor.
            float textSize = baseTextSize * this.scale;
            // Models one table row as sample strings measured at the trial size, with fixed dp
            // gaps between them. If a row layout changes without this sum changing, the fitted
            // scale no longer matches that layout.
            float totalWidth = DriverCardUtils.dpToPx(6.0f)
                    + DriverCardUtils.dpToPx(3.0f)
                    + DriverCardUtils.measureTextWidth("O", textSize)
                    + DriverCardUtils.dpToPx(1.0f)
                    + DriverCardUtils.measureTextWidth("000:00", textSize)
                    + DriverCardUtils.dpToPx(3.0f)
                    + DriverCardUtils.measureTextWidth("O", textSize)
                    + DriverCardUtils.dpToPx(1.0f)
                    + DriverCardUtils.measureTextWidth("00:00", textSize)
                    + DriverCardUtils.dpToPx(3.0f)
                    + DriverCardUtils.measureTextWidth("O", textSize)
                    + DriverCardUtils.dpToPx(1.0f)
                    + DriverCardUtils.measureTextWidth("00:00", textSize)
                    + DriverCardUtils.dpToPx(3.0f)
                    + DriverCardUtils.measureTextWidth("O", textSize)
                    + DriverCardUtils.dpToPx(1.0f)
                    + DriverCardUtils.measureTextWidth("/", textSize)
                    + DriverCardUtils.dpToPx(1.0f)
                    + DriverCardUtils.measureTextWidth("O", textSize)
                    + DriverCardUtils.dpToPx(1.0f)
                    + DriverCardUtils.measureTextWidth("000:00/00:00", textSize)
                    + DriverCardUtils.dpToPx(3.0f)
                    + DriverCardUtils.measureTextWidth("10000km", textSize)
                    + DriverCardUtils.dpToPx(3.0f)
                    + DriverCardUtils.dpToPx(6.0f);
            // Written as a negated greater-than, so a width exactly equal to the display counts as
            // fitting and ends the constructor with the current scale.
            if (!(totalWidth > availableWidth)) {
                return;
            }
            // The floor is tested before shrinking, so the scale can pass just under 0.25.
            // Starting at 1, 137 shrinks leave about 0.2524 and the 138th gives about 0.2498. If
            // the row is still too wide, the next pass breaks and keeps that value.
            if (!(this.scale >= 0.25f)) {
                break;
            }
            // Each pass cuts the text widths by one percent, so the first scale that fits leaves
            // only a small slack below the display width.
            this.scale *= 0.99f;
        }
    }

    /**
     * Starts ActivityHtmlByUrl with EXTRA_URL set to a fixed address prefix followed by the
     * page_primary_site string. Reached from rows of ordinals 5 and 6 and from Day rows of
     * ordinals 7 and 8.
     */
    public final void openPrimaryPage() {
        Context mContext = this.context;
        Intent i = new Intent(mContext, ActivityHtmlByUrl.class);
        i.putExtra("EXTRA_URL", "https://docs.example/" + mContext.getString(R.string.page_primary_site));
        mContext.startActivity(i);
    }

    /**
     * Same as openPrimaryPage but with the page_secondary_site string. Reached from ordinals 2, 3
     * and 4 and from Shift rows of ordinals 7 and 8.
     */
    public final void openSecondaryPage() {
        Context mContext = this.context;
        Intent i = new Intent(mContext, ActivityHtmlByUrl.class);
        i.putExtra("EXTRA_URL", "https://docs.example/" + mContext.getString(R.string.page_secondary_site));
        mContext.startActivity(i);
    }

    // Applies the fitted scale to every text size and image width in the tree.
    public final void scaleViewTree(View view) {
        // Recurses depth first through all children. Only TextView and ImageView leaves are
        // changed; any other view is passed over.
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) scaleViewTree(vg.getChildAt(i));
        } else if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Each call multiplies the size the view has now, so a tree must be scaled only once.
            // A 30px text at scale 0.9 becomes 27px, and a second call would make it 24.3px.
            float px = tv.getTextSize();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, px * scale);
        } else if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;
            ViewGroup.LayoutParams lp = iv.getLayoutParams();
            if (lp == null) return;
            // Non-positive widths are MATCH_PARENT (-1), WRAP_CONTENT (-2) or zero. These are left
            // alone because multiplying them would not give a pixel width.
            if (lp.width <= 0) return;
            // scaledDensity divided by density is the user's font scale, so images grow with the
            // system font setting as sp text does. For example, scaledDensity 4.5 and density 3.0
            // give 1.5, and an 80px image at scale 0.5 becomes 1.5 × 80 × 0.5 = 60px.
            float scaleCompensation = DriverCardUtils.getDisplayMetrics().scaledDensity / DriverCardUtils.getDisplayMetrics().density;
            // The cast truncates toward zero, so a fractional result loses up to one pixel.
            lp.width = (int) (scaleCompensation * lp.width * scale);
            iv.setLayoutParams(lp);
        }
    }

    @Override
    public int getCount() {
        // Read live from the shared list, so changes the caller makes to it show up when the list
        // is next refreshed.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a row when the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Eight matches the type values 0 to 7 returned below. AdapterView needs every returned
        // type other than the ignore value to be below this count.
        return 8;
    }

    @Override
    public int getItemViewType(int i) {
        // The period is read for every row but is used only for ordinals 7 and 8.
        WorktimeModel.ReportRow item = items.get(i);
        WorktimeModel.RowPeriod period = item.period;
        // The mapping relies on enum ordinals, so reordering RowKind or RowPeriod changes
        // which layout a record gets. Ordinals 0 and 1 share one layout; 7 and 8 pick their layout
        // by period.
        switch (item.kind.ordinal()) {
            case 0: case 1: return 0;
            case 2: return 1;
            case 3: return 2;
            case 4: return 3;
            case 5: return 4;
            case 6: return 5;
            case 7: case 8:
                // For example, an ordinal 8 row with period Day gets type 6 and
                // list_item_row_total_part_b; with Shift it gets type 7 and
                // list_item_row_total_shift.
                if (period.equals(WorktimeModel.RowPeriod.Day)) return 6;
                if (period.equals(WorktimeModel.RowPeriod.Shift)) return 7;
                break;
            default: break;
        }
        // -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list does not recycle such rows.
        // Record types 7 and 8 with any other period end here, as does any ordinal above 8.
        return -1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // For types 0 to 7 a new layout is inflated and the recycled view is ignored, so scaling
        // below always acts on a fresh tree.
        WorktimeModel.ReportRow item = items.get(i);

        int viewType = getItemViewType(i);
        View view1;
        
        switch (viewType) {
            // Only the ignore type -1 reaches here. The passed view is reused as it is, and when
            // it is null the method returns null at the check below.
            default:
                view1 = view;
                break;
            case 0:
                view1 = LayoutInflater.from(context).inflate(R.layout.list_item_header1, viewGroup, false);
                break;
            case 1:
                view1 = LayoutInflater.from(context).inflate(R.layout.list_item_header2, viewGroup, false);
                break;
            case 2:
                view1 = LayoutInflater.from(context).inflate(R.layout.list_item_header_table, viewGroup, false);
                break;
            case 3:
                view1 = LayoutInflater.from(context).inflate(R.layout.list_item_row_table, viewGroup, false);
                break;
            case 4:
                view1 = LayoutInflater.from(context).inflate(R.layout.list_item_row_total, viewGroup, false);
                break;
            case 5:
                view1 = LayoutInflater.from(context).inflate(R.layout.list_item_row_total_part_a, viewGroup, false);
                break;
            case 6:
                view1 = LayoutInflater.from(context).inflate(R.layout.list_item_row_total_part_b, viewGroup, false);
                break;
            case 7:
                view1 = LayoutInflater.from(context).inflate(R.layout.list_item_row_total_shift, viewGroup, false);
                break;
        }

        if (view1 == null) return null;
        // Scaling runs before the fields are filled. setText does not change text size, so the
        // values set later keep the scaled size.
        scaleViewTree(view1);

        // The row's fields are copied into locals. The note must be non-null for ordinal 2 because
        // isEmpty is called on it.
        WorktimeModel.RowKind kind = item.kind;
        String text = item.note;
        ArrayList<WorktimeModel.RowEntry> arrayList = item.entries;
        WorktimeModel.RowPeriod period = item.period;
        
        TextView textTime;

        // This switch must agree with getItemViewType. Ordinal 2 expects the header2 layout, 4 the
        // table row, 5 and 6 the total layouts, and 7 or 8 the part_b or shift layout for its
        // period.
        switch (kind.ordinal()) {
            // Ordinals 0 and 1 only set the title in text_header of the header1 layout.
            case 0:
                ((TextView) view1.findViewById(R.id.text_header)).setText(item.title);
                break;
            case 1:
                ((TextView) view1.findViewById(R.id.text_header)).setText(item.title);
                break;
            case 2:
                TextView textHeader = view1.findViewById(R.id.text_header);
                TextView textAdditional = view1.findViewById(R.id.text_additional);
                textHeader.setText(item.title);
                textAdditional.setText(text);
                // INVISIBLE rather than GONE keeps the arrow's space, so rows with and without a
                // note keep the same layout width.
                view1.findViewById(R.id.image_arrow).setVisibility(
                    text.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                break;
            case 3:
                TextView textHeader2 = view1.findViewById(R.id.text_header);
                TextView textAdditional2 = view1.findViewById(R.id.text_additional);
                textHeader2.setText(item.title);
                textAdditional2.setText(text);
                break;
            // Table row: the first group shows the row's own minutes and the second its total
            // fields. Both groups follow the same three flags.
            case 4:
                TextView textHeader3 = view1.findViewById(R.id.text_header);
                TextView textValue0 = view1.findViewById(R.id.text_value_0);
                TextView textValue1 = view1.findViewById(R.id.text_value_1);
                TextView textValue2 = view1.findViewById(R.id.text_value_2);
                TextView textValue3 = view1.findViewById(R.id.text_value_3);
                textTime = view1.findViewById(R.id.text_time);
                TextView textValue5 = view1.findViewById(R.id.text_value_5);
                ImageView imageCall1 = view1.findViewById(R.id.image_call_1);
                TextView textValue6 = view1.findViewById(R.id.text_value_6);
                ImageView imageCall2 = view1.findViewById(R.id.image_call_2);
                TextView textValue8 = view1.findViewById(R.id.text_value_8);
                TextView textValue9 = view1.findViewById(R.id.text_value_9);
                TextView textValue10 = view1.findViewById(R.id.text_value_10);
                TextView textValue11 = view1.findViewById(R.id.text_value_11);
                TextView textValue12 = view1.findViewById(R.id.text_value_12);
                TextView textValue13 = view1.findViewById(R.id.text_value_13);
                ImageView imagePin1 = view1.findViewById(R.id.image_pin_1);
                TextView textValue15 = view1.findViewById(R.id.text_value_15);
                ImageView imagePin2 = view1.findViewById(R.id.image_pin_2);
                LinearLayout containerValue17 = view1.findViewById(R.id.container_value_17);
                TextView textValue17 = view1.findViewById(R.id.text_value_17);
                LinearLayout extraInfoContainer = view1.findViewById(R.id.container_extra_info);
                
                textHeader3.setText(item.title);
                textValue0.setText(ActivityFormatter.formatMinutes(item.drivingTime));
                textValue1.setText(ActivityFormatter.formatMinutes(item.workMinutes));
                textValue2.setText(ActivityFormatter.formatMinutes(item.availableMinutes));
                // text_value_3 holds partA and partB joined with "/", while ordinals 5 and 6 show
                // partB alone.
                textValue3.setText(StringUtil.join(ActivityFormatter.formatMinutes(item.partA), "/", ActivityFormatter.formatMinutes(item.partB)));
                textTime.setText(ActivityFormatter.formatTime(item.clock));
                
                // The total adds only the columns that are shown: driving and work always, availability
                // with the primary columns, part B with the secondary ones. For example, 270
                // driving, 45 work, 30 availability and 15 part B (rest) give 345 minutes with only the primary
                // columns on, and 360 with both.
                int total = item.drivingTime + item.workMinutes;
                if (showPrimaryColumns) total += item.availableMinutes;
                if (showSecondaryColumns) total += item.partB;
                textValue8.setText(ActivityFormatter.formatMinutes(total));
                
                // GONE takes the hidden columns out of the layout, matching the total above, which
                // leaves the same columns out.
                textValue5.setVisibility(showPrimaryColumns ? View.VISIBLE : View.GONE);
                imageCall1.setVisibility(showPrimaryColumns ? View.VISIBLE : View.GONE);
                textValue6.setVisibility(showSecondaryColumns ? View.VISIBLE : View.GONE);
                imageCall2.setVisibility(showSecondaryColumns ? View.VISIBLE : View.GONE);
                
                textValue9.setText(ActivityFormatter.formatMinutes(item.drivingTotal));
                textValue10.setText(ActivityFormatter.formatMinutes(item.restTotal));
                textValue11.setText(ActivityFormatter.formatMinutes(item.workTotal));
                textValue12.setText(ActivityFormatter.formatMinutes(item.extraTotal));
                
                // drivingTotal and restTotal are always added, workTotal only with the primary
                // columns and extraTotal only with the secondary ones. For example, 600, 120, 60
                // and 30 give 720 with both flags off, 780 with primary only and 810 with both.
                int totalTotal = item.drivingTotal + item.restTotal;
                if (showPrimaryColumns) totalTotal += item.workTotal;
                if (showSecondaryColumns) totalTotal += item.extraTotal;
                textValue17.setText(ActivityFormatter.formatMinutes(totalTotal));
                
                textValue13.setVisibility(showPrimaryColumns ? View.VISIBLE : View.GONE);
                imagePin1.setVisibility(showPrimaryColumns ? View.VISIBLE : View.GONE);
                textValue15.setVisibility(showSecondaryColumns ? View.VISIBLE : View.GONE);
                imagePin2.setVisibility(showSecondaryColumns ? View.VISIBLE : View.GONE);
                
                extraInfoContainer.setVisibility(showExtraColumns ? View.VISIBLE : View.GONE);
                containerValue17.setVisibility(showExtraColumns ? View.VISIBLE : View.GONE);
                
                // Orange is set first so that every row starts from a known colour. Yellow
                // replaces it when the row is highlighted, and red is applied last, so an alert
                // row is red even when it is also highlighted.
                textTime.setTextColor(ContextCompat.getColor(context, R.color.text_orange));
                if (item.isHighlighted) textTime.setTextColor(ContextCompat.getColor(context, R.color.text_yellow));
                if (item.isAlert) textTime.setTextColor(ContextCompat.getColor(context, R.color.text_red));
                break;
            // Ordinals 5 and 6 run the same code on their own layouts, row_total and
            // row_total_part_a. They show partB alone in text_value_3, compute no combined totals,
            // and make only the extra-info container depend on a flag.
            case 5:
                TextView textHeader5 = view1.findViewById(R.id.text_header);
                TextView textValue05 = view1.findViewById(R.id.text_value_0);
                TextView textValue15_1 = view1.findViewById(R.id.text_value_1);
                TextView textValue25 = view1.findViewById(R.id.text_value_2);
                TextView textValue35 = view1.findViewById(R.id.text_value_3);
                textTime = view1.findViewById(R.id.text_time);
                TextView textValue45 = view1.findViewById(R.id.text_value_9);
                TextView textValue55 = view1.findViewById(R.id.text_value_10);
                TextView textValue65 = view1.findViewById(R.id.text_value_11);
                TextView textValue75 = view1.findViewById(R.id.text_value_12);
                LinearLayout extraInfoContainer5 = view1.findViewById(R.id.container_extra_info);
                
                textHeader5.setText(item.title);
                textValue05.setText(ActivityFormatter.formatMinutes(item.drivingTime));
                textValue15_1.setText(ActivityFormatter.formatMinutes(item.workMinutes));
                textValue25.setText(ActivityFormatter.formatMinutes(item.availableMinutes));
                textValue35.setText(ActivityFormatter.formatMinutes(item.partB));
                textTime.setText(ActivityFormatter.formatTime(item.clock));
                textValue45.setText(ActivityFormatter.formatMinutes(item.drivingTotal));
                textValue55.setText(ActivityFormatter.formatMinutes(item.restTotal));
                textValue65.setText(ActivityFormatter.formatMinutes(item.workTotal));
                textValue75.setText(ActivityFormatter.formatMinutes(item.extraTotal));
                
                extraInfoContainer5.setVisibility(showExtraColumns ? View.VISIBLE : View.GONE);
                
                textTime.setTextColor(ContextCompat.getColor(context, R.color.text_orange));
                if (item.isHighlighted) textTime.setTextColor(ContextCompat.getColor(context, R.color.text_yellow));
                if (item.isAlert) textTime.setTextColor(ContextCompat.getColor(context, R.color.text_red));
                break;
            // Same filling as ordinal 5, so a change to one of the two blocks usually belongs in
            // both.
            case 6:
                TextView textHeader6 = view1.findViewById(R.id.text_header);
                TextView textValue06 = view1.findViewById(R.id.text_value_0);
                TextView textValue16 = view1.findViewById(R.id.text_value_1);
                TextView textValue26 = view1.findViewById(R.id.text_value_2);
                TextView textValue36 = view1.findViewById(R.id.text_value_3);
                textTime = view1.findViewById(R.id.text_time);
                TextView textValue46 = view1.findViewById(R.id.text_value_9);
                TextView textValue56 = view1.findViewById(R.id.text_value_10);
                TextView textValue66 = view1.findViewById(R.id.text_value_11);
                TextView textValue76 = view1.findViewById(R.id.text_value_12);
                LinearLayout extraInfoContainer6 = view1.findViewById(R.id.container_extra_info);
                
                textHeader6.setText(item.title);
                textValue06.setText(ActivityFormatter.formatMinutes(item.drivingTime));
                textValue16.setText(ActivityFormatter.formatMinutes(item.workMinutes));
                textValue26.setText(ActivityFormatter.formatMinutes(item.availableMinutes));
                textValue36.setText(ActivityFormatter.formatMinutes(item.partB));
                textTime.setText(ActivityFormatter.formatTime(item.clock));
                textValue46.setText(ActivityFormatter.formatMinutes(item.drivingTotal));
                textValue56.setText(ActivityFormatter.formatMinutes(item.restTotal));
                textValue66.setText(ActivityFormatter.formatMinutes(item.workTotal));
                textValue76.setText(ActivityFormatter.formatMinutes(item.extraTotal));
                
                extraInfoContainer6.setVisibility(showExtraColumns ? View.VISIBLE : View.GONE);
                
                textTime.setTextColor(ContextCompat.getColor(context, R.color.text_orange));
                if (item.isHighlighted) textTime.setTextColor(ContextCompat.getColor(context, R.color.text_yellow));
                if (item.isAlert) textTime.setTextColor(ContextCompat.getColor(context, R.color.text_red));
                break;
            // Ordinals 7 and 8 share this code and the period picks the layout. Shift rows also
            // fill the segment label, the times string and up to six entry views, which only the
            // shift layout is looked up for.
            case 7:
            case 8:
                // For Day rows this list stays empty and the two Shift-only views stay null; the
                // null checks and the loop below rely on that.
                List<TextView> segmentViews = new ArrayList<>(6);
                TextView textSegment = null;
                TextView textShiftTime = null;
                
                if (period.equals(WorktimeModel.RowPeriod.Shift)) {
                    textSegment = view1.findViewById(R.id.text_segment);
                    textShiftTime = view1.findViewById(R.id.text_shift_time);
                    segmentViews.add(view1.findViewById(R.id.text_value_segment_0));
                    segmentViews.add(view1.findViewById(R.id.text_value_segment_1));
                    segmentViews.add(view1.findViewById(R.id.text_value_segment_2));
                    segmentViews.add(view1.findViewById(R.id.text_value_segment_3));
                    segmentViews.add(view1.findViewById(R.id.text_value_segment_4));
                    segmentViews.add(view1.findViewById(R.id.text_value_segment_5));
                }
                
                TextView textValue07 = view1.findViewById(R.id.text_value_0);
                TextView textValue17_1 = view1.findViewById(R.id.text_value_1);
                TextView textValue27 = view1.findViewById(R.id.text_value_2);
                TextView textValue37 = view1.findViewById(R.id.text_value_3);
                textTime = view1.findViewById(R.id.text_time);
                TextView textValue47 = view1.findViewById(R.id.text_value_5);
                ImageView imageCall17 = view1.findViewById(R.id.image_call_1);
                TextView textValue57 = view1.findViewById(R.id.text_value_6);
                ImageView imageCall27 = view1.findViewById(R.id.image_call_2);
                TextView textValue67 = view1.findViewById(R.id.text_value_8);
                TextView textValue77 = view1.findViewById(R.id.text_value_9);
                TextView textValue87 = view1.findViewById(R.id.text_value_10);
                TextView textValue97 = view1.findViewById(R.id.text_value_11);
                TextView textValue107 = view1.findViewById(R.id.text_value_12);
                TextView textValue117 = view1.findViewById(R.id.text_value_13);
                ImageView imagePin17 = view1.findViewById(R.id.image_pin_1);
                TextView textValue127 = view1.findViewById(R.id.text_value_15);
                ImageView imagePin27 = view1.findViewById(R.id.image_pin_2);
                LinearLayout containerValue177 = view1.findViewById(R.id.container_value_17);
                TextView textValue137 = view1.findViewById(R.id.text_value_17);
                LinearLayout extraInfoContainer7 = view1.findViewById(R.id.container_extra_info);
                
                textValue07.setText(ActivityFormatter.formatMinutes(item.drivingTime));
                textValue17_1.setText(ActivityFormatter.formatMinutes(item.workMinutes));
                textValue27.setText(ActivityFormatter.formatMinutes(item.availableMinutes));
                // When the period is neither Day nor Shift, neither branch runs and text_value_3
                // is left untouched.
                if (period.equals(WorktimeModel.RowPeriod.Day)) {
                    textValue37.setText(ActivityFormatter.formatMinutes(item.partB));
                }
                if (period.equals(WorktimeModel.RowPeriod.Shift)) {
                    textValue37.setText(StringUtil.join(ActivityFormatter.formatMinutes(item.partA), "/", ActivityFormatter.formatMinutes(item.partB)));
                }
                textTime.setText(ActivityFormatter.formatTime(item.clock));
                
                if (textSegment != null) {
                    textSegment.setText(ActivityFormatter.formatMinutes(item.subtitle));
                }
                
                // Same flag-dependent sum as in ordinal 4, applied to this row's values.
                int totalShift = item.drivingTime + item.workMinutes;
                if (showPrimaryColumns) totalShift += item.availableMinutes;
                if (showSecondaryColumns) totalShift += item.partB;
                textValue67.setText(ActivityFormatter.formatMinutes(totalShift));
                
                textValue47.setVisibility(showPrimaryColumns ? View.VISIBLE : View.GONE);
                imageCall17.setVisibility(showPrimaryColumns ? View.VISIBLE : View.GONE);
                textValue57.setVisibility(showSecondaryColumns ? View.VISIBLE : View.GONE);
                imageCall27.setVisibility(showSecondaryColumns ? View.VISIBLE : View.GONE);
                
                textValue77.setText(ActivityFormatter.formatMinutes(item.drivingTotal));
                textValue87.setText(ActivityFormatter.formatMinutes(item.restTotal));
                textValue97.setText(ActivityFormatter.formatMinutes(item.workTotal));
                textValue107.setText(ActivityFormatter.formatMinutes(item.extraTotal));
                
                // Same flag-dependent sum of the total fields as in ordinal 4.
                int totalTotalShift = item.drivingTotal + item.restTotal;
                if (showPrimaryColumns) totalTotalShift += item.workTotal;
                if (showSecondaryColumns) totalTotalShift += item.extraTotal;
                textValue137.setText(ActivityFormatter.formatMinutes(totalTotalShift));
                
                textValue117.setVisibility(showPrimaryColumns ? View.VISIBLE : View.GONE);
                imagePin17.setVisibility(showPrimaryColumns ? View.VISIBLE : View.GONE);
                textValue127.setVisibility(showSecondaryColumns ? View.VISIBLE : View.GONE);
                imagePin27.setVisibility(showSecondaryColumns ? View.VISIBLE : View.GONE);
                
                extraInfoContainer7.setVisibility(showExtraColumns ? View.VISIBLE : View.GONE);
                containerValue177.setVisibility(showExtraColumns ? View.VISIBLE : View.GONE);
                
                textTime.setTextColor(ContextCompat.getColor(context, R.color.text_orange));
                if (item.isHighlighted) textTime.setTextColor(ContextCompat.getColor(context, R.color.text_yellow));
                if (item.isAlert) textTime.setTextColor(ContextCompat.getColor(context, R.color.text_red));
                
                // textShiftTime is non-null only for Shift rows, so text_times and image_times are
                // looked up only in the shift layout.
                if (textShiftTime != null) {
                    TextView textTimes = view1.findViewById(R.id.text_times);
                    ImageView imageTimes = view1.findViewById(R.id.image_times);
                    textTimes.setVisibility(showExtraColumns ? View.VISIBLE : View.GONE);
                    imageTimes.setVisibility(showExtraColumns ? View.VISIBLE : View.GONE);
                    
                    // Segments are joined with "/", and segment2 is included only when extra
                    // columns are on. For example, segments 8, 2, 5 and 1 give "8/2/5/1" with the
                    // flag and "8/5/1" without it.
                    String times = String.valueOf(item.segment1);
                    if (showExtraColumns) times = times + "/" + item.segment2;
                    times = times + "/" + item.segment3;
                    times = times + "/" + item.segment4;
                    
                    textShiftTime.setText(times);
                }
                
                // Entries fill the six views in order. With four entries, views 0 to 3 show labels
                // and views 4 and 5 are GONE; entries past the sixth are not shown.
                for (int l = 0; l < segmentViews.size(); l++) {
                    TextView mTextView = segmentViews.get(l);
                    if (arrayList.size() > l) {
                        WorktimeModel.RowEntry item2 = arrayList.get(l);
                        mTextView.setText(StringUtil.localizeTokens(context, item2.getLabel()));
                        mTextView.setVisibility(View.VISIBLE);
                    } else {
                        mTextView.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }

        // A new listener is attached to every returned row, including ordinals 0 and 1, whose
        // clicks do nothing. It captures item, so it always acts on the row it was created for.
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WorktimeModel.RowPeriod period = item.period;
                
                // Ordinals 2, 3 and 4 open the secondary page, and 5 and 6 the primary page. For
                // ordinals 7 and 8, a Shift row opens the secondary page and a Day row the
                // primary; any other period does nothing.
                switch (item.kind.ordinal()) {
                    case 2:
                    case 3:
                    case 4:
                        openSecondaryPage();
                        return;
                    case 5:
                    case 6:
                        openPrimaryPage();
                        return;
                    case 7:
                    case 8:
                        if (period.equals(WorktimeModel.RowPeriod.Shift)) {
                            openSecondaryPage();
                        }
                        if (period.equals(WorktimeModel.RowPeriod.Day)) {
                            openPrimaryPage();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // The returned row has been inflated, scaled, filled and given its listener, in that
        // order.
        return view1;
    }
}
