/*
 * Renders each WorkEntry in fines as a row of the fines screen, inflating a new row on every
 * getView call. A row shows time, duration and localized description, then a severity icon set and
 * an article link chosen from the rule. It also wires a link to the day view in ActivityEvent, a
 * severity toast on any level icon and an overdrive link for two special codes. Article and
 * overdrive links open ActivityHtmlByAsset with a resource string as the asset name. The day link
 * reads SessionState.getRestResult at click time, so a result must be stored there first.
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

import java.time.chrono.ChronoZonedDateTime;
import java.util.ArrayList;

import unnamed.DateUtils;
import unnamed.ActivityCalculator;
import unnamed.ToastUtil;
import unnamed.StringUtil;
import unnamed.WorkEntry;

public final class FineListAdapter extends BaseAdapter {
    public final ActivityFine activity;
    public final ArrayList<WorkEntry> fines;
    /**
     * Passed unchanged to ActivityEvent as EXTRA_NDAYS.
     */
    public final Converter.ConverterState mode;
    /**
     * Picks the shorter asset variants for rules 5, 12, 13 and 14.
     */
    public final boolean compact;

    public FineListAdapter(ActivityFine activity, ArrayList fines, Converter.ConverterState mode, boolean compact) {
        this.activity = activity;
        this.fines = fines;
        this.mode = mode;
        this.compact = compact;
    }

    @Override
    public int getCount() {
        return fines.size();
    }

    @Override
    public Object getItem(int position) {
        return fines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if fines changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ActivityFine activity = this.activity;
        View view = LayoutInflater.from(activity).inflate(2131427372, parent, false);
        WorkEntry fine = fines.get(position);

        TextView lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        TextView lblNote = (TextView) view.findViewById(R.id.lblNote);
        TextView lblOverdrive = (TextView) view.findViewById(R.id.lblOverdrive);

        TextView lblTime = (TextView) view.findViewById(R.id.lblTime);
        TextView lblDuration = (TextView) view.findViewById(R.id.lblDuration);
        TextView lblType = (TextView) view.findViewById(R.id.lblType);
        ImageView iconLevel1 = (ImageView) view.findViewById(R.id.iconLevel1);
        ImageView iconLevel2 = (ImageView) view.findViewById(R.id.iconLevel2);
        ImageView iconLevel3 = (ImageView) view.findViewById(R.id.iconLevel3);
        ImageView iconLevel4 = (ImageView) view.findViewById(R.id.iconLevel4);
        ImageView iconLevel5 = (ImageView) view.findViewById(R.id.iconLevel5);
        ImageView iconArticle = (ImageView) view.findViewById(R.id.iconArticle);
        ImageView iconGrid = (ImageView) view.findViewById(R.id.iconGrid);
        ImageView iconOverdrive = (ImageView) view.findViewById(R.id.iconOverdrive);
        String time = fine.getTimeText();
        String article = fine.code;
        WorkEntry.Severity level = fine.severity;
        WorkEntry.FineType rule = fine.type;


        String type = "";

        lblTime.setText(time);
        lblDuration.setText(fine.getDurationText());
        lblType.setText(StringUtil.localizeTokens(activity, fine.getDescription(activity)));
        // Entries whose source is OTHER always end up showing only the first level icon, because
        // the block after the if/else overrides whatever it set.
        boolean isVerksamhetstid = fine.source.equals(WorkEntry.Source.OTHER);
        // MI entries of these five working-time rules show only the first icon instead of the
        // cumulative set.
        if (!isVerksamhetstid && level.equals(WorkEntry.Severity.MI) && (rule.equals(WorkEntry.FineType.WeekWorking_48) ||
                rule.equals(WorkEntry.FineType.WeekWorking_60) || rule.equals(WorkEntry.FineType.Working_IsNight_10) || rule.equals(WorkEntry.FineType.ContinuousWorking_6) || rule.equals(WorkEntry.FineType.ContinuousWorking_9))) {
            iconLevel1.setVisibility(View.VISIBLE);
            iconLevel2.setVisibility(View.GONE);
            iconLevel3.setVisibility(View.GONE);
            iconLevel4.setVisibility(View.GONE);
            iconLevel5.setVisibility(View.GONE);


        } else {
            iconLevel1.setVisibility(View.GONE);
            // Icons accumulate by enum order of severity: SI shows icons 2 and 3, MSI shows 2
            // through 5, and anything ordered below MI shows none.
            iconLevel2.setVisibility(level.compareTo(WorkEntry.Severity.MI) >= 0 ? View.VISIBLE : View.GONE);
            iconLevel3.setVisibility(level.compareTo(WorkEntry.Severity.SI) >= 0 ? View.VISIBLE : View.GONE);
            iconLevel4.setVisibility(level.compareTo(WorkEntry.Severity.VSI) >= 0 ? View.VISIBLE : View.GONE);
            iconLevel5.setVisibility(level.compareTo(WorkEntry.Severity.MSI) >= 0 ? View.VISIBLE : View.GONE);

        }

        if (isVerksamhetstid) {
            iconLevel1.setVisibility(View.VISIBLE);
            iconLevel2.setVisibility(View.GONE);
            iconLevel3.setVisibility(View.GONE);
            iconLevel4.setVisibility(View.GONE);
            iconLevel5.setVisibility(View.GONE);
        }
        // Hidden for Mode_Incorrect_Use; for other rules it may still be made INVISIBLE below when
        // no asset is found.
        iconArticle.setVisibility(!rule.equals(WorkEntry.FineType.Mode_Incorrect_Use) ? View.VISIBLE : View.GONE);

        int seconds = fine.seconds;

        // article asset by rule
        switch (rule.ordinal()) {
            case 1:
                type = activity.getString(2131820670);
                break;

            case 2:
                type = activity.getString(2131820671);
                break;

            case 3:
            case 4:
                type = activity.getString(2131820610);
                break;

            case 5:
                type = compact ? activity.getString(2131820604) : activity.getString(2131820603);
                break;

            case 6:
                type = activity.getString(2131820656);
                break;

            case 7:
                // Rule 7 picks by code: "1+1" and "noc,1+1" get their own assets, while "2+2" and
                // "noc,2+2" share one; any other code gets the fallback.
                if (article.equals("1+1")) {
                    type = activity.getString(2131820677);
                } else if (article.equals("2+2")) {
                    type = activity.getString(2131820649);
                } else if (article.equals("noc,1+1")) {
                    type = activity.getString(2131820679);
                } else if (article.equals("noc,2+2")) {
                    type = activity.getString(2131820649);
                } else {
                    type = activity.getString(2131820676);
                }
                break;

            case 8:
                if (article.equals("1+1")) {
                    type = activity.getString(2131820677);
                } else if (article.equals("2+2")) {
                    type = activity.getString(2131820649);
                } else {
                    type = activity.getString(2131820676);
                }
                break;

            case 9:
                type = activity.getString(2131820674);
                break;

            case 10:
                type = activity.getString(2131820678);
                break;

            case 11:
                type = activity.getString(2131820675);
                break;

            case 12:
                // 39600 s is 11 hours. For example, 40000 s picks the short or long variant
                // depending on compact, while 30000 s gets the third string whatever compact is.
                type = seconds >= 39600 ? compact ? activity.getString(2131820608) : activity.getString(2131820607) : activity.getString(2131820609);
                break;

            case 13:
            case 14:
                // Same split as rule 12 but at 32400 s (9 hours).
                type = seconds >= 32400 ? compact ? activity.getString(2131820608) : activity.getString(2131820607) : activity.getString(2131820609);
                break;

            case 15:
                // Rule 15 uses the 9-hour split but ignores compact.
                type = seconds >= 32400 ? activity.getString(2131820607) : activity.getString(2131820609);
                break;

            case 17:
            case 18:
                type = activity.getString(2131820655);
                break;

            case 20:
                type = activity.getString(2131820663);
                break;

            case 22:
                type = activity.getString(2131820669);
                break;

            case 23:
                type = activity.getString(2131820672);
                break;

            case 24:
                type = activity.getString(2131820673);
                break;

            case 25:
                type = activity.getString(2131820680);
                break;

            case 26:
            case 27:
            case 28:
                type = activity.getString(2131820605);
                break;

            default:
                type = "";
                break;
        }


        // on click article
        if (type.isEmpty()) {
            // INVISIBLE keeps the icon's space so rows line up, and neither the title nor the icon
            // gets a click handler.
            iconArticle.setVisibility(View.INVISIBLE);
        } else {

            // Copied into a local so the anonymous listener can capture it.
            String asset = type;
            View.OnClickListener article2 = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Context context = activity;
                    Intent intent = new Intent(context, ActivityHtmlByAsset.class);
                    intent.putExtra("EXTRA_ASSET", asset);
                    context.startActivity(intent);
                }
            };
            lblTitle.setOnClickListener(article2);
            iconArticle.setOnClickListener(article2);
        }

        // on click day
        View.OnClickListener clickdetailc = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read when the user clicks, not when the row is built; readTime of this result is
                // sent as time_read_utc.
                ActivityCalculator result = SessionState.getRestResult();
                Context context = activity;
                Intent intent = new Intent(context, ActivityEvent.class);
                intent.putExtra("default_action_menu", "item");
                intent.putExtra("enabled_action_menu_item", true);
                intent.putExtra("enabled_action_menu_draw", true);
                intent.putExtra("SaveDays", false);
                intent.putExtra("EXTRA_NDAYS", mode);
                intent.putExtra("time_read_utc", DateUtils.toEpochMillis(result.readTime));
                intent.putExtra("showNote", true);
                intent.putExtra("showHoliday", false);
                intent.putExtra("showActivity", false);
                ChronoZonedDateTime time = fine.startTime;
                // A jump target is added only when the entry has a start time; without it
                // ActivityEvent gets no time_jump_local extra.
                if (time != null) {
                    long millis = time.toInstant().toEpochMilli();
                    intent.putExtra("time_jump_local", millis);
                }
                context.startActivity(intent);
            }
        };
        lblNote.setOnClickListener(clickdetailc);
        iconGrid.setOnClickListener(clickdetailc);

        // on click level
        View.OnClickListener level2 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                String message;
                Context context = activity;
                // Severity ordinals 1 to 4 each map to a message; ordinal 0 or any higher one
                // leaves the message empty.
                switch (fine.severity.ordinal()) {
                    case 1:
                        message = context.getString(2131820653);
                        break;
                    case 2:
                        message = context.getString(2131820664);
                        break;
                    case 3:
                        message = context.getString(2131820665);
                        break;
                    case 4:
                        message = context.getString(2131820654);
                        break;
                    default:
                        message = "";
                        break;
                }
                ToastUtil.showToast(context, message);
            }
        };
        iconLevel1.setOnClickListener(level2);
        iconLevel2.setOnClickListener(level2);
        iconLevel3.setOnClickListener(level2);
        iconLevel4.setOnClickListener(level2);
        iconLevel5.setOnClickListener(level2);


        // overdrive/overrun
        String overdrive = "";
        // Only the exact codes "overdrive" and "overrun" get the overdrive link; any other code
        // hides its icon.
        if (article.equals("overdrive") || article.equals("overrun")) {
            overdrive = activity.getString(2131820650);
        }
        if (!overdrive.isEmpty()) {
            String asset = overdrive;

            View.OnClickListener over2 = new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Context context = activity;
                    Intent intent = new Intent(context, ActivityHtmlByAsset.class);
                    intent.putExtra("EXTRA_ASSET", asset);
                    context.startActivity(intent);
                }
            };

            lblOverdrive.setOnClickListener(over2);
            iconOverdrive.setOnClickListener(over2);
            iconOverdrive.setVisibility(View.VISIBLE);
        } else {
            iconOverdrive.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
