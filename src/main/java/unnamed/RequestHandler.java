package unnamed;

import com.google.android.gms.tasks.Task;

/**
 * Produces the task that answers a request.
 */
public interface RequestHandler {
    /**
     * Returns the task built from the given request.
     */
    Task create(Request request);
}
