/*
 * Click handler that sets three radio buttons to the opposite of the second one's checked state,
 * read at each click.
 */
package unnamed;

import android.view.View;
import android.widget.RadioButton;

public final class RadioToggleListener implements View.OnClickListener {

    public final RadioButton radioFirst;
    public final RadioButton radioSecond;
    public final RadioButton radioThird;
    public final RadioButton radioFourth;

    public RadioToggleListener(RadioButton radioFirst, RadioButton radioSecond, RadioButton radioThird, RadioButton radioFourth) {
        this.radioFirst = radioFirst;
        this.radioSecond = radioSecond;
        this.radioThird = radioThird;
        this.radioFourth = radioFourth;
    }

    @Override
    public final void onClick(View v) {
        // Example: if radioSecond is checked, the other three become unchecked; if not, all three
        // become checked.
        radioFirst.setChecked(!radioSecond.isChecked());
        radioThird.setChecked(!radioSecond.isChecked());
        radioFourth.setChecked(!radioSecond.isChecked());
    }
}
