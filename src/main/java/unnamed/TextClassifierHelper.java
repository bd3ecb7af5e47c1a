/*
 * Pairs a TextView with a TextClassifier. Api26Impl gets the classifier through the view context's
 * TextClassificationManager service and falls back to TextClassifier.NO_OP when that service is
 * null.
 */
package unnamed;

import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;
import android.widget.TextView;

/**
 * Holds a text view and its {@link TextClassifier}.
 */
public final class TextClassifierHelper {

	public TextClassifier classifier;
	public TextView textView;

    public static final class Api26Impl {
        public static TextClassifier getTextClassifier(TextView textView) {
            TextClassificationManager textClassificationManager =
                    textView.getContext().getSystemService(TextClassificationManager.class);
            // Returning NO_OP instead of null lets callers use the result without a null check.
            if (textClassificationManager != null) {
                return textClassificationManager.getTextClassifier();
            }
            return TextClassifier.NO_OP;
        }
    }


}
