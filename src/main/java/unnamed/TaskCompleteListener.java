package unnamed;

import com.google.android.gms.tasks.Task;

/**
 * TResult appears nowhere; onComplete always takes a raw Task.
 */
public interface TaskCompleteListener<TResult> {
    void onComplete(Task responseData);
}
