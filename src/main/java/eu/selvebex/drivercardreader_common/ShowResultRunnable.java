/*
 * Runs on the UI thread after CardLoadTask: swaps the progress layout for the content, then either
 * loads the fine list or shows the error, and finally clears Converter.running and rebuilds the
 * menu.
 */
package eu.selvebex.drivercardreader_common;

import android.view.View;

import java.time.ZonedDateTime;
import java.time.chrono.ChronoZonedDateTime;

import unnamed.DateUtils;
import unnamed.StringUtil;
import unnamed.ToastUtil;

public final class ShowResultRunnable implements Runnable {
	public final CardLoadTask outer;

	public ShowResultRunnable(CardLoadTask task) {
		outer = task;
	}

	@Override
	public void run() {
		outer.progress.hide();
		ActivityFine activity = outer.outer;
		activity.contentLayout.setVisibility(View.VISIBLE);
		outer.layout.setVisibility(View.GONE);
		if (SessionState.resultCode == 0) {
            ChronoZonedDateTime impTime = outer.time;
            ZonedDateTime nowMinus15 = ZonedDateTime.now(DateUtils.zone).plusMinutes(-15);
			// loadingLayout is shown when the import is at least 15 minutes old: imported 10:00,
			// now 10:20 gives 10:05, which is not before 10:00, so it shows.
			activity.loadingLayout.setVisibility(nowMinus15.compareTo(impTime) >= 0 ? View.VISIBLE : View.GONE);
            activity.dateText.setText(StringUtil.join(activity.getString(R.string.imported_day), " ", outer.cardText));
			activity.loadFines();
			if (activity.listPosition != -1)
				activity.listView.setSelection(activity.listPosition);
		} else {
			ToastUtil.showToast(activity, SessionState.errorMessage);
			ServerApi.logEvent(activity, "ActivityFine", "exception");
			activity.loadingLayout.setVisibility(View.GONE);
			activity.emptyText.setVisibility(View.VISIBLE);
			activity.emptyText.setText(SessionState.errorMessage);
		}
		// Cleared only here; this re-enables loading in onResume, the menu actions and the print
		// item.
		Converter.running = false;
		activity.invalidateOptionsMenu();
	}
}
