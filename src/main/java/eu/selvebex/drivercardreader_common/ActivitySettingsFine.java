/*
 * Lets the user turn each fine type on or off, one switch per FineType. onCreate looks up every
 * switch, sets it from SettingsHelper.isFineEnabled, and only then attaches one shared listener.
 * Any toggle makes the listener write the state of all switches back through
 * PaintUtils.saveFineSetting, not just the changed one. Some switches and the vehicle-check layout
 * are hidden depending on the bus mode, night-working, vehicle-check mode and version settings.
 * onResume closes the screen when no rest result exists, unless DayStats allows working without
 * one.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import unnamed.DriverCardUtils;
import unnamed.PaintUtils;
import unnamed.BaseActivity;
import unnamed.WorkEntry.FineType;

public class ActivitySettingsFine extends BaseActivity {

    /**
     * Each switch is paired with exactly one FineType in onCreate, and that pairing has to match
     * in the lookup, load, save and listener steps.
     */
    public SwitchCompat weekDrivingOneSwitch;
    public SwitchCompat weekDrivingTwoSwitch;
    public SwitchCompat dayDriving9Switch;
    public SwitchCompat dayDriving10Switch;
    public SwitchCompat continuousDrivingSwitch;
    public SwitchCompat nightDrivingBusSwitch;
    public SwitchCompat weeklyTooShort45Switch;
    public SwitchCompat weeklyTooShort24Switch;
    public SwitchCompat weeklyTooShortBusSwitch;
    public SwitchCompat weeklyTooLateSwitch;
    public SwitchCompat weeklyTooLateBusSwitch;
    public SwitchCompat restDailyNormalFineSwitch;
    public SwitchCompat restDailySplitFineSwitch;
    public SwitchCompat restDailyReducedFineSwitch;
    public SwitchCompat restDailyStaffFineSwitch;
    public SwitchCompat modeIncorrectUseSwitch;
    public SwitchCompat missingCountryCodeSwitch;
    public SwitchCompat missingCountryCodeBorderSwitch;
    public SwitchCompat missingManualEntrySwitch;
    public SwitchCompat rest45InVehicleSwitch;
    public SwitchCompat vehicleCheckSwitch;
    public SwitchCompat weekWorking48Switch;
    public SwitchCompat weekWorking60Switch;
    public SwitchCompat workingIsNight10Switch;
    public SwitchCompat continuousWorking6Switch;
    public SwitchCompat continuousWorking9Switch;
    public SwitchCompat continuousWorking6sSwitch;
    public SwitchCompat virtualTravelSwitch;

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void attachBaseContext(Context base) {
        // The base context is wrapped with the preferred locale.
        super.attachBaseContext(DriverCardUtils.applyPreferredLocale(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_fines);
        ServerApi.logEvent(this, "ActivitySettingsFine", "onCreate");

        // Every id must exist in activity_settings_fines, or the setChecked calls below fail on a
        // null view.
        weekDrivingOneSwitch = findViewById(R.id.week_driving_one_switch);
        weekDrivingTwoSwitch = findViewById(R.id.week_driving_two_switch);
        dayDriving9Switch = findViewById(R.id.day_driving_9_switch);
        dayDriving10Switch = findViewById(R.id.day_driving_10_switch);
        continuousDrivingSwitch = findViewById(R.id.continuous_driving_switch);
        nightDrivingBusSwitch = findViewById(R.id.night_driving_bus_switch);
        weeklyTooShort45Switch = findViewById(R.id.weekly_too_short_45_switch);
        weeklyTooShort24Switch = findViewById(R.id.weekly_too_short_24_switch);
        weeklyTooShortBusSwitch = findViewById(R.id.weekly_too_short_bus_switch);
        weeklyTooLateSwitch = findViewById(R.id.weekly_too_late_switch);
        weeklyTooLateBusSwitch = findViewById(R.id.weekly_too_late_bus_switch);
        restDailyNormalFineSwitch = findViewById(R.id.rest_daily_normal_fine_switch);
        restDailySplitFineSwitch = findViewById(R.id.rest_daily_split_fine_switch);
        restDailyReducedFineSwitch = findViewById(R.id.rest_daily_reduced_fine_switch);
        restDailyStaffFineSwitch = findViewById(R.id.rest_daily_staff_fine_switch);
        modeIncorrectUseSwitch = findViewById(R.id.mode_incorrect_use_switch);
        missingCountryCodeSwitch = findViewById(R.id.missing_country_code_switch);
        missingCountryCodeBorderSwitch = findViewById(R.id.missing_country_code_border_switch);
        missingManualEntrySwitch = findViewById(R.id.missing_manual_entry_switch);
        rest45InVehicleSwitch = findViewById(R.id.rest_45_in_vehicle_switch);
        vehicleCheckSwitch = findViewById(R.id.vehicle_check_fine_switch);
        weekWorking48Switch = findViewById(R.id.week_working_48_switch);
        weekWorking60Switch = findViewById(R.id.week_working_60_switch);
        workingIsNight10Switch = findViewById(R.id.working_is_night_10_switch);
        continuousWorking6Switch = findViewById(R.id.continuous_working_6_switch);
        continuousWorking9Switch = findViewById(R.id.continuous_working_9_switch);
        continuousWorking6sSwitch = findViewById(R.id.continuous_working_6s_switch);
        virtualTravelSwitch = findViewById(R.id.virtual_travel_switch);

        // States are loaded before any listener is attached, so setting them here does not trigger
        // saves.
        weekDrivingOneSwitch.setChecked(SettingsHelper.isFineEnabled(FineType.WeekDriving_one));
        weekDrivingTwoSwitch.setChecked(SettingsHelper.isFineEnabled(FineType.WeekDriving_two));
        dayDriving9Switch.setChecked(SettingsHelper.isFineEnabled(FineType.DayDriving_9));
        dayDriving10Switch.setChecked(SettingsHelper.isFineEnabled(FineType.DayDriving_10));
        continuousDrivingSwitch.setChecked(SettingsHelper.isFineEnabled(FineType.ContinuousDriving));
        nightDrivingBusSwitch.setChecked(SettingsHelper.isFineEnabled(FineType.NightDrivingBus));
        weeklyTooShort45Switch.setChecked(SettingsHelper.isFineEnabled(FineType.Weekly_TooShort_45));
        weeklyTooShort24Switch.setChecked(SettingsHelper.isFineEnabled(FineType.Weekly_TooShort_24));
        weeklyTooShortBusSwitch.setChecked(SettingsHelper.isFineEnabled(FineType.Weekly_TooShort_Bus));
        weeklyTooLateSwitch.setChecked(SettingsHelper.isFineEnabled(FineType.Weekly_TooLate));
        weeklyTooLateBusSwitch.setChecked(SettingsHelper.isFineEnabled(FineType.Weekly_TooLate_Bus));
        restDailyNormalFineSwitch.setChecked(SettingsHelper.isFineEnabled(FineType.Rest_DailyNormal_Fine));
        restDailySplitFineSwitch.setChecked(SettingsHelper.isFineEnabled(FineType.Rest_DailySplit_Fine));
        restDailyReducedFineSwitch.setChecked(SettingsHelper.isFineEnabled(FineType.Rest_DailyReduced_Fine));
        restDailyStaffFineSwitch.setChecked(SettingsHelper.isFineEnabled(FineType.Rest_DailyStaff_Fine));
        modeIncorrectUseSwitch.setChecked(SettingsHelper.isFineEnabled(FineType.Mode_Incorrect_Use));
        missingCountryCodeSwitch.setChecked(SettingsHelper.isFineEnabled(FineType.Missing_CountryCode));
        missingCountryCodeBorderSwitch.setChecked(SettingsHelper.isFineEnabled(FineType.Missing_CountryCode_Border));
        missingManualEntrySwitch.setChecked(SettingsHelper.isFineEnabled(FineType.Missing_ManualEntry));
        rest45InVehicleSwitch.setChecked(SettingsHelper.isFineEnabled(FineType.Rest45InVehicle));
        vehicleCheckSwitch.setChecked(SettingsHelper.isFineEnabled(FineType.VehicleCheck));
        weekWorking48Switch.setChecked(SettingsHelper.isFineEnabled(FineType.WeekWorking_48));
        weekWorking60Switch.setChecked(SettingsHelper.isFineEnabled(FineType.WeekWorking_60));
        workingIsNight10Switch.setChecked(SettingsHelper.isFineEnabled(FineType.Working_IsNight_10));
        continuousWorking6Switch.setChecked(SettingsHelper.isFineEnabled(FineType.ContinuousWorking_6));
        continuousWorking9Switch.setChecked(SettingsHelper.isFineEnabled(FineType.ContinuousWorking_9));
        continuousWorking6sSwitch.setChecked(SettingsHelper.isFineEnabled(FineType.ContinuousWorking_6S));
        virtualTravelSwitch.setChecked(SettingsHelper.isFineEnabled(FineType.VirtualTravel));

        // The listener ignores which button changed and its new state; it saves every switch, so a
        // new fine type needs its own save line here as well as a lookup, a load and a listener
        // line.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each switch must be saved under the same FineType it was loaded from in the
                // block above, or settings would end up crossed between fine types.
                PaintUtils.saveFineSetting(weekDrivingOneSwitch, FineType.WeekDriving_one);
                PaintUtils.saveFineSetting(weekDrivingTwoSwitch, FineType.WeekDriving_two);
                PaintUtils.saveFineSetting(dayDriving9Switch, FineType.DayDriving_9);
                PaintUtils.saveFineSetting(dayDriving10Switch, FineType.DayDriving_10);
                PaintUtils.saveFineSetting(continuousDrivingSwitch, FineType.ContinuousDriving);
                PaintUtils.saveFineSetting(nightDrivingBusSwitch, FineType.NightDrivingBus);

                PaintUtils.saveFineSetting(weeklyTooShort45Switch, FineType.Weekly_TooShort_45);
                PaintUtils.saveFineSetting(weeklyTooShort24Switch, FineType.Weekly_TooShort_24);
                PaintUtils.saveFineSetting(weeklyTooShortBusSwitch, FineType.Weekly_TooShort_Bus);
                PaintUtils.saveFineSetting(weeklyTooLateSwitch, FineType.Weekly_TooLate);
                PaintUtils.saveFineSetting(weeklyTooLateBusSwitch, FineType.Weekly_TooLate_Bus);

                PaintUtils.saveFineSetting(restDailyNormalFineSwitch, FineType.Rest_DailyNormal_Fine);
                PaintUtils.saveFineSetting(restDailySplitFineSwitch, FineType.Rest_DailySplit_Fine);
                PaintUtils.saveFineSetting(restDailyReducedFineSwitch, FineType.Rest_DailyReduced_Fine);
                PaintUtils.saveFineSetting(restDailyStaffFineSwitch, FineType.Rest_DailyStaff_Fine);

                PaintUtils.saveFineSetting(modeIncorrectUseSwitch, FineType.Mode_Incorrect_Use);
                PaintUtils.saveFineSetting(missingCountryCodeSwitch, FineType.Missing_CountryCode);
                PaintUtils.saveFineSetting(missingCountryCodeBorderSwitch, FineType.Missing_CountryCode_Border);
                PaintUtils.saveFineSetting(missingManualEntrySwitch, FineType.Missing_ManualEntry);
                PaintUtils.saveFineSetting(rest45InVehicleSwitch, FineType.Rest45InVehicle);
                PaintUtils.saveFineSetting(vehicleCheckSwitch, FineType.VehicleCheck);

                PaintUtils.saveFineSetting(weekWorking48Switch, FineType.WeekWorking_48);
                PaintUtils.saveFineSetting(weekWorking60Switch, FineType.WeekWorking_60);
                PaintUtils.saveFineSetting(workingIsNight10Switch, FineType.Working_IsNight_10);
                PaintUtils.saveFineSetting(continuousWorking6Switch, FineType.ContinuousWorking_6);
                PaintUtils.saveFineSetting(continuousWorking9Switch, FineType.ContinuousWorking_9);
                PaintUtils.saveFineSetting(continuousWorking6sSwitch, FineType.ContinuousWorking_6S);
                PaintUtils.saveFineSetting(virtualTravelSwitch, FineType.VirtualTravel);
            }

        };

        // The same listener instance is shared by all switches.
        weekDrivingOneSwitch.setOnCheckedChangeListener(listener);
        weekDrivingTwoSwitch.setOnCheckedChangeListener(listener);
        dayDriving9Switch.setOnCheckedChangeListener(listener);
        dayDriving10Switch.setOnCheckedChangeListener(listener);
        continuousDrivingSwitch.setOnCheckedChangeListener(listener);
        nightDrivingBusSwitch.setOnCheckedChangeListener(listener);

        weeklyTooShort45Switch.setOnCheckedChangeListener(listener);
        weeklyTooShort24Switch.setOnCheckedChangeListener(listener);
        weeklyTooShortBusSwitch.setOnCheckedChangeListener(listener);
        weeklyTooLateSwitch.setOnCheckedChangeListener(listener);
        weeklyTooLateBusSwitch.setOnCheckedChangeListener(listener);

        restDailyNormalFineSwitch.setOnCheckedChangeListener(listener);
        restDailySplitFineSwitch.setOnCheckedChangeListener(listener);
        restDailyReducedFineSwitch.setOnCheckedChangeListener(listener);
        restDailyStaffFineSwitch.setOnCheckedChangeListener(listener);

        modeIncorrectUseSwitch.setOnCheckedChangeListener(listener);
        missingCountryCodeSwitch.setOnCheckedChangeListener(listener);
        missingCountryCodeBorderSwitch.setOnCheckedChangeListener(listener);
        missingManualEntrySwitch.setOnCheckedChangeListener(listener);
        rest45InVehicleSwitch.setOnCheckedChangeListener(listener);
        vehicleCheckSwitch.setOnCheckedChangeListener(listener);

        weekWorking48Switch.setOnCheckedChangeListener(listener);
        weekWorking60Switch.setOnCheckedChangeListener(listener);
        workingIsNight10Switch.setOnCheckedChangeListener(listener);
        continuousWorking6Switch.setOnCheckedChangeListener(listener);
        continuousWorking9Switch.setOnCheckedChangeListener(listener);
        continuousWorking6sSwitch.setOnCheckedChangeListener(listener);
        virtualTravelSwitch.setOnCheckedChangeListener(listener);


        // Hidden switches are still saved by the listener, because it writes all of them on every
        // change.
        workingIsNight10Switch.setVisibility(SettingsHelper.hideNightWorking() ? View.GONE : View.VISIBLE);
        int vehicleCheckVisibility;
        // The vehicle-check mode is read while holding the SettingsHelper class lock; any nonzero
        // mode shows the switch.
        synchronized (SettingsHelper.class) {
            vehicleCheckVisibility = SettingsHelper.getVehicleCheckMode() != 0 ? View.VISIBLE : View.GONE;
        }
        vehicleCheckSwitch.setVisibility(vehicleCheckVisibility);
        nightDrivingBusSwitch.setVisibility(SettingsHelper.isBusMode() ? View.VISIBLE : View.GONE);
        weeklyTooShortBusSwitch.setVisibility(SettingsHelper.isBusMode() ? View.VISIBLE : View.GONE);
        weeklyTooLateBusSwitch.setVisibility(SettingsHelper.isBusMode() ? View.VISIBLE : View.GONE);
        // The virtual travel switch appears only when SettingsHelper.getVersion() returns 40.
        virtualTravelSwitch.setVisibility(SettingsHelper.getVersion() == 40 ? View.VISIBLE : View.GONE);
        LinearLayout vehicleCheckLayout = findViewById(R.id.settings_fines_vehicle_check_layout);
        // The layout copies the switch's visibility set just above, so this has to run after that
        // assignment.
        vehicleCheckLayout.setVisibility(vehicleCheckSwitch.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        // Unless DayStats.allowWithoutResult is set, the screen closes itself when SessionState
        // holds no rest result.
        AppSettings.onActivityResume(this);
        super.onResume();
        if (!DayStats.allowWithoutResult) {
            if (SessionState.getRestResult() == null) {
                finish();
            }
        }
    }
}
