/*
 * Builds the settings screen. Four rows each show a stored choice; a tap opens a radio-choice
 * dialog, and its pick comes back through a main-looper Handler, is written by store and shown in
 * the row. Each row's TextView tag holds its current index, which is what the dialog opens on. The
 * palette preview is coloured in onCreate and again after every palette pick. The language row
 * hands the activity's handler to LanguageDialog, and message 0 sent back to it lets LanguageViews
 * act on this activity.
 */
package eu.selvebex.drivercardreader_common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.LinkedHashMap;

import unnamed.ChoiceDialogRunnable;
import unnamed.LanguageDialog;
import unnamed.LanguageViews;
import unnamed.BaseActivity;

/**
 * The settings screen: the palette of the activity graphs with its preview, the CSV separator,
 * the first day of the week, the analysis period (each through the radio-choice dialog) and the
 * language. Each choice is stored at once.
 */
public class ActivitySettings extends BaseActivity {

    /** The stored values of the analysis period, in the order of its choices. */
    public static final String[] periods = {"7", "28", "56", "Year"};

    /** Gets message 0 from LanguageViews.applyLanguage once a language was chosen. */
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings_title);
        ServerApi.logEvent(this, "ActivitySettings", "onCreate");

        // Runs on the main looper; a message other than 0 is still consumed, because the callback
        // always returns true.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 0) {
                    LanguageViews.postIfActivity(ActivitySettings.this, handler);
                }
                return true;
            }
        });

        // The palette's index is its enum ordinal, so these five labels must stay in the order of
        // Settings.Palette, which store reads back with values()[index].
        choice(R.id.settings_palette, R.id.settings_palette_value, R.string.settings_palette, new int[] {R.string.settings_palette_0,
                R.string.settings_palette_1, R.string.settings_palette_2, R.string.settings_palette_3, R.string.settings_palette_4}, Settings.getPalette().ordinal());
        // A stored mode of 1 shows the comma (index 1); any other mode shows the semicolon (index
        // 0).
        choice(R.id.settings_csv, R.id.settings_csv_value, R.string.settings_csv, new int[] {R.string.settings_csv_semicolon,
                R.string.settings_csv_comma}, SettingsHelper.getCsvSeparatorMode() == 1 ? 1 : 0);
        // A stored first day of 0 shows Sunday; any other value shows Monday. store writes the
        // index back, so Sunday is saved as 0 and Monday as 1.
        choice(R.id.settings_weekday, R.id.settings_weekday_value, R.string.settings_weekday, new int[] {R.string.settings_weekday_sunday,
                R.string.settings_weekday_monday}, SettingsHelper.getFirstDayOfWeek() == 0 ? 0 : 1);
        // The current period's index is its position in periods, which lines up with these four
        // labels; "28" gives index 1.
        choice(R.id.settings_period, R.id.settings_period_value, R.string.settings_period, new int[] {R.string.last7, R.string.last28,
                R.string.last56, R.string.lastYear}, Arrays.asList(periods).indexOf(Settings.getPeriod()));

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
        // A new builder on each call, so it loads whichever palette was stored last; only driving
        // and rest get a text colour.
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

    /**
     * A setting's row shows its current choice. A tap opens the radio-choice dialog of its choices
     * (each label valued by its index), and the pick is stored and shown.
     */
    public void choice(final int rowId, int valueId, final int titleId, final int[] labelIds, int current) {
        final TextView value = findViewById(valueId);
        // Insertion order keeps the labels in dialog order; two labels with the same text would
        // collapse into one entry holding the later index.
        final LinkedHashMap<String, Integer> choices = new LinkedHashMap<>();
        for (int i = 0; i < labelIds.length; i++) {
            choices.put(getString(labelIds[i]), i);
        }
        value.setText(labelIds[current]);
        // The tag carries the selected index to each new dialog, so the dialog opens on the
        // current choice.
        value.setTag(current);
        final Handler picked = new Handler(Looper.getMainLooper(), msg -> {
            // The dialog sends the picked index as an Integer in obj; store runs before the row is
            // redrawn, and the tag is updated so the next dialog opens on this pick.
            int index = (Integer) msg.obj;
            store(rowId, index);
            value.setText(labelIds[index]);
            value.setTag(index);
            return true;
        });
        findViewById(rowId).setOnClickListener(v -> new ChoiceDialogRunnable(this, getString(titleId), choices, value.getTag(), picked).run());
    }

    /** Stores the pick of the setting's row. */
    public void store(int rowId, int index) {
        // Only the palette has a visible effect here: the preview is redrawn at once from the
        // newly stored palette.
        if (rowId == R.id.settings_palette) {
            Settings.setPalette(Settings.Palette.values()[index]);
            showPalettePreview();
        }
        if (rowId == R.id.settings_csv) {
            SettingsHelper.setCsvSeparatorMode(index);
        }
        if (rowId == R.id.settings_weekday) {
            SettingsHelper.setFirstDayOfWeek(index);
        }
        if (rowId == R.id.settings_period) {
            // The index maps back through periods; index 3 stores "Year".
            Settings.setPeriod(periods[index]);
        }
    }

    @Override
    public void onResume() {
        AppSettings.onActivityResume(this);
        super.onResume();
    }
}
