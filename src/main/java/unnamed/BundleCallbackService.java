package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Remote interface that receives a bundle together with a result callback.
 */
public interface BundleCallbackService extends IInterface {
	/**
	 * May throw RemoteException when the binder call fails.
	 */
	void deliverResult(final Bundle result, final ResultCallback callback) throws RemoteException;
}
