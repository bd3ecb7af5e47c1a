/*
 * Binder interface whose one call returns an Account and may throw RemoteException; its abstract
 * stub extends StubBase, passing it 0.
 */
package unnamed;

import android.accounts.Account;
import android.os.IInterface;
import android.os.RemoteException;

public interface AccountAccessor extends IInterface {

    Account getAccount() throws RemoteException;

    abstract class AccountAccessorStub extends StubBase implements AccountAccessor {
        public static final int transactionCode = 0;

        protected AccountAccessorStub() {
            super(0);
        }
    }
}
