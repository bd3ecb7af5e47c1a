/*
 * Shows the fines found for one stored card over a chosen period, filtered by severity. onCreate
 * resets or restores the period, the five severity filters and the scroll position, then starts
 * CardLoadTask on its own thread with Converter.running set. ShowResultRunnable later calls
 * loadFines on the UI thread and clears the flag; until then, onResume and menu actions do
 * nothing. loadFines reads the calculation from SessionState, keeps entries newer than the period
 * start that pass the filters and fine settings, and hands them to FineListAdapter. Menu items
 * change the period or filters and reload, or start PDF export and report printing.
 */
package eu.selvebex.drivercardreader_common;

import static eu.selvebex.drivercardreader_common.Converter.ConverterState.nDay28;
import static eu.selvebex.drivercardreader_common.Converter.ConverterState.nDay56;
import static eu.selvebex.drivercardreader_common.Converter.ConverterState.nDay7;
import static eu.selvebex.drivercardreader_common.Converter.ConverterState.nYear;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.time.ZonedDateTime;
import java.util.ArrayList;

import eu.selvebex.drivercardreader_common.Converter.ConverterState;
import unnamed.ActivityCalculator;
import unnamed.AlertHelper;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.os.BundleCompat;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.DateUtils;
import unnamed.DriverCardUtils;
import unnamed.FileSaver;
import unnamed.FineExportRunnable;
import unnamed.FineReportRunnable;
import unnamed.MainThreadUtils;
import unnamed.MenuDividerHelper;
import unnamed.BaseActivity;
import unnamed.StringUtil;
import unnamed.WorkEntry;

public class ActivityFine extends BaseActivity {
    public LinearLayout loadingLayout;
    public TextView dateText;
    public TextView emptyText;
    public LinearLayout contentLayout;
    public ListView listView;
    /**
     * Database id of the card, from the EXTRA_ROWID extra or saved state; 0 when absent.
     */
    public long rowId;
    public ZonedDateTime cardDate = null;
    public ZonedDateTime fromDate = null;
    public ArrayList<WorkEntry> fines = null;
    /**
     * Static, so the period and the five filters below outlive this instance and are shared with
     * any later one in the same process. onCreate overwrites them from saved state; on a fresh
     * start only the period is reset, from Settings.
     */
    public static ConverterState period = ConverterState.nDay56;
    /**
     * starFilter0 governs the MI working-time entries and OTHER-source entries picked out in
     * loadFines; filters 1 to 4 govern the None/MI, SI, VSI and MSI severities of all other
     * entries.
     */
    public static boolean starFilter0 = true;
    public static boolean starFilter1 = true;
    public static boolean starFilter2 = true;
    public static boolean starFilter3 = true;
    public static boolean starFilter4 = true;
    public boolean showAll = false;
    public String label7 = "";
    public String label28 = "";
    public String label56 = "";
    public String labelYear = "";
	/**
	 * First visible list row to restore after the list is loaded; -1 means start at the top.
	 */
	public int listPosition = -1;
    public final ActivityResultLauncher<Intent> saveLauncher;

    /**
     * The save launcher is registered here, in the constructor, because the Activity Result API
     * needs registration before the activity is started.
     */
    public ActivityFine() {
        final Context context = this;
        ActivityResultContracts.StartActivityForResult saveContract = new ActivityResultContracts.StartActivityForResult();
        // Writes FileSaver.data to the chosen location. Nothing is written when the user cancels,
        // when no URI is returned or when the data is null. An IOException is shown.
        saveLauncher = registerForActivityResult(saveContract, new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult activityResult) {
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = activityResult.getData();
                    if (intent != null) {
                        Uri uri = intent.getData();
                        if (uri != null) {
                            try (OutputStream os = getContentResolver().openOutputStream(uri)) {
                                if (os != null) {
                                    byte[] data = FileSaver.data;
                                    if (data != null) {
                                        os.write(data);
                                        os.flush();
                                        // Passes the URI's path to the media scanner so the saved
                                        // file can be indexed.
                                        String filePath = uri.getPath();
                                        if (filePath != null) {
                                            File file = new File(filePath);
                                            String path = file.toString();
                                            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
                                        }
                                    }
                                }
                            } catch (IOException e) {
                                AlertHelper.show(context, getString(R.string.error), e.getMessage());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Days to step back from the start of the last calculated day, one more than the length named
     * by the state; nDay7 gives 8. nYear gives 3000, which loadFines then clamps to the first
     * calculated day. Any other state gives 0.
     */
    public static int periodDays(ConverterState converterState) {
        int days = 0;
        switch (converterState) {
            case nDay7 -> days = 8;
            case nDay28 -> days = 29;
            case nDay56 -> days = 57;
            case nYear -> days = 3000;
        }
        return days;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(DriverCardUtils.applyPreferredLocale(newBase));
    }

    @Override
    public void applyOverrideConfiguration(android.content.res.Configuration overrideConfiguration) {
        // Keeps the requested uiMode (day or night) but takes everything else, including the
        // locale applied in attachBaseContext, from the base context's configuration; a null
        // configuration is passed on as is.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_fine);
        loadingLayout = findViewById(R.id.mainLoadingLayout);
        dateText = findViewById(R.id.mainDateTextView);
        contentLayout = findViewById(R.id.mainLinearLayout);
        listView = findViewById(R.id.mainListView);
        emptyText = findViewById(R.id.mainTextView);
        LinearLayout progressLayout = findViewById(R.id.progressBarLayout);
        ImageView progressImage = findViewById(R.id.progressBarImageView);
        // Recreated after a configuration change or a process restart: state is restored and
        // SessionState is left as it is, so CardLoadTask can reuse a stored result.
        if (icicle != null) {
            rowId = icicle.getLong("EXTRA_ROWID", 0);
            period = BundleCompat.getSerializable(icicle, "EXTRA_NDAYS", ConverterState.class);
            starFilter0 = icicle.getBoolean("STAR0");
            starFilter1 = icicle.getBoolean("STAR1");
            starFilter2 = icicle.getBoolean("STAR2");
            starFilter3 = icicle.getBoolean("STAR3");
            starFilter4 = icicle.getBoolean("STAR4");
			listPosition = icicle.getInt("LVPOS", -1);
        } else {
            rowId = this.getIntent().getLongExtra("EXTRA_ROWID", 0);
            // A fresh start drops any earlier card's data, so CardLoadTask calculates again for
            // this card.
            SessionState.setDddFile(null);
            SessionState.setRestData(null);
            SessionState.setRestResult(null);
            // A period string that matches none of these leaves the static period as it was.
            String s = Settings.getPeriod();
            if (s.equals("7")) period = nDay7;
            if (s.equals("28")) period = nDay28;
            if (s.equals("56")) period = nDay56;
            if (s.equals("Year")) period = nYear;
			listPosition = -1;
        }
        // Read only on create; a change made in the settings screen shows up when this screen is
        // next created.
        showAll = Settings.getShowAllFines();
        label7 = getString(R.string.last7);
        label28 = getString(R.string.last28);
        label56 = getString(R.string.last56);
        labelYear = getString(R.string.lastYear);
        ServerApi.logEvent(this, "ActivityFine", "onCreate");
        CardData.CardHolder card = CardData.Logger.findById(rowId);
        // importDate keeps its stored zone for the 15-minute age check in ShowResultRunnable;
        // cardDate is converted to the app zone and used by the printed report.
        ZonedDateTime importDate = CardData.parseDateTime(card.created);
        String cardText = CardData.formatImportTime(card, true);
        cardDate = CardData.parseDateTime(card.created).withZoneSameInstant(DateUtils.zone);
        ProgressController progressController = new ProgressController(this, progressImage, ProgressController.Mode.non);
        Runnable actionCalc = new CardLoadTask(this, progressLayout, progressController, card, importDate, cardText);
        // Set before the thread starts, so onResume, which runs right after onCreate, skips
        // loadFines until ShowResultRunnable clears the flag.
        Converter.running = true;
        ThreadGroup actionCalcGroup = new ThreadGroup("tgDddConverter");
        Thread actionCalcThread = new Thread(actionCalcGroup, actionCalc, "tDddConverter");
        actionCalcThread.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_activity_fine, menu);
        MenuDividerHelper.enableGroupDividers(menu);
        // Turns on icons in the overflow menu when the menu is a MenuBuilder.
        try {
            if (menu instanceof MenuBuilder) {
                ((MenuBuilder) menu).setOptionalIconsVisible(true);
            }
        } catch (Exception e) {
            // Opravi opis če je samo ikona vidna
            menu.findItem(R.id.mn_optShowCNV).setTitle(R.string.optShowCNV);
            menu.findItem(R.id.mn_optShowPAU).setTitle(R.string.optShowPAU);
            menu.findItem(R.id.mn_optShowSI).setTitle(R.string.optShowSI);
            menu.findItem(R.id.mn_optShowVSI).setTitle(R.string.optShowVSI);
            menu.findItem(R.id.mn_optShowMSI).setTitle(R.string.optShowMSI);
        }
        // Preveri izbrano moznost
        if (period.equals(nDay7)) menu.findItem(R.id.mn_opt_Last7).setChecked(true);
        if (period.equals(nDay28)) menu.findItem(R.id.mn_opt_Last28).setChecked(true);
        if (period.equals(nDay56)) menu.findItem(R.id.mn_opt_Last56).setChecked(true);
        if (period.equals(nYear)) menu.findItem(R.id.mn_opt_LastYear).setChecked(true);
        menu.findItem(R.id.mn_optShowCNV).setChecked(starFilter0);
        menu.findItem(R.id.mn_optShowPAU).setChecked(starFilter1);
        menu.findItem(R.id.mn_optShowSI).setChecked(starFilter2);
        menu.findItem(R.id.mn_optShowVSI).setChecked(starFilter3);
        menu.findItem(R.id.mn_optShowMSI).setChecked(starFilter4);
        // A failed calculation leaves nothing to filter or export, so the export, period, filter
        // and settings items are hidden.
        if (SessionState.resultCode != 0) {
            menu.findItem(R.id.pdfWFE).setVisible(false);
            menu.findItem(R.id.mn_opt_Last7).setVisible(false);
            menu.findItem(R.id.mn_opt_Last28).setVisible(false);
            menu.findItem(R.id.mn_opt_Last56).setVisible(false);
            menu.findItem(R.id.mn_opt_LastYear).setVisible(false);
            menu.findItem(R.id.mn_optShowCNV).setVisible(false);
            menu.findItem(R.id.mn_optShowPAU).setVisible(false);
            menu.findItem(R.id.mn_optShowSI).setVisible(false);
            menu.findItem(R.id.mn_optShowVSI).setVisible(false);
            menu.findItem(R.id.mn_optShowMSI).setVisible(false);
            menu.findItem(R.id.mn_settings).setVisible(false);
        }
        // Printing is offered only once loading is done; invalidateOptionsMenu in
        // ShowResultRunnable rebuilds the menu when the flag clears.
        menu.findItem(R.id.prnWFE).setVisible(!Converter.running);
        return true;
    }

    /**
     * Rebuilds the list on the UI thread; called from ShowResultRunnable, onResume and the menu
     * actions. Any exception, such as a missing rest result, is swallowed, which leaves the
     * entries added so far, possibly none.
     */
    public void loadFines() {
        boolean ok;
        fines = new ArrayList<>();
        try {
            ActivityCalculator restResult = SessionState.getRestResult();
            fromDate = restResult.endTime.withZoneSameInstant(DateUtils.zone);
            fromDate = DateUtils.startOfDay(fromDate);
            // Example: endTime 10 March 14:30 with nDay7 gives 10 March 00:00 minus 8 days, so 2
            // March 00:00; entries must start strictly after it.
            fromDate = fromDate.plusDays(-periodDays(period));
            // Never reaches back before the first calculated day; this is what bounds the 3000-day
            // year period.
            ZonedDateTime minDate = restResult.days.get(0).date.withZoneSameInstant(DateUtils.zone);
            if (fromDate.compareTo(minDate) < 0)
                fromDate = minDate;
            for (WorkEntry line : restResult.workEntries)
                if (line.startTime.compareTo(fromDate) > 0) {
                    // MI entries of the weekly, night and continuous working-time types, and every
                    // OTHER-source entry, form the group switched by starFilter0.
                    ok = line.severity.equals(WorkEntry.Severity.MI) &&
                            (line.type.equals(WorkEntry.FineType.WeekWorking_48) ||
                                    line.type.equals(WorkEntry.FineType.WeekWorking_60) ||
                                    line.type.equals(WorkEntry.FineType.Working_IsNight_10) ||
                                    line.type.equals(WorkEntry.FineType.ContinuousWorking_6) ||
                                    line.type.equals(WorkEntry.FineType.ContinuousWorking_9));
                    if (line.source.equals(WorkEntry.Source.OTHER)) ok = true;
                    if (ok) {
                        if (starFilter0) {
                            // Both paths also require the fine type to be enabled in the fine
                            // settings.
                            if (SettingsHelper.isFineEnabled(line.type))
                                fines.add(line);
                        }
                    } else if ((line.severity.equals(WorkEntry.Severity.None) || line.severity.equals(WorkEntry.Severity.MI)) && starFilter1 ||
                            line.severity.equals(WorkEntry.Severity.SI) && starFilter2 ||
                            line.severity.equals(WorkEntry.Severity.VSI) && starFilter3 ||
                            line.severity.equals(WorkEntry.Severity.MSI) && starFilter4) {
                        if (SettingsHelper.isFineEnabled(line.type))
                            fines.add(line);
                    }
                }
        } catch (Exception ignored) {
        }
        emptyText.setVisibility(fines.isEmpty() ? View.VISIBLE : View.GONE);
        // The message is set whatever the list holds, so it already names the period whenever the
        // list is empty.
        if (period.equals(nDay7)) emptyText.setText(StringUtil.join(getString(R.string.noData), "\n(", label7, ")"));
        if (period.equals(nDay28)) emptyText.setText(StringUtil.join(getString(R.string.noData), "\n(", label28, ")"));
        if (period.equals(nDay56)) emptyText.setText(StringUtil.join(getString(R.string.noData), "\n(", label56, ")"));
        if (period.equals(nYear)) emptyText.setText(StringUtil.join(getString(R.string.noData), "\n(", labelYear, ")"));
        FineListAdapter adapter = new FineListAdapter(this, fines, period, showAll);
        listView.setAdapter(adapter);
    }

    /**
     * Takes the report file name from message.obj and posts FineReportRunnable with the current
     * fines and dates, but only when a card file and a loaded list exist.
     */
    public final class FineMessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            String fileName = (String) message.obj;
            if (SessionState.getDddFile() != null && fines != null) {
                new Handler(Looper.getMainLooper()).post(new FineReportRunnable(ActivityFine.this, saveLauncher, fileName, fines, fromDate, cardDate, 0));
            }
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // While loading, every item action is skipped and the item falls through to the base
        // handling.
        if (!Converter.running) {
            if (id == R.id.pdfWFE)
                new Handler(Looper.getMainLooper()).post(new FineExportRunnable(this, rowId, period));
			// Hands a main-looper Handler backed by FineMessageCallback to MainThreadUtils; the
			// report is built when that handler receives a message.
			if (id == R.id.prnWFE)
				MainThreadUtils.runOnMainThread(this, new Handler(Looper.getMainLooper(), new FineMessageCallback()), false, false);
            if (id == R.id.mn_opt_Last7) {
                // The period items act as a radio group: this one is checked, the choice is saved
                // and the list is reloaded, and the stored scroll position is dropped because the
                // list was rebuilt.
                item.setChecked(true);
                period = nDay7;
                Settings.setPeriod("7");
                loadFines();
				listPosition = -1;
            }
            if (id == R.id.mn_opt_Last28) {
                item.setChecked(true);
                period = nDay28;
                Settings.setPeriod("28");
                loadFines();
				listPosition = -1;
            }
            if (id == R.id.mn_opt_Last56) {
                item.setChecked(true);
                period = nDay56;
                Settings.setPeriod("56");
                loadFines();
				listPosition = -1;
            }
            if (id == R.id.mn_opt_LastYear) {
                item.setChecked(true);
                period = nYear;
                Settings.setPeriod("Year");
                loadFines();
				listPosition = -1;
			}
            if (id == R.id.mn_optShowMSI) {
                // Checkable items are not toggled by the framework, so the check is flipped here
                // and copied to the filter before reloading.
                item.setChecked(!item.isChecked());
                starFilter4 = item.isChecked();
                loadFines();
				listPosition = -1;
            }
            if (id == R.id.mn_optShowVSI) {
                item.setChecked(!item.isChecked());
                starFilter3 = item.isChecked();
                loadFines();
				listPosition = -1;
            }
            if (id == R.id.mn_optShowSI) {
                item.setChecked(!item.isChecked());
                starFilter2 = item.isChecked();
                loadFines();
				listPosition = -1;
            }
            if (id == R.id.mn_optShowPAU) {
                item.setChecked(!item.isChecked());
                starFilter1 = item.isChecked();
                loadFines();
				listPosition = -1;
            }
            if (id == R.id.mn_optShowCNV) {
                item.setChecked(!item.isChecked());
                starFilter0 = item.isChecked();
                loadFines();
				listPosition = -1;
            }
            // On return, onResume reloads the list, which applies any changed fine settings.
            if (id == R.id.mn_settings) {
				listPosition = -1;
                startActivity(new Intent(this, ActivitySettingsFine.class));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved here and restored in onResume after the reload, because setting a new adapter
        // returns the list to the top.
        listPosition = listView.getFirstVisiblePosition();
    }

    @Override
    public void onResume() {
        AppSettings.onActivityResume(this);
        super.onResume();
        // Skipped while CardLoadTask runs; ShowResultRunnable does the first load and restores the
        // position.
        if (Converter.running) return;
        // Without a rest result there is nothing to show, so the screen closes.
        if (SessionState.getRestResult() == null) {
            finish();
            return;
        }
        loadFines();
        if (listPosition != -1)
            listView.setSelection(listPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match the ones read in onCreate.
        outState.putLong("EXTRA_ROWID", rowId);
        outState.putSerializable("EXTRA_NDAYS", period);
        outState.putBoolean("STAR0", starFilter0);
        outState.putBoolean("STAR1", starFilter1);
        outState.putBoolean("STAR2", starFilter2);
        outState.putBoolean("STAR3", starFilter3);
        outState.putBoolean("STAR4", starFilter4);
		// Saves the live scroll position rather than the listPosition field.
		outState.putInt("LVPOS", listView.getFirstVisiblePosition());
        super.onSaveInstanceState(outState);
    }
}
