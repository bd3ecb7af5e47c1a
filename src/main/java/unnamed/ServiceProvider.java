/*
 * Supplier whose get wraps the provider's ServiceHandle in a new ServiceWrapper on each call. The
 * context constructor builds the chain from a ContextHolder, the SingletonHolder settings,
 * PaintUtils and a MultiDelegate, then wraps an inner ServiceProvider in a Provider.
 */
package unnamed;

import android.content.Context;

import eu.selvebex.drivercardreader_common.ContextHolder;

public final class ServiceProvider implements Supplier {
    public final Provider provider;

    public ServiceProvider(Context context) {
        ContextHolder contextModule = new ContextHolder(context);
        Provider settingsProvider = Provider.of(SingletonHolder.instance);
        PaintUtils paintUtils = new PaintUtils(contextModule);
        Provider delegateProvider = Provider.of(new MultiDelegate(contextModule, settingsProvider, paintUtils));
        this.provider = Provider.of(new ServiceProvider(delegateProvider));
    }

    public ServiceProvider(Provider provider) {
        this.provider = provider;
    }

    @Override
    public Object get() {
        return new ServiceWrapper((ServiceHandle) provider.get());
    }
}
