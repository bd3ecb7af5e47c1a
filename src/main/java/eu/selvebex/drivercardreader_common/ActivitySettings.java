package eu.selvebex.drivercardreader_common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import unnamed.LanguageDialog;
import unnamed.LanguageViews;
import unnamed.PdfReportBuilder;

/**
 * The settings screen: the palette of the activity graphs with its preview, the CSV separator,
 * the first day of the week, the analysis period and the language. Each choice is stored at once.
 */
public class ActivitySettings extends PdfReportBuilder {

    /**
     * The CSV separator mode of a new install (0, a semicolon). The exports read it under these
     * names beside the stored setting.
     */
    public static final int defaultCsvSeparator = 0;
    public static final int separatorMode = defaultCsvSeparator;
    public static final int listSeparatorOption = defaultCsvSeparator;
    public static final int csvSeparatorSetting = defaultCsvSeparator;

    /** The buttons of each group, in the order of the stored values. */
    public static final int[] paletteIds = {R.id.settings_palette_0, R.id.settings_palette_1, R.id.settings_palette_2, R.id.settings_palette_3, R.id.settings_palette_4};
    public static final int[] csvIds = {R.id.settings_csv_semicolon, R.id.settings_csv_comma};
    public static final int[] weekdayIds = {R.id.settings_weekday_sunday, R.id.settings_weekday_monday};
    public static final int[] periodIds = {R.id.settings_period_7, R.id.settings_period_28, R.id.settings_period_56, R.id.settings_period_year};
    public static final String[] periods = {"7", "28", "56", "Year"};

    /** Gets message 0 from LanguageViews.applyLanguage once a language was chosen. */
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings_title);
        ServerApi.logEvent(this, "ActivitySettings", "onCreate");

        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 0) {
                    LanguageViews.postIfActivity(ActivitySettings.this, handler);
                }
                return true;
            }
        });

        // The stored values are checked before the listener is set, so that only the user's
        // choices are stored.
        ((RadioGroup) findViewById(R.id.settings_palette)).check(paletteIds[Settings.getPlanningMode().ordinal()]);
        ((RadioGroup) findViewById(R.id.settings_csv)).check(SettingsHelper.getCsvSeparatorMode() == 1 ? csvIds[1] : csvIds[0]);
        ((RadioGroup) findViewById(R.id.settings_weekday)).check(SettingsHelper.getFirstDayOfWeek() == 0 ? weekdayIds[0] : weekdayIds[1]);
        String period = Settings.getPeriod();
        for (int i = 0; i < periods.length; i++) {
            if (periods[i].equals(period)) {
                ((RadioGroup) findViewById(R.id.settings_period)).check(periodIds[i]);
            }
        }
        SettingChangeListener listener = new SettingChangeListener();
        ((RadioGroup) findViewById(R.id.settings_palette)).setOnCheckedChangeListener(listener);
        ((RadioGroup) findViewById(R.id.settings_csv)).setOnCheckedChangeListener(listener);
        ((RadioGroup) findViewById(R.id.settings_weekday)).setOnCheckedChangeListener(listener);
        ((RadioGroup) findViewById(R.id.settings_period)).setOnCheckedChangeListener(listener);

        findViewById(R.id.settings_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguageDialog.show(ActivitySettings.this, handler);
            }
        });
        showPalettePreview();
    }

    /**
     * Colours the preview as the activity graphs will be drawn, through the palette that
     * PlanningEventBuilder loads for the stored planning mode.
     */
    public void showPalettePreview() {
        PlanningEventBuilder palette = new PlanningEventBuilder(this);
        TextView driving = findViewById(R.id.settings_preview_driving);
        TextView work = findViewById(R.id.settings_preview_work);
        TextView availability = findViewById(R.id.settings_preview_availability);
        TextView rest = findViewById(R.id.settings_preview_rest);
        driving.setBackgroundColor(palette.colorDriving);
        driving.setTextColor(palette.textColorDriving);
        work.setBackgroundColor(palette.colorWork);
        availability.setBackgroundColor(palette.colorAvailability);
        rest.setBackgroundColor(palette.colorRest);
        rest.setTextColor(palette.textColorRest);
    }

    /** Stores the setting of the group that changed. */
    public final class SettingChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int groupId = group.getId();
            if (groupId == R.id.settings_palette) {
                Settings.setPlanningMode(Settings.Palette.values()[indexOf(paletteIds, checkedId)]);
                showPalettePreview();
            }
            if (groupId == R.id.settings_csv) {
                SettingsHelper.setCsvSeparatorMode(indexOf(csvIds, checkedId));
            }
            if (groupId == R.id.settings_weekday) {
                SettingsHelper.setFirstDayOfWeek(indexOf(weekdayIds, checkedId));
            }
            if (groupId == R.id.settings_period) {
                Settings.setPeriod(periods[indexOf(periodIds, checkedId)]);
            }
        }
    }

    public static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onResume() {
        AppSettings.onActivityResume(this);
        super.onResume();
    }
}
