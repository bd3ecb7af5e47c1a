package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

public final class TypefaceCallbackWrapper extends CardReader {

    public final FontLoader fontLoader;

    public final Context context;

    public final TextPaint paint;

    public final CardReader delegate;

    /**
     * Always passes a fixed 0 to the CardReader constructor.
     */
    public TypefaceCallbackWrapper(FontLoader fontLoader, Context context, TextPaint paint, CardReader delegate) {
        super(0);

        this.fontLoader = fontLoader;

        this.context = context;
        this.paint = paint;
        this.delegate = delegate;
    }

    /**
     * Failures are forwarded unchanged and fontLoader is not called.
     */
    @Override
    public final void onFontRetrievalFailed(int reason) {
        delegate.onFontRetrievalFailed(reason);
    }

    /**
     * The typeface goes through fontLoader for this context and paint first, then the delegate is
     * notified.
     */
    @Override
    public final void onFontRetrieved(Typeface typeface, boolean fromCallback) {

        fontLoader.apply(context, paint, typeface);

        delegate.onFontRetrieved(typeface, fromCallback);
    }
}
