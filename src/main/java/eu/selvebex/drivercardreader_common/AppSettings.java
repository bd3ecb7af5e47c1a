/*
 * Holds the process-wide flavour and licence state in static fields and answers the questions
 * screens ask about it. The flavour checks all derive from driverType, isSubscribed combines that
 * with purchased, and onActivityResume compares the chosen language with the locale a screen
 * shows. getAppTitle reads through appContext, so it needs onCreate to have run first; the flavour
 * getters need the fields the constructor fills.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;

import java.util.Locale;

/**
 * The app's flavour and licence state, shared by every screen. The flavour's Application fills the
 * flavour fields in its constructor and sets appContext first thing in onCreate.
 */
public final class AppSettings {

    public enum DriverType {Free, Noad, Team}

    /** Donation levels of the no-ads flavour, lowest first. */
    public enum DonationLevel {Non, Small, Medium, Large}

    /** Broadcast when the privacy policy is declined or no account was chosen; the app closes. */
    public static final String PRIVACY_ACTION = "BROADCAST_PRIVACY_DECLINED";

    /**
     * Read by getAppTitle; null until the Application's onCreate sets it.
     */
    public static Context appContext;
    /**
     * Null until the flavour's constructor sets it; while null, isFreeVersion and isProVersion
     * both return false.
     */
    public static DriverType driverType;
    public static int appNameRes;
    public static int iconRes;
    public static String finishActionFree;
    public static String finishActionNoAd;
    public static String finishActionTeam;
    public static int notificationIdFree;
    public static int notificationIdTeam;
    /** The team's name in the team flavour; empty in the others. */
    public static String team = "";
    public static boolean debugMode;
    /** Set by the purchase check once pro is bought in the free flavour. */
    public static boolean purchased;
    /** The analyses' version gate (false: the old-version message); the app's code has no source that clears it. */
    public static boolean versionSupported = true;

    public static boolean isFreeVersion() {
        return driverType == DriverType.Free;
    }

    /** The no-ads flavour is the paid one, licensed per account. */
    public static boolean isProVersion() {
        return driverType == DriverType.Noad;
    }

    /** Every flavour keeps its app data on the server, so a new install asks for its backups. */
    public static boolean isBackupEnabled() {
        return true;
    }

    /** The paid flavours are unlimited; the free one only after a purchase. */
    public static boolean isSubscribed() {
        // Example: the free flavour with purchased false gives false, while the team flavour gives
        // true whatever purchased holds.
        return purchased || !isFreeVersion();
    }

    /** Analyses left without a subscription. */
    public static long getBonusBalance(Context context) {
        // Reads the preference file BONUS in private mode (0); a device that never stored BALANCE
        // gets 0.
        return context.getSharedPreferences("BONUS", 0).getLong("BALANCE", 0L);
    }

    public static boolean isVersionSupported() {
        return versionSupported;
    }

    /** The title of the app's alerts. */
    public static String getAppTitle() {
        return appContext.getString(R.string.app_name);
    }

    /** Sent to the server with every log line and the install-time query. */
    public static String getVersionType() {
        return driverType.name();
    }

    /** The promo's gate (launches or days) is on, except in debug builds, where the promo shows at once. */
    public static boolean shouldShowPromo() {
        return !debugMode;
    }

    /**
     * A new account was chosen: the install time belonged to the previous one, and the
     * install-time query that follows fetches the new account's.
     */
    public static void resetSettings(Context context) {
        ServerApi.installTime = 0;
    }

    /**
     * Called first in each screen's onResume. A screen created before a language was chosen is
     * recreated, so that it shows the chosen language too (attachBaseContext applies it).
     */
    public static void onActivityResume(Activity activity) {
        String language = Settings.getLanguage();
        Locale shown = activity.getResources().getConfiguration().getLocales().get(0);
        // An empty language means none was chosen, and the screen keeps the system locale. Only
        // the language codes are compared, so a shown en_GB against a chosen en does not recreate,
        // while a shown en against de does. After recreate the screen shows de and the check
        // passes, so it does not repeat.
        if (!language.isEmpty() && !shown.getLanguage().equals(new Locale(language).getLanguage())) {
            activity.recreate();
        }
    }
}
