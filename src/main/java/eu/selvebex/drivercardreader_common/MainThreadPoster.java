/*
 * Queues a SessionTask on the main looper, so it runs later on the UI thread rather than inside
 * this call. It does this only when the given context is an Activity; any other context is ignored
 * and nothing is posted.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResultLauncher;

import unnamed.SessionTask;

public final class MainThreadPoster {

    public static CardData.CardHolder cachedSession;
    public static boolean loading;

    public static void postOnMain(Context context, ActivityResultLauncher<Intent> exporter, long rowId, boolean clearOldRecords, boolean sequential) {
        if (context instanceof Activity) {
            new Handler(Looper.getMainLooper()).post(new SessionTask(context, exporter, rowId, clearOldRecords, sequential));
        }
    }
}
