/*
 * Runs on the UI thread when PlanningCalculation starts: it hides the content and result layouts,
 * shows the loading layout and shows the progress listener, which ShowResultTask later hides.
 */
package eu.selvebex.drivercardreader_common;

import android.view.View;

public final class ShowProgressTask implements Runnable {

    public final PlanningCalculation calculation;

    public ShowProgressTask(PlanningCalculation calculation) {
        this.calculation = calculation;
    }

    @Override
    public void run() {
        ActivityPlanning activity = calculation.activity;
        // Clear displayed data before start
        activity.contentLayout.setVisibility(View.GONE);
        activity.resultLayout.setVisibility(View.GONE);
        activity.loadingLayout.setVisibility(View.VISIBLE);

        // Initialize progress bar
        calculation.listener.show();
    }
}
