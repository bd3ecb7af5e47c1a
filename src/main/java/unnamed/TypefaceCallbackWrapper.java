/*
 * Wraps a font-loading callback. When the font arrives, the TextAppearance first updates the
 * paint's measure state with the new typeface, then the delegate is told. A failure goes straight
 * to the delegate with its reason unchanged.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

public final class TypefaceCallbackWrapper extends TextAppearanceFontCallback {

    public final TextAppearance fontLoader;

    public final Context context;

    public final TextPaint paint;

    public final TextAppearanceFontCallback delegate;

    public TypefaceCallbackWrapper(TextAppearance fontLoader, Context context, TextPaint paint, TextAppearanceFontCallback delegate) {
        this.fontLoader = fontLoader;

        this.context = context;
        this.paint = paint;
        this.delegate = delegate;
    }

    @Override
    public final void onFontRetrievalFailed(int reason) {
        delegate.onFontRetrievalFailed(reason);
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean fromCallback) {

        // Runs before the delegate, so the paint already measures with the new typeface when the
        // delegate is called.
        fontLoader.updateTextPaintMeasureState(context, paint, typeface);

        delegate.onFontRetrieved(typeface, fromCallback);
    }
}
