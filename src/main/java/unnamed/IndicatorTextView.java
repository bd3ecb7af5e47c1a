/*
 * Plain AppCompatTextView subclass with only the context constructor, so it cannot be inflated
 * from XML, which needs the attribute-set constructor.
 */
package unnamed;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The error and helper text views of IndicatorController, as the material library makes them.
 */
public class IndicatorTextView extends AppCompatTextView {

    public IndicatorTextView(Context context) {
        super(context);
    }
}
