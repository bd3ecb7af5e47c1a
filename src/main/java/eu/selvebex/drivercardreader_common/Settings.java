/*
 * Keeps each preference as one key in the private "SETTINGS" file. Every getter reads that key
 * with a default, and every setter writes it with apply. Almost every method is static
 * synchronized on the class, so read-modify-write steps such as the launch counter and the
 * first-use UUID cannot interleave. Most methods use AppSettings.appContext, so it must be set
 * before they are called; only the getLanguage(Context) overload avoids it.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * The user's preferences and the account, kept in the SharedPreferences "SETTINGS". Its static
 * methods lock the class, and code that writes these preferences directly locks it too.
 */
public final class Settings {

    /** The palette of the activity graphs; the settings screen chooses it. */
    public enum Palette {Standard, Palette1, Palette2, Palette3, Palette4}

    /**
     * Each call looks the file up again; Android keeps one shared instance per name, so every
     * caller sees the same values.
     */
    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
    }

    /** The chosen language code, or "" for the phone's language. */
    public static synchronized String getLanguage() {
        return getLanguage(AppSettings.appContext);
    }

    /** Takes a context because the Application asks before appContext is set. */
    public static synchronized String getLanguage(Context context) {
        return prefs(context).getString("LANGUAGE", "");
    }

    public static synchronized void setLanguage(String language) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read straight after sees the new value.
        prefs(AppSettings.appContext).edit().putString("LANGUAGE", language).apply();
    }

    /** The analysis period: "7", "28", "56" or "Year". */
    public static synchronized String getPeriod() {
        // With no stored period the analysis covers 56 days.
        return prefs(AppSettings.appContext).getString("PERIOD", "56");
    }

    public static synchronized void setPeriod(String period) {
        prefs(AppSettings.appContext).edit().putString("PERIOD", period).apply();
    }

    public static synchronized boolean getShowAllFines() {
        return prefs(AppSettings.appContext).getBoolean("SHOWALLFINES", false);
    }

    /** The chosen Google account, or "" before one was chosen. */
    public static synchronized String getAccount() {
        return prefs(AppSettings.appContext).getString("ACCOUNT", "");
    }

    public static synchronized void saveAccountName(String account) {
        // null is stored as "", so getAccount never returns null through this setter.
        prefs(AppSettings.appContext).edit().putString("ACCOUNT", account == null ? "" : account).apply();
    }

    /**
     * True once the privacy policy was accepted (ActivityPrivacyPolicy stores that) and an account
     * was chosen.
     */
    public static synchronized boolean isLoggedIn() {
        // Reads a second preferences file, "PRIVATEPOLICY", key "VALUE"; both conditions must
        // hold.
        return AppSettings.appContext.getSharedPreferences("PRIVATEPOLICY", Context.MODE_PRIVATE).getBoolean("VALUE", false)
                && !getAccount().isEmpty();
    }

    /** 0 until logged in; the screens that need an account ask for it then. */
    public static synchronized int getLoginState() {
        return isLoggedIn() ? 1 : 0;
    }

    /** This install's id, made on first use. */
    public static synchronized String getUuid() {
        // The check and the store happen under the class lock, so two threads calling at once
        // still share one id; it is generated only while none is stored.
        SharedPreferences prefs = prefs(AppSettings.appContext);
        String uuid = prefs.getString("UUID", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("UUID", uuid).apply();
        }
        return uuid;
    }

    /** The server's answer whether this install is blacklisted. */
    public static synchronized boolean isBlacklisted() {
        return prefs(AppSettings.appContext).getBoolean("BLACKLISTED", false);
    }

    public static synchronized void setBlacklisted(boolean blacklisted) {
        prefs(AppSettings.appContext).edit().putBoolean("BLACKLISTED", blacklisted).apply();
    }

    /** The subject of the mails that carry a card file. */
    public static synchronized String getEmailSubject() {
        return prefs(AppSettings.appContext).getString("EMAILSUBJECT", "");
    }

    public static synchronized int getLaunchCount() {
        return prefs(AppSettings.appContext).getInt("LAUNCHCOUNT", 0);
    }

    /** Counts one start of the app. */
    public static synchronized void countLaunch() {
        SharedPreferences prefs = prefs(AppSettings.appContext);
        // Read and write under the same lock, so two starts counted at once still add 2.
        prefs.edit().putInt("LAUNCHCOUNT", prefs.getInt("LAUNCHCOUNT", 0) + 1).apply();
    }

    /**
     * Not synchronized because it reads no preferences. If the package is not found it returns the
     * current time, which makes the install look brand new.
     */
    public static long getFirstInstallTime() {
        try {
            return AppSettings.appContext.getPackageManager().getPackageInfo(AppSettings.appContext.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return System.currentTimeMillis();
        }
    }

    /** The nation code of the home country, marked in the country list. */
    public static synchronized byte getHomeNation() {
        // Stored as an int and cut to its low byte: 300 becomes 44.
        return (byte) prefs(AppSettings.appContext).getInt("HOMENATION", 0);
    }

    public static synchronized Palette getPalette() {
        // The stored number is an ordinal, so reordering Palette changes every saved choice, and a
        // stored value outside 0-4 throws.
        return Palette.values()[prefs(AppSettings.appContext).getInt("PALETTE", 0)];
    }

    public static synchronized void setPalette(Palette palette) {
        prefs(AppSettings.appContext).edit().putInt("PALETTE", palette.ordinal()).apply();
    }
}
