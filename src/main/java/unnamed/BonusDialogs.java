package unnamed;

import android.content.Context;

import eu.selvebex.drivercardreader_common.AppSettings;
import eu.selvebex.drivercardreader_common.R;

/**
 * The gate of the analyses for a user without a subscription and with no bonus left: tells that
 * the free analyses are used up.
 */
public final class BonusDialogs {

    public static void show(Context context) {
        AlertHelper.show(context, AppSettings.getAppTitle(), context.getString(R.string.bonus_empty));
    }
}
