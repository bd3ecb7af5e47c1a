package unnamed;

/**
 * TResult appears nowhere; onComplete always takes a ResponseData.
 */
public interface TaskCompleteListener<TResult> {
    void onComplete(ResponseData responseData);
}
