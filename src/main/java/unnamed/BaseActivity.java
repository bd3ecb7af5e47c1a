/*
 * Base screen that shows the chosen language and saves exports to a document the user picks.
 * attachBaseContext wraps the context with DriverCardUtils.applyPreferredLocale.
 * applyOverrideConfiguration copies that localized configuration, so an override cannot reset the
 * language. saveLauncher writes FileSaver.data, which has to be set before the launcher is
 * started.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.io.OutputStream;

import eu.selvebex.drivercardreader_common.R;

/**
 * The base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {
    /** Writes the saved copy of an export (FileSaver.data) where the user chose; a failed write is shown. */
    public final ActivityResultLauncher<Intent> saveLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // A cancelled pick, or a result without data, leaves uri null, and nothing is written.
        Uri uri = result.getData() != null ? result.getData().getData() : null;
        if (result.getResultCode() == Activity.RESULT_OK && uri != null && FileSaver.data != null) {
            try (OutputStream os = getContentResolver().openOutputStream(uri)) {
                os.write(FileSaver.data);
            } catch (Exception e) {
                AlertHelper.show(this, getString(R.string.error), e.getMessage());
            }
        }
    });

    /** Keeps the night mode of the override and takes the rest, the chosen language too, from the base context. */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfig) {
        if (overrideConfig != null) {
            int uiMode = overrideConfig.uiMode;
            // setTo copies the base context's configuration, including its locale. Only uiMode is
            // restored from the override afterwards.
            overrideConfig.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfig.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfig);
    }

    /** Every screen shows the chosen language, as the first screens do in their own overrides. */
    @Override
    public void attachBaseContext(Context newBase) {
        // The wrapped context supplies the resources that applyOverrideConfiguration reads its
        // configuration from.
        super.attachBaseContext(DriverCardUtils.applyPreferredLocale(newBase));
    }
}
