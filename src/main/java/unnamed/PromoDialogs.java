/*
 * Entry point for the Pro+ promo: both callers post the same DialogRunnable kind to the UI thread,
 * and a static flag lets the start-up check skip the promo.
 */
package unnamed;

import eu.selvebex.drivercardreader_common.ActivityMain;

public final class PromoDialogs {

    /** When true the start-up check (DialogRunnable 0) offers no promo. */
    public static boolean proInstalled = false;

    /**
     * Shows the Pro+ promo (DialogRunnable 3) on the main thread. fromMenu is false for the
     * start-up check and true when the user asked for it; both show the same dialog.
     */
    public static void showPromoDialog(ActivityMain activity, boolean fromMenu) {
        activity.runOnUiThread(new DialogRunnable(activity, 3));
    }
}
