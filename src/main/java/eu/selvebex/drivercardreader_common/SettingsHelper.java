/*
 * Reads and writes the same "SETTINGS" file as Settings, under the SettingsHelper class lock
 * instead of the Settings lock. Every getter supplies its own default, so a fresh install counts
 * every fine, separates CSV fields with ";" and starts the week on Monday. Only the CSV separator
 * and the first day of the week have setters here.
 */
package eu.selvebex.drivercardreader_common;

import unnamed.WorkEntry;

/**
 * The rule and export settings, kept in the same SharedPreferences as Settings. The fine switches
 * of ActivitySettingsFine are read here, one key per FineType (PaintUtils.saveFineSetting stores them).
 */
public final class SettingsHelper {

    /** A fine is counted unless its switch was turned off. */
    public static synchronized boolean isFineEnabled(WorkEntry.FineType type) {
        // The key is "FINE_" plus the enum constant's name, so renaming a FineType constant loses
        // its stored switch, and the fine counts again by default.
        return Settings.prefs(AppSettings.appContext).getBoolean("FINE_" + type.name(), true);
    }

    public static synchronized boolean hideNightWorking() {
        return Settings.prefs(AppSettings.appContext).getBoolean("HIDENIGHTWORKING", false);
    }

    /** 0 when vehicle checks are not recorded. */
    public static synchronized int getVehicleCheckMode() {
        // Defaults to 0, so vehicle checks stay off until set.
        return Settings.prefs(AppSettings.appContext).getInt("VEHICLECHECKMODE", 0);
    }

    /** Bus and coach drivers get their own rules (night driving, the 12-day derogation). */
    public static synchronized boolean isBusMode() {
        return Settings.prefs(AppSettings.appContext).getBoolean("BUSMODE", false);
    }

    /** The version of the rules the fines are checked against; 40 adds virtual travel. */
    public static synchronized int getVersion() {
        // Defaults to 0 when no rules version is stored.
        return Settings.prefs(AppSettings.appContext).getInt("RULESVERSION", 0);
    }

    /** 1 separates CSV fields with ",", any other value with ";". */
    public static synchronized int getCsvSeparatorMode() {
        // The default 0 falls into the ";" case.
        return Settings.prefs(AppSettings.appContext).getInt("CSVSEPARATOR", 0);
    }

    /** 0 starts the week on Sunday, any other value on Monday. */
    public static synchronized int getFirstDayOfWeek() {
        // The default 1 starts the week on Monday.
        return Settings.prefs(AppSettings.appContext).getInt("FIRSTDAYOFWEEK", 1);
    }

    public static synchronized void setCsvSeparatorMode(int mode) {
        Settings.prefs(AppSettings.appContext).edit().putInt("CSVSEPARATOR", mode).apply();
    }

    public static synchronized void setFirstDayOfWeek(int day) {
        Settings.prefs(AppSettings.appContext).edit().putInt("FIRSTDAYOFWEEK", day).apply();
    }
}
