/*
 * Makes the "fixed" checkbox in the add-field dialog visible only while the number or event radio
 * is checked, and unchecks it on every change of kind.
 */
package eu.selvebex.drivercardreader_common;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public final class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final RadioGroup group;
    public final CheckBox checkBox;
    public final RadioButton numberRadio;
    public final RadioButton eventRadio;

    public RadioCheckedListener(RadioGroup group, CheckBox checkBox, RadioButton numberRadio, RadioButton eventRadio) {
        this.group = group;
        this.checkBox = checkBox;
        this.numberRadio = numberRadio;
        this.eventRadio = eventRadio;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Looks the checked button up inside group by id, so checkedId is expected to name a
        // button in that group.
        View view = this.group.findViewById(checkedId);
        // Unchecked on every change, so moving from number to event and back never carries a stale
        // tick.
        checkBox.setChecked(false);
        // Compared by view identity with the two buttons passed in; every other button hides the
        // box.
        if (!view.equals(this.numberRadio) && !view.equals(this.eventRadio)) {
            checkBox.setVisibility(View.INVISIBLE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
        }
    }
}
