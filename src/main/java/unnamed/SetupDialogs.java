/*
 * Sends an unset-up app to the privacy policy screen.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import eu.selvebex.drivercardreader_common.ActivityPrivacyPolicy;

/**
 * The app is not set up yet (no policy accepted, no account): the analyses need it, so the
 * privacy policy opens as on the first run (accept → account chooser).
 */
public final class SetupDialogs {

    public static void show(Context context) {
        // Starts the policy activity from whatever context is given; the flow after acceptance
        // runs from there.
        context.startActivity(new Intent(context, ActivityPrivacyPolicy.class));
    }
}
