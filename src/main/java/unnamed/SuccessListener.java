/*
 * Callback that receives one result of type TResult on success.
 */
package unnamed;

public interface SuccessListener<TResult> {

    void onSuccess(TResult result);
}
