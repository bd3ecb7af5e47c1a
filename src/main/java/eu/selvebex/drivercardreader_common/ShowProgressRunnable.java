/*
 * Runs on the UI thread before calculation: hides the fine content and the loading layout, shows
 * the progress layout and starts the ProgressController.
 */
package eu.selvebex.drivercardreader_common;

import android.view.View;

public final class ShowProgressRunnable implements Runnable {
	public final CardLoadTask outer;

	public ShowProgressRunnable(CardLoadTask task) {
		outer = task;
	}

	@Override
	public void run() {
		ActivityFine activity = outer.outer;
		activity.loadingLayout.setVisibility(View.GONE);
		activity.contentLayout.setVisibility(View.GONE);
		outer.layout.setVisibility(View.VISIBLE);
		outer.progress.show();
	}
}
