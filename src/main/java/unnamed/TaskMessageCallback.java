/*
 * Starts a data restore per message: obj must be a RestoreRequest, a please-wait progress dialog
 * appears, and RestoreDataTask runs on a new thread with the request, context and dialog;
 * returning true marks the message handled.
 */
package unnamed;

import eu.selvebex.drivercardreader_common.R;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import eu.selvebex.drivercardreader_common.RestoreDataTask;

public final class TaskMessageCallback implements Handler.Callback {
    public final Context context;

    public TaskMessageCallback(Context context) {
        this.context = context;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        RestoreRequest request = (RestoreRequest) msg.obj;
        ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(R.string.please_wait));
        new Thread(new RestoreDataTask(request, context, progressDialog)).start();
        return true;
    }
}
