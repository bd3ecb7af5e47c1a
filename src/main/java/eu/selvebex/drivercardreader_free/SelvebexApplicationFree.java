/*
 * Application class for the free edition. Its constructor fills AppSettings with this edition's
 * identifiers, and attachBaseContext and configuration changes apply the preferred locale.
 * onCreate sets up dates, logging and the shared CardData store, and onTerminate flushes and
 * closes the log writer.
 */
package eu.selvebex.drivercardreader_free;

import android.content.Context;
import android.content.res.Configuration;

import eu.selvebex.drivercardreader_common.AppSettings;
import eu.selvebex.drivercardreader_common.CardData;

import java.io.IOException;
import java.io.OutputStreamWriter;

import unnamed.AnimatorUtils;
import unnamed.BaseApplication;
import unnamed.DateUtils;
import unnamed.DriverCardUtils;
import unnamed.StartupTask;

public class SelvebexApplicationFree extends BaseApplication {

    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(DriverCardUtils.applyPreferredLocale(context));
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The locale is applied to the stored application context, which onCreate sets, not to the
        // incoming configuration.
        DriverCardUtils.applyPreferredLocale(AppSettings.appContext);
    }

    @Override
    public final void onCreate() {
        // Set before super.onCreate, so the value is already in place when the base class runs and
        // before the store below is built.
        AppSettings.appContext = getApplicationContext();
        super.onCreate();
        DateUtils.init();
        DriverCardUtils.openLogWriter();
        // Under CardData.lock, the store and its StartupTask thread are created only when no
        // Logger exists yet.
        synchronized (CardData.lock) {
            if (CardData.Logger == null) {
                CardData cardDataVar = new CardData(AppSettings.appContext, "data", null, 22);
                cardDataVar.factory = null;
                CardData.Logger = cardDataVar;
                new Thread(new StartupTask(0)).start();
            }
        }
        AnimatorUtils.instance = new AnimatorUtils();
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
        synchronized (DriverCardUtils.logLock) {
            if (DriverCardUtils.logWriter == null) {
                DriverCardUtils.openLogWriter();
            }
            OutputStreamWriter outputStreamWriter = DriverCardUtils.logWriter;
            if (outputStreamWriter != null) {
                try {
                    outputStreamWriter.flush();
                    DriverCardUtils.logWriter.close();
                } catch (IOException unused) {
                }
                // The field is cleared even after an IOException, so later code finds no writer.
                DriverCardUtils.logWriter = null;
            }
        }
    }

    public SelvebexApplicationFree() {
        // An Application's constructor runs before attachBaseContext and onCreate, so all of these
        // values are set before any lifecycle method can read them.
        AppSettings.driverType = AppSettings.DriverType.Free;
        AppSettings.appNameRes = 2131623936;
        AppSettings.iconRes = 2131165432;
        AppSettings.finishActionFree = "FINISH_DRIVER_CARD_READER_FREE";
        AppSettings.finishActionNoAd = "FINISH_DRIVER_CARD_READER_NOAD";
        AppSettings.finishActionTeam = "FINISH_DRIVER_CARD_READER_TEAM";
        AppSettings.notificationIdFree = 46235009;
        AppSettings.notificationIdTeam = 573461200;
    }
}
