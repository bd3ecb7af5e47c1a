/*
 * Second half of the rest calculation, run on the UI thread: it closes the progress dialog of the
 * finished DddConverterRunnable and opens ActivityRest, passing the listener's rest options as the
 * EXTRA_NDAYS extra.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Intent;

public final class OpenRestActivityRunnable implements Runnable {
    public final DddConverterRunnable outer;

    public OpenRestActivityRunnable(DddConverterRunnable outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        DddConverterRunnable c = this.outer;
        c.progress.dismiss();
        RestOptimizationClickListener listener = c.outer;
        Intent intent = new Intent(listener.context, ActivityRest.class);
        intent.putExtra("EXTRA_NDAYS", listener.restOptions);
        listener.context.startActivity(intent);
    }
}
