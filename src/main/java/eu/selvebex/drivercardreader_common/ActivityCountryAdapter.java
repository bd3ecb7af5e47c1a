/*
 * Backs a list view of per-country activity entries, building each row from the entry's kind.
 * Header rows inflate one layout and show only the entry's label. Content rows inflate a details
 * layout and fill in the localized title, four durations, entry and exit lines with odometer
 * readings, and a travelled-distance line. They then colour each text from the entry's card flags
 * and from whether its nation matches the home nation given to the constructor. A new view is
 * inflated on every call, so the recycled view passed in is only returned as given when the kind
 * matches neither case.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.ActivityFormatter;
import androidx.core.content.ContextCompat;
import unnamed.StringUtil;

public final class ActivityCountryAdapter extends BaseAdapter {
    public final Context context;
    public final ArrayList<ActivityCountry.ActivityEntry> entries;
    /**
     * Compared with each entry's nation to pick the title colour of content rows.
     */
    public final byte homeNation;

    public ActivityCountryAdapter(Context context, ArrayList<ActivityCountry.ActivityEntry> entries, byte homeNation) {
        this.context = context;
        this.entries = entries;
        this.homeNation = homeNation;
    }

    @Override
    public final int getCount() {
        return entries.size();
    }

    @Override
    public final Object getItem(int i) {
        return entries.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The row position doubles as the id, so ids follow list order rather than entry identity.
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        var entry = entries.get(i);
        var activityKind = entry.kind;
        var startHighlighted = entry.cardAtStart;
        var endHighlighted = entry.cardAtEnd;
        var ctx = context;

        switch (activityKind) {
            case CountryHeader: {
                // Header row
                view = LayoutInflater.from(ctx).inflate(R.layout.item_activity, viewGroup, false);
                TextView tvHeader = view.findViewById(R.id.tvHeader);
                tvHeader.setText(entry.label);
                break;
            }

            case CountryContent: {
                // Row with the entry and exit of a country
                view = LayoutInflater.from(ctx).inflate(R.layout.item_activity_details, viewGroup, false);

                TextView tvTokens = view.findViewById(R.id.tvTokens);
                LinearLayout llReadCard = view.findViewById(R.id.llReadCard);

                TextView tvFirstTime = view.findViewById(R.id.tvFirstTime);
                TextView tvSecondTime = view.findViewById(R.id.tvSecondTime);
                TextView tvThirdTime = view.findViewById(R.id.tvThirdTime);
                TextView tvFourthTime = view.findViewById(R.id.tvFourthTime);

                TextView tvIn = view.findViewById(R.id.tvIn);
                TextView tvOut = view.findViewById(R.id.tvOut);
                TextView tvDetails = view.findViewById(R.id.tvDetails);

                tvTokens.setText(StringUtil.localizeTokens(ctx, entry.title));
                // An empty end country means the exit was not resolved, so all four durations are
                // left blank rather than formatted.
                tvFirstTime.setText(entry.endCountry.isEmpty() ? "" : ActivityFormatter.formatDuration(entry.drivingTime));
                tvSecondTime.setText(entry.endCountry.isEmpty() ? "" : ActivityFormatter.formatDuration(entry.restTime));
                tvThirdTime.setText(entry.endCountry.isEmpty() ? "" : ActivityFormatter.formatDuration(entry.availabilityTime));
                tvFourthTime.setText(entry.endCountry.isEmpty() ? "" : ActivityFormatter.formatDuration(entry.workTime));

                // The start slot chooses the entry prefix, border or card, followed by the start
                // country and odometer; for any other slot value tvIn keeps whatever text the
                // layout supplies.
                if (entry.startSlot.equals(ActivityCountry.SlotType.Border)) {
                    tvIn.setText(ctx.getString(R.string.format_in_out,
                            ctx.getString(R.string.activity_in_border),
                            entry.startCountry,
                            ActivityFormatter.formatOdometer(entry.startIndex)));
                }

                if (entry.startSlot.equals(ActivityCountry.SlotType.Card)) {
                    tvIn.setText(ctx.getString(R.string.format_in_out,
                            ctx.getString(R.string.activity_in_card),
                            entry.startCountry,
                            ActivityFormatter.formatOdometer(entry.startIndex)));
                }

                // Without an end country the exit line shows only the problem message wrapping the
                // exit prefix, with no country or odometer reading.
                if (entry.endCountry.isEmpty()) {
                    if (entry.endType.equals(ActivityCountry.SlotType.Border)) {
                        tvOut.setText(ctx.getString(R.string.format_problem_with_slot,
                                ctx.getString(R.string.activity_out_border)));
                    }

                    if (entry.endType.equals(ActivityCountry.SlotType.Card)) {
                        tvOut.setText(ctx.getString(R.string.format_problem_with_slot,
                                ctx.getString(R.string.activity_out_card)));
                    }
                } else {
                    if (entry.endType.equals(ActivityCountry.SlotType.Border)) {
                        tvOut.setText(ctx.getString(R.string.format_in_out,
                                ctx.getString(R.string.activity_out_border),
                                entry.endCountry,
                                ActivityFormatter.formatOdometer(entry.endIndex)));
                    }

                    if (entry.endType.equals(ActivityCountry.SlotType.Card)) {
                        tvOut.setText(ctx.getString(R.string.format_in_out,
                                ctx.getString(R.string.activity_out_card),
                                entry.endCountry,
                                ActivityFormatter.formatOdometer(entry.endIndex)));
                    }
                }

                // The distance text is always set, but the visibility check below hides it unless
                // start and end country are equal.
                tvDetails.setText(ctx.getString(R.string.format_travelling,
                        ActivityFormatter.formatOdometer(entry.indexDifference)));

                tvDetails.setVisibility(
                        entry.startCountry.equals(entry.endCountry)
                                ? View.VISIBLE
                                : View.GONE);

                // The read-card block shares the distance line's condition, so both appear or
                // vanish together.
                llReadCard.setVisibility(
                        entry.startCountry.equals(entry.endCountry)
                                ? View.VISIBLE
                                : View.GONE);

                // Each side is coloured on its own: with cardAtStart true and cardAtEnd false,
                // tvIn takes the read-card colour and tvOut the direct-input colour. The details
                // line below still gets the read-card colour because either flag is enough.
                tvIn.setTextColor(ContextCompat.getColor(ctx,
                        startHighlighted
                                ? R.color.colorReadCard
                                : R.color.colorDirectInput));

                tvOut.setTextColor(ContextCompat.getColor(ctx,
                        endHighlighted
                                ? R.color.colorReadCard
                                : R.color.colorDirectInput));

                tvDetails.setTextColor(
                        ContextCompat.getColor(ctx,
                                (startHighlighted || endHighlighted)
                                        ? R.color.colorReadCard
                                        : R.color.colorDirectInput));

                // Only an entry whose nation equals homeNation gets the normal text colour. Every
                // other entry is drawn in the direct-input colour.
                tvTokens.setTextColor(ContextCompat.getColor(ctx,
                        entry.nation == homeNation
                                ? R.color.colorText
                                : R.color.colorDirectInput));

                break;
            }
        }

        // Any kind outside the two cases falls through the switch and returns the incoming view
        // unchanged.
        return view;
    }
}
