/*
 * Runs on the UI thread at the end of PlanningCalculation and branches on SessionState.resultCode.
 * On 0 it shows the result layout, the date label, the selection background, the rest warning and
 * timeline events built from the stored result. Otherwise it shows SessionState.errorMessage as
 * text and as a toast, and logs an event. Both paths first hide the progress listener, and both
 * finish by clearing Converter.running and rebuilding the options menu.
 */
package eu.selvebex.drivercardreader_common;

import android.view.View;

import unnamed.DateUtils;
import unnamed.ToastUtil;
import unnamed.ActivityEntry2;
import unnamed.StringUtil;
import unnamed.DddConverter;

public final class ShowResultTask implements Runnable {

    public final PlanningCalculation calculation;

    public ShowResultTask(PlanningCalculation calculation) {
        this.calculation = calculation;
    }

    @Override
    public void run() {
        calculation.listener.hide();
        if (SessionState.resultCode == 0) {
            ActivityPlanning activity = calculation.activity;
            activity.resultLayout.setVisibility(View.VISIBLE);
            activity.loadingLayout.setVisibility(View.GONE);
            activity.errorText.setVisibility(View.GONE);

            String dateStr = DateUtils.formatDate(ActivityPlanning.selectedDate);
            activity.dateLabel.setText(StringUtil.join(activity.getString(R.string.date), " ", dateStr));

            // The two checks are complementary: the default date gets the current background, and
            // any other date, such as one moved by an offset, gets the future one.
            if (ActivityPlanning.selectedDate.equals(ActivityPlanning.defaultDate)) {
                activity.selectionView.setBackgroundResource(R.drawable.selection_current);
            }

            if (!ActivityPlanning.selectedDate.equals(ActivityPlanning.defaultDate)) {
                activity.selectionView.setBackgroundResource(R.drawable.selection_future);
            }

            activity.contentLayout.setVisibility(View.VISIBLE);

            SessionState.ensureInstance();
            DddConverter converter = SessionState.instance.converter;
            // The warning needs a non-null converter of kind Rest, and DateUtils.secondsBetween
            // from its startTime to the default date must be below 604800, which is 7 × 86400 s,
            // or seven days. For example, 518400 s (six days) shows it.
            activity.warningView.setVisibility((converter != null && converter.kind.equals(ActivityEntry2.ActivityKind.Rest) && DateUtils.secondsBetween(converter.startTime, ActivityPlanning.defaultDate) < 604800) ? View.VISIBLE : View.GONE);

            // Create timeline events
            activity.timelineEvents = ActivityPlanning.buildEvents(activity, SessionState.getRestResult(), activity.checkRest.isChecked(), activity.checkWork.isChecked(), activity.checkDrive.isChecked());
            // Update timeline view
            ActivityPlanning.showEvents(activity, activity.timelineEvents, true);
        } else {
            // Get the error message
            ActivityPlanning activity = calculation.activity;
            activity.resultLayout.setVisibility(View.GONE);
            activity.loadingLayout.setVisibility(View.GONE);
            activity.errorText.setVisibility(View.VISIBLE);
            activity.errorText.setText(SessionState.errorMessage);
            ToastUtil.showToast(activity, SessionState.errorMessage);
            ServerApi.logEvent(activity, "ActivityFine", "exception");
            // Set layout results
            activity.contentLayout.setVisibility(View.GONE);
        }
        // Cleared on both paths, after the result or the error is shown.
        Converter.running = false;
        calculation.activity.invalidateOptionsMenu();
    }
}
